/*
 * Wraps one shared OkHttpClient for asynchronous GET, form POST and multipart upload, all funneled
 * through enqueue. enqueue checks connectivity first and then passes OkHttp's callbacks unchanged
 * to a NetCallback. The class also covers blocking fetches, a download that writes a temp file and
 * renames it before giving it to a WebView, WebView cookie syncing, and small checks on hosts,
 * error-page titles, phone numbers and passwords. initNetUtil should run first to set the
 * application context; otherwise connectivity and memory lookups fall back to App.context, and the
 * client is created lazily.
 */
package com.torvolix.zsrm.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceResponse;

import com.torvolix.zsrm.interfac.NetCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求（OkHttp）及网络相关的小工具
 */
public class NetUtil {
    private static final String TAG = "NetUtil";

    /**
     * Holds the application context, so this static field keeps no Activity alive.
     */
    private static Context mContext;
    private static OkHttpClient mClient;
    /**
     * One shared start time, so a second startLoadTime before endLoadTime overwrites the first.
     */
    private static long loadStartTime;

    public static void initNetUtil(Context context) {
        mContext = context.getApplicationContext();
        mClient = new OkHttpClient();
    }

    private static OkHttpClient getClient() {
        // Lazy creation covers calls made before initNetUtil; reusing one client lets OkHttp pool
        // connections and threads.
        if (mClient == null) {
            mClient = new OkHttpClient();
        }
        return mClient;
    }

    private static Context getContext() {
        // Falls back to App.context when initNetUtil has not run.
        return mContext != null ? mContext : App.context;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    private static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 异步 GET
     */
    public static void getNetGet(String url, NetCallback callback) {
        enqueue(url, null, callback);
    }

    /**
     * 异步 POST（表单）
     */
    public static void getNetPost(String url, Map<String, String> params, NetCallback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            // A null value is sent as an empty field instead of being passed to FormBody.
            formBuilder.add(entry.getKey(), value == null ? "" : value);
        }
        enqueue(url, formBuilder.build(), callback);
    }

    /**
     * 上传图片（multipart，"file" 为 java.io.File）
     */
    public static void updateFile(String url, Map<String, Object> params, NetCallback callback) {
        // Defaults to image content types for file parts.
        updateFile(true, url, params, callback);
    }

