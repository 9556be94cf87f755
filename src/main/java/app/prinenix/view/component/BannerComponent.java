/*
 * Builds a banner strip whose slider height and two decorative layouts are sized from the app's
 * screen width, then fills the slider with one image slide per BannerModel. The one-argument
 * constructor inflates component_banner and runs setupViewItems. setSlideshow must come after
 * that, and each slide's click listener opens a custom tab, SingleNews, ListActivity or
 * LandingActivity according to the slide's type id. removeItems, stop and start all act on the
 * same SliderLayout, so callers can clear slides before refilling them and pause or resume
 * cycling.
 */
package app.prinenix.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CustomTabs;
import app.prinenix.model.BannerModel;
import app.prinenix.view.activity.LandingActivity;
import app.prinenix.view.activity.ListActivity;
import app.prinenix.view.activity.SingleNews;

import com.potyvideo.slider.library.Animations.DescriptionAnimation;
import com.potyvideo.slider.library.SliderLayout;
import com.potyvideo.slider.library.SliderTypes.BaseSliderView;
import com.potyvideo.slider.library.SliderTypes.DefaultSliderView;

import java.util.ArrayList;

public class BannerComponent extends LinearLayout {

    Context context;
    RelativeLayout rectangleLayout, halfcircleLayout;
    RelativeLayout relativeLayout;
    public SliderLayout sliderShow;
    public CardView cardView;

    public BannerComponent(Context context) {
        super(context);
        // Any exception thrown during inflation or sizing is caught and dropped here.
        try {
            this.context = context;
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.component_banner, this, true);
            setupViewItems();
        } catch (Exception ignored) {
        }
    }

    /**
     * Inflates no layout; the methods below use child views that only the one-argument constructor
     * looks up.
     */
    public BannerComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupViewItems() {
        sliderShow = (SliderLayout) findViewById(R.id.slider);
        cardView = (CardView) findViewById(R.id.card_view);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        rectangleLayout = (RelativeLayout) findViewById(R.id.rectangleLayout);
        halfcircleLayout = (RelativeLayout) findViewById(R.id.halfcircleLayout);
        // Heights are fractions of the screen width, truncated by the int cast: for a width of
        // 1080 the rectangle gets 237, the half circle 162 and the slider 486.
        rectangleLayout.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.22);
        halfcircleLayout.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.15);
        sliderShow.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.45);
    }

    public void setSlideshow(ArrayList<BannerModel> bannerList, final Activity activity) {
        for (int i = 0; i < bannerList.size(); i++) {
            DefaultSliderView defaultSliderView = new DefaultSliderView(getContext());

            // Copied into a final local so the anonymous listener captures the index of this
            // particular slide.
            final int finalI = i;
            defaultSliderView
                    .image(bannerList.get(i).getSlideImageUrl())
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // Type ids are compared as strings: "1" opens the external URL in a
                            // custom tab, "2" opens a single news item, "3" a content list and "4"
                            // a landing page; any other id makes the click do nothing.
                            if (bannerList.get(finalI).getSlideTypeId().compareTo("1") == 0) {
                                CustomTabs.openTab(getContext(), bannerList.get(finalI).getExternalUrl());
                            } else if (bannerList.get(finalI).getSlideTypeId().compareTo("2") == 0) {
                                Intent intent = new Intent(activity, SingleNews.class);
                                intent.putExtra("id", bannerList.get(finalI).getInternalId());
                                activity.startActivity(intent);
                            } else if (bannerList.get(finalI).getSlideTypeId().compareTo("3") == 0) {
                                Intent intent = new Intent(activity, ListActivity.class);
                                intent.putExtra("contentId", bannerList.get(finalI).getInternalId());
                                intent.putExtra("contentTitle", bannerList.get(finalI).getTitle());
                                // The tag extra is only added when the internal string is
                                // non-empty.
                                if (bannerList.get(finalI).getInternalString().compareTo("") != 0) {
                                    intent.putExtra("tag", bannerList.get(finalI).getInternalString());
                                }
                                activity.startActivity(intent);
                            } else if (bannerList.get(finalI).getSlideTypeId().compareTo("4") == 0) {
                                Intent intent = new Intent(activity, LandingActivity.class);
                                intent.putExtra("id", bannerList.get(finalI).getInternalId());
                                intent.putExtra("title", bannerList.get(finalI).getTitle());
                                intent.putExtra("string", bannerList.get(finalI).getInternalString());
                                activity.startActivity(intent);
                            }
                        }
                    });

            sliderShow.addSlider(defaultSliderView);
            // The animation and cycling setup below runs once per banner inside the loop, so the
            // last iteration decides the final state; with more than one banner the slider
            // auto-cycles with a duration of 4500.
            sliderShow.setCustomAnimation(new DescriptionAnimation());
            Log.d("size banner", bannerList.size() + " -- ");
            if (bannerList.size() > 1) {
                sliderShow.startAutoCycle();
                sliderShow.setDuration(4500);
            } else {
                Log.d("size banner", "one -- ");
                sliderShow.stopAutoCycle();
                // a single banner must not be swiped
                sliderShow.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes every touch event, so swipes never reach the
                        // slider.
                        return true;
                    }
                });
            }
        }
    }

    public void removeItems() {
        // setSlideshow only adds slides, so clearing first keeps a refill from appending to the
        // old set.
        sliderShow.removeAllSliders();
    }

    public void stop() {
        sliderShow.stopAutoCycle();
    }

    public void start() {
        sliderShow.startAutoCycle();
    }

}
