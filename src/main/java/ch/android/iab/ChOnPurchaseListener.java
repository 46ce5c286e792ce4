package ch.android.iab;

/**
 * Result codes are matched by value in switch statements across callers, so each constant must
 * stay distinct.
 */
public interface ChOnPurchaseListener {
	
	public static final int RESULT_PURCHASED = 0;
	public static final int RESULT_NOT_PURCHASED = 1;
	public static final int RESULT_REFUNDED = 2;
	public static final int RESULT_TIMEOUT = 3;
	public static final int RESULT_ERROR = 4;
	/**
	 * Not listed in the javadoc below. ChInAppBilling sends it when the wait after a request times
	 * out.
	 */
	public static final int RESULT_REFUND_END = 5;
	
	/**
	 * Callback when result purchase
	 * 
	 * @param resultCode
	 *            - if purchase complete ChOnPurchaseListener.RESULT_PURCHASED
	 *            -	if cancel purchase ChOnPurchaseListener.RESULT_NOT_PURCHASED 
	 *          - if refunded ChOnPurchaseListener.RESULT_REFUNDED 
	 *          - if timedout ChOnPurchaseListener.RESULT_TIMEOUT 
	 *          - if other error ChOnPurchaseListener.RESULT_ERROR
	 * @param itemId
	 *            - product id
	 * @param quantity
	 *            - count of items
	 */
	public void onPurchased(int resultCode, String itemId, int quantity);
}
