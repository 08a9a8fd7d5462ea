/*
 * Callback that receives a list of LoopItem objects.
 */
package com.wellarix.thermometer.view;

import java.util.ArrayList;

public interface OnItemsSetListener {
    void onItemsSet(ArrayList<LoopItem> items);
}
