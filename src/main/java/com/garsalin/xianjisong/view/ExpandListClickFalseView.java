/*
 * ListView that measures to the height of all its rows and takes no touches itself, so its rows
 * cannot be tapped and the touch reaches the enclosing view.
 */
package com.garsalin.xianjisong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 订单行里的商品列表：按全部内容高度测量；自己和各行都不接收点击，触摸交给外层的行（点开订单）
 */
public class ExpandListClickFalseView extends ListView {

    public ExpandListClickFalseView(Context context) {
        super(context);
    }

    public ExpandListClickFalseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandListClickFalseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a size that still fits the 30-bit MeasureSpec size field yields the full
        // content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 拦下所有触摸，子行收不到
        return true;
    }

    /**
     * Because the down event is refused, the rest of that gesture is not delivered here either.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 不消费，交给父布局
        return false;
    }
}
