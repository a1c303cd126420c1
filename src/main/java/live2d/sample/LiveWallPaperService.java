/*
 * Live wallpaper service whose engine drives a MyRender. On creation the engine initialises
 * FileManager, passes the background and model paths to the renderer, and renders continuously.
 * Visibility changes go to the renderer and are also broadcast with action "showService" and a
 * boolean "ServiceIsVisible" extra. A single-finger move drags the model's target point, lifting
 * the finger recentres it, and a double tap toggles the renderer's scale flag. Destroying the
 * engine releases the models and drops the renderer.
 */
package live2d.sample;

import android.content.Intent;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import live2d.android.FileManager;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class LiveWallPaperService  extends GLWallpaperService{

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // Each engine built here gets its own renderer in onCreate.
        return new MyEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("tag" , "onServiceDestory");
    }

    class MyEngine extends GLWallpaperService.GLEngine{
        @Override
        public SurfaceHolder getSurfaceHolder() {

            return super.getSurfaceHolder();
        }

        private MyRender mRender;
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // FileManager must be initialised before its path getters are read below.
            FileManager.init(LiveWallPaperService.this);
            mRender = new MyRender(LiveWallPaperService.this);
            String path = FileManager.getPath();
            String live2dPath = FileManager.getLive2dModelPath();

            // The paths are set before setRenderer, so the first frame's model load reads
            // live2dPath.
            mRender.setPath(path);
            mRender.setLive2dPath(live2dPath);

            setRenderer(mRender);
            // Continuous mode redraws with no input, so drag smoothing and model updates keep
            // advancing.
            setRenderMode(GLWallpaperService.GLEngine.RENDERMODE_CONTINUOUSLY);
            mGestureDetector = new GestureDetector(LiveWallPaperService.this, simpleOnGestureListener);
        }




        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.i("tag" , "MyEngineDestory");
            // Once mRender is cleared, nothing here recreates it.
            if(mRender != null){
                mRender.release();
            }
            mRender = null;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            Log.i("tag" , "LiveWallPaperService:"+visible);
            mRender.setVisible(visible);
            //发送广播
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Receivers learn whether the wallpaper is visible from this action and the boolean
            // extra.
            intent.setAction("showService");
            intent.putExtra("ServiceIsVisible" , visible);
            sendBroadcast(intent);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);


        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        }

        private GestureDetector mGestureDetector;

        @Override
        public void onTouchEvent(MotionEvent event) {
            Log.i("tag" , ""+event.getAction() );
            // getAction is compared unmasked, so only primary-pointer UP matches the reset case.
            switch (event.getAction()){
                case MotionEvent.ACTION_MOVE:
                    // Multi-finger moves are ignored for dragging.
                    if(event.getPointerCount() == 1) {
                        mRender.drag(event.getX(), event.getY());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Drag target returns to the view centre (0, 0).
                    mRender.resetDrag();
                    break;
            }

            // Every event also reaches the gesture detector, which is how double taps are seen.
            mGestureDetector.onTouchEvent(event);
        }

        private final GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                super.onDown(e);
                // Reports each down as handled.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Flips on each double tap; MyRender starts with scale on, so the first double tap
                // turns it off.
                mRender.setScale(!mRender.isScale());
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return super.onSingleTapUp(e);
            }
        };
    }
}
