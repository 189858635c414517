/*
 * Robolectric tests for the LinkedIn connection: signing in from the settings screen through
 * LinkedinDialog, signing in through the browser and PrepareLinkedinTokenActivity, disconnecting,
 * posting updates and reading the profile name. LinkedInOAuthService.signIn plays the member at
 * the authorization page: given an authorization URL and a name, it returns the callback URL, and
 * with a null name the callback carries a refusal. The access token lives in the LIKEDIN_OAUTH
 * preferences under token and tokenSecret. Several tests fill those directly through storedAccount
 * to skip the sign-in screens.
 */
package com.elsatro.android;

import static com.elsatro.android.Screens.answer;
import static com.elsatro.android.Screens.box;
import static com.elsatro.android.Screens.openSettings;
import static com.elsatro.android.Screens.shownDialog;
import static com.elsatro.android.Screens.tap;
import static com.elsatro.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.elsatro.android.linkedin.LinkedinDialog;
import com.elsatro.android.linkedin.LinkedinUtil;
import com.elsatro.android.linkedin.PrepareLinkedinTokenActivity;
import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinkedinTest {

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	private static SharedPreferences store() {
		// The preferences file that holds the LinkedIn access token and name; tests read it to
		// check what a sign-in or disconnect left behind.
		return RuntimeEnvironment.getApplication().getSharedPreferences("LIKEDIN_OAUTH", Context.MODE_PRIVATE);
	}

	/** Taps the box and plays the browser at the dialog's page: a null first name refuses. */
	private static AccountPreferenceActivity signIn(String first, String last) {
		AccountPreferenceActivity activity = openSettings();
		tap(activity, "pref_linkedin");
		assertEquals(activity.getString(R.string.toast_loading_taost), ShadowToast.getTextOfLatestToast());
		WebView page = (WebView) shownDialog(LinkedinDialog.class).findViewById(R.id.webView1);
		// The dialog's last loaded URL is the authorization page. signIn turns it into the
		// callback URL, which is fed straight to the dialog's WebView client.
		String callback = LinkedInOAuthService.signIn(shadowOf(page).getLastLoadedUrl(), first, last);
		// True means the client caught the callback and passed on the verifier instead of loading
		// the URL.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
		return activity;
	}

	/** Signs a member in at the service directly and stores the access token, as a sign-in does. */
	private static void storedAccount(String first, String last) {
		LinkedInOAuthService service = new LinkedInOAuthService();
		// Runs the request, sign-in and access-token exchange against a fresh service, then writes
		// the token pair under the keys the app reads, so the test starts already connected.
		LinkedInRequestToken request = service.getOAuthRequestToken("x-oauthflow-linkedin://litestcalback");
		Uri callback = Uri.parse(LinkedInOAuthService.signIn(request.getAuthorizationUrl(), first, last));
		LinkedInAccessToken access = service.getOAuthAccessToken(request, callback.getQueryParameter("oauth_verifier"));
		store().edit().putString("token", access.getToken()).putString("tokenSecret", access.getTokenSecret()).commit();
	}

	@Test
	public void connectFromTheSettingsScreen() {
		AccountPreferenceActivity activity = signIn("Ann", "Lee");
		waitFor(() -> "Ann Lee".equals(box(activity, "pref_linkedin").getSummary()));

		assertTrue(box(activity, "pref_linkedin").isChecked());
		assertEquals("Ann Lee", store().getString("linkedin_name", null));
	}

	@Test
	public void refusedSignInStoresNoToken() {
		AccountPreferenceActivity activity = signIn(null, null);
		waitFor(() -> !box(activity, "pref_linkedin").isChecked());

		assertNull(store().getString("token", null));
	}

	@Test
	public void disconnectAsksFirst() {
		storedAccount("Ann", "Lee");
		AccountPreferenceActivity activity = openSettings();

		// The negative answer leaves the stored connection in place. The positive one unchecks the
		// box, resets the summary to "Click to login" and removes the token.
		answer(activity, "pref_linkedin", "Delete current Linkedin connection?", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(box(activity, "pref_linkedin").isChecked());

		answer(activity, "pref_linkedin", "Delete current Linkedin connection?", DialogInterface.BUTTON_POSITIVE);
		assertFalse(box(activity, "pref_linkedin").isChecked());
		assertEquals("Click to login", box(activity, "pref_linkedin").getSummary());
		assertNull(store().getString("token", null));
	}

	/** Opens the browser at the authorization page; answers the callback intent it redirects to. */
	private static Intent browserSignIn(String first, String last) {
		// startAutheniticate opens the browser instead of the dialog. The test takes that started
		// ACTION_VIEW intent and builds the callback the browser would be redirected to.
		LinkedinUtil.getInstance(openSettings()).startAutheniticate();
		waitFor(() -> app().peekNextStartedActivity() != null);
		Intent browser = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(
				LinkedInOAuthService.signIn(browser.getDataString(), first, last))).addCategory(Intent.CATEGORY_BROWSABLE);
		// Checks that the manifest routes a BROWSABLE view of the callback URL to
		// PrepareLinkedinTokenActivity, then starts that activity with the callback, as a browser
		// would.
		assertEquals(PrepareLinkedinTokenActivity.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
		Robolectric.buildActivity(PrepareLinkedinTokenActivity.class, callback).setup();
		return callback;
	}

	@Test
	public void browserSignInStoresTheTokenAndOpensSettings() {
		browserSignIn("Ann", "Lee");
		// Tasks run one after another, so this one runs once the token exchange is over.
		AtomicBoolean exchanged = new AtomicBoolean();
		AsyncTask.execute(() -> exchanged.set(true));
		waitFor(exchanged::get);

		// Exactly one activity is started after the exchange, the settings screen, and a newly
		// opened settings screen then shows LinkedIn as connected.
		assertEquals(AccountPreferenceActivity.class.getName(),
				app().getNextStartedActivity().getComponent().getClassName());
		assertNull(app().getNextStartedActivity());
		assertTrue(box(openSettings(), "pref_linkedin").isChecked());
	}

	@Test
	public void browserSignInWithAProblemShowsIt() {
		browserSignIn(null, null);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		// The refusal reaches the user as a toast that carries the OAuth problem text.
		assertEquals("Appliaction down due OAuth problem: user_refused", ShadowToast.getTextOfLatestToast());
		assertNull(store().getString("token", null));
	}

	@Test
	public void webViewScreenLoadsTheGivenUrl() {
		// Only the uri extra is checked; it becomes the page the web view loads.
		AndroidWebviewActivtiy activity = Robolectric.buildActivity(AndroidWebviewActivtiy.class, new Intent()
				.putExtra("uri", "https://www.example.com/profile").putExtra("social_int_key", 2)).setup().get();

		assertEquals("https://www.example.com/profile",
				shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void postSharesWithConnectionsOnly() {
		storedAccount("Ann", "Lee");
		new LinkedinUtil(openSettings()).postLinkedinUpdate("Hello");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("LinkedIn Status update succesfull", ShadowToast.getTextOfLatestToast());
		// The recorded share names the poster, the CONNECTIONS_ONLY visibility and the posted
		// text.
		assertTrue(LinkedInApiClient.SHARES.contains("Ann Lee (CONNECTIONS_ONLY): Hello"));
	}

	@Test
	public void postWithoutAnAccountFails() {
		new LinkedinUtil(openSettings()).postLinkedinUpdate("Hello");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("LinkedIn Status update failed.\nPlease retry.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileNameIsLastCommaFirst() {
		storedAccount("Ann", "Lee");

		// Worked example: with first name Ann and last name Lee stored, the profile name comes
		// back as last name, comma, first name.
		assertEquals("Lee, Ann", new LinkedinUtil(RuntimeEnvironment.getApplication()).getProfilename());
	}

	@Test
	public void failedProfileLookupOffTheMainThreadGivesNoName() throws Exception {
		// Tokens the client rejects make the profile lookup fail.
		store().edit().putString("token", "revoked").putString("tokenSecret", "revoked").commit();
		// The lookup runs on a plain thread instead of the main thread. On failure it still
		// returns an empty string, and the error still reaches the user as a toast.
		FutureTask<String> lookup = new FutureTask<String>(new LinkedinUtil(RuntimeEnvironment.getApplication())::getProfilename);
		new Thread(lookup).start();
		waitFor(lookup::isDone);

		assertEquals("", lookup.get());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Appliaction down due LinkedInApiClientException"));
	}
}
