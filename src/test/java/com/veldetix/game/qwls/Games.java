package com.veldetix.game.qwls;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.veldetix.lib.SharedPreferencesUtils;
import com.veldetix.lib.dialog.PrivacyDialog;
import com.veldetix.lib.h5sdk.H5Sdk;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.GameServer;

/** Test helpers: MainActivity against the stand-in server, waiting for it, the page's links. */
final class Games {
    static String gameUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.game_url);
    }

    /** Launches MainActivity with the stand-in server up and the permissions it asks granted. */
    static MainActivity launch(boolean privacyAgreed) throws IOException {
        GameServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        forgetPreferences();
        SharedPreferencesUtils.saveBoolean(app, MainActivity.PRIVACY_AGREED, privacyAgreed);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** SharedPreferencesUtils keeps the preferences of the first context it saw: a test's own. */
    static void forgetPreferences() {
        ReflectionHelpers.setStaticField(SharedPreferencesUtils.class, "sp", null);
    }

    /** Launches with the privacy policy agreed and waits until the game page shows. */
    static MainActivity start() throws IOException {
        MainActivity activity = launch(true);
        waitFor(() -> H5Sdk.shared().isShow());
        return activity;
    }

    static PrivacyDialog privacyDialog(MainActivity activity) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("privacy") != null);
        return (PrivacyDialog) activity.getSupportFragmentManager().findFragmentByTag("privacy");
    }

    /** Runs the main looper, 100 ms at a time, until done holds; background threads go on meanwhile. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static WebView webView(MainActivity activity) {
        return (WebView) ((FrameLayout) activity.findViewById(R.id.game_container)).getChildAt(0);
    }

    /** Follows a link of the page as the WebView would. */
    static void call(MainActivity activity, String url) {
        WebView webView = webView(activity);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
    }
}
