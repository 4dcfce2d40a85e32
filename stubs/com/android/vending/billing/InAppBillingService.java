// Stand-in for Google Play's billing service, in memory. It answers unpaid: nothing is owned
// unless a test adds it, and Play's purchase screen does not run here.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class InAppBillingService extends IInAppBillingService.Stub {
	private final Context mContext;
	// Owned purchases' data and signatures, by purchase token
	private final Map<String, String> mPurchaseData = new LinkedHashMap<String, String>();
	private final Map<String, String> mSignatures = new LinkedHashMap<String, String>();

	public InAppBillingService(Context context) {
		mContext = context;
	}

	public void addPurchase(String purchaseData, String signature) throws JSONException {
		String token = new JSONObject(purchaseData).getString("purchaseToken");
		mPurchaseData.put(token, purchaseData);
		mSignatures.put(token, signature);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) ? 0 : 3;
	}

	/**
	 * Always answers 0, even for a SKU it lists as owned; Google Play's getBuyIntent answers 7,
	 * item already owned, for an unconsumed item.
	 */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return bundle;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mPurchaseData.values()));
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(mSignatures.values()));
		return bundle;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		mSignatures.remove(purchaseToken);
		return mPurchaseData.remove(purchaseToken) != null ? 0 : 8;
	}
}
