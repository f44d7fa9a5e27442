/*
 * Adds a lock flag to ViewPager. While it is set, both touch handlers return false, so drags are
 * neither taken from child views nor able to move the pages.
 */
package com.brareto.tianxie_ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be locked, so pages then change only through setCurrentItem.
 */
public class LockableViewPager extends ViewPager {

    private boolean mSwipeLocked;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(boolean swipeLocked) {
        mSwipeLocked = swipeLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When locked, the && short-circuits and the super call is skipped, so ViewPager never
        // sees the gesture start.
        return !mSwipeLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mSwipeLocked && super.onTouchEvent(ev);
    }
}
