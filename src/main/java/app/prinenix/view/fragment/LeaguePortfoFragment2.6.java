package app.prinenix.view.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.LeagueActivity;
import app.prinenix.view.activity.WithdrawActivity;
import app.prinenix.view.adapter.PortfoAssetsAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.developer.spoti.vspoti.VSpotView;

import es.dmoral.toasty.Toasty;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaguePortfoFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    PortfoAssetsAdapter portfoAssetsAdapter;
    TextView totalBenefit;
    RecyclerView recyclerAssets;
    ArrayList<Crypto> assetsArrayList;
    public static Fragment fragment;
    View view;

    CardView cardEmpty, cardAssets, cardChart, cardEnd, cardWithdraw, cardRegister ;

    LottieAnimationView progressBar;
    CardView addAssets, addAssets1;
    TextView allPercent, currentValue;
    private String id;
    ArrayList<String> assetsCoinList;
    ArrayList<Crypto> tradesArraylist;

    private String usdtAmount;
    /**
     * The buy commission percent from currentCommissionRates, passed to the adapter.
     */
    public double commission;



    private double totalUsd;
    public int totalDeletes, totalExtraUsd;
    LinearLayout contentLayout, addusdt, benefitValueLayout ;
    private String gameId;
    /**
     * These flags persist across responses and only change when the matching key is present.
     */
    private boolean isReduceActive, isLeagueFinished, isUserRegister;
    public int addusdGem, deleteGem, commission24hGem, commission3dGem;
    public String addusdTitle, deleteTitle, commission24hTitle, commission3dTitle;

    private Typeface typefa;
    private SwipeRefreshLayout swipeRefreshLayout;

    TextView benefitToman;
    Typeface fatype;
    TextView leagueEndText;



    /**
     * Fetches the portfolio for gameId and rebuilds the asset lists, the card visibility, the
     * button listeners and the adapter from the response. isFirstTime only controls whether the
     * help overlay may be shown.
     */
    private void getAssets(boolean isFirstTime){
        // gameId must be set before this is called, and it is appended to the query as is.
        // sort=desc is sent on every request.
        String url = ServerUrls.URL + "trading-game/assets?tradingGameId="+gameId+"&sort=desc";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see data", response.toString());
                        if (response.toString().compareTo("[{}]") != 0) {
                            // New lists are created for each response, so a refresh replaces the
                            // rows instead of appending to them.
                            tradesArraylist = new ArrayList<>();
                            assetsArrayList = new ArrayList<>();
                            assetsCoinList = new ArrayList<>();
                            progressBar.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                            JSONObject object;
                            JSONArray jsonArray;
                            // The total is rebuilt on every response. It starts from the
                            // currentUsd balance at line 347 and then adds coinPriceUsd ×
                            // totalAmountCoin for each asset. With currentUsd "100" and one coin
                            // at 2.5 × 4, it ends at 110.
                            totalUsd = 0;
                            DecimalFormat decimalFormat = new DecimalFormat();
                            // Keeps at most two fraction digits, so 12.3456 becomes 12.35.
                            // decimalFormat2 below keeps one, so 7.26 becomes 7.3.
                            decimalFormat.setMaximumFractionDigits(2);


                            DecimalFormat decimalFormat2 = new DecimalFormat();
                            decimalFormat2.setMaximumFractionDigits(1);

                            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DanaFaNumBold.ttf");
                            benefitToman.setTypeface(font);

                            try {
                                // Both reads throw if content or assets is missing, and that
                                // failure is handled by the catch at the end of the parse.
                                object = response.getJSONObject("content");
                                jsonArray = response.getJSONObject("content").getJSONArray("assets");
                                // If leagueStarted is absent, this whole block is skipped. The
                                // buttons then keep the listeners from the previous response, and
                                // the single-coin check does not run.
                                if (object.has("leagueStarted")) {
                                    if (object.getBoolean("leagueStarted")) {
                                        // If userRegistered is absent in the started branch,
                                        // isUserRegister keeps its value from the previous
                                        // response. That stale value still gates the getSingleCoin
                                        // fetch below.
                                        if (object.has("userRegistered")) {
                                            if (object.getBoolean("userRegistered")) {
                                                isUserRegister = true;
                                                cardRegister.setVisibility(View.GONE);
                                                swipeRefreshLayout.setVisibility(View.VISIBLE);

                                                Log.d("visiii", AppController.getInstance().getPrefManger().getSeeHelpLeaguePortfo() +" --" + isFirstTime);

                                                try{

                                                    // The help overlay appears only on the first load
                                                    // and only until the preference is set. Any failure
                                                    // while building it is swallowed so that it cannot
                                                    // stop the rest of the parsing.
                                                    if (isFirstTime && !AppController.getInstance().getPrefManger().getSeeHelpLeaguePortfo()){

                                                        VSpotView vSpotView = new VSpotView.Builder(getActivity())
                                                                .setTitle(Lang.t("با شروع مسابقه با دلار های داده شده بهت میتونی خرید و فروش بکنی.", "Once the contest starts you can buy and sell with the dollars you were given."))
                                                                .setContentText(Lang.t("با استفاده از این گزینه میتونی معامله جدید اضافه کنی و ارزهای موردنظر خودت رو خرید و فروش کنی", "Use this to add a new trade and buy or sell the coins you want"))
                                                                .setGravity(VSpotView.Gravity.center)
                                                                .setDismissType(VSpotView.DismissType.anywhere)
                                                                .setTargetView(view.findViewById(R.id.addAssets))
                                                                .setVSpotListener(new VSpotView.VSpotListener() {
                                                                    @Override
                                                                    public void onDismiss(View v) {
                                                                        // The seen-flag is stored one second after the
                                                                        // overlay is dismissed. The Handler uses the looper
                                                                        // of the calling thread, which is the main thread
                                                                        // inside this callback.
                                                                        new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                AppController.getInstance().getPrefManger().setSeeHelpLeaguePortfo();
                                                                            }
                                                                        }, 1000);
                                                                    }
                                                                })
                                                                .setContentTextSize(14)
                                                                .setTitleTextSize(16)
                                                                .setContentTypeFace(fatype)
                                                                .setTitleTypeFace(typefa)
                                                                .build();

                                                        vSpotView.show();
                                                    }

                                                }catch (Exception ex){

                                                }

                                            } else {
                                                isUserRegister = false;
                                                cardRegister.setVisibility(View.VISIBLE);
                                                swipeRefreshLayout.setVisibility(View.GONE);

                                            }
                                        }

                                        addusdt.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AdTraceEvent adTraceEvent = new AdTraceEvent("u7k8f8");
                                                adTraceEvent.addEventParameter("market", ServerUrls.Market);
                                                AdTrace.trackEvent(adTraceEvent);

                                                // The dialog arguments are read when the button is
                                                // tapped, not when the listener is set, so
                                                // addusdTitle, addusdGem and totalExtraUsd reflect
                                                // the values parsed further down in this same
                                                // response or a later one.
                                                new AddUsdDialog(getActivity(), AppController.getInstance().getPrefManger().getLeagueId(), addusdTitle, addusdGem, totalExtraUsd).show();

                                            }
                                        });

                                        // canTrade is read once per response. The listeners are
                                        // replaced on each load, so a change to the flag only
                                        // takes effect after the next fetch.
                                        if (LeagueHomeFragment.canTrade) {
                                            addAssets1.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                                            addAssets.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                                            addAssets.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    AdTraceEvent adTraceEvent = new AdTraceEvent("neih3k");
                                                    adTraceEvent.addEventParameter("market", ServerUrls.Market);
                                                    AdTrace.trackEvent(adTraceEvent);

                                                    AddAssetsDialog addAssetsDialog = new AddAssetsDialog(getActivity(), true);
                                                    addAssetsDialog.show();
                                                }
                                            });
                                            addAssets1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AdTraceEvent adTraceEvent = new AdTraceEvent("neih3k");
                                                    adTraceEvent.addEventParameter("market", ServerUrls.Market);
                                                    AdTrace.trackEvent(adTraceEvent);

                                                    AddAssetsDialog addAssetsDialog = new AddAssetsDialog(getActivity(), true);
                                                    addAssetsDialog.show();
                                                }
                                            });

                                        } else {
                                            addAssets1.setCardBackgroundColor(getResources().getColor(R.color.grayColor));
                                            addAssets.setCardBackgroundColor(getResources().getColor(R.color.grayColor));
                                            addAssets.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Toasty.info(getActivity(), "" + LeagueHomeFragment.canTradeText).show();
                                                }
                                            });
                                            addAssets1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Toasty.info(getActivity(), "" + LeagueHomeFragment.canTradeText).show();
                                                }
                                            });
                                        }


                                    } else {
                                        addAssets1.setCardBackgroundColor(getResources().getColor(R.color.grayColor));
                                        addAssets.setCardBackgroundColor(getResources().getColor(R.color.grayColor));
                                        // leagueStarted being false together with leagueFinished
                                        // being true is the ended state. In that state trading and
                                        // add-USD taps only show a toast.
                                        if (object.getBoolean("leagueFinished")) {
                                            isLeagueFinished = true;
                                            cardEnd.setVisibility(View.VISIBLE);
                                            swipeRefreshLayout.setVisibility(View.GONE);
                                            // If isUserWinner is absent, the withdraw card is
                                            // hidden and leagueEndText is left unchanged.
                                            if (object.has("isUserWinner")){
                                                if (object.getBoolean("isUserWinner")){
                                                    cardWithdraw.setVisibility(View.VISIBLE);
                                                    cardWithdraw.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            Intent intent = new Intent(getActivity(), WithdrawActivity.class);
                                                            startActivity(intent);
                                                        }
                                                    });
                                                    leagueEndText.setText(Lang.t("این فصل از لیگ ترید به اتمام رسید. تبریک! شما جز برندگان این فصل مسابقه لیگ ترید بودید. با استفاده از گزینه زیر می توانید جایزه خود را دریافت کنید.", "This trading league season has ended. Congratulations! You were one of this season's winners. Use the button below to claim your prize."));
                                                }
                                                else {
                                                    cardWithdraw.setVisibility(View.GONE);
                                                    leagueEndText.setText(Lang.t("این فصل از لیگ ترید به اتمام رسید. در این فصل متاسفانه شما جز نفرات برتر و برنده مسابقه نبودید. امیدواریم در فصل بعدی جز نفرات برتر مسابقه باشید.", "This trading league season has ended. You were not among the top finishers this time."));

                                                }

                                            }else {
                                                cardWithdraw.setVisibility(View.GONE);
                                            }


                                            addAssets1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Toasty.info(getActivity(), Lang.t("این فصل از لیگ به اتمام رسیده است.دیگر قادر به انجام معاملات نیستید",
                                                            "This league season has ended. You can no longer trade")).show();
                                                    AddAssetsDialog addAssetsDialog = new AddAssetsDialog(getActivity(), true);
                                                    addAssetsDialog.show();
                                                }
                                            });
                                            addAssets.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Toasty.info(getActivity(), Lang.t("این فصل از لیگ به اتمام رسیده است.دیگر قادر به انجام معاملات نیستید",
                                                            "This league season has ended. You can no longer trade")).show();
                                                    AddAssetsDialog addAssetsDialog = new AddAssetsDialog(getActivity(), true);
                                                    addAssetsDialog.show();
                                                }
                                            });

                                            addusdt.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Toasty.info(getActivity(), Lang.t("این فصل از لیگ به اتمام رسیده است.", "This league season has ended.")).show();
                                                }
                                            });
                                        } else {
                                            // Unlike line 120, this reads userRegistered without a
                                            // has() check. A response for a league that has not
                                            // started must carry the key, or parsing aborts.
                                            if (object.getBoolean("userRegistered")) {
                                                isUserRegister = true;
                                                cardRegister.setVisibility(View.GONE);
                                                swipeRefreshLayout.setVisibility(View.VISIBLE);

                                            } else {
                                                isUserRegister = false;
                                                cardRegister.setVisibility(View.VISIBLE);
                                                swipeRefreshLayout.setVisibility(View.GONE);

                                            }
                                            addAssets1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Toasty.info(getActivity(), Lang.t("لیگ هنوز شروع نشده است. بعد از شروع لیگ می توانید معاملات خود را آغاز کنید.", "The league hasn't started yet. You can begin trading once it does.")).show();
                                                }
                                            });
                                            addAssets.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Toasty.info(getActivity(), Lang.t("لیگ هنوز شروع نشده است. بعد از شروع لیگ می توانید معاملات خود را آغاز کنید.", "The league hasn't started yet. You can begin trading once it does.")).show();
                                                }
                                            });

                                            addusdt.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Toasty.info(getActivity(), Lang.t("لیگ هنوز شروع نشده است. بعد از شروع لیگ می توانید معاملات خود را آغاز کنید.", "The league hasn't started yet. You can begin trading once it does.")).show();
                                                }
                                            });
                                        }

                                    }

                                    // getSingleCoin is a one-shot flag and is cleared before the
                                    // check on registration. If the user is not registered, the
                                    // pending single-coin request is dropped rather than retried.
                                    // This block only runs when leagueStarted is present.
                                    try{
                                        if (LeagueActivity.getSingleCoin){
                                            LeagueActivity.getSingleCoin = false;

                                            if (isUserRegister) {

                                                gettingCoinDatas();
                                            }

                                        }
                                    }catch (Exception ex){

                                    }

                                }

                                // When present, the tether row is added before any coin, so it
                                // always comes first in the list. Its price is fixed at "1", so
                                // its value equals the amount. If the key is absent, usdtAmount
                                // stays at its previous value, or null on the first load, when it
                                // is passed to the adapter.
                                if (object.has("currentUsd")) {

                                    Crypto crypto = new Crypto();
                                    crypto.setShortName("tether");
                                    crypto.setSymbol("usdt");
                                    crypto.setTotalAmountCoin(object.getString("currentUsd"));
                                    usdtAmount = object.getString("currentUsd");
                                    crypto.setIcon("https://cdn.example/icons/usdlogo.webp");
                                    crypto.setName("Tether");
                                    crypto.setPriceUsd("1");
                                    crypto.setCurrentValueUsd(object.getString("currentUsd"));
                                    assetsArrayList.add(crypto);
                                    assetsCoinList.add("tether");
                                    // If the amount does not parse as a double, totalUsd stays 0
                                    // and only the coin values are summed.
                                    try {
                                        totalUsd = Double.parseDouble(usdtAmount);
                                    } catch (Exception ex) {

                                    }

                                }


                                // The dollar price is stored before the benefits block so that the
                                // toman figures below use this response's rate. getInt truncates a
                                // fractional value.
                                if (object.has("dollarPrice")) {

                                    AppController.getInstance().getPrefManger().setDollarPrice(object.getInt("dollarPrice"));
                                }
                                if (object.has("totalAmountUsd")) {
                                    currentValue.setText("$" + decimalFormat.format(object.getDouble("totalAmountUsd")));
                                    double totalToman = object.getDouble("totalAmountUsd");
                                    double currentDollar = AppController.getInstance().getPrefManger().getDollarPrice();

                                }
                                if (object.has("benefits")) {

                                    // A benefit of exactly zero falls into the green profit
                                    // branch.
                                    if (object.getDouble("benefits") < 0) {
                                        benefitValueLayout.setBackgroundResource(R.drawable.card_red);
                                        totalBenefit.setTextColor(getResources().getColor(R.color.goodred));
                                        allPercent.setTextColor(getResources().getColor(R.color.goodred));


                                        double percent = 0;

                                        // Android's JSONObject.getString returns the text "null"
                                        // for a JSON null, and that case is shown as 0%. A missing
                                        // key throws instead and aborts the whole parse.
                                        if (object.getString("benefitsPercent").compareTo("null") == 0){
                                            percent = 0;
                                        }else {
                                            percent = object.getDouble("benefitsPercent");
                                        }

                                        // Loss text uses absolute values with the minus sign
                                        // placed after the percent. For benefits -12.5 and percent
                                        // -3.25 it reads "$12.5 loss (%3.2-)", because
                                        // DecimalFormat rounds half-even by default.
                                        totalBenefit.setText( "$" + decimalFormat.format(Math.abs(object.getDouble("benefits"))) + Lang.t(" ضرر", " loss") + " " +  "(%" + decimalFormat2.format(Math.abs(percent))  + "-)");

                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                            // Unlike the loss text, this keeps the signed percent,
                                            // for example "(-3.2%)". Both language branches
                                            // produce the same string.
                                            allPercent.setText( "(" + decimalFormat2.format(percent) + "%)");
                                        } else {
                                            allPercent.setText( "(" + decimalFormat2.format(percent) + "%)");
                                        }


                                        // The toman figure keeps the sign of benefits. For
                                        // example, -12.5 × 60000 gives -750000, formatted with at
                                        // most one fraction digit.
                                        double totalToman = object.getDouble("benefits") * AppController.getInstance().getPrefManger().getDollarPrice();
                                        benefitToman.setText(decimalFormat2.format(totalToman) + Lang.t(" تومان", " IRT"));


                                    } else {
                                        benefitValueLayout.setBackgroundResource(R.drawable.card_green2);
                                        totalBenefit.setTextColor(getResources().getColor(R.color.darkgreen));

                                        double percent = 0;

                                        if (object.getString("benefitsPercent").compareTo("null") == 0){
                                            percent = 0;
                                        }else {
                                            // In the profit branch the percent is forced positive
                                            // before it is formatted.
                                            percent = Math.abs(object.getDouble("benefitsPercent"));

                                        }

                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                            allPercent.setText(decimalFormat2.format(percent) + "% " + Lang.t("سود کل", "Total profit"));
                                        } else {
                                            allPercent.setText(decimalFormat2.format(percent) + "% " + "Total Profit");
                                        }
                                        totalBenefit.setText("$" + decimalFormat.format(Math.abs(object.getDouble("benefits"))) + Lang.t(" سود", " profit") + " " + "(%"  + decimalFormat2.format(Math.abs(percent)) + ")");


                                        double totalToman = object.getDouble("benefits") * AppController.getInstance().getPrefManger().getDollarPrice();
                                        benefitToman.setText(decimalFormat2.format(totalToman) + Lang.t(" تومان", " IRT"));

                                    }
                                }

                                // Gem ids are compared as strings and ids that don't match are
                                // ignored. If an id appears twice, the later entry wins. If an id
                                // is absent, its title and gem fields keep whatever an earlier
                                // response set, because they are not reset.
                                if (object.has("gems")) {
                                    if (object.getJSONArray("gems").length() > 0) {

                                        JSONArray gemsArray = object.getJSONArray("gems");
                                        for (int i = 0; i < gemsArray.length(); i++){
                                            JSONObject gemObject = gemsArray.getJSONObject(i);

                                            if (gemObject.getString("id").compareTo("45") == 0){
                                                addusdTitle = gemObject.getString("title");
                                                addusdGem = gemObject.getInt("gems");
                                            }

                                            if (gemObject.getString("id").compareTo("44") == 0){
                                                deleteTitle = gemObject.getString("title");
                                                deleteGem = gemObject.getInt("gems");
                                            }

                                            if (gemObject.getString("id").compareTo("46") == 0){
                                                commission24hTitle = gemObject.getString("title");
                                                commission24hGem = gemObject.getInt("gems");
                                            }
                                            if (gemObject.getString("id").compareTo("47") == 0){
                                                commission3dTitle = gemObject.getString("title");
                                                commission3dGem = gemObject.getInt("gems");
                                            }


                                        }


                                    }
                                }

                                // Absent keys here and below leave totalDeletes, totalExtraUsd,
                                // commission and isReduceActive at the values from the previous
                                // response.
                                if (object.has("totalDeletes")) {

                                    totalDeletes = object.getInt("totalDeletes");
                                }

                                if (object.has("totalExtraUsd")) {

                                    totalExtraUsd = object.getInt("totalExtraUsd");
                                }

                                if (object.has("currentCommissionRates")){
                                    JSONObject rateObject = object.getJSONObject("currentCommissionRates");
                                    // buyCommissionPercent is required whenever
                                    // currentCommissionRates is present. Its value is forwarded to
                                    // the adapter as commission.
                                    commission = rateObject.getDouble("buyCommissionPercent");
                                }

                                if (object.has("activeGemId")){

                                    // Any activeGemId other than a JSON null counts as active.
                                    if (object.getString("activeGemId").compareTo("null") != 0){
                                        isReduceActive = true;
                                    }else {
                                        isReduceActive= false;
                                    }
                                }


                                // After a successful parse the empty card and the chart card are
                                // always hidden, even when the assets array is empty.
                                cardEmpty.setVisibility(View.GONE);
                                cardAssets.setVisibility(View.VISIBLE);
                                addAssets.setVisibility(View.VISIBLE);
                                cardChart.setVisibility(View.GONE);
                                if (jsonArray.length() > 0) {
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        // A malformed asset entry is skipped on its own and the
                                        // loop continues. coin, coinSymbol, coinImage and coinName
                                        // are required in each entry, while the other fields are
                                        // optional.
                                        try {
                                            Crypto crypto = new Crypto();
                                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                                            crypto.setShortName(jsonObject.getString("coin"));
                                            crypto.setSymbol(jsonObject.getString("coinSymbol"));
                                            crypto.setIcon(jsonObject.getString("coinImage"));
                                            crypto.setName(jsonObject.getString("coinName"));
                                            if (jsonObject.has("coinPriceUsd")) {
                                                crypto.setPriceUsd(jsonObject.getString("coinPriceUsd"));

                                                // totalAmountCoin is read here without a has()
                                                // check. If the price is present but the amount is
                                                // missing, this throws, and the whole entry is
                                                // skipped before it reaches the lists.
                                                totalUsd += jsonObject.getDouble("coinPriceUsd") * jsonObject.getDouble("totalAmountCoin");

                                            }
                                            if (jsonObject.has("totalAmountCoin")) {
                                                crypto.setTotalAmountCoin(jsonObject.getString("totalAmountCoin"));

                                            }
                                            if (jsonObject.has("currentValueUsd")) {
                                                crypto.setCurrentValueUsd(jsonObject.getString("currentValueUsd"));

                                            }
                                            if (jsonObject.has("benefit")) {
                                                crypto.setBenefit(jsonObject.getString("benefit"));
                                            }
                                            if (jsonObject.has("benefitPercent")) {
                                                crypto.setBenefitPercent(jsonObject.getString("benefitPercent"));
                                            }
                                            if (jsonObject.has("sumBuysUsd")) {
                                                crypto.setSumBuysUsd(jsonObject.getString("sumBuysUsd"));
                                            }
                                            if (jsonObject.has("sumSellsUsd")) {
                                                crypto.setSumSellsUsd(jsonObject.getString("sumSellsUsd"));
                                            }
                                            if (jsonObject.has("avgPriceUsd")) {
                                                crypto.setAvgPriceUsd(jsonObject.getString("avgPriceUsd"));
                                            }
                                            if (jsonObject.has("rank")){
                                                crypto.setRank(jsonObject.getString("rank"));
                                            }

                                            assetsArrayList.add(crypto);
                                            assetsCoinList.add(crypto.getShortName());


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }


                                } else {
                                    cardChart.setVisibility(View.GONE);
                                }

                            } catch (Exception es) {
                                es.printStackTrace();

                                return;
                            }
                            try {


                                // The adapter is recreated on every response and receives the
                                // current field values as arguments. Primitives are copied at this
                                // point, so later changes to these fields do not reach it.
                                portfoAssetsAdapter = new PortfoAssetsAdapter(getActivity(), assetsArrayList, usdtAmount, gameId, deleteTitle, deleteGem, totalDeletes, commission, commission24hTitle, commission3dTitle, commission24hGem, commission3dGem, isReduceActive, isLeagueFinished);
                                // A grid with a span count of 1 lays the assets out as a single
                                // column.
                                GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
                                recyclerAssets.setLayoutManager(manager);
                                recyclerAssets.setAdapter(portfoAssetsAdapter);
                                // Nested scrolling is turned off so that the list scrolls together
                                // with its enclosing scroll container.
                                recyclerAssets.setNestedScrollingEnabled(false);


                            } catch (Exception ex) {

                            }

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error only the spinner is hidden. The lists, cards and
                // adapter stay as they were.
                VolleyLog.d("see lesson", "Error: " + error.getMessage());

                progressBar.setVisibility(View.GONE);
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();


                // A logged-in user sends their own token, and everyone else sends the general app
                // token.
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());

                } else {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                }
                // The "local" header carries the current app language to the server.
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

        };
        // The request runs asynchronously. Volley delivers both callbacks on the main thread,
        // which the view updates above depend on.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

}
