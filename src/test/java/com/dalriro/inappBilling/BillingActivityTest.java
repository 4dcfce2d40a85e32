/*
 * Tests BillingActivity's game-facing billing calls on a real MainActivity against the in-memory
 * billing service, reading outcomes from logs: BillingActivity.TAG for billing steps and the Unity
 * tag, which the UnityPlayer stub writes for each message to the game. Screens are answered with
 * receiveResult, which passes through MainActivity.onActivityResult into the helper, and idle runs
 * queued main-looper work.
 */
package com.dalriro.inappBilling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.dalriro.aquaman.MainActivity;
import com.dalriro.inappBilling.util.IabHelper;
import com.dalriro.inappBilling.util.IabResult;
import com.dalriro.inappBilling.util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {
	static final String COIN_40 = "{\"productId\":\"aquaman_coin40\",\"purchaseToken\":\"token-40\"}";

	MainActivity mActivity;
	InAppBillingService mService;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		mService = new InAppBillingService(mActivity);
	}

	void initWithService() {
		// Registering the service before Init lets bindService reach it; idle then delivers the
		// connection.
		shadowOf(mActivity.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), mService);
		BillingActivity.Init();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
	}

	Intent launchedScreen() {
		return shadowOf(mActivity).getNextStartedActivityForResult().intent;
	}

	/**
	 * No RESPONSE_CODE extra is set, so the helper reads 0 and the signature check decides.
	 */
	void answerScreen(int resultCode, String purchaseData, String signature) {
		shadowOf(mActivity).receiveResult(launchedScreen(), resultCode, new Intent()
				.putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", signature));
	}

	@Test
	public void initSetsUpBillingAndQueriesTheInventory() {
		initWithService();
		assertTrue(logged(BillingActivity.TAG, "Query inventory was successful."));
		// Every message contains the empty string, so this asserts the game was sent no message at
		// all.
		assertFalse(logged("Unity", ""));
	}

	@Test
	public void initRefusesAnOwnedCoinThatIsNotSigned() throws Exception {
		// The owned coin's signature does not verify, so the inventory query fails and nothing is
		// consumed.
		mService.addPurchase(COIN_40, "");
		initWithService();
		assertTrue(logged(BillingActivity.TAG, "Failed to query inventory"));
		assertFalse(logged(BillingActivity.TAG, "Consuming it"));
		assertFalse(logged("Unity", ""));
	}

	@Test
	public void initWithoutBillingServiceComplains() {
		BillingActivity.Init();
		idle();
		assertTrue(logged(BillingActivity.TAG, "Problem setting up in-app billing"));
	}

	@Test
	public void buyCoinLaunchesThePurchaseScreenForTheIndexedCoin() {
		initWithService();
		// Index 3 gives aquaman_coin100, while 0 and 9 both give aquaman_coin10; the sku extra
		// comes from the service's getBuyIntent, and each launchedScreen pops the next started
		// screen.
		BillingActivity.BuyCoin(3);
		assertEquals("aquaman_coin100", launchedScreen().getStringExtra("sku"));
		BillingActivity.BuyCoin(0);
		assertEquals("aquaman_coin10", launchedScreen().getStringExtra("sku"));
		BillingActivity.BuyCoin(9);
		assertEquals("aquaman_coin10", launchedScreen().getStringExtra("sku"));
	}

	@Test
	public void aCancelledOrUnsignedPurchaseIsAnErrorAndSendsNothing() {
		initWithService();
		BillingActivity.BuyCoin(2);
		// A cancel ends as -1005 and an OK with an unverifiable signature as -1003; both log the
		// purchase error.
		answerScreen(Activity.RESULT_CANCELED, null, null);
		assertTrue(logged(BillingActivity.TAG, "Error purchasing"));
		ShadowLog.clear();
		BillingActivity.BuyCoin(2);
		answerScreen(Activity.RESULT_OK, COIN_40, "");
		assertTrue(logged(BillingActivity.TAG, "Error purchasing"));
		assertFalse(logged("Unity", ""));
	}

	@Test
	public void aSuccessfulPurchaseIsConsumedThenSentToUnity() throws Exception {
		initWithService();
		mService.addPurchase(COIN_40, "");
		// Calling the listener directly skips the screen and signature check; the first consume
		// finds token-40 owned and succeeds, the second finds it gone, so the service answers 8
		// and the game hears nothing.
		BillingActivity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "OK"), new Purchase(COIN_40));
		idle();
		assertTrue(logged("Unity", "BillingManager.CallbackBuyCoin(2)"));
		ShadowLog.clear();
		BillingActivity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "OK"), new Purchase(COIN_40));
		idle();
		assertTrue(logged(BillingActivity.TAG, "Error while consuming"));
		assertFalse(logged("Unity", ""));
	}

	@Test
	public void onlyAPurchaseSignedWithTheAppKeyIsDelivered() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(COIN_40.getBytes());
		String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
		initWithService();
		// Swaps in a helper holding the generated public key and binds it to the same registered
		// service.
		BillingActivity.mHelper = new IabHelper(mActivity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
		BillingActivity.mHelper.startSetup(result -> {});
		idle();
		BillingActivity.BuyCoin(2);
		answerScreen(Activity.RESULT_OK, COIN_40, signature);
		assertTrue(logged(BillingActivity.TAG, "Purchase successful."));
		BillingActivity.BuyCoin(2);
		// Replacing 40 with 100 changes productId and token while the signature still covers
		// COIN_40, so verification fails.
		answerScreen(Activity.RESULT_OK, COIN_40.replace("40", "100"), signature);
		assertTrue(logged(BillingActivity.TAG, "Error purchasing"));
	}

	@Test
	public void destroyUnbindsTheServiceAndClearsTheHelper() {
		initWithService();
		BillingActivity.Destroy();
		// Exactly one connection is unbound, the one Init's helper bound.
		assertEquals(1, shadowOf(mActivity.getApplication()).getUnboundServiceConnections().size());
		assertNull(BillingActivity.mHelper);
	}
}
