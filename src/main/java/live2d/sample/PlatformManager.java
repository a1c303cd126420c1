package live2d.sample;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.khronos.opengles.GL10;

import jp.live2d.android.Live2DModelAndroid;
import live2d.android.SimpleImage;
import live2d.framework.IPlatformManager;

/**
 * Loads a model's files from local paths for the Live2D framework. Textures go to the GL context
 * that the model being loaded was handed.
 */
public class PlatformManager implements IPlatformManager {
    private static GL10 gl;

    public static void setGL(GL10 gl) {
        PlatformManager.gl = gl;
    }

    @Override
    public byte[] loadBytes(String path) throws IOException {
        return Files.readAllBytes(Paths.get(path));
    }

    @Override
    public Live2DModelAndroid loadLive2DModel(String path) throws IOException {
        return Live2DModelAndroid.loadModel(loadBytes(path));
    }

    @Override
    public void loadTexture(Live2DModelAndroid model, int no, String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            model.setTexture(no, SimpleImage.loadTexture(gl, in));
        }
    }
}