    /**
     * 上传文件（multipart）
     *
     * @param isImage true 按图片类型上传，false 按文本上传（日志）
     */
    public static void updateFile(boolean isImage, String url, Map<String, Object> params, NetCallback callback) {
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof File) {
                File file = (File) value;
                String type;
                if (isImage) {
                    // Guessed from the file name's extension, so photo.png gives image/png; an
                    // unknown extension falls back to image/jpeg.
                    type = URLConnection.guessContentTypeFromName(file.getName());
                    if (type == null) {
                        type = "image/jpeg";
                    }
                } else {
                    type = "text/plain; charset=utf-8";
                }
                bodyBuilder.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse(type), file));
            } else {
                // Anything that is not a File is sent as text through String.valueOf, so a null
                // value becomes the text null.
                bodyBuilder.addFormDataPart(entry.getKey(), String.valueOf(value));
            }
        }
        enqueue(url, bodyBuilder.build(), callback);
    }

    /**
     * 无网络时只回调 onNetStatus(false)；无法请求的地址回调 onFailure；否则异步请求（body 为 null 时 GET）
     */
    private static void enqueue(String url, RequestBody body, final NetCallback callback) {
        if (!isConnected()) {
            // With no connection no request is made, and neither onFailure nor onResponse is
            // called.
            callback.onNetStatus(false);
            return;
        }
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            // With no body the builder keeps its default GET; with a body it becomes a POST.
            request = (body == null ? builder : builder.post(body)).build();
        } catch (IllegalArgumentException e) {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-HTTP
            // address; the Call passed on in that case is null.
            callback.onFailure(null, e);
            return;
        }
        // OkHttp runs these callbacks on a background thread, so receivers must switch threads
        // before touching views; the response is passed on without being closed here.
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(call, response);
            }
        });
    }

    /**
     * 同步 GET，失败返回 null
     */
    public static Response getResponse(String url) {
        try {
            Request request = new Request.Builder().url(url).build();
            // Blocking call, so it must not run on the main thread.
            Response response = getClient().newCall(request).execute();
            // A non-2xx response is closed here and reported as null; a returned response must be
            // closed by the caller.
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            return response;
        } catch (Exception e) {
            if (App.DEBUG) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 下载文件到 dir/fileName，返回该文件的 WebResourceResponse
     */
    public static WebResourceResponse downloadFile(String contentType, String url, String dir, String fileName) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = getClient().newCall(request).execute();
        File file = new File(dir, fileName);
        // Writing under a .tmp name and renaming afterward means the target name appears only once
        // the whole body has been written.
        File tmpFile = new File(dir, fileName + ".tmp");
        InputStream in = null;
        FileOutputStream out = null;
        try {
            if (!response.isSuccessful()) {
                throw new IOException("下载失败：" + response.code() + " " + url);
            }
            in = response.body().byteStream();
            out = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Closed and set to null before the rename so the finally block does not close it a
            // second time.
            out.close();
            out = null;
            if (!tmpFile.renameTo(file)) {
                throw new IOException("保存失败：" + file.getAbsolutePath());
            }
        } finally {
            if (out != null) {
                out.close();
            }
            // The finally block closes the response and removes any leftover temp file, so a
            // failed download leaves no partial file behind.
            response.close();
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
        // The stream is opened on the saved file and handed to the WebView, which reads the
        // content from it.
        return new WebResourceResponse(contentType, "UTF-8", new FileInputStream(file));
    }

    /** Whether the link is on the host of the page (a link elsewhere leaves the page's JS bridge). */
    public static boolean isSameHost(String page, String link) {
        // Hosts are compared without case; a page or link with no host gives false.
        String host = Uri.parse(page).getHost();
        return host != null && link != null && host.equalsIgnoreCase(Uri.parse(link).getHost());
    }

    /**
     * 给 WebView 设置 cookie
     */
    public static void syncCookie(String url, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookie);
        // From Lollipop on, flush persists cookies; older releases sync through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(getContext()).sync();
        }
    }

    /**
     * 页面标题是否为出错页的标题
     */
    public static boolean isError(String pageTitle) {
        if (pageTitle == null) {
            return false;
        }
        // Locale.US keeps lowercasing independent of the device language; 404 not found and 502
        // match the status pattern, while 4040 does not, because a non-digit must follow the three
        // digits.
        String title = pageTitle.toLowerCase(Locale.US);
        // 以 4xx/5xx 状态码开头的标题，如 "404 Not Found"
        return title.matches("^[45]\\d\\d(\\D.*)?$") || title.contains("error")
                || title.contains("not available") || title.contains("not found")
                || title.contains("找不到网页") || title.contains("网页无法打开") || title.contains("无法访问");
    }

    public static void startLoadTime() {
        loadStartTime = System.currentTimeMillis();
    }

    public static void endLoadTime(String pageName, String url) {
        // Milliseconds since the last startLoadTime; without a prior start the count runs from the
        // epoch, since the field begins at 0.
        long time = System.currentTimeMillis() - loadStartTime;
        PrintUtil.i(TAG, pageName + " 加载耗时：" + time + "ms  " + url);
    }

    /**
     * 当前网络类型：0 无网络，1 Wi-Fi，2 其他（移动网络等）
     */
    public static int getPhoneNetType() {
        // Returns 0 for no network, 1 for Wi-Fi and 2 for any other connected type.
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Every connected type that is not Wi-Fi, mobile or otherwise, falls through to 2.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return 2;
    }

    /**
     * 大陆手机号
     */
    public static boolean isChinaPhoneLegal(String phone) {
        // Eleven digits, starting with 1, with a second digit from 3 to 9, for example
        // 13812345678.
        return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    /**
     * 密码只能由数字和字母组成
     */
    public static boolean isPassword(String password) {
        // ASCII letters and digits only, and at least one character, so an empty string fails.
        return password != null && Pattern.matches("^[A-Za-z0-9]+$", password);
    }

    /**
     * 隐藏手机号中间四位，如 138****5678
     */
    public static String getMiPhone(String phone) {
        // Null or shorter input is returned unchanged; 13812345678 becomes 138****5678 by keeping
        // the first three and the last four characters.
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * 把设备与内存的简要信息追加到 App.UserInfo/log.txt
     */
    public static boolean saveBriefMemory() {
        StringBuilder sb = new StringBuilder();
        // Each entry starts with a timestamped separator so that successive appends to the log
        // stay apart.
        sb.append("\n---------- ")
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()))
                .append(" ----------\n");
        sb.append("机型：").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
        sb.append("系统：Android ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        sb.append("版本：").append(App.versionName).append(" (").append(App.versionCode).append(")\n");
        sb.append("屏幕：").append(App.S_size).append("\n");
        sb.append("网络：").append(getPhoneNetType() == 1 ? "WIFI" : "非WIFI").append("\n");
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free memory; FileUtil formats both byte counts as readable
        // sizes.
        sb.append("应用内存：已用 ").append(FileUtil.getFormatSize(runtime.totalMemory() - runtime.freeMemory()))
                .append(" / 最大 ").append(FileUtil.getFormatSize(runtime.maxMemory())).append("\n");
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        sb.append("系统内存：可用 ").append(FileUtil.getFormatSize(memoryInfo.availMem))
                .append(" / 总共 ").append(FileUtil.getFormatSize(memoryInfo.totalMem)).append("\n");

        // Returns whatever PrintUtil.appendLog reports for the write.
        return PrintUtil.appendLog(sb.toString());
    }
}
