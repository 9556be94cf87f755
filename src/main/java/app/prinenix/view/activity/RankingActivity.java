/*
 * Shows a leaderboard whose body is a RankingsFragment placed in frame_container. Two toggle
 * layouts choose variant 1 (points) or variant 2 (predictions) and recolour themselves to mark the
 * active one. The seven Friend lists are static, so they belong to the class and outlive any
 * single activity instance. The toolbar back button and the system back press both replace those
 * lists with empty ones before finishing. A help card opens a HelpDialog, and the title and
 * navigation bar follow the stored language and dark-mode preferences.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.Friend;
import app.prinenix.view.dialog.HelpDialog;
import app.prinenix.view.fragment.RankingsFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Locale;

public class RankingActivity extends AppCompatActivity {


   private Toolbar mToolbar;
    TextView toolbarTitle;
    ImageView toolbarBack;
    CardView card_toolbarhelp;
    LinearLayout predictRanking, pointRanking;
    TextView pointRankingText, predictRankingText;
    ProgressBar progressBar;



    ConnectionDetector cd;
    Resources res;
    Configuration newConfig;
    /**
     * Static, so data stored here persists after this activity is destroyed; in this class, only
     * onBackPressed and the toolbar back listener reset these lists.
     */
    public static ArrayList<Friend> thisWeekList = new ArrayList<>();
    public static ArrayList<Friend> lastWeekList = new ArrayList<>();
    public static ArrayList<Friend> todayList = new ArrayList<>();
    public static ArrayList<Friend> thisWeekDailyList = new ArrayList<>();
    public static ArrayList<Friend> lastWeekDailyList = new ArrayList<>();
    public static ArrayList<Friend> thisWeekHourlyList = new ArrayList<>();
    public static ArrayList<Friend> lastWeekHourlyList = new ArrayList<>();
    public  static String endDay,endWeek;

    public ViewPager mPager;
    CardView card_tab;

    Locale locale ;
    private TabLayout tabLayout;


    @Override
    protected void onStart() {
        super.onStart();

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        cd = new ConnectionDetector(getApplicationContext());



        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = (ImageView) mToolbar.findViewById(R.id.toolbar_back);
        predictRanking= (LinearLayout) findViewById(R.id.predictRanking);
        pointRanking= (LinearLayout) findViewById(R.id.pointRanking);
        pointRankingText= (TextView) findViewById(R.id.pointRankingText);
        predictRankingText= (TextView) findViewById(R.id.predictRankingText);
        card_toolbarhelp = (CardView) mToolbar.findViewById(R.id.card_toolbarhelp);

        card_toolbarhelp.setVisibility(View.VISIBLE);



        card_toolbarhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog title comes from Lang.t, which is given both a Persian and an English
                // variant of the label.
                new HelpDialog(RankingActivity.this , Lang.t("راهنمای رتبه بندی" , "Leaderboard guide")).show();
            }
        });



        // The screen opens on variant 1, the same one the pointRanking toggle loads, so point
        // ranking is the initial view.
        replaceFragment(RankingsFragment.newInstance(1), this);


        predictRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The active toggle gets a colorPrimary background with white text and the other
                // gets the inverse, so only one of them looks selected at a time.
                pointRanking.setBackgroundColor(getResources().getColor(R.color.white));
                predictRanking.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                pointRankingText.setTextColor(getResources().getColor(R.color.colorPrimary));
                predictRankingText.setTextColor(getResources().getColor(R.color.white));

                // A new fragment is built on every click, even when variant 2 is already showing,
                // and it replaces the current one.
                replaceFragment(RankingsFragment.newInstance(2), RankingActivity.this);


            }
        });




        pointRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pointRanking.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                predictRanking.setBackgroundColor(getResources().getColor(R.color.white));
                pointRankingText.setTextColor(getResources().getColor(R.color.white));
                predictRankingText.setTextColor(getResources().getColor(R.color.colorPrimary));

                replaceFragment(RankingsFragment.newInstance(1), RankingActivity.this);


            }
        });



        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assigning new lists rather than calling clear() leaves any other holder of the
                // old references with its data, while these static fields start empty on the next
                // visit.
                thisWeekList = new ArrayList<>();
                lastWeekList = new ArrayList<>();
                todayList = new ArrayList<>();
                lastWeekDailyList = new ArrayList<>();
                thisWeekDailyList = new ArrayList<>();
                thisWeekHourlyList = new ArrayList<>();
                lastWeekHourlyList = new ArrayList<>();


                finish();



            }
        });







        // compareTo returning 0 means the stored language is exactly "fa"; any other value,
        // including a different case, gets the fixed English "Ranking".
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            toolbarTitle.setText(Lang.t("جدول رتبه بندی" , "Leaderboard"));
        } else
            toolbarTitle.setText("Ranking");

        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.colorPrimary));
        }
        else
            SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.white));



    }



    /**
     * Matches the toolbar back button: the same seven lists are reset before finish, so the system
     * back key and the on-screen arrow leave the same static state.
     */
    @Override
    public void onBackPressed() {

        thisWeekList = new ArrayList<>();
        lastWeekList = new ArrayList<>();
        todayList = new ArrayList<>();
        lastWeekDailyList = new ArrayList<>();
        thisWeekDailyList = new ArrayList<>();
        thisWeekHourlyList = new ArrayList<>();
        lastWeekHourlyList = new ArrayList<>();

        finish();
    }

    /**
     * Static, so any FragmentActivity can call it; the new fragment replaces whatever is in
     * frame_container and is not added to a back stack.
     */
    public static void replaceFragment(Fragment fragment, FragmentActivity activity) {

        try {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            // commitAllowingStateLoss lets the swap run even after the activity has saved its
            // state, where commit would throw, though the change can then be lost on restore. Any
            // exception is caught and dropped, leaving the previous fragment shown.
            transaction.commitAllowingStateLoss();
        }catch (Exception e){

        }


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper before the activity uses it, so resources
        // this screen resolves come from the wrapped context.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }



}
