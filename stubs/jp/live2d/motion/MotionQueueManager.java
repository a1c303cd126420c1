/*
 * Stand-in for the Live2D core engine's motion player (outside code that no registry serves): plays
 * one motion at a time on the uptime clock and applies its current frame to a model's parameters.
 */
package jp.live2d.motion;

import android.os.SystemClock;

import java.util.Map;

import jp.live2d.android.Live2DModelAndroid;

public class MotionQueueManager {
    private Live2DMotion motion;
    private long startTime;

    public void startMotion(Live2DMotion motion) {
        this.motion = motion;
        startTime = SystemClock.uptimeMillis();
    }

    public boolean isFinished() {
        return motion == null || SystemClock.uptimeMillis() - startTime >= motion.getDurationMSec();
    }

    /**
     * Sets the model's parameters to the motion's frame at this time; false when nothing plays.
     */
    public boolean updateParam(Live2DModelAndroid model) {
        if (isFinished()) {
            return false;
        }
        int frame = (int) ((SystemClock.uptimeMillis() - startTime) * motion.getFps() / 1000);
        for (Map.Entry<String, float[]> curve : motion.getCurves().entrySet()) {
            float[] values = curve.getValue();
            model.setParamFloat(curve.getKey(), values[Math.min(frame, values.length - 1)]);
        }
        return true;
    }
}
