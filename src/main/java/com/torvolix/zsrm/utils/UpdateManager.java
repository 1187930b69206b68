/*
 * Compares a server-supplied version code with App.versionCode, then either asks the user to
 * update or reports completion at once. On either path, the handler set through sethandler gets
 * message 100 when checking ends. The download address is kept in App.ApkUrl so the dialog's
 * update button can open it in a browser.
 */
package com.torvolix.zsrm.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import org.json.JSONObject;

/**
 * 版本更新检查：有新版本时弹窗提示，"立即更新"用浏览器打开下载地址；
 * 没有新版本或提示框关闭后，向 handler 发送 100
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    /** 检查结束（无需更新或提示框已关闭） */
    private static final int UPDATE_DONE = 100;

    private Activity mActivity;
    private Handler mHandler;

    public UpdateManager(Activity activity) {
        mActivity = activity;
    }

    public void sethandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * @param info 更新信息：versionCode（int）、versionName、apkUrl、content（更新说明）
     */
    public void checkUpdateInfo(JSONObject info) {
        // Stored before the comparison; the "立即更新" button reads it back when tapped.
        App.ApkUrl = info.optString("apkUrl");
        // optInt gives 0 when versionCode is missing or is not a number.
        int newVersionCode = info.optInt("versionCode");
        PrintUtil.i(TAG, "当前版本：" + App.versionCode + "，服务器版本：" + newVersionCode);
        if (newVersionCode > App.versionCode) {
            showNoticeDialog(info.optString("versionName"), info.optString("content"));
        } else {
            // sethandler must have been called first, or this throws NullPointerException.
            mHandler.sendEmptyMessage(UPDATE_DONE);
        }
    }

    private void showNoticeDialog(String versionName, String content) {
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle("发现新版本 " + versionName)
                .setMessage(content)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(App.ApkUrl));
                        mActivity.startActivity(intent);
                    }
                })
                .setNegativeButton("以后再说", null)
                .create();
        // Fires however the dialog closes, whether by either button or by a cancel, so the caller
        // hears 100 in every case.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.sendEmptyMessage(UPDATE_DONE);
            }
        });
        dialog.show();
    }
}
