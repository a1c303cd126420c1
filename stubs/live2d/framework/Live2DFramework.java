/*
 * Stand-in for the Live2D framework's entry point (outside code that no registry serves): keeps the
 * platform manager that models load their files through.
 */
package live2d.framework;

public class Live2DFramework {
    private static IPlatformManager platformManager;

    public static void setPlatformManager(IPlatformManager manager) {
        platformManager = manager;
    }

    public static IPlatformManager getPlatformManager() {
        return platformManager;
    }
}
