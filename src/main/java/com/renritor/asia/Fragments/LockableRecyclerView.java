package com.renritor.asia.Fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

public class LockableRecyclerView extends RecyclerView {
    /**
     * Scrolling starts enabled; setScrollingEnabled(false) stops this view from starting a touch
     * gesture or intercepting one.
     */
    private boolean mScrollable = true;

    public LockableRecyclerView(Context context) {
        super(context);
    }

    public LockableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollingEnabled(boolean enabled) {
        mScrollable = enabled;
    }

    /**
     * Accepts a listener only to match the AdapterView-style API. Item clicks must be handled
     * inside the adapter.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        // no-op: this view does not dispatch item clicks
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // if we can scroll pass the event to the superclass
                if (mScrollable) return super.onTouchEvent(ev);
                // only continue to handle the touch event if scrolling enabled
                return mScrollable; // mScrollable is always false at this point
            // Events after DOWN go to RecyclerView as usual, but while locked a DOWN returning
            // false means this view gets no further events from that gesture.
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't do anything with intercepted touch events if
        // we are not scrollable
        if (!mScrollable) return false;
        else return super.onInterceptTouchEvent(ev);
    }

}
