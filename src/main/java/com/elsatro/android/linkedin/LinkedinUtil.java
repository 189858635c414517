/*
 * Runs LinkedIn's OAuth request-token and verifier flow, and posts status updates.
 * startAutheniticate fetches a request token, stores its secret in the OAUTH_PREF preferences and
 * opens the authorization URL in a browser. The callback URI later reaches finishAuthenticate,
 * which exchanges the callback token, the stored secret and the verifier for an access token,
 * saves it and loads the profile. isAuthenticated, getProfilename and PostLinkedIn read the saved
 * token back. The preferences file is the state shared between these steps, and one static
 * instance is kept by getInstance and the constructor.
 */
package com.elsatro.android.linkedin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientException;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.google.code.linkedinapi.schema.Person;
import com.google.code.linkedinapi.schema.VisibilityType;

public class LinkedinUtil extends Activity {
	
	final static String CONSUMER_KEY = "YOUR_LINKEDIN_CONSUMER_KEY";
	final static String CONSUMER_SECRET = "YOUR_LINKEDIN_CONSUMER_SECRET";
	
	SharedPreferences pref;
	
	private static LinkedinUtil linkedinUtil;
	
	
	/**
	 * finishAuthenticate and PrepareLinkedinTokenActivity both match incoming URIs against this
	 * scheme.
	 */
	public static final String OAUTH_CALLBACK_SCHEME = "x-oauthflow-linkedin";
	final static String OAUTH_CALLBACK_HOST = "litestcalback";
	final static String OAUTH_CALLBACK_URL = String.format("%s://%s", OAUTH_CALLBACK_SCHEME, OAUTH_CALLBACK_HOST);

	final static String OAUTH_PREF = "LIKEDIN_OAUTH";
	final static String OAUTH_QUERY_TOKEN = "oauth_token";
	final static String OAUTH_QUERY_VERIFIER = "oauth_verifier";
	final static String OAUTH_QUERY_PROBLEM = "oauth_problem";
	final static String PREF_TOKEN="token";
	final static String PREF_TOKENSECRET = "tokenSecret";
	final static String PREF_REQTOKENSECRET = "requestTokenSecret";
	
	String token,tokenSecret;
	Context context;

	final static String APP_NAME = "LITest";
	private String scopeParams = "rw_nus+r_basicprofile";

	/**
	 * linkedin object
	 */
	final LinkedInOAuthService oAuthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(CONSUMER_KEY, CONSUMER_SECRET,scopeParams);
	final LinkedInApiClientFactory factory = LinkedInApiClientFactory.newInstance(CONSUMER_KEY, CONSUMER_SECRET);
	/**
	 * Cached token for PostLinkedIn. The constructor sets it from preferences, and showCurrentUser
	 * sets it after a successful profile lookup.
	 */
	private LinkedInAccessToken accessToken = null;
	/** end linkedin object **/
	
	private ProgressDialog progressDialog;
	private String tag = getClass().getSimpleName();
	
	/**
	 * When an instance already exists, it is returned and the passed context is ignored, so only
	 * the first caller's context is kept.
	 */
	public static LinkedinUtil  getInstance(Activity context )
	{
		if(linkedinUtil != null )
			return linkedinUtil;
		else 
		{
			linkedinUtil = new LinkedinUtil(context);
			return linkedinUtil;
		}
	
	}
	
	
	
	/**
	 * The constructor also overwrites the static instance, so a direct new replaces what
	 * getInstance returns. An access token is built when at least one of token or secret is
	 * stored.
	 */
	public LinkedinUtil(Context context) {

		this.context = context;
		linkedinUtil = this;
		/**
		 * Retrieve the access token from the system
		 */
		pref = context.getSharedPreferences(OAUTH_PREF, Context.MODE_PRIVATE);
		token = pref.getString(PREF_TOKEN, null);
		tokenSecret = pref.getString(PREF_TOKENSECRET, null);
		if (token != null || tokenSecret != null) {
			accessToken = new LinkedInAccessToken(token, tokenSecret);
		}
	}
	
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the system starts this class as an Activity, it reads preferences through its own
		// context rather than the context field.
		SharedPreferences pref = getSharedPreferences(OAUTH_PREF, MODE_PRIVATE);
		// check if we already have accessToken, if not start auth. process.
		String token = pref.getString(PREF_TOKEN, null);
		String tokenSecret = pref.getString(PREF_TOKENSECRET, null);

