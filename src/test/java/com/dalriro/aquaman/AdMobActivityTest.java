/*
 * Checks the banner calls the game makes: CreateAdMob puts a vertical layout holding the banner
 * over the activity's content and requests an ad, and Visible switches the banner between GONE and
 * VISIBLE. Each test first builds MainActivity, whose onCreate in the Unity stub sets
 * UnityPlayer.currentActivity.
 */
package com.dalriro.aquaman;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdMobActivityTest {

	@Test
	public void createAdMobPutsTheBannerOverTheContentAndRequestsAnAd() {
		ViewGroup content = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.content);
		AdMobActivity.CreateAdMob("ad-unit-7");

		LinearLayout layout = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
		assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
		assertSame(AdMobActivity.adView, layout.getChildAt(0));
		// The AdView stub's loadAd logs under this tag, so this checks that a request went out for
		// this unit.
		assertTrue(ShadowLog.getLogsForTag("AdMob").get(0).msg.contains("ad-unit-7"));
	}

	@Test
	public void visibleHidesThenShowsTheBanner() {
		Robolectric.buildActivity(MainActivity.class).setup();
		AdMobActivity.CreateAdMob("ad-unit-7");

		AdMobActivity.Visible(false);
		assertEquals(View.GONE, AdMobActivity.adView.getVisibility());
		AdMobActivity.Visible(true);
		assertEquals(View.VISIBLE, AdMobActivity.adView.getVisibility());
	}
}
