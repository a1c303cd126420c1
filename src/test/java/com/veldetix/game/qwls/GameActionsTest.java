/*
 * Robolectric tests of the gmcall links that the game page follows. Each test starts MainActivity
 * with the page shown and hands a link to the WebView client as the page would. It then checks the
 * outcome, mostly through the scripts ScriptsShadow records. The cases cover listener dispatch,
 * the dyjs flags, a failed payment, reward ads, an album picture, clean, caching resources and
 * serving page files from the cache.
 */
package com.veldetix.game.qwls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.veldetix.lib.h5sdk.H5Sdk;
import com.veldetix.lib.h5sdk.H5SdkListener;
import com.veldetix.lib.h5sdk.Live2dListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptsShadow.class)
public class GameActionsTest {
    private MainActivity activity;

    @Before
    public void startGame() throws Exception {
        activity = Games.start();
        // Cleared after start, so scripts sent while the page loaded do not count toward any
        // assertion.
        ScriptsShadow.SCRIPTS.clear();
    }

    @After
    public void forgetPreferences() {
        // Runs after every test, so the next test's context is the one the preferences come from.
        Games.forgetPreferences();
    }

    @Test
    public void gmcallLinkReachesEveryListenerUndecoded() {
        List<String> heard = new ArrayList<>();
        H5Sdk.shared().addListener(new H5SdkListener() {
            @Override
            public void onHandler(String action, String[] args) {
                heard.add("h5 " + action + " " + Arrays.toString(args));
            }
        });
        H5Sdk.shared().setLive2dListener(new Live2dListener() {
            @Override
            public void onHandler(String event, String[] data) {
                heard.add("live2d " + event + " " + Arrays.toString(data));
            }
        });
        Games.call(activity, "gmcall://user?A%20B&C");
        // The query is split at '&' but not URL-decoded, so "A%20B" reaches both listeners as
        // written, the H5 listener first.
        assertEquals(Arrays.asList("h5 user [A%20B, C]", "live2d user [A%20B, C]"), heard);
    }

    @Test
    public void dyjsTellsThePageTheChannelAndFlags() {
        Games.call(activity, "gmcall://dyjs");
        // The flag script must be the first script sent; the channel script may come at any
        // position.
        assertTrue(ScriptsShadow.SCRIPTS.get(0).startsWith("window.__uswitch=true;window.__goodlist=false;window.__shared=true;"));
        assertTrue(ScriptsShadow.SCRIPTS.contains("window.adapt.app_channel = \"android\";"));
    }

    @Test
    public void payReportsFailureToThePage() {
        Games.call(activity, "gmcall://pay?o1&m1");
        // Exactly one script is sent: the failure callback with both query fields passed back in
        // their order.
        assertEquals(1, ScriptsShadow.SCRIPTS.size());
        assertTrue(ScriptsShadow.SCRIPTS.get(0).contains("al_scr_ChargeFailCallback\"].call(game, null, null, \"o1\",\"m1\")"));
    }

    @Test
    public void rewardAdPlaysOnceForItsIndexAlsoWhenItHadToLoad() {
        Games.call(activity, "gmcall://showRewardAd?7");
        Games.call(activity, "gmcall://showRewardAd?8");
        // Lets the work the first two requests posted to the main thread run before the ready
        // state is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        // no ad is ready: the request waits for the load
        ReflectionHelpers.<Set<String>>getStaticField(ATRewardVideoAd.class, "sLoaded").clear();
        Games.call(activity, "gmcall://showRewardAd?9");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ads = ScriptsShadow.SCRIPTS.stream().filter(s -> s.contains("_ad")).collect(Collectors.toList());
        List<String> expected = new ArrayList<>();
        // Expected: play, finish and close for index 7, then for index 9; index 8 gets no script,
        // and 9 plays once after its load.
        for (String index : new String[]{"7", "9"}) {
            for (String name : new String[]{"play", "finish", "close"}) {
                String fn = "window[\"_ad\"][\"" + index + "\"][\"" + name + "\"]";
                // Each script calls the page's handler only if it exists, for example
                // window["_ad"]["7"]["play"] && window["_ad"]["7"]["play"]().
                expected.add(fn + " && " + fn + "()");
            }
        }
        assertEquals(expected, ads);
    }

