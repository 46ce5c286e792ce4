/*
 * Passes a byte array and its id on to native code.
 */
package ch.zaltetix.ndk;

class Memory {
	native private void callNativePushData(int id, byte[] data);

    public void pushDataToNative(int _id, byte[] _data) {
		callNativePushData(_id, _data);
	}
}
