/*
 * Callback that LAppRenderer runs once after its next drawn frame.
 */
package live2d.sample;

public interface OnDraw {
    void onDraw();
}
