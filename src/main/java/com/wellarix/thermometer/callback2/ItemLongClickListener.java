/*
 * Callback for a long click on a list item, with its holder, data and position.
 */
package com.wellarix.thermometer.callback2;

import com.wellarix.thermometer.view.CommonViewHolder;

/**
 * recyclerviewItem点击
 *
 * @param <T> Bean
 */

public interface ItemLongClickListener<T> {
    void onItemLongClick(CommonViewHolder holder, T data, int position);
}
