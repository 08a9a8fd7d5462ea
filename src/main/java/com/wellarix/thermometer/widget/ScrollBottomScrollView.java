/*
 * A horizontal scroll view that calls its listener whenever a scroll leaves the visible right edge
 * at or past the end of the scroll range. Its single child is found after inflation and is laid
 * out to the view's own size on every layout. A child and a listener must both be present before
 * layout and scrolling, because both are used without checks.
 */
package com.wellarix.thermometer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class ScrollBottomScrollView extends HorizontalScrollView {
	private OnBottomListener listener;
	private View contentView;

	public ScrollBottomScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(OnBottomListener listener) {
		this.listener = listener;
	}

	// Suppresses scroller-driven scrolling.
	@Override
	public void computeScroll() {
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		contentView = getChildAt(0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		contentView.layout(0, 0, getWidth(), b - t);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Example: range 1000 and width 400 fire the listener at every scroll change where l is at
		// least 600, so it can fire repeatedly.
		if (l + getWidth() >= computeHorizontalScrollRange()) {
			listener.onBottomReached();
		}
	}

	public ScrollBottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollBottomScrollView(Context context) {
		super(context);
	}
	
	public interface OnBottomListener {
		void onBottomReached();
	}
}
