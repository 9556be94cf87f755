// Stand-in for Tapsell SDK PlatformHelper.
package ir.tapsell.sdk.models.platform;

public class PlatformHelper {
    private static final PlatformHelper INSTANCE = new PlatformHelper();
    private Platform platform = new Platform("Android");

    public static PlatformHelper getInstance() {
        return INSTANCE;
    }

    public void setPlatform(String name) {
        platform = new Platform(name);
    }

    public Platform getPlatform() {
        return platform;
    }
}
