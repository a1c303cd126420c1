/*
 * Stand-in for the Live2D core engine's Android model (outside code that no registry serves).
 * Plain: it loads the model file (one "PARAM_ID=default" per line), keeps the parameter values and
 * the texture numbers, and draws nothing.
 */
package jp.live2d.android;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class Live2DModelAndroid {
    private final HashMap<String, Float> params = new HashMap<>();
    private final HashMap<Integer, Integer> textures = new HashMap<>();

    public static Live2DModelAndroid loadModel(byte[] buf) {
        Live2DModelAndroid model = new Live2DModelAndroid();
        for (String line : new String(buf, StandardCharsets.UTF_8).split("\n")) {
            String[] kv = line.trim().split("=");
            if (kv.length == 2 && !kv[0].startsWith("#")) {
                model.params.put(kv[0].trim(), Float.parseFloat(kv[1].trim()));
            }
        }
        if (model.params.isEmpty()) {
            throw new IllegalArgumentException("no parameters in the model file");
        }
        return model;
    }

    public void setParamFloat(String id, float value) {
        if (params.containsKey(id)) {
            params.put(id, value);
        }
    }

    public float getParamFloat(String id) {
        Float value = params.get(id);
        return value == null ? 0 : value;
    }

    public void setTexture(int no, int glTextureNo) {
        textures.put(no, glTextureNo);
    }

    public void setGL(GL10 gl) {
    }

    public void update() {
    }

    public void draw() {
    }
}
