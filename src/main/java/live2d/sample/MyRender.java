/*
 * Wallpaper renderer that draws a background image from a file path and Live2D models loaded from
 * a model path. Models load lazily on the GL thread: reloadFlg starts true, so the first
 * onDrawFrame clears any models and loads one from live2dPath. Touch coordinates from drag are
 * turned into -1..1 view space; each frame dragMgr is updated and its point is given to every
 * model. The background reloads whenever its stored path differs from path. Models draw only while
 * a background exists.
 */
package live2d.sample;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.live2d.motion.MotionQueueManager;

import live2d.android.OffscreenImage;
import live2d.android.SimpleImage;
import live2d.framework.L2DTargetPoint;
import live2d.framework.L2DViewMatrix;
import live2d.framework.Live2DFramework;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class MyRender implements GLWallpaperService.Renderer {
    Context con;
    public MyRender(Context con) {
        this.con = con;
        models = new ArrayList<LAppModel>();

        // The platform manager is registered in Live2DFramework before any model is loaded.
        Live2DFramework.setPlatformManager(new PlatformManager());
        dragMgr = new L2DTargetPoint();
        motionMgr = new MotionQueueManager();

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0f, 0f, 0f, 0.1f);
        gl.glEnable(GL10.GL_BLEND);
        // This blend setup is replaced in every onDrawFrame.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
        setupBackground(gl);
    }


    float glWidth = 0 , glHeight = 0;
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        gl.glViewport(0, 0, w, h);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // The projection only scales. A view point at x=1 lands at clip x=1.05, and one at y=2
        // lands at clip y=0.98, so content beyond those falls off screen.
        gl . glScalef( 1.05f , 0.49f , 0 ) ;
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0);
        OffscreenImage.createFrameBuffer(gl, w, h, 0);
        // drag() divides by these; before the first surface change they are 0, and float division
        // then yields Infinity or NaN.
        glWidth = w;
        glHeight = h;

    }

    private SimpleImage bg;

    /**
     * Stays null unless setViewMatrix is called, in which case the view multiply is skipped.
     */
    private L2DViewMatrix viewMatrix;

    private String path;
    private String live2dPath;
    private boolean isVisible;

    private boolean isScale = true;

    @Override
    public void onDrawFrame(GL10 gl) {
        try {
            // The flag is cleared before loading, so a failing load is logged once and not retried
            // on every frame.
            if (reloadFlg) {
                reloadFlg = false;
                releaseModel();
                    // After releaseModel the list is empty, so index 0 is the model just added.
                    models.add(new LAppModel());
                    models.get(0).load(gl, live2dPath);
                    models.get(0).feedIn();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); // 重なり合う画像を正しく表示


        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        dragMgr.update();

        for (int i = 0; i < models.size(); i++) {
            // Each model receives the same updated drag point for this frame.
            models.get(i).setDrag(dragMgr.getX(), dragMgr.getY());
        }


        gl.glPushMatrix();
        if(viewMatrix != null)
        gl.glMultMatrixf(viewMatrix.getArray(), 0);



        if(bg != null) {
            gl.glPushMatrix();
            // If path is later set to null, this comparison fails on every frame, and
            // setupBackground returns early and keeps the old image.
            if(! bg.getPath().equals(path)){
                setupBackground(gl);
            }
            bg.draw(gl);
            gl.glPopMatrix();

            for (int i = 0; i < models.size(); i++) {
                LAppModel model = models.get(i);
                if(isScale ) {
                    //画像を大きく表示.
                    gl.glScalef( 2 , 2 , 0 ) ;
                    gl.glTranslatef( 0 , -0.5f , 0 ) ;
                }
                // Models update with action always on; LAppRenderer instead takes this flag from
                // its manager.
                model.update(true);
                model.draw(gl);
            }
        }


        gl.glPopMatrix();
    }

    private void setupBackground(GL10 gl) {
        try {
            if (path == null)
                return;
            Log.i("tag", "bgpath=" + path);

            // The stream is closed once SimpleImage has been built from it.
            FileInputStream bgPng = new FileInputStream(path);
            bg = new SimpleImage(gl, bgPng);
            bgPng.close();
            // The stored path is what onDrawFrame compares against to detect a change.
            bg.setPath(path);//设置bg的path
            bg.setDrawRect(-1.5f, 1.5f, -2.1f, 2.1f);
            bg.setUVRect(0, 1, 0, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean reloadFlg = true;

    /**
     * Called on the GL thread from onDrawFrame before each reload; it does the same work as
     * release().
     */
    public void releaseModel() {
        for (int i = 0; i < models.size(); i++)
            models.get(i).release();
        models.clear();
    }

    private final ArrayList<LAppModel> models;
    L2DTargetPoint	dragMgr;
    MotionQueueManager motionMgr;
    public void drag( float x , float y ){
        // 画面座標を -1..1 のビュー座標へ変換
        float viewX = x / glWidth * 2 - 1.0f;
        float viewY = (-y) / glHeight * 2 + 1.0f;
        dragMgr.set(viewX, viewY);
    }
    public void resetDrag(){
        dragMgr.set(0, 0);
    }



    public void release() {
        for (LAppModel m : models) {
            m.release();
        }
        models.clear();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLive2dPath() {
        return live2dPath;
    }

    public void setLive2dPath(String live2dPath) {
        this.live2dPath = live2dPath;
    }

    public L2DViewMatrix getViewMatrix() {
        return viewMatrix;
    }

    public void setViewMatrix(L2DViewMatrix viewMatrix) {
        this.viewMatrix = viewMatrix;
    }


    public boolean isScale() {
        return isScale;
    }

    public void setScale(boolean scale) {
        isScale = scale;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
