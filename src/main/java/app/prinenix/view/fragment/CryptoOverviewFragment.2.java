package app.prinenix.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.HomeTheme;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LeagueRankRules;
import app.prinenix.helper.Ltr;
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.SingleCrypto;
import app.prinenix.view.dialog.CustomProgressDialog;
import app.prinenix.view.preview.FuturesAuthGate;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.LineChart;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Instant;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * Overview tab for one coin: price hero, charts, stats, all-time high/low, links and the league
 * entry. It reads a Crypto from its arguments and lays out a single screen with no paging.
 */
public class CryptoOverviewFragment extends Fragment {

    public static LinearLayout buttonLayout;

    ImageView adImage;
    TextView allChart;
    TextView ath;
    TextView athChange;
    private TextView athDate;
    TextView athText;
    private TextView atl;
    private TextView atlChange;
    private TextView atlDate;
    TextView atlText;
    LinearLayout buyLayout;
    TextView buyText;
    CandleStickChart candleStickChart;
    CardView cardAd;
    private TextView category;
    HorizontalScrollView categoryChipsScroll;
    View categoryLayout;
    private TextView categoryText;
    ImageView change;
    LinearLayout change1layout;
    TextView change24;
    private TextView change24Text;
    LinearLayout change2layout;
    TextView change7;
    private TextView change7Text;
    View changeCard;
    View changePill;
    TextView changePillAmount;
    ImageView changePillArrow;
    TextView changePillLabel;
    TextView changePillPercent;
    View changesCard;
    ProgressBar chartProgress;
    TextView circulatingsupply;
    TextView circulatingsupplyText;
    EditText coinAmount;
    LinearLayout coinAmountLayout;
    LinearLayout coinCategoryChips;
    TextView coinName;
    ImageView coingecko;
    NestedScrollView content;
    View contestsSection;
    TextView contestsTitle;
    Crypto crypto;
    Spinner currencySpinner;
    public LinearLayout dailypredict;
    Date date;
    private TextView day1;
    private TextView day200;
    private TextView day30;
    private TextView day7;
    TextView dayChart;
    DecimalFormat df;
    DecimalFormat df0;
    private TextView high24Text;
    TextView highText;
    private TextView hour1;
    public LinearLayout hourlyLayout;
    public LinearLayout hourlypredict;
    TextView infoTitle;
    LinearLayout leagueLayout;
    TextView leagueText;
    LinearLayout leagueTransaction;
    LinearLayout linear_container;
    View linksLayout;
    private TextView low24Text;
    TextView lowText;
    private LineChart mChart;
    TextView mcap;
    TextView mcapSub;
    TextView mcapText;
    TextView mcapTile;
    TextView monthChart;
    TextView name;
    TextView nameText;
    private CustomProgressDialog pDialog;
    View priceHeroSection;
    TextView priceNow;
    private TextView priceToman;
    LinearLayout proLayout;
    View pulsePredict;
    View range24Card;
    View range24Thumb;
    View range24Track;
    TextView rangeLabel;
    TextView rank;
    TextView rankText;
    LinearLayout site;
    View statTileMcap;
    View statTileRatio;
    View statTileSupply;
    View statTileVol;
    ProgressBar supplyProgress;
    TextView supplyTile;
    TextView supplyTileSub;
    TextView symbol;
    TextView symbolText;
    LinearLayout telegram;
    TextView telegramText;
    LinearLayout toggleChartLayout;
    ImageView toggleImage;
    TextView toman;
    TextView totalsupply;
    TextView totalsupplyText;
    private TextView tvl;
    View tvlLayout;
    private TextView tvlText;
    LinearLayout twitter;
    TextView twitterText;
    EditText usdAmount;
    LinearLayout usdAmountLayout;
    TextView usdText;
    private TextView vol24;
    TextView volMcapRatio;
    TextView volMcapSub;
    TextView volSub;
    TextView volText;
    TextView website;
    TextView websiteText;
    TextView weekChart;
    LinearLayout whitepaper;
    TextView whitepaperText;
    private TextView year;
    TextView yearChart;
    boolean lastChangeUp = true;

