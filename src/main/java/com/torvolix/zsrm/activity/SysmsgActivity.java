/*
 * Shows the system message layout, registers itself with the application and asks it to restart
 * when the normal flag is false.
 */
package com.torvolix.zsrm.activity;

import android.app.Activity;
import android.os.Bundle;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.app.MyApplication;

public class SysmsgActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysmsg);
		MyApplication app = (MyApplication) getApplication();
		app.addActivity(SysmsgActivity.this);
		if (!app.normal) {
			app.restartApp();
		}
	}


}
