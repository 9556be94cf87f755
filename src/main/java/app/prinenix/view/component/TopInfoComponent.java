/*
 * Runs a self-scrolling horizontal ticker of strings under a header whose shape heights are sized
 * from the screen width. setupViewItems builds an InfoAdapter and a layout manager with a slow
 * custom scroller, then starts autoScroll. autoScroll posts a repeating runnable on scrollHandler
 * that advances scrollCount and doubles the backing list near its end. onAttachedToWindow and
 * onDetachedFromWindow restart and stop that same runnable, so scrollCount, scrollHandler and
 * scrollRunnable are shared state. Tapping the half-circle shows the description in a dialog.
 */
package app.prinenix.view.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.view.adapter.InfoAdapter;
import app.prinenix.view.dialog.MessageShow;

import java.util.ArrayList;
import java.util.Objects;

public class TopInfoComponent extends LinearLayout {
    /**
     * Strings shown by the ticker; autoScroll appends this list to itself to extend it.
     */
    ArrayList<String> arrayList;
    InfoAdapter tagAdapter;
    Context context;
    Activity activity;
    RecyclerView rvTickerList;
    String desc;
    /**
     * Next adapter position for the ticker; autoScroll resets it to 0 and each tick advances it by
     * one.
     */
    int scrollCount = 0;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the view; the ticker and the attach and detach callbacks all use this one handler.
     */
    Handler scrollHandler = new Handler();
    /**
     * Kept so onAttachedToWindow can re-post the same ticker after a detach removed it.
     */
    Runnable scrollRunnable;
    RelativeLayout relativeLayout, rectangleLayout, halfcircleLayout;

    public TopInfoComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopInfoComponent(Context context, ArrayList<String> arrayList, String desc, Activity activity) {
        super(context);
        // Any exception during inflation or setup is caught and dropped, leaving whatever had been
        // built up to that point.
        try {
            this.context = context;
            this.arrayList = arrayList;
            this.desc = desc;
            this.activity = activity;
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.component_topinfo, this, true);
            setupViewItems();
        } catch (Exception e) {

        }

    }

    private void setupViewItems() {

        rvTickerList = findViewById(R.id.recycler_info);
        relativeLayout = findViewById(R.id.relativeLayout);

        rectangleLayout = findViewById(R.id.rectangleLayout);
        halfcircleLayout = findViewById(R.id.halfcircleLayout);

        // The rectangle always gets 12% of the screen width; the half-circle gets 8% on tablets
        // and 12% otherwise. If getScreenWidth returns 1080, that is (int) 129.6 = 129, or (int)
        // 86.4 = 86 for a tablet half-circle.
        if (((AppController) context.getApplicationContext()).getIsTablet(activity)) {

            rectangleLayout.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.12);
            halfcircleLayout.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.08);

        } else {
            rectangleLayout.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.12);
            halfcircleLayout.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.12);
        }
        tagAdapter = new InfoAdapter(arrayList, context, activity, desc);
        rvTickerList.setAdapter(tagAdapter);

        // Overrides smoothScrollToPosition so every scroll the ticker requests goes through the
        // slower custom scroller below.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
                try {
                    LinearSmoothScroller smoothScroller = new LinearSmoothScroller(Objects.requireNonNull(getContext())) {
                        private final static float SPEED = 4000f;  // default=25f
                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // LinearSmoothScroller reads this as milliseconds per pixel: at
                            // densityDpi 480 it is 4000 / 480, about 8.3 ms, so a 100-pixel move
                            // takes about 833 ms.
                            return SPEED / displayMetrics.densityDpi;
                        }
                    };
                    smoothScroller.setTargetPosition(position);
                    startSmoothScroll(smoothScroller);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        try {

            // autoScroll only posts its first tick after 5000 ms, so the layout manager and
            // adapter set below are in place before any scroll runs.
            autoScroll();
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // With reverse layout for "fa", position 0 sits at the right edge and the ticker moves
            // right to left; every other language scrolls left to right.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                linearLayoutManager.setReverseLayout(true);
            else
                linearLayoutManager.setReverseLayout(false);

            rvTickerList.setLayoutManager(linearLayoutManager);
            // Keeps up to 1500 scrolled-off item views cached so they can come back without being
            // rebound.
            rvTickerList.setItemViewCacheSize(1500);
            rvTickerList.setDrawingCacheEnabled(true);
            rvTickerList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            rvTickerList.setAdapter(tagAdapter);


            halfcircleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a MessageShow dialog carrying the description given to the
                    // constructor.
                    new MessageShow(activity, "2", desc, "").show();
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Resets the position to 0 and schedules a tick that scrolls to scrollCount, advances it and
     * re-posts itself every 300 ms on scrollHandler.
     */
    public void autoScroll() {

        scrollCount = 0;
        final Handler handler = scrollHandler;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Post-increment: the first tick scrolls to position 0 and leaves scrollCount at
                // 1.
                rvTickerList.smoothScrollToPosition(scrollCount++);
                // near the end of the list, append the items again so the ticker keeps going
                if (scrollCount == tagAdapter.getItemCount() - 4) {
                    // The check is an exact match, so it fires once per length: if getItemCount
                    // reports 10, it fires when scrollCount reaches 6, on the tick that scrolled
                    // to 5. ArrayList.addAll copies the argument before appending, so adding the
                    // list to itself doubles it, here to 20.
                    arrayList.addAll(arrayList);
                    tagAdapter.notifyDataSetChanged();
                }
                handler.postDelayed(this, 300);
            }
        };

        scrollRunnable = runnable;
        // The first tick waits 5 seconds; the runnable is stored above so the window callbacks can
        // find it.
        handler.postDelayed(runnable, 5000);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before posting keeps a single pending copy; scrollCount is not reset, so the
        // ticker resumes where it stopped, again after 5 seconds.
        if (scrollRunnable != null) {
            scrollHandler.removeCallbacks(scrollRunnable);
            scrollHandler.postDelayed(scrollRunnable, 5000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears every pending callback on scrollHandler, which stops the ticker while the view is
        // off-screen until onAttachedToWindow re-posts it.
        scrollHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
