/*
 * Checks the file calls the native core makes for save data: a handle-based open, write, read and
 * close over rows of the game database, with the file name as the key. One test reads soundone.db
 * directly to see that the stored value is not the raw bytes. Another drops the adapter singleton
 * through GameRunner to reopen the database as after a restart, once unchanged and once with a
 * device line-1 number set.
 */
package ch.zaltetix.ndk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import ch.zaltetix.db.DBAdapter;
import ch.zaltetix.world.GameRunner;
import ch.zaltetix.world.ZaltetixWorldActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NdkFileManagerTest {
	private static final byte[] SAVE = {7, 1, 2, 3, 4, 5, 6, 7, 8, 9};

	@Test
	public void savedDataIsStoredEncryptedAndReadsBackByHandle() throws Exception {
		ZaltetixWorldActivity activity = GameRunner.start().get();

		int handle = NdkFileManager.openFile("slot1");
		// writeToFile answers 1 on success; the refusals in the next test answer 0.
		assertEquals(1, NdkFileManager.writeToFile(handle, SAVE, SAVE.length));
		assertArrayEquals(SAVE, NdkFileManager.readFromFile(handle));
		assertEquals(1, NdkFileManager.isExist("slot1"));
		assertEquals(SAVE.length, NdkFileManager.getFileSize("slot1"));
		assertEquals(1, NdkFileManager.closeFile(handle));

		// Opens soundone.db read-only alongside the adapter's own connection, so the check sees
		// what is on disk rather than what the adapter hands back.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				activity.getDatabasePath("soundone.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT value FROM data_table WHERE name = ?", new String[] {"slot1"});
		// The result of moveToFirst is not checked: with no row under "slot1", getBlob throws and
		// the test fails there.
		c.moveToFirst();
		// The row is found under its plain name, but its blob must differ from the ten bytes
		// written.
		assertFalse(Arrays.equals(SAVE, c.getBlob(0)));
		c.close();
		db.close();

		assertEquals(1, NdkFileManager.deleteFile("slot1"));
		assertEquals(0, NdkFileManager.isExist("slot1"));
	}

	@Test
	public void unknownNamesAndHandlesAreRefused() throws Exception {
		GameRunner.start();

		assertEquals(0, NdkFileManager.isExist("never"));
		assertEquals(0, NdkFileManager.deleteFile("never"));
		// Handle 99 was never handed out, so closing it answers 0, as an unknown name does.
		assertEquals(0, NdkFileManager.closeFile(99));
		assertEquals(0, NdkFileManager.getFileSize("never"));
	}

	@Test
	public void aHandleOpenedAfterACloseIsNotOneStillOpen() throws Exception {
		GameRunner.start();

		int first = NdkFileManager.openFile("slot1");
		int second = NdkFileManager.openFile("slot2");
		NdkFileManager.closeFile(first);
		// Handles must not be numbered by the count of open files: that scheme would give slot1
		// handle 1 and slot2 handle 2, fall back to one open file after the close, and hand slot3
		// the 2 that slot2 still holds.
		assertNotEquals(second, NdkFileManager.openFile("slot3"));
	}

	@Test
	public void dataReadsBackAfterARestartButNotUnderAnotherKey() throws Exception {
		ZaltetixWorldActivity activity = GameRunner.start().get();
		Context context = activity.getApplicationContext();
		DBAdapter.getInstance().setData("slot1", SAVE);

		// The reopened adapter still reads the bytes back, so the stored value does not depend on
		// the adapter object.
		GameRunner.forgetDatabase();
		assertArrayEquals(SAVE, DBAdapter.getInstance(context).getData("slot1"));

		GameRunner.forgetDatabase();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the line-1 number changes before the third open; the same row must then read as
		// null rather than as wrong bytes.
		shadowOf(tm).setLine1Number("01012345678");
		assertNull(DBAdapter.getInstance(context).getData("slot1"));
	}
}
