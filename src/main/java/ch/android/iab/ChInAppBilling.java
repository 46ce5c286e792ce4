/*
 * Wraps a BillingService and an observer registered with ResponseHandler so that callers get each
 * outcome as a result code through one ChOnPurchaseListener. purchase and restore send a request,
 * then post a progress dialog to the UI handler, and that dialog's runnable arms a 20-second timer
 * on purchaseHandler. Replies arrive through ChPurchaseObserver, which sets isTimeIn, dismisses
 * the dialog and maps the store state to a RESULT_ code. If isTimeIn is still false when the timer
 * fires, the listener receives RESULT_REFUND_END instead. The first listener passed to purchase or
 * restore is kept for every later call.
 */
package ch.android.iab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

public class ChInAppBilling {

	private final Activity activity;
	private ChPurchaseObserver mPurchaseObserver;
	private BillingService mBillingService;
	private ChOnPurchaseListener curPurchaseListener;
	private ProgressDialog m_progressDialog;
	/**
	 * Cleared when the progress dialog is shown and set when a purchase state change arrives; the
	 * timeout runnables act only while it is false.
	 */
	private boolean isTimeIn;
	private final Handler handler;

	private Handler purchaseHandler;
	/**
	 * Delay in milliseconds (20000, so 20 seconds) before the armed timeout runnable runs.
	 */
	private final int REQUEST_PURCHASE_WAITING_TIME = 20000;

	public ChInAppBilling(Activity activity, Handler uiHandler) {
		this.activity = activity;
		handler = uiHandler;
		purchaseHandler = new Handler();
		mPurchaseObserver = new ChPurchaseObserver(new Handler());
		mBillingService = new BillingService();
		mBillingService.setContext(activity);
		// Registration lets responses routed through ResponseHandler reach the observer; onStart
		// and onStop register and unregister it again.
		ResponseHandler.register(mPurchaseObserver);

		if (!mBillingService.checkBillingSupported())
			Log.d("IAB", "ChInAppBilling. inAppBilling not available.");
	}
	
	/**
	 * Posting to the UI handler makes the dismiss run on that handler's thread; nothing happens if
	 * no dialog exists or it is already hidden.
	 */
	public void checkProgressDialog(){
		handler.post(new Runnable(){
			@Override
			public void run(){
				if (m_progressDialog != null && m_progressDialog.isShowing()) {
					m_progressDialog.dismiss();
				}		
			}	
		});
	}
	
	/**
	 * Runs on the UI handler after a request is sent; clearing isTimeIn here lets the timeout fire
	 * unless a state change sets it again.
	 */
	private Runnable showProgressDialogRunnable = new Runnable() {
		@Override
		public void run() {
			m_progressDialog = ProgressDialog.show(activity, "", "Waiting response...", true);
			purchaseHandler.postDelayed(restoreTimeOutRunnable, REQUEST_PURCHASE_WAITING_TIME);
			isTimeIn = false;
		}
	};
	
	private Runnable purchaseTimeOutRunnable = new Runnable() {
		@Override
		public void run() {
			if(isTimeIn==false){
				curPurchaseListener.onPurchased(ChOnPurchaseListener.RESULT_TIMEOUT, null, 0);
				m_progressDialog.dismiss();
			}
		}
	};
	
	/**
	 * Reports RESULT_REFUND_END when no state change arrived within the wait; ChMarketIab handles
	 * this as the end of a restore.
	 */
	private Runnable restoreTimeOutRunnable = new Runnable() {
		@Override
		public void run() {
			if(isTimeIn==false){
				curPurchaseListener.onPurchased(ChOnPurchaseListener.RESULT_REFUND_END, null, 0);
				m_progressDialog.dismiss();
			}
		}
	};

	public boolean checkBillingSupported() {
		return mBillingService.checkBillingSupported();
	}

