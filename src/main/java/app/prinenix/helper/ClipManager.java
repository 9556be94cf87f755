package app.prinenix.helper;

import android.graphics.Paint;
import android.graphics.Path;

public interface ClipManager {
    /**
     * @param width target device width
     * @param height target device height
     * @return instance of path
     */
    Path createMask(int width, int height);

    /**
     * @param width target device width
     * @param height target device height
     */
    void setupClipLayout(int width, int height);

    /**
     * Should provide paint for drawing operations
     * @return instance of paint
     */
    Paint getPaint();

    boolean requiresBitmap();

    Path getShadowConvexPath();
}
