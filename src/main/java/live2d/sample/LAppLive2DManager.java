/*
 * Ties one LAppView to its model. update rebuilds the model from jsonPath whenever reloadFlg is
 * set, feeds it the drag target, and, when motions are wanted, cycles through the unlocked
 * MotionBeans. UI code changes the state through setJsonPath with changeModel, setMotionBeans, and
 * drag and tapEvent from the view's touches. It also keeps the background bytes that come back
 * through getAssetBg. createView must run before setOnDraw, which reaches the view's renderer.
 */
package live2d.sample;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import live2d.framework.L2DTargetPoint;
import live2d.framework.L2DViewMatrix;
import live2d.framework.Live2DFramework;
import live2d.framework.MotionBean;

/**
 * Holds the model of one view and what its renderer draws: the model is (re)loaded from the json
 * path on the next frame after changeModel, over the background picture set last.
 */
public class LAppLive2DManager {
    private final ArrayList<LAppModel> models = new ArrayList<>();
    private final L2DViewMatrix viewMatrix = new L2DViewMatrix();
    private final L2DTargetPoint dragMgr = new L2DTargetPoint();
    private LAppView view;
    private String jsonPath;
    private ArrayList<MotionBean> motionBeans;
    private int motionIndex;
    /**
     * Starts true so that the first update loads a model; changeModel sets it again.
     */
    private boolean reloadFlg = true;
    private boolean needAction = true;
    private boolean isScale = true;
    private byte[] assetBg;
    private String bgName;
    private OnClick onClick;

    public LAppLive2DManager() {
        Live2DFramework.setPlatformManager(new PlatformManager());
    }

    public LAppView createView(Activity activity) {
        view = new LAppView(activity);
        view.setLive2DManager(this);
        return view;
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // With height over width as the ratio, x spans -1..1 and y spans -ratio..ratio; for
        // example, a 100x200 surface gives a ratio of 2 and a y range of -2..2.
        float ratio = (float) height / width;
        viewMatrix.setScreenRect(-1, 1, -ratio, ratio);
    }

    /**
     * Runs on the GL thread before each frame: reloads the model when asked, moves the drag target
     * and, with needAction, plays the unlocked motions of the suit in their order.
     */
    public void update(GL10 gl) {
        if (reloadFlg) {
            // The old model is released first, so at most one model is held; a failed load leaves
            // the list empty rather than keeping the old model.
            releaseModel();
            try {
                LAppModel model = new LAppModel();
                model.load(gl, jsonPath);
                model.feedIn();
                models.add(model);
            } catch (Exception e) {
                // Load errors are logged and not rethrown, so frames go on with no model;
                // reloadFlg is still cleared, so the load is not tried again every frame.
                Log.e("LAppLive2DManager", "cannot load " + jsonPath, e);
            }
            reloadFlg = false;
        }
        dragMgr.update();
        for (LAppModel model : models) {
            model.setDrag(dragMgr.getX(), dragMgr.getY());
            // A new motion is chosen only after the current one has ended, so each motion plays to
            // its end.
            if (needAction && motionBeans != null && model.isEnd()) {
                startNextMotion(model);
            }
        }
    }

    private void startNextMotion(LAppModel model) {
        // Scans at most one full round starting at motionIndex and skips beans whose unlock_way is
        // not -1; if none is unlocked, nothing starts and motionIndex stays.
        for (int i = 0; i < motionBeans.size(); i++) {
            MotionBean bean = motionBeans.get((motionIndex + i) % motionBeans.size());
            if (bean.getUnlock_way() == -1) {
                // Example: with 4 beans, motionIndex 3, and beans 3 and 0 locked, i=2 picks bean
                // (3+2)%4=1 and sets motionIndex to (3+2+1)%4=2, so the next search starts after
                // it.
                motionIndex = (motionIndex + i + 1) % motionBeans.size();
                // The 1-based id maps onto idle motion (id-1)%4, so ids 1 and 5 both play motion
                // 0; startMotion ignores an index beyond the group's size.
                model.startMotion(LAppModel.MOTION_GROUP_IDLE, (bean.getId() - 1) % 4, LAppModel.PRIORITY_IDLE);
                return;
            }
        }
    }

    public void changeModel() {
        reloadFlg = true;
    }

    public boolean isReloadFlg() {
        return reloadFlg;
    }

    public void releaseModel() {
        for (LAppModel model : models) {
            model.release();
        }
        models.clear();
    }

    public LAppModel getModel(int no) {
        // Gives null for an index past the end, as happens before the first load or after a failed
        // one.
        return no < models.size() ? models.get(no) : null;
    }

    public int getModelNum() {
        return models.size();
    }

    /**
     * Moves the model's drag target, in view units from -1 to 1.
     */
    void drag(float x, float y) {
        dragMgr.set(x, y);
    }

    void tapEvent() {
        if (onClick != null) {
            onClick.onClick();
        }
    }

    public void setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    public void setMotionBeans(ArrayList<MotionBean> motionBeans) {
        this.motionBeans = motionBeans;
    }

    public boolean isNeedAction() {
        return needAction;
    }

    public void setNeedAction(boolean needAction) {
        this.needAction = needAction;
    }

    public boolean isScale() {
        return isScale;
    }

    public L2DViewMatrix getViewMatrix() {
        return viewMatrix;
    }

    /**
     * Keeps the picture's bytes, so that the renderer can read it again for a new surface.
     */
    public void setAssetBg(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies in 8 KB chunks until read stops giving bytes.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        // The stream is closed here, so the caller gives it up.
        in.close();
        assetBg = out.toByteArray();
    }

    public InputStream getAssetBg() {
        // Each call wraps the same bytes in a new stream, so the picture can be read again;
        // setAssetBg must have run first.
        return new ByteArrayInputStream(assetBg);
    }

    public String getBgName() {
        return bgName;
    }

    public void setBgName(String bgName) {
        this.bgName = bgName;
    }

    public void setOnDraw(OnDraw onDraw) {
        // Needs createView to have run, because that is where view is set.
        view.getRenderer().setOnDraw(onDraw);
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public interface OnClick {
        void onClick();
    }
}
