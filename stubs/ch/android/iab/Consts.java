/*
 * Stand-in for the billing service's side of in-app billing, which is not part of this source.
 * The names ChInAppBilling reads: the state of a purchase and the store's response codes.
 */
package ch.android.iab;

public class Consts {
	public enum PurchaseState {
		PURCHASED, REFUNDED
	}

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED
	}
}
