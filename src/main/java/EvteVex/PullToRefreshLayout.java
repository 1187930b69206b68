/*
 * Turns vertical drags over one content child into a pull offset that reveals a header tip above
 * it or a footer tip below it. dispatchTouchEvent adds half of each finger move to pullDownY or
 * pullUpY, and onLayout shifts all three views by their sum. Releasing past triggerDistance enters
 * REFRESHING or LOADING and calls the listener. The caller must then call refreshFinish or
 * loadmoreFinish, which shows the result and resets everything after FINISH_DELAY milliseconds.
 */
package EvteVex;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 包住一个内容视图的下拉刷新、上拉加载布局。
 * 内容实现 Pullable 时由它判断能否拉动；WebView 在顶部可下拉、在底部可上拉。
 */
public class PullToRefreshLayout extends FrameLayout {
    /**
     * Moves are handled only in INIT and the two RELEASE_ states; REFRESHING, LOADING and DONE
     * freeze the offset until the delayed reset.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;
    /** 结果文字显示多久后复位 */
    private static final int FINISH_DELAY = 1000;

    private int state = INIT;
    private OnRefreshListener mListener;
    private View contentView;
    private TextView headerView;
    private TextView footerView;
    /** 拉出头部/尾部的高度，也是触发刷新/加载的距离 */
    private final int triggerDistance;
    /** 下拉距离（>= 0） */
    private float pullDownY;
    /** 上拉距离（<= 0） */
    private float pullUpY;
    private float lastY;
    private final Handler mHandler = new Handler();

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50 dp in pixels: at density 2, 50 * 2 + 0.5 = 100.5, which gives 100 px.
        triggerDistance = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the tips are added, so the content must be the first child declared in the
        // layout XML.
        contentView = getChildAt(0);
        headerView = createTipView("下拉刷新");
        footerView = createTipView("上拉加载更多");
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, triggerDistance));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, triggerDistance));
    }

    private TextView createTipView(String text) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(14);
        view.setTextColor(Color.GRAY);
        view.setText(text);
        return view;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        // Only one of the two is nonzero at a time, so the sum is the signed shift: positive
        // reveals the header, negative the footer.
        int offset = (int) (pullDownY + pullUpY);
        int contentHeight = contentView.getMeasuredHeight();
        headerView.layout(0, offset - headerView.getMeasuredHeight(), width, offset);
        contentView.layout(0, offset, width, offset + contentHeight);
        footerView.layout(0, offset + contentHeight, width,
                offset + contentHeight + footerView.getMeasuredHeight());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // lastY is updated even when the move is ignored, so later moves do not jump.
                if (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD) {
                    break;
                }
                // 手指移动距离的一半作为拉动距离，显得有阻力
                if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && canPullDown())) {
                    // Example: with triggerDistance 100, 200 px of finger travel brings pullDownY
                    // from 0 to 100 and the state to RELEASE_TO_REFRESH.
                    pullDownY = Math.max(0, pullDownY + dy / 2);
                    state = pullDownY >= triggerDistance ? RELEASE_TO_REFRESH : INIT;
                    headerView.setText(state == RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉刷新");
                } else if (pullUpY < 0 || (dy < 0 && canPullUp())) {
                    pullUpY = Math.min(0, pullUpY + dy / 2);
                    state = -pullUpY >= triggerDistance ? RELEASE_TO_LOAD : INIT;
                    footerView.setText(state == RELEASE_TO_LOAD ? "释放立即加载" : "上拉加载更多");
                } else {
                    break;
                }
                requestLayout();
                // The cancel passed on to the children also ends any press they had started.
                if (pullDownY > 0 || pullUpY < 0) {
                    // 拉动时内容不再滚动
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancel counts as lifting the finger.
            case MotionEvent.ACTION_CANCEL:
                if (state == RELEASE_TO_REFRESH) {
                    state = REFRESHING;
                    // Snaps to exactly the header height, so the whole header stays shown however
                    // far it was pulled.
                    pullDownY = triggerDistance;
                    headerView.setText("正在刷新...");
                    requestLayout();
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    state = LOADING;
                    pullUpY = -triggerDistance;
                    footerView.setText("正在加载...");
                    requestLayout();
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                } else if (state == INIT && (pullDownY > 0 || pullUpY < 0)) {
                    pullDownY = 0;
                    pullUpY = 0;
                    requestLayout();
                }
                break;
        }
        // Returning true claims the gesture from ACTION_DOWN, so its moves and its up arrive here.
        super.dispatchTouchEvent(ev);
        return true;
    }

    private boolean canPullDown() {
        if (contentView instanceof Pullable) {
            return ((Pullable) contentView).canPullDown();
        }
        if (contentView instanceof WebView) {
            return contentView.getScrollY() == 0;
        }
        return false;
    }

    private boolean canPullUp() {
        if (contentView instanceof Pullable) {
            return ((Pullable) contentView).canPullUp();
        }
        if (contentView instanceof WebView) {
            WebView webView = (WebView) contentView;
            // Content height is scaled to pixels: height 1000 at scale 2 is 2000 px, which scrollY
            // 1500 plus view height 500 reaches.
            return webView.getScrollY() + webView.getHeight()
                    >= (int) (webView.getContentHeight() * webView.getScale());
        }
        return false;
    }

    /**
     * 结束刷新
     *
     * @param refreshResult 0 成功，其他失败
     */
    public void refreshFinish(int refreshResult) {
        // 0 selects the success text; any other value, negative included, selects the failure
        // text.
        headerView.setText(refreshResult == 0 ? "刷新成功" : "刷新失败");
        finish();
    }

    /**
     * 结束加载
     *
     * @param loadmoreResult 0 成功，其他失败
     */
    public void loadmoreFinish(int loadmoreResult) {
        footerView.setText(loadmoreResult == 0 ? "加载成功" : "加载失败");
        finish();
    }

    /** 显示结果文字片刻后收起头部/尾部 */
    private void finish() {
        state = DONE;
        // A repeated finish call restarts the delay instead of queuing a second reset.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                state = INIT;
                pullDownY = 0;
                pullUpY = 0;
                headerView.setText("下拉刷新");
                footerView.setText("上拉加载更多");
                requestLayout();
            }
        }, FINISH_DELAY);
    }

    /**
     * Both callbacks get this layout, so the listener can call the matching finish method when its
     * work ends.
     */
    public interface OnRefreshListener {
        /** 刷新操作 */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /** 加载操作 */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
