/*
 * onCreate builds the OAuth service from Config and fetches a request token for LinkedinUtil's
 * callback URL. It stores both in the public statics, then loads the token's authorization URL in
 * the WebView. The WebView client watches for navigation to the callback address: it closes the
 * dialog and passes the verifier query parameter to the listener, if one is set, and lets every
 * other URL load normally. The caller's progress dialog is dismissed each time a page finishes
 * loading.
 */
package com.elsatro.android.linkedin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elsatro.android.R;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;

/**
 * LinkedIn's authorization page in a WebView. The service and request token it uses are
 * kept in the statics, where the token exchange reads them; the callback's oauth_verifier goes to
 * the listener.
 */
public class LinkedinDialog extends Dialog {

	public static LinkedInOAuthService oAuthService;
	public static LinkedInRequestToken liToken;

	private final ProgressDialog progressDialog;
	private OnVerifyListener verifyListener;

	public interface OnVerifyListener {
		void onVerify(String verifier);
	}

	public LinkedinDialog(Context context, ProgressDialog progressDialog) {
		super(context);
		this.progressDialog = progressDialog;
	}

	public void setVerifierListener(OnVerifyListener listener) {
		verifyListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_webview);
		oAuthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(
				Config.LINKEDIN_CONSUMER_KEY, Config.LINKEDIN_CONSUMER_SECRET, Config.scopeParams);
		// The statics are overwritten each time a dialog is created, so the later token exchange
		// reads the service and token of the most recent dialog.
		liToken = oAuthService.getOAuthRequestToken(LinkedinUtil.OAUTH_CALLBACK_URL);

		WebView webView = findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load URLs other than the callback by itself.
				if (!url.startsWith(LinkedinUtil.OAUTH_CALLBACK_URL)) {
					return false;
				}
				dismiss();
				if (verifyListener != null) {
					verifyListener.onVerify(Uri.parse(url).getQueryParameter(LinkedinUtil.OAUTH_QUERY_VERIFIER));
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressDialog.dismiss();
			}
		});
		webView.loadUrl(liToken.getAuthorizationUrl());
	}
}
