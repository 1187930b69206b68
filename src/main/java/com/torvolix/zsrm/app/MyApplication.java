/*
 * Sets up the whole process when it starts. onCreate runs the steps in an order they depend on:
 * initApp sets App.context and the cache folders, and initImageLoader later needs both; initMf
 * fills umKey and umChannel, which initUMTongJi then passes to analytics. The class keeps a static
 * list of activities that restartApp finishes before it kills the process. It also pins the font
 * scale to its default by overriding getResources.
 */
package com.torvolix.zsrm.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.torvolix.zsrm.activity.WelcomeActivity;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.utils.App;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.PrintUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    public boolean normal = false;
    private static final String TAG = MyApplication.class.getSimpleName();
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";

    public static int clickNum = -1;
    /**
     * Filled by addActivity and walked by restartApp; nothing in this class removes entries.
     */
    public static List<Activity> activities = new ArrayList<Activity>();
    private String umKey;
    private String umChannel;

    @Override
    public void onCreate() {
        super.onCreate();
        // initApp must run first, because it sets the App.context that initImageLoader receives
        // two lines below.
        initApp();
        initMf();
        NetUtil.initNetUtil(getApplicationContext());
        initImageLoader(App.context);
        initUMTongJi();
        initUMShare(getApplicationContext());
    }

    /**
     * 初始化 读取manifest.xml 文件中的name:value
     */
    private void initMf() {
        // 初始化用户信息
        App.UUID = SharedPrefsUtil.getInstance(getApplicationContext(), "android", 1).getString("uuid", "");
        // 读取manifest.xml
        try {
            // GET_META_DATA is needed for metaData to be filled; only NameNotFoundException is
            // caught, so the manifest must declare a meta-data block.
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            umKey = appInfo.metaData.getString("UMENG_APPKEY");
            umChannel = appInfo.metaData.getString("UMENG_CHANNEL");// 友盟
            App.channelString = appInfo.metaData.getString("ckey");
            // Bundle.getInt returns 0 when the key is missing or not an int, so SITECODE then
            // becomes "0".
            int sitecode = appInfo.metaData.getInt("sitecode");// 站号
            App.SITECODE = String.valueOf(sitecode);// 站号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses umKey and umChannel from initMf; they stay null if reading the manifest failed.
     */
    private void initUMTongJi() {
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);// 禁止默认的页面统计方式，这样将不会再自动统计Activity。
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(getApplicationContext(), umKey, umChannel, MobclickAgent.EScenarioType.E_UM_NORMAL));
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 初始化友盟分享
     *
     * @param mContext
     */
    public void initUMShare(final Context mContext) {
        Config.DEBUG = true;
        UMShareAPI.get(mContext);
        /*微信 appid appsecret*/
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        /*新浪微博 appkey appsecret*/
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
        // 新浪微博的回调地址
        Config.REDIRECT_URL = "";
        // 设置QQ登陆，第一个参数是AppID，第二个是AppKey
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * 获取缓存目录
     */
    private void initApp() {
        // An App.context that is already set is kept as it is.
        if (App.context == null)
            App.context = getApplicationContext();
        App.DEBUG = false;
        String outercachedir = "";
        String cachedir;
        try {
            // getExternalFilesDir can return null. The exception then drops to the catch, which
            // uses the internal files dir instead, for outDir too.
            cachedir = getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
            String sdcardState = Environment.getExternalStorageState();
            // When storage is mounted, the outer folder is the storage root; otherwise it falls
            // back to the app's own external files dir.
            if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
                outercachedir = Environment.getExternalStorageDirectory().getAbsolutePath();
                PrintUtil.i(TAG, "获取外部路径成功:" + outercachedir);
            } else {
                PrintUtil.i(TAG, "获取外部路径失败:" + outercachedir);
                outercachedir = cachedir;
            }
            PrintUtil.i(TAG, "获取路径成功:" + cachedir);
        } catch (Exception e) {
            cachedir = getFilesDir().getAbsolutePath();
            outercachedir = cachedir;
            PrintUtil.i(TAG, "获取路径失败:" + cachedir);
        }
        // For example, a cachedir of "/d/files" gives the CacheDir "/d/files/Rhmt/" and the
        // UserInfo path "/d/files/UserInfo/", while outDir has no trailing slash.
        App.CacheDir = cachedir + "/Rhmt/";
        App.UserInfo = cachedir + "/UserInfo/";
        App.outDir = outercachedir + "/Android/system/" + getPackageName();
        // 创建所需要的文件夹
        final File file = new File(App.CacheDir);
        // The result of mkdirs is not checked, so a folder that cannot be created fails silently
        // here.
        if (!file.exists()) {
            file.mkdirs();
        }
        final File UserInfoDir = new File(App.UserInfo);
        if (!UserInfoDir.exists()) {
            UserInfoDir.mkdirs();
        }
        final File outdir = new File(App.outDir);
        if (!outdir.exists()) {
            outdir.mkdirs();
        }
        final TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        int simstate = tm.getSimState();
        // These identifiers are read only when the SIM is ready; otherwise the App fields keep
        // their earlier values. The calls need the phone-state permission.
        if (simstate == TelephonyManager.SIM_STATE_READY) {
            App.deviceid = tm.getDeviceId();
            App.tel = tm.getLine1Number();
            App.imei = tm.getSimSerialNumber();
            App.imsi = tm.getSubscriberId();
            App.mis = tm.getNetworkOperator();
            App.Mobilenettype = tm.getNetworkType();
            App.operator = tm.getSimOperator();
        }
        try {
            // GET_SIGNATURES makes the signatures array available; its first entry is passed to
            // App.parseSignature.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            App.versionName = pi.versionName;
            App.versionCode = pi.versionCode;
            App.packageNames = pi.packageName;
            final DisplayMetrics dm = getResources().getDisplayMetrics();
            final int screenWidth = dm.widthPixels;
            final int screenHeight = dm.heightPixels;
            // A 1080 by 1920 screen gives "1080:1920".
            App.S_size = Integer.toString(screenWidth) + ":" + Integer.toString(screenHeight);
            App.signNumber = App.parseSignature(pi.signatures[0].toByteArray());
        } catch (final PackageManager.NameNotFoundException e) {
            if (App.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化图片加载器
     */
    public void initImageLoader(final Context context) {
        // UnlimitedDiscCache 缓存目录
        final File cacheDir = StorageUtils.getOwnCacheDirectory(context, App.CacheDir);
        // The disk cache goes under App.CacheDir, so initApp must have run first. Cached files are
        // named by the MD5 of their URI, and LIFO order loads the most recent requests first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(5)// 线程池内加载的数量
                .threadPriority(Thread.MAX_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator()) // 将保存的时候的URI名称用MD5
                .tasksProcessingOrder(QueueProcessingType.LIFO).discCache(new UnlimitedDiscCache(cacheDir))// 自定义缓存路径
                .writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
    }

    private static DemoHandler sHandler = null;

    public static DemoHandler getHandler() {
        return sHandler;
    }

    /**
     * Sets the app's own debug flag and the sharing library's debug flag together.
     */
    public static void setDebug(boolean debug) {
        App.DEBUG = debug;
        Config.DEBUG = debug;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources resets a non-default font scale before the base class handles the
        // change.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        // Whenever fontScale is not 1, the whole configuration, not just the font scale, is
        // replaced with defaults, so the system font size setting does not change text size in the
        // app.
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());// 设置默认
        }
        return res;
    }

    /**
     * Shows a Message's obj as a toast; obj must be a String or null, and null or empty strings
     * are ignored.
     */
    public static class DemoHandler extends Handler {
        private Context context;

        public DemoHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(final Message msg) {
            String str = (String) msg.obj;
            if (!TextUtils.isEmpty(str)) {
                MyToast.toast(context, str);
            }
        }
    }


    /**
     * 重启APP
     */
    public void restartApp() {
        // Every activity registered through addActivity is finished, skipping null entries, and
        // WelcomeActivity is started before the process is killed.
        for (Activity a : MyApplication.activities) {
            if (a != null)
                a.finish();
        }
        Intent intent = new Intent(getBaseContext(), WelcomeActivity.class);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The process is killed right after the start request, so the welcome screen comes up in a
        // fresh process.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
