package com.dalriro.aquaman;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.unity3d.player.UnityPlayer;

/**
 * Static bridge called from Unity. It shows a 320x50 banner on top of the current activity and
 * toggles its visibility.
 */
public class AdMobActivity {
	
	public static AdView adView;
	public static String AdMobID;
	public static boolean Visible;
	
	// AdMob Activity 생성 - 배너 생성, 사이즈와 앱ID값 지정 필요
	public static void CreateAdMob(String AdId)
	{
		AdMobID = AdId;
		// Views may only be created and changed on the UI thread, and Unity calls in from its own
		// thread, so the work is posted there.
		UnityPlayer.currentActivity.runOnUiThread(
			new Runnable()
			{
			    public void run()
			    {
			    	// 애드몹(adView)을 뷰(activityContent)의 플레이스 홀더로 지정한다.
			    	adView = new AdView(UnityPlayer.currentActivity, 
			    			AdSize.BANNER,      // 320x50
			    			AdMobID);

			    	// 현재 레이아웃(Context)에서 뷰로 되어지는 형태(View)를 얻는다.
			    	LinearLayout activityContent = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
			    	// 레이아웃 방향을 세로로 지정한다. 
			    	activityContent.setOrientation(LinearLayout.VERTICAL);
			    	// 컨텐트 레이아웃의 크기를 설정한다.
			    	UnityPlayer.currentActivity.addContentView(
			    			activityContent, 
			    			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
			    					ViewGroup.LayoutParams.FILL_PARENT));
			    	// 애드몹의 크기를 설정한다.
			    	activityContent.addView(adView, 
			    			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
			    					ViewGroup.LayoutParams.WRAP_CONTENT));

			    	// 광고요청.
			    	AdRequest adRequest = new AdRequest();

			    	adView.loadAd(adRequest);
			   }
			});
	}
	
	// 애드몹 보이기, 감추기
	public static void Visible(boolean _actived){
		// adView is only assigned inside CreateAdMob's Runnable, so that Runnable must have run
		// first.
		Visible = _actived;
		UnityPlayer.currentActivity.runOnUiThread(
			new Runnable()
			{
				public void run()
				{
					if(Visible)
					{
						adView.setVisibility(View.VISIBLE);
					}
					else
					{
						// GONE rather than INVISIBLE, so the banner takes no layout space while
						// hidden.
						adView.setVisibility(View.GONE);
					}					
				}
			});
	}
}
