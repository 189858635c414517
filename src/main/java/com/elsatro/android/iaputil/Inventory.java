package com.elsatro.android.iaputil;

import java.util.HashMap;
import java.util.Map;

/** The verified purchases that the billing service reports as owned. */
public class Inventory {

	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase purchase) {
		// Keyed by SKU, so a later purchase of the same SKU replaces the earlier one. getPurchase
		// returns null for an SKU not owned.
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
