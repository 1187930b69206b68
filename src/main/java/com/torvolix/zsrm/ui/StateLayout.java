/*
 * Frame that shows exactly one of four children at a time. The loading, fail and empty views are
 * found by id after inflation, and a content view is added later. Every public show method passes
 * its target to show, which makes that view visible and hides the other three by reference
 * comparison. The layout's children must carry the three ids, and setContentView must run before
 * any show call.
 */
package com.torvolix.zsrm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.torvolix.ronghemt_wx.R;

/**
 * 页面状态布局：加载中、加载失败、无数据和内容四种视图，同一时间只显示一种。
 * 前三种来自 R.layout.state_layout，内容由 setContentView 加入。
 */
public class StateLayout extends FrameLayout {
    private View loadingView;
    private View failView;
    private View emptyView;
    private View contentView;

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Runs after the XML children exist, so the three state views can only be looked up here
        // and not in the constructor.
        super.onFinishInflate();
        loadingView = findViewById(R.id.loading_view);
        failView = findViewById(R.id.fail_view);
        emptyView = findViewById(R.id.empty_view);
    }

    /**
     * @param content 布局 id（Integer）或 View
     */
    public void setContentView(Object content) {
        if (content instanceof Integer) {
            // The parent supplies the layout params but the view is not attached; addView below
            // attaches it.
            contentView = LayoutInflater.from(getContext()).inflate((Integer) content, this, false);
        } else {
            contentView = (View) content;
        }
        // Added last, so the content view sits above the state views in drawing order.
        addView(contentView);
    }

    public void showLoadingView() {
        show(loadingView);
    }

    public void showFailView() {
        show(failView);
    }

    public void showEmptyView() {
        show(emptyView);
    }

    public void showContentView() {
        show(contentView);
    }

    private void show(View target) {
        // Each view is compared with the target, so only the matching one becomes VISIBLE and all
        // others become GONE.
        loadingView.setVisibility(target == loadingView ? VISIBLE : GONE);
        failView.setVisibility(target == failView ? VISIBLE : GONE);
        emptyView.setVisibility(target == emptyView ? VISIBLE : GONE);
        contentView.setVisibility(target == contentView ? VISIBLE : GONE);
    }
}
