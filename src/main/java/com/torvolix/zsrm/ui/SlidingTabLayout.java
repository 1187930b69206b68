/*
 * Horizontal scrolling tab bar tied to a ViewPager. setViewPager builds one single-line TextView
 * per adapter page inside an inner strip, and a page-change listener keeps the indicator position,
 * the scroll offset and the title colors in step with paging. The strip stores the selected index
 * and a fractional offset, and it draws the indicator itself by blending between the current title
 * and the next one. Text size, colors and even distribution only affect tabs built by a later
 * setViewPager call. Indicator width and colors take effect at once.
 */
package com.torvolix.zsrm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与 ViewPager 联动的横向标题栏：每页一个标题，点击切换页面，下方指示条跟随滑动。
 * 先设置样式，最后调用 setViewPager。
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private int mTitleTextSize = 15;
    private int mSelectedTitleColor = 0xff000000;
    private int mNormalTitleColor = 0xff666666;
    /**
     * When true, each tab gets layout weight 1 so that spare width is shared.
     */
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport makes the strip at least as wide as the bar, which lets weighted
        // tabs stretch.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /** 标题字号，单位 sp */
    public void setTabTitleTextSize(int size) {
        mTitleTextSize = size;
    }

    public void setTitleTextColor(int selectedColor, int normalColor) {
        mSelectedTitleColor = selectedColor;
        mNormalTitleColor = normalColor;
    }

    /** 指示条宽度（px），居中画在选中标题下方 */
    public void setTabStripWidth(int width) {
        mTabStrip.indicatorWidth = width;
        // Redraws right away because the strip reads this width in onDraw.
        mTabStrip.invalidate();
    }

    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.indicatorColors = colors;
        mTabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        // Clears tabs from any earlier call so that titles are not duplicated.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new InternalPageChangeListener());
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = dp(12);
        // Tab count and titles come from the pager's adapter, so the adapter must be set before
        // this call.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSize);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            // 均匀分布时标题放得下就平分多出的宽度，放不下就按原宽度横向滚动
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,
                    mDistributeEvenly ? 1 : 0);
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only moves the pager; the page-change listener then updates the indicator
                    // and the colors.
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab, lp);
        }
        int current = viewPager.getCurrentItem();
        // Places the indicator and colors on the pager's current page at once, without waiting for
        // a scroll callback.
        mTabStrip.onPageChanged(current, 0f);
        updateTitleColors(current);
    }

    private void updateTitleColors(int selected) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            ((TextView) mTabStrip.getChildAt(i)).setTextColor(i == selected ? mSelectedTitleColor : mNormalTitleColor);
        }
    }

    /** 让选中的标题（连同滑动偏移）尽量居中 */
    private void scrollToTab(int position, float offset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Tab left plus the dragged share of its width, minus half the spare bar width, centers
        // the tab. For example, left 300, width 100, offset 0.5 and bar 400 give 300+50-150=200.
        // HorizontalScrollView clamps values that fall outside its range.
        int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        scrollTo(x, 0);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel; 12dp at density 2.625 is 31.5, which becomes 32.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Tracks the drag state so onPageSelected can tell whether a swipe is already moving the
         * indicator.
         */
        private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called repeatedly during paging with the left page index and a fraction from 0 to 1
            // toward the next page.
            mTabStrip.onPageChanged(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Only when no drag or settle is in progress does it jump the indicator and the scroll
            // straight to the page; otherwise onPageScrolled drives them.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onPageChanged(position, 0f);
                scrollToTab(position, 0f);
            }
            // Title colors change on every selection, whatever the scroll state.
            updateTitleColors(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }
    }

    /** 标题容器，自己在底部画指示条 */
    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mIndicatorHeight;
        /**
         * Picked by page index modulo length, so the colors cycle; the default is a single red.
         */
        int[] indicatorColors = {0xffff0000};
        /**
         * Zero, or any value at least as wide as the current span, means the indicator covers the
         * whole title width.
         */
        int indicatorWidth;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this call the indicator would never be
            // drawn.
            setWillNotDraw(false);
            // Indicator thickness is 2dp rounded to pixels.
            mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
        }

        void onPageChanged(int position, float offset) {
            mSelectedPosition = position;
            mSelectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Null when there are no tabs or the index is past the last one, and then nothing is
            // drawn.
            View selected = getChildAt(mSelectedPosition);
            if (selected == null) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(mSelectedPosition + 1);
            // Moves both edges toward the next tab. With the current tab at 0–100, the next at
            // 100–300 and offset 0.25, the edges become 25 and 150.
            if (mSelectionOffset > 0f && next != null) {
                left += mSelectionOffset * (next.getLeft() - left);
                right += mSelectionOffset * (next.getRight() - right);
            }
            // Narrows to a centered bar only when the set width is smaller than the blended span.
            if (indicatorWidth > 0 && indicatorWidth < right - left) {
                float center = (left + right) / 2;
                left = center - indicatorWidth / 2f;
                right = center + indicatorWidth / 2f;
            }
            mPaint.setColor(indicatorColors[mSelectedPosition % indicatorColors.length]);
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mPaint);
        }
    }
}
