package live2d.sample;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The GL view of one manager: a one-finger drag turns the model toward the finger, lifting it
 * recentres, and a tap reaches the manager's OnClick.
 */
public class LAppView extends GLSurfaceView {
    private LAppLive2DManager delegate;
    private LAppRenderer renderer;
    private GestureDetector gestureDetector;

    public LAppView(Context context) {
        super(context);
    }

    public void setLive2DManager(LAppLive2DManager live2DMgr) {
        delegate = live2DMgr;
        renderer = new LAppRenderer(live2DMgr);
        setRenderer(renderer);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                delegate.tapEvent();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                delegate.drag(event.getX() / getWidth() * 2 - 1, -event.getY() / getHeight() * 2 + 1);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                delegate.drag(0, 0);
                break;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public LAppRenderer getRenderer() {
        return renderer;
    }

    /**
     * A hidden view draws nothing; an OnDraw waits for its next visible frame.
     */
    public void setVisible(boolean visible) {
        renderer.setVisible(visible);
    }
}
