/*
 * Draws a background image and the manager's Live2D models with fixed-function OpenGL ES, taking
 * the view bounds, the models, the background name and the scale and action flags from the
 * LAppLive2DManager given to the constructor. onSurfaceCreated loads the background, and
 * onSurfaceChanged sets an orthographic projection from the manager's view matrix. onDrawFrame
 * then clears the screen, updates the manager, and draws the background and each model under that
 * view matrix. An OnDraw callback set from another thread runs once after a drawn frame and is
 * then cleared, with both sides locking on the renderer. While hidden, a frame makes no GL calls
 * at all.
 */
package live2d.sample;

import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import live2d.android.OffscreenImage;
import live2d.android.SimpleImage;
import live2d.framework.L2DViewMatrix;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class LAppRenderer implements GLSurfaceView.Renderer,GLWallpaperService.Renderer
{

        private float	accelX		= 0 ;
        private float	accelY		= 0 ;
        /**
         * When false, onDrawFrame returns before clearing, so no GL work is done for that frame.
         */
        private boolean isVisible = true; //界面可见性
        private LAppLive2DManager delegate;

        public LAppRenderer( LAppLive2DManager l2d )
        {
            delegate	=	l2d ;
        }

        public void onSurfaceCreated( GL10 gl , EGLConfig config )
        {
            // The background is loaded once here, and onDrawFrame reloads it later only when the
            // manager reports a different name.
            setupBackground( gl ) ;
        }


        public void onSurfaceChanged( GL10 gl , int w , int h )
        {
            // The manager learns the new size before its view matrix is read below for the
            // projection bounds.
            delegate.onSurfaceChanged(gl , w , h );

            gl.glViewport( 0 , 0 , w , h ) ;

            gl.glMatrixMode( GL10.GL_PROJECTION ) ;
            gl.glLoadIdentity() ;

            L2DViewMatrix	viewMatrix = delegate.getViewMatrix() ;
            // The ortho bounds are the view matrix's screen rectangle, so one view unit maps to
            // the same screen area the models use.
            gl.glOrthof( viewMatrix.getScreenLeft() ,
                    viewMatrix.getScreenRight() ,
                    viewMatrix.getScreenBottom() ,
                    viewMatrix.getScreenTop() ,
                    0.5f ,
                    -0.5f
            ) ;

            gl.glMatrixMode( GL10.GL_MODELVIEW ) ;
            gl.glLoadIdentity() ;

            gl.glClearColor( 0.0f , 0.0f , 0.0f , 0 ) ;

            // An offscreen frame buffer is created to match the new surface size.
            OffscreenImage.createFrameBuffer(gl, w, h, 0);
        }


        public void onDrawFrame( GL10 gl )
        {
            if(!isVisible){
                return;
            }
            gl.glClear( GL10.GL_COLOR_BUFFER_BIT ) ;


            delegate.update(gl) ;
            gl.glMatrixMode( GL10.GL_MODELVIEW ) ;
            gl.glLoadIdentity() ;


            gl.glDisable( GL10.GL_DEPTH_TEST ) ;
            gl.glDisable( GL10.GL_CULL_FACE ) ;
            gl.glEnable(GL10.GL_BLEND) ;
            // With ONE as the source factor, source colours are taken as already multiplied by
            // their alpha.
            gl.glBlendFunc( GL10.GL_ONE , GL10.GL_ONE_MINUS_SRC_ALPHA ) ; // 重なり合う画像を正しく表示
            gl.glEnable(GL10.GL_TEXTURE_2D) ;

            gl.glEnableClientState( GL10.GL_VERTEX_ARRAY ) ;
            gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY ) ;

            gl.glTexParameterx( GL10.GL_TEXTURE_2D , GL10.GL_TEXTURE_WRAP_S , GL10.GL_CLAMP_TO_EDGE ) ;
            gl.glTexParameterx( GL10.GL_TEXTURE_2D , GL10.GL_TEXTURE_WRAP_T , GL10.GL_CLAMP_TO_EDGE ) ;

            gl.glColor4f( 1 , 1 , 1 , 1 );

            // This push is paired with the pop after the model loop, which keeps the stack
            // balanced each frame.
            gl.glPushMatrix() ;

            float[] array = delegate.getViewMatrix().getArray();
            gl.glMultMatrixf( array , 0 ) ;
            if(bg != null) {
                // This is reached only once a background exists, and it reloads only when the
                // manager names a non-empty background that differs from the loaded one; an empty
                // name keeps the current image.
                if(!TextUtils.isEmpty(delegate.getBgName()) && !delegate.getBgName().equals(mBgName)) {
                    setupBackground(gl);
                }
                gl.glPushMatrix();
                bg.draw(gl);
                gl.glPopMatrix();
            }

            for (int i = 0; i < delegate.getModelNum(); i++) {
                LAppModel model = delegate.getModel(i);

                // There is no push/pop around this, so each further model inherits the earlier
                // scaling. For one model, a point at y=0 becomes 2*(0-0.5) = -1, and z collapses
                // to 0.
                if(delegate.isScale() ) {
                    //画像を大きく表示.
                    gl.glScalef( 2 , 2 , 0 ) ;
                    gl.glTranslatef( 0 , -0.5f , 0 ) ;
                }

                model.update(delegate.isNeedAction());
                // A model that throws is logged and skipped, so the rest still draw and the matrix
                // pop below still runs.
                try {
                    model.draw(gl);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            gl.glPopMatrix();



            //Push report
            synchronized (this) {
                if(mOnDraw != null) {
                    mOnDraw.onDraw();
                    mOnDraw = null;
                }
            }
        }



        // Acceleration
        public void setAccel( float x , float y , float z )
        {
            // Only x and y are kept; z is dropped.
            accelX = x ;
            accelY = y ;
        }


        // Background Image (png)
        private SimpleImage		bg ;
        private String mBgName;
        /**
         * The name is recorded first so that onDrawFrame can tell when the manager's name changes.
         * The image fills the rectangle bounded by -1.5, 1.5, -2.1 and 2.1 and takes the whole
         * texture (UV 0..1).
         */
        private void setupBackground( GL10 gl ) {
            mBgName = delegate.getBgName();
            Log.i("tag" , "bgpath="+mBgName);
            InputStream bgPng = delegate.getAssetBg();

            bg = new SimpleImage(gl, bgPng);
            bg.setDrawRect(-1.5f, 1.5f, -2.1f , 2.1f);
            bg.setUVRect(0, 1, 0, 1);
        }


    /**
     * One-shot callback, read and written only while holding this renderer's lock.
     */
    private OnDraw mOnDraw;

    public synchronized OnDraw getOnDraw() {
        return mOnDraw;
    }

    public synchronized void setOnDraw(OnDraw onDraw) {
        mOnDraw = onDraw;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

}
