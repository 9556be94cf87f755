// Stand-in for the slider library's DefaultSliderView: a slide that is just its image.
package com.potyvideo.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class DefaultSliderView extends BaseSliderView {

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bindEventAndShow(image, image);
        return image;
    }
}
