/*
 * Runs once at application start. It loads configuration for the app-store ID, stores the device
 * ID as the item number, and builds a payment link whose item name, number and price come from
 * ClickerConstants. Low-memory callbacks also request garbage collection.
 */
package com.elsatro.android;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elsatro.android.utils.ClickerConstants;
import com.elsatro.android.utils.Util;

public class ElsatroApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Util.loadConfiguration(Util.APPSTORE_ID);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		ClickerConstants.ITEM_NUMB = ""+ telephonyManager.getDeviceId();
		
		Log.v("bm", "im["+ClickerConstants.ITEM_NUMB+"]");
		
		 // The item number is read again from the telephony service, so it holds the same text
		 // that ITEM_NUMB received through string concatenation.
		 ClickerConstants.PRO_PAYPAL_LINK_1 = "https://mobile.paypal.com/cgi-bin/webscr?cmd=_xclick"+
		  "&business=YOUR_PAYPAL_MERCHANT_ID"+
		  "&lc=IN"+
		  "&item_name=" + 
		  ClickerConstants.ITEM_NAME+
		  "&item_number=" + telephonyManager.getDeviceId() +
		  "&amount=" +
		  ClickerConstants.ITEM_PRICE +
		  "&currency_code=USD"+
		  "&button_subtype=services"+ 
		  "&bn=PP%2dBuyNowBF%3abtn_buynowCC_LG%2egif%3aNonHosted" ;
		 

	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc(); 
	}

	
}
