/*
 * Shows one web page in a pull-to-refresh WebView, with the address supplied through setarguments
 * before initData runs. initData writes three cookies for that address, configures the WebView and
 * loads the page. Image requests are answered from an on-disk cache or downloaded into it, and
 * http(s) links to another host are handed to the system. The isFailed flag is shared by the error
 * callbacks and onPageFinished to pick the fail or content view. Load-more calls the page's
 * androidLoad() and waits up to 5 seconds for ifHasMoreData before reporting no more data to the
 * refresh listener.
 */
package com.torvolix.zsrm.fragment;

import EvteVex.MyListener;
import EvteVex.PullToRefreshLayout;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.interfac.IBackInterface;
import com.torvolix.zsrm.interfac.JavaScriptObject;
import com.torvolix.zsrm.interfac.LoadMoreDataCallBack;
import com.torvolix.zsrm.interfac.RefreshAndLoadMore;
import com.torvolix.zsrm.utils.App;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.PrintUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("DefaultLocale")
public class PageFragment_zixun extends BaseFragment implements RefreshAndLoadMore,LoadMoreDataCallBack {
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Bundle key that setarguments reads to get the page address.
     */
    public static final String ARG_PAGE_URL = "ARG_PAGE_URL";
    public static final String TAG="PageFragment_zixun";
    private WebView webview1;
    private MyListener listener;

