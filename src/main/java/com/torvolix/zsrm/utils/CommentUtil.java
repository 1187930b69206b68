/*
 * Builds and shows a bottom-anchored comment input in code: a white horizontal bar with a
 * stretching, multi-line EditText and a red publish label. The dialog window is transparent, full
 * width and pinned to the bottom, with the soft keyboard forced visible and resize adjustment so
 * the bar sits above the keyboard. Every user event goes back through the listener. onShow
 * receives the bar's screen position after focus and a keyboard request. onClickPublish receives
 * the dialog and both views, so the caller reads the text and decides when to dismiss. onDismiss
 * follows hiding the keyboard.
 */
package com.torvolix.zsrm.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部评论输入框
 */
public class CommentUtil {

    /**
     * Receives the dialog's events; the listener must not be null, because each handler calls it
     * directly.
     */
    public interface CommentDialogListener {
        /**
         * 输入框显示后调用
         *
         * @param inputViewCoordinatesOnScreen 输入栏在屏幕上的坐标 {x, y}
         */
        void onShow(int[] inputViewCoordinatesOnScreen);

        void onDismiss();

        void onClickPublish(Dialog dialog, EditText editText, TextView publishTextView);
    }

    /**
     * 在窗口底部弹出输入框（带"发布"按钮）并打开软键盘
     *
     * @param hint 输入框提示文字
     */
    public static Dialog showInputComment(final Activity activity, String hint, final CommentDialogListener listener) {
        final Dialog dialog = new Dialog(activity);
        // Window features must be requested before setContentView, which is why this comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (10 * density);

        final LinearLayout inputBar = new LinearLayout(activity);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        inputBar.setBackgroundColor(Color.WHITE);
        inputBar.setPadding(padding, padding, padding, padding);

        final EditText editText = new EditText(activity);
        editText.setHint(hint);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(0xFF999999);
        // The field grows to four lines before it scrolls.
        editText.setMaxLines(4);
        // Width 0 with weight 1 gives the text field all the space left after the publish label.
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        inputBar.addView(editText, editParams);

        final TextView publishTv = new TextView(activity);
        publishTv.setText("发布");
        publishTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        publishTv.setTextColor(Color.WHITE);
        publishTv.setBackgroundColor(0xFFE53935);
        publishTv.setGravity(Gravity.CENTER);
        publishTv.setPadding(2 * padding, padding / 2, 2 * padding, padding / 2);
        LinearLayout.LayoutParams publishParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        publishParams.leftMargin = padding;
        inputBar.addView(publishTv, publishParams);

        dialog.setContentView(inputBar);
        // A touch outside closes the dialog, which also runs the dismiss listener below.
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        // A transparent window background removes the default dialog frame, so the bar reaches the
        // screen edges.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // ALWAYS_VISIBLE opens the keyboard when the window gains focus; ADJUST_RESIZE shrinks the
        // window so the bottom bar stays above the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        publishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickPublish(dialog, editText, publishTv);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Focus comes first so that showSoftInput has a focused target.
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                int[] location = new int[2];
                // Read in onShow, after the window is attached, so the bar has a place on screen.
                inputBar.getLocationOnScreen(location);
                listener.onShow(location);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the activity's window token because the dialog's own window is closing.
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                listener.onDismiss();
            }
        });

        dialog.show();
        // Returned so the caller can dismiss it, for example after a publish succeeds.
        return dialog;
    }
}
