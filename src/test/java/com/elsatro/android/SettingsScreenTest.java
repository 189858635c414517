/*
 * Robolectric tests of app start and the settings screen. Each test first sets up state: a device
 * id, committed LinkedIn preferences, or a folder on external storage. It then starts the app or
 * opens the screen through Screens and checks ClickerConstants or the boxes' checked state and
 * summaries.
 */
package com.elsatro.android;

import static com.elsatro.android.Screens.box;
import static com.elsatro.android.Screens.openSettings;
import static com.elsatro.android.Screens.tap;
import static com.elsatro.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.elsatro.android.iaputil.Key;
import com.elsatro.android.utils.ClickerConstants;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	@Test
	public void appStartPutsTheDeviceIdIntoThePayPalLink() {
		ElsatroApp app = (ElsatroApp) RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// Robolectric has already run onCreate before the test, when no device id was set, so it
		// is run again here to read the id set just above.
		app.onCreate();

		assertEquals("356938035643809", ClickerConstants.ITEM_NUMB);
		// The link is its own failure message, so a mismatch prints the whole link.
		assertTrue(ClickerConstants.PRO_PAYPAL_LINK_1, ClickerConstants.PRO_PAYPAL_LINK_1.contains(
				"&item_name=" + ClickerConstants.ITEM_NAME + "&item_number=356938035643809&amount=1.99"));
	}

	@Test
	public void freshScreenShowsEveryNetworkUnlinked() {
		AccountPreferenceActivity activity = openSettings();

		// Runs the main looper for up to ten seconds until the Twitter row reads "Click to login",
		// and only then checks that no box is checked.
		waitFor(() -> "Click to login".equals(box(activity, "pref_twitter").getSummary()));
		for (String key : new String[] {"pref_facebook", "pref_twitter", "pref_linkedin"}) {
			assertFalse(key, box(activity, key).isChecked());
		}
	}

	@Test
	public void storedLinkedinAccountShowsCheckedWithItsName() {
		// commit() stores the three values before the screen opens and reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("LIKEDIN_OAUTH", Context.MODE_PRIVATE).edit()
				.putString("token", "t").putString("tokenSecret", "s").putString("linkedin_name", "Ann Lee").commit();

		AccountPreferenceActivity activity = openSettings();

		assertTrue(box(activity, "pref_linkedin").isChecked());
		assertEquals("Ann Lee", box(activity, "pref_linkedin").getSummary());
	}

	@Test
	public void tumblrSummaryFollowsItsToggle() {
		AccountPreferenceActivity activity = openSettings();

		// Each tap flips the box from its fresh unchecked state, and the summary follows it.
		tap(activity, "pref_tumblr");
		assertEquals("Account configured", box(activity, "pref_tumblr").getSummary());
		tap(activity, "pref_tumblr");
		assertEquals("Account not configured", box(activity, "pref_tumblr").getSummary());
	}

	@Test
	public void whatsappDirExistsOnceTheFolderIsMade() {
		// Needs no WhatsApp folder under external storage at start; mkdirs() answers true only if
		// it made the folder.
		assertFalse(Key.whatsappDirExists());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "WhatsApp").mkdirs());
		assertTrue(Key.whatsappDirExists());
	}
}
