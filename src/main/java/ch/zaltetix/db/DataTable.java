/*
 * Stores one blob per name in data_table for DBAdapter, and creates the table on construction if
 * it is absent. setValue updates the rows with that name and inserts a new row only when none
 * matched. getValue returns the first match, and delete reports whether anything was removed.
 */
package ch.zaltetix.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.zaltetix.world.Consts;

import java.util.Arrays;

class DataTable {

	public static final String KEY_NAME = "name";
	public static final String KEY_DATA = "value";

	/**
	 * name varchar, 
	 * value blob
	 */
	private static final String DATABASE_TABLE_NAME = "data_table";
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ DATABASE_TABLE_NAME + "(" 
			+ KEY_NAME + " " + DBAdapter.TYPE_VCHAR + ", " 
			+ KEY_DATA + " " + DBAdapter.TYPE_BLOB
			+ ")";
	
	private final SQLiteDatabase m_db;

	public DataTable(SQLiteDatabase db_) {
		
		m_db = db_;
		m_db.execSQL(CREATE_TABLE);
		
		if (Consts.DEBUG)
			printTable();

	}

	/**
	 * Debug dump of every row; column 0 is the name and column 1 is the value, because the query
	 * selects all columns in table order.
	 */
	public void printTable(){
		Cursor c = m_db.query(DATABASE_TABLE_NAME,
				null, null, null, null, null, null);

		Log.d("DB", "Check Table : " + DATABASE_TABLE_NAME);
		Log.d("DB", KEY_NAME + "\t\t\tdata");

		int count = c.getCount();
		for( int i = 0; i < count; ++i ){
			c.moveToPosition(i);

			String name = c.getString(0);
			byte[] data = c.getBlob(1);

			Log.d("DB", name + "\t\t\t" + Arrays.toString(data));
		}
		c.close();
	}
	

	public byte[] getValue(String _name) {
		Cursor cursor = m_db.query(DATABASE_TABLE_NAME, new String[] { KEY_DATA },
				KEY_NAME + " = ?", new String[] { String.valueOf(_name) }, null, null, null);

		if( !cursor.moveToFirst() ){
			cursor.close();
			return null;
		}

		byte[] rawBytes = cursor.getBlob( 0 );
		cursor.close();
		
		return rawBytes;
	}

	public boolean setValue( String _name, byte[] _value ){
		ContentValues cv = new ContentValues();
		cv.put( KEY_DATA, _value );

		// Updates first: if the name exists, every matching row gets the new blob. When zero rows
		// are updated, for example on a first save of "openWorld", the name is added and the row
		// is inserted instead.
		if( m_db.update(DATABASE_TABLE_NAME, cv, KEY_NAME + " = ?", new String[] { String.valueOf(_name) }) <= 0 ){
			cv.put(KEY_NAME, _name);
		
			// insert returns -1 on failure, which is the only case that makes this method return
			// false.
			if( m_db.insert(DATABASE_TABLE_NAME, null, cv) <= -1 ){
				Log.e("DB", "save failed. " + _name + ", " + _value );
				return false;
			}
		}
		
		return true;
	}
	
	public boolean delete(String _name)
	{
		boolean ret = false;
		
		int num = m_db.delete(DATABASE_TABLE_NAME, KEY_NAME + " = ?", new String[] { String.valueOf(_name) });
		
		// Returns false and logs a failure whenever no row matched the name, including a name that
		// was never stored.
		if ( num > 0 ) {
			ret = true;
		} else {
			Log.e("DB","DataTable.delete is failed.");
			ret = false;
		}
		
		return ret;
	}
}
