/*
 * Shows a web page whose address comes from the launching intent's "url" extra, inside a
 * StateLayout that switches between loading, content and failure views. onCreate sets three
 * cookies for that address and builds the views, then judgeNetWork probes the address with a GET.
 * The probe's callback posts 400 or 404 to the handler, which either sets up and loads the WebView
 * through initData or shows the failure view. While pages load, the WebViewClient drives the state
 * views and answers image GETs from a local file cache keyed by a digest of the URL, downloading
 * missing files first.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.app.MyApplication;
import com.torvolix.zsrm.interfac.NetCallback;
import com.torvolix.zsrm.ui.StateLayout;
import com.torvolix.zsrm.utils.App;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.PrintUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

@SuppressLint({ "DefaultLocale", "SetJavaScriptEnabled", "HandlerLeak" })
public class ShowPushActivity extends Activity {
	private static final String TAG = ShowPushActivity.class.getSimpleName();
	private StateLayout stateLayout;
	private WebView webview_empty;
	private boolean isFailed = false;
	private String url = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.state_layout);
		MyApplication app = (MyApplication) getApplication();
		app.addActivity(ShowPushActivity.this);
		// When the application's normal flag is false the app is asked to restart, yet the rest of
		// onCreate still runs.
		if (!app.normal) {
			app.restartApp();
		}

		url = getIntent().getStringExtra("url");
		String channel_code = getPackageName();
		String user_id = SharedPrefsUtil.getInstance(ShowPushActivity.this, "android", 1)
                .getString("uuid", "");
		String user_ref = "1";
		PrintUtil.i(TAG, "写入cookie的数据：\nchannel_code : " + channel_code + "\nuser_id : "
				+ user_id + "\nuser_ref : " + user_ref);
		// Cookies are written before the probe and the page load so both carry them; user_id is an
		// empty string when no uuid has been stored.
		NetUtil.syncCookie(url, "channel_code=" + channel_code);
		NetUtil.syncCookie(url, "user_id=" + user_id);
		NetUtil.syncCookie(url, "user_ref=" + user_ref);
		initView();
		judgeNetWork();

	}
	private void initView() {
		stateLayout = (StateLayout) findViewById(R.id.state_layout);
		// getContentView hands back a layout id, which the StateLayout uses as its content view.
		stateLayout.setContentView(getContentView());
		ImageView imageloading = stateLayout.findViewById(R.id.imageloading);
		Glide.with(this).load(R.drawable.loading_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageloading);
		// The replay button reruns the network probe, so a later success reaches initData again.
		findViewById(R.id.image_replay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				judgeNetWork();
			}
		});

		// The WebView is looked up through stateLayout, so it only exists after the content view
		// has been set two lines above.
		webview_empty = (WebView) findView(R.id.webview_empty);
	}
	// Network callbacks can arrive on worker threads; sending 400 or 404 here moves the view
	// changes onto the thread that built the activity.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 400:// 访问成功
					initData();
					break;
				case 404:// 访问失败
					stateLayout.showFailView();
					break;
			}
		}
	};
	private void judgeNetWork() {
		NetUtil.getNetGet(url, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					handler.sendEmptyMessage(400);
				} else {
					handler.sendEmptyMessage(404);
				}
			}

			@Override
			public void onNetStatus(boolean connection) {
				// Only a lost connection is reported here; a live connection sends nothing and
				// leaves the outcome to onResponse or onFailure.
				if (!connection) {
					handler.sendEmptyMessage(404);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(404);
			}
		});
	}
	// Runs on every successful probe, so a replay sets up the same WebView again and reloads the
	// address.
	@SuppressLint("NewApi")
	protected void initData() {
		WebSettings settings = webview_empty.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);
		settings.setBlockNetworkImage(false);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		String userAgentString = settings.getUserAgentString();
		// For example, a 1080x1920 screen turns the agent string into the default agent followed
		// by "_mac_os_1080:1920".
		settings.setUserAgentString(userAgentString + "_mac_os_"
				+ Integer.toString(width) + ":" + Integer.toString(height));
		settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置初始缓冲模式
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true); // 开启 database storage API
		// getDirPath picks external storage when it is mounted and the app files directory
		// otherwise.
		settings.setDatabasePath(getDirPath()); // 设置数据库路径
		settings.setTextZoom(100);
		// 设置渲染优先级
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview_empty.setHorizontalScrollbarOverlay(true);
		webview_empty.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webview_empty.setHorizontalScrollBarEnabled(false);
		// 设置背景颜色透明
		webview_empty.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// 禁用长按事件
		webview_empty.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView shows no context menu.
				return true;
			}
		});
		webview_empty.loadUrl(url);
		webview_empty.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView instead of being passed to another
				// app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				// onPageFinished is still called after an error; isFailed carries the error over
				// so that it shows the failure view and not the content.
				isFailed = true;
				stateLayout.showFailView();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				stateLayout.showLoadingView();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (isFailed) {
					stateLayout.showFailView();
					// The flag is cleared so the next page load starts out as a success.
					isFailed = false;
				} else {
					stateLayout.showContentView();
				}
			}

			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				WebResourceResponse tmpwebresourcerespnose = null;
				// A null return lets the WebView fetch the resource itself, which is what happens
				// for non-GET requests and requests without a URL.
				if (request == null || request.getUrl() == null
						|| !request.getMethod().equalsIgnoreCase("get")) {
					return tmpwebresourcerespnose;
				}
				String tmpurl = request.getUrl().toString();
				tmpwebresourcerespnose = getWebResourceResponse(tmpurl);
				return tmpwebresourcerespnose;
			}

			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				WebResourceResponse tmpwebresourcerespnose = null;
				// This older overload passes on only http or https addresses that have a scheme;
				// all others return null and load normally.
				if (TextUtils.isEmpty(url) || Uri.parse(url).getScheme() == null) {
					return tmpwebresourcerespnose;
				}
				if (!url.startsWith("http") && !url.startsWith("https"))
					return tmpwebresourcerespnose;
				tmpwebresourcerespnose = getWebResourceResponse(url);
				return tmpwebresourcerespnose;
			}
		});
	}


	// Only URLs whose last path segment, trimmed and lowercased, contains image_td.php, .jpg or
	// .png are served from the cache; every other URL returns null. For example, "logo.PNG"
	// becomes "logo.png" and is stored as digest + ".png" with type image/png. image_td.php alone
	// defaults to ".jpg", and when both extensions appear .png wins because it is checked last.
	private WebResourceResponse getWebResourceResponse(String priviteUrl) {
		WebResourceResponse tmpwebresourcerespnose = null;
		if (Uri.parse(priviteUrl).getLastPathSegment() == null)
			return tmpwebresourcerespnose;
		String filename = Uri.parse(priviteUrl).getLastPathSegment().trim()
				.toLowerCase();
		String strMd5 = App.MD5.getMD5(priviteUrl);
		if (filename.contains("image_td.php") || filename.contains(".jpg")
				|| filename.contains(".png")) {
			String filename_ext = ".jpg";
			String contentType = "image/jpg";
			if (filename.contains(".jpg")) {
				filename_ext = ".jpg";
				contentType = "image/jpg";
			}
			if (filename.contains(".png")) {
				filename_ext = ".png";
				contentType = "image/png";
			}

			File file = new File(App.CacheDir + strMd5 + filename_ext);
			if (!file.exists()) {
				try {
					// On a cache miss the download's own response is returned. If the download
					// throws, the code falls through to read the cache file, which yields null
					// when the file is still absent.
					return NetUtil.downloadFile(contentType, priviteUrl,
							App.CacheDir, strMd5 + filename_ext);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			tmpwebresourcerespnose = getWebResourceResponse(App.CacheDir,
					strMd5 + filename_ext);
		}
		return tmpwebresourcerespnose;
	}
	// Picks the MIME type from the file name the same way, then opens the file; a missing file
	// gives null, so the WebView falls back to the network. The open stream is passed to the
	// WebResourceResponse for the WebView to read.
	@SuppressLint("NewApi")
	private WebResourceResponse getWebResourceResponse(String filepath,
													   String filename) {
		WebResourceResponse tmpwebresourcerespnose = null;
		String contentType = "image/jpg";
		if (filename.contains(".jpg")) {
			contentType = "image/jpg";
		}
		if (filename.contains(".png")) {
			contentType = "image/png";
		}
		try {
			FileInputStream fileinputstream = new FileInputStream(filepath
					+ "/" + filename);
			tmpwebresourcerespnose = new WebResourceResponse(contentType,
					"UTF-8", fileinputstream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return tmpwebresourcerespnose;
	}




	private Object getContentView() {
		return R.layout.activity_empty;
	}
	protected <T> T findView(int id) {
		// The cast is unchecked: asking for the wrong view type fails with a ClassCastException at
		// the caller's assignment.
		return (T) stateLayout.findViewById(id);
	}
	/**
	 * 获取WebView缓存目录
	 */
	public String getDirPath() {
		String cacheDirPath;
		// SD是否存在
		boolean isExternalStorageState = android.os.Environment
				.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED);

		// Both branches end in "/webcache", either under external storage or under the app's files
		// directory.
		if (isExternalStorageState) {
			// 外部缓存路径
			cacheDirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/webcache";
		} else {
			// 内部缓存路径
			cacheDirPath = this.getFilesDir().getAbsolutePath() + "/webcache";
		}
		return cacheDirPath;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The page-start and resume calls are paired with the page-end and pause calls in onPause.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back first walks the WebView's history; only on the first page does it open
			// MainActivity and finish, and the event is still passed to super.
			if (webview_empty.canGoBack()) {
				webview_empty.goBack();
				return true;
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
