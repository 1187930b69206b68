/*
 * Feeds every touch on the RecyclerView to a GestureDetector, and reports a tap with the row under
 * the finger and its adapter position. Scrolling and the rows' own handling are left untouched.
 */
package com.torvolix.zsrm.interfac;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView 条目单击监听
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only a single tap up returns true, so the detector reports true for a completed
                // tap and false for downs, moves and flings.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (mGestureDetector.onTouchEvent(e) && child != null && mListener != null) {
            // The position is NO_POSITION (-1) when the row is no longer tied to the adapter.
            mListener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Never intercepting lets the touch reach the rows and the list's scrolling as usual.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
