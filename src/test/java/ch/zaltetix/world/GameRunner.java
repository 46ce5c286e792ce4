package ch.zaltetix.world;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the activity as the launcher does and waits until its loading dialog is gone.
 */
public final class GameRunner {
	public static ActivityController<ZaltetixWorldActivity> start() throws InterruptedException {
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
}
