/*
 * Shows a fixed web page in a WebView with JavaScript and DOM storage on and caching off, and
 * offers a tappable retry panel when loading fails. onCreate binds the views, then configures the
 * settings and loads the page. The chrome client judges each page title with NetUtil.isError and
 * stores the verdict in isShow. When loading ends, the page client reads isShow and either shows
 * the WebView and passes it the app version, or hides it. Links open inside the WebView, and the
 * script bridge named android stays only on the home page's host.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.interfac.JavaScriptObject;
import com.torvolix.zsrm.utils.App;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.PrintUtil;

public class AboutActivity extends Activity {
    public static final String TAG = "AboutActivity";
    private WebView mWebView;
    private RelativeLayout noSignal; // 加载失败的时候的提示
    private String url;
    private boolean isShow; //加载成功是否显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        // initView must run first, because initData uses mWebView and url, which initView sets.
        initData();
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.wv_about);
        noSignal = (RelativeLayout) findViewById(R.id.rl_nosignal_aa);
        noSignal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the failure panel retries by reloading the current page.
                mWebView.reload();
            }
        });
        url = "https://media-portal.example/html/about.html";
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initData() {
        final WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8"); // 设置网页默认编码
        settings.setJavaScriptEnabled(true); // 允许网页执行js脚本
        settings.setBlockNetworkImage(false); // 图片自动加载
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        String webViewName = settings.getUserAgentString();
        // Appends the screen size to the default user agent; a 1080 by 1920 screen adds
        // "_mac_os_1080:1920".
        webViewName += "_mac_os_" + Integer.toString(width) + ":" + Integer.toString(height);
        settings.setUserAgentString(webViewName);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(false); // 不允许访问文件
        settings.setSupportZoom(true); // 支持缩放
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setTextZoom(100);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        final JavaScriptObject javaScriptObject = new JavaScriptObject(this);
        // Page scripts reach javaScriptObject through the global name android.
        mWebView.addJavascriptInterface(javaScriptObject, "android");
        mWebView.setHorizontalScrollbarOverlay(true);// 水平滚动条
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setHorizontalScrollBarEnabled(false);// 隐藏水平滚动条
        mWebView.setBackgroundColor(Color.argb(00, 00, 00, 00));//设置背景透明
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes every long press, so the WebView's own long-press
                // handling never runs.
                return true;
            }
        });
        // webview调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection of page content follows App.DEBUG; this static call exists only
            // from API 19 on.
            WebView.setWebContentsDebuggingEnabled(App.DEBUG);
        }
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same-host navigations keep the bridge, and other hosts lose it before loading;
                // returning true tells the WebView that this method has handled the URL.
                if (isPageHost(url)) {
                    view.addJavascriptInterface(javaScriptObject, "android");
                } else {
                    view.removeJavascriptInterface("android");
                }
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                NetUtil.startLoadTime();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // isShow holds the verdict of the latest onReceivedTitle call and starts false, so
                // a page that finishes before any title arrives stays hidden.
                if (isShow) {
                    mWebView.setVisibility(View.VISIBLE);
                    // Passes the app version to the page's getVersion function; a version of 2.1
                    // would run javascript:getVersion('2.1').
                    mWebView.loadUrl("javascript:getVersion('" + App.getVersion() + "')");
                } else {
                    mWebView.setVisibility(View.GONE);
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onReceivedTitle(WebView view, String title) {
                boolean isError = NetUtil.isError(title);
                // An empty title is never treated as an error, so the page is shown; only a
                // non-empty title flagged by NetUtil.isError shows the retry panel.
                if (!TextUtils.isEmpty(title) && isError) {
                    noSignal.setVisibility(View.VISIBLE);
                    isShow = false;
                } else {
                    isShow = true;
                    noSignal.setVisibility(View.GONE);
                }
                PrintUtil.i(TAG,"页面标题："+title);
            }
        });
    }

    private boolean isPageHost(String target) {
        // True when target shares the home URL's host, as NetUtil.isSameHost decides.
        return NetUtil.isSameHost(url, target);
    }
}
