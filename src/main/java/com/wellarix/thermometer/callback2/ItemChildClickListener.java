/*
 * Callback for a click on a child view inside a list item.
 */
package com.wellarix.thermometer.callback2;

import com.wellarix.thermometer.view.CommonViewHolder;

public interface ItemChildClickListener<T> {
    void onItemChildClick(CommonViewHolder holder, T data, int position);
}
