/*
 * Full-screen dialog holding a single fit-center ImageView. show loads the URL into that view
 * through Glide and opens the dialog, and a tap on the image dismisses it. The same instance can
 * be reused for one image after another.
 */
package com.torvolix.zsrm.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 全屏看大图，点一下关闭
 */
public class ZoomDialog {
    private Activity mActivity;
    private Dialog mDialog;
    private ImageView mImageView;

    public ZoomDialog(Activity activity) {
        mActivity = activity;
        mImageView = new ImageView(activity);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDialog is assigned later in the constructor, but a click can only happen once
                // the dialog is showing, so the field is set by then.
                mDialog.dismiss();
            }
        });
        mDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.setContentView(mImageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void show(String imageUrl) {
        Glide.with(mActivity).load(imageUrl).into(mImageView);
        mDialog.show();
    }
}
