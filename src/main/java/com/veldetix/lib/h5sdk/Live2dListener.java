package com.veldetix.lib.h5sdk;

/**
 * Receives the same gmcall:// links as H5SdkListener, for the Live2D screen that is open.
 */
public interface Live2dListener {
    void onHandler(String event, String[] data);
}
