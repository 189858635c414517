/*
 * Binds to Google Play's billing service, then runs purchases and inventory queries for one-time
 * items through the bound binder. startSetup must finish with a successful result before
 * launchPurchaseFlow or queryInventoryAsync do anything; until then they report
 * BILLING_UNAVAILABLE to their listener. A purchase takes two steps: launchPurchaseFlow stores the
 * request code and listener, and the hosting activity then passes its onActivityResult arguments
 * to handleActivityResult, which reads the signed data back. Both that path and the inventory
 * query pass each purchase through verifiedPurchase, so only data whose signature checks out
 * reaches a listener, and dispose unbinds and clears the shared state.
 */
package com.elsatro.android.iaputil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (version 3) for one-time items. Purchases count only when their
 * signature verifies against the app's public key.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	/**
	 * Produced only by this helper, when a purchase's signature fails to verify; the other codes
	 * above are the service's own response values.
	 */
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;

	/**
	 * Passed as the item type to every service call here, so subscriptions are never asked for or
	 * returned.
	 */
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String TAG = "IabHelper";

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper, so queryInventoryAsync delivers its result on the main thread
	 * whatever thread called it.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * True only while the service is connected and has reported in-app billing as supported; it
	 * gates purchases and inventory queries.
	 */
	private boolean mSetupDone;
	/**
	 * Set by launchPurchaseFlow. handleActivityResult accepts a result only when its request code
	 * matches and the listener is still non-null, and it clears the listener so each launched flow
	 * is answered once.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		// Uses the application context, so the service binding does not hold on to the Activity
		// that created the helper.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/** Binds to Google Play's billing service and checks that it supports in-app items. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The service calls these back after bindService succeeds. onServiceDisconnected drops the
		// binder and the setup flag, so later calls report billing as not set up.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
				mSetupDone = false;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// Checks API version 3. A non-zero response, or an exception (turned into
					// ERROR below), leaves setup marked as not done.
					response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				listener.onIabSetupFinished(new IabResult(response,
						mSetupDone ? "Setup successful." : "Billing v3 is not supported."));
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false, no callback will come, so the listener is told here. The
		// connection is forgotten so that dispose does not try to unbind it.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		// Unbinds only when a connection was registered. Afterwards every gated call reports
		// billing as not set up until startSetup runs again.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mSetupDone = false;
		mPurchaseListener = null;
	}

	/** Asks the service for the buy intent and starts its payment screen for requestCode. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!mSetupDone) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing is not set up."), null);
			return;
		}
		try {
			// A binder call. Its failure, or a bundle without BUY_INTENT that leaves pendingIntent
			// null, ends in the catch below.
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored only after the service accepts the request, so a failed launch leaves no
			// pending listener for handleActivityResult to match.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			Log.e(TAG, "launchPurchaseFlow failed", e);
			// Clears a listener that may have been stored just before startIntentSenderForResult
			// threw, so a later result with the same code is not delivered to it.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
					"Failed to start the purchase."), null);
		}
	}

	/** Hands the payment screen's result to the purchase listener; false when it isn't ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for results of other requests, so the activity can handle those itself.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a repeated result for the same request returns
		// false instead of reporting twice.
		mPurchaseListener = null;
		// A missing RESPONSE_CODE extra counts as OK, but missing data counts as ERROR. Example:
		// the user backs out, giving RESULT_CANCELED with no extra, so response starts at 0 and
		// becomes USER_CANCELED below; RESULT_OK with null data reports ERROR.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR
				: data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			if (resultCode == Activity.RESULT_CANCELED && response == BILLING_RESPONSE_RESULT_OK) {
				response = BILLING_RESPONSE_RESULT_USER_CANCELED;
			}
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		// A null data string throws inside verifiedPurchase and comes back as null, which is
		// reported here as a verification failure.
		Purchase purchase = verifiedPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
		if (purchase == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
					"Signature verification failed."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
		return true;
	}

	/** Reads the owned purchases off the main thread; the listener is told on the main thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		if (!mSetupDone) {
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing is not set up."), null);
			return;
		}
		// Captures the current binder, so a dispose that nulls mService while the thread runs does
		// not change the object the thread calls.
		final IInAppBillingService service = mService;
		new Thread() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				int response;
				try {
					// Any exception in this block turns the whole result into ERROR. Purchases
					// verified before the exception stay in the inventory that is still delivered.
					Bundle owned = service.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					response = owned.getInt("RESPONSE_CODE");
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// The loop runs only when the response is OK. Data and signatures are paired
					// by index, and purchases that fail verification are dropped without changing
					// the response.
					for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < data.size(); i++) {
						Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
						if (purchase != null) {
							inventory.addPurchase(purchase);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "Inventory query failed", e);
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				final IabResult result = new IabResult(response, "Inventory refresh");
				// Posting through mMainHandler puts the listener call on the main thread, with the
				// worker's final result and inventory.
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}.start();
	}

	/** The purchase when its signature (SHA1withRSA) verifies against the app's key, else null. */
	private Purchase verifiedPurchase(String purchaseData, String signature) {
		try {
			// The public key is decoded from its Base64 X.509 form on every call, so a malformed
			// key makes every purchase fail verification.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the UTF-8 bytes of this exact JSON string, which is why that
			// same string, not a re-encoded copy, is what gets parsed into the Purchase.
			sig.update(purchaseData.getBytes("UTF-8"));
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				// A JSONException from parsing is caught below, so a verified but unparseable
				// string also yields null.
				return new Purchase(purchaseData);
			}
		} catch (Exception e) {
			Log.e(TAG, "Purchase signature could not be verified", e);
		}
		// Reached both when verify returns false and after a logged exception.
		Log.w(TAG, "Purchase not verified, not counted: " + purchaseData);
		return null;
	}
}
