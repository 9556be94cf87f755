// Stand-in for uCrop: starts UCropActivity, which crops the image to the ratio at once and returns the output URI.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.yalantis.ucrop.model.AspectRatio;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    static final String EXTRA_INPUT = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_W = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_H = "com.yalantis.ucrop.MaxSizeY";
    static final String EXTRA_FORMAT = "com.yalantis.ucrop.CompressionFormatName";
    static final String EXTRA_QUALITY = "com.yalantis.ucrop.CompressionQuality";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT, source).putExtra(EXTRA_OUTPUT, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_RATIO_X, x).putExtra(EXTRA_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_W, width).putExtra(EXTRA_MAX_H, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(intent.setClass(activity, UCropActivity.class), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static class Options {
        private final Intent bundle = new Intent();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putExtra(EXTRA_FORMAT, format.name());
        }

        public void setCompressionQuality(int quality) {
            bundle.putExtra(EXTRA_QUALITY, quality);
        }

        /**
         * Ignored in this stub; in uCrop it draws a circular dimmed overlay over the crop area.
         */
        public void setCircleDimmedLayer(boolean circle) {
        }

        /**
         * Ignored in this stub; in uCrop it sets the ratio choices offered on the crop screen and
         * which one starts selected.
         */
        public void setAspectRatioOptions(int selectedByDefault, AspectRatio... ratios) {
        }
    }
}
