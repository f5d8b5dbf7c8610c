// Stand-in for the PullToRefresh library (not served by any registry): a vertical LinearLayout that creates its
// refreshable view and holds it full-size. A vertical drag of more than a quarter of its height that starts with the
// refreshable view scrolled to its top (dragging down) calls onPullDownToRefresh, one that starts at its bottom
// (dragging up) calls onPullUpToRefresh, each only where the Mode allows it. Other touches, taps and clicks go to
// the children. No header is drawn.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final FrameLayout wrapper;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;

    // the drag in progress: where it began, which pulls were possible then, and which one it is (+1 down, -1 up)
    private float downX, downY;
    private boolean canPullStart, canPullEnd;
    private int pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        // the refreshable view takes the layout's view attributes (divider, columns...), not its id, padding or visibility
        refreshableView.setId(View.NO_ID);
        refreshableView.setPadding(0, 0, 0, 0);
        refreshableView.setVisibility(View.VISIBLE);
        wrapper = new FrameLayout(context);
        wrapper.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(wrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the view that scrolls and refreshes (a ListView, GridView or ScrollView). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** The frame around the refreshable view, where an empty view can go over it. */
    FrameLayout getRefreshableViewWrapper() {
        return wrapper;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Ends a refresh started by a pull; until then no new pull starts one. */
    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return pulling != 0 || checkPullStarted(ev);
            default:
                pulling = 0;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // no child took the touch (e.g. an empty list): follow it if it may become a pull
                startDrag(ev);
                return canPullStart || canPullEnd;
            case MotionEvent.ACTION_MOVE:
                if (pulling == 0) {
                    checkPullStarted(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float distance = (ev.getY() - downY) * pulling;
                int direction = pulling;
                pulling = 0;
                if (direction != 0 && distance > getHeight() / 4f) {
                    refresh(direction);
                }
                return true;
            default:
                pulling = 0;
                return true;
        }
    }

    private void startDrag(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        pulling = 0;
        boolean enabled = isEnabled() && !refreshing && listener != null;
        canPullStart = enabled && mode.allowsStart() && !refreshableView.canScrollVertically(-1);
        canPullEnd = enabled && mode.allowsEnd() && !refreshableView.canScrollVertically(1);
    }

    private boolean checkPullStarted(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
            if (dy > 0 && canPullStart) {
                pulling = 1;
            } else if (dy < 0 && canPullEnd) {
                pulling = -1;
            }
        }
        return pulling != 0;
    }

    private void refresh(int direction) {
        refreshing = true;
        if (direction > 0) {
            listener.onPullDownToRefresh(this);
        } else {
            listener.onPullUpToRefresh(this);
        }
    }
}
