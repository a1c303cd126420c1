/*
 * Runs the app's start path under Robolectric and renders the result to a PNG for a person to look
 * at; it asserts nothing. It launches the activity, lists and accepts the privacy dialog, and
 * waits until H5Sdk reports the game as shown. It then takes every window root WindowManagerGlobal
 * holds and composites them onto one screen-sized bitmap in window-type order. dump gives the
 * console listing of each window, which also names the WebView's URL since its content is never
 * drawn.
 */
package com.veldetix.game.qwls;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldetix.lib.h5sdk.H5Sdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on Robolectric with the stand-in game server: agrees to the privacy dialog as the
 * user would, waits for the game page, draws the screen into target/start.png and prints what
 * shows. Run with: mvn -q test -Dtest=Start (a plain mvn test skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws IOException {
        MainActivity activity = Games.launch(false);
        System.out.println("privacy dialog:");
        dump(Games.privacyDialog(activity).getView(), "  ");
        Games.privacyDialog(activity).getView().findViewById(R.id.privacy_agree).performClick();
        Games.waitFor(() -> H5Sdk.shared().isShow());
        WebView webView = Games.webView(activity);
        // The cast assumes the WebView's parent uses margin layout params; topMargin shows how far
        // the page is pushed down from the top.
        System.out.println("game page: " + shadowOf(webView).getLastLoadedUrl() + " at y=" + ((ViewGroup.MarginLayoutParams) webView.getLayoutParams()).topMargin);

        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap screen = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // Black fills any area no window covers.
        canvas.drawColor(Color.BLACK);
        // every window (activity, dialogs, ...), bottom-most window type first
        WindowManagerGlobal wmg = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>();
        for (String name : wmg.getViewRootNames()) {
            roots.add(wmg.getRootView(name));
        }
        // List.sort is stable, so windows that share a type keep the order their root names were
        // listed in.
        roots.sort(Comparator.comparingInt(r -> ((WindowManager.LayoutParams) r.getLayoutParams()).type));
        for (View root : roots) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            // Robolectric lays every window out at 0,0; place it by its gravity as the window manager would
            Rect frame = new Rect();
            // Example: a CENTER window of 600x400 on a 1080x1920 screen with x=y=0 gets frame left
            // (1080-600)/2=240 and top (1920-400)/2=760.
            Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, dm.widthPixels, dm.heightPixels), lp.x, lp.y, frame);
            System.out.println("window \"" + lp.getTitle() + "\" " + root.getWidth() + "x" + root.getHeight() + " at " + frame.left + "," + frame.top);
            dump(root, "  ");
            // The dim is painted over what is drawn so far and before this window, so it darkens
            // only lower windows; a dimAmount of 0.6 gives alpha 153.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(lp.dimAmount * 255), 0, 0, 0));
            }
            // save and restore keep one window's translation from shifting the next window.
            canvas.save();
            canvas.translate(frame.left, frame.top);
            root.draw(canvas);
            canvas.restore();
        }
        // A relative path resolves against the test's working directory; FileOutputStream throws
        // if the target folder does not exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + screen.getWidth() + "x" + screen.getHeight() + " -> " + png.getAbsolutePath());
    }

    /**
     * Prints visible TextViews with non-empty text and the last loaded URL of each WebView.
     * Children get the same indent, so the listing is flat. An invisible or gone view hides its
     * whole subtree, because the check returns before recursing.
     */
    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"");
        } else if (v instanceof WebView) {
            // Robolectric's WebView measures 0x0 and draws nothing
            System.out.println(indent + "WebView: " + shadowOf((WebView) v).getLastLoadedUrl());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