    /**
     * Binds every view from the Crypto in the "crypto" argument. That argument must be present.
     * Many steps below use crypto without a null check, and some of them run outside any try
     * block.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_crypto_info, container, false);
        // نمودارها همیشه LTR — چیدمان کلی صفحه RTL می‌ماند
        Ltr.keep(view.findViewById(R.id.linechart));
        Ltr.keep(view.findViewById(R.id.candlechart));
        Ltr.mirror(view);

        // getSerializable returns no copy of its own here. This fragment reads the same object
        // that was placed in the arguments.
        crypto = (Crypto) getArguments().getSerializable("crypto");
        mChart = (LineChart) view.findViewById(R.id.linechart);
        candleStickChart = (CandleStickChart) view.findViewById(R.id.candlechart);
        toggleChartLayout = view.findViewById(R.id.toggleChartLayout);
        toggleImage = (ImageView) view.findViewById(R.id.toggleimage);
        // Both charts get 42% of the screen height reported by AppController, so 2000 px gives 840
        // px.
        mChart.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenHeight() * 0.42);
        candleStickChart.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenHeight() * 0.42);
        content = view.findViewById(R.id.content);
        chartProgress = view.findViewById(R.id.chartProgress);
        change24 = view.findViewById(R.id.change24);
        change7 = view.findViewById(R.id.change7);
        priceNow = view.findViewById(R.id.priceNow);
        priceToman = view.findViewById(R.id.priceToman);

        high24Text = view.findViewById(R.id.high24Text);
        low24Text = view.findViewById(R.id.low24Text);
        change24Text = view.findViewById(R.id.change24Text);
        change7Text = view.findViewById(R.id.change7Text);
        highText = view.findViewById(R.id.highText);
        lowText = view.findViewById(R.id.lowText);
        rankText = view.findViewById(R.id.rankText);
        rank = view.findViewById(R.id.rank);
        mcapText = view.findViewById(R.id.mcapText);
        mcap = view.findViewById(R.id.mcap);
        volText = view.findViewById(R.id.volText);
        vol24 = view.findViewById(R.id.vol24);
        dayChart = view.findViewById(R.id.dayChart);
        weekChart = view.findViewById(R.id.weekChart);
        monthChart = view.findViewById(R.id.monthChart);
        yearChart = view.findViewById(R.id.yearChart);
        allChart = view.findViewById(R.id.allChart);
        infoTitle = view.findViewById(R.id.infoTitle);

        year = view.findViewById(R.id.year);
        day1 = view.findViewById(R.id.day1);
        day7 = view.findViewById(R.id.day7);
        day30 = view.findViewById(R.id.day30);
        day200 = view.findViewById(R.id.day200);
        hour1 = view.findViewById(R.id.hour1);
        dailypredict = view.findViewById(R.id.dailypredict);
        hourlypredict = view.findViewById(R.id.hourlypredict);
        pulsePredict = view.findViewById(R.id.pulsePredict);
        hourlyLayout = view.findViewById(R.id.hourlyLayout);
        // buttonLayout is static, so each new view of this fragment overwrites it and the last one
        // created wins.
        buttonLayout = view.findViewById(R.id.buttonLayout);

        leagueTransaction = view.findViewById(R.id.leagueTransaction);
        leagueLayout = view.findViewById(R.id.leagueLayout);
        proLayout = view.findViewById(R.id.proLayout);
        buyLayout = view.findViewById(R.id.buyLayout);
        buyText = view.findViewById(R.id.buyText);
        leagueText = view.findViewById(R.id.leagueText);
        cardAd = view.findViewById(R.id.card_ad);
        changeCard = view.findViewById(R.id.changeCard);
        changesCard = view.findViewById(R.id.changesCard);
        alignRtlCarousel(changesCard);
        adImage = view.findViewById(R.id.adImage);
        coingecko = view.findViewById(R.id.coingecko);
        tvlLayout = view.findViewById(R.id.tvlLayout);
        categoryLayout = view.findViewById(R.id.categoryLayout);
        tvl = view.findViewById(R.id.tvl);
        tvlText = view.findViewById(R.id.tvlText);
        category = view.findViewById(R.id.category);
        categoryText = view.findViewById(R.id.categoryText);
        coinCategoryChips = view.findViewById(R.id.coinCategoryChips);
        coinAmountLayout = view.findViewById(R.id.coinAmountLayout);
        usdAmountLayout = view.findViewById(R.id.usdAmountLayout);
        change1layout = view.findViewById(R.id.change1layout);
        change2layout = view.findViewById(R.id.change2layout);
        toman = view.findViewById(R.id.toman);
        coinName = view.findViewById(R.id.coinName);
        usdText = view.findViewById(R.id.usdText);
        usdAmount = view.findViewById(R.id.usdAmount);
        coinAmount = view.findViewById(R.id.coinAmount);
        change = view.findViewById(R.id.change);
        currencySpinner = view.findViewById(R.id.currencySpinner);

        changePill = view.findViewById(R.id.changePill);
        changePillLabel = view.findViewById(R.id.changePillLabel);
        changePillAmount = view.findViewById(R.id.changePillAmount);
        changePillPercent = view.findViewById(R.id.changePillPercent);
        changePillArrow = view.findViewById(R.id.changePillArrow);

        mcapTile = view.findViewById(R.id.mcapTile);
        mcapSub = view.findViewById(R.id.mcapSub);
        volSub = view.findViewById(R.id.volSub);
        volMcapRatio = view.findViewById(R.id.volMcapRatio);
        volMcapSub = view.findViewById(R.id.volMcapSub);
        supplyTile = view.findViewById(R.id.supplyTile);
        supplyTileSub = view.findViewById(R.id.supplyTileSub);
        statTileVol = view.findViewById(R.id.statTileVol);
        statTileMcap = view.findViewById(R.id.statTileMcap);
        statTileRatio = view.findViewById(R.id.statTileRatio);
        statTileSupply = view.findViewById(R.id.statTileSupply);
        categoryChipsScroll = view.findViewById(R.id.categoryChipsScroll);
        supplyProgress = view.findViewById(R.id.supplyProgress);
        range24Card = view.findViewById(R.id.range24Card);
        range24Track = view.findViewById(R.id.range24Track);
        range24Thumb = view.findViewById(R.id.range24Thumb);
        rangeLabel = view.findViewById(R.id.rangeLabel);
        contestsSection = view.findViewById(R.id.contestsSection);
        contestsTitle = view.findViewById(R.id.contestsTitle);
        if (contestsTitle != null) {
            if (crypto != null) {
                // The Persian name is used only in Persian mode. A null name or the literal text
                // "null" falls back to the symbol.
                String coinLabel = Lang.isFa() && crypto.getNameFa() != null && crypto.getNameFa().compareTo("null") != 0
                        ? crypto.getNameFa() : crypto.getSymbol();
                contestsTitle.setText(getString(R.string.coin_contests_title_named, coinLabel));
            } else {
                contestsTitle.setText(R.string.coin_contests_title);
            }
        }
        priceHeroSection = view.findViewById(R.id.priceHeroSection);
        if (priceHeroSection != null && content != null && getActivity() instanceof SingleCrypto) {
            final SingleCrypto host = (SingleCrypto) getActivity();
            content.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The toolbar switches to the compact price once the scroll passes the hero
                    // height minus 40 raw pixels. A 600 px hero goes compact past scrollY 560.
                    // Every scroll event re-sends the current price text, the change percent and
                    // lastChangeUp, which starts as true.
                    boolean hide = scrollY > (priceHeroSection.getHeight() - 40);
                    host.setToolbarPriceCompact(hide,
                            priceNow.getText().toString(),
                            changePillPercent != null ? changePillPercent.getText().toString() : "",
                            lastChangeUp);
                }
            });
        }

        // The two DIN files are loaded from assets. The toman line uses the numeric bold face from
        // HomeTheme instead.
        final Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINBold.ttf");
        Typeface fontType = HomeTheme.numericBold(getActivity());
        if (toman != null) toman.setTypeface(fontType);
        if (usdText != null) usdText.setTypeface(tf);
        if (coinName != null) coinName.setTypeface(tf);

        pDialog = new CustomProgressDialog(getActivity());

        if (changeCard != null) changeCard.setVisibility(View.VISIBLE);
        if (priceToman != null) priceToman.setVisibility(View.VISIBLE);

        coingecko.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomTabs.openTab(getActivity(), "https://www.coingecko.com/");
                    }
                }
        );

        // An exception anywhere in this block is swallowed. proLayout and the promo bar then keep
        // whatever state they had, and the rest of the setup still runs.
        try {
            if (crypto.getTradingviewSymbol() != null && crypto.getTradingviewSymbol().compareTo("") != 0) {
                proLayout.setVisibility(View.VISIBLE);
                proLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chart page takes the TradingView symbol in upper case.
                        CustomTabs.openTab(getActivity(), "https://www.coingraam.com/chart/" + crypto.getTradingviewSymbol().toUpperCase());
                    }
                });
            } else {
                proLayout.setVisibility(View.GONE);
            }

            if (AppController.getInstance().getPrefManger().getHaveBuyButton()) {
                // Quick-buy row stays hidden; the activity's promo bar is bound instead.
                buyLayout.setVisibility(View.GONE);
                if (getActivity() instanceof SingleCrypto) {
                    ((SingleCrypto) getActivity()).bindCoinPromoBar(crypto);
                }
            } else {
                // With the buy-button pref off, buyLayout is not touched here and keeps its layout
                // visibility.
                if (getActivity() instanceof SingleCrypto) {
                    ((SingleCrypto) getActivity()).hideCoinPromoBar();
                }
            }

        } catch (Exception e) {
        }

        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            if (changeCard instanceof CardView) ((CardView) changeCard).setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            if (content != null) content.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

            if (coinName != null) coinName.setTextColor(getResources().getColor(R.color.white));
            if (usdText != null) usdText.setTextColor(getResources().getColor(R.color.white));
            if (toman != null) toman.setTextColor(getResources().getColor(R.color.white));
            if (usdAmount != null) usdAmount.setTextColor(getResources().getColor(R.color.white));
            if (coinAmount != null) coinAmount.setTextColor(getResources().getColor(R.color.white));
            if (infoTitle != null) infoTitle.setTextColor(getResources().getColor(R.color.white));
        } else {
            if (content != null) content.setBackgroundColor(getResources().getColor(R.color.ds_cream));
            if (changeCard instanceof CardView) ((CardView) changeCard).setCardBackgroundColor(getResources().getColor(R.color.ds_surface));
            if (coinName != null) coinName.setTextColor(getResources().getColor(R.color.ds_text_primary));
            if (usdText != null) usdText.setTextColor(getResources().getColor(R.color.ds_text_primary));
            if (toman != null) toman.setTextColor(getResources().getColor(R.color.ds_text_primary));
            if (usdAmount != null) usdAmount.setTextColor(getResources().getColor(R.color.ds_text_primary));
            if (coinAmount != null) coinAmount.setTextColor(getResources().getColor(R.color.ds_text_primary));
            if (infoTitle != null) infoTitle.setTextColor(getResources().getColor(R.color.ds_text_primary));
        }

        circulatingsupplyText = view.findViewById(R.id.circulatingsupplyText);
        name = view.findViewById(R.id.name);
        symbol = view.findViewById(R.id.symbol);
        totalsupply = view.findViewById(R.id.totalsupply);
        circulatingsupply = view.findViewById(R.id.circulatingsupply);
        athText = view.findViewById(R.id.athText);
        atlText = view.findViewById(R.id.atlText);
        website = view.findViewById(R.id.website);
        whitepaper = view.findViewById(R.id.whitepaper);
        nameText = view.findViewById(R.id.nameText);
        ath = view.findViewById(R.id.ath);
        athChange = view.findViewById(R.id.athChange);
        atl = view.findViewById(R.id.atl);
        atlDate = view.findViewById(R.id.atlDate);
        athDate = view.findViewById(R.id.athDate);
        atlChange = view.findViewById(R.id.atlChange);
        websiteText = view.findViewById(R.id.websiteText);
        telegramText = view.findViewById(R.id.telegramText);
        twitterText = view.findViewById(R.id.twitterText);
        whitepaperText = view.findViewById(R.id.whitepaperText);
        totalsupplyText = view.findViewById(R.id.totalsupplyText);
        symbolText = view.findViewById(R.id.symbolText);
        linksLayout = view.findViewById(R.id.linksLayout);
        linear_container=view.findViewById(R.id.linear_container);

        site = view.findViewById(R.id.site);
        telegram = view.findViewById(R.id.telegram);
        twitter = view.findViewById(R.id.twitter);

        // The league entry shows only when the app language is "fa", the coin-page league pref is
        // on, the symbol contains none of "usd", "ust" or "cdt", and the rank passes
        // LeagueRankRules. "usdt" contains "usd", so it is hidden.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            if (AppController.getInstance().getPrefManger().getHaveAddLeagueFromCoinPage()) {
                if (!crypto.getSymbol().contains("usd") && !crypto.getSymbol().contains("ust") && !crypto.getSymbol().contains("cdt")) {
                    if (LeagueRankRules.isTradableForOpen(crypto.getRank())) {
                        leagueLayout.setVisibility(View.VISIBLE);
                    } else {
                        leagueLayout.setVisibility(View.GONE);
                    }
                } else {
                    leagueLayout.setVisibility(View.GONE);
                }
            } else {
                leagueLayout.setVisibility(View.GONE);
            }
        } else {
            leagueLayout.setVisibility(View.GONE);
        }


            // The unavailable list is comma separated and each entry is trimmed before an exact
            // match against the short name. " btc, eth" yields "btc" and "eth". This loop and the
            // next check can only hide the league entry and never show it.
            String unAvailableCoins[] = AppController.getInstance().getPrefManger().getUnavailableCoins().split(",");
            for (int i = 0; i < unAvailableCoins.length; i++) {
                String unCoins = unAvailableCoins[i] != null ? unAvailableCoins[i].trim() : "";
                Log.d("unCoins", unCoins);
                if (unCoins.compareTo(crypto.getShortName()) == 0) {
                    leagueLayout.setVisibility(View.GONE);
                    Log.d("short", crypto.getShortName());
                }
            }


        // A second unavailable check goes through the pref manager. It also can only hide the
        // entry.
        if(AppController.getInstance().getPrefManger().isUnavailableCoin(crypto.getShortName())){
            leagueLayout.setVisibility(View.GONE);
        }

        leagueText.setText(Lang.t("معامله فیوچرز ", "Trade ") + crypto.getSymbol().toUpperCase() + Lang.t(" در لیگ ترید", " futures in the league"));
        // League futures trading requires a signed-in user
        leagueTransaction.setOnClickListener(v -> FuturesAuthGate.requireLogin(this,
                Lang.t("برای معامله فیوچرز در لیگ ترید ابتدا وارد حساب کاربری خود شوید.",
                        "Sign in first to trade futures in the league."),
                () -> {
                    // The callback may run after sign-in completes, when the fragment can already
                    // be detached. This guard stops it from navigating without an activity.
                    if (crypto == null || getActivity() == null) return;
                    HomeNavigator.openLeagueTabForCoin(getActivity(), crypto.getSymbol());
                }));

        Typeface proTF = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINMedium.ttf");
        nameText.setTypeface(proTF);
        symbolText.setTypeface(proTF);
        websiteText.setTypeface(proTF);
        twitterText.setTypeface(proTF);
        telegramText.setTypeface(proTF);
        tvl.setTypeface(proTF);
        category.setTypeface(proTF);
        ath.setTypeface(proTF);
        atl.setTypeface(proTF);
        atlChange.setTypeface(proTF);
        athChange.setTypeface(proTF);
        whitepaperText.setTypeface(proTF);
        totalsupplyText.setTypeface(proTF);
        circulatingsupplyText.setTypeface(proTF);

        // These extra colours apply only when the language is not "fa". Persian mode keeps the
        // layout's own colours for this section.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") != 0) {
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                linear_container.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                symbol.setTextColor(getResources().getColor(R.color.white));
                name.setTextColor(getResources().getColor(R.color.white));

                nameText.setTextColor(getResources().getColor(R.color.white));

                tvl.setTextColor(getResources().getColor(R.color.white));
                tvlText.setTextColor(getResources().getColor(R.color.white));
                category.setTextColor(getResources().getColor(R.color.white));
                categoryText.setTextColor(getResources().getColor(R.color.white));
                symbolText.setTextColor(getResources().getColor(R.color.white));
                websiteText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                twitterText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                telegramText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ath.setTextColor(getResources().getColor(R.color.white));
                atl.setTextColor(getResources().getColor(R.color.white));
                whitepaperText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                totalsupplyText.setTextColor(getResources().getColor(R.color.white));
                circulatingsupplyText.setTextColor(getResources().getColor(R.color.white));
                totalsupply.setTextColor(getResources().getColor(R.color.white));
                circulatingsupply.setTextColor(getResources().getColor(R.color.white));
                athText.setTextColor(getResources().getColor(R.color.white));
                atlText.setTextColor(getResources().getColor(R.color.white));
                athDate.setTextColor(getResources().getColor(R.color.white));
                atlDate.setTextColor(getResources().getColor(R.color.white));
                website.setTextColor(getResources().getColor(R.color.white));

            } else {
                linear_container.setBackgroundResource(app.prinenix.R.drawable.ds_coin_card);
                symbol.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                name.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                nameText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                tvl.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tvlText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                category.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                categoryText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                symbolText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                websiteText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                twitterText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                telegramText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ath.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                atl.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                whitepaperText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                totalsupplyText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                circulatingsupplyText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                totalsupply.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                circulatingsupply.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                athText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                atlText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                athDate.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                atlDate.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                website.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

            }

        }

        // A link counts as missing only when it is null, so an empty string still shows its row.
        // The whitepaper link does not affect this test.
        if (crypto.getWebsite() != null || crypto.getTwitter() != null || crypto.getTelegram() != null) {
            linksLayout.setVisibility(View.VISIBLE);
        } else {
            linksLayout.setVisibility(View.GONE);
        }

        if (crypto.getWebsite() != null) {
            site.setVisibility(View.VISIBLE);
            site.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomTabs.openTab(getContext(), crypto.getWebsite());
                        }
                    }
            );
        } else {
            site.setVisibility(View.GONE);
        }

        if (crypto.getTwitter() != null) {
            twitter.setVisibility(View.VISIBLE);
            twitter.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomTabs.openTab(getContext(), crypto.getTwitter());
                        }
                    }
            );
        } else {
            twitter.setVisibility(View.GONE);
        }

        if (crypto.getTelegram() != null) {
            telegram.setVisibility(View.VISIBLE);
            telegram.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomTabs.openTab(getContext(), crypto.getTelegram());
                        }
                    }
            );
        } else {
            telegram.setVisibility(View.GONE);
        }

        Log.d("whitepaper", crypto.getWhitepaper() + " --");

        if (crypto.getWhitepaper() != null) {
            whitepaper.setVisibility(View.VISIBLE);
            whitepaper.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomTabs.openTab(getContext(), crypto.getWhitepaper());
                        }
                    }
            );
        } else {
            whitepaper.setVisibility(View.GONE);
        }

        nameText.setText(crypto.getName());
        symbolText.setText(crypto.getSymbol().toUpperCase());

        // "---" and "null" in any case are treated as no TVL, so the row is hidden.
        if (crypto.getTotalValueLocked() != null
                && !"---".equals(crypto.getTotalValueLocked())
                && !"null".equalsIgnoreCase(crypto.getTotalValueLocked())) {
            tvlLayout.setVisibility(View.VISIBLE);
            double tvlNo = Double.parseDouble(crypto.getTotalValueLocked());
            tvl.setText("$" + df.format(tvlNo));
        } else {
            tvlLayout.setVisibility(View.GONE);
        }

        // categories
        if (crypto.getCategories() != null && !crypto.getCategories().trim().isEmpty() &&
                crypto.getCategories().compareTo("---") != 0 && crypto.getCategories().compareTo("null") != 0) {
            categoryLayout.setVisibility(View.VISIBLE);
            if (!bindCategoriesFromCoin()) {
                // Fallback: show the raw category string
                if (category != null) {
                    category.setVisibility(View.VISIBLE);
                    category.setText(crypto.getCategories());
                }
            }
        } else {
            categoryLayout.setVisibility(View.GONE);
        }
        // The category fetch depends only on the category ids being absent. It runs even when the
        // category row above was hidden.
        if (crypto.getCategoryIds() == null || crypto.getCategoryIds().isEmpty()) {
            loadCoinCategories();
        }

        // Any parse failure below, such as a bad number or date, ends the block silently. Fields
        // after the failing line keep their layout defaults.
        try {
            // df starts with 1 fraction digit for supply, and df0 rounds percentages to whole
            // numbers. Both group digits by the default locale, so 19000000.46 shows as
            // "19,000,000.5" with comma grouping.
            df = new DecimalFormat();
            df.setMaximumFractionDigits(1);
            df0 = new DecimalFormat();
            df0.setMaximumFractionDigits(0);

            // Supply is formatted before df's fraction digits are changed below. Reordering would
            // print supply with price precision.
            if (crypto.getSupply() != null && !"null".equalsIgnoreCase(crypto.getSupply())) {
                double suply = Double.parseDouble(crypto.getSupply());
                circulatingsupplyText.setText(df.format(suply));
                Integer supplyPct = calculateSupplyPercent(suply, crypto.getMaxSupply());
                // A null percent hides the progress bar and clears the summary line. A non-null
                // percent fills both from the parsed max supply.
                if (supplyPct != null) {
                    double maxSupply = Double.parseDouble(crypto.getMaxSupply());
                    if (supplyProgress != null) {
                        supplyProgress.setVisibility(View.VISIBLE);
                        supplyProgress.setProgress(supplyPct);
                    }
                    if (totalsupplyText != null) {
                        totalsupplyText.setText(getString(R.string.coin_supply_summary,
                                df.format(maxSupply), crypto.getSymbol().toUpperCase(), supplyPct));
                    }
                } else {
                    if (supplyProgress != null) supplyProgress.setVisibility(View.GONE);
                    if (totalsupplyText != null) totalsupplyText.setText("");
                }
            }
            // The all-time-low price decides df's fraction digits for the ATL price, and for the
            // ATH price in Persian mode. An ATL of 250 gives 2 digits, 5 gives 3, 0.05 gives 4 and
            // 0.005 gives 5.
            double atlPrice = Double.parseDouble(crypto.getAtl());
            if (atlPrice > 100.0) {
                df.setMaximumFractionDigits(2);
            } else if (atlPrice < 100.0 && atlPrice > 1.0) {
                df.setMaximumFractionDigits(3);
            } else if (atlPrice < 1.0 && atlPrice > 0.01) {
                df.setMaximumFractionDigits(4);
            } else if (atlPrice < 0.01 && atlPrice > 0.001) {
                df.setMaximumFractionDigits(5);
            } else if (atlPrice < 0.001 && atlPrice > 0.0001) {
                df.setMaximumFractionDigits(6);
            } else if (atlPrice < 0.0001 && atlPrice > 0.00001) {
                df.setMaximumFractionDigits(7);
            } else if (atlPrice < 0.0001 && atlPrice > 0.000001) {
                df.setMaximumFractionDigits(8);
            } else {
                df.setMaximumFractionDigits(9);
            }
            // The ATH date and percentage are read only when the ATH is not the literal "null". A
            // null ATH throws here and skips the ATL part as well.
            if (crypto.getAth().compareTo("null") != 0) {
                // Joda's DateTime uses its default zone for the day/month/year text. That text is
                // built from plain ints, so it has no leading zeros.
                Instant athDate_ = Instant.parse(crypto.getAthDate());
                DateTime dateTime = new DateTime(athDate_);
                String athDateStr = dateTime.getDayOfMonth() + "/" + dateTime.getMonthOfYear() + "/" + dateTime.getYear();

                // parse reads only the leading yyyy-MM-dd of the timestamp and ignores the rest.
                // UTC keeps the Persian calendar day on the stored date.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = format.parse(crypto.getAthDate());
                PersianDate pdate = new PersianDate(date);
                PersianDateFormat pdformater = new PersianDateFormat("j F Y");
                double athCh = Double.parseDouble(crypto.getAthChangePercentage());

                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    ath.setText("$" + df.format(Double.parseDouble(crypto.getAth())));
                    // "+" is added only for strictly positive values. Negatives already carry "-"
                    // from the format, so -45.6 shows "-46%" and 0 shows "0%".
                    athChange.setText((athCh > 0 ? "+" : "") + df0.format(athCh) + "%");
                    athDate.setText(Lang.t(" در ", " in ") + pdformater.format(pdate));
                } else {
                    ath.setText("$" + crypto.getAth());
                    athChange.setText((athCh > 0 ? "+" : "") + df0.format(athCh) + "%");
                    athDate.setText(athDateStr);
                }
            }

            Log.d("atlpercent", crypto.getAtl() + " -" + crypto.getAthChangePercentage() + " -" + crypto.getAtlDate());

            // The ATL date is read the same way as the ATH date, but without a "null" guard. A
            // missing ATL date ends the block here.
            Instant atlDate_ = Instant.parse(crypto.getAtlDate());
            DateTime dateTime1 = new DateTime(atlDate_);
            String athDateStr = dateTime1.getDayOfMonth() + "/" + dateTime1.getMonthOfYear() + "/" + dateTime1.getYear();

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            format1.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date1 = format1.parse(crypto.getAtlDate());

            PersianDate pdate1 = new PersianDate(date1);
            PersianDateFormat pdformater1 = new PersianDateFormat("j F Y");

            double athCh = Double.parseDouble(crypto.getAtlChangePercentage());

            // In both languages the ATL price goes through df. Only the date style changes: a
            // Persian calendar date in Persian mode, day/month/year otherwise.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                atl.setText("$" + df.format(Double.parseDouble(crypto.getAtl())));
                atlChange.setText((athCh > 0 ? "+" : "") + df0.format(athCh) + "%");
                atlDate.setText(Lang.t(" در ", " in ") + pdformater1.format(pdate1));
            } else {
                atl.setText("$" + df.format(Double.parseDouble(crypto.getAtl())));
                atlChange.setText((athCh > 0 ? "+" : "") + df0.format(athCh) + "%");
                atlDate.setText(athDateStr);
            }

        } catch (Exception e) {

        }

        // setCoinDatas runs last, after every field above has been bound and df's fraction digits
        // have been set.
        setCoinDatas(view);

        return view;
    }

}
