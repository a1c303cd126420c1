package live2d.android;

import android.content.Context;

import com.veldetix.lib.SharedPreferencesUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the app's assets, and keeps the wallpaper's background and model paths in the preferences
 * so that the wallpaper service finds them in its own process.
 */
public class FileManager {
    private static final String KEY_PATH = "live2d_bg_path";
    private static final String KEY_MODEL_PATH = "live2d_model_path";
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static InputStream open(String file) throws IOException {
        return context.getAssets().open(file);
    }

    public static void setPath(String path) {
        SharedPreferencesUtils.saveString(context, KEY_PATH, path);
    }

    public static String getPath() {
        return SharedPreferencesUtils.getString(context, KEY_PATH, null);
    }

    public static void setLive2dModelPath(String path) {
        SharedPreferencesUtils.saveString(context, KEY_MODEL_PATH, path);
    }

    public static String getLive2dModelPath() {
        return SharedPreferencesUtils.getString(context, KEY_MODEL_PATH, null);
    }
}
