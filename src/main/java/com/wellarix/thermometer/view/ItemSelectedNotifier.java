/*
 * Runnable that passes LoopView's selected item text and index to its listener, which must be
 * non-null when this runs.
 */
package com.wellarix.thermometer.view;

final class ItemSelectedNotifier implements Runnable {
    final LoopView loopView;

    ItemSelectedNotifier(LoopView loopView) {
        this.loopView = loopView;
    }

    @Override
    public final void run() {
        loopView.listener.onItemSelected(loopView.getSelectedItem(), loopView.getSelectedIndex());
    }
}
