/*
 * Shows a reported picture or video inside a WebView that loads a bundled asset page. onCreate
 * chooses the picture page or the video page, and initview sets cookies, configures the WebView
 * and loads it. The ShowPhoto object, exposed to page script as "android", hands over the media
 * URLs and lets the page close the activity. After each page load a script sets the first video
 * element's source and plays it. Fullscreen video is placed in a FullscreenHolder over the
 * window's decor view in landscape, and the back key leaves fullscreen first, then WebView
 * history, then the activity.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.PrintUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.umeng.analytics.MobclickAgent;

public class BaoLiaoDetailActivity extends Activity {
	private static final String TAG = "BaoLiaoDetailActivity";
	private WebView wv_bao_liao;
	private String picurl;
	private String picUri = "file:///android_asset/img/img.html";
	private String videourl;
	private String videoUri = "file:///android_asset/img/video.html";

	private String uri = "";

	/**
	 * Message 505 clears WebView history one second after each resume, removing entries recorded
	 * before it runs, so canGoBack in onKeyUp only sees later navigation.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 505:
				wv_bao_liao.clearHistory();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bao_liao_detail);
		Intent intent = getIntent();
		picurl = intent.getStringExtra("picurl");
		videourl = intent.getStringExtra("videourl");

		// A null or empty picurl selects the video page; otherwise the picture page is shown.
		if (TextUtils.isEmpty(picurl)) {
			uri = videoUri;
		} else {
			uri = picUri;
		}
		initview();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initview() {
		String channel_code = this.getPackageName();
		// The cookies are set for the asset URI before loading: the package name, the "uuid" from
		// the "android" preferences, and a fixed user_ref of 1.
		String userID = SharedPrefsUtil.getInstance(this, "android", 1).getString(
				"uuid", "");

		
		PrintUtil.i(TAG,"写入cookie的数据："+"\nchannel_code : "+channel_code+"\nuser_id : "+userID+"\nuser_ref : 1");
		NetUtil.syncCookie(uri, "channel_code=" + channel_code);
		NetUtil.syncCookie(uri, "user_id=" + userID);
		NetUtil.syncCookie(uri, "user_ref=1");

		wv_bao_liao = (WebView) findViewById(R.id.wv_bao_liao);
		WebSettings settings = wv_bao_liao.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);
		settings.setBlockNetworkImage(false);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		String settingua = settings.getUserAgentString();
		// The screen size is appended to the agent string: a 1080x1920 display adds
		// "_mac_os_1080:1920".
		settings.setUserAgentString(settingua + "_mac_os_" + width + ":"
				+ height);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		// This second cache-mode call replaces LOAD_DEFAULT set above, so pages load with no
		// cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setTextZoom(100);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		wv_bao_liao.setHorizontalScrollbarOverlay(true);
		wv_bao_liao.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv_bao_liao.setHorizontalScrollBarEnabled(false);
		wv_bao_liao.setBackgroundColor(Color.argb(0, 0, 0, 0));
		wv_bao_liao.addJavascriptInterface(new ShowPhoto(), "android");
		// The long press is consumed, so the WebView's default long-press handling never runs.
		wv_bao_liao.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		wv_bao_liao.loadUrl(uri);
		wv_bao_liao.setWebViewClient(new WebViewClient() {

			// Every link opens inside this same WebView rather than being handed to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every finished load, including the picture page, and points the first
				// video element at videourl before starting playback.
				wv_bao_liao
						.loadUrl("javascript:(function() { var videos = document.getElementsByTagName('video'); videos[0].src='"
								+ videourl + "';videos[0].play();})()");
			}
		});
		this.wv_bao_liao.setWebChromeClient(new WebChromeClient() {
			@Override
			public View getVideoLoadingProgressView() {
				// An empty full-size frame serves as the loading view for fullscreen video.
				final FrameLayout frameLayout = new FrameLayout(
						BaoLiaoDetailActivity.this);
				frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				return frameLayout;
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				showCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				hideCustomView();
			}

		});
	}

	private View customView;
	private FrameLayout fullscreenContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// Only one fullscreen view is kept. A second request is refused at once by reporting it
		// hidden to its own callback.
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}

		FrameLayout decor = (FrameLayout) this.getWindow().getDecorView();
		fullscreenContainer = new FullscreenHolder(BaoLiaoDetailActivity.this);
		fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
		decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
		customView = view;
		setStatusBarVisibility(false);
		customViewCallback = callback;
	}

	class ShowPhoto {
		@JavascriptInterface
		public void goBack() {
			BaoLiaoDetailActivity.this.finish();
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

	private void setStatusBarVisibility(boolean visible) {
		// The mask is always FLAG_FULLSCREEN, so visible=true clears the flag (value 0) and
		// visible=false sets it.
		int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void hideCustomView() {
		// Nothing to undo if no fullscreen view is shown. Otherwise the container is removed
		// before the WebView is told the view is hidden.
		if (customView == null) {
			return;
		}

		setStatusBarVisibility(true);
		FrameLayout decor = (FrameLayout) this.getWindow().getDecorView();
		decor.removeView(fullscreenContainer);
		fullscreenContainer = null;
		customView = null;
		customViewCallback.onCustomViewHidden();
		wv_bao_liao.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.sendEmptyMessageDelayed(505, 1000);
		// initview runs on every resume, re-syncing cookies and reloading the page that onPause
		// replaced with a blank one. On first launch the page is therefore loaded by onCreate and
		// loaded again here.
		initview();
		MobclickAgent.onPageStart("BaoLiaoDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// Replacing the page with a blank one stops any playing video while the activity is
		// paused.
		wv_bao_liao.loadUrl("about:blank");
		super.onPause();
		MobclickAgent.onPageEnd("BaoLiaoDetailActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key steps out in this order: leave fullscreen, go back in WebView history,
			// then close. Each step consumes the key.
			if (customView != null) {
				hideCustomView();
			} else if (wv_bao_liao.canGoBack()) {
				wv_bao_liao.goBack();
			} else {
				finish();
			}
			ret = true;
			break;
		default:
			ret = super.onKeyUp(keyCode, event);
			break;
		}
		return ret;
	}

	@SuppressLint("ClickableViewAccessibility")
	static class FullscreenHolder extends FrameLayout {

		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(
					android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	}
}
