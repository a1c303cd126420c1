package live2d.sample;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * A GL10 that records the names of the calls made on it (no EGL exists here); glGen* hand out
 * names from 1.
 */
public class GLRecorder {
    public final List<String> calls = new ArrayList<>();
    private int nextName = 1;

    public final GL10 gl = (GL10) Proxy.newProxyInstance(GLRecorder.class.getClassLoader(),
            new Class<?>[]{GL10.class, GL11ExtensionPack.class}, (proxy, method, args) -> {
                calls.add(method.getName());
                if (method.getName().startsWith("glGen")) {
                    ((int[]) args[1])[0] = nextName++;
                }
                return null;
            });
}
