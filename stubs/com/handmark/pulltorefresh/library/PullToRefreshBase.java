/*
 * Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), which no registry
 * serves: the members the app calls. It wraps a list view and calls the listener when the list is
 * pulled down at its top or up at its bottom.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Unlike the library, this stub draws no header, footer or loading indicator and has no refresh
 * mode, so a pull past 48 dp at either end of the list calls the listener once the finger lifts.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends FrameLayout {

    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private OnRefreshListener2<T> listener;
    private final float pullDistance;
    private float startY;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pullDistance = 48 * context.getResources().getDisplayMetrics().density;
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    private boolean isAtTop() {
        T view = refreshableView;
        return view.getChildCount() == 0
                || view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
    }

    private boolean isAtBottom() {
        T view = refreshableView;
        int last = view.getChildCount() - 1;
        return last < 0 || view.getLastVisiblePosition() == view.getCount() - 1
                && view.getChildAt(last).getBottom() <= view.getHeight() - view.getPaddingBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            return false;
        }
        float distance = event.getY() - startY;
        return !refreshing && (distance > pullDistance && isAtTop() || distance < -pullDistance && isAtBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float distance = event.getY() - startY;
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null && !refreshing
                && Math.abs(distance) > pullDistance) {
            refreshing = true;
            if (distance > 0) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
        return true;
    }
}
