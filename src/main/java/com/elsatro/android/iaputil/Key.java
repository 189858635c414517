/*
 * Holds app-wide constant keys, ad unit ids and media folder paths under external storage. The
 * static initializer builds the DIR_ paths and DIR_ARRAY once, when the class loads, and only if
 * the root folder exists at that moment. Otherwise every DIR_ path stays an empty string and
 * DIR_ARRAY stays null. whatsappDirExists checks the folder again on each call, so it can disagree
 * with the cached paths.
 */
package com.elsatro.android.iaputil;

import android.os.Environment;

import java.io.File;

public class Key {

	public static final String	IAB_PURCHASE_ORDER_ID	= "order_id";
	public static final String	IAB_PURCHASE_SKU	= "purchase_sku";
	public static final String	IAB_AD_REMOVE_STATUS	= "iab_ad_remove";
	public static final String ITEM_SKU = "elsatro_ad_free";


	public static String ADMOB = "YOUR_ADMOB_ID";
	public static String INTERVERSIAL = "YOUR_INTERSTITIAL_ID";
	public static String ADMOB_MEDITATION = "YOUR_ADMOB_MEDIATION_ID";
	
	
	public static String DIR_WHATSAPP = new File(Environment.getExternalStorageDirectory().getAbsolutePath()) + "/" + "WhatsApp";
	public static String DIR_PROFILE_PIC="";
	public static String DIR_VIDEO="";
	public static String DIR_IMAGES="";
	public static String DIR_AUDIO="";
	public static String DIR_DATABASE="";
	/**
	 * Sizes DIR_ARRAY; the initializer writes indices 0 through 4, so this must stay at least 5.
	 */
	public static int FOLDER_COUNT=5;
	public static String DIR_NAME_IMAGES = "WhatsApp Images";
	public static String DIR_NAME_VIDEO = "WhatsApp Video";
	public static String DIR_NAME_DATABASE = "Databases";
	public static String DIR_NAME_AUDIO = "WhatsApp Audio";
	public static String DIR_NAME_PROFILE_PICTURES = "Profile Pictures";
	
	public static String FILE_NOMEDIA = ".nomedia";
	public static String DIR_ = "";
	public static String MEDIA_TYPE = "mediatype";
	public static int AUDIO_VAL =1;
	public static int DATABASE_VAL =2;
	public static int PHOTOS_VAL =3;
	public static int PROFILE_VAL =4;
	

public static String BASE_64="YOUR_BASE64_ENCODED_PUBLIC_KEY";
	public  static String[] DIR_ARRAY;

	
	static {
		System.out.println("Static Initialization");
		// This runs once per class load, so a folder created later is not picked up by these
		// fields.
		File sdcard = Environment.getExternalStorageDirectory();
		File rootDir = new File(sdcard.getAbsolutePath() + "/"
				+ "WhatsApp");

		if (rootDir.exists()) {
			// File(parent, child) joins the child onto rootDir despite its leading slash, and
			// getAbsolutePath drops the trailing slash, giving root/Profile Pictures.
			DIR_PROFILE_PIC = new File(rootDir, "/Profile Pictures/")
					.getAbsolutePath();
			DIR_VIDEO = new File(rootDir, "/Media/WhatsApp Video/")
					.getAbsolutePath();
			DIR_IMAGES = new File(rootDir, "/Media/WhatsApp Images/")
					.getAbsolutePath();
			DIR_AUDIO = new File(rootDir, "/Media/WhatsApp Audio/")
					.getAbsolutePath();
			DIR_DATABASE = new File(rootDir, "/Databases/").getAbsolutePath();	


			// The index order is images, video, audio, profile pictures, databases; code that
			// indexes DIR_ARRAY relies on it.
			DIR_ARRAY = new String[Key.FOLDER_COUNT];
			DIR_ARRAY[0] = DIR_IMAGES;
			DIR_ARRAY[1] = DIR_VIDEO;
			DIR_ARRAY[2] = DIR_AUDIO;
			DIR_ARRAY[3] = DIR_PROFILE_PIC;
			DIR_ARRAY[4] = DIR_DATABASE;

		}

	}
	
	/**
	 * Rebuilds the same root path as the initializer and tests it on every call.
	 */
	public static boolean whatsappDirExists()
	{
		File rootDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/" + "WhatsApp");
		
		if (rootDir.exists())
			{
			return true;
			}
		else
		{
			return false;
		}
		
		
	}
	
	
}
