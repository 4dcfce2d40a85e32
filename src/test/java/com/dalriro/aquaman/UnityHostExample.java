/*
 * Plays a game's part in a Robolectric run, printing log output and banner states to standard
 * output instead of asserting, so it fails only if a call throws. It registers the in-memory
 * billing service for binding, toggles the banner, then sets up billing, buys a coin, cancels the
 * screen and tears billing down.
 */
package com.dalriro.aquaman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.dalriro.inappBilling.BillingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// 유니티의 역할을 하는 예제: 게임 스크립트처럼 플러그인을 호출한다. 테스트가 아니다.
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "Billing"), new InAppBillingService(activity));

		AdMobActivity.CreateAdMob("ca-app-pub-aquaman/banner");
		AdMobActivity.Visible(false);
		System.out.println("Banner gone: " + (AdMobActivity.adView.getVisibility() == View.GONE));
		AdMobActivity.Visible(true);
		System.out.println("Banner visible: " + (AdMobActivity.adView.getVisibility() == View.VISIBLE));

		BillingActivity.Init();
		// Runs work queued on the main looper, such as the service connection's callback, so
		// billing is set up before the purchase.
		shadowOf(Looper.getMainLooper()).idle();
		BillingActivity.BuyCoin(2);
		// 결제 화면: 결제하지 않는 사용자처럼 취소한다.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		BillingActivity.Destroy();
	}
}
