package com.dalriro.aquaman;

import android.content.Intent;

import com.dalriro.inappBilling.BillingActivity;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

	// 결제 화면의 결과를 인앱 결제 도우미에 넘기고, 도우미가 받지 않으면 상위 클래스에 넘긴다.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Null after BillingActivity.Destroy; results then fall through to Unity's activity.
		if (BillingActivity.mHelper == null
				|| !BillingActivity.mHelper.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
