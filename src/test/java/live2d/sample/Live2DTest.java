/*
 * Drives the Live2D sample classes with GLRecorder in place of a GL context, so the checks look at
 * which GL calls are made, not at pixels. The tests cover the manager and renderer lifecycle: the
 * reload flag, visibility, the onDraw callback and release. They also cover a model path that does
 * not exist and motion timing on Robolectric's main-looper clock. The last test covers the live
 * wallpaper's renderer, touch handling and visibility broadcast.
 */
package live2d.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import live2d.android.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Live2DTest {
    static final String SUIT = new File("stubs/server/www/avgq/Live2d/suit1/model.json").getAbsolutePath();
    static final String PICTURE = new File("stubs/server/www/avgq/Live2d/suit2/texture_00.png").getAbsolutePath();

    private final GLRecorder rec = new GLRecorder();

    /**
     * Each manager gets its model path and a new stream over PICTURE as its background.
     */
    private LAppLive2DManager manager(String jsonPath) throws Exception {
        LAppLive2DManager manager = new LAppLive2DManager();
        manager.setJsonPath(jsonPath);
        manager.setAssetBg(new FileInputStream(PICTURE));
        return manager;
    }

    @Test
    public void rendererLoadsModelAndBackgroundAndFiresOnDrawOnce() throws Exception {
        LAppLive2DManager manager = manager(SUIT);
        LAppView view = manager.createView(Robolectric.setupActivity(Activity.class));
        LAppRenderer renderer = view.getRenderer();
        int[] drawn = {0};
        manager.setOnDraw(() -> drawn[0]++);
        renderer.onSurfaceCreated(rec.gl, null);
        renderer.onSurfaceChanged(rec.gl, 720, 1280);
        // The screen top comes out as height over width, 1280 / 720 ≈ 1.778 for this portrait
        // surface.
        assertEquals(1280f / 720, manager.getViewMatrix().getScreenTop(), 1e-6);

        // While hidden, a frame must make no GL calls, keep the reload flag set and not call
        // onDraw.
        view.setVisible(false);
        rec.calls.clear();
        renderer.onDrawFrame(rec.gl);
        assertTrue(rec.calls.isEmpty());
        assertTrue(manager.isReloadFlg());
        assertEquals(0, drawn[0]);

        view.setVisible(true);
        // The first visible frame loads the model, which clears the reload flag, and draws it.
        renderer.onDrawFrame(rec.gl);
        assertFalse(manager.isReloadFlg());
        assertNotNull(manager.getModel(0));
        assertFalse("the model plays idle motions by itself", manager.getModel(0).isEnd());
        assertTrue(rec.calls.contains("glDrawArrays"));
        renderer.onDrawFrame(rec.gl);
        // After two visible frames onDraw has run just once.
        assertEquals(1, drawn[0]);

        // changeModel asks for a reload again, and releaseModel empties slot 0.
        manager.changeModel();
        assertTrue(manager.isReloadFlg());
        manager.releaseModel();
        assertNull(manager.getModel(0));
    }

    @Test
    public void missingModelJsonLeavesNoModel() throws Exception {
        LAppLive2DManager manager = manager("/no/such/model.json");
        // A missing file must not throw: the update ends with no reload pending and no model, and
        // index 0 gives null.
        manager.update(rec.gl);
        assertFalse(manager.isReloadFlg());
        assertEquals(0, manager.getModelNum());
        assertNull(manager.getModel(0));
    }

    @Test
    public void modelPlaysAMotionUntilItEnds() throws Exception {
        LAppModel model = new LAppModel();
        new LAppLive2DManager();
        model.load(rec.gl, SUIT);
        model.update(false);
        assertTrue("without needAction nothing plays by itself", model.isEnd());
        model.startMotion("idle", 3, 3);
        // Under Robolectric, uptime moves only as the main looper is idled, so the motion must
        // still play at 1900 ms and be over by 2100 ms.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        model.update(false);
        assertFalse(model.isEnd());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(model.isEnd());
    }

    @Test
    public void wallpaperDrawsStoredModelAndFollowsTouch() {
        Application app = RuntimeEnvironment.getApplication();
        // The wallpaper reads its background picture and model path from FileManager, so both are
        // set before the service starts.
        FileManager.init(app);
        FileManager.setPath(PICTURE);
        FileManager.setLive2dModelPath(SUIT);
        LiveWallPaperService service = Robolectric.setupService(LiveWallPaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(null);
        // No GL thread calls the renderer here, so the test reads the private renderer by
        // reflection and calls its callbacks itself.
        MyRender render = ReflectionHelpers.getField(engine, "mRender");
        render.onSurfaceCreated(rec.gl, null);
        render.onSurfaceChanged(rec.gl, 100, 200);
        render.onDrawFrame(rec.gl);
        List<LAppModel> models = ReflectionHelpers.getField(render, "models");
        assertFalse("loaded and playing", models.get(0).isEnd());
        assertTrue(rec.calls.contains("glDrawArrays"));

        assertTrue(render.isScale());
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 100, 0));
        // This second down comes 150 ms after the first, inside the double-tap timeout, and must
        // toggle scaling off.
        engine.onTouchEvent(MotionEvent.obtain(150, 150, MotionEvent.ACTION_DOWN, 50, 100, 0));
        assertFalse("double tap", render.isScale());

        // A move to (100, 0) on the 100 × 200 surface is its top-right corner and must map to drag
        // target (1, 1); 50 eased updates bring the point within the 0.01 tolerance.
        engine.onTouchEvent(MotionEvent.obtain(150, 200, MotionEvent.ACTION_MOVE, 100, 0, 0));
        for (int i = 0; i < 50; i++) render.dragMgr.update();
        assertEquals(1, render.dragMgr.getX(), 0.01);
        assertEquals(1, render.dragMgr.getY(), 0.01);
        // Lifting the finger sends the drag target back to 0.
        engine.onTouchEvent(MotionEvent.obtain(150, 250, MotionEvent.ACTION_UP, 100, 0, 0));
        for (int i = 0; i < 50; i++) render.dragMgr.update();
        assertEquals(0, render.dragMgr.getX(), 0.01);

        // Hiding the wallpaper must broadcast showService with ServiceIsVisible false, the same
        // action that finishes the popup viewer in the viewer tests.
        engine.onVisibilityChanged(false);
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("showService", sent.getAction());
        assertFalse(sent.getBooleanExtra("ServiceIsVisible", true));
    }
}
