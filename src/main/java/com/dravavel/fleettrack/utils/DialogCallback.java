package com.dravavel.fleettrack.utils;

/**
 * Lets a dialog return its tag, signing flag and comment.
 */
public interface DialogCallback {
    void getResults(long tag, int notSigned, String comment);
}
