// Stand-in for TwinklingRefreshLayout: wraps one scrolling child; pulling down at its top refreshes,
// pulling up at its bottom loads more, with the header / bottom view shown until finished.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private final float threshold;
    private View content;
    private View header;
    private View bottom;
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private int dragDir; // 1 = pulling down, -1 = pulling up, 0 = none

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
    }

    public void setHeaderView(View view) {
        header = replace(header, view, Gravity.TOP);
    }

    public void setBottomView(View view) {
        bottom = replace(bottom, view, Gravity.BOTTOM);
    }

    private View replace(View old, View view, int gravity) {
        if (old != null) {
            removeView(old);
        }
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    // This stand-in has no fling over-scroll bounce, so there is no over-scroll header to show or hide.
    public void setOverScrollRefreshShow(boolean show) {
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void finishRefreshing() {
        refreshing = false;
        settle(header);
    }

    public void finishLoadmore() {
        loading = false;
        settle(bottom);
    }

    private void settle(View indicator) {
        if (content != null) {
            content.animate().translationY(0).setDuration(200).start();
        }
        if (indicator != null) {
            indicator.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null || refreshing || loading) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragDir = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragDir = startDirection(ev.getY() - downY);
        }
        return dragDir != 0;
    }

    private int startDirection(float dy) {
        // No refresh or load-more can start until a header or bottom view is set.
        // TwinklingRefreshLayout fills both with default views of its own.
        if (dy > touchSlop && enableRefresh && header != null && !content.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -touchSlop && enableLoadmore && bottom != null && !content.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content == null || refreshing || loading) {
            return false;
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDir = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDir == 0) {
                    dragDir = startDirection(dy);
                }
                if (dragDir != 0) {
                    float pull = dragDir > 0 ? Math.max(0, dy) : Math.min(0, dy);
                    // The indicator is only made visible here. TwinklingRefreshLayout instead
                    // passes the pull fraction to its IHeaderView or IBottomView so they can
                    // animate.
                    content.setTranslationY(pull / 2);
                    (dragDir > 0 ? header : bottom).setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean passed = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) / 2 >= threshold;
                if (dragDir > 0 && passed) {
                    refreshing = true;
                    hold(header, 1);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (dragDir < 0 && passed) {
                    loading = true;
                    hold(bottom, -1);
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                } else if (dragDir != 0) {
                    settle(dragDir > 0 ? header : bottom);
                }
                dragDir = 0;
                return true;
            default:
                return true;
        }
    }

    private void hold(View indicator, int sign) {
        indicator.setVisibility(VISIBLE);
        float height = indicator.getHeight() > 0 ? indicator.getHeight() : threshold;
        content.animate().translationY(sign * height).setDuration(200).start();
    }
}
