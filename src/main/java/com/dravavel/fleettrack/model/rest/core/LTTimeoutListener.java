/*
 * LTRequest calls this instead of failed when a reply has status 500.
 */
package com.dravavel.fleettrack.model.rest.core;

public interface LTTimeoutListener {
    void onTimeout(int httpStatus);
}
