/*
 * Robolectric shadow for WebView that records each script passed to evaluateJavascript instead of
 * running it; the callback is never invoked.
 */
package com.veldetix.game.qwls;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** A WebView shadow that keeps every script the app evaluates. */
@Implements(WebView.class)
public class ScriptsShadow extends ShadowWebView {
    /**
     * Static, so it is shared by every shadowed WebView in the process.
     */
    static final List<String> SCRIPTS = new ArrayList<>();

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        SCRIPTS.add(script);
    }
}
