package com.elsatro.android.utils;

public class Util {

	/** The store this build is sold through; loadConfiguration picks its item. */
	public static final String APPSTORE_ID = "google_play";

	public static void loadConfiguration(String appstoreId) {
		// Spaces are written as %20 by hand: "google_play" gives "Elsatro%20Pro%20(google_play)".
		// ITEM_NUMB and PRO_PAYPAL_LINK_1 are not set here.
		ClickerConstants.ITEM_NAME = "Elsatro%20Pro%20(" + appstoreId + ")";
		ClickerConstants.ITEM_PRICE = "1.99";
	}
}
