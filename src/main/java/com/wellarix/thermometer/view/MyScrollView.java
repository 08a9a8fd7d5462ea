package com.wellarix.thermometer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	View.OnTouchListener touchListener;
	private GestureDetector gestureDetector;
	
	public MyScrollView(Context context,AttributeSet attrs) {
		super(context,attrs);
		gestureDetector = new GestureDetector(context,new ScrollGestureListener());
		this.setFadingEdgeLength(0);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Intercepts only a mostly vertical scroll that the ScrollView would take anyway, leaving
		// horizontal drags to children. The detector sees only events the ScrollView already
		// wants.
		return super.onInterceptTouchEvent(event) && gestureDetector.onTouchEvent(event);
	}
	
	class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		 public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
			return Math.abs(distanceY) > Math.abs(distanceX);
		 }
	}
}
