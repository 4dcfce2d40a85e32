package com.dalriro.inappBilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, made from the purchase data JSON that Google Play returns.
 */
public class Purchase {
	String mSku;
	String mToken;
	String mOriginalJson;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		// Only unparsable JSON throws; optString leaves a missing productId or purchaseToken empty
		// instead.
		JSONObject o = new JSONObject(mOriginalJson);
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
