/*
 * Checks, off the main thread, whether the stored Twitter access token is still accepted, by
 * making a signed verify_credentials request. The token and secret are read from the default
 * SharedPreferences on the calling thread before the worker starts.
 */
package com.elsatro.android.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elsatro.android.utils.ClickerConstants;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TwitterUtils {

	static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * Starts the check off the main thread. The handler gets what 1 with the screen name when the
	 * stored access token is accepted, else what 0 with "Click to login".
	 */
	public static void isAuthenticated(Context context, final Handler handler) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String token = prefs.getString("oauth_token", null);
		final String secret = prefs.getString("oauth_token_secret", null);
		new Thread() {
			@Override
			public void run() {
				int what = 0;
				String name = "Click to login";
				// Without both stored values, no request is made and the handler gets the
				// logged-out message.
				if (token != null && secret != null) {
					try {
						CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
						consumer.setTokenWithSecret(token, secret);
						HttpGet get = new HttpGet(ClickerConstants.TWITTER_URL + "/1.1/account/verify_credentials.json");
						consumer.sign(get);
						HttpResponse response = new DefaultHttpClient().execute(get);
						String body = EntityUtils.toString(response.getEntity());
						// Only a 200 reply that carries a screen_name counts. Any other status, a
						// network error or a missing field leaves what at 0, because what is set
						// only after the parse succeeds.
						if (response.getStatusLine().getStatusCode() == 200) {
							name = new JSONObject(body).getString("screen_name");
							what = 1;
						}
					} catch (Exception e) {
						Log.e("Twitter", "verify credentials failed", e);
					}
				}
				// Exactly one message is sent per call, from the worker thread; the handler's
				// looper decides which thread processes it.
				handler.sendMessage(handler.obtainMessage(what, name));
			}
		}.start();
	}
}
