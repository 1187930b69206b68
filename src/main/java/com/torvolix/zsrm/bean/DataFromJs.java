/*
 * Holds values in public static fields, one copy for the whole process, so each reader sees the
 * last value written, with no synchronization.
 */
package com.torvolix.zsrm.bean;

public class DataFromJs {
	public static String sitecode;

	//点赞等
	public static int mType;
	public static int mGlobalid;

	//分享
	public static String mShowUrl;
	public static String mTitle;
	public static String mContent;
	public static String mPicUrl;
}
