// Stand-in for uCrop's UCropActivity: crops the input image around its centre to the ratio, scales it to
// the maximum size, writes the output URI and finishes with it (no crop screen).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT);
        try {
            Bitmap src;
            Uri input = in.getParcelableExtra(UCrop.EXTRA_INPUT);
            try (InputStream is = "file".equals(input.getScheme()) ? new FileInputStream(input.getPath())
                    : getContentResolver().openInputStream(input)) {
                src = BitmapFactory.decodeStream(is);
            }
            if (src == null) throw new IllegalArgumentException("Not an image");
            float rx = in.getFloatExtra(UCrop.EXTRA_RATIO_X, 0), ry = in.getFloatExtra(UCrop.EXTRA_RATIO_Y, 0);
            int w = src.getWidth(), h = src.getHeight();
            if (rx > 0 && ry > 0) {
                if (w * ry > h * rx) w = Math.round(h * rx / ry);
                else h = Math.round(w * ry / rx);
            }
            Bitmap out = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
            int maxW = in.getIntExtra(UCrop.EXTRA_MAX_W, 0), maxH = in.getIntExtra(UCrop.EXTRA_MAX_H, 0);
            if (maxW > 0 && maxH > 0 && (w > maxW || h > maxH)) {
                float s = Math.min(maxW / (float) w, maxH / (float) h);
                out = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(w * s)), Math.max(1, Math.round(h * s)), true);
            }
            String format = in.getStringExtra(UCrop.EXTRA_FORMAT);
            try (OutputStream os = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                    : getContentResolver().openOutputStream(output)) {
                out.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format),
                        in.getIntExtra(UCrop.EXTRA_QUALITY, 90), os);
            }
            // Only the output URI goes into the result, while uCrop also returns the crop's aspect
            // ratio, image width and height, and offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
