/*
 * Callback that receives the selected item's text and its index.
 */
package com.wellarix.thermometer.view;

public interface OnItemSelectedListener {
    void onItemSelected(String content, int index);
}
