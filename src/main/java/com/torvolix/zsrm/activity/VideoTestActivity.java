/*
 * Shows a web page, whose address comes from the launching intent's "url" extra, in a WebView
 * placed inside a StateLayout that switches between loading, content and fail views. initView must
 * run before initData, because initData configures the WebView that initView looks up. The
 * page-load callbacks drive the StateLayout through the shared isFailed flag. Image GET requests
 * are answered from files under App.CacheDir, named by App.MD5.getMD5 of the URL plus .jpg or
 * .png. HTML5 fullscreen video is moved into a black overlay on the window's decor view in
 * landscape. onResume reloads the address and onPause swaps in about:blank, so the page restarts
 * each time the activity comes back to the front.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.ui.StateLayout;
import com.torvolix.zsrm.utils.App;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.PrintUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

@SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility", "DefaultLocale" })
public class VideoTestActivity extends Activity {
	private StateLayout stateLayout;
	private WebView wv_bao_liao;

	// Values returned to page script by ShowPhoto.showPicture and showVideo.
	private String picurl;
	private String videourl;
	// Set by onReceivedError or by an error title in onReceivedTitle; onPageFinished reads it to
	// pick the fail view, then clears it so the next load starts fresh.
	private boolean isFailed = false;
	// Address that is loaded on create and on every resume, and that the three cookies are written
	// for.
	private String uri = "";
	private static final String TAG = "VideoTestActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.state_layout);

		uri = getIntent().getStringExtra("url");
		PrintUtil.i(TAG, "直播地址：" + uri);

		initView();
		initData();
	}

	// Puts activity_video_test into the StateLayout, plays the loading image as a GIF, and wires
	// the replay button to reload the current page.
	private void initView() {
		stateLayout = (StateLayout) this.findViewById(R.id.state_layout);
		stateLayout.setContentView(getContentView());

		ImageView imageloading = (ImageView) stateLayout
				.findViewById(R.id.imageloading);
		Glide.with(this).load(R.drawable.loading_gif).asGif()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageloading);

		findViewById(R.id.image_replay).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						wv_bao_liao.reload();
					}
				});

		wv_bao_liao = (WebView) findView(R.id.wv_bao_liao);

	}

	private Object getContentView() {
		return R.layout.activity_video_test;
	}

	// Unchecked cast to the type the caller assigns to; a wrong target type fails with
	// ClassCastException at the call site.
	protected <T> T findView(int id) {
		return (T) stateLayout.findViewById(id);
	}

	@SuppressLint("NewApi")
	private void initData() {

		String channel_code = getPackageName();
		String user_id = SharedPrefsUtil.getInstance(this,
				"android", 1).getString("uuid", "");
		String user_ref = "1";

		PrintUtil.i(TAG, "写入cookie的数据：\nchannel_code : " + channel_code
				+ "\nuser_id : " + user_id + "\nuser_ref : " + user_ref);

		// The cookies are passed to NetUtil.syncCookie before the first loadUrl below; user_id is
		// the stored uuid, or empty if none is stored.
		NetUtil.syncCookie(uri, "channel_code=" + channel_code);
		NetUtil.syncCookie(uri, "user_id=" + user_id);
		NetUtil.syncCookie(uri, "user_ref=1");

		// 获取webview的设置
		WebSettings settings = wv_bao_liao.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		// 开启js交互
		settings.setJavaScriptEnabled(true);
		// 不阻塞网络图片
		settings.setBlockNetworkImage(false);

		// 获取手机分辨率
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 分辨率宽度
		int dis_width = dm.widthPixels;
		// 分辨率高度
		int dis_height = dm.heightPixels;

		// 加入平台标识
		String ua = settings.getUserAgentString();
		// Appends the screen size to the user agent, so a 1080x1920 display gives ua +
		// "_mac_os_1080:1920"; widthPixels follows the current orientation.
		settings.setUserAgentString(ua + "_mac_os_"
				+ Integer.toString(dis_width) + ":"
				+ Integer.toString(dis_height));
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 开启缓存功能
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// 辅助webview设置
		settings.setUseWideViewPort(true);
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);

		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		settings.setTextZoom(100);
		// Remote debugging of page content follows App.DEBUG; the call exists only from KITKAT on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(App.DEBUG);
		}

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// 滚动条
		wv_bao_liao.setHorizontalScrollbarOverlay(true);
		wv_bao_liao.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv_bao_liao.setHorizontalScrollBarEnabled(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(App.DEBUG);
		}

		// Fully transparent, so the layout behind the WebView shows until the page paints.
		wv_bao_liao.setBackgroundColor(Color.argb(0, 0, 0, 0));

		// 向webview中添加对象用于js调用
		wv_bao_liao.addJavascriptInterface(new ShowPhoto(), "android");

		// 实现长按不出来东西
		wv_bao_liao.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// onResume, which runs after onCreate, loads this same address again.
		wv_bao_liao.loadUrl(uri);

		stateLayout.showContentView();

		wv_bao_liao.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Only marks the failure; onPageFinished reads the flag to keep the fail view and
				// reset it.
				isFailed = true;
				stateLayout.showFailView();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				stateLayout.showLoadingView();

				// Timing is closed by NetUtil.endLoadTime only on a load that finishes without
				// failure.
				NetUtil.startLoadTime();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (isFailed) {
					stateLayout.showFailView();
					isFailed = false;
				} else {
					// Focus lets the page take key input, and then the page's own autoPlay
					// function is called to start playback.
					boolean request = view.requestFocus();
					PrintUtil.i(TAG, "焦点是否请求成功：" + request);
					wv_bao_liao.loadUrl("javascript:autoPlay()");

					stateLayout.showContentView();

					NetUtil.endLoadTime("直播详情页", view.getUrl());
				}
			}

			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					WebResourceRequest request) {
				// Only GET requests go to the image cache; any other request returns null, so the
				// WebView fetches it itself.
				WebResourceResponse rr = null;
				if (request != null && request.getUrl() != null
						&& request.getMethod().equalsIgnoreCase("get")) {
					String tmpurl = request.getUrl().toString();
					rr = getWebResourceResponse(tmpurl);
				}
				return rr;
			}

			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				WebResourceResponse rr = null;
				// Callback for older platforms that gets only a URL; any URL starting with http,
				// which includes https, goes to the image cache.
				if (!TextUtils.isEmpty(url)
						&& Uri.parse(url).getScheme() != null) {
					if (url.startsWith("http") || url.startsWith("https")) {
						rr = getWebResourceResponse(url);
					}
				}
				return rr;
			}

		});

		wv_bao_liao.setWebChromeClient(new WebChromeClient() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// A title counts as an error only when it is non-empty and NetUtil.isError reports
				// it.
				boolean isError = NetUtil.isError(title);
				if (!TextUtils.isEmpty(title)) {
					if (isError) {
						isFailed = true;
					}
				}
				PrintUtil.i(TAG, "文章标题：" + title);
			}

			@Override
			public View getVideoLoadingProgressView() {
				// An empty full-size frame is shown while video buffers, in place of the default
				// progress view.
				FrameLayout frameLayout = new FrameLayout(
						VideoTestActivity.this);
				frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				return frameLayout;
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// 应用全屏
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				showCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				// 取消全屏
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				hideCustomView();
			}

		});

		
	}

	// Non-null only while HTML5 video is fullscreen; the back key and hideCustomView test it.
	private View customView;
	private FrameLayout fullscreenContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;

	// Black backdrop for fullscreen video that consumes every touch, so nothing beneath it reacts.
	static class FullscreenHolder extends FrameLayout {

		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}

	}

	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	// If a custom view is already showing, the new one is declined by calling its callback at
	// once. Otherwise the video view goes into a FullscreenHolder over the whole decor view, the
	// status bar is hidden, and the callback is kept for hideCustomView.
	private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}

		FrameLayout decor = (FrameLayout) getWindow().getDecorView();
		fullscreenContainer = new FullscreenHolder(VideoTestActivity.this);
		fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
		decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
		customView = view;
		setStatusBarVisibility(false);
		customViewCallback = callback;
	}
	private void setStatusBarVisibility(boolean visible) {
		// FLAG_FULLSCREEN is the mask, so 0 clears that flag and the flag sets it, leaving other
		// window flags untouched.
		int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	// Undoes showCustomView: shows the status bar, removes the holder, and clears customView so a
	// later fullscreen request is accepted. Then it tells the WebView the view is gone.
	private void hideCustomView() {
		if (customView == null) {
			return;
		}

		setStatusBarVisibility(true);
		FrameLayout decor = (FrameLayout) getWindow().getDecorView();
		decor.removeView(fullscreenContainer);
		fullscreenContainer = null;
		customView = null;
		customViewCallback.onCustomViewHidden();
		wv_bao_liao.setVisibility(View.VISIBLE);
	}

	// Exposed to page script as android: goBack closes the activity, and the other two return the
	// stored picture and video addresses.
	class ShowPhoto {

		@JavascriptInterface
		public void goBack() {
			finish();
		}

		@JavascriptInterface
		public String showPicture() {
			return picurl;
		}

		@JavascriptInterface
		public String showVideo() {
			return videourl;
		}

	}

	// Handles a URL whose lowercased last path segment contains image_td.php, .jpg or .png;
	// ".../a/B.PNG?x=1" gives segment b.png, so the cache name is getMD5(url) + ".png" with type
	// image/png. When that file is absent, NetUtil.downloadFile's response is returned directly;
	// if it throws, the cached file is still tried. Any other URL returns null.
	private WebResourceResponse getWebResourceResponse(String priviteUrl) {
		WebResourceResponse wrr = null;
		if (Uri.parse(priviteUrl).getLastPathSegment() != null) {
			// 文件名称
			String filename = Uri.parse(priviteUrl).getLastPathSegment()
					.trim().toLowerCase();
			String strMd5 = App.MD5.getMD5(priviteUrl);
			if (filename.contains("image_td.php") || filename.contains(".jpg")
					|| filename.contains(".png")) {
				// image_td.php carries no extension, so it keeps these jpg defaults.
				String filename_ext = ".jpg", type = "image/jpg";
				if (filename.contains(".jpg")) {
					filename_ext = ".jpg";
					type = "image/jpg";
				}
				if (filename.contains(".png")) {
					filename_ext = ".png";
					type = "image/png";
				}

				File file = new File(App.CacheDir + strMd5 + filename_ext);
				if (!file.exists())// 是否存在改文件
				{
					try {
						return NetUtil
								.downloadFile(type, priviteUrl,
										App.CacheDir, strMd5 + filename_ext);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				wrr = getWebResourceResponse(App.CacheDir, strMd5
						+ filename_ext);
			}
		}
		return wrr;
	}

	@SuppressLint("NewApi")
	private WebResourceResponse getWebResourceResponse(String filepath,
			String fileName) {
		// The type comes from the name alone: .png gives image/png, and anything else gives
		// image/jpg. A missing file is logged and null is returned, so the WebView loads the
		// resource itself.
		WebResourceResponse tmpwebresourcerespnose = null;
		String type = "image/jpg";
		if (fileName.contains(".png")) {
			type = "image/png";
		}
		try {
			FileInputStream fileinputstream = new FileInputStream(filepath
					+ "/" + fileName);
			tmpwebresourcerespnose = new WebResourceResponse(type, "UTF-8",
					fileinputstream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return tmpwebresourcerespnose;
	}

	@Override
	protected void onResume() {

		super.onResume();
		// 延迟一秒清除浏览历史
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				wv_bao_liao.clearHistory();
			}
		}, 1000);
		wv_bao_liao.loadUrl(uri);
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the reload in onResume; replacing the page unloads it while the activity is
		// hidden.
		wv_bao_liao.loadUrl("about:blank");
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (customView != null) {
				hideCustomView();
			}
			else if(wv_bao_liao.canGoBack()){
				wv_bao_liao.goBack();
			} else {
				finish();
			}
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

}
