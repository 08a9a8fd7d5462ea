/*
 * Measures its height with an AT_MOST limit far larger than any screen, so the list takes the full
 * height of all its rows instead of a scrolling window.
 */
package com.wellarix.thermometer.widget.customhome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewForScrollView extends ListView {

  public ListViewForScrollView(Context context) {
    super(context);
  }

  public ListViewForScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ListViewForScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // 以尽可能大的高度测量，使所有条目都展开显示
    int expandSpec =
        MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
            MeasureSpec.AT_MOST);
    // The size is shifted right by two because MeasureSpec keeps its mode in the top two bits.
    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
