// Stand-in for the ad SDK's AdError (com.anythink, served by no registry): the stand-in never fails.
package com.anythink.core.api;

public class AdError {
    public String getFullErrorInfo() {
        return "";
    }
}
