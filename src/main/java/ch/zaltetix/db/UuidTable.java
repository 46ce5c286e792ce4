/*
 * Keeps a single generated identifier in uuid_table under name 0 and hands it to DBAdapter for its
 * key. getValue reads that row; when the row is missing, it creates it with setValue and reads
 * again. So the first run generates the value and later runs reuse the stored one.
 */
package ch.zaltetix.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.zaltetix.world.Consts;

import java.util.UUID;

public class UuidTable {
	public static final String KEY_NAME = "name";
	public static final String KEY_DATA = "value";
	
	private static final String DATABASE_TABLE_NAME = "uuid_table";
	/**
	 * name integer, 
	 * value varchar
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ DATABASE_TABLE_NAME + "(" 
			+ KEY_NAME + " " + DBAdapter.TYPE_INT + ", "
			+ KEY_DATA + " " + DBAdapter.TYPE_VCHAR
			+ ")";

	private final SQLiteDatabase m_db;

	public UuidTable( SQLiteDatabase db_ ){
		m_db = db_;
		
		m_db.execSQL(CREATE_TABLE);
		
		if (Consts.DEBUG)
			printTable();		
	}
	
	public void printTable(){
		Cursor c = m_db.query(DATABASE_TABLE_NAME,
				null, null, null, null, null, null);

		Log.d("DB", "Check Table : " + DATABASE_TABLE_NAME);
		Log.d("DB", KEY_NAME + "\t\t\tdata");

		int count = c.getCount();
		for( int i = 0; i < count; ++i ){			
			c.moveToPosition(i);

			int name = c.getInt(0);
			String data = c.getString(1);
			
			
			Log.d("DB", name + "\t\t\t" + data);
		}
		c.close();		
	}
	
	public String getValue(){
		Cursor c = m_db.query(DATABASE_TABLE_NAME,
				new String[] { KEY_DATA }, KEY_NAME + " = '0'", null, null, null, null);
		
		if (!c.moveToFirst()) {
			c.close();
			// If the insert fails, this returns null; DBAdapter then concatenates it into its key
			// as the text "null".
			if (setValue() == false) {
				Log.e("DB", "LOAD : SELECT : UUID load is failed");
				return null;
			}
			c = m_db.query(DATABASE_TABLE_NAME,
					new String[] { KEY_DATA }, KEY_NAME + " = '0'", null, null, null, null);
		}
		
		String result = null;
		if (c.moveToFirst()) {
			result = c.getString(0);

			if (Consts.DEBUG)
				Log.i("DB", "LOAD : SELECT : UUID : " + result);
		}
		c.close();
		return result;		
	}	
	
	private synchronized boolean setValue() {
		ContentValues cv = new ContentValues();
		// Only the upper 64 bits of a random UUID are kept, written as signed decimal text, so the
		// value may begin with a minus sign.
		String uuid = String.valueOf(UUID.randomUUID()
				.getMostSignificantBits());
		cv.put(KEY_NAME, 0);
		cv.put(KEY_DATA, uuid);
		long result = m_db.insert(DATABASE_TABLE_NAME, null, cv);
		// insert returns the new row id, or -1 on failure.
		if (-1 < result) {
			if (Consts.DEBUG)
				Log.i("DB", "SAVE : INSERT : UUID " + uuid);
			return true;
		} else {
			return false;
		}		
	}
}
