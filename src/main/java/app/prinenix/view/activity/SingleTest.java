/*
 * Runs a quiz as a pager with one ExamFragment per item of the static SingleVideo.wordItems list,
 * opened from a deep link or from intent extras. Swipe paging is turned off, so the user moves
 * between pages only through code that drives the public static mPager. All fragments share the
 * same answerList and tempList, which are filled with empty strings before the pager is built. A
 * banner ad is added below and shown only once it loads, and onDestroy releases both ad views.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AdsCompatHelper;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.CustomViewPager;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.model.Question;
import app.prinenix.universalvideoview.UniversalMediaController;
import app.prinenix.universalvideoview.UniversalVideoView;
import app.prinenix.view.fragment.ExamFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class SingleTest extends AppCompatActivity
{
    public static CustomViewPager mPager;
    UniversalVideoView videoView;
    UniversalMediaController mediaController;
    TextView totalText,currentText,beforeText;
    public static TextView timeText;
    LottieAnimationView progressBar;
    /**
     * Static, so its value is shared by every instance and survives this activity being recreated.
     */
    public static int box=1;
    TextView nothing;
    ListView recyclerView,notView;
    AdRequest adRequest;
    public ArrayList<String> keyList;
    public ArrayList<String> trueList;
    public ArrayList<String> userList;
    private AdView mAdView;
    private AdView mAdViewSmart;
    ConnectionDetector cd;
    LinearLayout addAd;

    private String practiceType,practiceTime;
    private Toolbar toolbar;

    private TextView toolbarTitle;
    private ImageView toolbarBack,toolbarFav;

    private boolean isActivityAlive;
    private ImageView playpause;
    private FrameLayout videoLayout;
    private LinearLayout beforeContentLayout;

    private SeekBar seekbar;
    private ProgressBar progressplay;

    private ArrayList<Question> notItems;
    private ArrayList<String> answerList;
    private ArrayList<String> tempList;
    CardView toolbarPoints;
    NestedScrollView nestScrollview;
    private String contentId;

    private TextView other;
    public int lesson;
    public int unit;
    public int book;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singleexam);
        Uri data = getIntent().getData();
        // A deep link takes its id from the query string. Splitting on "=" and then on "&" gives
        // the first parameter's value: "id=55&type=x" becomes "55&type" and then "55". On this
        // path practiceType and practiceTime stay null.
        if (data != null){
            if (getIntent().getData().getQuery()!=null) {
                String[] queryParts= getIntent().getData().getQuery().split("=");
                String queryy= queryParts.length > 1 ? queryParts[1] : null;
                if (queryy!=null){
                    contentId= queryy.split("&")[0];
                    Log.d("queryy",contentId+" -- ");

                }
            }
        }else {
            // Without a URI, the id and the practice type and time come from extras; any missing
            // key leaves that field null.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                contentId = extras.getString("id");
                practiceType = extras.getString("practiceType");
                practiceTime = extras.getString("practiceTime");

                Log.d("id is",contentId+" -"+practiceType);

            }
        }

        toolbarBack=findViewById(R.id.toolbar_back);
        toolbarFav=findViewById(R.id.toolbar_fav);

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarTitle=findViewById(R.id.toolbar_title);
        toolbarFav.setVisibility(View.GONE);

        mPager = (CustomViewPager) findViewById(R.id.pager);

        Log.d("practiceType",practiceType+" - ");

        // Paging is disabled on the custom pager, so swipes do not change the question.
        mPager.setPagingEnabled(false);


        progressBar=findViewById(R.id.progressBar);
        nestScrollview= findViewById(R.id.nest_scrollview);
        cd=new ConnectionDetector(getApplicationContext());
        Log.d("pagee",box+" - ");
        notItems = new ArrayList<>();
        answerList = new ArrayList<>();
        tempList = new ArrayList<>();
        keyList = new ArrayList<>();
        trueList = new ArrayList<>();
        userList = new ArrayList<>();

        // Sets full opacity on every page except the centred one, position 0, which is left
        // unchanged.
        mPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                int pageWidth = page.getWidth();

                if (position < -1)
                {
                    // [-Infinity,-1)
                    // This page is way off-screen to the left.
                    page.setAlpha(1);
                }
                else if (position == 0)
                {
                    return;
                }
                else
                {
                    page.setAlpha(1);
                }
            }
        });

        // Puts one empty string per question into both lists so every index from 0 to size-1
        // exists. This must run before setupViewPager because the fragments receive these same
        // list objects.
        for (int i=0;i<SingleVideo.wordItems.size();i++){
            answerList.add(i,"");
            tempList.add(i,"");

        }
        setupViewPager(mPager);
        // Keeps up to 15 pages alive on each side of the current one: 10 questions give a limit of
        // 10, and 20 questions give 15.
        if (SingleVideo.wordItems.size()<16){
            mPager.setOffscreenPageLimit(SingleVideo.wordItems.size());
        }else {
            mPager.setOffscreenPageLimit(15);
        }
        // Any failure while creating or loading the ads is caught and dropped, so the quiz still
        // opens without a banner.
        try {

            addAd=findViewById(R.id.addAd);
            mAdView = new AdView(this);
            mAdView.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
            mAdView.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(this, addAd));

            // The second ad view is prepared here but only loaded and attached by smartAddShow.
            mAdViewSmart = new AdView(this);
            mAdViewSmart.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
            mAdViewSmart.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(this));

            mAdView = new AdView(this);
            mAdView.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
            mAdView.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(this, addAd));
            addAd.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);
            // The ad container is made visible only once an ad has actually loaded.
            mAdView.setAdListener(new AdListener(){

                @Override
                public void onAdLoaded() {
                    Log.d("ad","added");

                    addAd.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdOpened() {
                    Log.d("ad","opend");
                }

                @Override
                public void onAdClosed() {
                }
            });

        }catch (Exception a){

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Loads the second banner and attaches it when it loads. Removing the view first stops addView
     * from throwing when the view already has a parent after an earlier load.
     */
    private void smartAddShow() {


        AdRequest adRequest2 = new AdRequest.Builder()
                .build();
        // Start loading the ad in the background.
        mAdViewSmart.loadAd(adRequest2);
        mAdViewSmart.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
                Log.d("ad","added");
                try {
                    addAd.removeView(mAdViewSmart);
                    addAd.addView(mAdViewSmart);
                }catch (Exception a){

                }

            }

            @Override
            public void onAdOpened() {
                Log.d("ad","opend");
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Null checks are needed because the ad views are not created when the ad setup failed
        // early.
        if (mAdView != null) mAdView.destroy();
        if (mAdViewSmart != null) mAdViewSmart.destroy();
        super.onDestroy();
    }

    /**
     * The last question uses the longer constructor with true and four empty strings; every other
     * index uses the short one with false. The position i and the shared lists are passed to each
     * fragment.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());


        for (int i=0;i<SingleVideo.wordItems.size();i++){
            if (i==SingleVideo.wordItems.size()-1){
                adapter.addFrag(new ExamFragment(i,SingleVideo.wordItems,true,answerList,"","","","",contentId,practiceType,practiceTime,tempList), "ONE");
            }else {
                adapter.addFrag(new ExamFragment(i,SingleVideo.wordItems,false,answerList,contentId,practiceType,practiceTime,tempList), "ONE");
            }

        }

        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();
        // The toolbar home button closes the screen as well as the custom back icon.
        if(id == android.R.id.home) {
            finish();
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds fragments and titles in parallel lists, so a position returns the matching page and
     * title.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();


        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Turns dp into pixels by multiplying by the screen density and rounding: 16dp at density 2.75
     * gives 44 pixels.
     */
    private int toPixelUnits(int dpUnits) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round((float)dpUnits * density);
    }

    @Override
    public void onBackPressed() {

        // The activity is marked as no longer alive before it finishes.
        isActivityAlive=false;
      finish();

    }

}
