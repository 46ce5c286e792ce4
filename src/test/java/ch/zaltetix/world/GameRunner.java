package ch.zaltetix.world;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import ch.zaltetix.db.DBAdapter;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the activity as the launcher does and waits until its loading dialog is gone.
 */
public final class GameRunner {
	public static ActivityController<ZaltetixWorldActivity> start() throws Exception {
		forgetDatabase();
		ActivityController<ZaltetixWorldActivity> controller =
				Robolectric.buildActivity(ZaltetixWorldActivity.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 500 && loading.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (loading.isShowing()) {
			throw new AssertionError("the loading dialog stayed up");
		}
		return controller;
	}

	/**
	 * The adapter is a static singleton that outlives a test, while each test gets a fresh data
	 * folder; forgetting it makes the next getInstance open the database anew, as after a restart.
	 */
	public static void forgetDatabase() throws ReflectiveOperationException {
		Field adapter = DBAdapter.class.getDeclaredField("m_dbAdapter");
		adapter.setAccessible(true);
		adapter.set(null, null);
	}
}
