/*
 * Stand-in for the Live2D framework's drag target (outside code that no registry serves): the
 * point eases a fifth of the way toward the target on each update.
 */
package live2d.framework;

public class L2DTargetPoint {
    private float targetX, targetY;
    private float x, y;

    public void set(float x, float y) {
        targetX = x;
        targetY = y;
    }

    public void update() {
        x += (targetX - x) * 0.2f;
        y += (targetY - y) * 0.2f;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
