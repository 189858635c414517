/*
 * Holds the consumer key, consumer secret and scope that LinkedinDialog uses to build its OAuth
 * service.
 */
package com.elsatro.android.linkedin;

public class Config {

	public static String LINKEDIN_CONSUMER_KEY = "YOUR_LINKEDIN_CONSUMER_KEY";
	public static String LINKEDIN_CONSUMER_SECRET = "YOUR_LINKEDIN_CONSUMER_SECRET";
	public static String scopeParams = "rw_nus+r_basicprofile";
}
