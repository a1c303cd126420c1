package com.veldetix.lib.h5sdk;

/**
 * Receives the page's gmcall://ACTION?ARG1&ARG2 links; the arguments come undecoded.
 */
public interface H5SdkListener {
    void onHandler(String action, String[] args);
}
