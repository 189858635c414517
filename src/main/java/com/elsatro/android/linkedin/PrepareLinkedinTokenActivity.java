/*
 * Receives the OAuth callback intent. When the intent's data uses LinkedinUtil's callback scheme,
 * it starts RetrieveAccessTokenTask, which finishes the token exchange through the LinkedinUtil
 * singleton and then opens AccountPreferenceActivity.
 */
package com.elsatro.android.linkedin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.elsatro.android.AccountPreferenceActivity;

public class PrepareLinkedinTokenActivity extends Activity {

	final String TAG = getClass().getName();
	Intent intent;

	Activity context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		intent = getIntent();
		context = this;
		Log.i(TAG, "Starting task to retrieve request token.");

		if (intent.getData() != null
				&& intent.getData().getScheme()
						.equals(LinkedinUtil.OAUTH_CALLBACK_SCHEME)) {
			Log.v(tag, "LinkedIn Intent");
			new RetrieveAccessTokenTask(intent.getData()).execute();
		}

		// The activity closes right away whether or not the task started; the task keeps the
		// context reference and uses it afterwards.
		finish();
		
	}

	
	final String tag = getClass().getName();
	/**
	 * Retrieve the oAuth Access Token
	 */
	public class RetrieveAccessTokenTask extends AsyncTask<Uri, Void, Void> {

		private Uri intentData;

		public RetrieveAccessTokenTask(Uri data) {
			this.intentData = data;
		}

		@Override
		protected Void doInBackground(Uri... params) {

			try {

				// The exchange needs network access, which is why it runs off the main thread.
				LinkedinUtil.getInstance(context).finishAuthenticate(intentData);
				executeAfterAccessTokenRetrieval();				
				
				context.startActivity(new Intent(context, AccountPreferenceActivity.class));
				
			} catch (Exception e) {
				Log.e(TAG, "Linkedin auth error", e);
			}
			return null;
		}

		

		private void executeAfterAccessTokenRetrieval() {
			
			Log.v(tag,"linkedin configure succesfully");
			
		}
	}
}
