package ch.android.api.iap;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import ch.android.iab.ChInAppBilling;
import ch.android.iab.ChOnPurchaseListener;
import ch.zaltetix.db.DBAdapter;
import ch.zaltetix.ndk.NdkIab;
import ch.zaltetix.world.R;

import java.nio.ByteBuffer;

/**
 * 마켓 결제 처리 래핑 클래스.
 */
public class ChMarketIab {

	private static ChInAppBilling iab;
	private static Activity sActivity;
	/**
	 * The purchase in flight. While it is non-null a second purchase dialog is refused, and a
	 * PURCHASED result that arrives while it is null is handled as a restored item.
	 */
	private static Product sProduct;
	

	/**
	 * init ChMarketIab
	 * @param activity activity for connect service
	 * @param uiHandler   handler for create dialog & view
	 */
	public static void init(Activity activity, Handler uiHandler){
		sActivity = activity;
		sProduct = null;
		iab = new ChInAppBilling(sActivity, uiHandler);
	}
	
	/**
	 * check is billing is available
	 */
	public static boolean isAvailable(){
		boolean retVal = true;
		if (iab.checkBillingSupported()) {
			retVal = true;
		} else {
			retVal = false;
			Toast.makeText(sActivity, R.string.iap_not_available, Toast.LENGTH_SHORT).show();
		}

		return retVal;
	}

	/**
	 * request restore completed products
	 */
	public static void restore(){
		if (iab.restore(onPurchaseListener))
			Toast.makeText(sActivity, R.string.iap_restore_txt, Toast.LENGTH_SHORT).show();
	}

	/**
	 * pop up purchase dialog & execute billing 
	 * @param productId  ID of product
	 * @param isManagedItem flag is managed product(if not,consumable)
	 * @param key database key for determine whether product is bought
	 * @param itemIndex index of the item
	 */
	public static void popUpPurchaseDlg(String productId, boolean isManagedItem, String key, int itemIndex){
		popUpPurchaseDlg(new Product(productId, isManagedItem, key, itemIndex));
	}
	private static void popUpPurchaseDlg(Product product) {
		// Only one purchase runs at a time. A call made while another is pending is dropped
		// without notice.
		if(sProduct== null){
			sProduct = product;
			if (!iab.purchase(sProduct.ID, sProduct.isManagedItem, onPurchaseListener)) {
				// The request was not sent, so free the slot and let a later attempt go ahead.
				sProduct = null;
			}
		}
	}	

	/**
	 * update purchase DB for product / notify by Native
	 */
	private synchronized static void purchaseUpdate() {
		if (sProduct != null) {			
			// For consumable items only the slot is cleared. Nothing is written to the DB and
			// native code is not notified.
			if (sProduct.isManagedItem){
				DBAdapter db = DBAdapter.getInstance();
				// The unlock flag is stored as a 4-byte big-endian int (ByteBuffer default), where
				// 1 gives {0,0,0,1} and 0 gives {0,0,0,0}.
				ByteBuffer buff = ByteBuffer.allocate(4);
				buff.putInt(1);
				db.setData("openWorld", buff.array());
				Toast.makeText(sActivity, R.string.iap_success, Toast.LENGTH_SHORT).show();
				NdkIab.openNewWorld();
			}
			sProduct = null;
		}
	}

	/**
	 * notify purchase failed by Native
	 */
	private synchronized static void notPurchase() {
		Toast.makeText(sActivity, R.string.iap_cancel, Toast.LENGTH_SHORT).show(); 
		NdkIab.cancelOpen();
	}
	
	/**
	 * notify error
	 */
	private synchronized static void error() {
		Toast.makeText(sActivity, R.string.iap_not_available, Toast.LENGTH_SHORT).show();
		NdkIab.cancelOpen();
	}
	
	/**
	 * when receive restore complete msg update & notify Native to unlock
	 * @param p purchase result code
	 */
	private synchronized static void restoreItem(int p, String item, int q) {		
		DBAdapter db = DBAdapter.getInstance();
				
		// PURCHASED stores 1, NOT_PURCHASED and REFUNDED store 0, and REFUND_END leaves the DB
		// alone. Any other code goes to error().
		switch (p) {
		case ChOnPurchaseListener.RESULT_PURCHASED:
			{
				ByteBuffer buff = ByteBuffer.allocate(4);
				buff.putInt(1);
				db.setData("openWorld", buff.array());
				NdkIab.openNewWorld();
				iab.checkProgressDialog();
				Toast.makeText(sActivity, R.string.iap_restore_complete, Toast.LENGTH_SHORT).show();
			}
			break;
			
		case ChOnPurchaseListener.RESULT_NOT_PURCHASED:
		case ChOnPurchaseListener.RESULT_REFUNDED:
			{
				ByteBuffer buff = ByteBuffer.allocate(4);
				buff.putInt(0);
				db.setData("openWorld", buff.array());
				NdkIab.cancelOpen();
				iab.checkProgressDialog();
				Toast.makeText(sActivity, R.string.iap_restore_complete, Toast.LENGTH_SHORT).show();
			}
			break;
			
		case ChOnPurchaseListener.RESULT_REFUND_END:
			{
				NdkIab.cancelOpen();
				iab.checkProgressDialog();
				Toast.makeText(sActivity, R.string.iap_restore_complete, Toast.LENGTH_SHORT).show();
			}
			break;
				
		default:
			error();
		}
	}

	/**
	 * initialize current product
	 */
	private synchronized static void emptyProduct(){
		sProduct = null;
	}

	/**
	 * listener get result of billing
	 */
	static ChOnPurchaseListener onPurchaseListener = new ChOnPurchaseListener() {

		@Override
		public void onPurchased(int p, String item, int q) {
			switch (p) {
			case ChOnPurchaseListener.RESULT_PURCHASED:
				Log.d("IAB", "ChOnPurchaseListener.RESULT_PURCHASED");
				// A non-null sProduct means this result answers our own request. Otherwise it
				// comes from a restore.
				if (sProduct != null) {
					purchaseUpdate();
				} else {
					restoreItem(p, item, q);
				}
				// This can run twice on one path because restoreItem also calls it. The repeat has
				// no effect, since dismiss is guarded by isShowing.
				iab.checkProgressDialog();
				break;
			case ChOnPurchaseListener.RESULT_NOT_PURCHASED:
				Log.d("IAB", "ChOnPurchaseListener.RESULT_NOT_PURCHASED");
				notPurchase();
				emptyProduct();
				iab.checkProgressDialog();
				break;
			case ChOnPurchaseListener.RESULT_REFUNDED:
			case ChOnPurchaseListener.RESULT_REFUND_END:
				Log.d("IAB", "ChOnPurchaseListener.RESULT_REFUNDED");
				// REFUND_END also arrives from the restore timeout, with a null item and quantity
				// 0.
				restoreItem(p, item, q);
				iab.checkProgressDialog();
				break;
			case ChOnPurchaseListener.RESULT_TIMEOUT:			
				Log.d("IAB", "ChOnPurchaseListener.RESULT_TIMEOUT");
				error();
				emptyProduct();
				iab.checkProgressDialog();
				break;
			default:
				Log.d("IAB", "ERROR");
				error();
				emptyProduct();
				iab.checkProgressDialog();
			}
		}
	};

}
