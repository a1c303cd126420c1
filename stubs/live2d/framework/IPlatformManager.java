/*
 * Stand-in for the Live2D framework's platform loader interface (outside code that no registry
 * serves); the app's live2d.sample.PlatformManager implements it.
 */
package live2d.framework;

import java.io.IOException;

import jp.live2d.android.Live2DModelAndroid;

public interface IPlatformManager {
    byte[] loadBytes(String path) throws IOException;

    Live2DModelAndroid loadLive2DModel(String path) throws IOException;

    void loadTexture(Live2DModelAndroid model, int no, String path) throws IOException;
}
