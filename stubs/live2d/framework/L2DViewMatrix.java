/*
 * Stand-in for the Live2D framework's view matrix (outside code that no registry serves): keeps
 * the screen rectangle in view units and a 4x4 column-major matrix, the identity unless scaled.
 */
package live2d.framework;

public class L2DViewMatrix {
    private final float[] tr = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private float screenLeft = -1, screenRight = 1, screenBottom = -1, screenTop = 1;

    public void setScreenRect(float left, float right, float bottom, float top) {
        screenLeft = left;
        screenRight = right;
        screenBottom = bottom;
        screenTop = top;
    }

    public float[] getArray() {
        return tr;
    }

    public float getScreenLeft() {
        return screenLeft;
    }

    public float getScreenRight() {
        return screenRight;
    }

    public float getScreenBottom() {
        return screenBottom;
    }

    public float getScreenTop() {
        return screenTop;
    }
}
