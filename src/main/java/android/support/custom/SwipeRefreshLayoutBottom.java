/*
 * Watches for an upward drag that starts once the wrapped content cannot scroll further down,
 * fades an indeterminate spinner in as the finger travels, and calls the listener when the release
 * is past the trigger distance. onInterceptTouchEvent takes the gesture from the content once the
 * pull passes the touch slop, and onTouchEvent then tracks it and decides on release. The
 * refreshing flag is shared by both handlers and setRefreshing; it blocks new pulls and keeps the
 * spinner shown until the caller clears it. The spinner is attached in onFinishInflate, which runs
 * only for a view inflated from a layout.
 */
package android.support.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull-from-the-bottom to refresh: wraps a scrolling content view; when the content cannot scroll
 * further down and the user drags upwards past a threshold, a spinner shows at the bottom and the
 * listener's onRefresh runs. The spinner stays until setRefreshing(false).
 */
public class SwipeRefreshLayoutBottom extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar indicator;
    /**
     * Pixels a finger may move before it counts as a drag; pulls at or below this are left to the
     * content.
     */
    private final int touchSlop;
    /**
     * 64dp in pixels, e.g. 192px at density 3; both the refresh threshold and the pull at which
     * the spinner's alpha reaches 1.
     */
    private final float triggerDistance;

    private OnRefreshListener listener;
    private boolean refreshing = false;
    /**
     * Set by either touch handler once the gesture counts as a pull, and cleared on up or cancel.
     */
    private boolean dragging = false;
    /**
     * The pull is downY minus the current y, so upward movement is positive.
     */
    private float downY;

    public SwipeRefreshLayoutBottom(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        triggerDistance = 64 * density;
        indicator = new ProgressBar(context);
        indicator.setIndeterminate(true);
        indicator.setVisibility(View.GONE);
        // A 40dp square at the bottom centre, 8dp above the edge; at density 2 that is 80px with a
        // 16px margin.
        int size = (int) (40 * density);
        LayoutParams params = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (8 * density);
        indicator.setLayoutParams(params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added last, so the spinner draws above the content.
        addView(indicator);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Restores the alpha a partial drag may have lowered, so a refresh started in code shows a
        // fully opaque spinner.
        indicator.setAlpha(1f);
        indicator.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // With slop 24, a move from y=500 to y=470 (pull 30) takes over. Returning true
                // makes the framework send the children a cancel and route the rest of the gesture
                // here.
                if (isEnabled() && !refreshing && !canContentScrollDown()
                        && downY - ev.getY() > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Computed before the switch; the ACTION_DOWN case does not use it.
        float pulled = downY - ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Same test as in onInterceptTouchEvent, for a gesture that comes here directly
                // because no child took the down.
                if (!dragging && isEnabled() && !refreshing && !canContentScrollDown() && pulled > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Alpha grows linearly: with a 192px trigger, a 96px pull gives 0.5. Moving
                    // back below the start point hides the spinner.
                    indicator.setVisibility(pulled > 0 ? View.VISIBLE : View.GONE);
                    indicator.setAlpha(Math.min(1f, pulled / triggerDistance));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && pulled >= triggerDistance) {
                    // Set before the listener runs, so isRefreshing is already true inside
                    // onRefresh.
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    indicator.setVisibility(View.GONE);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    indicator.setVisibility(View.GONE);
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * While any child other than the spinner, or a view nested in one, can still scroll down,
     * upward drags belong to the content.
     */
    private boolean canContentScrollDown() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != indicator && canScrollDown(child)) {
                return true;
            }
        }
        return false;
    }

    /** The content may wrap its list (e.g. a sticky-header layout), so its children are asked too. */
    private static boolean canScrollDown(View view) {
        if (view.canScrollVertically(1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollDown(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
