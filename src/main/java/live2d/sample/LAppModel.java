/*
 * Builds a model from its settings json through the framework's platform manager: the model file,
 * each texture by index, and each motion group as a list of loaded motions. Each update may start
 * a random idle motion, applies the playing motion, then writes head, body and eye parameters from
 * the drag values. It also raises a fade-in alpha that draw applies as the GL colour. startMotion
 * records the priority of the motion it started, so a lower priority cannot cut in. After release,
 * update and draw return at once.
 */
package live2d.sample;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import jp.live2d.android.Live2DModelAndroid;
import jp.live2d.motion.Live2DMotion;
import jp.live2d.motion.MotionQueueManager;
import live2d.framework.IPlatformManager;
import live2d.framework.Live2DFramework;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One Live2D model read from its model.json: the model file, its textures and its motion groups.
 * Drag turns the head and eyes toward the target; motions play one at a time.
 */
public class LAppModel {
    static final String MOTION_GROUP_IDLE = "idle";
    static final int PRIORITY_IDLE = 1;

    private Live2DModelAndroid live2DModel;
    private final HashMap<String, ArrayList<Live2DMotion>> motions = new HashMap<>();
    private final MotionQueueManager mainMotionManager = new MotionQueueManager();
    private final Random random = new Random();
    private int priority;
    private float dragX, dragY;
    private float alpha = 1;

    /**
     * Reads model.json at modelSettingPath; the files it names are relative to its folder.
     */
    public void load(GL10 gl, String modelSettingPath) throws Exception {
        IPlatformManager pm = Live2DFramework.getPlatformManager();
        // Parent folder plus "/"; for example, "/a/suit1/model.json" gives "/a/suit1/".
        String dir = new File(modelSettingPath).getParent() + "/";
        JSONObject setting = new JSONObject(new String(pm.loadBytes(modelSettingPath), StandardCharsets.UTF_8));
        live2DModel = pm.loadLive2DModel(dir + setting.getString("model"));

        // Textures go to the GL context set here, because PlatformManager.loadTexture reads it
        // from a static field; load must therefore run on the thread that owns gl.
        PlatformManager.setGL(gl);
        JSONArray textures = setting.getJSONArray("textures");
        for (int i = 0; i < textures.length(); i++) {
            // A texture's place in the array is the slot number the model gives it.
            pm.loadTexture(live2DModel, i, dir + textures.getString(i));
        }

        // The motions entry is optional; without it the map stays empty and startMotion does
        // nothing.
        JSONObject groups = setting.optJSONObject("motions");
        if (groups != null) {
            for (Iterator<String> names = groups.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONArray files = groups.getJSONArray(name);
                ArrayList<Live2DMotion> list = new ArrayList<>();
                for (int i = 0; i < files.length(); i++) {
                    // Each entry is an object whose "file" is relative to the settings file's
                    // folder.
                    list.add(Live2DMotion.loadMotion(pm.loadBytes(dir + files.getJSONObject(i).getString("file"))));
                }
                motions.put(name, list);
            }
        }
    }

    /**
     * Fades the model in over its next frames.
     */
    public void feedIn() {
        alpha = 0;
    }

    public void setDrag(float x, float y) {
        dragX = x;
        dragY = y;
    }

    /**
     * With needAction a random idle motion starts whenever none plays.
     */
    public void update(boolean needAction) {
        if (live2DModel == null) {
            return;
        }
        if (needAction && isEnd()) {
            ArrayList<Live2DMotion> idle = motions.get(MOTION_GROUP_IDLE);
            if (idle != null && !idle.isEmpty()) {
                startMotion(MOTION_GROUP_IDLE, random.nextInt(idle.size()), PRIORITY_IDLE);
            }
        }
        // The motion is applied first and the drag parameters are written after it, so drag
        // overrides what the motion set for those parameters.
        mainMotionManager.updateParam(live2DModel);
        // Drag values run from -1 to 1, so the head turns up to ±30 and the body up to ±10; for
        // example, a drag x of 0.5 gives 15 and 5.
        live2DModel.setParamFloat("PARAM_ANGLE_X", dragX * 30);
        live2DModel.setParamFloat("PARAM_ANGLE_Y", dragY * 30);
        live2DModel.setParamFloat("PARAM_BODY_ANGLE_X", dragX * 10);
        live2DModel.setParamFloat("PARAM_EYE_BALL_X", dragX);
        live2DModel.setParamFloat("PARAM_EYE_BALL_Y", dragY);
        live2DModel.update();
        // Alpha rises 0.1 per update, so after feedIn the model is fully shown after 10 updates.
        alpha = Math.min(1, alpha + 0.1f);
    }

    public void draw(GL10 gl) {
        if (live2DModel == null) {
            return;
        }
        // Alpha scales all four channels; white is restored afterwards so that later draws are not
        // tinted.
        gl.glColor4f(alpha, alpha, alpha, alpha);
        live2DModel.setGL(gl);
        live2DModel.draw();
        gl.glColor4f(1, 1, 1, 1);
    }

    /**
     * Starts motion no of group unless a motion of a higher priority still plays.
     */
    public void startMotion(String group, int no, int priority) {
        ArrayList<Live2DMotion> list = motions.get(group);
        // Rejected when the group is unknown, the index is out of range, or a motion of higher
        // priority still plays; a motion of equal priority replaces the running one.
        if (list == null || no < 0 || no >= list.size() || (priority < this.priority && !isEnd())) {
            return;
        }
        this.priority = priority;
        mainMotionManager.startMotion(list.get(no));
    }

    public boolean isEnd() {
        return mainMotionManager.isFinished();
    }

    public void release() {
        live2DModel = null;
        // With the model reference dropped, update and draw return early.
        motions.clear();
    }
}
