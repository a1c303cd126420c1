package live2d.android;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * An offscreen frame buffer of the surface's size, with a texture as its colour buffer.
 */
public class OffscreenImage {

    /**
     * Makes the buffer for a surface of width x height, then binds defaultFrameBuffer again. Needs
     * the frame buffer extension of GL11ExtensionPack.
     */
    public static void createFrameBuffer(GL10 gl, int width, int height, int defaultFrameBuffer) {
        GL11ExtensionPack ext = (GL11ExtensionPack) gl;
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        int texture = ids[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
        ext.glGenFramebuffersOES(1, ids, 0);
        ext.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, ids[0]);
        ext.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D, texture, 0);
        ext.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, defaultFrameBuffer);
    }
}
