package com.garsalin.xianjisong.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off while keeping programmatic page changes.
 */
public class TViewPager extends ViewPager {
    private boolean mSlideEnable = true;//是否允许滑动，默认为true

    public TViewPager(Context context) {
        super(context);
    }

    public TViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled it never intercepts, so child views still get their touches; onTouchEvent
        // then returns false and nothing scrolls.
        return mSlideEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mSlideEnable && super.onTouchEvent(ev);
    }

    public void setSlideEnable(boolean enable) {
        mSlideEnable = enable;
    }

    public boolean getSideEnable() {
        return mSlideEnable;
    }
}