    /**
     * Set by onReceivedError or by an error-looking title, and cleared in onPageFinished after the
     * fail view is shown, so the next load starts clean.
     */
    private boolean isFailed = false;
    /**
     * Page address: used for the cookies, the first load and the same-host check on clicked links,
     * so it must be set before initData.
     */
    private String url;
    private IBackInterface backInterface;
    /**
     * Only stores the address; nothing is loaded until initData.
     */
    public void setarguments(Bundle arguments) {
        url = arguments.getString(ARG_PAGE_URL);
    }
    Fragment_zixun parentFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_page_zixun;
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    @SuppressLint("InflateParams")
    public void initView() {

        // The listener gets this fragment as its refresh and load-more target, and its mHandler
        // later receives the result message built in ifHasMoreData.
        listener = new MyListener(this);
        ((PullToRefreshLayout)findView(R.id.refresh_view)).setOnRefreshListener(listener);
        webview1 = findView(R.id.webview1);


        View view = LayoutInflater.from(getContext()).inflate(R.layout.state_layout, null);
        View image_replay = view.findViewById(R.id.image_replay);
        // Tapping the replay image reloads whatever page the WebView currently holds.
        image_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               webview1.reload();
            }


        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host activity must implement IBackInterface or this cast throws ClassCastException;
        // the fragment registers itself as selected on every start.
        backInterface = (IBackInterface) getActivity();
        backInterface.setSelectedFragment(this);
    }

    @Override
    public void initListener() {

    }
    @Override
    public void onResume() {
        Log.i(TAG, "列表地址：" + url);
        super.onResume();
        // Paired with onPageEnd in onPause under the same TAG, so analytics times how long this
        // page is visible.
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void judgeNetWork() {
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @Override
    public void initData() {
        String packagename = getContext().getPackageName();
        String uuid = SharedPrefsUtil.getInstance(getContext(), "android", 1).getString("uuid", "");
        PrintUtil.i(TAG, "写入cookie的数据：\nchannel_code : " + packagename + "\nuser_id : " + uuid + "\nuser_ref : " + "1");
        // Cookies are written before loadUrl further down, so the first request already carries
        // them; if no uuid is stored, user_id is written with an empty value.
        NetUtil.syncCookie(url, "channel_code=" + packagename);
        NetUtil.syncCookie(url, "user_id=" + uuid);
        NetUtil.syncCookie(url, "user_ref=" + "1");

        WebSettings webSettings = webview1.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;// 宽
        int height = dm.heightPixels;// 高


        String useragent = webSettings.getUserAgentString();
        // Appends the screen size to the default agent; on a 1080x1920 screen the suffix is
        // "_mac_os_1080:1920".
        String addedua = useragent + "_mac_os_" + Integer.toString(width) + ":" + Integer.toString(height);
        webSettings.setUserAgentString(addedua);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setTextZoom(100);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webview1.setHorizontalScrollbarOverlay(true);
        webview1.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webview1.setHorizontalScrollBarEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            WebView.setWebContentsDebuggingEnabled(App.DEBUG);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Calls setAllowUniversalAccessFromFileURLs(false) by reflection on API 16 and later; any
        // reflection failure is printed and the rest of the setup still runs.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Class<?> clazz = webSettings.getClass();
                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);

                if (method != null) {
                    method.invoke(webview1.getSettings(), false);//运用webview1.getSettings()来调用
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        webview1.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // Exposed to page scripts as window.android; getParentFragment() must be non-null, so this
        // fragment has to be nested inside another fragment.
        webview1.addJavascriptInterface(new JavaScriptObject(getParentFragment().getActivity(), stateLayout, this), "android");
        webview1.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // does not run.
                return true;
            }
        });

        webview1.getSettings().setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            WebView.setWebContentsDebuggingEnabled(App.DEBUG);
        }

        webview1.loadUrl(url);
        webview1.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An empty URL gives a null scheme and falls to return false, as do non-http(s)
                // schemes, which leaves those to the WebView.
                String scheme = TextUtils.isEmpty(url) ? null : Uri.parse(url).getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    // Example: with the page on host a, a link to host b opens in an ACTION_VIEW
                    // activity, while a link on host a loads in this view.
                    if (!NetUtil.isSameHost(PageFragment_zixun.this.url, url)) {
                        // 其他站点的链接交给系统打开，不在带JS接口的页面中加载
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The fail view is shown now and shown again by onPageFinished, which also resets
                // the flag.
                isFailed = true;
                stateLayout.showFailView();
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Any error during this load, reported here or through the title, wins over
                // showing the content.
                if (isFailed) {
                    stateLayout.showFailView();
                    isFailed = false;
                } else {
                    stateLayout.showContentView();
                }
            }


            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
                WebResourceResponse response = null;
                // Only GET requests are checked against the image cache; a null response lets the
                // WebView fetch the resource itself.
                if (request != null && request.getUrl() != null && request.getMethod().equalsIgnoreCase("get")) {
                    final String tmpurl = request.getUrl().toString();
                    response = getWebResourceResponse(tmpurl);
                }
                return response;
            }

            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response = null;
                // Older overload taking a plain string; only addresses starting with "http" are
                // checked against the cache.
                if (!TextUtils.isEmpty(url) && Uri.parse(url) != null && Uri.parse(url).getScheme() != null
                        && (url.startsWith("http") || url.startsWith("https"))) {
                    response = getWebResourceResponse(url);
                }
                return response;


            }
        });

        webview1.setWebChromeClient(new WebChromeClient() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onReceivedTitle(WebView view, String titlename) {
                // A non-empty title that NetUtil.isError flags marks the load as failed; the fail
                // view follows in onPageFinished.
                boolean isError = NetUtil.isError(titlename);
                if (!TextUtils.isEmpty(titlename) && isError) {
                    isFailed = true;
                }
                PrintUtil.i(TAG, "页面标题：" + titlename);
            }
        });
    }

    /**
     * 图片请求走本地缓存，缓存不存在时先下载
     */
    private WebResourceResponse getWebResourceResponse(String priviteUrl) {
        WebResourceResponse tmpwebresourcerespnose = null;
        // The cache name is the MD5 of the whole URL plus an extension taken from the last path
        // segment.
        if(Uri.parse(priviteUrl).getLastPathSegment()!=null){
            String filename = Uri.parse(priviteUrl).getLastPathSegment().trim().toLowerCase();
            String strmd5 = App.MD5.getMD5(priviteUrl);
            // Example: ".../Pic.PNG" lowercases to "pic.png", giving ".png" and image/png;
            // "image_td.php" with no extension keeps the ".jpg" default; a segment containing both
            // ends as png because that check runs second.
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
                File file = new File(App.CacheDir + strmd5 + filename_ext);
                // When nothing is cached, the download's response is returned directly; if the
                // download throws, the code falls through to reading the cache, which returns null
                // when the file is still missing.
                if (!file.exists()) {
                    try {
                        return NetUtil.downloadFile(contentType, priviteUrl, App.CacheDir, strmd5 + filename_ext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                tmpwebresourcerespnose = getWebResourceResponse(App.CacheDir, strmd5 + filename_ext);
            }
        }
        return tmpwebresourcerespnose;
    }

    @SuppressLint("NewApi")
    private WebResourceResponse getWebResourceResponse(String filepath, String filename) {
        WebResourceResponse tmpwebresourcerespnose = null;
        // The type is image/png only when the name contains ".png"; anything else is served as
        // image/jpg.
        String contentType = "image/jpg";
        if (filename.contains(".png")) {
            contentType = "image/png";
        }

        try {
            // The open stream is handed to the WebResourceResponse and is not closed here; the
            // WebView reads from it.
            FileInputStream fileinputstream = new FileInputStream(filepath + "/" + filename);
            tmpwebresourcerespnose = new WebResourceResponse(contentType, "UTF-8", fileinputstream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return tmpwebresourcerespnose;
    }

    /**
     * Returns "/webcache" under external storage when it is mounted, otherwise under the app's
     * private files directory.
     */
    public String getDirPath() {
        String dirPath;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            dirPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/webcache";
        } else {
            dirPath = getActivity().getFilesDir().getAbsolutePath()
                    + "/webcache";
        }
        return dirPath;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The root view must be focusable and focused to receive key events at all.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back on key-up walks the WebView history while there is any; returning false
                // lets the activity handle Back otherwise.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK
                        && webview1.canGoBack()) {
                    webview1.goBack();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
    @Override
    public void refreshData() {
        // Pull-to-refresh reloads the current page, which may differ from url after in-page
        // navigation.
        webview1.reload();
    }
    @Override
    public void loadMoreData() {
        // Posting runs the script call through the WebView's message queue rather than directly in
        // this call.
        webview1.post(new Runnable() {
            @Override
            public void run() {
                webview1.loadUrl("javascript:androidLoad()");
            }
        });

        // Timeout: if the page has not answered through ifHasMoreData within 5 seconds, message
        // 100 reports no more data.
        mHandler.sendEmptyMessageDelayed(100, 5000);
    }
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 100:
                    /**
                     * 上拉加载超时未回调，当做没有更多数据
                     */
                    ifHasMoreData(false);
                    break;

                default:
                    break;
            }
        };
    };
    @Override
    public void ifHasMoreData(Boolean hasmore) {
        // Removes the pending timeout so that one load-more is not reported twice, once by the
        // page and once by the timer.
        mHandler.removeMessages(100);
        Message msg = Message.obtain();
        msg.what = 2;

        /**
         * obj 表示是否还有更多数据：0 有，1 没有
         */
        if (hasmore) {
            msg.obj = 0;
        } else {
            msg.obj = 1;
        }
        // The listener's handler receives what=2 with obj 0 or 1 after 500 ms.
        listener.mHandler.sendMessageDelayed(msg, 500);
    }
}
