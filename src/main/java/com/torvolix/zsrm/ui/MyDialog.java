/*
 * Builds a loading dialog in code: a rounded, translucent black vertical panel with a spinner
 * above one line of message text. All sizes scale with screen density. loadDialog sets the text
 * and shows the dialog when it is hidden, and removeDialog dismisses it when it is showing, so
 * either can be called repeatedly on the same instance.
 */
package com.torvolix.zsrm.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;

/**
 * 加载中对话框：一个转圈加提示文字
 */
public class MyDialog {
    private Dialog mDialog;
    private TextView mMessage;

    public MyDialog(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted to pixels; at density 3, 20dp becomes 60px of
        // padding on every side.
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth((int) (120 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xcc000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        layout.addView(new ProgressBar(context));
        mMessage = new TextView(context);
        mMessage.setTextColor(Color.WHITE);
        mMessage.setTextSize(14);
        mMessage.setPadding(0, (int) (10 * density), 0, 0);
        layout.addView(mMessage);

        mDialog = new Dialog(context, R.style.dialog);
        mDialog.setContentView(layout);
        // A touch outside the panel does not close it, so it stays up until removeDialog runs.
        mDialog.setCanceledOnTouchOutside(false);
    }

    public void loadDialog(String message) {
        mMessage.setText(message);
        // A null or empty message hides the text line, leaving only the spinner.
        mMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        // The isShowing check lets a visible dialog just change its text without calling show
        // again.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void removeDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
