package app.prinenix.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * App-wide font scaling that follows the SYSTEM font-size setting, damped so it
 * is readable but never explodes. The part of the system scale above 1.0 is
 * damped by a 0.5 factor and the result is hard-capped at MAX_SCALE.
 */
public final class FontScale {

    private FontScale() {
    }

    /** Only system scales above this are treated as "enlarged". */
    private static final float ENLARGED_THRESHOLD = 1.05f;
    /** Tolerance when comparing font scales. */
    private static final float EPSILON = 0.001f;
    /** Damping factor applied to the part of the system scale above 1.0. */
    private static final float DAMPING = 0.5f;
    /**
     * Hard cap on the applied scale. Text never grows past this.
     */
    public static final float MAX_SCALE = 1.15f;

    /**
     * Damp a raw system font-scale into the applied scale.
     * raw <= 1.0 (shrunk/normal) -> unchanged. raw > 1.0 -> 1 + (raw-1)*DAMPING,
     * capped at MAX_SCALE. e.g. 1.5 -> 1.25(capped 1.15), 1.3 -> 1.15, 1.8 -> 1.15.
     */
    public static float damp(float raw) {
        // NaN, zero or negative scales fall back to the default 1.0.
        if (Float.isNaN(raw) || raw <= 0f) {
            return 1.0f;
        }
        if (raw <= 1f) {
            return raw;
        }
        float damped = 1f + (raw - 1f) * DAMPING;
        // For example, 1.2 becomes 1.1 uncapped. Every raw value above 1.3 ends at 1.15.
        return Math.min(damped, MAX_SCALE);
    }

    /** The RAW system font-size multiplier as currently configured (1.0 = default). */
    public static float systemScale(Context context) {
        float base = 1.0f;
        try {
            // Global system configuration.
            base = Resources.getSystem().getConfiguration().fontScale;
        } catch (Throwable ignored) {
        }
        // Also consider the configuration attached to the context; max() never lets it lower the base.
        if (context != null) {
            try {
                // Because of max(), a context already carrying a damped scale cannot lower the
                // base, so wrapping twice does not damp twice.
                base = Math.max(base, context.getResources().getConfiguration().fontScale);
            } catch (Throwable ignored) {
            }
        }
        return (Float.isNaN(base) || base <= 0f) ? 1.0f : base;
    }

    /**
     * The scale the app should actually apply: the system scale damped and capped.
     */
    public static float appScale(Context context) {
        return damp(systemScale(context));
    }

    public static boolean isEnlarged(Context context) {
        // This compares the raw scale, not the damped one. A raw 1.05 is not enlarged, although it
        // would apply as 1.025.
        return systemScale(context) > ENLARGED_THRESHOLD;
    }

    /**
     * Apply the damped scale into a Configuration (in place). Returns true if it
     * changed.
     */
    public static boolean applyTo(Configuration config, Context context) {
        if (config == null) {
            return false;
        }
        float target = appScale(context);
        // The tolerance keeps float noise from reporting a change and creating a new context.
        if (Math.abs(config.fontScale - target) < EPSILON) {
            return false;
        }
        config.fontScale = target;
        return true;
    }

    /**
     * Return a context derived from {@code base} whose font scale equals the damped
     * system scale. If it does not need changing, the original context is returned.
     */
    public static Context wrap(Context base) {
        if (base == null) {
            return null;
        }
        try {
            // Start from a COPY of the current configuration so the source is never mutated.
            Configuration config = new Configuration(base.getResources().getConfiguration());
            if (applyTo(config, base)) {
                // This returns a new context; base and its resources keep their own configuration.
                return base.createConfigurationContext(config);
            }
        } catch (Throwable ignored) {
        }
        return base;
    }
}
