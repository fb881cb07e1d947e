package com.dravavel.openchat.utils;

/**
 * Posted on EventBus by ConnectionManagerService when a chat login ends, successful or not.
 */
public class LoggedInEvent {

    private final boolean mSuccessful;

    public LoggedInEvent(boolean successful) {
        this.mSuccessful = successful;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }
}
