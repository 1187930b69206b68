/*
 * Displays a web page given by the "url" intent extra in a transparent WebView, and keeps every
 * navigation inside it. For GET requests whose file name ends in one of the listed image
 * extensions, the WebViewClient fetches the resource through NetUtil and wraps the response. Other
 * requests go to the default loader. The back key walks the WebView history and, when none is
 * left, opens MainActivity and finishes.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.app.MyApplication;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.utils.NetUtil;

import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.Response;

@SuppressLint("SetJavaScriptEnabled") 
public class EmptyActivity extends Activity {
	private WebView webview_empty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty);
		MyApplication app=(MyApplication) getApplication();
		// Registers with the application, which is then asked to restart when its normal flag is
		// false; the page setup below still runs.
		app.addActivity(this);
		if(!app.normal){
			app.restartApp();
		}
		String url = getIntent().getStringExtra("url");
		// Without a url the WebView field is never assigned, which is why onKeyDown checks it for
		// null.
		if(!TextUtils.isEmpty(url)){
		webview_empty = (WebView) findViewById(R.id.webview_empty);
		WebSettings webSettings = webview_empty.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		webview_empty.setBackgroundColor(Color.argb(0, 0, 0, 0));// 设置背景透明
		webview_empty.loadUrl(url);
		webview_empty.setWebViewClient(new WebViewClient(){
			 @Override
			 public boolean shouldOverrideUrlLoading(WebView wb, String url){
				    webview_empty.loadUrl(url);  //在当前的webview中跳转到新的url
				    return true;
				}
			//加载不成功时
			 @Override
			 public void onReceivedError(WebView view, int errorCode,
                     String description, String failingUrl) {
				 MyToast.toast(EmptyActivity.this, "加载失败");
		}
			 
			 @Override
			    public void onPageStarted(WebView view, String url, Bitmap favicon) {
			        super.onPageStarted(view,url,favicon);
			    }
			 @Override
			    public void onPageFinished(WebView view, String url) {
			        super.onPageFinished(view,url);
			    }
			 
			 @SuppressLint("NewApi")
			@Override
			 public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				 
				 // Only GET requests are considered. A URL without a last path segment gives an
				 // empty file name, matches no extension and falls through to the default
				 // handling.
				 if(request != null&&request.getUrl()!=null&&request.getMethod().equalsIgnoreCase("get")){
					 String tmpurl = request.getUrl().toString();
					 String lastSegment = Uri.parse(tmpurl).getLastPathSegment();
					 String filename = lastSegment == null ? "" : lastSegment.trim();
					 
					 if(filename.endsWith(".png")){
						return getWebResourceResponse(tmpurl);
					 }else if(filename.endsWith(".gif")){
						 	return getWebResourceResponse(tmpurl);
						 }else if(filename.endsWith(".jpg")){
							 return getWebResourceResponse(tmpurl);
						 }else if(filename.endsWith(".jepg")){
							 return getWebResourceResponse(tmpurl);
						 }
					 	
			
			 }
				
				 return super.shouldInterceptRequest(view, request);
		 }
			 @SuppressLint("NewApi")
			 @Override
		        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		            if(!TextUtils.isEmpty(url)){
		                Uri u = Uri.parse(url);
		                if(null != u.getScheme()){
		                	 String lastSegment = Uri.parse(url).getLastPathSegment();
		                	 String filename = lastSegment == null ? "" : lastSegment.trim();
		    				 
		   				 if(filename.endsWith(".png")){
		   					return getWebResourceResponse(url);
		   				 }else if(filename.endsWith(".gif")){
		   					 	return getWebResourceResponse(url);
		   					 }else if(filename.endsWith(".jpg")){
		   						 return getWebResourceResponse(url);
		   					 }else if(filename.endsWith(".jepg")){
		   						 return getWebResourceResponse(url);
		   					 }
		   				 
		                }
		               }
		            return super.shouldInterceptRequest(view, url);
		        }
		});  

		}
	}
	 @SuppressLint("NewApi")
		private WebResourceResponse getWebResourceResponse(String strurl) {
	        WebResourceResponse result;
			Response response =NetUtil.getResponse(strurl);
			if(response==null){
				return null;
			}else {
				MediaType mMediaType = response.body().contentType();
				String type = mMediaType == null ? null : mMediaType.toString();
				InputStream resInputStream = response.body().byteStream();
	        
	        String contentType = response.header("Content-Type");
	        result = new WebResourceResponse(contentType,"UTF-8",resInputStream);
			}
	        return result;
	    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// If there is history, the back press goes to the previous page and is consumed. Otherwise
		// MainActivity is started, this activity finishes, and the event still goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview_empty != null && webview_empty.canGoBack()) {
				webview_empty.goBack();// 返回前一个页面
				return true;
			}
			Intent intent = new Intent(EmptyActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
