// Stand-in for Google Play's billing service (not rebuilt here). It answers unpaid: billing is
// supported, nothing is owned, and a buy intent's payment screen comes back without a purchase.
// Only a test's own call to own() changes that. Under Robolectric it is handed in through the
// shadow application's bind-service hooks, as Google Play would be bound.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

	public static final String PAYMENT_SCREEN = "com.android.vending.billing.PURCHASE";

	private final Context context;
	/** Owned items: SKU to {purchase data, signature}. */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	public BillingServiceStandIn(Context context) {
		this.context = context;
	}

	/** Records sku as owned, with the purchase's JSON data and its signature. */
	public void own(String sku, String purchaseData, String signature) {
		owned.put(sku, new String[] {purchaseData, signature});
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle answer = new Bundle();
		if (owned.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", 7);
			return answer;
		}
		Intent paymentScreen = new Intent(PAYMENT_SCREEN).putExtra("sku", sku);
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, paymentScreen,
				PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (Map.Entry<String, String[]> item : owned.entrySet()) {
			skus.add(item.getKey());
			data.add(item.getValue()[0]);
			signatures.add(item.getValue()[1]);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}
}
