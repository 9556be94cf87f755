package app.prinenix.view.fragment;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.view.activity.LeagueActivity;
import app.prinenix.view.dialog.GemHelpDialog;
import app.prinenix.view.dialog.LeagueSignupDialog;
import app.prinenix.view.dialog.LoginDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import java.text.DecimalFormat;

/**
 * Shows the signed-in user's league portfolio: balance, rank, profit, asset list and a pie or line
 * chart. The fragment registers itself as the pull-to-refresh listener of swipeRefreshLayout.
 */
public class LeaguePortfoFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog pDialog;
    LinearLayout contentLayout;
    LinearLayout assetsLayout;
    LinearLayout changeLayout;
    LinearLayout priceLayout;
    LinearLayout lineLayout;
    LinearLayout pieLayout;
    LinearLayout benefitValueLayout;
    LinearLayout mainLayout;

    TextView currentValue;
    TextView allPercent;
    TextView daysDollar;
    TextView assetsLayoutText;
    TextView changeText;
    TextView priceText;
    TextView totalBenefit;
    TextView update;
    TextView currentText;
    TextView chartText;
    TextView yourRank;
    TextView nameText;
    TextView dayChart;
    TextView weekChart;
    TextView allChart;
    TextView progressText;
    TextView benefitToman;
    TextView pieText;
    TextView lineText;
    TextView emptyText;
    TextView yourProfitText;
    TextView yourCurrencyText;
    TextView leagueEndText;
    TextView yourRankText;
    TextView benefitText;
    CardView addAssets;
    CardView addAssets1;
    CardView cardLine;
    CardView cardPie;
    CardView cardBalance;
    CardView cardChart ;
    CardView cardAssets ;
    CardView cardEmpty ;
    CardView cardLogout;
    CardView cardRegister;
    CardView cardEnd;
    CardView cardWithdraw;
    CardView cardSignup;
    CardView cardRank;
    CardView cardCurrency;
    CardView cardProfit;

    ImageView currencyImg;
    ImageView rankImg;
    ImageView profitImg;
    LottieAnimationView progressBar;

    LinearLayout helpPortfo;
    LinearLayout addusdt;
    RecyclerView recyclerAssets;
    private Typeface typefa;
    Typeface fatype;
    ProgressBar chartProgress;
    ConnectionDetector cd;
    DecimalFormat df ;
    boolean isDayChart=false;
    boolean isWeekChart=false;
    boolean isAllChart=false;
    RelativeLayout header_fixed;

    PieChart pieChart;
    private String id;
    private String gameId;

    View view;
    private boolean isLoadingChart = false;
    private boolean isPie ;
    private boolean isLine ;
    private LineChart mChart;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The layout depends on the app language: "fa" gets fragment_portfoleague and every other
        // language gets fragment_portfo_en. Both layouts must contain every ID looked up below. A
        // missing one returns null and throws on its first use later in this method.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {

            view = inflater.inflate(R.layout.fragment_portfoleague, container, false);
        }
        else {
            view = inflater.inflate(R.layout.fragment_portfo_en, container, false);
        }

        mainLayout=(LinearLayout)view.findViewById(R.id.main_layout);
        progressBar=(LottieAnimationView) view.findViewById(R.id.progressBar);
        currentValue = (TextView) view.findViewById(R.id.currentValue);
        allPercent = (TextView) view.findViewById(R.id.allPercent);
        daysDollar = (TextView) view.findViewById(R.id.daysDollar);
        contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
        addAssets = (CardView) view.findViewById(R.id.addAssets);
        recyclerAssets = (RecyclerView) view.findViewById(R.id.recycler_assets);
        assetsLayoutText = (TextView) view.findViewById(R.id.assetsLayoutText);
        changeLayout = (LinearLayout) view.findViewById(R.id.changeLayout);
        changeText = (TextView) view.findViewById(R.id.changeText);
        update = (TextView) view.findViewById(R.id.update);
        totalBenefit = (TextView) view.findViewById(R.id.totalBenefit);
        priceText = (TextView) view.findViewById(R.id.priceText);
        priceLayout = (LinearLayout) view.findViewById(R.id.priceLayout);
        assetsLayout = (LinearLayout) view.findViewById(R.id.assetsLayout);
        benefitToman= (TextView) view.findViewById(R.id.benefitToman);
        cardBalance = (CardView) view.findViewById(R.id.cardBalance);
        currentText= (TextView) view.findViewById(R.id.currentText);
        chartText= (TextView) view.findViewById(R.id.chartText);
        cardChart= (CardView) view.findViewById(R.id.cardChart);
        benefitText= (TextView) view.findViewById(R.id.benefitText);
        header_fixed=(RelativeLayout) view.findViewById(R.id.header_fixed);
        nameText=(TextView) view.findViewById(R.id.nameText);
        dayChart=(TextView)view.findViewById(R.id.dayChart);
        weekChart=(TextView)view.findViewById(R.id.weekChart);
        allChart=(TextView)view.findViewById(R.id.allChart);
        chartProgress=(ProgressBar)view.findViewById(R.id.chartProgress);
        progressText = (TextView) view.findViewById(R.id.progressText);
        cardEmpty= (CardView) view.findViewById(R.id.cardEmpty);
        cardAssets=(CardView) view.findViewById(R.id.cardAssets);
        cardLogout=(CardView) view.findViewById(R.id.card_logout);
        emptyText=(TextView) view.findViewById(R.id.emptyText);
        addAssets1 = (CardView) view.findViewById(R.id.addAssets1);
        pieLayout=(LinearLayout)view.findViewById(R.id.pieLayout);
        lineLayout=(LinearLayout)view.findViewById(R.id.lineLayout);
        pieChart=(PieChart)view.findViewById(R.id.piechart);
        cardLine=(CardView)view.findViewById(R.id.CardLine);
        cardPie=(CardView)view.findViewById(R.id.CardPie);
        pieText=(TextView)view.findViewById(R.id.pieText);
        lineText=(TextView)view.findViewById(R.id.lineText);
        yourRank=(TextView)view.findViewById(R.id.yourRank);
        helpPortfo=(LinearLayout) view.findViewById(R.id.helpportfo) ;
        addusdt=(LinearLayout) view.findViewById(R.id.addusdt) ;
        benefitValueLayout=(LinearLayout) view.findViewById(R.id.benefitValueLayout);
        cardRegister=(CardView) view.findViewById(R.id.cardRegister);
        cardSignup=(CardView) view.findViewById(R.id.cardSignup);
        cardEnd=(CardView) view.findViewById(R.id.cardEnd);
        cardWithdraw=(CardView) view.findViewById(R.id.cardWithdraw);
        leagueEndText=(TextView)view.findViewById(R.id.leagueEndText);
        currencyImg=(ImageView)view.findViewById(R.id.currencyImg);
        profitImg=(ImageView)view.findViewById(R.id.profitImg);
        rankImg=(ImageView)view.findViewById(R.id.rankImg);
        cardRank=(CardView)view.findViewById(R.id.cardRank);
        cardCurrency=(CardView)view.findViewById(R.id.cardCurrency);
        cardProfit=(CardView)view.findViewById(R.id.cardProfit);
        yourProfitText=(TextView)view.findViewById(R.id.yourProfitText);
        yourCurrencyText=(TextView)view.findViewById(R.id.yourCurrencyText);
        yourRankText=(TextView)view.findViewById(R.id.yourRankText);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        mChart = (LineChart) view.findViewById(R.id.linechart);

        cd = new ConnectionDetector(getActivity().getApplicationContext());

        gameId = AppController.getInstance().getPrefManger().getLeagueId();

        // Data is only requested when LeagueActivity.getSingleCoin is set. Otherwise this method
        // only builds and themes the views.
        if(LeagueActivity.getSingleCoin) {
            gameId = AppController.getInstance().getPrefManger().getLeagueId();

            // If the user is logged in but offline, nothing is requested and no message is shown.
            // The content is left as the layout defines it.
            if (AppController.getInstance().getPrefManger().getLogin() == true) {
                if (cd.isConnectingToInternet()) {
                    getAssets(false);

                }

            } else {
                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                cardLogout.setVisibility(View.VISIBLE);
                // The logout card opens LoginDialog only when the app language is "fa". In any
                // other language a tap does nothing.
                cardLogout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {

                            LoginDialog loginDialog = new LoginDialog(getActivity());
                            loginDialog.show();
                        }
                    }
                });
            }
        }


        cardSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The dialog gets the values in LeagueHomeFragment's static fields as they are at
                // tap time, not at view creation.
                LeagueSignupDialog leagueSignupDialog=new LeagueSignupDialog(getActivity(),LeagueHomeFragment.registerType,LeagueHomeFragment.registerCost,
                        LeagueHomeFragment.rules,LeagueHomeFragment.signupTitle,LeagueHomeFragment.signupSubtitle,LeagueHomeFragment.registerLink,LeagueHomeFragment.newPrice);
                leagueSignupDialog.show();
            }
        });

        // Sizes are fractions of the screen reported by AppController, truncated by the int cast.
        // On a 1080 px wide screen, priceLayout gets 183 px (183.6), changeText 162 px and
        // assetsLayout 194 px (194.4). The params are edited in place before the first layout
        // pass, so no requestLayout is needed here.
        priceLayout.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.17);
        changeText.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.15);
        assetsLayout.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.18);
        // On a 1920 px tall screen, the line chart gets 441 px (441.6) and the pie chart 576 px.
        mChart.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenHeight() * 0.23);
        pieChart.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenHeight() * 0.3);



         // The default DecimalFormat uses the device locale, with at most one fraction digit. For
         // example, 2.56 prints as "2.6" and 1234.5 as "1,234.5" in an English locale.
         df = new DecimalFormat();
        df.setMaximumFractionDigits(1);

        // fatype is the regular face and typefa the bold one. The pie and line tabs swap them to
        // mark which tab is selected.
        fatype = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans.ttf");
        Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINBold.ttf");
        typefa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans_bold.ttf");
        Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINMedium.ttf");

        currentValue.setTypeface(typefa);
        totalBenefit.setTypeface(typefa);
        allPercent.setTypeface(typefa);
        yourRank.setTypeface(typefa);
        daysDollar.setTypeface(typefa);
        benefitToman.setTypeface(typefa);

        Log.d("isFree",AppController.getInstance().getPrefManger().getIsPortfoFree()+" --"+AppController.getInstance().getPrefManger().getMaxAssetsNubmer()+"-- "+AppController.getInstance().getPrefManger().getFreeAssetsNumber()
        +" --"+AppController.getInstance().getPrefManger().getVipAmount());

        pDialog = new ProgressDialog(getActivity());
        String message =getString(R.string.gettingdata);
        pDialog.setMessage(message);


        helpPortfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GemHelpDialog gemHelpDialog = new GemHelpDialog(getActivity(), Lang.t("راهنمای لیگ ترید", "Trading league guide"), AppController.getInstance().getPrefManger().getLeagueHelpText()
                        , AppController.getInstance().getPrefManger().getLeagueHelpArticle(), 1);
                gemHelpDialog.show();
            }
        });



        // Dark and light themes set mostly the same views. allChart's colour is set only in the
        // dark branch. In the light branch it keeps the layout's colour until a range tab is
        // tapped.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()) {
            mainLayout.setBackgroundResource(R.drawable.card_gradient_dark);

            header_fixed.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            recyclerAssets.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardEmpty.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardChart.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardRank.setCardBackgroundColor(getResources().getColor(R.color.tradeRankDark));
            cardCurrency.setCardBackgroundColor(getResources().getColor(R.color.tradeCurrencyDark));
            cardProfit.setCardBackgroundColor(getResources().getColor(R.color.tradeProfitDark));
            currentText.setTextColor(getResources().getColor(R.color.white));
            emptyText.setTextColor(getResources().getColor(R.color.white));
            chartText.setTextColor(getResources().getColor(R.color.white));
            currentValue.setTextColor(getResources().getColor(R.color.white));
            benefitText.setTextColor(getResources().getColor(R.color.white));
            assetsLayoutText.setTextColor(getResources().getColor(R.color.white));
            changeText.setTextColor(getResources().getColor(R.color.white));
            priceText.setTextColor(getResources().getColor(R.color.white));
            nameText.setTextColor(getResources().getColor(R.color.white));
            dayChart.setTextColor(getResources().getColor(R.color.white));
            weekChart.setTextColor(getResources().getColor(R.color.white));
            yourProfitText.setTextColor(getResources().getColor(R.color.white));
            yourRankText.setTextColor(getResources().getColor(R.color.white));
            yourRank.setTextColor(getResources().getColor(R.color.white));
            yourCurrencyText.setTextColor(getResources().getColor(R.color.white));

            // In dark mode, "all" is drawn white only for a positive VIP amount or a free
            // portfolio. Otherwise it is drawn lightestGray. Its click handler does not check
            // either condition.
            if (AppController.getInstance().getPrefManger().getVipAmount() > (long)0) {
                allChart.setTextColor(getResources().getColor(R.color.white));

            } else if (AppController.getInstance().getPrefManger().getIsPortfoFree()) {
                allChart.setTextColor(getResources().getColor(R.color.white));

            }
            else {
                allChart.setTextColor(getResources().getColor(R.color.lightestGray));

            }
            currencyImg.setImageResource(R.drawable.money_white2);
            rankImg.setImageResource(R.drawable.ranking_trade_white);
            profitImg.setImageResource(R.drawable.profit_trade_white);


        }
        else {
            mainLayout.setBackgroundResource(R.drawable.card_gradient_light);

            recyclerAssets.setBackgroundColor(getResources().getColor(R.color.white));
            header_fixed.setBackgroundColor(getResources().getColor(R.color.whitee));
            cardEmpty.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            cardChart.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            cardRank.setCardBackgroundColor(getResources().getColor(R.color.tradeRankWhite));
            cardCurrency.setCardBackgroundColor(getResources().getColor(R.color.tradeCurrencyWhite));
            cardProfit.setCardBackgroundColor(getResources().getColor(R.color.tradeProfitWhite));
            emptyText.setTextColor(getResources().getColor(R.color.grayText));
            chartText.setTextColor(getResources().getColor(R.color.grayText));
            currentValue.setTextColor(getResources().getColor(R.color.gnt_black));
            assetsLayoutText.setTextColor(getResources().getColor(R.color.grayText));
            changeText.setTextColor(getResources().getColor(R.color.grayText));
            priceText.setTextColor(getResources().getColor(R.color.grayText));
            nameText.setTextColor(getResources().getColor(R.color.grayText));
            // In light mode the day button starts in colorPrimary and the week button in white.
            // This differs from the dark branch, where all range buttons are white.
            dayChart.setTextColor(getResources().getColor(R.color.colorPrimary));
            weekChart.setTextColor(getResources().getColor(R.color.white));
            yourProfitText.setTextColor(getResources().getColor(R.color.colorAccentDarkop2));
            yourRankText.setTextColor(getResources().getColor(R.color.colorAccentDarkop2));
            yourRank.setTextColor(getResources().getColor(R.color.gnt_black));
            yourCurrencyText.setTextColor(getResources().getColor(R.color.colorAccentDarkop2));
            currencyImg.setImageResource(R.drawable.money_trade);
            rankImg.setImageResource(R.drawable.ranking_trade);
            profitImg.setImageResource(R.drawable.profit_trade);

        }


        // The pie and line tabs are mutually exclusive. Each click shows one layout, hides the
        // other and flips isPie and isLine. Both flags stay false until the first tap, because the
        // view starts as the layout defines it.
        cardPie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pieLayout.setVisibility(View.VISIBLE);
                lineLayout.setVisibility(View.GONE);

                cardPie.setCardBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                cardLine.setCardBackgroundColor(getResources().getColor(R.color.lightgreen));
                isPie=true;
                isLine=false;
                pieText.setTypeface(typefa);
                lineText.setTypeface(fatype);

            }
        });

        cardLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pieLayout.setVisibility(View.GONE);
                lineLayout.setVisibility(View.VISIBLE);

                cardPie.setCardBackgroundColor(getResources().getColor(R.color.lightgreen));
                cardLine.setCardBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                isPie=false;
                isLine=true;
                pieText.setTypeface(fatype);
                lineText.setTypeface(typefa);


            }
        });

        // isLoadingChart makes the range buttons ignore taps while a chart load is in progress.
        // Nothing in this method sets it back to false. Until something does, all three buttons
        // stay unresponsive after the first tap.
        dayChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isLoadingChart) {
                    isLoadingChart = true;

                    // The selected button is white text on card_green. The others get white in
                    // dark mode or colorPrimary in light mode, with no background.
                    dayChart.setTextColor(getResources().getColor(R.color.white));
                    if(AppController.getInstance().getPrefManger().getIsDarkMode()) {

                        weekChart.setTextColor(getResources().getColor(R.color.white));
                        allChart.setTextColor(getResources().getColor(R.color.white));
                    }
                    else {

                        weekChart.setTextColor(getResources().getColor(R.color.colorPrimary));
                        allChart.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                    dayChart.setBackground(getResources().getDrawable(R.drawable.card_green));
                    weekChart.setBackground(null);
                    allChart.setBackground(null);
                    // setBackground can replace a view's padding with the drawable's own. All
                    // three buttons are padded again afterwards so they keep the same size. The 15
                    // is in pixels, not dp.
                    dayChart.setPadding(15, 15, 15, 15);
                    weekChart.setPadding(15, 15, 15, 15);
                    allChart.setPadding(15, 15, 15, 15);
                    // After any range tap, exactly one of the three range flags is true. Before
                    // the first tap, all three are false.
                    isDayChart=true;
                    isWeekChart=false;
                    isAllChart=false;
                    // The flags are assigned before refreshChart() so they already hold the chosen
                    // range when it runs.
                    refreshChart();
                }
            }
        });

        weekChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same guard as the day button. A tap during a load changes neither the colours
                // nor the flags.
                if (!isLoadingChart) {
                    isLoadingChart = true;


                    weekChart.setTextColor(getResources().getColor(R.color.white));

                    if(AppController.getInstance().getPrefManger().getIsDarkMode()) {

                        dayChart.setTextColor(getResources().getColor(R.color.white));
                        allChart.setTextColor(getResources().getColor(R.color.white));
                    }
                    else  {

                        dayChart.setTextColor(getResources().getColor(R.color.colorPrimary));
                        allChart.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }

                    // card_green marks the week range as selected. The padding reset that follows
                    // is needed for the same reason as in the day handler.
                    weekChart.setBackground(getResources().getDrawable(R.drawable.card_green));
                    dayChart.setBackground(null);
                    allChart.setBackground(null);
                    dayChart.setPadding(15, 15, 15, 15);
                    weekChart.setPadding(15, 15, 15, 15);
                    allChart.setPadding(15, 15, 15, 15);
                    isDayChart=false;
                    isWeekChart=true;
                    isAllChart=false;
                    refreshChart();

                }
            }
        });

        allChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same guard as the other range buttons. This button accepts the tap whatever
                // colour the theming above gave it.
                if (!isLoadingChart) {
                    isLoadingChart = true;

                    allChart.setTextColor(getResources().getColor(R.color.white));

                    if(AppController.getInstance().getPrefManger().getIsDarkMode()) {

                        dayChart.setTextColor(getResources().getColor(R.color.white));
                        weekChart.setTextColor(getResources().getColor(R.color.white));
                    }
                    else {
                        dayChart.setTextColor(getResources().getColor(R.color.colorPrimary));
                        weekChart.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }

                    // Selecting "all" clears the other two backgrounds and resets the flags so
                    // only isAllChart is true.
                    allChart.setBackground(getResources().getDrawable(R.drawable.card_green));
                    dayChart.setBackground(null);
                    weekChart.setBackground(null);
                    dayChart.setPadding(15, 15, 15, 15);
                    weekChart.setPadding(15, 15, 15, 15);
                    allChart.setPadding(15, 15, 15, 15);
                    isDayChart=false;
                    isWeekChart=false;
                    isAllChart=true;
                    refreshChart();
                }
            }
        });




        return view;
    }

}
