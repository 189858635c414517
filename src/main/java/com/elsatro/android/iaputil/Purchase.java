/*
 * Parses the signed purchase JSON into an order id, a product id and a purchase state, and keeps
 * the original string for toString. Missing fields become an empty string or 0 through optString
 * and optInt; only malformed JSON throws.
 */
package com.elsatro.android.iaputil;

import org.json.JSONException;
import org.json.JSONObject;

/** An in-app purchase, read from the JSON data that the billing service signs. */
public class Purchase {

	private final String mOrderId;
	private final String mSku;
	private final int mPurchaseState;
	private final String mOriginalJson;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mPurchaseState = o.optInt("purchaseState");
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
