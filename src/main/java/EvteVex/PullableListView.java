/*
 * Tells PullToRefreshLayout whether the list sits at its top or bottom edge; an empty list allows
 * both pulls.
 */
package EvteVex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView：到顶可下拉，到底可上拉
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        if (getCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        // The first row must be position 0, with its top not above the list's top.
        return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0) {
            return true;
        }
        if (getLastVisiblePosition() != getCount() - 1) {
            return false;
        }
        // getChildAt counts attached rows only, so the last visible position is offset by the
        // first.
        View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
        return last != null && last.getBottom() <= getMeasuredHeight();
    }
}
