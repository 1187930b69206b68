/*
 * Shows one web page, whose address and optional title come from the starting intent, inside a
 * StateLayout that switches between loading, failure and content views as the WebView reports
 * progress. initData sets cookies and settings, adds a JavaScript bridge named "android", and
 * installs clients that track errors, serve .jpg, .png and image_td.php requests from an MD5-keyed
 * disk cache, and handle fullscreen video. Fullscreen video goes into a black holder on the
 * window's decor view, in landscape, until the page or the back key hides it. On pause the page is
 * replaced by about:blank. Every resume after the first reloads the address, and a delayed handler
 * message clears the history.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.lang.ref.WeakReference;

public class NavigationDetailActivity extends Activity {
    private static final String TAG = NavigationDetailActivity.class.getSimpleName();

    /**
     * onCreate overwrites this default with the intent's "url" extra, so the default only matters
     * before onCreate runs.
     */
    public String url = "http://www.baidu.com";
    private TextView nav_title;
    private String title;
    private WebView webview_navigation;
    private ImageView back;
    private StateLayout stateLayout;

    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Shared by both addView calls in showCustomView, so the video fills the holder and the holder
     * fills the decor view.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * fullscreenContainer and customView are non-null exactly while a fullscreen video is shown;
     * customView is the flag that showCustomView, hideCustomView and onKeyUp test.
     */
    private FrameLayout fullscreenContainer;
    private View customView;
    /**
     * Set by onReceivedError or by an error title, then read and reset by onPageFinished, so one
     * failed load does not mark the next one.
     */
    private boolean isFailed = false;
    /**
     * True only between onCreate and the first onResume, so the first resume does not load the
     * page a second time.
     */
    private boolean isOnCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.state_layout);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        // initView must run first: it finds webview_navigation and stateLayout, which initData
        // uses.
        initView();
        initData();
        isOnCreate = true;
    }

    private void initView() {
        stateLayout = (StateLayout) findViewById(R.id.state_layout);
        // The page layout is handed to StateLayout, so the later findView lookups search the
        // stateLayout.
        stateLayout.setContentView(getContentView());
        ImageView imageloading = (ImageView) stateLayout.findViewById(R.id.imageloading);
        Glide.with(this)
                .load(R.drawable.loading_gif)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageloading);
        // Replay button on the failure view: reloads the page, shows the loading view and posts
        // message 400 after 300 ms.
        findViewById(R.id.image_replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                webview_navigation.reload();
                stateLayout.showLoadingView();
                handler.sendEmptyMessageDelayed(400, 300);
            }
        });

        webview_navigation = findView(R.id.webview_navigation);
        RelativeLayout rl_title = findView(R.id.rl_title);
        back = findView(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nav_title = findView(R.id.nav_title);

        // A null or empty title hides the whole title bar.
        if (TextUtils.isEmpty(title)) {
            rl_title.setVisibility(View.GONE);
        }
        nav_title.setText(title);
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    protected void initData() {

        String packageName = this.getPackageName();
        // The uuid defaults to an empty string when none is stored, so the user_id cookie is then
        // sent with an empty value.
        String uuid = SharedPrefsUtil.getInstance(this, "android", 1).getString("uuid", "");
        PrintUtil.i(TAG, "写入cookie的数据：" + "\nchannel_code : " + packageName + "\nuser_id : " + uuid + "\nuser_ref : " + 1);

        // The cookies are written before loadUrl, so the first request for url can already carry
        // them.
        NetUtil.syncCookie(url, "channel_code=" + packageName);
        NetUtil.syncCookie(url, "user_id=" + uuid);
        NetUtil.syncCookie(url, "user_ref=" + 1);

        WebSettings settings = webview_navigation.getSettings();
        settings.setDefaultTextEncodingName("utf-8");

        // 激活WebSettings的JavaScript支持
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        String userAgent = settings.getUserAgentString();
        // Appends the screen size in pixels, so a 1080 by 1920 screen gives "<default
        // agent>_mac_os_1080:1920".
        userAgent = userAgent + "_mac_os_" + Integer.toString(width) + ":" + Integer.toString(height);
        settings.setUserAgentString(userAgent);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 打开DOM存储
        settings.setDomStorageEnabled(true);
        // 激活数据库
        settings.setDatabaseEnabled(true);
        // 设置数据库缓存路径
        settings.setDatabasePath(getDirPath());
        settings.setTextZoom(100);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        // This replaces the LOAD_DEFAULT set above, so pages load with LOAD_NO_CACHE.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview_navigation.setHorizontalScrollbarOverlay(true);
        webview_navigation.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview_navigation.setHorizontalScrollBarEnabled(false);
        // A fully transparent background lets the layout behind the WebView show through while a
        // page draws.
        webview_navigation.setBackgroundColor(Color.argb(0, 0, 0, 0));

        // Page scripts reach NavigationJs as window.android, and only its @JavascriptInterface
        // methods are callable.
        webview_navigation.addJavascriptInterface(new NavigationJs(), "android");
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webview_navigation.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // The setter exists from API 19 on, and remote debugging is turned on only when App.DEBUG
        // is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(App.DEBUG);
        }

        webview_navigation.loadUrl(url);
        // The content view is shown at once; onPageStarted switches it to loading when the load
        // begins.
        stateLayout.showContentView();

        webview_navigation.setWebViewClient(new WebViewClient() {
            // Every link is loaded in this WebView, and returning true stops the system from
            // handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 使用WebView加载显示url
                view.loadUrl(url);
                // 返回true
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                // 断网或者网络连接超时
                isFailed = true;
                // The fail view set here stays up because onPageFinished sees isFailed and shows
                // it again.
                stateLayout.showFailView();
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // onPause loads about:blank, which also starts a page; this test keeps that load
                // from showing the loading view.
                if(!isPause) {
                    stateLayout.showLoadingView();
                }
                // Starts a timer that endLoadTime in onPageFinished closes, but only when the load
                // did not fail.
                NetUtil.startLoadTime();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isFailed) {
                    stateLayout.showFailView();
                    isFailed = false;
                } else {
                    stateLayout.showContentView();
                    NetUtil.endLoadTime("详情页面", view.getUrl());
                }

            }

            // API 21 and later variant: only GET requests go to the cache lookup. A null result
            // lets the WebView fetch the resource itself.
            @Override
            @SuppressLint("NewApi")
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                WebResourceResponse tmpresponse = null;

                if (request != null && request.getUrl() != null
                        && request.getMethod().equalsIgnoreCase("get")) {

                    final String tmpurl = request.getUrl().toString();
                    tmpresponse = getWebResourceResponse(tmpurl);
                }

                return tmpresponse;
            }

            @Override
            @SuppressLint("NewApi")
            public WebResourceResponse shouldInterceptRequest(
                    WebView view, String url) {
                WebResourceResponse tmpresponse = null;

                // Older string-based variant: only URLs that have a scheme and begin with "http",
                // which includes "https", reach the cache lookup. All others get null and load
                // normally.
                if (!TextUtils.isEmpty(url)
                        && Uri.parse(url).getScheme() != null) {
                    if (!(url.startsWith("http") || url.startsWith("https"))) {

                    } else {
                        tmpresponse = getWebResourceResponse(url);
                    }
                }

                return tmpresponse;
            }
        });

        webview_navigation.setWebChromeClient(new WebChromeClient() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onReceivedTitle(WebView view, String title) {
                // A non-empty title that NetUtil.isError accepts marks the load as failed, and
                // onPageFinished then shows the fail view.
                boolean tmperror = NetUtil
                        .isError(title);
                if (!TextUtils.isEmpty(title) && tmperror) {
                    isFailed = true;
                    Log.i(TAG, "onReceivedTitle:error----->" + title);
                } else {
                    Log.i(TAG, "onReceivedTitle:ok----->" + title);
                }
            }

            @Override
            public View getVideoLoadingProgressView() {
                // An empty full-size FrameLayout is returned, so nothing is drawn while video
                // buffers.
                FrameLayout frameLayout = new FrameLayout(NavigationDetailActivity.this);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Landscape is requested only when it is not already set, and the video view is
                // then added.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                // Portrait is requested when leaving fullscreen, before the holder is removed.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                hideCustomView();
            }
        });

    }

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // If a video is already fullscreen, the new view is declined at once through its callback,
        // so at most one holder is ever attached.
        if (customView != null) {
            callback.onCustomViewHidden();
        } else {
            Window window = getWindow();

            FrameLayout decor = (FrameLayout) window.getDecorView();
            // The holder's black background and touch handling keep the WebView beneath it from
            // showing through or receiving touches.
            fullscreenContainer = new FullscreenHolder(this);
            fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
            decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
            customView = view;
            setStatusBarVisibility(false);
            customViewCallback = callback;
        }
    }

    private void setStatusBarVisibility(boolean visible) {
        // The mask limits setFlags to FLAG_FULLSCREEN: passing 0 clears the bit and shows the
        // status bar, and passing the flag sets it and hides the bar.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void hideCustomView() {
        // Does nothing when no video is shown, so the back key and onHideCustomView can both call
        // it.
        if (customView != null) {
            setStatusBarVisibility(true);
            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            decor.removeView(fullscreenContainer);
            fullscreenContainer = null;
            customView = null;
            // Tells the WebView that its custom view has gone, so the page can leave fullscreen.
            customViewCallback.onCustomViewHidden();
            webview_navigation.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("DefaultLocale")
    private WebResourceResponse getWebResourceResponse(String priviteUrl) {

        WebResourceResponse tmpwebresourcerespnose = null;
        if (Uri.parse(priviteUrl).getLastPathSegment() != null) {
            String filename = Uri.parse(priviteUrl)
                    .getLastPathSegment().trim().toLowerCase();
            String strMd5 = App.MD5.getMD5(priviteUrl);
            if ((filename.contains("image_td.php") || filename
                    .contains(".jpg")) || filename.contains(".png")) {
                // An image_td.php name has no extension of its own, so it falls back to ".jpg" and
                // image/jpg.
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
                File tmpfile = new File(App.CacheDir
                        + strMd5 + filename_ext);
                // On a cache miss the downloaded response is returned directly. If the download
                // throws, the code goes on to open the cached file, and gets null when it is
                // absent.
                if (!tmpfile.exists()) {
                    try {
                        return NetUtil.downloadFile(contentType,
                                priviteUrl, App.CacheDir, strMd5
                                        + filename_ext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                tmpwebresourcerespnose = this.getWebResourceResponse(
                        App.CacheDir, strMd5 + filename_ext);
            }
        }

        return tmpwebresourcerespnose;
    }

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
        FileInputStream fileinputstream;
        try {
            fileinputstream = new FileInputStream(filepath + "/" + filename);
            tmpwebresourcerespnose = new WebResourceResponse(contentType,
                    "UTF-8", fileinputstream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return tmpwebresourcerespnose;
    }

    // 获得布局文件
    private Object getContentView() {
        return R.layout.activity_navigation_detail;
    }

    // 查找组件
    @SuppressWarnings("unchecked")
    protected <T> T findView(int id) {
        return (T) stateLayout.findViewById(id);
    }

    // 获得存储文件夹路径
    public String getDirPath() {
        // Gives the WebView database path: "webcache" under external storage when it is mounted,
        // else under the app's files directory.
        String cacheDirPath;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            cacheDirPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/webcache";// 获取跟目录
        } else {
            cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
        }

        return cacheDirPath;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this);
        // After one second message 505 clears the back/forward list, so canGoBack in onKeyUp is
        // false until the user follows another link.
        handler.sendEmptyMessageDelayed(505, 1000);
        isPause = false;

        // Each resume after the first reloads url, replacing the about:blank that onPause loaded.
        if(!isOnCreate){
            webview_navigation.loadUrl(url);
        }else{
            isOnCreate = false;
        }

        SharedPreferences sp = SharedPrefsUtil.getInstance(this, "currentPager");
        // commit() writes synchronously, so the flag is stored before onResume returns.
        sp.edit().putBoolean("isDetailShow", true).commit();
    }

    private boolean isPause;

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        // Unloading the page stops its scripts and media while the activity is paused.
        webview_navigation.loadUrl("about:blank");
        MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release in a fixed order: leave fullscreen video, else go back in
        // history, else finish. Returning true consumes the key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (customView != null) {
                    hideCustomView();
                } else if (webview_navigation.canGoBack()) {
                    webview_navigation.goBack();
                } else {
                    finish();
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Delayed messages posted in onResume and by the replay button are delivered through this
     * handler.
     */
    private Handler handler = new MyHandler(this);

    /**
     * Static, and holding the activity only weakly, so a pending delayed message does not keep a
     * finished activity reachable. Messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<NavigationDetailActivity> mWeakReference;

        public MyHandler(NavigationDetailActivity activity) {
            mWeakReference = new WeakReference<NavigationDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() != null) {
                mWeakReference.get().handlerBack(msg);
            }
        }
    }

    private void handlerBack(Message msg) {
        // Only message 505 has an action; any other what value does nothing.
        switch (msg.what) {
            case 505:
                webview_navigation.clearHistory();
                break;
            default:
                break;
        }
    }

    /**
     * WebView calls these methods from its JavaScript bridge thread, not from the main thread.
     */
    class NavigationJs {

        @JavascriptInterface
        public void goBack(){
            // Lets the page close this screen.
            finish();
        }

        @JavascriptInterface
        public void goToLiveTv(String url){
            // Opens BaoLiaoDetailActivity with the page-supplied url under the "videourl" extra.
            Intent intent = new Intent(NavigationDetailActivity.this, BaoLiaoDetailActivity.class);
            intent.putExtra("videourl", url);
            startActivity(intent);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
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

}
