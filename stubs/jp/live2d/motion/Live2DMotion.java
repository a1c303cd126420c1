/*
 * Stand-in for the Live2D core engine's motion (outside code that no registry serves): reads a
 * motion file of "$fps=N" and "PARAM_ID=v0,v1,..." lines, one value per frame.
 */
package jp.live2d.motion;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

public class Live2DMotion {
    private final LinkedHashMap<String, float[]> curves = new LinkedHashMap<>();
    private float fps = 30;
    private int frames;

    public static Live2DMotion loadMotion(byte[] buf) {
        Live2DMotion motion = new Live2DMotion();
        for (String line : new String(buf, StandardCharsets.UTF_8).split("\n")) {
            line = line.trim();
            int eq = line.indexOf('=');
            if (eq < 0 || line.startsWith("#")) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (key.equals("$fps")) {
                motion.fps = Float.parseFloat(value);
            } else if (!key.startsWith("$")) {
                String[] parts = value.split(",");
                float[] curve = new float[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    curve[i] = Float.parseFloat(parts[i].trim());
                }
                motion.curves.put(key, curve);
                motion.frames = Math.max(motion.frames, curve.length);
            }
        }
        return motion;
    }

    public int getDurationMSec() {
        return (int) (frames * 1000 / fps);
    }

    int getFrames() {
        return frames;
    }

    float getFps() {
        return fps;
    }

    LinkedHashMap<String, float[]> getCurves() {
        return curves;
    }
}
