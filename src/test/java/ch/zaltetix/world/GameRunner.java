package ch.zaltetix.world;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;

import ch.zaltetix.db.DBAdapter;
import ch.zaltetix.ndk.NdkSoundManager;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the activity as the launcher does and waits until its loading dialog is gone. As the
 * host, it gives bgm a long track, so that none ends during a test.
 */
public final class GameRunner {
	public static ActivityController<ZaltetixWorldActivity> start() throws Exception {
		forgetDatabase();
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ActivityController<ZaltetixWorldActivity> controller =
				Robolectric.buildActivity(ZaltetixWorldActivity.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 3000 && loading.isShowing(); i++) {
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

	/** The player of the bgm that plays now. */
	public static MediaPlayer bgmPlayer() throws ReflectiveOperationException {
		Field player = NdkSoundManager.class.getDeclaredField("f_bgmPlayer");
		player.setAccessible(true);
		return (MediaPlayer) player.get(null);
	}
}
