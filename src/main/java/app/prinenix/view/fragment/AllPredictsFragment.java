/*
 * Shows the summary and list for one prediction category, taken from static fields on
 * AllPredictsActivity. newInstance stores an int under "i". onCreateView reads that int: 1 selects
 * the hourly data and any other value selects the daily data. It then fills the count, booked and
 * won texts and binds a HourlyPredictAdapter to a vertical RecyclerView. Colours follow the stored
 * dark-mode preference. onResume dismisses the progress dialog that onCreateView builds, so the
 * view must be created before resume.
 */
package app.prinenix.view.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.model.Gem;
import app.prinenix.model.Reward;
import app.prinenix.view.activity.AllPredictsActivity;
import app.prinenix.view.adapter.HourlyPredictAdapter;
import app.prinenix.view.dialog.CustomProgressDialog;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class AllPredictsFragment extends Fragment {

    View view;
    private Typeface blacktype;

    ConnectionDetector cd;
    RecyclerView recyclerView;

    RelativeLayout containerLayout;
    LinearLayout recyclerLayout;
    LottieAnimationView progressBar;
    CardView card_help, cardLogout, cardInfo;

    Locale locale;
    public static int videoUserLimitInt = 0;
    public static boolean resumeData = false;
    CustomProgressDialog customProgressDialog;
    Configuration newConfig;
    String videoCoin = "";
    TextView videoCoinText;
    TextView predictSubtitle;
    private ImageView dailyInfo;
    private ImageView rank;

    private int countVideo = 0;
    int timeCount = 0;
    private boolean isRewarded = false;
    private boolean isApplovin = false;
    private boolean isStartAd = false;
    private String adSource = "unityAd";
    private boolean isAppLovinReward = false;
    private boolean isVungle = false;
    private boolean isAdColonyAd = false;
    private boolean isTapjoy = false;
    private boolean completeChartboost = false;
    private boolean adReady;
    private boolean isVideoLoad;
    private boolean isIpBlock;
    private int dayInRows;
    private int hasRollCalled;

    int userVideoLimit, userNewsLimit, maxNewsLimit, maxVideoLimit;
    TextView predictsCounts;
    TextView predictsCountsText;
    TextView bookedCoinText;
    TextView bookedCoin;
    TextView wonCoinsText;
    TextView wonCoins;


    public static boolean isWait = false;

    private ArrayList<Reward> rewardList;
    private ArrayList<Gem> gemList;

    Resources res;
    private RewardedAd admobRewardedAd;
    public static AdColonyInterstitial adColony;
    private AdColonyInterstitialListener listener;
    private int versioncode;
    private Handler handler;
    private Runnable runnable;
    /**
     * Category selector copied from the "i" argument. It stays 0 when no arguments were set, and 0
     * falls into the daily branch.
     */
    private int id;

    public AllPredictsFragment() {
    }

    /**
     * Factory that puts the category into the fragment arguments under "i", so the value survives
     * recreation; pass 1 for hourly and anything else for daily.
     */
    public static AllPredictsFragment newInstance(int text) {
        AllPredictsFragment f = new AllPredictsFragment();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("i", text);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.allpredicts_fragment, container, false);
        // A fragment made with the no-arg constructor has no arguments, so id keeps its default of
        // 0.
        if (getArguments() != null) {
            id = getArguments().getInt("i");
        }

        cd = new ConnectionDetector(getContext());

        // Reads the installed app's version code from the package manager, using this app's own
        // package name.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versioncode = packageInfo.versionCode;

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        containerLayout = view.findViewById(R.id.container);
        progressBar = view.findViewById(R.id.progressBar);

        card_help = view.findViewById(R.id.card_help);
        predictsCountsText = view.findViewById(R.id.predictsCountsText);
        predictsCounts = view.findViewById(R.id.predictCounts);
        bookedCoinText = view.findViewById(R.id.bookedCoinText);
        bookedCoin = view.findViewById(R.id.bookedCoin);
        wonCoinsText = view.findViewById(R.id.wonCoinsText);
        wonCoins = view.findViewById(R.id.wonCoins);
        cardInfo = view.findViewById(R.id.cardInfo);
        recyclerLayout = view.findViewById(R.id.recyclerLayout);


        customProgressDialog = new CustomProgressDialog(getActivity());
        customProgressDialog.setCancelable(false);
        customProgressDialog.setCanceledOnTouchOutside(true);

        // The bold asset font goes only on the three number views, not on their label texts.
        blacktype = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");

        predictsCounts.setTypeface(blacktype);
        bookedCoin.setTypeface(blacktype);
        wonCoins.setTypeface(blacktype);

        // The theme is picked once, when the view is created, from the stored dark-mode flag; a
        // change to the preference shows only after the view is rebuilt.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            containerLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));

            recyclerLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            recyclerView.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            cardInfo.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            predictsCounts.setTextColor(getResources().getColor(R.color.white));
            predictsCountsText.setTextColor(getResources().getColor(R.color.white));
            bookedCoin.setTextColor(getResources().getColor(R.color.white));
            bookedCoinText.setTextColor(getResources().getColor(R.color.white));
            wonCoins.setTextColor(getResources().getColor(R.color.white));
            wonCoinsText.setTextColor(getResources().getColor(R.color.white));
        } else {
            containerLayout.setBackgroundColor(getResources().getColor(R.color.lightestGray));

            recyclerLayout.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            recyclerView.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            cardInfo.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));
            predictsCounts.setTextColor(getResources().getColor(R.color.grayText));
            predictsCountsText.setTextColor(getResources().getColor(R.color.grayText));
            bookedCoin.setTextColor(getResources().getColor(R.color.grayText));
            bookedCoinText.setTextColor(getResources().getColor(R.color.grayText));
            wonCoins.setTextColor(getResources().getColor(R.color.grayText));
            wonCoinsText.setTextColor(getResources().getColor(R.color.grayText));
        }

        // Example: todayHourly 3 and allHourly 10 show "3/10", and the booked and won amounts get
        // a coin suffix from Lang.t.
        if (id == 1) {

            predictsCountsText.setText(Lang.t("پیش بینی های ساعتی شرکت کرده امروز:", "Hourly predictions entered today:"));
            predictsCounts.setText(AllPredictsActivity.todayHourly + "/" + AllPredictsActivity.allHourly);
            bookedCoin.setText(AllPredictsActivity.hourlyBooked + Lang.t(" کوین ", " coins "));
            wonCoins.setText(AllPredictsActivity.hourlyWon + Lang.t(" کوین ", " coins "));


            // Data comes straight from static fields of AllPredictsActivity, so they must be
            // filled before this view is built; nothing in this fragment reloads them.
            HourlyPredictAdapter hourlyPredictAdapter = new HourlyPredictAdapter(getActivity(), AllPredictsActivity.hourlyCoinList);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(hourlyPredictAdapter);
        } else {

            predictsCountsText.setText(Lang.t("پیش بینی های روزانه شرکت کرده امروز:", "Daily predictions entered today:"));
            predictsCounts.setText(AllPredictsActivity.todayDaily + "/" + AllPredictsActivity.allDaily);
            bookedCoin.setText(AllPredictsActivity.dailyBooked + Lang.t(" کوین ", " coins "));
            wonCoins.setText(AllPredictsActivity.dailyWon + Lang.t(" کوین ", " coins "));


            // Same adapter class as the hourly branch; only the daily list passes the extra
            // trailing argument 1.
            HourlyPredictAdapter hourlyPredictAdapter = new HourlyPredictAdapter(getActivity(), AllPredictsActivity.dailyCoinList, 1);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(hourlyPredictAdapter);
        }


        return view;
    }

    /**
     * Only logs visibility changes; no data is loaded or refreshed here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("isVisibleToUser", isVisibleToUser + " -");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stored millisecond timestamp minus the current time, positive when the stored time lies
        // in the future; the value is only logged.
        long diff = AppController.getInstance().getPrefManger().getMillisecond() - System.currentTimeMillis();
        Log.d("time ", System.currentTimeMillis() + " - " + diff);


        // Closes the progress dialog on every resume; relies on onCreateView having created it.
        customProgressDialog.dismiss();
    }

    /**
     * Replaces each null value with an empty string in place and returns the same map. For maps
     * such as HashMap, a put on a key that already exists only changes its value, so the entrySet
     * loop is not disturbed.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }
}
