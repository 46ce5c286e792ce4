package ch.zaltetix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens soundone.db. DataTable and UuidTable create their own tables, so there is nothing to do
 * on create or upgrade.
 */
class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context_, String name_, int version_) {
		super(context_, name_, null, version_);
	}

	@Override
	public void onCreate(SQLiteDatabase db_) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db_, int oldVersion_, int newVersion_) {
	}
}
