// Stand-in for Facebook's Android SDK (a sign-in service, not rebuilt here). Its sign-in is a
// plain dialog in which the user types the account name; the sessions it starts live in memory.
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;
	private static final long SESSION_LENGTH = 60 * 60 * 1000L;

	/** The accounts signed in, by access token. */
	private static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		authorize(activity, permissions, FORCE_DIALOG_AUTH, listener);
	}

	/**
	 * activityCode is ignored: this stub always asks for the name in an AlertDialog, while the
	 * real SDK tries single sign-on through the Facebook app when activityCode is not negative.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode,
			final DialogListener listener) {
		final EditText name = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle("Log in to Facebook (" + appId + ")")
				.setView(name).setCancelable(false)
				.setPositiveButton("Log in", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String account = name.getText().toString().trim();
						if (account.isEmpty()) {
							listener.onFacebookError(new FacebookError("No account name given"));
							return;
						}
						accessToken = UUID.randomUUID().toString();
						accessExpires = System.currentTimeMillis() + SESSION_LENGTH;
						sessions.put(accessToken, account);
						Bundle values = new Bundle();
						values.putString("access_token", accessToken);
						listener.onComplete(values);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).show();
	}

	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** The Graph JSON of "me": the account signed in with this session's token. */
	public String request(String graphPath) throws IOException, JSONException {
		String account = accessToken == null ? null : sessions.get(accessToken);
		// Only "me" is answered, from memory; the real SDK sends any graph path to the Graph API
		// over the network.
		if (!"me".equals(graphPath) || account == null) {
			throw new IOException("Invalid OAuth access token");
		}
		return new JSONObject().put("id", Integer.toString(account.hashCode()))
				.put("name", account).toString();
	}

	public String logout(Context context) {
		if (accessToken != null) {
			sessions.remove(accessToken);
		}
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
