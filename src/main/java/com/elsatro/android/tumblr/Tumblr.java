package com.elsatro.android.tumblr;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/** Tumblr's API, with requests signed (OAuth 1.0a, signpost) by the app's consumer keys. */
public class Tumblr {

	static final String BLOG_INFO_URL = "https://api.tumblr.com/v2/blog/YOUR_BLOG.tumblr.com/info";

	private final CommonsHttpOAuthConsumer consumer;

	public Tumblr(String consumerKey, String secretKey) {
		consumer = new CommonsHttpOAuthConsumer(consumerKey, secretKey);
	}

	/** Blocking network call: the blog's information, as the JSON object of the response. */
	public JSONObject getBlogInfo() throws Exception {
		HttpGet get = new HttpGet(BLOG_INFO_URL);
		// The consumer has no user token, so the request is signed with the consumer key and
		// secret alone.
		consumer.sign(get);
		// Network call: on the main thread Android throws NetworkOnMainThreadException. The HTTP
		// status is not checked, so any JSON body comes back as is, and a non-JSON body throws.
		return new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(get).getEntity()));
	}
}
