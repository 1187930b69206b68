/*
 * Lists the replies made to the current user's tip-offs. onCreate opens a loading dialog, then
 * initData passes the session id from the "userInfo" preferences and the handler to
 * UserUtil.getBaoliaoReplyMe, which delivers the reply JSON as message 121. The handler parses it
 * with Gson and fills the list when the status is above zero, and shows a toast otherwise.
 * onResume clears the unread counters kept in the same preferences.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.adapter.BaoliaoReplyMeAdapter;
import com.torvolix.zsrm.bean.BaoliaoReplyMeBean;
import com.torvolix.zsrm.ui.MyDialog;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.utils.PrintUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.torvolix.zsrm.utils.UserUtil;

public class BaoliaoReplyMeActivity extends Activity {
	
	public static final String TAG = "BaoliaoReplyMeActivity";
	
	private ListView mListView;
	private MyDialog mDialog;

	private ImageView backIv;

	private BaoliaoReplyMeAdapter mAdapter;
	private BaoliaoReplyMeBean mReplyMeBean;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj must be the JSON string. The dialog is removed first, so it closes whether
			// or not data came back.
			case 121:
			{
				mDialog.removeDialog();
				String replyMe = (String) msg.obj;
				Gson gson = new Gson();
				mReplyMeBean = gson.fromJson(replyMe, BaoliaoReplyMeBean.class);
				String status = mReplyMeBean.getStatus();
				// The status is a string in the bean; it is trimmed before parsing, and a
				// non-numeric value throws NumberFormatException here.
				int statusInt = Integer.parseInt(status.trim());
				if (statusInt > 0) {
					mAdapter = new BaoliaoReplyMeAdapter(
							BaoliaoReplyMeActivity.this, mReplyMeBean);
					mListView.setAdapter(mAdapter);

				} else {
					MyToast.toast(BaoliaoReplyMeActivity.this, "暂无数据");
				}
			}

				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoliao_reply_me);
		initView();
		initData();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_abrm);
		mDialog = new MyDialog(this);
		mDialog.loadDialog("加载中...");
		backIv = (ImageView) findViewById(R.id.img_back_abrm);
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		SharedPreferences sharedPreferences = SharedPrefsUtil.getInstance(this, "userInfo");
		// An empty id is sent when the user has never stored one.
		String sessionId = sharedPreferences.getString("sessionid", "");
		UserUtil.getBaoliaoReplyMe(sessionId, handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		PrintUtil.i(TAG, "onResume");
		SharedPreferences sp = SharedPrefsUtil.getInstance(this, "userInfo");
		// When the comment count is "0", the comment count, disclose count and msg_result are all
		// reset. Otherwise only disclose is reset, so a pending comment count survives. commit
		// writes synchronously.
		String comment = sp.getString("comment", "0");
		
		if("0".equals(comment)){
			sp.edit().putString("comment", "0").putString("disclose", "0").putInt("msg_result", 0).commit();
		}else{
			sp.edit().putString("disclose", "0").commit();
		}

	}
}
