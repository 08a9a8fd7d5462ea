/*
 * ViewPager whose swipe paging can be switched off with setNoScroll. Page changes through
 * setCurrentItem still work, because those overrides only delegate.
 */
package com.wellarix.thermometer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
	
	private boolean noScroll = false;
	
	public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
	public NoScrollViewPager(Context context) {
        super(context);
    }
	
	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}
	
	 @Override 
	    public boolean onTouchEvent(MotionEvent event) {
	        // Returning false leaves the touch unconsumed, so the pager does not page in response
	        // to it.
	        if (noScroll)
	            return false;
	        else
	            return super.onTouchEvent(event);
	    }
	 
	@Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting lets child views keep receiving the touch stream while swiping is off.
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

}
