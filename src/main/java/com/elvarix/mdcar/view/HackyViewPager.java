/*
 * Wraps both touch entry points of ViewPager in try/catch. An IllegalArgumentException from the
 * base touch handling then ends that one event instead of crashing the app. All other paging
 * behaviour is ViewPager's own.
 */
package com.elvarix.mdcar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the full-screen image viewer. Zoomable pages can hand the pager a multi-touch event
 * it cannot track, which makes ViewPager throw "pointerIndex out of range"; such events are dropped.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false means the pager does not intercept, so the event still reaches the
            // page and a pinch on the zoomable view keeps working.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False reports the event as not handled; the next event goes through super again as
            // usual.
            return false;
        }
    }
}
