/*
 * Diagnostic screen that times GET requests to fixed pages and images chosen by buttons, and
 * uploads a local log file. onClick picks a URL from the button id, records startTime and sends
 * the request; a successful response posts message 1 with the end time, and the handler adds the
 * elapsed time to the text view. The upload button instead sends log.txt through UserUtil.upData
 * with this handler. A message 117 reply deletes the log when rType is 0 and closes the progress
 * dialog two seconds later.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.interfac.NetCallback;
import com.torvolix.zsrm.ui.MyDialog;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.utils.App;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.UserUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TestNetActivity extends Activity {

	private MyDialog mDialog;
	private TextView mTextView;
	private String url = "";
	/**
	 * These times are static and overwritten on every click, so overlapping requests all measure
	 * from the latest click.
	 */
	private static long startTime = 0;
	private static long endTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_net);
		
		
		initView();

	}

	private void initView() {

		mTextView = (TextView) findViewById(R.id.tv_info_tna);
		mDialog = new MyDialog(TestNetActivity.this);
		
	}

	/**
	 * An unknown button id leaves url unchanged, so the previous address is requested again, or an
	 * empty one on the first click.
	 */
	public void onClick(View v) {
		String imgSize = "";
		mTextView.setText("");
		switch (v.getId()) {
		// 新浪
		case R.id.bt_sina_tna:
			url = "http://weibo.com/";
			break;
		// 百度
		case R.id.bt_baidu_tna:
			url = "http://www.baidu.com";
			break;
		// 搜狐
		case R.id.bt_souhu_tna:
			url = "http://www.sohu.com/";
			break;

		// 新浪IMG
		case R.id.bt_sina_img_tna:
			url = "http://img.t.sinajs.cn/t6/style/images/global_nav/WB_logo.png?*";
			// imgSize is only set for the image buttons and is appended after the address.
			imgSize = "\n图片大小：2.5k";
			break;
		// 百度IMG
		case R.id.bt_baidu_img_tna:
			url = "https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superman/img/logo_top_ca79a146.png";
			imgSize = "\n图片大小：1.6k";
			break;
		// 搜狐IMG

		case R.id.bt_souhu_img_tna:
			url = "http://news.sohu.com/upload/itoolbar/index/toolbar_logo.png";
			imgSize = "\n图片大小：2.6k";
			break;

		// 导航
		case R.id.bt_daohang_tna:
			url = "http://app.newsportal.example/api/append_nodes.php";
			break;

		// 上传
		case R.id.bt_upload_tna:
			final File file = new File(App.UserInfo, "log.txt");
			if (file.exists()) {
				mDialog.loadDialog("正在上传");

				// The upload goes ahead only when saveBriefMemory returns true; otherwise the
				// dialog opened above is removed and a failure toast is shown.
				boolean getMemory = NetUtil.saveBriefMemory();
				if (getMemory) {
					UserUtil.upData(
							"http://203.0.113.10/info/postcorrection.php",
							file, handler);
				} else {
					mDialog.removeDialog();
					MyToast.toast(this, "数据上传失败");
				}
			} else {
				MyToast.toast(this, "无日志文件");
				// 延迟后删除日志文件
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (file.exists()) {
							file.delete();
						}
					}
				}).start();
			}


			// Returning here skips the timed request below.
			return;

		default:
			break;
		}

		mTextView.append("加载网址：" + url + imgSize);

		startTime = System.currentTimeMillis();
		mTextView.append("\n加载开始：" + startTime);
		NetUtil.getNetGet(url, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// An unsuccessful response sends no message and shows no toast.
				if(response.isSuccessful()) {
					endTime = System.currentTimeMillis();
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = endTime;
					handler.sendMessage(msg);
				}

			}

			@Override
			public void onNetStatus(boolean connection) {
				if (!connection) {
					// A lost connection reuses onFailure with null arguments, which only shows the
					// failure toast.
					onFailure(null, null);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				// The toast is posted to the UI thread because the failure callback can run on a
				// worker thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						MyToast.toast(TestNetActivity.this, "加载失败");
					}
				});
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				long temp = (Long) msg.obj;
				// For example, a start of 1000 and an end of 1350 shows "350ms".
				long sub = temp - startTime;
				mTextView.append("\n加载结束：" + temp);
				mTextView.append("\n加载耗时：" + sub + "ms");
			} else if (msg.what == 117) {
				String str = (String) msg.obj;
				int rType;
				try {
					JSONObject json = new JSONObject(str);
					// optInt gives 0 when rType is missing, so a reply without it also deletes the
					// log; a reply that is not JSON keeps it.
					rType = json.optInt("rType");
					if (rType == 0) {
						File file = new File(App.UserInfo, "log.txt");
						if (file.exists()) {
							file.delete();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog is closed two seconds later from a background thread that posts back
				// to the UI thread, whether the reply parsed or not.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(2000);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mDialog.removeDialog();
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

		}
	};

}
