package com.garsalin.xianjisong.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * 竖向滚动的消息条：一次显示适配器的一条，startScroll() 后每隔几秒向上滚到下一条（循环）；
 * 点击回调当前这条的 adapter.getItem(position)。
 * 适配器用普通的 android.widget.BaseAdapter（getCount/getItem/getView），数据变了调 notifyDataSetChanged()。
 */
public class ScrollerTextVerticalView extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(Object obj);
    }

    private static final long INTERVAL = 3000;//每条停留时间
    private static final long DURATION = 500;//滚动动画时间

    private Adapter adapter;
    private int position = 0;
    private View currentView;
    private boolean scrolling = false;
    private OnItemClickListener onItemClickListener;

    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showFirst();
        }

        @Override
        public void onInvalidated() {
            showFirst();
        }
    };

    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollNext();
            postDelayed(this, INTERVAL);
        }
    };

    public ScrollerTextVerticalView(Context context) {
        this(context, null);
    }

    public ScrollerTextVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null && adapter != null && position < adapter.getCount()) {
                    onItemClickListener.onItemClick(adapter.getItem(position));
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setDataAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        showFirst();
    }

    /**
     * 开始循环滚动
     */
    public void startScroll() {
        scrolling = true;
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, INTERVAL);
    }

    private void showFirst() {
        removeAllViews();
        currentView = null;
        position = 0;
        if (adapter != null && adapter.getCount() > 0) {
            currentView = adapter.getView(0, null, this);
            addView(currentView);
        }
    }

    private void scrollNext() {
        if (adapter == null || adapter.getCount() < 2) {
            return;
        }
        position = (position + 1) % adapter.getCount();
        final View oldView = currentView;
        currentView = adapter.getView(position, null, this);
        addView(currentView);

        TranslateAnimation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(DURATION);
        currentView.startAnimation(in);
        if (oldView != null) {
            TranslateAnimation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
            out.setDuration(DURATION);
            out.setFillAfter(true);
            oldView.startAnimation(out);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    oldView.clearAnimation();
                    removeView(oldView);
                }
            }, DURATION);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrolling) {
            removeCallbacks(scrollTask);
            postDelayed(scrollTask, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
