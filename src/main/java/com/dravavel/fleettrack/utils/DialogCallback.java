package com.dravavel.fleettrack.utils;

/**
 * Lets a dialog return the amount entered, the list position it was opened for and the detail id.
 */
public interface DialogCallback {
    void getResults(long amount, int position, String detailId);
}
