/*
 * Stand-in for com.daimajia.swipe.SimpleSwipeListener (not served by any registry here): what a
 * SwipeLayout tells as a side of it opens and closes; every method does nothing until overridden.
 * Written from its caller, adapter.JobAdapter.
 */
package com.daimajia.swipe;

public class SimpleSwipeListener {

    /**
     * A side starts to show, by a drag or by {@link SwipeLayout#open}.
     */
    public void onStartOpen(SwipeLayout layout) {
    }

    /**
     * A side is fully shown.
     */
    public void onOpen(SwipeLayout layout) {
    }

    /**
     * The surface covers the row again after a side was shown or started to show.
     */
    public void onClose(SwipeLayout layout) {
    }
}
