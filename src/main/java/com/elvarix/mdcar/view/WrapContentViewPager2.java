/*
 * Before ViewPager measures, the page at index current is measured with unspecified height. The
 * pager is then forced to exactly that height. resetHeight changes current and requests a new
 * layout, which reruns this measuring. scrollble gates both touch hooks.
 */
package com.elvarix.mdcar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager as tall as the page it shows (the bid dialog's panels differ in height), which can be
 * kept from swiping. resetHeight(position) re-measures after switching to that page. Pages are
 * taken to be the pager's children in position order, as they are when all of them stay
 * instantiated (the bid dialog keeps all three).
 */
public class WrapContentViewPager2 extends ViewPager {

    /**
     * Child index whose height the pager takes. It starts at 0, so the first page decides the
     * height until resetHeight is called.
     */
    private int current;
    private boolean scrollble = true;

    public WrapContentViewPager2(Context context) {
        super(context);
    }

    public WrapContentViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before the pages are added there is no such child, and the pager's own height spec is
        // used unchanged.
        if (current < getChildCount()) {
            View child = getChildAt(current);
            // UNSPECIFIED lets the page report its full content height instead of one bounded by
            // the pager's current size.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void resetHeight(int position) {
        current = position;
        requestLayout();
    }

    public void setScrollble(boolean scrollble) {
        this.scrollble = scrollble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrollble false the pager neither intercepts nor drags, so touches reach only the
        // page. setCurrentItem still switches pages.
        return scrollble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollble && super.onTouchEvent(ev);
    }
}
