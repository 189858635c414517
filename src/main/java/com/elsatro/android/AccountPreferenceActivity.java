/*
 * Manages the on/off state of Facebook, Twitter, LinkedIn and Tumblr accounts on a preferences
 * screen with one checkbox per service. onCreate first sets three checkboxes from saved config
 * flags. LoadConfigAsycTask then reads stored LinkedIn tokens, restores the Facebook session and
 * asks TwitterUtils for Twitter status, and updateCheckbox copies the validity flags into checkbox
 * state and summaries. Each toggle goes through onPreferenceChange: a connected account asks
 * before disconnecting, while a disconnected one opens a login dialog. For Twitter and LinkedIn
 * the login ends in an AsyncTask that exchanges tokens, commits them to SharedPreferences,
 * re-reads them and refreshes the checkboxes.
 */
package com.elsatro.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.droid.SessionEvents;
import com.facebook.droid.SessionStore;
import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.google.code.linkedinapi.schema.Person;
import com.elsatro.android.linkedin.Config;
import com.elsatro.android.linkedin.LinkedinDialog;
import com.elsatro.android.linkedin.LinkedinUtil;
import com.elsatro.android.tumblr.TextPost;
import com.elsatro.android.tumblr.Tumblr;
import com.elsatro.android.twitter.TwitterDialog;
import com.elsatro.android.twitter.TwitterUtils;
import com.elsatro.android.utils.ClickerConstants;
import com.elsatro.android.utils.ClickerPrefrence;