    @Test
    public void albumPictureComesBackAsBase64AndCancelAsFalse() {
        Uri uri = Uri.parse("content://media/picked/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG, so the content uri yields bytes that decode as a picture.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        ShadowActivity shadow = shadowOf(activity);
        Games.call(activity, "gmcall://pic?0");
        Intent album = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // RESULT_OK with the uri sends the picture back; the second pick is then cancelled with no
        // data.
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(uri));
        Games.call(activity, "gmcall://pic?0");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertEquals(2, ScriptsShadow.SCRIPTS.size());
        // Success sends true and the picture as base64 text; a cancel sends false and an empty
        // string.
        assertTrue(ScriptsShadow.SCRIPTS.get(0).matches("window\\.getLocalPictureCallback\\(true,\"[A-Za-z0-9+/=]+\"\\)"));
        assertEquals("window.getLocalPictureCallback(false,\"\")", ScriptsShadow.SCRIPTS.get(1));
    }

    @Test
    public void cleanDropsTheVersionAndTheCache() throws Exception {
        // A file in the cache path's qwls folder, which clean must delete.
        File cached = new File(H5Sdk.shared().getCachePath(), "qwls/app.js");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        Games.call(activity, "gmcall://clean");
        // clean must remove the gmx.version key from the "setting" preferences as well as the
        // cached files.
        assertFalse(activity.getSharedPreferences("setting", 0).contains("gmx.version"));
        assertFalse(cached.exists());
    }

    @Test
    public void cacheResourceFetchesIntoTheCacheOrFails() throws Exception {
        // The callbacks may come on other threads; the latch makes the test wait for both, and its
        // await makes their writes visible here.
        String[] results = new String[2];
        CountDownLatch done = new CountDownLatch(2);
        String[] names = {"bg1.png", "none.png"};
        for (int i = 0; i < 2; i++) {
            int n = i;
            // Each target gets its own folder from nanoTime, so two fetches or two runs never
            // share a target file.
            H5Sdk.shared().cacheResource(Games.gameUrl() + "avgq/Live2d/bg/" + names[i], "t" + System.nanoTime() + "/" + names[i], new H5Sdk.ICacheResult() {
                @Override
                public void OnSuccess(String path) {
                    results[n] = "ok " + path;
                    done.countDown();
                }

                @Override
                public void OnFailed(String path) {
                    results[n] = "failed " + path;
                    done.countDown();
                }
            });
        }
        // Both fetches get up to 10 s; a timeout fails the test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(results[0], results[0].startsWith("ok " + H5Sdk.shared().getCachePath()));
        // The cached copy must match the server's file byte for byte; substring(3) strips the "ok
        // " prefix.
        assertArrayEquals(Files.readAllBytes(new File(GameServer.ROOT, "avgq/Live2d/bg/bg1.png").toPath()),
                Files.readAllBytes(new File(results[0].substring(3)).toPath()));
        // none.png must report failure with its path.
        assertTrue(results[1], results[1].startsWith("failed "));
    }

    @Test
    public void pageFilesAreServedFromTheCacheButNotIgnoredOnes() throws Exception {
        WebView webView = Games.webView(activity);
        File page = new File(H5Sdk.shared().getCachePath(), "qwls/app.html");
        // Deleted first, so the intercept must fetch the page and write it to the cache again.
        page.delete();
        // The query string does not reach the cache name: app.html?nickname=a is stored as
        // qwls/app.html.
        assertNotNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, Games.gameUrl() + "qwls/app.html?nickname=a"));
        assertTrue(page.isFile());
        // Files under qwls_new_server are not intercepted; a null response lets the WebView load
        // them itself.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, Games.gameUrl() + "qwls_new_server/list.json"));
    }
}
