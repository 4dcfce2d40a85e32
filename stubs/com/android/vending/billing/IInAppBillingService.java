// Stand-in for Google Play's in-app billing (version 3) service interface, with the calls the plug-in makes.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

public interface IInAppBillingService {
	int isBillingSupported(int apiVersion, String packageName, String type);

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

	int consumePurchase(int apiVersion, String packageName, String purchaseToken);

	abstract class Stub extends Binder implements IInAppBillingService {
		// The local interface, as a bound service in this process hands it
		public static IInAppBillingService asInterface(IBinder obj) {
			// Casts only; generated AIDL stubs proxy remote binders.
			return (IInAppBillingService) obj;
		}
	}
}
