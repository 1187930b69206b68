/*
 * Opens the share panel limited to four platforms, filled with a title, text, target link and
 * image taken from a string map, and reports results to the given listener. The two public methods
 * differ only in which map keys they read. Both use a panel config that getConfig builds fresh on
 * every call.
 */
package com.torvolix.zsrm.utils;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.Map;

public class ShareUtil {
	/**
	 * 分享标题、图片和链接
	 * @param act
	 * @param upar
	 * @param listener
	 */
	public static void shareTitleImageUrl(Activity act,Map<String,String> upar,UMShareListener listener){
		// Reads the keys "imageUrl", "title", "content" and "url"; shareApp reads "app_icon" and
		// "text" in place of "imageUrl" and "content".
		UMImage image=new UMImage(act,upar.get("imageUrl"));
		new ShareAction(act).withTitle(upar.get("title"))
		.withText(upar.get("content"))
		.withTargetUrl(upar.get("url"))
		.withMedia(image).setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
		.setCallback(listener)
		.open(getConfig());
	}
	public static void shareApp(Activity act,Map<String,String> upar,UMShareListener listener){
		UMImage image=new UMImage(act,upar.get("app_icon"));
		new ShareAction(act).withTitle(upar.get("title"))
		.withText(upar.get("text"))
		.withTargetUrl(upar.get("url"))
		.withMedia(image).setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
		.setCallback(listener).open(getConfig());
	}
	private static ShareBoardConfig getConfig(){
		ShareBoardConfig config = new ShareBoardConfig();
		config.setIndicatorColor(0xFFFFFF, 0xFFFFFF);//设置分享面板底部圆点颜色
		return config;
	}

}
