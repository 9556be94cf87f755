/*
 * Shows one picture full-screen in a zoomable view. The address comes from the "imgurl" intent
 * extra and can be a web address or a local file path. onCreate checks the address and either
 * hands it to loadImage or shows a toast and closes. loadImage has Glide decode the picture to a
 * Bitmap, then passes it to the SubsamplingScaleImageView. The progress bar is shown while loading
 * and hidden in both the success and failure callbacks.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.prinenix.R;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

public class CompleteImage extends AppCompatActivity {

    private Toolbar mToolbar;
    private SubsamplingScaleImageView imageView;
    private ProgressBar progressBar;
	private static final String TAG = "CompleteImage";

    /**
     * Null when the extra is absent. Values beginning with "/" are treated as absolute file paths
     * by loadImage.
     */
    public String imgurl; // آدرس عکس انتخاب شده

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completeimage);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imgurl = extras.getString("imgurl");
        }

		mToolbar = findViewById(R.id.toolbar);
		imageView = findViewById(R.id.imageView);
		progressBar = findViewById(R.id.progressBar);

		TextView toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
		ImageView toolbarBack = mToolbar.findViewById(R.id.toolbar_back);
		mToolbar.setTitle("");
		toolbarTitle.setText(Lang.t("تصویر اصلی", "Original image"));
		toolbarBack.setOnClickListener(v -> finish());

		// لود عکس (هم آدرس وب هم مسیر کش)
		if (imgurl != null && !imgurl.trim().isEmpty()) {
			Log.d(TAG, "url=" + imgurl);
			loadImage(imgurl);
		} else {
			// A null, empty or whitespace-only address closes the screen right after the toast, so
			// loadImage never runs with such a value.
			Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void loadImage(final String url) {
		if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

		// اگر مسیر لوکال باشد فایل را برای Glide بساز
		Object loadSource = url.startsWith("/") ? new File(url) : url;

		// The address is wrapped in a File only when it starts with "/", for example a cached
		// path, so Glide reads it from disk; any other value goes to Glide as a plain string.
		Glide.with(this)
				.asBitmap()
				.load(loadSource)
				.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						if (progressBar != null) progressBar.setVisibility(View.GONE);
						// The decoded bitmap goes to the scale view, which then handles zoom and
						// panning itself.
						imageView.setImage(ImageSource.bitmap(resource));
					}

					@Override
					public void onLoadFailed(@Nullable Drawable errorDrawable) {
						if (progressBar != null) progressBar.setVisibility(View.GONE);
						Log.e(TAG, "Image load failed: " + url);
						// On failure the screen stays open with an empty view; only the spinner is
						// hidden and a toast shown.
						Toast.makeText(CompleteImage.this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
					}
				});
	}


	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

	@Override
	protected void attachBaseContext(Context base) {
		// Wrapping the base context here applies the app's chosen locale before any layout or
		// string is loaded.
		super.attachBaseContext(app.prinenix.helper.LocaleHelper.wrapForActivity(base));
	}

}
