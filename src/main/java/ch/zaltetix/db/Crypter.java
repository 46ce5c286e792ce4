package ch.zaltetix.db;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ciphers for DBAdapter. The text form is a digest, the same on every start; the byte form is
 * AES-GCM keyed by the digest of the key text, so another key fails to decrypt.
 */
final class Crypter {
	private static final String CIPHER = "AES/GCM/NoPadding";
	private static final int IV_SIZE = 12;
	private static final int TAG_BITS = 128;

	public static String encrypt(String text_) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest(text_)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * Returns a fresh random IV followed by the cipher text.
	 */
	public static byte[] encrypt(String key_, byte[] data_) throws GeneralSecurityException {
		byte[] iv = new byte[IV_SIZE];
		new SecureRandom().nextBytes(iv);
		byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key_, iv).doFinal(data_);
		byte[] out = Arrays.copyOf(iv, IV_SIZE + sealed.length);
		System.arraycopy(sealed, 0, out, IV_SIZE, sealed.length);
		return out;
	}

	public static byte[] decrypt(String key_, byte[] data_) throws GeneralSecurityException {
		byte[] iv = Arrays.copyOf(data_, IV_SIZE);
		return cipher(Cipher.DECRYPT_MODE, key_, iv).doFinal(data_, IV_SIZE, data_.length - IV_SIZE);
	}

	private static Cipher cipher(int mode_, String key_, byte[] iv_) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(mode_, new SecretKeySpec(digest(key_), "AES"), new GCMParameterSpec(TAG_BITS, iv_));
		return cipher;
	}

	private static byte[] digest(String text_) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text_.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