import java.util.Iterator;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AccountPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{

	private String tag = "AccPref";

	/**
	 * PREF_TOKEN and PREF_TOKENSECRET are keys in the OAUTH_PREF file; BigTask writes both, and
	 * initLinkedIn counts LinkedIn as connected only when both are present.
	 */
	final static String PREF_TOKEN = "token";
	final static String PREF_TOKENSECRET = "tokenSecret";
	final static String PREF_REQTOKENSECRET = "requestTokenSecret";
	/**
	 * Name of the private SharedPreferences file holding the LinkedIn token, secret and the
	 * "linkedin_name" display string.
	 */
	static final String OAUTH_PREF = "LIKEDIN_OAUTH";
	public static final String OAUTH_CALLBACK_HOST = "litestcalback";

	/**
	 * Stays null until initFacebook runs inside LoadConfigAsycTask, yet updateCheckbox and
	 * onFacebookClick dereference it, so they depend on that task having run first.
	 */
	private Facebook mFacebook;
	private SessionListener mSessionListener = new SessionListener();
	private Context mContext;

	private CheckBoxPreference cbFacebook;
	private CheckBoxPreference cbTwitter;
	private CheckBoxPreference cbLinkedin;
	private CheckBoxPreference cbTumblr;

	/**
	 * Shared by getFbName and fbLogout; whichever handler receives the background thread's result
	 * dismisses it.
	 */
	private ProgressDialog mProgress = null;
	private SharedPreferences pref;
	/**
	 * Each flag becomes true once the matching init method has run.
	 */
	private boolean initFBDone = false, initTwitterDone = false,
			initLnDone = false;

	/**
	 * Set by updateCheckbox from the live session and cleared by mHandler after a successful
	 * logout.
	 */
	private boolean isFacebookValid;

	/**
	 * Recomputed by initLinkedIn from the stored token pair and cleared when the user confirms a
	 * LinkedIn disconnect.
	 */
	private boolean isLinkedinValid;

	/**
	 * Set from twitterAuthHandler messages and cleared by clearTwitterCredentials.
	 */
	private boolean isTwitterValid;

	/**
	 * Constructed in onCreate just before the static getBooleanValue calls read the saved config
	 * flags.
	 */
	ClickerPrefrence clickerPrefrence = null;

	// Linkedin

	final LinkedInOAuthService oAuthService = LinkedInOAuthServiceFactory
			.getInstance().createLinkedInOAuthService(
					Config.LINKEDIN_CONSUMER_KEY,
					Config.LINKEDIN_CONSUMER_SECRET, Config.scopeParams);
	/**
	 * Builds the LinkedIn API client from the access token that BigTask obtains.
	 */
	final LinkedInApiClientFactory factory = LinkedInApiClientFactory
			.newInstance(Config.LINKEDIN_CONSUMER_KEY,
					Config.LINKEDIN_CONSUMER_SECRET);

	/**
	 * Both are assigned on BigTask's worker thread.
	 */
	LinkedInAccessToken accessToken = null;
	LinkedInApiClient client;

	// tumblr
	Tumblr tumblr;
	/**
	 * Permissions requested when onFacebookClick starts a Facebook login.
	 */
	private static final String[] PERMISSIONS = new String[] {
			"publish_stream", "publish_checkins" };
	/**
	 * Created lazily in onCreate; onLinkeInClick asks it whether the user is authenticated and has
	 * it clear stored credentials.
	 */
	private LinkedinUtil linkedIn;
	LinkedInRequestToken liToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checkbox lookups below depend on acc_pref defining the keys "pref_facebook",
		// "pref_twitter", "pref_linkedin" and "pref_tumblr"; a missing key gives null and the
		// listener calls would throw.
		addPreferencesFromResource(R.xml.acc_pref);
		mProgress = new ProgressDialog(this);

		mContext = getApplicationContext();
		// This field is later reassigned by initLinkedIn to the OAUTH_PREF file.
		pref = PreferenceManager.getDefaultSharedPreferences(this);

		cbFacebook = (CheckBoxPreference) findPreference("pref_facebook");
		cbTwitter = (CheckBoxPreference) findPreference("pref_twitter");
		cbLinkedin = (CheckBoxPreference) findPreference("pref_linkedin");
		cbTumblr = (CheckBoxPreference) findPreference("pref_tumblr");
		 
		cbFacebook.setOnPreferenceChangeListener(this);
		cbTwitter.setOnPreferenceChangeListener(this);
		cbLinkedin.setOnPreferenceChangeListener(this);
		cbTumblr.setOnPreferenceChangeListener(this);
		 
		Intent i = this.getIntent();
		// Intent data is only logged here; the Twitter callback URI arrives through TwitterDialog
		// instead.
		Uri data = i.getData();

		if (data != null) {
			Log.v(tag, "data>>" + data);
		}

		clickerPrefrence = new ClickerPrefrence(this);
		// These saved flags are provisional; updateCheckbox overwrites them once
		// LoadConfigAsycTask finishes. Tumblr is not seeded here.
		cbFacebook.setChecked(ClickerPrefrence.getBooleanValue("config_facebook", false));
		cbTwitter.setChecked(ClickerPrefrence.getBooleanValue("config_twitter", false));
		cbLinkedin.setChecked(ClickerPrefrence.getBooleanValue("config_linkedin", false));
		 if(linkedIn==null){
			 linkedIn = new LinkedinUtil(this);
		 }
		 
		 // Placeholder until twitterAuthHandler supplies the real summary text.
		 cbTwitter.setSummary("Loading..");
		 new LoadConfigAsycTask().execute();
	}

	/**
	 * Copies each service's validity into its checkbox. Facebook validity is read live from the
	 * session, and the summary comes from SessionStore, with an empty name shown as "Unknown".
	 * Twitter's summary is always mTwitterUsername. LinkedIn's summary is replaced by
	 * "linkedin_name" only while it is valid. Otherwise the existing summary is kept.
	 */
	private void updateCheckbox() {
		isFacebookValid = mFacebook.isSessionValid();
		if(isFacebookValid){
			cbFacebook.setChecked(true);
			String name = SessionStore.getName(this);
    		if(name.equals("")){
    			name="Unknown";
    		}
    		cbFacebook.setSummary(name);
		}
		 cbFacebook.setChecked(isFacebookValid);
		 cbTwitter.setChecked(isTwitterValid);
		 cbTwitter.setSummary(mTwitterUsername);
		 Log.v(tag, "linkedInvalid["+isLinkedinValid+"]");
		 if(isLinkedinValid){
			 // This local shadows the field pref so the field keeps whatever file it last pointed
			 // to.
			 SharedPreferences pref = mContext.getSharedPreferences(OAUTH_PREF, Context.MODE_PRIVATE);
				
			 String name = pref.getString("linkedin_name", "");
			 cbLinkedin.setSummary(name);
		 }
		 cbLinkedin .setChecked(isLinkedinValid);
	}

	/**
	 * Returning true always lets the checkbox take newVal at once. The disconnect dialogs' "No"
	 * buttons re-check it, and failed logins uncheck it. For Tumblr only the summary changes:
	 * unchecking gives newVal false and the text "Account not configured".
	 */
	@Override
	public boolean onPreferenceChange(Preference prefrence, Object newVal) {
		String key = prefrence.getKey();
		Log.v(tag, "onPrefChagne key[" + key + "]");
		if (key.equals("pref_facebook")) {
			onFacebookClick();
		} else if (key.equals("pref_twitter")) {
			onTweetClick();
		} else if (key.equals("pref_tumblr")) {
			Boolean val = (Boolean)newVal;
			Log.d(tag, "tumblr new key["+val+"]");
			String summary = "Account not configured";
			if(val){
				summary = "Account configured";
			}
			Preference tumblr = findPreference("pref_tumblr");
			tumblr .setSummary(summary);
			
		}else if(key.equals("pref_linkedin")){
			onLinkeInClick();
		}

		return true;
	}

	/**
	 * By the time this runs the box already shows the new value. On the authenticated path, "Yes"
	 * leaves it unchecked and wipes the credentials, and "No" restores the check. On the login
	 * path the box stays checked while the login runs.
	 */
	private void onLinkeInClick() {
		if (linkedIn.isAuthenticated()) {
            Log.v(tag, "linkedin authenticated");
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Delete current Linkedin connection?")
                   .setCancelable(false)
                   .setPositiveButton("Yes",
                		   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                    	   isLinkedinValid = false;
                           uncheckLinkedIn();
                           linkedIn.clearLinkedinCredentials();
                       }
                   })
                   .setNegativeButton("No", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            cbLinkedin.setChecked(true);
                       }
                   });
            AlertDialog alert = builder.create();
            alert.show();
		 }
		 else {
			Toast.makeText(mContext, getString(R.string.toast_loading_taost), Toast.LENGTH_LONG).show();
			Log.v(tag, "Opening..");
	         linkedInLogin();
		 }
    }
	
	/**
	 * The verifier reported by LinkedinDialog is handed to step1, which runs the token exchange
	 * off the UI thread.
	 */
	private void linkedInLogin() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
        LinkedinDialog d = new LinkedinDialog(this, progressDialog);
        d.show();

        // set call back listener to get oauth_verifier value
        d.setVerifierListener(new LinkedinDialog.OnVerifyListener() {
            @Override
            public void onVerify(String verifier) {
                try {
                	step1(verifier);
                } catch (Exception e) {
                    Log.i("LinkedinSample", "error to get verifier");
                    e.printStackTrace();
                }
            }
        });

        //set progress dialog
        progressDialog.setMessage("Loading..");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
	
	void step1(String verifier){
		new BigTask(verifier).execute();
	}
	
	/**
	 * Validity is recomputed from the stored token pair rather than from name, so a null name from
	 * a failed BigTask still leads to a refresh.
	 */
	void step2(String name){
		initLinkedIn();
		updateCheckbox();
		 
	}
	
	/**
	 * Only the summary is reset; the checked state was already changed by the triggering
	 * preference change.
	 */
	private void uncheckLinkedIn(){
		cbLinkedin.setSummary("Click to login");
			
	}
	
	
	/**
	 * Uses LinkedinDialog's static oAuthService and liToken to exchange the verifier for an access
	 * token. It commits the token and secret, then fetches the profile and stores "First Last".
	 * Any exception makes it return null. If the profile call fails after the token commit, the
	 * tokens persist, initLinkedIn still marks LinkedIn valid and the summary shows the previous
	 * "linkedin_name" or "".
	 */
	private class BigTask extends AsyncTask<Void, String, String> {
		String verifier;
        private static final String TAG = "styanash";

		public BigTask(String verifier) {
			this.verifier = verifier;
		}

		@Override
        protected String doInBackground(Void... params) {
            String name = null;
        	try {
            	accessToken = LinkedinDialog.oAuthService.getOAuthAccessToken(
                		LinkedinDialog.liToken, verifier);
            	
            	client = factory.createLinkedInApiClient(accessToken);
            	SharedPreferences pref = mContext.getSharedPreferences(OAUTH_PREF, Context.MODE_PRIVATE);
    			
            	pref.edit().putString(PREF_TOKEN, accessToken.getToken())
    					.putString(PREF_TOKENSECRET,
    							accessToken.getTokenSecret())
    					.commit();
            	
            	
            	Person p = client.getProfileForCurrentUser();
            	pref.edit().putString("linkedin_name", p.getFirstName()+" "+p.getLastName()).commit();
            	name=p.getFirstName()+" "+p.getLastName();
                
            } catch (Exception e) {
                Log.e(TAG, "Error while trying to launch Twitter Authentication!", e);
                
            }
            return name;
        }

		 /**
		  * Runs on the UI thread, so step2 may touch the checkboxes.
		  */
		 @Override
		 protected void onPostExecute(String result) {
			 step2(result);
		 }

		
	}
	
	
	 /**
	  * Removes the same two keys that BigTaskTwitter writes to the default preferences.
	  */
	 private void clearTwitterCredentials(){
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    	SharedPreferences.Editor edit = prefs.edit();
	    	edit.remove("oauth_token");
	    	edit.remove("oauth_token_secret");
	    	edit.commit();
	    	isTwitterValid=false;
	    	
	 }
	 
    
    /**
     * With a valid account, "Yes" wipes the stored token and shows "Click to login", while "No"
     * re-checks the box. Otherwise the Twitter login dialog opens.
     */
    private void onTweetClick(){
    	if(isTwitterValid){
    		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setMessage("Delete Current Twitter Account?")
                   .setCancelable(false)
                   .setPositiveButton("Yes",
                		   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                    	   clearTwitterCredentials();
                           isTwitterValid = false;
                           mTwitterUsername = "Click to login";
                           cbTwitter.setChecked(isTwitterValid);
              			 cbTwitter.setSummary(mTwitterUsername);
                           
                       }
                   })
                   .setNegativeButton("No", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            cbTwitter.setChecked(true);
                       }
                   });
            AlertDialog alert2 = builder2.create();
            alert2.show();
    	}else{
			 twitterLogin();

    	}
    }
    
    /**
     * Decides from the live session rather than isFacebookValid. A fresh login forces the dialog
     * flow, with FbLoginDialogListener handling the result.
     */
    private void onFacebookClick() {
		Log.v(tag, "facebook valid[" + mFacebook.isSessionValid() + "]");
		if (mFacebook.isSessionValid()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Delete current Facebook connection?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									fbLogout();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									cbFacebook.setChecked(true);
								}
							});
			AlertDialog alert = builder.create();
			alert.show();

		} else {
			mFacebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH,
					new FbLoginDialogListener());
		}
	}

	
	
	/**
	 * On success it saves the session, shows a placeholder summary and fetches the real name. An
	 * error or cancel unchecks the box, since onPreferenceChange had already checked it.
	 */
	private final class FbLoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionStore.save(mFacebook, AccountPreferenceActivity.this);

			cbFacebook.setSummary("  Facebook (" + "No Name" + ")");
			cbFacebook.setChecked(true);
			getFbName();
		}

		public void onFacebookError(FacebookError error) {
			Toast.makeText(AccountPreferenceActivity.this,
					"Facebook connection failed", Toast.LENGTH_SHORT).show();
			cbFacebook.setChecked(false);
		}

		public void onError(DialogError error) {
			Toast.makeText(AccountPreferenceActivity.this,
					"Facebook connection failed", Toast.LENGTH_SHORT).show();
			cbFacebook.setChecked(false);
		}

		public void onCancel() {
			cbFacebook.setChecked(false);
		}
	}

	/**
	 * Created on the UI thread during activity construction, so results from getFbName's worker
	 * are handled there. A what of 0 carries the name, with an empty one turned into "No Name" and
	 * saved so that updateCheckbox shows it later. Any other value keeps the placeholder summary.
	 */
	private Handler mFbHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgress.dismiss();

			if (msg.what == 0) {
				String username = (String) msg.obj;
				if (username.equals(""))
					username = "No Name";
				SessionStore.saveName(username, AccountPreferenceActivity.this);
				cbFacebook.setSummary(username);
				Toast.makeText(AccountPreferenceActivity.this,
						"Connected to Facebook as " + username,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AccountPreferenceActivity.this,
						"Connected to Facebook", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Asks the Graph API for "me" and reads its "name" field on a background thread. Any exception
	 * leaves what at 1 and name empty, so the handler shows only a generic toast.
	 */
	private void getFbName() {
		mProgress.setMessage("Finalizing ...");
		mProgress.show();

		new Thread() {
			@Override
			public void run() {
				String name = "";
				int what = 1;
				try {
					String me = mFacebook.request("me");
					JSONTokener tokener = new JSONTokener(me);
					JSONObject jsonObj = (JSONObject) tokener.nextValue();
					name = jsonObj.getString("name");
					what = 0;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				mFbHandler.sendMessage(mFbHandler.obtainMessage(what, name));
			}
		}.start();
	}

	/**
	 * The stored session is cleared before logout is attempted, so it is gone even when logout
	 * throws. mHandler receives 0 for success and 1 for failure.
	 */
	private void fbLogout() {
		mProgress.setMessage("Disconnecting from Facebook");
		mProgress.show();

		new Thread() {
			@Override
			public void run() {
				SessionStore.clear(AccountPreferenceActivity.this);
				int what = 1;
				try {
					mFacebook.logout(AccountPreferenceActivity.this);
					what = 0;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		}.start();
	}


	/**
	 * Runs on LoadConfigAsycTask's worker thread and restores any previously saved session into
	 * the new client.
	 */
	private void initFacebook() {
		mFacebook = new Facebook(ClickerConstants.FACEBOOK_APP_ID);
		SessionStore.restore(mFacebook, this);

		initFBDone = true;
	}

	/**
	 * twitterAuthHandler is passed to TwitterUtils, and its messages decide isTwitterValid and the
	 * Twitter summary.
	 */
	private void initTwitter() {
		TwitterUtils.isAuthenticated(mContext,twitterAuthHandler);
	}
	
	/**
	 * Summary text for the Twitter checkbox, taken from the handler's msg.obj or set to "Click to
	 * login" after a disconnect.
	 */
	String mTwitterUsername = "Click here to login";
	 Handler twitterAuthHandler = new Handler() {    
	        @Override
	        public void handleMessage(Message msg){
	            // A what of 1 means authenticated; any other value counts as not connected.
	            isTwitterValid = (msg.what==1);
	            mTwitterUsername = (String) msg.obj;
	            initTwitterDone = true;
	            updateCheckbox();
	        }
	    };

	/**
	 * Builds a Tumblr client, fetches blog info and logs each top-level JSON key; any exception
	 * from these steps is caught and logged.
	 */
	private void initTumblr() {
		try {
			tumblr = new Tumblr("YOUR_TUMBLR_CONSUMER_KEY",
					"YOUR_TUMBLR_SECRET_KEY");

			JSONObject jo = tumblr.getBlogInfo();
			for (Iterator<String> iter = jo.keys(); iter.hasNext();) {
				Log.v(tag, "json :" + iter.next());
			}

			TextPost tpost = new TextPost();
			tpost.setTitle("Hello");
			tpost.setBody("World");
		} catch (Exception e) {
			Log.e(tag, "tumblr crash", e);
		}

	}

	/**
	 * Both values must be non-null for LinkedIn to count as valid. For example, a stored token
	 * with no secret gives false.
	 */
	private void initLinkedIn() {

		Log.i(tag, "init LinkedIn>>");
		pref = mContext.getSharedPreferences(OAUTH_PREF, Context.MODE_PRIVATE);
		String token = pref.getString(PREF_TOKEN, null);
		String tokenSecret = pref.getString(PREF_TOKENSECRET, null);
		
		isLinkedinValid = !(token==null || tokenSecret==null);
		initLnDone = true;
	}
	

	/**
	 * Shows a non-cancelable spinner while the three init methods run, then refreshes every
	 * checkbox; the returned string is ignored.
	 */
	class LoadConfigAsycTask extends AsyncTask<Void, Void, String> {
		String statusMessage = "";
		String socialNw = "background stuff";
		String sentStatus = "";

		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cbTwitter.setSummary("Loading..");
			dialog = new ProgressDialog(AccountPreferenceActivity.this);
			dialog.setMessage(getString(R.string.please_wait_while_loading));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			// initFacebook must come before initTwitter because twitterAuthHandler calls
			// updateCheckbox, which needs mFacebook.
			initLinkedIn();
			initFacebook();
			initTwitter();

			return socialNw + " " + sentStatus;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The dialog is dismissed only if it is still showing.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			updateCheckbox();
			
			
		}
	}

	/**
	 * Keeps SessionStore in step with Facebook session events, saving on auth success and clearing
	 * on logout finish, using the application context.
	 */
	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {
		public void onAuthSucceed() {
			Log.v(tag, "auth succ");
			SessionStore.save(mFacebook, mContext);
		}

		public void onAuthFail(String error) {
			Log.v(tag, "auth fail");
		}

		public void onLogoutBegin() {
		}

		public void onLogoutFinish() {
			Log.v(tag, "lgout fin");
			SessionStore.clear(mContext);
		}
	}

	/**
	 * Handles fbLogout's result. A what of 1 only reports failure; otherwise it unchecks Facebook,
	 * clears the summary and refreshes all checkboxes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgress.dismiss();

			if (msg.what == 1) {
				Toast.makeText(AccountPreferenceActivity.this,
						"Facebook logout failed", Toast.LENGTH_SHORT).show();
			} else {
				cbFacebook.setChecked(false);
				isFacebookValid = false;
				cbFacebook.setSummary("");
				updateCheckbox();
				Toast.makeText(AccountPreferenceActivity.this,
						"Disconnected from Facebook", Toast.LENGTH_SHORT).show();
			}
		}
	};
	 
	/**
	 * The callback URI and verifier from TwitterDialog are handed to step1Twitter.
	 */
	private void twitterLogin(){
		   final ProgressDialog progressDialog = new ProgressDialog(this);

	        TwitterDialog d = new TwitterDialog(this, progressDialog);
	        d.show();

	        // set call back listener to get oauth_verifier value
	        d.setVerifierListener(new TwitterDialog.OnTwitterVerifyListener() {
	            @Override
	            public void onVerify(Uri uri,String verifier) {
	                try {
	                    Log.i("Twitter", "verifier: " + verifier);
	                   step1Twitter(uri, verifier);
	                } catch (Exception e) {
	                    Log.i("Twitter", "error to get verifier");
	                    e.printStackTrace();
	                }
	            }
	        });

	        //set progress dialog
	        progressDialog.setMessage("Loading...");
	        progressDialog.setCancelable(true);
	        progressDialog.show();
    }
	
	/**
	 * BigTaskTwitter reads the verifier from the URI's oauth_verifier parameter; the verifier
	 * argument is stored but not read in doInBackground.
	 */
	void step1Twitter(final Uri uri,String verifier){
		 new BigTaskTwitter(mContext, verifier).execute(uri );
	}
	
	
	/**
	 * Re-checks Twitter status through twitterAuthHandler and refreshes the checkboxes.
	 */
	void step2Twitter(){
		initTwitter();
		updateCheckbox();
	}
	
	 /**
	  * The consumer and provider are built in onPreExecute on the UI thread. doInBackground loads
	  * the request token pair from "request_token1" and "request_token_secret1", exchanges it for
	  * an access token and commits it under oauth_token and oauth_token_secret. On failure nothing
	  * is stored, but onPostExecute still refreshes.
	  */
	 private class BigTaskTwitter extends AsyncTask<Uri, Void, Void> {
		 private static final String TAG = "styanash";
	       private OAuthConsumer consumer;
	        
	        private OAuthProvider provider;
	        private SharedPreferences prefs;
	        private Context context;
	        String verifier;
	        public BigTaskTwitter(Context context, String verifier) {
	            this.context = context;
	            this.verifier = verifier;
	        }

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();

	            consumer = new CommonsHttpOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

	            provider = new CommonsHttpOAuthProvider(ClickerConstants.TWITTER_URL + "/oauth/request_token", 
	                                                    ClickerConstants.TWITTER_URL + "/oauth/access_token", 
	                                                    ClickerConstants.TWITTER_URL + "/oauth/authorize");

	            
	        }

	        @Override
	        protected Void doInBackground(Uri... params) {
	            final Uri uri = params[0];
	            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	            String oauth_verifier = uri.getQueryParameter("oauth_verifier");
	            // exchange the stored request token for an access token
	            consumer.setTokenWithSecret(prefs.getString("request_token1", null),
	                    prefs.getString("request_token_secret1", null));
	            // Puts signpost in OAuth 1.0a mode, in which the verifier is sent with the
	            // access-token request.
	            provider.setOAuth10a(true);
	            try {
	                provider.retrieveAccessToken(consumer, oauth_verifier);
	                    
	                final SharedPreferences.Editor edit = prefs.edit();
	                   
	                edit.putString("oauth_token", consumer.getToken());
	                edit.putString("oauth_token_secret", consumer.getTokenSecret());

	                edit.commit();
	                    
	            } catch (Exception e) {
	                Log.e(TAG, "OAuth - Access Token Retrieval Error", e);
	            }

	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	            super.onPostExecute(result);

	            step2Twitter();
	        }
	 }
	 
	 /**
	  * finish() closes the screen directly.
	  */
	 @Override
	    public void onBackPressed() {
	        finish();
	    }
	 	
	 /**
	  * Starts a Facebook login for "publish_stream" and reports each outcome to SessionEvents; a
	  * cancel is reported as the login error "Action Canceled".
	  */
	 public void authorizeWithSessionEvents(){
		 try {
				mFacebook.authorize(this,  new String[] { "publish_stream" }, new Facebook.DialogListener() {
    		
    				public void onComplete(Bundle values) {
    					Log.v(tag, "com");
    					SessionEvents.onLoginSuccess();
    				}
    				public void onFacebookError(FacebookError error) {
    					Log.v(tag, "err");
    					SessionEvents.onLoginError(error.getMessage());
    				}
    				public void onError(DialogError error) {
    					Log.v(tag, "errrodd");
    					SessionEvents.onLoginError(error.getMessage());
    				}
    				public void onCancel() {
    					Log.v(tag, "can");
    					SessionEvents.onLoginError("Action Canceled");
    				}
    		
    			});
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
	 }

}
