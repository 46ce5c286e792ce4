/*
 * Drives the open-world purchase dialog that NdkIab shows for the native core, presses its buttons
 * and plays the store's answers. The neutral button buys, the negative one cancels and the
 * positive one restores; outcomes are checked through toasts, the openNewWorld and cancelOpen
 * calls recorded by NativeShadows, and the four bytes stored under DBAdapter.IAB_OPEN_WORLD.
 * Without a Config, BillingService answers a purchase as canceled by the user and a restore as OK
 * with no purchases; with ShadowBillingService a purchase is accepted and StoreShadows plays the
 * state. Store callbacks run on the main looper, so steps are followed by idle().
 */
package ch.zaltetix.ndk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import ch.android.iab.Consts.PurchaseState;
import ch.android.iab.StoreShadows;
import ch.android.iab.StoreShadows.ShadowBillingService;
import ch.zaltetix.db.DBAdapter;
import ch.zaltetix.world.GameRunner;
import ch.zaltetix.world.R;
import ch.zaltetix.world.ZaltetixWorldActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NdkIabTest {
	private ZaltetixWorldActivity activity;

	@Before
	public void startGame() throws Exception {
		// supported is static, so a test that switched billing off would carry that into the next
		// one without this reset.
		ShadowBillingService.reset();
		activity = GameRunner.start().get();
		// Cleared after startup so that called() counts only this test's native calls.
		NativeShadows.calls.clear();
	}

	private static void idle() {
		// Runs the main-looper tasks that are due now without moving its clock; only idleFor moves
		// the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Native asks for the purchase; the dialog comes up with its three buttons. */
	private AlertDialog popUpIab() {
		NdkIab.popUpIab();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.iap_openWorld), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private static int called(String nativeMethod) {
		return Collections.frequency(NativeShadows.calls, nativeMethod);
	}

	private boolean toasted(int text) {
		return ShadowToast.showedToast(activity.getString(text));
	}

	@Test
	public void purchaseWithTheStandInIsCanceled() {
		click(popUpIab(), DialogInterface.BUTTON_NEUTRAL);

		assertTrue(toasted(R.string.iap_cancel));
		assertEquals(1, called("cancelOpen"));
		assertFalse(NdkIab.isPurchasedOpenWorld());
	}

	@Test
	@Config(shadows = ShadowBillingService.class, instrumentedPackages = "ch.android.iab")
	public void paidPurchaseOpensTheWorldAndLaterAtOnce() {
		click(popUpIab(), DialogInterface.BUTTON_NEUTRAL);
		// requestPurchase already answered RESULT_OK; the paid state for "more_world_maps" arrives
		// separately, and its callback runs only at the next idle.
		StoreShadows.playPurchaseState(PurchaseState.PURCHASED);
		idle();

		assertTrue(toasted(R.string.iap_success));
		assertEquals(1, called("openNewWorld"));
		// Four bytes with 1 in the last mark the world as bought; a refund stores all four as
		// zero.
		assertArrayEquals(new byte[] {0, 0, 0, 1}, DBAdapter.getInstance().getData(DBAdapter.IAB_OPEN_WORLD));
		assertTrue(NdkIab.isPurchasedOpenWorld());
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}

		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		// Once bought, popUpIab opens the world at once: openNewWorld rises to 2 and no new alert
		// dialog is made.
		NdkIab.popUpIab();
		idle();
		assertEquals(2, called("openNewWorld"));
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	@Config(shadows = ShadowBillingService.class, instrumentedPackages = "ch.android.iab")
	public void cancelAndUnsupportedBillingBuyNothing() {
		click(popUpIab(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, called("cancelOpen"));
		// Canceling shows no toast at all, unlike the unsupported case below.
		assertEquals(0, ShadowToast.shownToastCount());

		ShadowBillingService.supported = false;
		click(popUpIab(), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(toasted(R.string.iap_not_available));
		assertEquals(2, called("cancelOpen"));
		assertFalse(NdkIab.isPurchasedOpenWorld());
	}

	@Test
	public void restoreWithNothingEndsAfterTwentySeconds() {
		// BillingService answers the restore with RESULT_OK and reports no purchase states, so
		// only a timeout can end the wait.
		click(popUpIab(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(toasted(R.string.iap_restore_txt));
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());

		// Nothing completes within 19 seconds; the completion toast, the cancelOpen and the
		// dismissal all come between 19 and 21 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertFalse(toasted(R.string.iap_restore_complete));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(toasted(R.string.iap_restore_complete));
		assertEquals(1, called("cancelOpen"));
		assertFalse(waiting.isShowing());
	}

	@Test
	public void restoredRefundStoresZeroAndRestoredPurchaseOne() {
		click(popUpIab(), DialogInterface.BUTTON_POSITIVE);
		// A state reported during a restore ends it at once, without the timeout; a refund stores
		// four zero bytes.
		StoreShadows.playPurchaseState(PurchaseState.REFUNDED);
		idle();
		assertArrayEquals(new byte[] {0, 0, 0, 0}, DBAdapter.getInstance().getData(DBAdapter.IAB_OPEN_WORLD));
		assertFalse(NdkIab.isPurchasedOpenWorld());
		assertTrue(toasted(R.string.iap_restore_complete));

		click(popUpIab(), DialogInterface.BUTTON_POSITIVE);
		StoreShadows.playPurchaseState(PurchaseState.PURCHASED);
		idle();
		assertTrue(NdkIab.isPurchasedOpenWorld());
		assertEquals(1, called("openNewWorld"));
	}
}
