/*
 * Shows a WebView for an outgoing authorization page, or completes an OAuth callback. When the
 * launching intent carries data with the x-oauthflow-linkedin scheme, a background task hands that
 * URI to LinkedinUtil to finish authentication, then closes this screen and opens
 * AccountPreferenceActivity. Otherwise the social_int_key and uri extras choose the page to load.
 */
package com.elsatro.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.elsatro.android.linkedin.LinkedinUtil;

public class AndroidWebviewActivtiy extends Activity {
	private WebView webview;
	private String tag = "andwebview";
	private int socialNwInt = -1;
	Activity context;
	private String uriString = "http://m.twitter.com";
	private Intent receivedIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_webview);
		receivedIntent = getIntent();
		context = this;
		webview = findViewById(R.id.webView1);
		// getScheme() is called only after the data URI is known to be non-null, and a callback
		// URI skips the extras entirely.
		if(receivedIntent.getData() != null && receivedIntent.getData().getScheme().equals("x-oauthflow-linkedin")){
			Log.v(tag,"LinkedIn Intent");
			RetrieveLinkedInAccessTokenTask task = new RetrieveLinkedInAccessTokenTask(receivedIntent.getData()) ;
			task.execute();
		}else if (receivedIntent!=null) {
			socialNwInt =receivedIntent.getIntExtra("social_int_key", -1); 
			// A missing extra sets uriString to null and replaces the field's default URL.
			uriString = receivedIntent.getStringExtra("uri");
			loadWebview();
		}
			
	}
	private void loadWebview(){
		Log.i(tag, "loading webview sn["+socialNwInt+"]");
		webview.loadUrl(uriString);
	}
	public class RetrieveLinkedInAccessTokenTask extends AsyncTask<Uri, Void, Void>{
		
		private Uri intentData;
		
		public RetrieveLinkedInAccessTokenTask(Uri intentData){
			this.intentData = intentData;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Uri... params) {

			try {
				LinkedinUtil.getInstance(context).finishAuthenticate(intentData);
				finish();
				context.startActivity(new Intent(context, AccountPreferenceActivity.class));
			} catch (Exception e) {
				Log.e(tag, "Linkedin auth error",e);
				finish();
			}
			
			return null;
		}

		private void executeAfterAccessTokenRetrieval() {
			Log.v(tag,"linkedin configure succesfully");
			finish();
			
		}

	}


}
