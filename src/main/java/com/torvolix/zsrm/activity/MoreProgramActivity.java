/*
 * Displays the web page whose address arrives as the url extra, inside a StateLayout that switches
 * between loading, failure and content views. initData writes three cookies for that address,
 * configures the WebView and loads it. The WebViewClient keeps same-host links inside and hands
 * other hosts to the system, while isFailed carries error signals from onReceivedError and
 * onReceivedTitle to onPageFinished. Image GET requests are intercepted and answered from a disk
 * cache named by the MD5 of the URL, downloading on a miss. Page script reaches the activity
 * through an object registered as android that can close it or open DetailActivity.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

/**
 * 更多
 */
@SuppressLint("DefaultLocale")
public class MoreProgramActivity extends Activity {
	
	private static final String TAG = "MoreProgramActivity";
	
	private WebView webview_saixuan;
	private String url;
	private StateLayout stateLayout;
	/**
	 * Set by onReceivedError or by an error-like title, then consumed and reset in onPageFinished,
	 * so the next load starts clean.
	 */
	private boolean isFailed = false;
	boolean isLink = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.state_layout);
		
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		
		// initView must run first, because initData configures webview_saixuan, which initView
		// looks up.
		initView();
		initData();
	}	
	
	private void initView() {
		
		stateLayout = (StateLayout) findViewById(R.id.state_layout);
		stateLayout.setContentView(getContentView());
		
		// gif图配置
		ImageView imageloading = (ImageView) stateLayout.findViewById(R.id.imageloading);
		Glide.with(this)
				.load(R.drawable.loading_gif)
				.asGif()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(imageloading);

		// Retry shows the loading view and reloads; onPageStarted and onPageFinished then switch
		// the state again.
		findViewById(R.id.image_replay).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				stateLayout.showLoadingView();
				webview_saixuan.reload();
			}
		});
		
		webview_saixuan = findView(R.id.webview_saixuan);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("MoreProgramActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("MoreProgramActivity");
		MobclickAgent.onPause(this);
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	protected void initData() {

		String channel_code  = getPackageName();
		SharedPreferences sharedPreferences = SharedPrefsUtil.getInstance(this, "android", 1);
		String uuid = sharedPreferences.getString("uuid", "");
		// The stored uuid, or an empty string when none has been saved.
		String user_id = uuid;
		String user_ref = "1";

		PrintUtil.i(TAG, "写入cookie的数据：\nchannel_code : "+channel_code+"\nuser_id : "+user_id+"\nuser_ref : "+user_ref);
		// Synced before loadUrl, so the first request to url carries channel_code, user_id and
		// user_ref.
		NetUtil.syncCookie(url, "channel_code=" + channel_code);
		NetUtil.syncCookie(url, "user_id=" + user_id);
		NetUtil.syncCookie(url, "user_ref=" + user_ref);
		
		WebSettings settings = webview_saixuan.getSettings();
		settings.setDefaultTextEncodingName("utf-8"); 
		settings.setJavaScriptEnabled(true); 
		settings.setBlockNetworkImage(false);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();  
		int width = dm.widthPixels;
		int height= dm.heightPixels;
		
		String userAgent = settings.getUserAgentString(); 
		// Appends the screen size; for example, a 1080x1920 display adds _mac_os_1080:1920.
		settings.setUserAgentString(userAgent+"_mac_os_"+Integer.toString(width)+":"+Integer.toString(height));
		
	    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
	    settings.setDomStorageEnabled(true);
	    settings.setDatabaseEnabled(true);
	    
	    // Fixed at 100, so the system font-size setting does not rescale the page.
	    settings.setTextZoom(100);
	    settings.setDatabasePath(getDirPath());
	    
	    settings.setRenderPriority(WebSettings.RenderPriority.HIGH); 
	    
	    webview_saixuan.setHorizontalScrollbarOverlay(true);    
	    webview_saixuan.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);      
	    webview_saixuan.setHorizontalScrollBarEnabled(false);//不能横向滚动  
	    
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	    	WebView.setWebContentsDebuggingEnabled(App.DEBUG);

	    //透明背景
	    webview_saixuan.setBackgroundColor(Color.argb(0 ,0, 0, 0));
	    // Page script reaches JsAndroidSaixuan as window.android.
	    webview_saixuan.addJavascriptInterface(new JsAndroidSaixuan(), "android");
	    
	    //禁止长按弹出菜单
	    webview_saixuan.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				
				// Returning true marks every long press as handled, so the WebView's own
				// long-press handling never runs.
				return true;
			}
		});
		webview_saixuan.loadUrl(url);
		webview_saixuan.setWebViewClient(new WebViewClient() {
 
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// A link whose host differs from the starting url goes to an ACTION_VIEW intent; a
				// same-host link loads here. Returning true in both cases tells the WebView not to
				// load the link itself.
				if (!NetUtil.isSameHost(MoreProgramActivity.this.url, url)) {
					// 其他站点的链接交给系统打开，不在带JS接口的页面中加载
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				// onPageFinished can still run after an error, so the flag makes it keep the fail
				// view instead of showing content.
				isFailed = true;
				stateLayout.showFailView();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
				stateLayout.showLoadingView();
				// Starts the timer that endLoadTime closes, and only successful loads close it.
				NetUtil.startLoadTime();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				if (isFailed) {
					
					stateLayout.showFailView();
					isFailed = false;
				}else {
					stateLayout.showContentView();
					NetUtil.endLoadTime("更多", view.getUrl());
				}
			}
			
			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					WebResourceRequest request) {
				
				WebResourceResponse response = null;
				// Only GET requests are served from the cache; returning null lets the WebView
				// fetch anything else normally.
				if (request != null && request.getUrl() != null && request.getMethod().equalsIgnoreCase("get")) {
					
					String tmpUrl = request.getUrl().toString();
					response = getWebResourceResponse(tmpUrl);
				}
				return response;
			}
			
			//老版本的webview使用
			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				
				WebResourceResponse response = null;
				// Older string-based callback: only http(s) URLs with a scheme are passed to the
				// cache.
				if(!TextUtils.isEmpty(url) && Uri.parse(url).getScheme() != null && (url.startsWith("http") || url.startsWith("https"))) {
					response = getWebResourceResponse(url);
				}
				return response;
			}
		});
		
	    webview_saixuan.setWebChromeClient(new WebChromeClient(){
	    	@SuppressLint("DefaultLocale")
			@Override
	    	public void onReceivedTitle(WebView view, String title) {
	    		
	    		// A title that NetUtil.isError flags marks the load as failed even when no network
	    		// error was reported, and onPageFinished then shows the fail view.
	    		boolean error = NetUtil.isError(title);
	    		
	    		if (!TextUtils.isEmpty(title) && error) {
	    			
	    			isFailed = true;
	    			Log.i(TAG, "onReceivedTitle:error----->"+title);
				}else {
					
					Log.i(TAG, "onReceivedTitle:ok----->"+title);
				}
	    	}
	    });
	}
	
	private WebResourceResponse getWebResourceResponse(String priviteUrl) {
		
		WebResourceResponse webresourcerespnose = null;
		
		String filename;
		String filename_ext;
		String t_contentType;
		
		if (Uri.parse(priviteUrl).getLastPathSegment() != null) {
			
			//得到链接里面的最后一个目录，即文件名
			filename = Uri.parse(priviteUrl).getLastPathSegment().trim().toLowerCase();
			
			//把链接转成MD5
			String strMd5 = App.MD5.getMD5(priviteUrl);
			
			if (filename.contains("image_td.php") || filename.contains(".jpg") || filename.contains(".png")) {
				
				//设置默认值
				filename_ext = ".jpg";
				t_contentType = "image/jpg";
				// Defaults to .jpg, which covers image_td.php; when a name contains both .jpg and
				// .png, the later .png check wins.
				if (filename.contains(".jpg")) {
					
					filename_ext = ".jpg";
					t_contentType = "image/jpg";
				}
				if (filename.contains(".png")) {
					
					filename_ext = ".png";
					t_contentType = "image/png";
				}
								
				File t_file = new File(App.CacheDir+strMd5+filename_ext);
				// On a cache miss the download result is returned directly. If the download
				// throws, the code falls through to reading the local file, which yields null when
				// the file is absent.
				if (!t_file.exists()) {

					try {
						return NetUtil.downloadFile(t_contentType, priviteUrl, App.CacheDir, strMd5+filename_ext);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				//本地已缓存或下载失败时，从本地文件中获取
				webresourcerespnose = getWebResourceResponse(App.CacheDir, strMd5+filename_ext);
			}
		}
		return webresourcerespnose;
	}
	
	@SuppressLint("NewApi")
	private WebResourceResponse getWebResourceResponse(String filepath,String filename) {
		
		String t_contentType = "image/jpg";
		if (filename.contains(".jpg")) {
			
			t_contentType = "image/jpg";
		}
		if (filename.contains(".png")) {
			
			t_contentType = "image/png";
		}
		
		WebResourceResponse tmpwebresourcerespnose = null;
		FileInputStream fileinputstream;
		try {
			fileinputstream = new FileInputStream(filepath+"/"+filename);
			tmpwebresourcerespnose = new WebResourceResponse(t_contentType,"UTF-8",fileinputstream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	    return tmpwebresourcerespnose;
	}
	
	/**
	 * Returned as a boxed layout id for StateLayout.setContentView.
	 */
	private Object getContentView()
	{
		return R.layout.activity_saixuan;
	}
	
	/**
	 * 在stateLayout中查找view
	 */
	@SuppressWarnings("unchecked")
	protected <T> T findView(int resId)
	{
		return (T) stateLayout.findViewById(resId);
	}
	
	/**
	 * 设置WebView缓存的目录
	 * @return
	 */
	public String getDirPath()
	{
		String dirPath;
		// Uses external storage when it is mounted, otherwise the app's internal files directory;
		// webcache is appended in either case.
		boolean SDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(SDCardExist)
		{
			dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/webcache";
		}
		else
		{
			dirPath = getFilesDir().getAbsolutePath() + "/webcache";
		}
		return dirPath;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Back steps through the WebView history first and finishes only when there is nothing
			// to go back to.
			if(webview_saixuan.canGoBack()){
				
				webview_saixuan.goBack();//返回上一页
			}else {
				finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The WebView calls these methods from page script on a background thread, not on the UI
	 * thread.
	 */
	class JsAndroidSaixuan {

		/**
		 * 返回
		 */
		@JavascriptInterface
		public void goBack() {

			finish();
		}

		/**
		 * 进入详情
		 * @param url     链接地址
		 * @param title  标题名称
		 * @param globalid   文章ID
		 * @param from_type  来源
		 * @param type    文章类型
		 */
		@JavascriptInterface
		public void goDetail(String url,String title,int globalid,int from_type,int type) {
			
			// Passes the five values supplied by the page to DetailActivity as extras.
			Intent intent = new Intent(MoreProgramActivity.this, DetailActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			intent.putExtra("globalid", globalid);
			intent.putExtra("from_type", from_type);
			intent.putExtra("type", type); 
			
			startActivity(intent);
		}
	}
}
