/*
 * Builds an auto-cycling banner slider, sized from the screen width, that loads each slide with
 * Glide so GIF banners animate. setSlideshow preloads every image, then creates one
 * GifSupportSliderView per banner, records it in sliderViewsMap under its image URL, and adds a
 * click handler. That handler reports a tracking event and opens a destination chosen by the
 * banner's slide type. When the selected page changes, the current slide's GIF is reloaded through
 * that map. start, stop, removeItems and setSlideshow all return early when the slider view was
 * never found.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.model.BannerModel;
import app.prinenix.view.activity.LandingActivity;
import app.prinenix.view.activity.ListActivity;
import app.prinenix.view.activity.SignalNewsActivity;
import app.prinenix.view.activity.SingleNews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.potyvideo.slider.library.Animations.DescriptionAnimation;
import com.potyvideo.slider.library.SliderLayout;
import com.potyvideo.slider.library.SliderTypes.BaseSliderView;
import com.potyvideo.slider.library.SliderTypes.DefaultSliderView;
import com.potyvideo.slider.library.Tricks.ViewPagerEx;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Banner2Component extends LinearLayout {

    public SliderLayout sliderShow;
    public CardView cardView;

    RelativeLayout relativeLayout;
    RelativeLayout halfcircleLayout;
    RelativeLayout rectangleLayout;
    private int sliderHeight;
    private RequestManager glideRequestManager;
    Context context;
    /**
     * The map is keyed by image URL, so two banners with the same URL share one entry and the
     * later slide wins. refreshCurrentSlide can only reach that later slide.
     */
    private Map<String, GifSupportSliderView> sliderViewsMap = new HashMap<>();

    public Banner2Component(Context context) {
        super(context);
        // An inflation or setup failure is logged rather than thrown. sliderShow may then stay
        // null, which the public methods check before use.
        try {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.component_banner2, this, true);
            setupViewItems();
        } catch (Exception e) {
            Log.e("Banner2Component", "Error initializing component", e);
        }
    }

    /**
     * The XML constructor neither inflates nor sets context, so sliderShow stays null and every
     * public method returns early.
     */
    public Banner2Component(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupViewItems() {
        sliderShow = (SliderLayout) findViewById(R.id.slider);
        cardView = (CardView) findViewById(R.id.card_view);
        relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout);
        
        // The slider is 26.8% of the screen width tall. For example, a width of 1080 gives 289.44,
        // which the int cast truncates to 289.
        sliderHeight = (int)(((AppController) context.getApplicationContext()).getScreenWidth() * 0.268);
        sliderShow.getLayoutParams().height = sliderHeight;
        
        // One RequestManager from this context is shared by the preloads and by every slide.
        glideRequestManager = Glide.with(context);
        
        // Only page selection matters here. The scroll callbacks are empty, and each newly
        // selected page gets its GIF reloaded.
        sliderShow.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshCurrentSlide(position);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

    }
    
    private void refreshCurrentSlide(int position) {
        // The position argument is not used. The slide comes from the slider's current item, and
        // its getUrl override also stores the URL that refreshGif needs.
        BaseSliderView currentSlider = sliderShow.getCurrentSlider();
        String url = currentSlider.getUrl();
        // Only URLs ending in .gif, compared in lower case, are reloaded. Still images are left as
        // they are.
        if (url != null && url.toLowerCase().endsWith(".gif")) {
            GifSupportSliderView gifSlider = sliderViewsMap.get(url);
            if (gifSlider != null) {
                gifSlider.refreshGif();
            }
        }
    }


    /**
     * Slides and the URL map are cleared together, so the map never points at removed slides.
     */
    public void removeItems(){
        if (sliderShow == null)
            return ;
        sliderShow.removeAllSliders();
        sliderViewsMap.clear();
    }

    public void stop()
    {
        if (sliderShow==null)
            return;
        sliderShow.stopAutoCycle();
    }
    public void start()
    {
        if (sliderShow==null)
            return;
        sliderShow.startAutoCycle();
    }

    /**
     * Slides are added to any already in the slider; only removeItems removes them. An empty list
     * adds nothing and leaves cycling unchanged.
     */
    public void setSlideshow(final ArrayList<BannerModel> bannerList, Activity activity) {

        if (sliderShow == null)
            return;

        // Preloading first warms Glide's cache for every URL before any slide is bound.
        preloadImages(bannerList);

        sliderViewsMap.clear();

        for (int i = 0; i < bannerList.size(); i++){

            String imageUrl = bannerList.get(i).getSlideImageUrl();

            GifSupportSliderView sliderView = new GifSupportSliderView(getContext());
            sliderViewsMap.put(imageUrl, sliderView);

            // finalI and the final bannerList let the click handler read this banner's fields at
            // tap time.
            final int finalI = i;
            sliderView.image(imageUrl)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {

                            // Every click first logs a tracking event that carries the banner
                            // title, whatever the slide type.
                            AdTraceEvent clickEvent = new AdTraceEvent("clr3eq");
                            clickEvent.addEventParameter("title", bannerList.get(finalI).getTitle());
                            AdTrace.trackEvent(clickEvent);

                            // Slide type 1 opens the external URL in a custom tab. Types 2, 3, 4
                            // and 7 open a single news item, a content list, a landing page and a
                            // signal news item, each by internal id. Type 5 opens the league
                            // section, while type 6 and any other value only log the click.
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
                                // The tag extra is added only when the internal string is
                                // non-empty. An empty string leaves ListActivity without a tag.
                                if (bannerList.get(finalI).getInternalString().compareTo("") != 0)
                                    intent.putExtra("tag", bannerList.get(finalI).getInternalString());
                                activity.startActivity(intent);
                            } else if (bannerList.get(finalI).getSlideTypeId().compareTo("4") == 0) {
                                Intent intent = new Intent(activity, LandingActivity.class);
                                intent.putExtra("id", bannerList.get(finalI).getInternalId());
                                intent.putExtra("title", bannerList.get(finalI).getTitle());
                                intent.putExtra("string", bannerList.get(finalI).getInternalString());
                                activity.startActivity(intent);
                            } else if (bannerList.get(finalI).getSlideTypeId().compareTo("5") == 0) {
                                HomeNavigator.open(activity, "league");
                            } else if (bannerList.get(finalI).getSlideTypeId().compareTo("6") == 0) {

                            } else if (bannerList.get(finalI).getSlideTypeId().compareTo("7") == 0) {
                                Intent intent = new Intent(activity, SignalNewsActivity.class);
                                intent.putExtra("id", bannerList.get(finalI).getInternalId());
                                activity.startActivity(intent);
                            }
                        }
                    });
            
            sliderView.setSliderHeight(sliderHeight);
            sliderView.setGlideRequestManager(glideRequestManager);
            sliderShow.addSlider(sliderView);
            // The animation and cycling settings are reapplied on each pass of the loop. They
            // depend only on the whole list's size, so every pass applies the same settings.
            sliderShow.setCustomAnimation(new DescriptionAnimation());
            Log.d("size banner", bannerList.size() + " -- ");
            // With two or more banners the slider cycles with a duration of 5500. With exactly
            // one, it stops cycling and sets a touch listener that returns true, which marks
            // touches on the slider as handled.
            if (bannerList.size() > 1) {
                sliderShow.startAutoCycle();
                sliderShow.setDuration(5500);
            }
            else {
                Log.d("size banner", "one -- ");
                sliderShow.stopAutoCycle();
                sliderShow.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        }
        
    }
    
    private void preloadImages(ArrayList<BannerModel> bannerList) {
        // Null or empty URLs are skipped. The DATA strategy keeps the downloaded source bytes on
        // disk, so later loads of the same URL can be served from that cache.
        for (BannerModel banner : bannerList) {
            String url = banner.getSlideImageUrl();
            if (url != null && !url.isEmpty()) {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .centerCrop();
                
                // GIF URLs go through asGif, the same decode path the slide uses when it is bound.
                if (url.toLowerCase().endsWith(".gif")) {
                    glideRequestManager
                            .asGif()
                            .load(url)
                            .apply(options)
                            .preload();
                } else {
                    glideRequestManager
                            .load(url)
                            .apply(options)
                            .preload();
                }
            }
        }
    }
    
    /**
     * A slider item that loads its image with Glide so GIFs play, and that keeps its image view
     * for later reloads. Height and RequestManager are set after construction. A height of 0 keeps
     * the base layout params, and a null manager falls back to Glide.with(getContext()).
     */
    private class GifSupportSliderView extends DefaultSliderView {


        private String imageUrl;
        private ImageView targetImageView;
        private int sliderHeight;
        private RequestManager glideManager;
        
        public GifSupportSliderView(Context context) {
            super(context);
        }
        
        public void setSliderHeight(int height) {
            this.sliderHeight = height;
        }
        
        public void setGlideRequestManager(RequestManager manager) {
            this.glideManager = manager;
        }
        
        @Override
        public String getUrl() {
            // Storing the URL here is what gives refreshGif a non-null imageUrl. Until getUrl has
            // been called, refreshGif does nothing.
            imageUrl = super.getUrl();
            return imageUrl;
        }
        
        public void refreshGif() {
            // This needs bindEventAndShow to have stored the image view and getUrl to have stored
            // the URL; otherwise nothing happens.
            if (targetImageView != null && imageUrl != null && imageUrl.toLowerCase().endsWith(".gif")) {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .centerCrop();
                
                if (glideManager != null) {
                    glideManager
                            .asGif()
                            .load(imageUrl)
                            .apply(options)
                            .into(targetImageView);
                } else {
                    Glide.with(getContext())
                            .asGif()
                            .load(imageUrl)
                            .apply(options)
                            .into(targetImageView);
                }
            }
        }
        
        @Override
        public void bindEventAndShow(View v, ImageView targetImageView) {
            // The base binding runs first, so the scale type, size and Glide load below are
            // applied after it.
            super.bindEventAndShow(v, targetImageView);
            this.targetImageView = targetImageView;
            
            targetImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            targetImageView.setAdjustViewBounds(true);
            
            if (sliderHeight > 0) {
                // The image's layout params are replaced with full width and the computed height,
                // for example 289 pixels tall.
                ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 
                        sliderHeight
                );
                targetImageView.setLayoutParams(params);
            }
            
            // Calling getUrl here also stores imageUrl for later refreshGif calls.
            String url = getUrl();
            if (url != null && !url.isEmpty()) {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .centerCrop();
                
                if (url.toLowerCase().endsWith(".gif")) {
                    if (glideManager != null) {
                        glideManager
                                .asGif()
                                .load(url)
                                .apply(options)
                                .into(targetImageView);
                    } else {
                        Glide.with(getContext())
                                .asGif()
                                .load(url)
                                .apply(options)
                                .into(targetImageView);
                    }
                } else {
                    if (glideManager != null) {
                        glideManager
                                .load(url)
                                .apply(options)
                                .into(targetImageView);
                    } else {
                        Glide.with(getContext())
                                .load(url)
                                .apply(options)
                                .into(targetImageView);
                    }
                }
            }
        }
    }
}
