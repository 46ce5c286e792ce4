package ch.android.iab;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The store's side as tests play it: billing support can be switched off, a purchase request is
 * accepted and the purchase state is then played by the test.
 */
public final class StoreShadows {
	@Implements(BillingService.class)
	public static class ShadowBillingService {
		public static boolean supported = true;

		@Implementation
		protected boolean checkBillingSupported() {
			return supported;
		}

		@Implementation
		protected boolean requestPurchase(String productId, String developerPayload) {
			ResponseHandler.responseCodeReceived(new BillingService.RequestPurchase(),
					Consts.ResponseCode.RESULT_OK);
			return true;
		}

		public static void reset() {
			supported = true;
		}
	}

	/** The store reports a purchase state, as after a purchase or during a restore. */
	public static void playPurchaseState(Consts.PurchaseState state) {
		ResponseHandler.purchaseResponse(state, "more_world_maps", 1, 0L, null);
	}
}
