/*
 * Shows the live TV layout with no logic of its own, and reports page start and end to the Umeng
 * analytics agent on each resume and pause.
 */
package com.torvolix.zsrm.activity;

import android.app.Activity;
import android.os.Bundle;

import com.torvolix.ronghemt_wx.R;
import com.umeng.analytics.MobclickAgent;

public class LiveTvActivity extends Activity {

	private static final String TAG = "LiveTvActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_tv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
