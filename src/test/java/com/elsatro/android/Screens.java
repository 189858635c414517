package com.elsatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starts screens as the launcher does, taps their items, and waits for their background work. */
class Screens {

	/**
	 * Builds the screen through setup() as a launch would, then waits for the dialog it shows
	 * during its first background work to close. This needs a dialog to have been shown, since
	 * getLatestDialog has none to check otherwise.
	 */
	static AccountPreferenceActivity openSettings() {
		AccountPreferenceActivity activity = Robolectric.buildActivity(AccountPreferenceActivity.class).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	static CheckBoxPreference box(PreferenceActivity activity, String key) {
		return (CheckBoxPreference) activity.findPreference(key);
	}

	/** A tap on the preference's row of the list. */
	static void tap(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows hold the Preference objects themselves, so identity finds the row. An unknown
			// key clicks nothing and fails nothing.
			if (list.getAdapter().getItem(i) == activity.findPreference(key)) {
				list.performItemClick(null, i, i);
			}
		}
		// Runs the work the click posted to the main thread before the caller checks anything.
		idle();
	}

	/** Taps a linked account's box, checks the question it asks, and answers with button. */
	static void answer(PreferenceActivity activity, String key, String question, int button) {
		tap(activity, key);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(dialog).getMessage());
		dialog.getButton(button).performClick();
		idle();
	}

	static <T extends Dialog> T shownDialog(Class<T> type) {
		// Searches newest first, so the latest shown dialog of the type wins over older ones.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog dialog = ShadowDialog.getShownDialogs().get(i);
			if (type.isInstance(dialog)) {
				return type.cast(dialog);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background threads work. */
	static void waitFor(BooleanSupplier condition) {
		// Gives background threads 10 seconds. Each pass idles the looper first, so results they
		// post reach the screen before the condition is read.
		long end = System.currentTimeMillis() + 10000;
		while (idleAnd(condition) == false) {
			// The condition is checked before the clock, so one that already holds never times
			// out.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure rather than being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	private static boolean idleAnd(BooleanSupplier condition) {
		idle();
		return condition.getAsBoolean();
	}
}
