/*
 * Shows one article or video page of the app's site in a WebView inside a state layout that
 * switches between loading, failure and content views, with a bottom bar for commenting,
 * collecting and sharing. The page talks back through a JavaScript bridge registered as "detail".
 * The bridge pushes the page's title, id, type and links into the static DataFromJs fields, which
 * the bar's click handler, the pause and destroy hooks and video playback later read. Calls from
 * the bridge thread and from network callbacks are routed through a handler, so view changes
 * happen in handlerBack on the main thread. Image requests are answered from a local file cache
 * keyed by the MD5 of their URL, and video pages resume from a saved play position.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.bean.AllHistoryBean.ResultBean.ListBean;
import com.torvolix.zsrm.bean.DataFromJs;
import com.torvolix.zsrm.interfac.NetCallback;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.ui.StateLayout;
import com.torvolix.zsrm.utils.App;
import com.torvolix.zsrm.utils.CommentUtil;
import com.torvolix.zsrm.utils.CommentUtil.CommentDialogListener;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.PrintUtil;
import com.torvolix.zsrm.utils.ShareUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.torvolix.zsrm.utils.TimeUtil;
import com.torvolix.zsrm.utils.UserUtil;
import com.torvolix.zsrm.utils.WatchHistoryUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens for clicks on the comment bar, the collect icon and the share icon itself,
 * and onClick dispatches on the view id.
 */
@SuppressLint("DefaultLocale")
public class DetailActivity extends Activity implements OnClickListener {

	private static final String TAG = "DetailActivity";
	/**
	 * Page address. It is set once in onCreate from the launching URI or intent extra, and is then
	 * used as the reference host for link handling, as the cookie target and as the url stored
	 * with history and comments.
	 */
	private String url;
	/**
	 * Set by onReceivedError or by an error-looking page title. onPageFinished reads and resets
	 * it, so the failure view wins over the content view for that load.
	 */
	private boolean isFailed = false;
	/**
	 * Start and end of the load-time measurement that message 500 compares in handlerBack.
	 */
	private long startLoadTime = 0;
	private long endLoadTime = 0;
	private WebView mWebView;
	private StateLayout stateLayout;
	private RelativeLayout rl_comment;
	private TextView tv_comment_hint;
	private ImageView image_collect;
	private ImageView image_share;
	/**
	 * Set when a failed load finishes; message 500 keeps polling while it is false.
	 */
	private boolean loadFinish = false;
	private TextView tv_cmmment_num;
	private boolean isPause = false;
	private SharedPreferences sp;
	private String sessionId;
	private boolean loginstatus;
	/**
	 * Comment input dialog last shown by commitComment; message 103 dismisses it after a
	 * successful post.
	 */
	private Dialog inputComment;
	/**
	 * True while the page reports no comments; commitComment then uses the first-comment hint
	 * instead of a reply hint.
	 */
	private boolean isFirst = true;
	/**
	 * Saved play position passed by the caller as a string and spliced directly into the playVideo
	 * call for logged-in users.
	 */
	private String currentLength;
	private String userId;
	/**
	 * The handler is created on the main thread during construction, so its messages are handled
	 * on the main looper and handlerBack may touch views.
	 */
	private Handler handler = new MyHandler(this);

	/**
	 * Holds the activity weakly so delayed messages such as 505, 400 or 500 do not keep a finished
	 * activity in memory; a message that arrives after the activity is collected is dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<DetailActivity> mWeakReference;

		public MyHandler(DetailActivity activity) {
			mWeakReference = new WeakReference<DetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mWeakReference.get() != null) {
				mWeakReference.get().handlerBack(msg);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.state_layout);
		sp = SharedPrefsUtil.getInstance(this, "userInfo");
		// A deep-link URI carries the page in its url query parameter, and a relative path is
		// prefixed with the app's own host; an in-app launch passes the full address as the url
		// extra instead.
		Uri uri = getIntent().getData();
		Intent intent = getIntent();
		if (uri != null) {
			url = uri.getQueryParameter("url");
			if (url != null && !url.startsWith("http")) {
				url = "http://app.newsportal.example" + url;
			}
		} else {
			url = intent.getStringExtra("url");
		}
		currentLength = intent.getStringExtra("currentLength");
		PrintUtil.i(TAG, "详情页地址：" + url);
		initView();
		// Only URI launches are checked. A missing url, or one whose scheme is not http or https
		// or whose host is not the app's host, closes the activity before any cookie is written or
		// page loaded. A full http address on another host passes the prefix step unchanged and is
		// rejected here. initView has already run, so the views exist even when finish is taken.
		if (uri != null && (url == null || !isAppHostUrl(url))) {
			finish();
			return;
		}
		initData();
	}

	/**
	 * Scheme and host are compared case-insensitively; a link without a host gives null from
	 * getHost, which equalsIgnoreCase treats as a mismatch.
	 */
	private static boolean isAppHostUrl(String link) {
		Uri target = Uri.parse(link);
		String scheme = target.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& "app.newsportal.example".equalsIgnoreCase(target.getHost());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
		// Message 505 clears the WebView history one second after each resume.
		handler.sendEmptyMessageDelayed(505, 1000);	// 清除网页历史记录
		// Login state and session are reread on every resume because the login screen can be
		// opened from this page and the user may come back logged in.
		loginstatus = sp.getBoolean("loginstatus", false);
		sessionId = sp.getString("sessionid", "");
		userId = sp.getString("userid", "");
		// The local sp shadows the field; the flag goes to the currentPager preferences and is
		// written synchronously with commit.
		SharedPreferences sp = SharedPrefsUtil.getInstance(this, "currentPager");
		sp.edit().putBoolean("isDetailShow", true).commit();
	}
	
