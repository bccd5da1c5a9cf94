// Test class path only: stands in for the API 36 class android.app.wallpaper.WallpaperDescription,
// which Robolectric 4.18.1's ShadowWallpaperManager names in its method signatures. android-all 15
// lacks it, so WallpaperManager could not load on SDK 35; as the SDK 36 android.jar of a Gradle
// build would, this lets that reflection resolve. Nothing calls it below SDK 36.
package android.app.wallpaper;

public final class WallpaperDescription {
}
