/*
 * Stand-in for the GL wallpaper host library (outside code that no registry serves). Plain: an
 * engine keeps its renderer and render mode; no EGL context is made here, so the host's GL thread
 * that would call the renderer is not rebuilt.
 */
package net.rbgrn.android.glwallpaperservice;

import android.service.wallpaper.WallpaperService;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    public class GLEngine extends Engine {
        public static final int RENDERMODE_CONTINUOUSLY = 1;

        private Renderer renderer;
        private int renderMode;

        public void setRenderer(Renderer renderer) {
            this.renderer = renderer;
        }

        public void setRenderMode(int renderMode) {
            this.renderMode = renderMode;
        }
    }
}
