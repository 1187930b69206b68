/*
 * Shows the user's collection page in a WebView inside a StateLayout. initData writes three
 * cookies for the page URL, enables JavaScript with a bridge object named "android" and loads the
 * page. Its WebViewClient moves the StateLayout through loading, fail and content views, and
 * isFailed carries an error from onReceivedError into onPageFinished. Image GET requests from
 * pages are served from files in App.CacheDir named by the MD5 of the URL, downloaded on a miss.
 * The bridge lets page scripts close the activity, open DetailActivity and ask for the session id,
 * which is returned only while the WebView shows a page on the same host as url.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.ui.StateLayout;
import com.torvolix.zsrm.utils.App;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.PrintUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint("DefaultLocale")
public class CollectActivity extends Activity {

    private static final String TAG = "CollectActivity";
    private WebView mWebView;
    /**
     * Read once in onCreate and sent to the page by getSessionId.
     */
    private String sessionId;
    private StateLayout stateLayout;
    /**
     * Set on a load error and cleared in onPageFinished, which runs after an error too and would
     * otherwise show the content view over the fail view.
     */
    private boolean isFailed = false;
    /**
     * Used as the page to load, as the URL the cookies are written for, and as the host isHomeHost
     * compares against.
     */
    private String url = "http://app.newsportal.example/html/shoucang.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.state_layout);
        sessionId = SharedPrefsUtil.getInstance(this, "userInfo").getString("sessionid", "");
        initView();
        initData();
    }

    private void initView() {
        stateLayout = (StateLayout) findViewById(R.id.state_layout);
        // Must come before findView, because the web view id is in activity_collect.
        stateLayout.setContentView(getContentView());
        ImageView imageloading = (ImageView) stateLayout.findViewById(R.id.imageloading);
        Glide.with(this).load(R.drawable.loading_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageloading);

        mWebView = (WebView) findView(R.id.wv_collect_ca);
        // Retry runs all of initData again: cookies, settings, bridge and page load.
        findViewById(R.id.image_replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initData();
            }
        });
    }

    private Object getContentView() {
        return R.layout.activity_collect;
    }

    protected <T> T findView(int id) {
        @SuppressWarnings("unchecked")
        T view = (T) stateLayout.findViewById(id);
        return view;
    }

    /**
     * @函数说明：加载url
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initData() {
        String packageName = getPackageName();
        String uuid = SharedPrefsUtil.getInstance(this, "android", 1).getString("uuid", "");
        PrintUtil.i(TAG, "写入cookie的数据：\nchannel_code : " + packageName + "\nuser_id : " + uuid + "\nuser_ref : " + 1);
        // Each cookie is one name=value pair synced on its own; user_ref is always 1, and user_id
        // is empty when no uuid is stored.
        NetUtil.syncCookie(url, "channel_code" + "=" + packageName);
        NetUtil.syncCookie(url, "user_id" + "=" + uuid);
        NetUtil.syncCookie(url, "user_ref" + "=" + 1);

        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        // Page scripts reach the bridge methods through a global named "android".
        mWebView.addJavascriptInterface(new JsAndroidCollect(), "android");
        // Text zoom is fixed at 100 percent, so the page does not scale with the system font size.
        mWebView.getSettings().setTextZoom(100);
        mWebView.loadUrl(url);
        // The setting exists only from API 19, and App.DEBUG decides whether the page can be
        // inspected remotely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(App.DEBUG);
        }
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this same WebView; returning true stops the default
                // handling.
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Marks the failure so onPageFinished keeps the fail view.
                isFailed = true;
                stateLayout.showFailView();
                MyToast.toast(CollectActivity.this, "加载失败");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page, including each link followed, shows the loading view until
                // onPageFinished.
                stateLayout.showLoadingView();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After an error the fail view stays and the flag is reset, so the next successful
                // load shows the content view.
                if (isFailed) {
                    stateLayout.showFailView();
                    isFailed = false;
                } else {
                    stateLayout.showContentView();
                }
            }

            /**
             * @函数说明：缓存图片
             */
            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Used on newer Android releases. Only GET requests are looked up, and a null
                // result lets the WebView load the resource itself.
                WebResourceResponse tmpwebresourcerespnose = null;
                if (request != null && request.getUrl() != null) {
                    String tmpurl = "";
                    if (request.getMethod().equalsIgnoreCase("get")) {
                        tmpurl = request.getUrl().toString();
                        tmpwebresourcerespnose = getWebResourceResponse(tmpurl);
                    }
                }
                return tmpwebresourcerespnose;
            }

            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Used on older Android releases. The "http" prefix test also matches https URLs.
                if (!TextUtils.isEmpty(url) && Uri.parse(url).getScheme() != null && (url.startsWith("http") || url.startsWith("https"))) {
                    return getWebResourceResponse(url);
                }
                return null;
            }
        });
    }


    class JsAndroidCollect {

        @JavascriptInterface
        public void goBack() {
            finish();
        }


        /**
         * Passes the page's five values to DetailActivity as extras under the same names.
         */
        @JavascriptInterface
        public void goDetail(String url, String title, int globalid, int from_type, int type) {
            //点击资讯部分跳详情
            Intent intent = new Intent(CollectActivity.this, DetailActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("globalid", globalid);
            intent.putExtra("from_type", from_type);
            intent.putExtra("type", type);
            startActivity(intent);
        }

        @JavascriptInterface
        public void getSessionId() {
            //给网页传递sessionid
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // The session id is only sent back while the current page has an http or https
                    // scheme and the same host as url; otherwise the call does nothing.
                    if (!isHomeHost(mWebView.getUrl())) {
                        return;
                    }
                    String encodedSessionId = sessionId;
                    try {
                        // URL-encoding keeps characters such as quotes in the id from breaking the
                        // javascript: string; if encoding fails, the raw id is sent.
                        encodedSessionId = URLEncoder.encode(sessionId, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mWebView.loadUrl("javascript:getSessionId('" + encodedSessionId + "')");
                }
            });
        }
    }

    /**
     * Compares hosts case-insensitively. For example, an https page on url's host gives true,
     * while an empty URL, a file: page or a page on another host gives false.
     */
    private boolean isHomeHost(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        String scheme = page.getScheme();
        String homeHost = Uri.parse(url).getHost();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && homeHost != null && homeHost.equalsIgnoreCase(page.getHost());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Umeng page and session tracking is started here and ended in onPause, so the calls stay
        // paired.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);

    }

    /**
     * 静态缓存WebResourceResponse
     *
     * @param priviteUrl
     * @return webresource
     */
    private WebResourceResponse getWebResourceResponse(String priviteUrl) {
        // Only image URLs are cached. For example, a last path segment "A.PNG" becomes "a.png", so
        // the cache file is MD5 plus ".png" with type image/png; "image_td.php" keeps the ".jpg"
        // default; any other name returns null. On a cache miss the download's response is
        // returned directly; if it throws, the file is read instead, and a missing file gives
        // null.
        WebResourceResponse tmpwebresourcerespnose = null;
        if (Uri.parse(priviteUrl).getLastPathSegment() != null) {
            String filename = Uri.parse(priviteUrl).getLastPathSegment().trim().toLowerCase();
            String strMd5 = App.MD5.getMD5(priviteUrl);
            if (filename.contains("image_td.php") || filename.contains(".jpg") || filename.contains(".png")) {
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
                String path = App.CacheDir + strMd5 + filename_ext;
                File file = new File(path);
                if (!file.exists()) {
                    try {
                        return NetUtil.downloadFile(contentType, priviteUrl,
                                App.CacheDir, strMd5 + filename_ext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                tmpwebresourcerespnose = getWebResourceResponse(App.CacheDir, strMd5 + filename_ext);
            }
        }
        return tmpwebresourcerespnose;
    }

    /**
     * 获取webresourceresponse
     *
     * @param filepath 文件路径
     * @param filename 文件名称
     * @return 返回webresource
     */
    @SuppressLint("NewApi")
    private WebResourceResponse getWebResourceResponse(String filepath, String filename) {
        WebResourceResponse tmpwebresourcerespnose = null;
        // The type comes from the file name; ".png" is tested last, so it wins when a name
        // contains both extensions.
        String contentType = "image/jpg";
        if (filename.contains(".jpg")) {
            contentType = "image/jpg";
        }
        if (filename.contains(".png")) {
            contentType = "image/png";
        }
        try {

            // The open stream is handed to the WebResourceResponse for the WebView to read; a
            // missing file returns null, so the WebView loads the resource itself.
            FileInputStream fileinputstream = new FileInputStream(filepath + "/" + filename);
            tmpwebresourcerespnose = new WebResourceResponse(contentType, "UTF-8", fileinputstream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return tmpwebresourcerespnose;
    }
}