	/**
	 * Only the first non-null listener is ever stored, so opl is ignored once one exists. Returns
	 * true only when restoreTransactions accepts the request; otherwise the listener gets
	 * RESULT_ERROR before this returns.
	 */
	public synchronized boolean restore(ChOnPurchaseListener opl) {
		boolean isSend = false;
		
		if (curPurchaseListener == null) {
			curPurchaseListener = opl;
		}
		if (curPurchaseListener != null) {
			if (mBillingService.restoreTransactions()){
				handler.post(showProgressDialogRunnable);				
				Log.d("IAB", "send restore.");
				isSend =  true;
			} else {
				Log.d("IAB", "restore failed.");
				isSend =  false;
				curPurchaseListener.onPurchased(ChOnPurchaseListener.RESULT_ERROR, null, 0);
			}			
		}
		
		return isSend;
	}

	/**
	 * Follows the same listener rule and return value as restore, but sends requestPurchase for
	 * id.
	 */
	public synchronized boolean purchase(String id, boolean isManaged,
			ChOnPurchaseListener opl) {

		boolean isSend = false;
		
		if (curPurchaseListener == null) {
			curPurchaseListener = opl;
		}
		if (curPurchaseListener != null) {
			if (mBillingService.requestPurchase(id, null)){
				handler.post(showProgressDialogRunnable);
				Log.d("IAB", "send purchase.");
				isSend =  true;
			} else {
				Log.d("IAB", "purchase is failed.");
				isSend =  false;
				curPurchaseListener.onPurchased(ChOnPurchaseListener.RESULT_ERROR, null, 0);
			}
		}
		
		return isSend;
	}

	private class ChPurchaseObserver extends PurchaseObserver {
		public ChPurchaseObserver(Handler handler) {
			super(activity, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
			// Marking the reply as arrived makes any pending timeout runnable do nothing.
			purchaseHandler.removeCallbacks(purchaseTimeOutRunnable);
			isTimeIn = true;
			checkProgressDialog();
			
			if (curPurchaseListener != null) {
				// Any state other than PURCHASED or REFUNDED is reported as RESULT_NOT_PURCHASED.
				int result = ChOnPurchaseListener.RESULT_NOT_PURCHASED;
				switch (purchaseState) {
				case PURCHASED:
					result = ChOnPurchaseListener.RESULT_PURCHASED;
					break;
				case REFUNDED:
					result = ChOnPurchaseListener.RESULT_REFUNDED;
					break;
				}
				
				curPurchaseListener.onPurchased(result, itemId, quantity);
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			
			// RESULT_OK only acknowledges the request, and the outcome comes later through
			// onPurchaseStateChange; every other code, cancel included, reports
			// RESULT_NOT_PURCHASED with an empty item ID.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.i("IAB", "m_purchaseHandler.postDelayed(m_purchaseRestoreRunnable, REQUEST_PURCHASE_WAITING_TIME);");
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {		
				curPurchaseListener.onPurchased(ChOnPurchaseListener.RESULT_NOT_PURCHASED,"",0);
			} else {		
				curPurchaseListener.onPurchased(ChOnPurchaseListener.RESULT_NOT_PURCHASED,"",0);
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			
			// Only failures are handled here; RESULT_ERROR reaches the default branch of
			// ChMarketIab's listener.
			if (responseCode != Consts.ResponseCode.RESULT_OK) {
				curPurchaseListener.onPurchased(ChOnPurchaseListener.RESULT_ERROR,"",0);
				Toast.makeText(activity, "RestoreTransactions error: "+ responseCode, Toast.LENGTH_LONG).show();
				if (m_progressDialog != null) m_progressDialog.dismiss();
			}
		}
	}

	public void onStart() {
		ResponseHandler.register(mPurchaseObserver);		
	}

	public void onStop() {
		ResponseHandler.unregister(mPurchaseObserver);		
	}

	/**
	 * Unbinds the billing service, so no further requests can be sent through it.
	 */
	public void close() {
		mBillingService.unbind();
	}
}
