/*
 * Keeps one process-wide handle to the soundone.db database and stores named byte arrays there in
 * encrypted form. The first getInstance(Context) opens the database, creates the data and uuid
 * tables, and builds a per-device key from the stored uuid and the Crypter output for the phone
 * line. The no-argument getInstance only returns that instance, so it must be called after the
 * first one. setData encrypts with the key before DataTable stores the row, and getData reverses
 * that.
 */
package ch.zaltetix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Arrays;

/**
 * SQLite Handler for Android
 */
public final class DBAdapter {
	public static final int IAB_PURCHASED = 1;
	public static final int IAB_NOT_PURCHASED = 0; 
	public static final int IAB_NOT_INITIALIZED = -1;

	public static final String IAB_OPEN_WORLD = "openWorld";

	/**
	 * Column type names that DataTable and UuidTable use to build their CREATE TABLE statements.
	 */
	public static final String TYPE_VCHAR = "varchar";
	public static final String TYPE_CHAR = "character";
	public static final String TYPE_INT = "integer";
	public static final String TYPE_BLOB = "blob";

	// //////////////////////////////// FIELD
	private static SQLiteDatabase m_db = null;
	private static DBAdapter m_dbAdapter = null;
	private final DataTable f_dataTable;
	private final UuidTable f_uuidTable;
	private final String f_uuid;

	private static final String DATABASE_NAME = "soundone.db";

	public static synchronized DBAdapter getInstance(Context context_) {
		if (m_dbAdapter == null) {
			m_dbAdapter = new DBAdapter(context_);
		}
		return m_dbAdapter;
	}

	/**
	 * Returns null and logs an error if getInstance(Context) has not run yet; callers such as
	 * NdkIab would then use a null instance.
	 */
	public static synchronized DBAdapter getInstance() {
		if (m_dbAdapter == null) {
			Log.e("DB", "DBAdapter is not initalized!!!!");
		}
		return m_dbAdapter;
	}

	private DBAdapter(Context context_) {

    	DatabaseHelper dbHelper = new DatabaseHelper(context_, DATABASE_NAME , 1);
        m_db = dbHelper.getWritableDatabase();

		f_dataTable = new DataTable(m_db);
		f_uuidTable = new UuidTable(m_db);
		
		TelephonyManager tm = (TelephonyManager) context_.getSystemService(Context.TELEPHONY_SERVICE);
		String encryptedPhoneNum = tm.getLine1Number();
		
		// A device that reports no line number gets the fixed text "wifiDevice", so the key can
		// still be built.
		if( null == encryptedPhoneNum ){
			encryptedPhoneNum = "wifiDevice" ;
		}
		encryptedPhoneNum = Crypter.encrypt(encryptedPhoneNum);
		
		// The stored uuid plus the encrypted phone number form the data key.
		f_uuid = f_uuidTable.getValue() + encryptedPhoneNum;
	}

	// /////////////////////////////// DATA_TABLE
	public boolean setData(String _name, byte[] _data) {

		byte[] encryptedBytes = null;

		try {

			encryptedBytes = Crypter.encrypt(f_uuid, _data);
			
			// Decrypts the fresh result and compares it with the input only to log whether the
			// round trip matched; what gets stored does not depend on that check.
			byte[] temp = Crypter.decrypt(f_uuid, encryptedBytes);
			
			if( Arrays.equals( _data, temp ) ){
				Log.e("DB", "encrypt / decrypt is no problem.");
			} else {
				Log.e("DB", "encrypt / decrypt is problem.");
			}

		} catch (Exception e) {
			// If encryption throws, encryptedBytes stays null and that null is still passed to
			// setValue.
			e.printStackTrace();
			Log.e("KD","FATAL-ERROR : Data is not saved!");
		}

		return f_dataTable.setValue(_name, encryptedBytes);
	}

	public byte[] getData(String _name) {
		
		Log.d("KD", "getData : " + _name );

		byte[] encryptedBytes = null;
		// Null means there is no row under this name; the caller also gets null when decryption
		// throws.
		encryptedBytes = f_dataTable.getValue(_name);
		
		if( encryptedBytes == null ){
			Log.d("KD", "getData : encryptedBytes == null" );
			return null;
		}
		
		byte[] rawBytes = null;
		
		try {
			
			rawBytes = Crypter.decrypt(f_uuid, encryptedBytes);;
			
			Log.e("KD", "RAW : " + rawBytes);
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("KD","FATAL-ERROR : Data is not loaded!");
		}
		
		return rawBytes;
	}
	
	public boolean deleteData( String _name ){
		return f_dataTable.delete(_name);
	}

}
