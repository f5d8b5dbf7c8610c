/*
 * ViewPager whose touch handling catches IllegalArgumentException from the base class, logs it
 * through TLog and carries on. Both the intercept path and the touch path are wrapped, because
 * either one can process the same multi-touch event.
 */
package com.garsalin.xianjisong.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garsalin.xianjisong.utils.TLog;

/**
 * 图片预览用的 ViewPager：缩放手势（多指）下 ViewPager 可能抛 IllegalArgumentException，这里吞掉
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
            TLog.e("HackyViewPager", "onInterceptTouchEvent " + e.toString());
            // Returning false leaves the event with the child views instead of letting the pager
            // take over the gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            TLog.e("HackyViewPager", "onTouchEvent " + e.toString());
            // Returning false reports the event as not handled, and the exception does not reach
            // the caller.
            return false;
        }
    }
}
