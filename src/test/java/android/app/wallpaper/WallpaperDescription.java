package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper manager shadow names this class of newer Android versions, which
 * the SDK 35 jar lacks; with it the system's WallpaperManager loads in tests.
 */
public final class WallpaperDescription {
}
