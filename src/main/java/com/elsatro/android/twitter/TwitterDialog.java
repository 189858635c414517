/*
 * Shows Twitter's OAuth sign-in page in a dialog. onCreate sets up the WebView, then a background
 * thread fetches a request token from ClickerConstants.TWITTER_URL, saves it in the default
 * SharedPreferences and posts the authorization URL back for the WebView to load. If fetching
 * fails, the dialog and the caller's progress dialog are closed instead. When the page redirects
 * to CALLBACK_URL, the client closes the dialog and hands the callback URI and its oauth_verifier
 * to the listener.
 */
package com.elsatro.android.twitter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elsatro.android.R;
import com.elsatro.android.utils.ClickerConstants;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * Twitter's sign-in page in a WebView. It fetches a request token, keeps it where BigTaskTwitter
 * reads it, and hands the callback's oauth_verifier to the listener.
 */
public class TwitterDialog extends Dialog {

	/**
	 * Sent to Twitter as the callback. Any navigation that starts with it is caught by the client
	 * instead of being loaded.
	 */
	static final String CALLBACK_URL = "x-oauthflow-twitter://callback";

	private final ProgressDialog progressDialog;
	private OnTwitterVerifyListener verifyListener;
	private WebView webView;

	public interface OnTwitterVerifyListener {
		void onVerify(Uri uri, String verifier);
	}

	public TwitterDialog(Context context, ProgressDialog progressDialog) {
		super(context);
		this.progressDialog = progressDialog;
	}

	public void setVerifierListener(OnTwitterVerifyListener listener) {
		verifyListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_webview);
		webView = findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new TwitterWebViewClient());
		// The token request runs off the main thread. Its result is posted through webView, so
		// loading or dismissing happens on the UI thread.
		new Thread() {
			@Override
			public void run() {
				final String authUrl = requestAuthorizationUrl();
				webView.post(new Runnable() {
					public void run() {
						if (authUrl == null) {
							progressDialog.dismiss();
							dismiss();
						} else {
							webView.loadUrl(authUrl);
						}
					}
				});
			}
		}.start();
	}

	private String requestAuthorizationUrl() {
		String base = ClickerConstants.TWITTER_URL + "/oauth/";
		OAuthConsumer consumer = new CommonsHttpOAuthConsumer(TwitterUtils.CONSUMER_KEY, TwitterUtils.CONSUMER_SECRET);
		OAuthProvider provider = new CommonsHttpOAuthProvider(base + "request_token", base + "access_token", base + "authorize");
		try {
			// retrieveRequestToken fills in the consumer's token and secret, so they can only be
			// saved after it returns. A null return from this method means the request failed, and
			// the dialog closes.
			String authUrl = provider.retrieveRequestToken(consumer, CALLBACK_URL);
			PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
					.putString("request_token1", consumer.getToken())
					.putString("request_token_secret1", consumer.getTokenSecret()).commit();
			return authUrl;
		} catch (Exception e) {
			Log.e("Twitter", "request token failed", e);
			return null;
		}
	}

	private class TwitterWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!url.startsWith(CALLBACK_URL)) {
				return false;
			}
			Uri uri = Uri.parse(url);
			dismiss();
			if (verifyListener != null) {
				verifyListener.onVerify(uri, uri.getQueryParameter("oauth_verifier"));
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressDialog.dismiss();
		}
	}
}
