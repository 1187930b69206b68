/*
 * Keeps up to nine recent search terms in the "searchHistory" preferences, one per key "0" to "8",
 * filled from "0" upward with the oldest at the lowest key. Saving a term that is already present
 * moves it to the last filled slot. Saving a new term when all nine slots are full shifts
 * everything down one slot, dropping key "0". getSearchHistory reads the keys from "8" down, so
 * the newest term comes first.
 */
package com.torvolix.zsrm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

public class SearchHistoryUtil {
	public static void saveSearchHistory(Context context,String str){
		// CrossCheck both tests for a duplicate and, when it finds one, already performs the move,
		// so a true result leaves nothing more to write.
		if(!CrossCheck(context,str)){
			SharedPreferences tempSp=SharedPrefsUtil.getInstance(context,"searchHistory");
			for(int i=0;i<9;i++){
				String key=String.valueOf(i);
				String value=tempSp.getString(key,"");
				if(TextUtils.isEmpty(value)){
					tempSp.edit().putString(key, str).commit();
					return;
				}
				// Reached only when all nine keys are filled. Example: slots hold a..i; saving j
				// leaves b..i, j.
				if(i==8){
					String[] tempArr=getStringsArr(context);
					tempArr[8]=str;
					saveToSP(context, tempArr);
				}
			}
		}
	}
	/**
	 * 将整体向前移位
	 * @param context
	 * @return
	 */
	private static String[] getStringsArr(Context context){
		SharedPreferences sp=SharedPrefsUtil.getInstance(context,"searchHistory");
		String[] temp=new String[9];
		// Copies key i into index i-1 for keys 8 down to 1, so index 8 stays null until the caller
		// fills it.
		for(int i=8;i>0;i--){
			String key=String.valueOf(i);
			temp[i-1]=sp.getString(key, "");
		}
		return temp;
	}
	/**
	 * 移位后重新保存到SP文件
	 * @param context
	 * @param tempArr
	 */
	private static void saveToSP(Context context,String[] tempArr){
		SharedPreferences sp=SharedPrefsUtil.getInstance(context,"searchHistory");
		for(int i=0;i<9;i++){
			String key=String.valueOf(i);
			sp.edit().putString(key, tempArr[i]).commit();
		}
	}
	/**
	 * 从SP文件中获取
	 * @param context
	 * @return
	 */
	public static ArrayList<String> getSearchHistory(Context context){
		SharedPreferences sp=SharedPrefsUtil.getInstance(context,"searchHistory");
		ArrayList<String> temp=new ArrayList<String>();
		// Reverse key order returns the newest term first; empty slots are skipped.
		for(int i=8;i>=0;i--){
			String key=String.valueOf(i);
			String value=sp.getString(key, "");
			if(!TextUtils.isEmpty(value)){
				temp.add(value);
			}
		}
		return temp;
	}
	/**
	 * 查询是否已经存在,如果存在则把其移到最后
	 * @param context
	 * @param str
	 * @return
	 */
	private static boolean CrossCheck(Context context,String str){
		SharedPreferences sp=SharedPrefsUtil.getInstance(context,"searchHistory");
		for(int i=0;i<9;i++){
			String key=String.valueOf(i);
			String value=sp.getString(key, "");
			// The scan stops at the first empty key, relying on filled slots being contiguous from
			// "0".
			if(TextUtils.isEmpty(value)){
				break;
			}
			if(str.equals(value)){//这里相等说明已经存在了
				// Shifts each later entry back one key and writes the match into the slot after
				// the last one moved. Example: a, b, c with "a" searched becomes b, c, a. If the
				// match is already in key "8", this loop does not run and nothing changes.
				for(int j=i+1;j<9;j++){
					String key1=String.valueOf(j);
					String value1=sp.getString(key1, "");
					if(TextUtils.isEmpty(value1)){
						key1=String.valueOf(j-1);
						sp.edit().putString(key1, value).commit();
						break;
					}else{
						key1=String.valueOf(j-1);
						sp.edit().putString(key1, value1).commit();
						if(j==8){
							//记录已满时放到最后一位
							sp.edit().putString("8", value).commit();
						}
					}
				}
				return true;
			}
		}
		return false;
	}
	public static void clearHistory(Context context){
		SharedPreferences sp=SharedPrefsUtil.getInstance(context,"searchHistory");
		sp.edit().clear().commit();
	}
}
