/*
 * A vertical scroll view whose first child can be pulled down past the top, together with a second
 * view that follows at a slower rate, and which fires a refresh callback when the pull is far
 * enough. onInterceptTouchEvent records the finger's start point and the resting bounds of the
 * moved view on ACTION_DOWN. onTouchEvent then sends each move to handleMove, which picks a pull
 * direction and relayouts both views, and sends the release to resetPosition, which animates them
 * back and decides whether to refresh. setMovedView must be called before any touch arrives,
 * because ACTION_DOWN reads the moved view's bounds.
 */
package com.wellarix.thermometer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.wellarix.thermometer.R;

public class PullScrollView extends ScrollView {
    private int topOffset;
    private int bottomOffset;
    /**
     * Halves the raw finger distance before it moves the content, so the content trails the
     * finger.
     */
    private static final float DAMPING_RATIO = 0.5f;

    /**
     * Distance in pixels that the moved view's top must pass beyond its resting top for a release
     * to refresh; with both halvings that needs a raw pull of more than 400 px.
     */
    private static final int PULL_THRESHOLD = 100;

    private float startY;

    private int initialTop, initialBottom;
    private int currentTop, currentBottom;

    private View contentView;
    private View movedView;

    /**
     * Resting bounds of the content view, captured once when a pull starts and emptied on release;
     * an empty rect means no pull is in progress.
     */
    private Rect originalRect = new Rect();

    private OnRefreshListener listener;

    /**
     * While true, onTouchEvent returns without calling ScrollView's handler, so the list does not
     * scroll during a pull.
     */
    private boolean touchConsumed = false;

    private boolean pulling = false;

    /**
     * Set by onScrollChanged when the scroll hits the top, so the next move can rebase startY from
     * that point.
     */
    private boolean reachedTop = false;

    private PullState state = PullState.NORMAL;

    public PullScrollView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public PullScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        setOverScrollMode(OVER_SCROLL_NEVER);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.M);
            if (ta != null) {
                // The raw dimension is truncated to whole pixels, with -1 when the attribute is
                // absent.
                this.topOffset = (int) ta.getDimension(1, -1);
                this.bottomOffset = (int) ta.getDimension(2, -1);
                ta.recycle();
            }
        }
    }

    private void handleMove(MotionEvent ev) {
        int scrollerY = getScrollY();
        // At the top of the scroll, the direction is chosen afresh from the next nonzero dy. If
        // the top was reached during this gesture, startY moves to the current finger, so the pull
        // is measured from where scrolling stopped rather than from ACTION_DOWN.
        if (scrollerY == 0) {
            state = PullState.NORMAL;
            if (reachedTop) {
                reachedTop = false;
                startY = ev.getY();
            }
        }
        float dy = ev.getY() - startY;

        // Only the first nonzero dy after NORMAL fixes the direction; later moves keep it even if
        // the finger reverses.
        if (dy < 0 && state == PullState.NORMAL) {
            state = PullState.UP;
        } else if (dy > 0 && state == PullState.NORMAL) {
            state = PullState.DOWN;
        }

        if (state == PullState.UP) {
            dy = dy < 0 ? dy : 0;
            pulling = false;
            touchConsumed = false;
        } else if (state == PullState.DOWN) {
            // A downward gesture becomes a pull only once the finger distance covers the remaining
            // scroll offset. For example, scrollY 0 with dy 5 starts the pull at once.
            if (scrollerY <= dy) {
                touchConsumed = true;
                pulling = true;
            }
            dy = dy < 0 ? 0 : dy;
        }

        if (pulling) {
            if (originalRect.isEmpty()) {
                originalRect.set(contentView.getLeft(), contentView.getTop(),
                        contentView.getRight(), contentView.getBottom());
            }

            // Example: a raw dy of 120 becomes 60 for the content, and the moved view shifts by
            // 30.
            dy *= DAMPING_RATIO;

            // The moved view follows at half the speed of the content.
            currentTop = (int) (initialTop + dy * 0.5f);
            currentBottom = (int) (initialBottom + dy * 0.5f);

            int maxHeight = currentBottom - bottomOffset;

            int contentViewTop = (int) (originalRect.top + dy);
            int contentViewBottom = (int) (originalRect.bottom + dy);
            // Relayout happens only while the content's top stays at or above the moved view's
            // bottom less bottomOffset; past that, both views stay where they last were.
            if (contentViewTop <= maxHeight) {
                contentView.layout(originalRect.left, contentViewTop,
                        originalRect.right, contentViewBottom);

                movedView.layout(movedView.getLeft(), currentTop,
                        movedView.getRight(), currentBottom);
            }
        }

    }

    private void resetPosition() {
        // Each view is placed back at its resting bounds at once, while a 200 ms translation
        // starting at its displaced offset draws it sliding back.
        TranslateAnimation an = new TranslateAnimation(0, 0, Math.abs(initialTop - currentTop), 0);
        an.setDuration(200);
        movedView.startAnimation(an);
        movedView.layout(movedView.getLeft(), initialTop, movedView.getRight(), initialBottom);

        an = new TranslateAnimation(0, 0, contentView.getTop() - originalRect.top, 0);
        an.setDuration(200);
        contentView.startAnimation(an);
        contentView.layout(originalRect.left, originalRect.top, originalRect.right,
                originalRect.bottom);

        originalRect.setEmpty();

        // The refresh decision uses currentTop from the last move, so it must run after the pull
        // positions were computed.
        if (currentTop > initialTop + PULL_THRESHOLD) {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    private boolean shouldRelease() {
        return !originalRect.isEmpty() && pulling;
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            initialTop = movedView.getTop();
            initialBottom = movedView.getBottom();

            currentTop = initialTop;
            currentBottom = initialBottom;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getScrollY() == 0) {
            reachedTop = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (contentView != null) {
            handleTouch(ev);
        }
        // Short-circuit evaluation means super.onTouchEvent runs only when no pull owns the
        // gesture.
        return touchConsumed || super.onTouchEvent(ev);
    }

    private void handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                handleMove(ev);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release restores positions only if a pull actually moved the content. The
                // flags are cleared on every up or cancel, but the direction resets only when the
                // scroll is back at the top.
                if (shouldRelease()) {
                    resetPosition();
                }
                if (getScrollY() == 0) {
                    state = PullState.NORMAL;
                }
                pulling = false;
                touchConsumed = false;
        }
    }

    public void setMovedView(View v) {
        movedView = v;
    }

    public void setListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    private enum PullState {
        UP, DOWN, NORMAL
    }
}
