/*
 * Reuses the library's callback activity unchanged, adding no members.
 */
package com.torvolix.ronghemt_wx.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
