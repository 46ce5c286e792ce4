/*
 * Lazily created singleton holding the default display's metrics. The first getInstance call with
 * a WindowManager creates and fills it, and every later call returns that same object. The
 * no-argument getInstance logs an error and returns null if no such call came first.
 */
package ch.zaltetix.world;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class DisplayInfo extends DisplayMetrics {
	private static DisplayInfo displayInfo ;
	/**
	 * Private and never reassigned, so getScreenStartX returns 0.
	 */
	private static int screenStartX = 0;
	
	private DisplayInfo() {
	}

	public static DisplayInfo getInstance( WindowManager wm_){
		if( displayInfo==null){
			displayInfo = new DisplayInfo();
			wm_.getDefaultDisplay().getMetrics(displayInfo);
		}
		return displayInfo;
	}
	
	public static DisplayInfo getInstance() {

		if( displayInfo==null){
			Log.e("KD", "DisplayInfo.getInstance : displayInfo is null : ");
		}
		return displayInfo;
	}
	
	public  void init( WindowManager wm_){
		// Refills the shared instance's metrics from the given WindowManager.
		wm_.getDefaultDisplay().getMetrics(displayInfo);
	}


	public static int getScreenStartX() {return (screenStartX); }
	
	public String toString(){
		String txt="Display Info " ;
		txt+="\ndensity : "+displayInfo.density ;
		txt+="\nWidth : "+displayInfo.widthPixels
		+", Height : "+displayInfo.heightPixels;
		return txt ;
	}
}
