/*
 * Shows the replies that other users made to the current user's comments. initData passes the
 * stored session id to UserUtil.getCommentReplyMe, which sends its result to handler as message
 * 118 with the JSON string in msg.obj. The handler removes the loading dialog, maps the JSON with
 * Gson into a CommentReplyMeBean and builds a CommentReplyMeAdapter when status is 1; otherwise it
 * shows a toast. onResume clears the "comment" flag in the userInfo preferences, and also resets
 * disclose and msg_result when disclose is "0".
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.adapter.CommentReplyMeAdapter;
import com.torvolix.zsrm.bean.CommentReplyMeBean;
import com.torvolix.zsrm.ui.MyDialog;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.utils.App;
import com.torvolix.zsrm.utils.PrintUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.torvolix.zsrm.utils.UserUtil;

public class CommentReplyActivity extends Activity implements View.OnClickListener {
	private ImageView backIv;
	private ListView mListView;
	private CommentReplyMeAdapter mAdapter;
	private MyDialog myDialog;
	private CommentReplyMeBean mCommmentReplyMeBean;
	public static final String TAG = "CommentReplyActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_replay);
		initView();
		initData();
	}

	private void initView() {
		backIv = (ImageView) findViewById(R.id.img_back_acr);
		backIv.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_comment_reply_acr);
		myDialog = new MyDialog(this);
		// The loading dialog stays up until message 118 is handled.
		myDialog.loadDialog("加载中...");
	}

	private void initData() {
		SharedPreferences sp = SharedPrefsUtil.getInstance(this, "userInfo");
		String sessionId = sp.getString("sessionid", "");
		// Logged URL with the session masked
		String urlStr = "http://api.newsportal.example/api/my_comment.php?session="
				+ "***" + "&page=1&per_num=99&sitecode="
				+ App.SITECODE;
		PrintUtil.i(TAG, urlStr);
		// The request itself uses the real session id; only code 118 is handled below.
		UserUtil.getCommentReplyMe(sessionId, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back_acr:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PrintUtil.i(TAG, "onResume");
		SharedPreferences sp = SharedPrefsUtil.getInstance(this, "userInfo");
		String disClose = sp.getString("disclose", "0");
		// When disclose is "0", msg_result is zeroed along with the comment flag; otherwise only
		// the comment flag is cleared.
		if ("0".equals(disClose)) {
			sp.edit().putString("comment", "0").putString("disclose", "0")
					.putInt("msg_result", 0).commit();
		} else {
			sp.edit().putString("comment", "0").commit();// 清除红点
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 118:
				PrintUtil.i("devlog", "评论回复我的列表" + (String) msg.obj);
				myDialog.removeDialog();
				Gson gson = new Gson();
				try {
					// A parse exception keeps the earlier value, null on first load, which leads
					// to the no-data toast.
					mCommmentReplyMeBean = gson.fromJson((String) msg.obj,
							CommentReplyMeBean.class);
				} catch (Exception e) {
					PrintUtil.i(TAG, "数据解析异常");
				}
				if (mCommmentReplyMeBean != null && mCommmentReplyMeBean.getStatus() == 1) {
					// The adapter also receives the ListView and the dialog along with the parsed
					// bean.
					mAdapter = new CommentReplyMeAdapter(
							CommentReplyActivity.this, mCommmentReplyMeBean,
							mListView, myDialog);
					mListView.setAdapter(mAdapter);
				} else {
					MyToast.toast(CommentReplyActivity.this,"暂无数据");
				}
				break;

			default:
				break;
			}
		}
	};
}
