/*
 * Keeps a static list of AuthListeners and calls each one, in registration order, when a sign-in
 * succeeds or fails.
 */
package com.facebook.droid;

import java.util.LinkedList;

/** Tells the registered listeners how a Facebook sign-in ended. */
public class SessionEvents {

	/**
	 * Static, and no code in this class ever removes an entry, so a listener stays registered for
	 * the life of the process. A listener added twice is called twice.
	 */
	private static final LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthFail(error);
		}
	}

	public static interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
