/*
 * After each scroll, reports whether the view is at the top, at the bottom or in between through
 * the listener given to setPositionListener, which must be set before any scroll happens.
 */
package com.wellarix.thermometer.widget.customhome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class HomeScrollView extends ScrollView {

  public HomeScrollView(Context context) {
    super(context);
  }

  public HomeScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HomeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  private OnScrollPositionListener  positionListener;

  public void setPositionListener(OnScrollPositionListener pL) {
    this.positionListener = pL;
  }

  public interface OnScrollPositionListener {
    void onScrollTop();

    void onScrollBottom();

    void onScrollMiddle();
  }

  @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    if (t == 0) {
      positionListener.onScrollTop();
    } else if ((getChildAt(getChildCount() - 1).getBottom() - (getHeight() + getScrollY())) == 0) {
      positionListener.onScrollBottom();
    } else {
      positionListener.onScrollMiddle();
    }
  }
}
