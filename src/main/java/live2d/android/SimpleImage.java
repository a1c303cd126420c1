/*
 * Decodes a picture stream into a GL texture and draws it as a four-corner triangle fan. The
 * vertex and texture coordinates sit in direct float buffers that setDrawRect and setUVRect fill.
 * Both rectangles must be set before draw, because draw hands the buffers to GL as they stand.
 * Vertex and texture-coordinate arrays must already be enabled for the pointers set in draw to
 * take effect.
 */
package live2d.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad: the picture of a PNG stream drawn over a rectangle in view units.
 */
public class SimpleImage {
    private final int texture;
    /**
     * Eight floats hold four x,y corners in the order left-top, right-top, right-bottom,
     * left-bottom, which is the fan order that draw uses.
     */
    private final FloatBuffer drawRect = floatBuffer(8);
    private final FloatBuffer uvRect = floatBuffer(8);
    private String path;

    public SimpleImage(GL10 gl, InputStream in) {
        texture = loadTexture(gl, in);
    }

    /**
     * Uploads the picture of a PNG stream as a GL texture and gives its name.
     */
    public static int loadTexture(GL10 gl, InputStream in) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // texImage2D has already copied the pixels into GL, so the bitmap can be recycled before
        // the texture name is returned.
        bitmap.recycle();
        return ids[0];
    }

    public void setDrawRect(float left, float right, float bottom, float top) {
        // position(0) rewinds after the put, so GL reads the corners from the start rather than
        // from the buffer's end.
        drawRect.put(new float[]{left, top, right, top, right, bottom, left, bottom}).position(0);
    }

    public void setUVRect(float left, float right, float bottom, float top) {
        uvRect.put(new float[]{left, top, right, top, right, bottom, left, bottom}).position(0);
    }

    public void draw(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, drawRect);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvRect);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    private static FloatBuffer floatBuffer(int size) {
        // Four bytes per float, in native byte order, as GL needs for direct buffers.
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