		if (token != null && tokenSecret != null) { 
			// we already have accessToken, use it
			AsyncTask.execute(() -> showCurrentUser(new LinkedInAccessToken(token, tokenSecret)));

		} else {
			startAutheniticate();
		}
	}

	/**
	 * This also refreshes the token and tokenSecret fields that getProfilename uses, so calling it
	 * first makes getProfilename see the latest saved values.
	 */
	public boolean isAuthenticated() {
		pref = context.getSharedPreferences(OAUTH_PREF, Context.MODE_PRIVATE);
		token = pref.getString(PREF_TOKEN, null);
		tokenSecret = pref.getString(PREF_TOKENSECRET, null);

		return (token != null && tokenSecret!=null);
	}
	
	/**
	 * The profile request runs on the caller's thread and returns "" on an API error.
	 */
	public String getProfilename(){
		return showCurrentUser(new LinkedInAccessToken(token, tokenSecret));
	}
	
	public void postLinkedinUpdate(String txt){
		
		
		new PostLinkedIn().execute(txt);
	}
	
	public void startAutheniticate() {
		/**
		 * Show progress dialog while requesting the token
		 */
		progressDialog = ProgressDialog.show(context, "", "Connecting to LinkedIn..", true);

		// The request token is fetched over the network, so off the main thread.
		AsyncTask.execute(() -> {
			final LinkedInRequestToken liToken = oAuthService.getOAuthRequestToken(OAUTH_CALLBACK_URL);

			String uri = liToken.getAuthorizationUrl();
			
			// finishAuthenticate reads this secret back when the callback arrives, so it has to be
			// on disk before the browser opens.
			context.getSharedPreferences(OAUTH_PREF,Context.MODE_PRIVATE).edit().putString(PREF_REQTOKENSECRET, liToken.getTokenSecret()).commit();

			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
			.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_FROM_BACKGROUND);

			progressDialog.dismiss();
			context.startActivity(i);
		});
	}

	public void finishAuthenticate(Uri uri) {
		
		// Null URIs and URIs with any other scheme are ignored without feedback.
		if (uri != null && uri.getScheme().equals(OAUTH_CALLBACK_SCHEME)) {

			String problem = uri.getQueryParameter(OAUTH_QUERY_PROBLEM);

			if (problem == null) {
				
				SharedPreferences pref = context.getSharedPreferences(OAUTH_PREF, Context.MODE_PRIVATE);

				// Pairs the oauth_token from the callback with the request secret saved by
				// startAutheniticate. If the preferences were cleared in between, the secret
				// passed here is null.
				final LinkedInAccessToken accessToken =	oAuthService.getOAuthAccessToken(
						new LinkedInRequestToken(uri.getQueryParameter(OAUTH_QUERY_TOKEN),
								pref.getString(PREF_REQTOKENSECRET, null)),
								uri.getQueryParameter(OAUTH_QUERY_VERIFIER));

				// commit() writes synchronously, so the tokens are on disk before the profile
				// lookup.
				pref.edit()
				.putString(PREF_TOKEN, accessToken.getToken())
				.putString(PREF_TOKENSECRET,accessToken.getTokenSecret()).commit();
				
				
				
				// On success this also caches the token in the accessToken field for later posts.
				showCurrentUser(accessToken);
				Log.v(tag, "authentication finish >>");
			} else {
				// request to LinkedIn to got accessToken denied
				new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Appliaction down due OAuth problem: " + problem, Toast.LENGTH_LONG).show());
			finish();
			}
		}
	}
	
	
	//disconnect from linkedin
	public void clearLinkedinCredentials(){
		// Only the stored preferences are removed; the token, tokenSecret and accessToken fields
		// keep their values until they are reloaded.
		Log.v(tag,"clear linkedin credentials");
		context.getSharedPreferences(OAUTH_PREF,Context.MODE_PRIVATE)
		.edit().remove(PREF_TOKEN).remove(PREF_TOKENSECRET)
		.remove(PREF_REQTOKENSECRET).commit();
	}
	
	/**
	 * Returns "last, first", so Jane Doe gives "Doe, Jane", or "" when the API call throws. The
	 * error toast is posted to the main looper because callers run this on background threads.
	 */
	String showCurrentUser(final LinkedInAccessToken accessToken) {
		final LinkedInApiClient client = factory.createLinkedInApiClient(accessToken);
		String profileName = "";
		
		try {

			Person p = client.getProfileForCurrentUser();
			Log.v("tag","print name ==" + p.getLastName() + ", " + p.getFirstName());
			/***
			 * store access token
			 */
			LinkedinUtil.this.accessToken = accessToken;
			profileName = p.getLastName() + ", " + p.getFirstName();

		} catch (LinkedInApiClientException ex) {
			ex.printStackTrace();
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Appliaction down due LinkedInApiClientException: "
					+ ex.getMessage() + " Authokens cleared - try run application again.", Toast.LENGTH_LONG).show());
		}
		
		return profileName;

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The callback URI is exchanged off the main thread because the exchange makes a network
		// request.
		AsyncTask.execute(() -> finishAuthenticate(intent.getData()));
		
	}
	
	/**
	 * Linkedin update post
	 */
	class PostLinkedIn extends AsyncTask<String, Void, Boolean> {
		
		
		/**
		 * message - status message
		 */
		@Override
		protected Boolean doInBackground(String... message) {
			boolean result = false;
			
			String status = message[0];
			// Loads the token from preferences lazily when no token is cached yet, for example
			// after a fresh start.
			if (accessToken == null) {
				Log.v(tag, "LN accesstoken was null, getting new accesstoken");

				pref = context.getSharedPreferences(OAUTH_PREF, Context.MODE_PRIVATE);
				token = pref.getString(PREF_TOKEN, null);
				tokenSecret = pref.getString(PREF_TOKENSECRET, null);

				if (token != null || tokenSecret != null) {
					accessToken = new LinkedInAccessToken(token, tokenSecret);
				}
			}

			Log.d(tag, "LN accesstoken empty["+(accessToken == null || TextUtils.isEmpty(accessToken.toString()))+"]");
			// The share is posted with CONNECTIONS_ONLY visibility; any exception turns the result
			// into false.
			if (accessToken != null) {
				
				final LinkedInApiClient client = factory.createLinkedInApiClient(accessToken);
				try {
					
					
					client.postShare(status, "using Elsatro","https://play.google.com/store/apps/details?id=com.elsatro.android", "", VisibilityType.CONNECTIONS_ONLY);
					result = true;
				} catch (Exception e) {
					Log.e("Tag,", "linkedin exception post",e);
					result = false;
				}

			}
			Log.e(tag, "accesstoken NULL");

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Toast.makeText(context, "LinkedIn Status update " + (result?"succesfull":"failed.\nPlease retry."), 200).show(); // success or failed update message....

		}
	} // end of update linkedin status

}
