package com.elsatro.android.utils;

/**
 * App-wide values. ElsatroApp fills the PayPal ones at start; the Twitter address is a setting,
 * so that a run can point it at another server.
 */
public class ClickerConstants {

	/**
	 * Public, mutable and shared by the whole process. The item and PayPal values stay "" until
	 * they are set at start.
	 */
	public static String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * No trailing slash. Callers append paths that begin with "/".
	 */
	public static String TWITTER_URL = "https://api.twitter.com";

	public static String ITEM_NAME = "";
	public static String ITEM_PRICE = "";
	public static String ITEM_NUMB = "";
	public static String PRO_PAYPAL_LINK_1 = "";
}
