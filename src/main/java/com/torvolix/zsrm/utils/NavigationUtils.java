/*
 * Reads the cached navigation JSON string from the AppInfo preferences. It finds the first
 * navigation entry whose navigationId matches and returns that entry's page list, converted to
 * NavigationBean objects with Gson.
 */
package com.torvolix.zsrm.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvolix.zsrm.bean.NavigationBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 从缓存的导航数据（AppInfo / navigationInfo）中取出某个底部标签的页面列表
 * 数据格式：{"navigationList":[{"navigationName":"..","navigationId":1,
 * "pageList":[{"navigationName":"..","navigationUrl":"http://.."}]}]}
 */
public class NavigationUtils {
    private static final String TAG = "NavigationUtils";

    public static List<NavigationBean> getNavigationBean(Context context, int navigationId) {
        // Returned unchanged and empty when nothing matches, when the matching entry has no
        // pageList, or when parsing fails.
        List<NavigationBean> beanList = new ArrayList<>();
        String navigationInfo = SharedPrefsUtil.getInstance(context, "AppInfo").getString("navigationInfo", "");
        try {
            // Missing or malformed data throws JSONException, which the catch below logs.
            JSONArray navigationList = new JSONObject(navigationInfo).getJSONArray("navigationList");
            for (int i = 0; i < navigationList.length(); i++) {
                JSONObject navigation = navigationList.getJSONObject(i);
                // optInt yields 0 when the id is absent, so a request for 0 also matches entries
                // that have no id.
                if (navigation.optInt("navigationId") == navigationId) {
                    JSONArray pageList = navigation.optJSONArray("pageList");
                    if (pageList != null) {
                        beanList = new Gson().fromJson(pageList.toString(),
                                new TypeToken<List<NavigationBean>>() {
                                }.getType());
                    }
                    // Stops at the first match even when that entry has no pageList.
                    break;
                }
            }
        } catch (JSONException e) {
            PrintUtil.i(TAG, "导航数据解析失败：" + e.getMessage());
        }
        return beanList;
    }
}
