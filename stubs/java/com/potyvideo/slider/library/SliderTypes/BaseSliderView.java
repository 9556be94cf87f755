// Stand-in for the slider library's BaseSliderView: one slide, its image URL (loaded with Glide) and its click listener.
package com.potyvideo.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public abstract class BaseSliderView {

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    private final Context context;
    private String url;
    private OnSliderClickListener listener;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener l) {
        listener = l;
        return this;
    }

    public abstract View getView();

    public void bindEventAndShow(View v, ImageView targetImageView) {
        v.setOnClickListener(view -> {
            if (listener != null) listener.onSliderClick(BaseSliderView.this);
        });
        if (url != null) Glide.with(context).load(url).into(targetImageView);
    }
}
