/*
 * Works out which avatar frame level and image apply to a user, either from a JSON user object or
 * from an already parsed frame. parseLevel reads the frame and the API level, and resolveLevel
 * weighs them against each other. clampLevel keeps every level between 1 and 30. resolveImageUrl
 * prefers the frame's own image URL and otherwise builds a default URL that embeds the level.
 */
package app.prinenix.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.prinenix.model.ProfileState;

import java.util.Locale;

import org.json.JSONObject;

public final class AvatarFrames {

    /**
     * The level is formatted as two digits, so level 7 appears as lv07.
     */
    private static final String CDN_TEMPLATE =
            "https://cdn.avatar-frames.example/images/frames/avatar-frame-lv%02d.png";

    public static final int BUNDLE_VERSION = 4;

    private AvatarFrames() {}

    public static int clampLevel(int level) {
        return Math.max(1, Math.min(30, level));
    }

    @NonNull
    public static String cdnUrl(int level) {
        return String.format(Locale.US, CDN_TEMPLATE, clampLevel(level));
    }

    @NonNull
    public static String resolveImageUrl(@Nullable ProfileState.AvatarFrame frame, int level) {
        // Blank, "null" and "undefined" image URLs fall through to the level-based default. An
        // empty normalized result falls back to the trimmed raw value.
        if (frame != null && frame.imageUrl != null && !frame.imageUrl.trim().isEmpty()) {
            String raw = frame.imageUrl.trim();
            if (!"null".equalsIgnoreCase(raw) && !"undefined".equalsIgnoreCase(raw)) {
                String resolved = ImageUrlHelper.normalize(raw);
                return resolved.isEmpty() ? raw : resolved;
            }
        }
        return cdnUrl(level);
    }

    /**
     * A key of lv followed by exactly two digits gives that number, clamped, so lv45 gives 30.
     * Otherwise a positive minLevel is used, else 1.
     */
    public static int levelFromFrame(@Nullable ProfileState.AvatarFrame frame) {
        if (frame == null) {
            return 1;
        }
        if (frame.key != null && frame.key.matches("lv\\d{2}")) {
            try {
                return clampLevel(Integer.parseInt(frame.key.substring(2)));
            } catch (NumberFormatException ignored) {
            }
        }
        if (frame.minLevel > 0) {
            return clampLevel(frame.minLevel);
        }
        return 1;
    }

    /**
     * A frame level above 1 wins, then a positive API level (clamped), then 1. Example: key lv01
     * with API level 12 gives 12, while key lv05 with API level 12 gives 5.
     */
    public static int resolveLevel(int apiLevel, @Nullable ProfileState.AvatarFrame frame) {
        int fromFrame = frame != null ? levelFromFrame(frame) : 0;
        if (fromFrame > 1) {
            return fromFrame;
        }
        if (apiLevel > 0) {
            return clampLevel(apiLevel);
        }
        return fromFrame > 0 ? fromFrame : 1;
    }

    @Nullable
    public static ProfileState.AvatarFrame parseFrame(@Nullable JSONObject user) {
        if (user == null) {
            return null;
        }
        JSONObject obj = user.optJSONObject("avatar_frame");
        return obj != null ? ProfileState.AvatarFrame.fromJson(obj) : null;
    }

    public static int parseLevel(@Nullable JSONObject user) {
        if (user == null) {
            return 1;
        }
        ProfileState.AvatarFrame frame = parseFrame(user);
        // A missing or JSON-null level counts as 0, so the result comes from the frame or defaults
        // to 1.
        int apiLevel = user.has("level") && !user.isNull("level")
                ? user.optInt("level", 0)
                : 0;
        return resolveLevel(apiLevel, frame);
    }
}
