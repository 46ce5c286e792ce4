/*
 * Indexes the app's assets two directory levels deep at init, then lets native code look them up
 * by base name and load their bytes. Each file gets the next id, starting from 1, in listing
 * order, and is keyed by the text before its first dot, so "img/hero.png" becomes "hero".
 * loadResourceToBytes maps an id back to its path and pushes the bytes it reads to native memory
 * through Memory.
 */
package ch.zaltetix.ndk;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class NdkResourceManager {
	
	private static final ResourceHash s_resourcesHash = new ResourceHash();
	private static AssetManager s_asset;
	private static final Memory s_memory = new Memory();
	
	private static native void initNdkResource();
	
	public static void init(Context _context) {
    	
		initNdkResource();

    	s_asset = _context.getAssets();

    	int resourceID = 1; // 0 means "not found" in getResourceID.
    	try {
			String[] baseDirs = s_asset.list("");
			for ( String baseDir : baseDirs ) {
				String[] resDirs = s_asset.list(baseDir);
				for ( String res : resDirs ) {
					String filePath = baseDir + "/" + res;
					InputStream inputStream = s_asset.open(filePath);
					// The size recorded is whatever available() reports on the freshly opened
					// stream.
					int fileSize = inputStream.available();
					String[] resNames = res.split("[.]");
					s_resourcesHash.put(resNames[0], resourceID++, fileSize, filePath);
					inputStream.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static int getResourceID(String _name) {
		Resource rs = s_resourcesHash.getResource(_name);
		int id = 0;
		if (rs == null) {
			Log.e("KD", "NdkResourceManager.getResourceID : Resource(" + _name + ") is not found.");
		} else {
			id = rs.id;
		}
		return id;
	}
	
	public static int getResourceSize(String _name) {
		Resource rs = s_resourcesHash.getResource(_name);
		return rs == null ? 0 : rs.size;
	}
	
	public static void loadResourceToBytes( int _resId, int _memId, int _size ){
		String name = s_resourcesHash.getName(_resId);
		Resource rs = s_resourcesHash.getResource(name);
		try {
			InputStream inputStream = s_asset.open(rs.path);
			byte data[] = new byte[_size];
			int readSize = 0;
			// Reads until the buffer of _size bytes is full or the stream ends. For _size 10,
			// reads of 6 and 4 bytes fill it, and the next read asks for 0 bytes, returns 0 and
			// stops the loop.
			for (;;) {
				int blockSize = inputStream.read(data, readSize, _size - readSize);
				if (blockSize <= 0) {
					break;
				}
				readSize += blockSize;
			}
			inputStream.close();
			s_memory.pushDataToNative(_memId, data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
