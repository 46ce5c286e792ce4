/*
 * Decides whether the open-world content is unlocked, using the flag that DBAdapter stores under
 * IAB_OPEN_WORLD; if it is not, it offers restore, purchase or cancel through ChMarketIab. init
 * must run first so that the activity and UI handler are set. DBAdapter must already exist,
 * because both checks use its no-argument getInstance.
 */
package ch.zaltetix.ndk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import ch.android.api.iap.ChMarketIab;
import ch.zaltetix.db.DBAdapter;
import ch.zaltetix.world.R;

import java.nio.ByteBuffer;

public class NdkIab {
	static Activity sActivity;
	private static Handler sUiHandler;

	public static void init(Activity activity, Handler uiHandler) {
		sActivity = activity;
		sUiHandler = uiHandler;
		ChMarketIab.init(activity, uiHandler);
	}

	public static boolean isPurchasedOpenWorld() {
		// Check whether we need to purchase open world.
		boolean purchased = false;
		byte[] rawBytes = DBAdapter.getInstance().getData( DBAdapter.IAB_OPEN_WORLD );
		if (rawBytes != null ) {
			ByteBuffer bb = ByteBuffer.allocate(rawBytes.length);
			bb.put(rawBytes);
			bb.flip();
			// Reads the first four bytes as a big-endian int, which is ByteBuffer's default order,
			// so bytes 0,0,0,1 give 1 and mean purchased. Fewer than four bytes make getInt throw.
			int iap = bb.getInt();
			purchased = iap == 1;
		}
		return purchased;
	}
	
	public static void popUpIab() {
		Log.d("KD", "NdkIab.popUpIab" );
		
		// Check whether we need to purchase open world.
		byte[] rawBytes = DBAdapter.getInstance().getData(DBAdapter.IAB_OPEN_WORLD); 
		// A missing row counts as not purchased and leads to the dialog.
		int iap = DBAdapter.IAB_NOT_PURCHASED;
		if (rawBytes != null ) {
			ByteBuffer bb = ByteBuffer.allocate(rawBytes.length);
			bb.put(rawBytes);
			bb.flip();
			iap = bb.getInt();
		}
		// Now the iap stage is known.
		if (iap == DBAdapter.IAB_PURCHASED) {
			openNewWorld();
		} else 
		{
			// When the content is purchased, openNewWorld runs on the calling thread; otherwise
			// the dialog is built on the handler's thread.
			sUiHandler.post(new Runnable() {
				public void run() {
					AlertDialog.Builder dialog = new AlertDialog.Builder( sActivity );
					// The dialog cannot be cancelled, so it closes only through one of its three
					// buttons. Each button ends in cancelOpen when ChMarketIab is not available.
					dialog.setCancelable(false);
					dialog.setMessage( R.string.iap_openWorld );
					dialog.setPositiveButton( R.string.iap_restore, new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog_, int which_ ) {
							if ( ChMarketIab.isAvailable() ) {
								ChMarketIab.restore();
							} else {
								cancelOpen();
							}
						}
					});
					dialog.setNeutralButton( R.string.iap_purchase, new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog_, int which_ ) {
							if ( ChMarketIab.isAvailable() ) {
								ChMarketIab.popUpPurchaseDlg("more_world_maps", true, "DbKey", 0);
							} else {
								cancelOpen();
							}
						}
					} );
					dialog.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog_, int which_ ) {
							cancelOpen();
						}
					} );
					dialog.show();
				}
			});
		}

	}
	
	public native static void openNewWorld();
	public native static void cancelOpen();
}
