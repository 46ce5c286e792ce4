/*
 * Sets a flag when the default locale's language is "ko" in any case and passes it to native code;
 * isKorean returns the value set by the last init.
 */
package ch.zaltetix.ndk;

import android.util.Log;

import ch.zaltetix.world.Consts;

import java.util.Locale;

public class NdkLocale {
	
	private static boolean isKorean = false;
	
	native public static void setLocaleToNdk(boolean _isKorean);
	
	public static void init() {
		Locale lc = Locale.getDefault();
		String language = lc.getLanguage();

		
		if (Consts.DEBUG) {
			Log.i("KD", "Locale : " + lc.getLanguage());
		}
		
		if (language.equalsIgnoreCase("ko")) {
			isKorean = true;
		} else {
			isKorean = false;
		}
		
		setLocaleToNdk(isKorean);
	}
	
	public static boolean isKorean() {
		return isKorean;
	}
}
