/*
 * Holds the app context, the display metrics and a sleep time for native rendering code, and
 * forwards timer and GL-init calls to native methods. init must run before the metrics are filled
 * in.
 */
package ch.zaltetix.ndk;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class NdkGraphicManager {
	
	private static Context s_context;
	private static DisplayMetrics s_dm;
	private static int sleepTime = 0;
	
	native private static void timercallback();
	native private static void initNdkGL();
	
	public static void init(Activity _activity) {
    	s_context = _activity.getApplicationContext();
    	
    	s_dm = new DisplayMetrics();
    	_activity.getWindowManager().getDefaultDisplay().getMetrics(s_dm);
    	sleepTime = 50;
	}
	
	public static void callNativeTimerCallback() {
		timercallback();
	}
	
	public static void callNativeGLinit() {
		initNdkGL();
	}

	/**
	 * The byte parameter limits the value to -128..127, while init sets 50.
	 */
	public static void setSleepTime( byte _delay ){
		sleepTime = _delay;
	}
	
	public static int getSleepTime(){
		return sleepTime;
	}
}
