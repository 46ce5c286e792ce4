/*
 * Runs the activity through its lifecycle with GameRunner and ActivityController: start-up state,
 * the exit question on back, bgm across pause and resume, and what destroy asks of the system. Bgm
 * is started through NdkSoundManager and its player read through GameRunner.bgmPlayer, so pause
 * and resume are seen on one MediaPlayer.
 */
package ch.zaltetix.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import ch.zaltetix.db.DBAdapter;
import ch.zaltetix.ndk.NdkResourceManager;
import ch.zaltetix.ndk.NdkSoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ZaltetixWorldActivityTest {

	@Test
	public void startShowsTheGameViewOnceTheManagersAreSetUp() throws Exception {
		ZaltetixWorldActivity activity = GameRunner.start().get();

		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertNotNull(DBAdapter.getInstance());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof ChGLSurfaceView);
		// titleSnd and warpSnd get indices 1 and 50; an unknown name would give -1.
		assertEquals(1, NdkSoundManager.getSoundIndex("titleSnd"));
		assertEquals(50, NdkSoundManager.getSoundIndex("warpSnd"));
		// 0 answers an unknown name, so a positive id shows the asset table is built.
		assertTrue(NdkResourceManager.getResourceID("titleSnd") > 0);
	}

	@Test
	public void backAsksBeforeLeavingAndCancelOrDismissGoesOn() throws Exception {
		ZaltetixWorldActivity activity = GameRunner.start().get();
		NdkSoundManager.playSound((byte) 1, 1);
		MediaPlayer bgm = GameRunner.bgmPlayer();

		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.finish_discription),
				shadowOf(dialog).getMessage().toString());
		// Showing the exit question pauses bgm.
		assertFalse(bgm.isPlaying());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bgm.isPlaying());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		// Canceling the dialog, as the back key on it would, also resumes bgm.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bgm.isPlaying());

		activity.onBackPressed();
		// Only the positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resumeRestartsBgmOnlyIfItWasPlaying() throws Exception {
		ActivityController<ZaltetixWorldActivity> controller = GameRunner.start();
		NdkSoundManager.playSound((byte) 1, 1);
		MediaPlayer bgm = GameRunner.bgmPlayer();

		controller.pause();
		assertFalse(bgm.isPlaying());
		controller.resume();
		assertTrue(bgm.isPlaying());

		NdkSoundManager.stopSound();
		// A bgm stopped before pause stays stopped after resume, so resume restarts it only if it
		// was playing.
		controller.pause().resume();
		assertFalse(bgm.isPlaying());
	}

	@Test
	public void destroyRestartsThePackage() throws Exception {
		ActivityController<ZaltetixWorldActivity> controller = GameRunner.start();

		controller.pause().stop().destroy();

		ActivityManager am = (ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE);
		// The activity manager shadow keeps the package last passed to killBackgroundProcesses;
		// destroy must have passed the game's own package.
		assertEquals("ch.zaltetix.world", shadowOf(am).getBackgroundPackage());
	}
}
