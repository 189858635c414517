/*
 * Tests the Twitter sign-in against a TwitterStandInServer, created anew before each test and
 * stopped after it. Its url() goes into ClickerConstants.TWITTER_URL. signIn plays the browser: it
 * requests the URL that the dialog's WebView loaded, adding the screen name, and hands the 302's
 * Location back to the page's WebViewClient. The tests then check the box, its summary and the
 * stored oauth_token after connecting, after a refused sign-in and after disconnecting.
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

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.elsatro.android.twitter.TwitterDialog;
import com.elsatro.android.utils.ClickerConstants;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import twitter.TwitterStandInServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	private TwitterStandInServer twitter;

	@Before
	public void startTwitter() throws Exception {
		twitter = new TwitterStandInServer();
		// Set before any screen opens, so the app's Twitter requests reach this test's server.
		ClickerConstants.TWITTER_URL = twitter.url();
	}

	@After
	public void stopTwitter() {
		twitter.stop();
	}

	/** Taps the box and plays the browser: signs in at the dialog's page as screenName. */
	private static AccountPreferenceActivity signIn(String screenName) throws Exception {
		AccountPreferenceActivity activity = openSettings();
		tap(activity, "pref_twitter");
		WebView page = (WebView) shownDialog(TwitterDialog.class).findViewById(R.id.webView1);
		// The page's URL is only known after background work, so the test waits until the WebView
		// has recorded a load.
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The screen name is appended with "&", so the loaded URL must already carry a query.
		HttpURLConnection authorize = (HttpURLConnection) new URL(
				shadowOf(page).getLastLoadedUrl() + "&screen_name=" + screenName).openConnection();
		// Redirects are not followed, so the Location header can be read and passed on by hand.
		authorize.setInstanceFollowRedirects(false);
		assertEquals(302, authorize.getResponseCode());
		// True means the client took the URL itself instead of letting the WebView load it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, authorize.getHeaderField("Location")));
		return activity;
	}

	private static AccountPreferenceActivity connected(String screenName) throws Exception {
		AccountPreferenceActivity activity = signIn(screenName);
		waitFor(() -> screenName.equals(box(activity, "pref_twitter").getSummary()));
		return activity;
	}

	@Test
	public void connectChecksTheBoxWithTheScreenName() throws Exception {
		AccountPreferenceActivity activity = connected("alice");
		assertTrue(box(activity, "pref_twitter").isChecked());

		// A second screen must find alice again from stored state, not from the first activity.
		AccountPreferenceActivity later = openSettings();
		waitFor(() -> "alice".equals(box(later, "pref_twitter").getSummary()));
		assertTrue(box(later, "pref_twitter").isChecked());
	}

	@Test
	public void refusedSignInStoresNoToken() throws Exception {
		// An empty screen name makes the sign-in fail. The box must then end unchecked, with no
		// oauth_token in the default preferences.
		AccountPreferenceActivity activity = signIn("");
		waitFor(() -> !box(activity, "pref_twitter").isChecked());

		assertEquals("Click to login", box(activity, "pref_twitter").getSummary());
		assertNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("oauth_token", null));
	}

	@Test
	public void disconnectAsksFirst() throws Exception {
		AccountPreferenceActivity activity = connected("alice");

		// answer() also asserts the question. The negative button keeps the account; the positive
		// one unchecks the box and clears the token.
		answer(activity, "pref_twitter", "Delete Current Twitter Account?", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(box(activity, "pref_twitter").isChecked());

		answer(activity, "pref_twitter", "Delete Current Twitter Account?", DialogInterface.BUTTON_POSITIVE);
		assertFalse(box(activity, "pref_twitter").isChecked());
		assertEquals("Click to login", box(activity, "pref_twitter").getSummary());
		assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("oauth_token", null));
	}
}
