/*
 * A ScrollView that, at its top or bottom, shifts its first child's own scroll by 40% of the
 * finger movement. On release, the handler returns the child to zero a tenth of the starting
 * offset every 20 ms. The isScrollingBack flag set on release lets the loop run, and a new drag at
 * the edge clears it to stop the loop.
 */
package com.wellarix.thermometer.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 改进过的ScrollView，下拉回弹效果的ScrollView
 */
public class StretchScrollView extends ScrollView {

	/**
	 * scroll back timer msg what flag
	 */
	private static final int MSG_SCROLL_BACK = 1;

	/**
	 * the child content view
	 */
	private View contentView;

	/**
	 * last touch y
	 */
	private float lastTouchY;

	/**
	 * is scroll back
	 */
	private boolean isScrollingBack = false;

	/**
	 * current offset in scrolling back
	 */
	private int scrollBackOffset = 0;

	/**
	 * offset change in scrolling back
	 */
	private int scrollBackStep = 0;

	/**
	 * maximum offset distance
	 */
	private static final int SCROLL_LIMIT = 400;

	/**
	 * damping value
	 */
	private static final float DAMPING_FACTOR = 0.4f;

	/**
	 * handle the scroll back message
	 */
	private Handler scrollBackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loop ends when the child is back at zero or when a new drag has cleared
			// isScrollingBack.
			if (MSG_SCROLL_BACK != msg.what) {
				return;
			}

			if (0 == scrollBackOffset) {
				return;
			}

			if (!isScrollingBack) {
				return;
			}

			// Overshooting past zero is clamped. From -95 the step is -9, because -9.5 truncates.
			// After -5 comes 4, which has the wrong sign and becomes 0, and the next message then
			// stops.
			scrollBackOffset -= scrollBackStep;
			if (scrollBackStep < 0 && scrollBackOffset > 0
					|| scrollBackStep > 0 && scrollBackOffset < 0) {
				scrollBackOffset = 0;
			}
			contentView.scrollTo(0, scrollBackOffset);
			sendEmptyMessageDelayed(MSG_SCROLL_BACK, 20);
		}
	};

	public StretchScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		disableOverScroll();
	}

	public StretchScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		disableOverScroll();
	}

	public StretchScrollView(Context context) {
		super(context);
		disableOverScroll();
	}

	@Override
	protected void onFinishInflate() {
		// Only the first child gets the stretch; with no child, contentView stays null and
		// onTouchEvent skips it.
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Recorded here because a child may consume ACTION_DOWN, and then this view's onTouchEvent
		// never sees it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchY = event.getY();
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (contentView != null) {
			handleTouch(event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * check is the view in top or bottom
	 * @return is scrollView in edge
	 */
	private boolean isAtEdge() {
		int contentViewHeight = contentView.getMeasuredHeight();
		int visibleViewHeight = getHeight();
		// For content shorter than the view this is negative, so only scroll position 0 counts as
		// an edge.
		int maxScrollRange = contentViewHeight - visibleViewHeight;
		int currentScrollPosition = getScrollY();
		return currentScrollPosition == 0 || currentScrollPosition == maxScrollRange;
	}

	/**
	 * disable over scroll
	 */
	private void disableOverScroll() {
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/**
	 * handle the touch event
	 * @param event touch event
	 */
	private void handleTouch(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				float currentTouchY = event.getY();
				int offset = (int) (lastTouchY - currentTouchY);
				lastTouchY = currentTouchY;

				// The ±400 px limit is checked before moving, so one step can go slightly past it.
				// A finger move of 20 px shifts the child 8 px.
				if (isAtEdge() && ((contentView.getScrollY() < SCROLL_LIMIT && contentView.getScrollY() > -SCROLL_LIMIT))) {
					contentView.scrollBy(0, (int) (offset * DAMPING_FACTOR));
					isScrollingBack = false;
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				scrollBackOffset = contentView.getScrollY();
				if (0 != scrollBackOffset) {
					isScrollingBack = true;
					// A tenth of the offset, at least 1 px in the offset's direction, so small
					// offsets still reach zero.
					scrollBackStep = (int) (scrollBackOffset / 10f);
					if (0 == scrollBackStep) {
						scrollBackStep = scrollBackOffset > 0 ? 1 : -1;
					}
					scrollBackHandler.sendEmptyMessage(MSG_SCROLL_BACK);
				}
				break;

			default:
				break;
		}
	}
}
