/*
 * Collects a comment and submits it with a GET request carrying the session, article title,
 * article id and optional parent comment id. Network callbacks do not touch the views; they only
 * post message codes to MyHandler, which passes them to handlerBack on the main thread. Codes 100
 * and 101 report failure, and 103 means the server accepted the comment. When the page was opened
 * from the detail page, success triggers a second request for the first comment page. A positive
 * total there (102) opens CommentListActivity, while anything else (104) just closes the page.
 */
package com.torvolix.zsrm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.app.MyApplication;
import com.torvolix.zsrm.bean.DataFromJs;
import com.torvolix.zsrm.interfac.NetCallback;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论页面
 * 
 */
public class CommentActivity extends Activity {
	/**
	 * Created once per activity. It holds the activity only through a weak reference, so queued
	 * messages do not keep a finished activity reachable.
	 */
	private Handler mHandler = new MyHandler(this);

	private EditText et_comment;
	private TextView text_num;
	private Button btn_commit;

	/**
	 * globalid identifies the article. parent is the comment being replied to, and it is only sent
	 * when it is above 0.
	 */
	private int globalid, parent;
	private String sessionid;
	private int from;// 1 详情页评论 2、评论列表评论 3 子评论回复
	private String title;// 稿件标题

	/**
	 * handlerBack compares from only against FROMDETAIL. Every other value, including the default
	 * 0, takes the toast-and-finish path.
	 */
	private final int FROMDETAIL = 1, FROMCOMMENTLIST = 2, FROMCOMMENTDETAIL = 3;
	/**
	 * Input is not cut off at this length. Reaching it only turns the counter bold and red.
	 */
	private static final int MAX_LENGTH = 160;
	private static final String TAG = "CommentActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		MyApplication app = (MyApplication) getApplication();
		app.addActivity(this);
		// When app.normal is false a restart is requested, but the rest of onCreate still runs.
		if (!app.normal) {
			app.restartApp();
		}

		Intent intent = getIntent();
		globalid = intent.getIntExtra("globalid", 18877);
		parent = intent.getIntExtra("parent", 0);
		// When no session is stored this is an empty string, so a missing session is sent as an
		// empty value.
		sessionid = SharedPrefsUtil.getInstance(this, "userInfo").getString("sessionid", "");
		title = intent.getStringExtra("title");
		from = intent.getIntExtra("from", 0);
		et_comment = (EditText) findViewById(R.id.et_comment);
		text_num = (TextView) findViewById(R.id.text_num);
		btn_commit = (Button) findViewById(R.id.btn_commit);

		btn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The text is trimmed before the check, so whitespace-only input is rejected as
				// empty.
				String content = et_comment.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					MyToast.toast(CommentActivity.this, "输入不能为空");
					return;
				}
				if (sessionid == null || globalid < 0) {
					return;
				}
				// title and content are user text and must be encoded as query values
				String commiturl = "https://api.newsapp.example/api/" + "comment_v2.php" + "?session=" + sessionid
						+ "&title=" + Uri.encode(title) + "&globalid=" + globalid + "&content=" + Uri.encode(content)
						+ "&sitecode=" + DataFromJs.sitecode;
				// The default parent of 0 means a top-level comment, so the parameter is left out.
				if (parent > 0) {
					commiturl += "&parent=" + parent;
				}
				NetUtil.getNetGet(commiturl, new NetCallback() {

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// The body is read once. Status 1 posts 103; any other status, or a body
						// that is not valid JSON, posts 100.
						String string = response.body().string();
						try {
							JSONObject obj = new JSONObject(string);
							int status = obj.getInt("status");
							if (status == 1) {
								mHandler.sendEmptyMessage(103);
							} else {
								mHandler.sendEmptyMessage(100);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(100);
						}

					}

					@Override
					public void onNetStatus(boolean isConnection) {
						// Only a lost connection is turned into a message (101).
						if (!isConnection) {
							mHandler.sendEmptyMessage(101);
						}
					}

					@Override
					public void onFailure(Call call, Exception e) {
					}
				});

			}
		});

		et_comment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The count covers the untrimmed text, so spaces count too. For example, 160
				// characters shows "160/160字" in bold red.
				String content = et_comment.getText().toString();
				if (content.length() >= MAX_LENGTH) {
					text_num.getPaint().setFakeBoldText(true);
					text_num.setTextColor(Color.RED);
				} else {
					text_num.getPaint().setFakeBoldText(false);
					text_num.setTextColor(getResources().getColor(R.color.main_gray));
				}
				text_num.setText(content.length() + "/" + MAX_LENGTH + "字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 友盟统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	/**
	 * The codes arrive here on the main thread through MyHandler, so the toasts, activity starts
	 * and finish calls run where the UI allows them.
	 */
	private void handlerBack(Message msg) {
		switch (msg.what) {
		case 100:
			MyToast.toast(this, "评论提交 失败");
			break;
		case 101:
			MyToast.toast(this, "网络异常请检查网络");
			break;
		case 103:
			// Only a comment made from the detail page checks the comment count before deciding
			// whether to open the list.
			if (from == FROMDETAIL) {
				getCommentNum(globalid);
			} else {
				MyToast.toast(this, "您的评论已提交成功，正在审核中…");
				finish();
			}
			break;
		case 104:
			MyToast.toast(this, "您的评论已提交成功，正在审核中…");
			finish();
			break;

		case 102:
			MyToast.toast(this, "您的评论已提交成功，正在审核中…");
			Intent intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("globalid", globalid);
			startActivity(intent);
			finish();
			break;
		}
	}

	private void getCommentNum(int mGlobalid) {

		// Only the first page of 20 is requested, because only result.total is read. For example,
		// a total of 3 posts 102 and opens the list, while a total of 0, status 0, or unparsable
		// JSON posts 104.
		String commentListUrl = "http://api.newsapp.example/api/" + "comment_list_v2.php?" + "globalid=" + mGlobalid
				+ "&page=" + 1 + "&per_num=" + 20 + "&sitecode=" + DataFromJs.sitecode;
		NetUtil.getNetGet(commentListUrl, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String string = response.body().string();
				try {
					JSONObject obj = new JSONObject(string);
					int status = obj.getInt("status");
					if (status == 0) {
						mHandler.sendEmptyMessage(104);
					} else {
						JSONObject result = obj.getJSONObject("result");
						int total = result.getInt("total");
						if (total > 0) {
							mHandler.sendEmptyMessage(102);
						} else {
							mHandler.sendEmptyMessage(104);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(104);
				}

			}

			@Override
			public void onNetStatus(boolean isConnection) {
			}

			@Override
			public void onFailure(Call call, Exception e) {
			}
		});
	}

	private static class MyHandler extends Handler {
		private final WeakReference<CommentActivity> mWeakReference;

		public MyHandler(CommentActivity activity) {
			mWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the activity has been collected are dropped.
			if (mWeakReference.get() != null) {
				mWeakReference.get().handlerBack(msg);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity here. false is returned for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return false;
	}
}
