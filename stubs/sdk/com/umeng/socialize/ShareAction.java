// Stand-in for the share SDK's ShareAction: collects the share as the app builds it. open() shows
// a plain AlertDialog board with the title, the text, the link and the platforms given; picking one reports
// onResult for it to the callback. Nothing is sent to any platform. Not the real SDK.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction {
    private final Activity activity;
    private String title;
    private String text;
    private String targetUrl;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.targetUrl = url;
        return this;
    }

    /**
     * The image is dropped here and never reaches the board, while the real SDK's withMedia
     * attaches it to the share.
     */
    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open(ShareBoardConfig config) {
        final SHARE_MEDIA[] platforms = displayList;
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = nameOf(platforms[i]);
        }
        TextView textView = new TextView(activity);
        textView.setText(text + "\n" + targetUrl);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(textView)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap reports onResult at once; onError and onCancel, which the real SDK
                        // calls when a share fails or is cancelled, are never called here.
                        if (listener != null) {
                            listener.onResult(platforms[which]);
                        }
                    }
                })
                .show();
    }

    private static String nameOf(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "朋友圈";
            case QQ:
                return "QQ";
            case QZONE:
                return "QQ空间";
            default:
                return "新浪微博";
        }
    }
}
