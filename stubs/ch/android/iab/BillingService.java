/*
 * Stand-in for the store's billing service, which is not part of this source and is not rebuilt.
 * It answers unpaid: billing is supported, a purchase is canceled by the user, and a restore ends
 * OK with no purchases.
 */
package ch.android.iab;

import android.content.Context;

public class BillingService {
	private Context mContext;

	public static class RequestPurchase {
	}

	public static class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(true);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		ResponseHandler.responseCodeReceived(new RequestPurchase(), Consts.ResponseCode.RESULT_USER_CANCELED);
		return true;
	}

	public boolean restoreTransactions() {
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
		return true;
	}

	public void unbind() {
		mContext = null;
	}
}
