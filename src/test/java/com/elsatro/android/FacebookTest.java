/*
 * Robolectric tests for the Facebook checkbox on AccountPreferenceActivity's settings screen,
 * driven through the Screens helpers. Connecting goes through a dialog with a name field. The
 * tests check the toast, the box's checked state and summary, the name kept in SessionStore, and
 * that a newly opened settings screen shows the same state. Disconnecting needs a confirmation,
 * and SessionEvents listeners are told about both a cancel and a success.
 */
package com.elsatro.android;

import static com.elsatro.android.Screens.answer;
import static com.elsatro.android.Screens.box;
import static com.elsatro.android.Screens.idle;
import static com.elsatro.android.Screens.openSettings;
import static com.elsatro.android.Screens.shownDialog;
import static com.elsatro.android.Screens.tap;
import static com.elsatro.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.widget.EditText;

import com.facebook.droid.SessionEvents;
import com.facebook.droid.SessionStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	/** Types the name into the sign-in dialog and presses Log in. */
	private static void signIn(String name) {
		// Reads the most recently shown dialog, so it must be called right after the tap or call
		// that opens the sign-in dialog.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static AccountPreferenceActivity connected(String name) {
		AccountPreferenceActivity activity = openSettings();
		tap(activity, "pref_facebook");
		signIn(name);
		// Waits for a toast to appear, so the connection result is checked only after connecting
		// has reported back.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return activity;
	}

	@Test
	public void connectShowsTheAccountNameAndKeepsIt() {
		AccountPreferenceActivity activity = connected("Ann Lee");

		assertEquals("Connected to Facebook as Ann Lee", ShadowToast.getTextOfLatestToast());
		assertEquals("Ann Lee", box(activity, "pref_facebook").getSummary());
		assertEquals("Ann Lee", SessionStore.getName(activity));

		// A second settings screen shows that the connection and name persist beyond the screen
		// that made them.
		CheckBoxPreference later = box(openSettings(), "pref_facebook");
		assertTrue(later.isChecked());
		assertEquals("Ann Lee", later.getSummary());
	}

	@Test
	public void emptyNameIsRefused() {
		AccountPreferenceActivity activity = openSettings();
		tap(activity, "pref_facebook");
		signIn("");

		assertEquals("Facebook connection failed", ShadowToast.getTextOfLatestToast());
		assertFalse(box(activity, "pref_facebook").isChecked());
	}

	@Test
	public void disconnectAsksFirst() {
		AccountPreferenceActivity activity = connected("Ann Lee");

		// Answering No keeps the box checked. Only Yes disconnects, clears the summary and resets
		// the saved name to an empty string.
		answer(activity, "pref_facebook", "Delete current Facebook connection?", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(box(activity, "pref_facebook").isChecked());

		answer(activity, "pref_facebook", "Delete current Facebook connection?", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "Disconnected from Facebook".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(box(activity, "pref_facebook").isChecked());
		assertEquals("", box(activity, "pref_facebook").getSummary());
		assertEquals("", SessionStore.getName(activity));
	}

	@Test
	public void authorizeWithSessionEventsTellsListeners() {
		final List<String> told = new ArrayList<String>();
		SessionEvents.addAuthListener(new SessionEvents.AuthListener() {
			public void onAuthSucceed() {
				told.add("succeed");
			}

			public void onAuthFail(String error) {
				told.add(error);
			}
		});
		AccountPreferenceActivity activity = openSettings();

		activity.authorizeWithSessionEvents();
		// The first attempt is dismissed with the negative button, which is reported as "Action
		// Canceled". The second attempt signs in and reports success, so the listener records
		// exactly those two events, in that order.
		shownDialog(AlertDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		activity.authorizeWithSessionEvents();
		signIn("Ann Lee");

		assertEquals(List.of("Action Canceled", "succeed"), told);
	}
}
