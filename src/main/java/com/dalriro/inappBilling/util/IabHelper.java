/*
 * Connects to Google Play's in-app billing service and runs purchases, inventory queries and
 * consumes through it, reporting each outcome to a listener as an IabResult. startSetup must have
 * connected first, because launchPurchaseFlow, queryInventoryAsync and consumeAsync use mService;
 * while it is null they throw inside a try and report a failure code instead. A purchase is a
 * round trip through the activity: launchPurchaseFlow stores the request code and listener and
 * starts Play's screen, and handleActivityResult later verifies what comes back.
 */
package com.dalriro.inappBilling.util;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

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

/**
 * Google Play in-app billing (version 3) through Play's billing service.
 * A purchase is handed on only when it is signed with the app's public key.
 */
public class IabHelper {
	boolean mDebugLog;
	Context mContext;
	String mSignatureBase64;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Tied to the main looper, so runnables posted by queryInventoryAsync and consumeAsync run on
	 * the main thread, after the posting call has returned.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set together with mPurchaseListener only once a buy intent is obtained; a new launch
	 * overwrites both, so one purchase is pending at a time.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					result = new IabResult(mService.isBillingSupported(3, mContext.getPackageName(), "inapp"), "Checking for in-app billing 3 support");
				} catch (Exception e) {
					result = new IabResult(3, "Billing service unavailable on device");
				}
				listener.onIabSetupFinished(result);
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// Setting the package makes the intent explicit, which bindService needs on Android 5.0
		// and later.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// When binding fails, the callback runs at once with a null binder; asInterface then
			// gives null, the support check throws and the listener gets response 3 before
			// startSetup returns.
			mServiceConn.onServiceConnected(null, null);
		}
	}

	public void dispose() {
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", "");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != 0) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
				return;
			}
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The result comes back to act's onActivityResult under requestCode, which has to
			// forward it to handleActivityResult, as MainActivity does.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(-1004, "Failed to send intent: " + e), null);
		}
	}

	// Takes the purchase screen's result from the activity's onActivityResult; false when it is not ours.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		Purchase purchase = null;
		IabResult result = new IabResult(-1005, "Purchase cancelled");
		if (resultCode == Activity.RESULT_OK && data != null) {
			// A missing response extra reads as 0, so the signature check alone decides; for
			// example, OK with purchase data but an unverifiable signature ends as -1003.
			result = new IabResult(data.getIntExtra("RESPONSE_CODE", 0), "Purchase returned");
			if (result.isSuccess()) {
				purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
				if (purchase == null) result = new IabResult(-1003, "Signature verification failed");
			}
		}
		mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				IabResult result;
				try {
					Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
					result = new IabResult(ownedItems.getInt("RESPONSE_CODE"), "Inventory refresh");
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// The success test stops the loop at the first unverified purchase and skips
					// the lists when Play answered an error; purchases verified earlier stay, so
					// with two owned and the second unsigned the listener gets -1003 and an
					// inventory holding the first.
					for (int i = 0; result.isSuccess() && i < purchaseDataList.size(); i++) {
						Purchase purchase = verifiedPurchase(purchaseDataList.get(i), signatureList.get(i));
						if (purchase == null) result = new IabResult(-1003, "Signature verification failed");
						else inv.addPurchase(purchase);
					}
				} catch (Exception e) {
					result = new IabResult(-1001, "Inventory refresh failed: " + e);
				}
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				IabResult result;
				try {
					result = new IabResult(mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken()), "Consuming " + purchase.getSku());
				} catch (Exception e) {
					result = new IabResult(-1001, "Consume failed: " + e);
				}
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	// The purchase, when its data is signed (SHA1withRSA) with the app's public key; else null
	Purchase verifiedPurchase(String purchaseData, String signature) {
		try {
			// The key is decoded again on every call; a bad key, bad Base64, a null argument or
			// purchase data that is not JSON all end in the catch and give null.
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			// The signed bytes are the data in the platform default charset, UTF-8 on Android, so
			// a signer must sign those same bytes.
			sig.update(purchaseData.getBytes());
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) return new Purchase(purchaseData);
		} catch (Exception e) {
			logDebug("Purchase not verified: " + e);
		}
		return null;
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d("IabHelper", msg);
	}
}