	@Override
	protected void onPause() {	
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		// Only video pages (type 3 from the bridge) get a stopPlay call, posted to the WebView's
		// thread. DataFromJs is static, so the type is whatever the last page reported.
		if (DataFromJs.mType == 3) {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:stopPlay()");
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both steps are posted, so they run after onDestroy returns and in order: a video page is
		// first blanked to stop playback, then the WebView is destroyed.
		if (DataFromJs.mType == 3) {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("about:blank");
				}
			});
		}
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mWebView.destroy();
			}
		});
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initData() {
		sp = SharedPrefsUtil.getInstance(this, "userInfo");
		String channelCode = getPackageName();
		String uuid = SharedPrefsUtil.getInstance(this, "android", 1).getString("uuid", "");
		PrintUtil.i(TAG, "写入cookie的数据：\nchannel_code : " + channelCode +
				"\nuser_id : " + uuid + "\nuser_ref : 1");
		// The cookies are attached to the page's url before loadUrl, so the first request already
		// carries the package name, the stored uuid and the fixed user_ref value.
		NetUtil.syncCookie(url, "channel_code=" + channelCode);
		NetUtil.syncCookie(url, "user_id=" + uuid);
		NetUtil.syncCookie(url, "user_ref=1");

		WebSettings settings = mWebView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");//设置网页默认编码格式
		settings.setJavaScriptEnabled(true);
		settings.setBlockNetworkImage(false);//不阻止加载网络图片
		DisplayMetrics dm = getResources().getDisplayMetrics();
        int mScreenWidth=dm.widthPixels;
        int mScreenHeight=dm.heightPixels;
		String userAgentString = settings.getUserAgentString();
		// Appends the screen size to the user agent so the page can read the device dimensions;
		// for a 1080 by 1920 display the suffix is _mac_os_1080:1920.
		settings.setUserAgentString(userAgentString + "_mac_os_"+Integer.toString(mScreenWidth)+":"+Integer.toString(mScreenHeight));
		settings.setDomStorageEnabled(true);//是否开启DOM存储API权限
		settings.setDatabaseEnabled(true);//是否开启数据库API权限
		settings.setUseWideViewPort(true);//是否支持viewport
		settings.setAllowFileAccess(true);//是否开启文件读取权限
		settings.setSupportZoom(true);//是否支持放大缩小功能
		settings.setLoadWithOverviewMode(true);//是否支持加载画面等比缩放，必须与setUseWideViewPort一起使用
		// Pages are never served from the WebView's HTTP cache; images instead go through
		// shouldInterceptRequest and the file cache below.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置页面缓存模式
		settings.setTextZoom(100);
		settings.setRenderPriority(RenderPriority.HIGH);//设置最大的渲染优先级
		mWebView.setHorizontalScrollbarOverlay(true);//设置水平滚动条为覆盖模式
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//设置滚动条风格
		mWebView.setHorizontalScrollBarEnabled(false);//是否开启水平滚动条
		// Database storage goes under getDirPath, which prefers external storage.
		settings.setDatabasePath(getDirPath());//设置数据库路径
		mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));//设置背景颜色透明
		// 注册JS接口，网页中的别名为detail
		mWebView.addJavascriptInterface(new JsAndroid(), "detail");

		// 关闭长按复制和选择
		mWebView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Consuming every long click suppresses text selection and the copy menu.
				return true;
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote debugging of page content follows the app's debug flag. The API check is
			// needed because this call exists only from KitKat on.
			mWebView.setWebContentsDebuggingEnabled(App.DEBUG);	// 调试模式下开启网页调试
		}
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new WebViewClient() {	@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// DetailActivity.this.url is the page address, while the parameter of the same
				// name is the clicked link. Links on another host go to the system via
				// ACTION_VIEW, so they never load in the view that exposes the bridge. Same-host
				// links load here, and both paths return true.
				if (!NetUtil.isSameHost(DetailActivity.this.url, url)) {
					// 其他站点的链接交给系统打开，不在带JS接口的页面中加载
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				view.loadUrl(url);
				return true;
			}
			@Override public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				isFailed = true;
				stateLayout.showFailView();
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Every page start shows the loading view and starts NetUtil's timer;
				// onPageFinished stops the timer only on success.
				stateLayout.showLoadingView();
				NetUtil.startLoadTime();
			}

			@Override public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// isFailed is reset here so the next load starts clean, and loadFinish marks the
				// failed load as finished for message 500.
				if (isFailed) {
					stateLayout.showFailView();
					isFailed = false;
					loadFinish = true;
				} else {
					stateLayout.showContentView();
					if (DataFromJs.mType == 3) {
						// Playback starts without asking only when NetUtil.getPhoneNetType returns
						// 1; any other value goes through autoPlay, the mobile-network prompt.
						if (NetUtil.getPhoneNetType() == 1) {
							// Logged-in users resume from the currentLength extra, so 42 gives
							// playVideo(42). Guests resume from the watch length stored in local
							// history under the page's global id. Both fall back to 0.
							if (loginstatus) {
								PrintUtil.i(TAG, "已登录播放进度：" + currentLength);
								if (!TextUtils.isEmpty(currentLength)) {
									mWebView.loadUrl("javascript:playVideo(" + currentLength + ")");
								} else {
									mWebView.loadUrl("javascript:playVideo(0)");
								}
							} else {
								WatchHistoryUtil watchHistoryUtil = new WatchHistoryUtil(DetailActivity.this);
								ListBean listBean = watchHistoryUtil.alterItemData(Integer.toString(DataFromJs.mGlobalid));			
								if (listBean != null) {
									PrintUtil.i(TAG, "未登录播放进度：" + listBean.getWatch_length());
									mWebView.loadUrl("javascript:playVideo(" + listBean.getWatch_length() + ")");
								} else {
									mWebView.loadUrl("javascript:playVideo(0)");
								}
							}
						} else {
							// 判断是否已提示播放，未提示则弹窗播放
							autoPlay();
						}
					}
					NetUtil.endLoadTime("详情页面", url);
				}
			}
			@SuppressLint("NewApi")
			@Override public WebResourceResponse shouldInterceptRequest(WebView view,
					WebResourceRequest request) {
				WebResourceResponse tmpwebresourcerespnose = null;
				// Only GET requests are considered; returning null lets the WebView fetch the
				// resource itself.
				if (request != null && request.getUrl() != null && request.getMethod().equalsIgnoreCase("get")) {
					String tmpurl = request.getUrl().toString();
					tmpwebresourcerespnose = getWebResourceResponse(tmpurl);
				}	return tmpwebresourcerespnose;
			}
			@SuppressLint("NewApi") @Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				// Older WebViews call this string overload. Only non-empty URLs that start with
				// http and parse with a scheme are passed on to the cache.
				if (!TextUtils.isEmpty(url)
						&& Uri.parse(url).getScheme() != null
						&& (url.startsWith("http") || url.startsWith("https"))) {
					return getWebResourceResponse(url);
				}
				return null;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@SuppressLint("DefaultLocale")
			@Override public void onReceivedTitle(WebView view, String title) {
				// A non-empty title that NetUtil.isError recognizes marks the load as failed even
				// when no error callback fired, and onPageFinished then shows the failure view.
				boolean isError = NetUtil.isError(title);
				if (!TextUtils.isEmpty(title) && isError) {
					isFailed = true;
				}
				PrintUtil.i(TAG, "页面标题：" + title);
			}
			@Override
			public View getVideoLoadingProgressView() {
				// An empty full-size frame is shown while a video buffers, in place of the
				// WebView's default progress view.
				final FrameLayout frameLayout = new FrameLayout(DetailActivity.this);
				frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return frameLayout;
			}
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// Entering fullscreen video forces landscape and leaving it forces portrait; each
				// check skips the request when that orientation is already set.
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					DetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
				showCustomView(view, callback);
			}
			@Override
			public void onHideCustomView() {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					DetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
				hideCustomView();
			}
		});
	}

	/**
	 * 移动网络播放提示框
	 */
	public void autoPlay() {
		// The user's choice about playing over mobile data lives in the playWithPhoneNet
		// preferences, and App.AutoPlayDialog records that the prompt was already handled in this
		// process.
		final SharedPreferences sp = SharedPrefsUtil.getInstance(this, "playWithPhoneNet");
		boolean agreeWithPhoneNet = sp.getBoolean("agreeWithPhoneNet", false);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.alter_dialog_bg, null);
		TextView tv_alter_sure = (TextView) view.findViewById(R.id.tv_alter_sure);
		TextView tv_alter_cancle = (TextView) view.findViewById(R.id.tv_alter_cancle);
		dialog.setContentView(view);
		// Back on the dialog counts as refusal: it stores false and marks the prompt as handled.
		// Returning false lets the dialog handle the key as well.
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					sp.edit().putBoolean("agreeWithPhoneNet", false).commit();
					App.AutoPlayDialog  = true; // 不再提示
					dialog.dismiss();
				}
				return false;
			}
		});
		// Without stored consent, the dialog is wired up and shown unless App.AutoPlayDialog says
		// the prompt was already handled. With stored consent, playback starts at once.
		if (!agreeWithPhoneNet) {
			// 确定
			tv_alter_sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Playback is posted to the WebView and focus is requested first; the resume
					// position follows the same rules as in onPageFinished.
					mWebView.post(new Runnable() {
						@Override
						public void run() {
							boolean requestFocus = mWebView.requestFocus();
							PrintUtil.i(TAG, "焦点是否请求成功：" + requestFocus);
							if (loginstatus) {
								if (!TextUtils.isEmpty(currentLength)) {
									mWebView.loadUrl("javascript:playVideo(" + currentLength  + ")");
								} else {
									mWebView.loadUrl("javascript:playVideo(0)");
								}
							} else {
								WatchHistoryUtil watchHistoryUtil = new WatchHistoryUtil(DetailActivity.this);
								ListBean listBean = watchHistoryUtil.alterItemData(Integer.toString(DataFromJs.mGlobalid));
								if (listBean != null) {
									mWebView.loadUrl("javascript:playVideo(" + listBean.getWatch_length() + ")");
								} else {
									mWebView.loadUrl("javascript:playVideo(0)");
								}
							}
						}
					});
					// Consent is stored with commit so later pages skip the dialog.
					sp.edit().putBoolean("agreeWithPhoneNet", true).commit();// 保存同意选择
					App.AutoPlayDialog  = true; // 不再提示
					dialog.dismiss();
				}
			});

			// 取消
			tv_alter_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {// 取消
					sp.edit().putBoolean("agreeWithPhoneNet", false).commit();
					App.AutoPlayDialog  = true; // 不再提示
					dialog.dismiss();
				}
			});
			// 判断是否已弹过
			if (!App.AutoPlayDialog) {
				dialog.show();
			} else {
				// 同意播放
				if (agreeWithPhoneNet) {
					mWebView.post(new Runnable() {
						@Override
						public void run() {
							boolean requestFocus = mWebView.requestFocus();
							PrintUtil.i(TAG, "焦点是否请求成功：" + requestFocus);
							if (loginstatus) {
								if (!TextUtils.isEmpty(currentLength)) {
									mWebView.loadUrl("javascript:playVideo(" + currentLength  + ")");
								} else {
									mWebView.loadUrl("javascript:playVideo(0)");
								}
							} else {
								WatchHistoryUtil watchHistoryUtil = new WatchHistoryUtil(DetailActivity.this);
								ListBean listBean = watchHistoryUtil.alterItemData(Integer.toString(DataFromJs.mGlobalid));
								if (listBean != null) {
									mWebView.loadUrl("javascript:playVideo(" + listBean.getWatch_length() + ")");
								} else {
									mWebView.loadUrl("javascript:playVideo(0)");
								}
							}
						}
					});
				}
			}
		} else {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					boolean requestFocus = mWebView.requestFocus();
					PrintUtil.i(TAG, "焦点是否请求成功：" + requestFocus);
					if (loginstatus) {
						if (!TextUtils.isEmpty(currentLength)) {
							mWebView.loadUrl("javascript:playVideo(" + currentLength  + ")");
						} else {
							mWebView.loadUrl("javascript:playVideo(0)");
						}
					} else {
						WatchHistoryUtil watchHistoryUtil = new WatchHistoryUtil(DetailActivity.this);
						ListBean listBean = watchHistoryUtil.alterItemData(Integer.toString(DataFromJs.mGlobalid));
						if (listBean != null) {
							mWebView.loadUrl("javascript:playVideo(" + listBean.getWatch_length() + ")");
						} else {
							mWebView.loadUrl("javascript:playVideo(0)");
						}
					}
				}
			});
		}
	}

	/**
	 * Fullscreen video view supplied by onShowCustomView. A non-null value means fullscreen is
	 * active, which onKeyDown and hideCustomView test.
	 */
	private View customView;
	private CustomViewCallback customViewCallback;
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	private FrameLayout fullscreenContainer;
	private void showCustomView(View view, CustomViewCallback callback) {
		// if a view already exists then immediately terminate the new one
		if (customView != null) {
			// Only one fullscreen view is allowed at a time; a second request is refused by
			// telling its callback right away that it was hidden.
			callback.onCustomViewHidden();
			return;
		}
		// The holder covers the whole decor view, so it sits above the activity's layout and hides
		// everything else.
		FrameLayout decor = (FrameLayout) getWindow().getDecorView();
		fullscreenContainer = new FullscreenHolder(this);
		fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
		decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
		customView = view;
		setStatusBarVisibility(false);
		customViewCallback = callback;
	}

	/**
	 * Black backdrop that swallows every touch, so nothing reaches the page underneath while in
	 * fullscreen.
	 */
	@SuppressLint("ClickableViewAccessibility") static class FullscreenHolder extends FrameLayout {
		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}
		@Override public boolean onTouchEvent(MotionEvent evt) {	return true;	}
	}

	private void hideCustomView() {
		// Calling this without an active fullscreen view does nothing.
		if (customView == null) {
			return;
		}
		setStatusBarVisibility(true);
		FrameLayout decor = (FrameLayout) getWindow().getDecorView();
		decor.removeView(fullscreenContainer);
		fullscreenContainer = null;
		customView = null;
		// Tells the WebView the fullscreen view is gone, after the view has been removed from the
		// decor view.
		customViewCallback.onCustomViewHidden();
		mWebView.setVisibility(View.VISIBLE);
	}

	private void setStatusBarVisibility(boolean visible) {
		// setFlags touches only the FLAG_FULLSCREEN bit: passing 0 clears it and shows the status
		// bar, while passing the flag sets it.
		int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private WebResourceResponse getWebResourceResponse(String priviteUrl) {
		WebResourceResponse tmpwebresourcerespnose = null;
		// URLs without a path segment are never cached.
		if (Uri.parse(priviteUrl).getLastPathSegment()== null) {
			return null;
		}
		// Only names containing image_td.php, .jpg or .png are served from the cache; everything
		// else returns null and loads normally. The file name is the MD5 of the full URL plus the
		// extension, so the same image under a different query string gets its own file. A last
		// segment of Photo.PNG is lowercased and gives .png with image/png, while image_td.php
		// with no extension falls back to .jpg.
		String filename = Uri.parse(priviteUrl).getLastPathSegment().trim().toLowerCase();
		String strMd5 = App.MD5.getMD5(priviteUrl);
		if (filename.contains("image_td.php") || filename.contains(".jpg")  || filename.contains(".png")) {
			String filename_ext = ".jpg";
			String contentType = "image/jpg";
			if (filename.contains(".jpg")) {	filename_ext = ".jpg";contentType = "image/jpg";			}
			// The png check runs last, so a name containing both extensions is treated as png.
			if (filename.contains(".png")) {	filename_ext = ".png";	contentType = "image/png";			}
			File file = new File(App.CacheDir + strMd5 + filename_ext);
			// A missing file is downloaded and the download's response is returned directly. If
			// the download throws, the code falls through to reading the file, which yields null
			// while the file is still absent.
			if (!file.exists()) {
				try {
					return NetUtil.downloadFile(
							contentType, priviteUrl, App.CacheDir, strMd5 + filename_ext);
				} catch (Exception e) {
					e.printStackTrace();	}
			}
			tmpwebresourcerespnose = getWebResourceResponse(App.CacheDir, strMd5 + filename_ext);
		} return tmpwebresourcerespnose;
	}
	
	@SuppressLint("NewApi") private WebResourceResponse getWebResourceResponse(
			String filepath, String filename) {
		WebResourceResponse tmpwebresourcerespnose = null;
		String contentType = "image/jpg";
		// The content type is picked from the name the same way as above, defaulting to image/jpg.
		if (filename.contains(".jpg")) {	contentType = "image/jpg";		}
		if (filename.contains(".png")) {	contentType = "image/png";		}
		try {
			// The stream is handed to the WebView inside the response. A missing file is caught
			// and gives null, so the WebView fetches the URL itself.
			FileInputStream fileinputstream = new FileInputStream(filepath + "/" + filename);
			tmpwebresourcerespnose = new WebResourceResponse(contentType, "UTF-8", fileinputstream);
		} catch (FileNotFoundException e) {	e.printStackTrace();	}
		return tmpwebresourcerespnose;
	}

	public String getDirPath() {
		String cacheDirPath;
		// 有SD卡挂载上
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		// External storage is used when it is mounted, otherwise the app's private files
		// directory; both paths end in /webcache.
		if (sdCardExist) {
			cacheDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/webcache";
		} else {
			cacheDirPath = this.getFilesDir().getAbsolutePath() + "/webcache";
		}
		return cacheDirPath;
	}

	class JsAndroid {
		public String mTitle;
		public int mGlobalid;
		public int mType;
		public String mContent;
		public String mPicUrl;
		public String mShowUrl;

		/**
		 * goBack exits the same way as the back key: it relaunches the app from the welcome screen
		 * when the main activity is not open, then closes this page.
		 */
		@JavascriptInterface
		public void goBack() {
			// 打开应用
			if (!App.isOpenMainActivity) {
				Intent intent = new Intent(DetailActivity.this, WelcomeActivity.class);
				startActivity(intent);
            }
			finish();
		}

		@JavascriptInterface
		public void wekUpJs() {
			MyToast.toast(DetailActivity.this, "wekUpJs");
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("");
				}
			});
		}

		@JavascriptInterface
		public void getJs(String title, int globalid, int type, String content, String picUrl, String showUrl,
						  String sitecode) {
			if (globalid > 0) {
				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = Integer.toString(globalid);
				handler.sendMessage(msg);
			}
			// The values are stored statically, so they outlive this page. onClick, onPause,
			// onDestroy, playback and commitComment all read them.
			DataFromJs.mTitle = title;
			DataFromJs.mGlobalid = globalid;
			DataFromJs.mType = type;
			DataFromJs.mContent = content;
			DataFromJs.mPicUrl = picUrl;
			DataFromJs.mShowUrl = showUrl;
			DataFromJs.sitecode = sitecode;
			String sessionId = sp.getString("sessionid", "");
			PrintUtil.i(TAG, "页面地址：" + showUrl);
			// Adds the app's site code to the share link when it is absent, choosing & or ? by
			// whether a query already exists: x?id=3 becomes x?id=3&site_code=..., and x becomes
			// x?site_code=....
			if (!showUrl.contains("site_code")) {
				if (showUrl.contains("?")) {
					DataFromJs.mShowUrl = showUrl + "&site_code=" + App.SITECODE;
				} else {
					DataFromJs.mShowUrl = showUrl + "?site_code=" + App.SITECODE;
				}
			}
			PrintUtil.i(TAG, "标题：" + title + "\n文章编号：" + globalid + "\n文章类型：" + type +
					"\n文章简介：" + content + "\n图片地址：" + picUrl + "\n文章链接：" + DataFromJs.mShowUrl + "\n站点标识：" + sitecode);
			// The collect icon's state is looked up only when a session exists, and the answer
			// arrives through the handler.
			if (!"".equals(sessionId)) {
				UserUtil.isCollect(sessionId, globalid, handler);
			}
		}

		@JavascriptInterface
		public void replyComment(String name, int parent, int touserid, int topicid, String userid) {
			// A reply requires login, a target other than the current user, a non-zero target
			// user, and non-zero parent and topic ids. Guests are sent to the login screen, and
			// onResume rereads the login state when they return.
			if (loginstatus) {
				String muserid = sp.getString("userid", "");
				if (muserid.equals(userid)) {
					MyToast.toast(DetailActivity.this, "不能评论自己");
				} else {
					if (TextUtils.isEmpty(userid) || userid.equals("0") || parent == 0 || topicid == 0) {
						MyToast.toast(DetailActivity.this, "数据有误");
					} else {
						commitComment(name, parent, Integer.parseInt(userid.trim()), topicid);
					}
				}
			} else {
				// 登陆
				Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
				intent.putExtra("isFrom", true);
				startActivity(intent);
			}
		}

		@JavascriptInterface
		public void goToCommentDetail(int topicid) {
			// Both the topic id from the page and the stored global id must be positive before the
			// comment detail screen opens.
			if (topicid > 0 && DataFromJs.mGlobalid > 0) {
				Intent intent = new Intent(DetailActivity.this, CommentDetailActivity.class);
				intent.putExtra("globalid", DataFromJs.mGlobalid);
				intent.putExtra("topicid", topicid);
				startActivity(intent);
			} else {
				MyToast.toast(DetailActivity.this, "数据有误");
			}
		}

		@JavascriptInterface
		public void getCommentNum(int num) {
			PrintUtil.i(TAG, "获取评论数：" + num);
			// The count decides both the bar text (message 4 or 5) and isFirst, which sets the
			// hint of the next comment dialog.
			if (num <= 0) {
				handler.sendEmptyMessage(4);
				isFirst = true;
			} else {
				isFirst = false;
				Message msg = Message.obtain();
				msg.what = 5;
				msg.arg1 = num;
				handler.sendMessage(msg);
			}
		}

		@JavascriptInterface
		public void getPlayTime(int currentTime, int sumTime) {
			// For videos the percent is truncated, so 30 seconds of 120 gives 25. A record is
			// written only when sumTime is positive: always locally, and also to the server when
			// logged in.
			if(DataFromJs.mType == 3) {
				String percent = String.valueOf((int) ((double) currentTime / sumTime * 100));
				WatchHistoryUtil watchHistoryUtil = new WatchHistoryUtil(DetailActivity.this);
				String type = String.valueOf(DataFromJs.mType);
				String date = TimeUtil.getShortTime();
				if (sumTime > 0) {
					watchHistoryUtil.addData(DataFromJs.mTitle, url, percent,
							Integer.toString(currentTime), Integer.toString(sumTime), date,
							DataFromJs.mPicUrl, Integer.toString(DataFromJs.mGlobalid), type);
					if (loginstatus) {
						UserUtil.updataItemHistory(userId, sessionId, url, DataFromJs.mTitle,
								percent, Integer.toString(currentTime), Integer.toString(sumTime),
								date, DataFromJs.mPicUrl, Integer.toString(DataFromJs.mGlobalid), type, handler);
					}
				}
			} else { // 除视频以外其他类型
				// Other types are recorded locally with percent 0 but with the reported times,
				// while the server copy gets zeros for all three values.
				WatchHistoryUtil watchHistoryUtil = new WatchHistoryUtil(DetailActivity.this);
				String type = String.valueOf(DataFromJs.mType);
				String date = TimeUtil.getShortTime();
				watchHistoryUtil.addData(DataFromJs.mTitle, url, "0",
						Integer.toString(currentTime), Integer.toString(sumTime), date,
						DataFromJs.mPicUrl, Integer.toString(DataFromJs.mGlobalid), type);
				if (loginstatus) {
					UserUtil.updataItemHistory(userId, sessionId, url, DataFromJs.mTitle,
							"0", "0", "0", date, DataFromJs.mPicUrl, Integer.toString(DataFromJs.mGlobalid), type, handler);
				}
			}
		}

		@JavascriptInterface
		public void cancelLoading() {
			// Posted through the handler so the state layout is changed on the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					stateLayout.showContentView();
				}
			});
		}
	}

	private void initView() {
		stateLayout = (StateLayout) findViewById(R.id.state_layout);
		// The detail layout is placed inside the state layout, so its views are looked up through
		// stateLayout by findView.
		stateLayout.setContentView(getContentView());
		ImageView imageloading = (ImageView) stateLayout.findViewById(R.id.imageloading);
		Glide.with(this).load(R.drawable.loading_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageloading); // 加载Gif动画
		// Retry reloads at once and again after 300 ms via message 400.
		findViewById(R.id.image_replay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				stateLayout.showLoadingView();
				mWebView.reload();
				handler.sendEmptyMessageDelayed(400, 300);
			}
		});
		mWebView = (WebView)findView(R.id.webview_detail);
		rl_comment = (RelativeLayout)findView(R.id.rl_comment);
		image_collect = (ImageView)findView(R.id.image_collect);
		image_share = (ImageView)findView(R.id.image_share);
		tv_comment_hint = (TextView)findView(R.id.tv_comment_hint);
		tv_cmmment_num = (TextView)findView(R.id.tv_cmmment_num);
		rl_comment.setOnClickListener(this);
		image_collect.setOnClickListener(this);
		image_share.setOnClickListener(this);
	}

	/**
	 * Returns a layout id boxed as an Object for StateLayout.setContentView.
	 */
	private Object getContentView() {
		return R.layout.activity_detail;
	}

	/**
	 * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
	 * the result is assigned.
	 */
	@SuppressWarnings("unchecked")	protected <T> T findView(int id) {
		T view = (T)stateLayout.findViewById(id);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The page metadata is read at click time, so it reflects the last getJs call.
		final int globalid = DataFromJs.mGlobalid;
		final String titleStr = DataFromJs.mTitle;
		final String showUrl = DataFromJs.mShowUrl;
		final int typeInt = DataFromJs.mType;
		final String imgUrl = DataFromJs.mPicUrl;
		final String content = DataFromJs.mContent;
		switch (v.getId()) {
			case R.id.rl_comment:
				if (loginstatus) {
					commitComment("", 0, 0, 0);	// 发表
				} else {
					Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
					intent.putExtra("isFrom", true);
					startActivity(intent);
				}
				break;

			case R.id.image_collect: // 收藏
				if (loginstatus) {
					// Cancelling deselects the icon before the server replies, and message 111
					// restores it on failure. Adding waits for message 112 to select it.
					if (image_collect.isSelected()) {
						image_collect.setSelected(false);
						UserUtil.cancelCollect(sessionId, globalid, handler);
					} else {
						UserUtil.AddCollect(sessionId, titleStr, url, typeInt, globalid, imgUrl, handler);
					}
				} else {
					Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
					intent.putExtra("isFrom", true);
					startActivity(intent);
				}
				break;

			case R.id.image_share: // 分享
				PrintUtil.i(TAG, "分享内容：\n标题：" + titleStr + "\n分享预览图：" + imgUrl
						+ "\n分享内容：" + content + "\n详情页面地址：" + showUrl);
				// Sharing needs a title, an image and a link; the content may be empty but not
				// null.
				if (TextUtils.isEmpty(titleStr) || TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(showUrl) || content == null) {
					MyToast.toast(DetailActivity.this, "获取分享数据有误，请稍后再试");
					break;
				}
				Map<String, String> keyValue = new HashMap<>();
				keyValue.put("title", titleStr);
				keyValue.put("imageUrl", imgUrl);
				keyValue.put("content", content);
				keyValue.put("url", showUrl);
				ShareUtil.shareTitleImageUrl(this, keyValue, new UMShareListener() {
					@Override
					public void onResult(SHARE_MEDIA arg0) {	}
					@Override
					public void onError(SHARE_MEDIA arg0, Throwable arg1) {
						MyToast.toast(DetailActivity.this, "分享错误");
					}
					@Override
					public void onCancel(SHARE_MEDIA arg0) {	}
				});
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first leaves fullscreen video and only otherwise leaves the page. The back key
			// is always consumed.
			if (customView != null) {
				hideCustomView();
			} else {
				// 打开应用
				if (!App.isOpenMainActivity) {
					Intent intent = new Intent(DetailActivity.this, WelcomeActivity.class);
					startActivity(intent);
				}
				finish();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share SDK so share callbacks can complete after the
		// target app returns.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private void handlerBack(Message msg) {
		String json = "";
		// Network replies carry their JSON body as a String in obj; messages without obj see an
		// empty string.
		if(msg.obj != null) {
			json = (String)msg.obj;
		}
		switch (msg.what) {
		case 400:
			mWebView.reload();
			break;
		case 100:	// 提交评论失败
			MyToast.toast(DetailActivity.this, "内容发送失败");
			break;
		case 101:	// 无网络
			MyToast.toast(DetailActivity.this, "网络异常请检查网络");
			break;
		case 103:// 内容正在发送
			MyToast.toast(DetailActivity.this, "内容正在发送...");
			if (inputComment != null) {
				inputComment.dismiss();
			}
			break;
		case 123:
			String itemHistoryJson = (String)msg.obj;
			PrintUtil.i(TAG, "观看历史数据（JSON）：" + itemHistoryJson);
			try {
				JSONObject jsonObject = new JSONObject(itemHistoryJson);
				jsonObject.optInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 112: // 添加收藏
			try {
				// A status of 1 means success; otherwise the icon reverts. Unparseable JSON leaves
				// the icon unchanged.
				if (new JSONObject(json).optInt("status") == 1) {
					image_collect.setSelected(true);
					MyToast.toast(DetailActivity.this, "添加收藏成功");
				} else {
					image_collect.setSelected(false);
					MyToast.toast(DetailActivity.this, "添加收藏失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 111: // 取消收藏
			try {
				if (new JSONObject(json).optInt("status") == 1) {
					image_collect.setSelected(false);
					MyToast.toast(DetailActivity.this, "取消收藏成功");
				} else {
					image_collect.setSelected(true);
					MyToast.toast(DetailActivity.this, "取消收藏失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 113: // 是否已收藏
			// An arg1 of 1 means the page is already collected.
			if (msg.arg1 == 1) {
				image_collect.setSelected(true);
			} else {
				image_collect.setSelected(false);
			}
			break;
		case 4: // 评论数0
			tv_cmmment_num.setVisibility(View.GONE);
			tv_comment_hint.setText("发表第一条评论...");
			break;
		case 5: // 评论数不为0
			tv_cmmment_num.setVisibility(View.VISIBLE);
			tv_comment_hint.setText("我也说两句...");
			tv_cmmment_num.setText("已有" + msg.arg1 + "条评论");
			break;
		case 404: // 服务器出错
			stateLayout.showFailView();
			break;
		case 500: // 计算页面加载时间
			// Elapsed time is cut to whole seconds, so anything below 6000 ms counts as on time.
			// At 3200 ms an unfinished load is polled again 50 ms later. At 6100 ms the timeout
			// toast is shown, and an unfinished load is stopped and marked failed.
			if (!isPause) {
				endLoadTime = System.currentTimeMillis();
				int averageTime = (int) ((endLoadTime - startLoadTime) / 1000);
				// 超过5秒视为加载超时
				if (averageTime <= 5) {
					if (!loadFinish) {
						// 继续等待加载完成
						handler.sendEmptyMessageDelayed(500, 50);
					} else {
						MyToast.toast(DetailActivity.this, "网页加载耗时：" + (endLoadTime - startLoadTime));
						PrintUtil.i(TAG, "网页加载耗时" + (endLoadTime - startLoadTime));
					}
				} else {
					MyToast.toast(DetailActivity.this, "加载超时");
					if (!loadFinish) {
						stateLayout.showFailView();
						isFailed = true;
						mWebView.stopLoading();
					}
				}
			}
			break;
		case 505:
			// 清除网页历史记录
			mWebView.clearHistory();
			break;
		}
	}

	/**
	 * 提交评论
	 */
	public void commitComment(String name, final int parent, final int touserid, final int topicid) {
		System.out.println("touserid"+touserid+":::topicid"+topicid);
		// Only the part before the first @ is kept as the reply name, so Tom@x gives Tom.
		if (name.indexOf("@") != -1) {
			String [] str = name.split("@");
			name = str[0];
		}
		// The first-comment hint takes priority, so while the page reports no comments even a
		// reply shows it.
		if (isFirst) {
			name = "发表第一条评论...";
		} else {
			name = "回复：" + name;
		}
		inputComment = CommentUtil.showInputComment(this, name, new CommentDialogListener() {
			@Override
			public void onClickPublish(Dialog dialog, EditText input, TextView btn) {
				// 提交评论
				String comment = input.getText().toString().trim();
				if (TextUtils.isEmpty(comment)) {
					MyToast.toast(DetailActivity.this, "输入不能为空");
				} else {
					// The publish button is disabled and greyed before sending, so a second tap
					// cannot post twice.
					btn.setClickable(false);
					btn.setBackgroundResource(R.color.huitou);
					if(sessionId != null && DataFromJs.mGlobalid >= 0) {
						Map<String, String> keyValue = new HashMap<>();
						keyValue.put("session", sessionId);
						keyValue.put("title", DataFromJs.mTitle);
						keyValue.put("globalid", Integer.toString(DataFromJs.mGlobalid));
						keyValue.put("content", comment);
						keyValue.put("sitecode", DataFromJs.sitecode);
						keyValue.put("touserid", Integer.toString(touserid));
						keyValue.put("item_pic", DataFromJs.mPicUrl);
						keyValue.put("topicid", Integer.toString(topicid));
						keyValue.put("url", url);

						// parent is sent only for replies; a top-level comment from the bar passes
						// 0 and omits it.
						if (parent > 0) {
							keyValue.put("parent", Integer.toString(parent));
						}
						// 日志中不输出会话标识
						Map<String, String> logValue = new HashMap<>(keyValue);
						// A copy of the parameters without the session value is what gets logged.
						logValue.remove("session");
						PrintUtil.i(TAG, "提交评论参数 -》 " + logValue.toString());
						NetUtil.getNetPost("https://api.newsportal.example/api/comment_v2.php?", keyValue, new NetCallback() {

							@Override
							public void onResponse(Call call, Response response) throws IOException {
								// Results go to the main-thread handler. Status 1 sends 103, which
								// shows a toast and dismisses the dialog. Any other status,
								// unparseable JSON or a failed call sends 100. No connection sends
								// 101.
								String json = response.body().string();
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(json);
									int status = jsonObject.getInt("status");// 1代表成功
									if(status == 1) {
										handler.sendEmptyMessage(103);
										PrintUtil.i(TAG, "提交评论成功");
									} else {
										handler.sendEmptyMessage(100);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(100);
								}
							}
							
							@Override
							public void onNetStatus(boolean isConnection) {
								if (!isConnection) {
									handler.sendEmptyMessage(101);
								}
							}
							
							@Override
							public void onFailure(Call call, Exception e) {
								handler.sendEmptyMessage(100);
							}
						});
					}
				}
			}
			
			@Override
			public void onShow(int[] inputViewCoordinatesOnScreen) {
				
			}
			
			@Override
			public void onDismiss() {
				
			}
		});
		
	}
}
