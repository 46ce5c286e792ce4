package ch.zaltetix.ndk;

import ch.zaltetix.db.DBAdapter;

import java.util.HashMap;

/**
 * Maps integer handles to names in the DBAdapter store. init must run before any other call.
 */
public class NdkFileManager {
	private static DBAdapter s_dba;
	private static HashMap<Integer, String> s_fileHash;

	public static void init(DBAdapter _dba) {
		s_dba = _dba;
		s_fileHash = new HashMap<Integer, String>();
	}

	public static int openFile(String _name) {
		// Handles start at 1. For example, the third open with nothing closed yet returns 3. A
		// handle still open is skipped.
		int index = s_fileHash.size() + 1;
		while (s_fileHash.containsKey(index)) index++;
		s_fileHash.put(index, _name);
		return index;
	}

	public static int closeFile(int _id) {
		return s_fileHash.remove(_id) == null ? 0 : 1;
	}

	/**
	 * Returns 1 only when the stored data exists and decrypts without error.
	 */
	public static int isExist(String _name) {
		return s_dba.getData(_name) == null ? 0 : 1;
	}

	// _len is not used; the whole array is stored.
	public static int writeToFile(int _id, byte[] _data, int _len) {
		String name = s_fileHash.get(_id);
		return s_dba.setData(name, _data) ? 1 : 0;
	}

	public static byte[] readFromFile(int _id) {
		String name = s_fileHash.get(_id);
		return s_dba.getData(name);
	}

	public static int getFileSize(String _name) {
		byte[] data = s_dba.getData(_name);
		return data == null ? 0 : data.length;
	}

	public static int deleteFile(String _name) {
		return s_dba.deleteData(_name) ? 1 : 0;
	}
}
