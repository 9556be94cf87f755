// Stand-in for media3 MediaItem.
package androidx.media3.common;

public class MediaItem {
    public static final class AdsConfiguration {
    }
}
