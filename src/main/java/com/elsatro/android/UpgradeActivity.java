/*
 * Sells and restores a one-time ad-free upgrade through in-app billing. onCreate reads the cached
 * iab_ad_remove flag to choose which views show, then starts the billing helper. Only when that
 * flag is false does a successful setup start an inventory query. A query that finds the
 * elsatro_ad_free purchase, or a successful consume, ends in storePurcahseInfo, which caches the
 * flag, order ID and SKU in default shared preferences. The helper must receive activity results
 * and is disposed in onDestroy.
 */
package com.elsatro.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsatro.android.iaputil.IabHelper;
import com.elsatro.android.iaputil.IabResult;
import com.elsatro.android.iaputil.Inventory;
import com.elsatro.android.iaputil.Key;
import com.elsatro.android.iaputil.Purchase;

import java.util.ArrayList;
import java.util.List;

public class UpgradeActivity extends Activity {
	IabHelper mHelper;
	private TextView purchaseStatusTV;
	private Button buyButton;
	LinearLayout ll;
	private static final String TAG = "iab";

	/**
	 * On success with the ad-free SKU, the buy button is disabled and an inventory query starts
	 * through consumeItem. This listener stores nothing itself, and any other SKU is ignored.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (result.isFailure()) {
				Log.e(TAG, "resul.isFailure() oIAB Purchase Finished ");
				Toast.makeText(UpgradeActivity.this, "Purchase Failed", Toast.LENGTH_LONG).show();
				dealWithPurchaseFailed(result);
				return;
			}
			else if (purchase.getSku().equals("elsatro_ad_free")) {
				Log.i(TAG, "consume item ");
				consumeItem();
 				buyButton.setEnabled(false);
			}
		}

	};

	/**
	 * Restore path: a purchase record for elsatro_ad_free in the returned inventory counts as
	 * ownership, so its order ID and SKU are cached and the premium views are shown. An absent
	 * record is only logged, leaving the UI and preferences unchanged.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (result.isFailure()) {
				Log.e(TAG, "QueryInventoryFinishedListener FAILED");
			} else {
				Log.d(TAG, "Query inventory was successful.");
				Log.i(TAG, "QueryInventoryFinishedListener ConsumeAsyc Caller = " + result.getResponse() + " " + result.getMessage());

				boolean mIsPremium;
				// Do we have the premium upgrade?
				Purchase premiumPurchase = inventory.getPurchase("elsatro_ad_free");
				mIsPremium = (premiumPurchase != null);
				Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

				if (premiumPurchase != null && premiumPurchase.getSku().equals("elsatro_ad_free")) {

					premiumPurchase.getPurchaseState();
					
					Log.v(TAG, "" + premiumPurchase.toString());
					Log.v(TAG, "sku:" + premiumPurchase.getSku());
					Log.v(TAG, "orderId:" + premiumPurchase.getOrderId());
					storePurcahseInfo(true,premiumPurchase.getOrderId(), premiumPurchase.getSku());
					updateUI(true);
					
				} else {
					Log.e(TAG, "Purchase Info NULL");
				}

			}
		}
	};

	/**
	 * Used by consumeItem. Only a failed query is logged, and a successful result causes no
	 * action.
	 */
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (result.isFailure()) {

				Log.e(TAG, "QueryInventoryFinishedListener FAILED");

			}
		}
	};

	/**
	 * On success the buy controls are hidden directly, with the same visibility as updateUI(true),
	 * and the purchase is cached.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
 			if (result.isSuccess()) {
				Log.v(TAG, "Cosume result success");
 				purchaseStatusTV.setVisibility(View.VISIBLE);
				buyButton.setVisibility(View.GONE);
				ll.setVisibility(View.GONE);				
				storePurcahseInfo(true,purchase.getOrderId(), purchase.getSku());

			} else {
				Log.e(TAG, "Cosume result failed");
			}
		}
	};
	private SharedPreferences pref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiy_upgrade);
		/** UI elements in the activity */
		buyButton = (Button) findViewById(R.id.buyButton);
		purchaseStatusTV = (TextView)findViewById(R.id.clickButton);
		 ll = (LinearLayout)findViewById(R.id.ll);
 		purchaseStatusTV.setVisibility(View.GONE);
		final String base64EncodedPublicKey = Key.BASE_64;
		
		 pref = PreferenceManager.getDefaultSharedPreferences(this);
 	     mHelper = new IabHelper(this, base64EncodedPublicKey);
		// Read before setup starts so the setup callback can skip the inventory query when the
		// upgrade is already cached. The final local is captured by the anonymous listener.
		final boolean status = pref.getBoolean("iab_ad_remove", false);
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {

				if (!result.isSuccess()) {
					Log.d(TAG, "In-app Billing setup failed: " + result);
				} else {
					Log.d(TAG, "In-app Billing is set up OK");
					Log.d(TAG, "Checking purchases");
					if(!status){
						checkItemPurchased();
					}
				}
			}
		});
			 
		// Views are set from the cached flag at once, without waiting for billing setup.
		// updateUI(status) would apply the same visibility.
		if(status){
			
				purchaseStatusTV.setVisibility(View.VISIBLE);
				buyButton.setVisibility(View.GONE);
				ll.setVisibility(View.GONE);
			}
			else{
				purchaseStatusTV.setVisibility(View.GONE);
				buyButton.setVisibility(View.VISIBLE);
				ll.setVisibility(View.VISIBLE);
			}
		Log.d(TAG, "oncreate what is purchase info ="+status);
 	}

	public void updateUI(boolean isPRO) {

		if (isPRO) {
			
			purchaseStatusTV.setVisibility(View.VISIBLE);
			buyButton.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
			
		} else {
			purchaseStatusTV.setVisibility(View.GONE);
			buyButton.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
		}
	}

	public void buyClick(View view) {
		// Request code 10001 returns through onActivityResult, which hands it to mHelper. The
		// developer payload is empty.
		mHelper.launchPurchaseFlow(this, "elsatro_ad_free", 10001, mPurchaseFinishedListener, "");
	}

	public void buttonPrevPurchase(View view) {
		Log.i(TAG, "buttonPrev Purchase");
		checkItemPurchased();

	}

	// Pass on the activity result to the helper for handling
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the helper does not claim fall through to the default handling.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Runs after the purchase listener's own failure toast, so a failure shows two toasts.
	 * Response 7 gets the ownership message, and every other code gets the generic one.
	 */
	protected void dealWithPurchaseFailed(IabResult result) {

		// 7: item already owned
		if (result.getResponse() == 7) {
			Toast.makeText(UpgradeActivity.this, "You already own this Product", Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(UpgradeActivity.this, "Purchase Failed", Toast.LENGTH_LONG).show();
	}

	public void consumeItem() {
		mHelper.queryInventoryAsync(mReceivedInventoryListener);

	}

	public void checkItemPurchased() {
 		List<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add("elsatro_ad_free");
		mHelper.queryInventoryAsync( mGotInventoryListener);
	}

	public void checkSKU() {
 	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check guards disposal, and clearing the field afterwards drops the reference to
		// the disposed helper.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}
	private void storePurcahseInfo(boolean status,String orderId,String sku ){
		// Each value is written through its own editor and commit(), so the three writes are
		// separate synchronous saves. The flag stored here is what onCreate reads on the next
		// launch to skip the billing query.
		pref.edit().putBoolean("iab_ad_remove", status).commit();
		pref.edit().putString("order_id", orderId).commit();
		pref.edit().putString("purchase_sku", sku).commit();
		
		// A duration of 1 is the value of Toast.LENGTH_LONG.
		Toast.makeText(this, "Restart Application, AD will be removed.\nThank you.", 1).show();
		
	}
	public void onClickPurchaseProblem(View view){
		
		// Builds a support message from the cached order ID and SKU, each empty when no purchase
		// was stored. The message/rfc822 type limits the chooser to apps that handle email.
		String bodytext="Hello,\n\n\n\n";
		bodytext += "................";
		bodytext += "\nOrder: "+pref.getString("order_id", "");
		bodytext += "\nSKU: "+pref.getString("purchase_sku", "");
 		
 		Intent i = new Intent(Intent.ACTION_SEND);
 		i.putExtra(Intent.EXTRA_SUBJECT, "ElsatroApp Payment Problem ");
		i.putExtra(Intent.EXTRA_TEXT, bodytext);
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
		i.setType("message/rfc822");
		startActivity(Intent.createChooser(i,"Send using")); 
	}
}
