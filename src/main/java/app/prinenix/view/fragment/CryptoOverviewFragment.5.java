package app.prinenix.view.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AdsCompatHelper;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.HomeTheme;
import app.prinenix.helper.Lang;
import app.prinenix.helper.TapsellAds;
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.SingleDailyCrypto;
import app.prinenix.view.activity.SingleNews;
import app.prinenix.view.dailyprediction.DailyPredictionListActivity;
import app.prinenix.view.dialog.LoginDialog;
import app.prinenix.view.pulse.MarketPulseActivity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.vungle.warren.AdConfig;
import com.vungle.warren.BannerAdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CryptoOverviewFragment extends Fragment {

    public static Fragment fragment;
    DecimalFormat df, df2, df0;
    private AdView mAdView;
    private LinearLayout addAd;
    private Location location;

    CardView cardAd;
    ImageView adImage;
    Crypto crypto;
    String cryptoCurrency;
    EditText coinAmount, usdAmount;

    private TextView priceToman;
    TextView coinName, toman;
    TextView mcapText, priceNow, rankText, highText, lowText, volText, change24, change7;
    View changesCard;
    TextView mcapTile, supplyTile, supplyTileSub, volMcapRatio;
    TextView dayChart, weekChart, monthChart, yearChart, allChart;
    View contestsSection;
    View pulsePredict;

    Spinner currencySpinner;
    private ArrayList<String> spinnerArray;
    Typeface typeMed, typeBold;
    LinearLayout change1layout, change2layout;
    private TextView hour1, day1, day7, day30, day200, year;
    /**
     * Exactly one of the two chart mode flags is true after any toggle. The line chart is the
     * default.
     */
    boolean isCandleChart = false;
    boolean isLineChart = true;
    LinearLayout toggleChartLayout, leagueLayout;
    ImageView toggleImage;
    LinearLayout refreshLayout;

    /**
     * True only while the initial quote binding runs from setCoinDatas.
     */
    private boolean suppressChartRefresh = false;

    public LinearLayout dailypredict;
    public LinearLayout hourlypredict;


    /**
     * Records which chart range tab was last tapped. Each tab click sets its own flag and clears
     * the other four.
     */
    boolean isDayChart, isWeekChart, isMonthChart, isYearChart, isAllChart;

    //For exchange
    boolean coinChanging = false;
    boolean usdChanging = false;

    /**
     * Banner listener that shows the ad container when the Unity banner loads and hides it when
     * loading fails. The click, leave and show callbacks do nothing.
     */
    private class UnityBannerListener implements BannerView.IListener {
        LinearLayout adLinear;

        public UnityBannerListener(LinearLayout adLinear) {
            this.adLinear = adLinear;
        }

        /**
         * Called when the banner view object has loaded and is ready to show
         *
         * @param bannerView The BannerView object that has loaded
         */
        @Override
        public void onBannerLoaded(BannerView bannerView) {
            adLinear.setVisibility(View.VISIBLE);
        }

        /**
         * Called when the banner view object fails to load. The load error contains an error code
         * and an error message.
         *
         * @param bannerView The BannerView object whose load action has failed
         * @param errorInfo  A BannerErrorInfo object containing error details
         */
        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
            Log.d("SupportTest", "Banner Error " + errorInfo.errorMessage);

            adLinear.setVisibility(View.GONE);
        }

        /**
         * Called when a banner view is clicked
         *
         * @param bannerView The BannerView object that was clicked
         */
        @Override
        public void onBannerClick(BannerView bannerView) {

        }

        /**
         * Called when the banner view causes the user to leave the application
         *
         * @param bannerView The BannerView object that the user has left the app from
         */
        @Override
        public void onBannerLeftApplication(BannerView bannerView) {

        }

        @Override
        public void onBannerShown(BannerView bannerView) {

        }
    }

    /**
     * Binds the coin to the overview. It sets prediction and contest entries, fonts, the quote
     * spinner, an ad source, the amount converter and the chart controls. The quote currency is
     * reset to USD on every call.
     */
    private void setCoinDatas(View v) {
        coinName.setText(crypto.getSymbol().toUpperCase());

        if (crypto.isPredictable()) {
            // When the coin is predictable but the user is not signed in, dailypredict keeps
            // whatever visibility it already had. In that case the contest section's decision
            // below depends on it.
            if (AppController.getInstance().getPrefManger().getLogin()) {
                dailypredict.setVisibility(View.VISIBLE);
                dailypredict.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppController.getInstance().getPrefManger().isDailyPredictionV2Enabled()) {
                            Intent intent = new Intent(getActivity(), DailyPredictionListActivity.class);
                            String cc = crypto.getShortName();
                            // The short name is preferred, with the symbol as a fallback. If both
                            // are null or empty, the list activity starts without a "symbol"
                            // extra.
                            if (cc == null || cc.isEmpty()) cc = crypto.getSymbol();
                            if (cc != null && !cc.isEmpty()) {
                                intent.putExtra("symbol", cc);
                            }
                            startActivity(intent);
                        } else {
                            // When the v2 flag is off, the whole Crypto object is passed as the
                            // "item" extra instead of a symbol.
                            Intent intent = new Intent(getActivity(), SingleDailyCrypto.class);
                            intent.putExtra("item", crypto);
                            startActivity(intent);
                        }
                    }
                });
            } else if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                new LoginDialog(getActivity(),
                        Lang.t("برای شرکت در مسابقه پیش بینی باید وارد حساب کاربری خود بشوید.",
                                "Sign in to take part in the prediction contest.")).show();
            }
        } else {
            dailypredict.setVisibility(View.GONE);
        }
        if (hourlypredict != null) {
            hourlypredict.setVisibility(View.GONE);
        }
        // Only a short name equal to "bitcoin", ignoring case, shows the pulse entry. Any other
        // name, or null, hides it.
        boolean bitcoinPredictor = crypto.getShortName() != null
                && "bitcoin".equalsIgnoreCase(crypto.getShortName());
        if (pulsePredict != null) {
            pulsePredict.setVisibility(bitcoinPredictor ? View.VISIBLE : View.GONE);
            if (bitcoinPredictor) {
                pulsePredict.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(),
                                MarketPulseActivity.class));
                    }
                });
            }
        }
        if (contestsSection != null) {
            // This must run after the daily and pulse visibilities have been set above, because it
            // reads their current state. If it ran earlier, the section would be shown or hidden
            // from stale values.
            boolean anyContest = dailypredict.getVisibility() == View.VISIBLE
                    || (pulsePredict != null && pulsePredict.getVisibility() == View.VISIBLE)
                    || (leagueLayout != null && leagueLayout.getVisibility() == View.VISIBLE);
            contestsSection.setVisibility(anyContest ? View.VISIBLE : View.GONE);
        }
        // The quote currency is reset to "usd" on every call, so the selection chain below always
        // picks index 0 here.
        AppController.getInstance().getPrefManger().setSingleCryptoCurrency("usd");
        cryptoCurrency = "usd";

        df = new DecimalFormat();
        df.setMaximumFractionDigits(1);

        df2 = new DecimalFormat();
        df2.setMaximumFractionDigits(2);

        df0 = new DecimalFormat();
        df0.setMaximumFractionDigits(0);

        refreshLayout = (LinearLayout) v.findViewById(R.id.refreshLayout);

        spinnerArray = new ArrayList<String>();
        spinnerArray.add("USD");
        spinnerArray.add("BTC");
        spinnerArray.add("ETH");
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            // IRR is offered only for the "fa" language. Every other language gets the three-entry
            // list.
            spinnerArray.add("IRR");
        }

        // Fonts are loaded from assets on each call, so getActivity() must be non-null here.
        typeMed = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINMedium.ttf");
        typeBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINBold.ttf");
        Typeface typefaceIsans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans_bold.ttf");
        Typeface dsNum = HomeTheme.numericBold(getActivity());

        // These views may be missing from the layout and are null-checked. The unchecked ones
        // below must exist.
        if (mcapText != null) mcapText.setTypeface(typefaceIsans);
        if (rankText != null) rankText.setTypeface(typeMed);
        if (highText != null) highText.setTypeface(typeMed);
        if (lowText != null) lowText.setTypeface(typeMed);
        hour1.setTypeface(typeBold);
        day1.setTypeface(typeBold);
        day7.setTypeface(typeBold);
        day30.setTypeface(typeBold);
        day200.setTypeface(typeBold);
        year.setTypeface(typeBold);
        volText.setTypeface(dsNum);
        if (mcapTile != null) mcapTile.setTypeface(dsNum);
        if (volMcapRatio != null) volMcapRatio.setTypeface(dsNum);
        if (supplyTile != null) supplyTile.setTypeface(dsNum);
        if (supplyTileSub != null) supplyTileSub.setTypeface(dsNum);
        priceNow.setTypeface(typeBold);
        priceToman.setTypeface(dsNum);

        change24.setTypeface(typeBold);
        change7.setTypeface(typeBold);

        // Any failure while binding the adapter or selection is swallowed, leaving the spinner as
        // it was.
        try {
            //creating spinner
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.spinner_item_ds, spinnerArray);
            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_ds);
            currencySpinner.setAdapter(arrayAdapter);

            // Each lowercase code maps to its position in spinnerArray: usd 0, btc 1, eth 2, irr
            // 3. Index 3 exists only when the app language is "fa", because IRR is added only
            // then.
            if (cryptoCurrency.compareTo("usd") == 0) {
                currencySpinner.setSelection(0);
            } else if (cryptoCurrency.compareTo("btc") == 0) {
                currencySpinner.setSelection(1);
            } else if (cryptoCurrency.compareTo("eth") == 0) {
                currencySpinner.setSelection(2);
            } else if (cryptoCurrency.compareTo("irr") == 0) {
                currencySpinner.setSelection(3);
            }


        } catch (Exception e) {

        }


        addAd = (LinearLayout) v.findViewById(R.id.addAd);
        mAdView = new AdView(getActivity());
        mAdView.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
        // The adaptive banner size is derived from the addAd container, so the container must be
        // found before this line.
        mAdView.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(getActivity(), addAd));
        location = new Location("");

        //add ads
        if (AppController.getInstance().getPrefManger().getHaveAdInsideNews() == 1) {
            addAd.setVisibility(View.GONE);
            cardAd.setVisibility(View.VISIBLE);

            // The house ad image is 24% of the screen width tall. For example, a 1080 px wide
            // screen gives (int) 259.2 = 259 px.
            adImage.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.24);

            Glide.with(getActivity().getApplicationContext()).load(AppController.getInstance().getPrefManger().getInsideNewsAdImageSmall()).thumbnail(1f).into(adImage);

            cardAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type "1" opens the ad's target inside the app, passing the stored URL as a
                    // news id. Any other type opens it in a custom tab.
                    if (AppController.getInstance().getPrefManger().getInsideNewsAdType().compareTo("1") == 0) {
                        Intent i = new Intent(getActivity(), SingleNews.class);
                        i.putExtra("id", AppController.getInstance().getPrefManger().getInsideNewsAdUrl());
                        startActivity(i);
                    } else {
                        CustomTabs.openTab(getActivity(), AppController.getInstance().getPrefManger().getInsideNewsAdUrl());
                    }

                }
            });
        } else if (AppController.getInstance().getPrefManger().getShowAdsense().compareTo("1") == 0) {
            // Only the names compared below produce a banner. Any other resolved source shows no
            // network ad.
            String source = AdsCompatHelper.resolveAdsSource(
                    AppController.getInstance().getPrefManger().getDetailAdsSource());

            if (source.compareTo("tapsell") == 0) {
                TapsellAds.showBanner(getActivity(), TapsellAds.bannerZone(), addAd, 1, null);

            } else if (source.compareTo("admob") == 0) {
                // Initialization runs each time this branch is taken. Its status is only logged
                // and does not gate the load below.
                MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        Log.d("adsstatus", initializationStatus.getAdapterStatusMap() + " -");
                    }
                });
                // The network container is shown and the house card hidden before loading, so the
                // ad slot appears even before onAdLoaded fires.
                addAd.setVisibility(View.VISIBLE);
                cardAd.setVisibility(View.GONE);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d("ad", "added");
                        try {
                            // A View can have only one parent, and adding a child that is already
                            // attached throws. Removing it first lets onAdLoaded fire more than
                            // once without failing. Removing a view that is not a child does
                            // nothing.
                            addAd.removeView(mAdView);
                            addAd.addView(mAdView);
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdOpened() {
                        Log.d("ad", "opend");

                    }
                });

            } else if (source.compareTo("vungle") == 0) {
                LoadAdCallback loadAdCallback = new LoadAdCallback() {
                    @Override
                    public void onAdLoad(String id) {

                    }

                    @Override
                    public void onError(String id, VungleException exception) {

                    }
                };
                PlayAdCallback playAdCallback = new PlayAdCallback() {
                    @Override
                    public void creativeId(String creativeId) {

                    }

                    @Override
                    public void onAdStart(String id) {

                    }

                    @Override
                    public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {

                    }

                    @Override
                    public void onAdEnd(String id) {

                    }

                    @Override
                    public void onAdClick(String id) {

                    }

                    @Override
                    public void onAdLeftApplication(String id) {

                    }

                    @Override
                    public void onError(String id, VungleException exception) {

                    }

                    @Override
                    public void onAdViewed(String id) {

                    }

                    @Override
                    public void onAdRewarded(String s) {

                    }
                };
                // The banner is requested and then checked immediately. It is added only if it can
                // already be played at this moment, and nothing here adds it after a later load.
                BannerAdConfig bannerAdConfig = new BannerAdConfig();
                bannerAdConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);
                Banners.loadBanner(AppController.getInstance().getPrefManger().getVungleMediumBanner(), bannerAdConfig, loadAdCallback);

                // canPlayAd and getBanner below must use the same placement and medium-rectangle
                // size that were passed to loadBanner.
                bannerAdConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);
                if (Banners.canPlayAd(AppController.getInstance().getPrefManger().getVungleMediumBanner(), bannerAdConfig.getAdSize())) {
                    VungleBanner vungleBanner = Banners.getBanner(AppController.getInstance().getPrefManger().getVungleMediumBanner(), bannerAdConfig, playAdCallback);
                    addAd.addView(vungleBanner);
                    addAd.setVisibility(View.VISIBLE);
                    cardAd.setVisibility(View.GONE);
                }
            } else if (source.compareTo("unityAd") == 0) {
                cardAd.setVisibility(View.GONE);
                UnityBannerListener listener = new UnityBannerListener(addAd);
                // Unity banners use a fixed 320×50 size. The listener shows the container on load
                // and hides it on failure.
                BannerView bottomBanner = new BannerView(getActivity(), AppController.getInstance().getPrefManger().getUnityBanner(), new UnityBannerSize(320, 50));
                bottomBanner.setListener(listener);
                bottomBanner.load();
                addAd.addView(bottomBanner);


            } else if (source.compareTo("adColony") == 0) {
                AdColonyAdViewListener listener = new AdColonyAdViewListener() {
                    @Override
                    public void onRequestFilled(AdColonyAdView ad) {
                        // add ad view to view layout
                        addAd.addView(ad);
                    }

                };
                // When the request is filled, the ad view is added to addAd. This branch never
                // changes addAd's visibility itself.
                AdColony.requestAdView(AppController.getInstance().getPrefManger().getAdcolonyBanner(), listener, AdColonyAdSize.MEDIUM_RECTANGLE);
            }

        }


        //for exchange

        if (crypto != null) {

            // After a focus event, exactly one of the two flags is true. Only the focused field's
            // edits are converted, so text written into the unfocused field, such as the
            // usdAmount.setText calls in the quote listener, is not converted back.
            usdAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        coinChanging = false;
                        usdChanging = true;
                    }
                }
            });

            coinAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        coinChanging = true;
                        usdChanging = false;
                    }
                }
            });


            //exchange
            coinAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (coinChanging) {
                        // Empty text is skipped. Text that does not parse, such as "." or "1,5",
                        // throws NumberFormatException, which is swallowed, so the other field
                        // keeps its last value.
                        if (s.length() != 0) {
                            try {
                                double amount = Double.parseDouble(s.toString());
                                exchangeCoins(amount, crypto);
                            } catch (Exception e) {

                            }

                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            usdAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (usdChanging) {
                        if (s.length() != 0) {
                            try {
                                double amount = Double.parseDouble(s.toString());
                                exchangeCoinsUsd(amount, crypto);
                            } catch (Exception e) {

                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            try {
                AdapterView.OnItemSelectedListener quoteSelectedListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {

                    // Positions follow the order of spinnerArray: 0 USD, 1 BTC, 2 ETH, 3 IRR.
                    if (position == 0) {

                        priceNow.setTypeface(typeBold);
                        highText.setTypeface(typeBold);
                        lowText.setTypeface(typeBold);
                        // In the USD and IRR modes, the per-period changes card is shown and the
                        // two compact change rows are hidden. BTC and ETH do the opposite, so
                        // day1, hour1 and the longer periods are updated only in USD and IRR.
                        change1layout.setVisibility(View.GONE);
                        change2layout.setVisibility(View.GONE);
                        changesCard.setVisibility(View.VISIBLE);
                        alignRtlCarousel(changesCard);

                        AppController.getInstance().getPrefManger().setSingleCryptoCurrency("usd");
                        cryptoCurrency = AppController.getInstance().getPrefManger().getSingleCryptoCurrency();

                        // Missing values arrive as the literal string "null" rather than a null
                        // reference. Each field is compared against that string before it is
                        // parsed.
                        if (crypto.getPriceUsd().compareTo("null") != 0) {
                            double price = Double.parseDouble(crypto.getPriceUsd());
                            // The more fractional digits are allowed, the smaller the price. For
                            // example, 250.123 falls in the first band and shows as "250.12",
                            // while 0.05 falls in the third band and allows 4 digits.
                            if (price > 100) {
                                df.setMaximumFractionDigits(2);
                            } else if (price < 100 && price > 1) {
                                df.setMaximumFractionDigits(3);
                            } else if (price < 1 && price > 0.01) {
                                df.setMaximumFractionDigits(4);
                            } else if (price < 0.01 && price > 0.001) {
                                df.setMaximumFractionDigits(5);
                            } else if (price < 0.001 && price > 0.0001) {
                                df.setMaximumFractionDigits(6);
                            } else if (price < 0.0001 && price > 0.00001) {
                                df.setMaximumFractionDigits(7);
                            } else if (price < 0.0001 && price > 0.000001) {
                                df.setMaximumFractionDigits(8);
                            } else {
                                df.setMaximumFractionDigits(9);
                            }
                            priceNow.setText("$" + df.format(price));
                            // INVISIBLE, unlike GONE, keeps the toman line's space in the layout,
                            // so the price row does not shift between languages.
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                priceToman.setVisibility(View.VISIBLE);
                            } else {
                                priceToman.setVisibility(View.INVISIBLE);
                            }
                            // This write triggers a conversion only if usdAmount currently holds
                            // focus, because otherwise usdChanging is false.
                            usdAmount.setText(df.format(price));

                            // The toman value is the USD price multiplied by the stored dollar
                            // price. For example, 2 × 50000 = 100000, which is above 100, so no
                            // fractional digits are shown.
                            double irt = Double.parseDouble(crypto.getPriceUsd()) * AppController.getInstance().getPrefManger().getDollarPrice();
                            if (irt > 100) {
                                df0.setMaximumFractionDigits(0);
                            } else if (irt < 100 && price > 10) {
                                df0.setMaximumFractionDigits(1);
                            } else if (irt < 10 && price > 1) {
                                df0.setMaximumFractionDigits(2);
                            } else if (irt < 1 && price > 0.1) {
                                df0.setMaximumFractionDigits(3);
                            } else if (irt < 0.1 && price > 0.01) {
                                df0.setMaximumFractionDigits(4);
                            } else {
                                df0.setMaximumFractionDigits(5);
                            }

                            toman.setText(df0.format(irt) + Lang.t(" تومان", " IRT"));
                            priceToman.setText(df0.format(irt) + Lang.t(" تومان", " IRT"));

                        } else {
                            priceNow.setText("---");
                        }

                        // The high and low values reuse df, so they take the digit count chosen
                        // for the current price. If the price was "null", df keeps whatever
                        // precision it last had.
                        if (crypto.getHigh24hUsd().compareTo("null") != 0) {
                            highText.setText("$" + df.format(Double.parseDouble(crypto.getHigh24hUsd())));
                        } else {
                            highText.setText("---");
                        }
                        if (crypto.getLow24hUsd().compareTo("null") != 0) {
                            lowText.setText("$" + df.format(Double.parseDouble(crypto.getLow24hUsd())));
                        } else {
                            lowText.setText("---");
                        }
                        if (crypto.getMarketCapUsd().compareTo("null") != 0) {
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                // For "fa", the unit follows the number as a suffix. Other
                                // languages get a "$" prefix instead.
                                mcapText.setText(truncateNumber(Double.parseDouble(crypto.getMarketCapUsd())) + Lang.t(" دلار", " USD"));
                            } else {
                                mcapText.setText("$" + truncateNumber(Double.parseDouble(crypto.getMarketCapUsd())));
                            }


                        } else {
                            mcapText.setText("---");
                        }
                        if (crypto.getVolumeUsd24Hr().compareTo("null") != 0) {
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                volText.setText(truncateNumber(Double.parseDouble(crypto.getVolumeUsd24Hr())) + Lang.t(" دلار", " USD"));
                            } else {
                                volText.setText("$" + truncateNumber(Double.parseDouble(crypto.getVolumeUsd24Hr())));
                            }


                        } else {
                            volText.setText("---");
                        }

                        if (crypto.getChangePercent24HrUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent24HrUsd());
                            try {

                                if (pr < 0) {
                                    change24.setTextColor(getResources().getColor(R.color.ds_down));
                                    day1.setTextColor(getResources().getColor(R.color.ds_down));
                                    change24.setText(df2.format(pr) + "%");
                                    day1.setText(df2.format(pr) + "%");
                                    priceNow.setTextColor(getResources().getColor(R.color.ds_text_primary));
                                    priceToman.setTextColor(getResources().getColor(R.color.ds_text_secondary));

                                } else {
                                    change24.setTextColor(getResources().getColor(R.color.ds_up));
                                    day1.setTextColor(getResources().getColor(R.color.ds_up));
                                    change24.setText(df2.format(pr) + "%");
                                    day1.setText(df2.format(pr) + "%");
                                    priceNow.setTextColor(getResources().getColor(R.color.ds_text_primary));
                                    priceToman.setTextColor(getResources().getColor(R.color.ds_text_secondary));

                                }
                                // The try block also covers parsing the USD price for the pill. If
                                // that price is "null", the pill is skipped while the colors
                                // already set remain.
                                applyChangePill(
                                        Double.parseDouble(crypto.getPriceUsd()), pr, "$");
                            } catch (Exception e) {

                            }
                        } else {
                            // With no 24h change, day1 is greyed and change24 keeps its previous
                            // color.
                            change24.setText("---");
                            day1.setText("--");
                            day1.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
                        }

                        if (crypto.getChangePercent1HrUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent1HrUsd());
                            if (pr < 0) {
                                hour1.setTextColor(getResources().getColor(R.color.ds_down));
                                hour1.setText(df2.format(pr) + "%");
                            } else {
                                hour1.setTextColor(getResources().getColor(R.color.ds_up));
                                hour1.setText(df2.format(pr) + "%");
                            }

                        } else {
                            hour1.setText("--");
                            hour1.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
                        }

                        if (crypto.getChangePercent7dUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent7dUsd());
                            if (pr < 0) {
                                change7.setTextColor(getResources().getColor(R.color.ds_down));
                                day7.setTextColor(getResources().getColor(R.color.ds_down));
                                change7.setText(df2.format(pr) + "%");
                                day7.setText(df2.format(pr) + "%");
                            } else {
                                change7.setTextColor(getResources().getColor(R.color.ds_up));
                                day7.setTextColor(getResources().getColor(R.color.ds_up));
                                change7.setText(df2.format(pr) + "%");
                                day7.setText(df2.format(pr) + "%");
                            }

                        } else {
                            change7.setText("---");
                            day7.setText("--");
                            day7.setTextColor(getResources().getColor(R.color.ds_text_tertiary));

                        }
                        if (crypto.getChangePercent30dUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent30dUsd());
                            if (pr < 0) {
                                day30.setTextColor(getResources().getColor(R.color.ds_down));
                                day30.setText(df2.format(pr) + "%");
                            } else {
                                day30.setTextColor(getResources().getColor(R.color.ds_up));
                                day30.setText(df2.format(pr) + "%");
                            }

                        } else {
                            day30.setText("--");
                            day30.setTextColor(getResources().getColor(R.color.ds_text_tertiary));

                        }
                        if (crypto.getChangePercent200dUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent200dUsd());
                            if (pr < 0) {
                                day200.setTextColor(getResources().getColor(R.color.ds_down));
                                day200.setText(df2.format(pr) + "%");
                            } else {
                                day200.setTextColor(getResources().getColor(R.color.ds_up));
                                day200.setText(df2.format(pr) + "%");
                            }
                        } else {
                            day200.setText("--");
                            day200.setTextColor(getResources().getColor(R.color.ds_text_tertiary));

                        }
                        if (crypto.getChangePercent1yUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent1yUsd());
                            if (pr < 0) {
                                year.setTextColor(getResources().getColor(R.color.ds_down));
                                year.setText(df2.format(pr) + "%");
                            } else {
                                year.setTextColor(getResources().getColor(R.color.ds_up));
                                year.setText(df2.format(pr) + "%");
                            }
                        } else {
                            year.setText("--");
                            year.setTextColor(getResources().getColor(R.color.ds_text_tertiary));

                        }
                        // This must follow the market-cap branch above, because the tile copies
                        // whatever text mcapText holds at this point.
                        if (mcapTile != null) mcapTile.setText(mcapText.getText());
                        refreshChart();


                    } else if (position == 1) {

                        priceNow.setTypeface(typeBold);
                        priceToman.setVisibility(View.VISIBLE);
                        highText.setTypeface(typeBold);
                        lowText.setTypeface(typeBold);
                        // In the BTC and ETH modes, only change24 and change7 are refreshed. The
                        // per-period texts in changesCard keep their previous values while hidden.
                        change1layout.setVisibility(View.VISIBLE);
                        change2layout.setVisibility(View.VISIBLE);
                        changesCard.setVisibility(View.GONE);

                        AppController.getInstance().getPrefManger().setSingleCryptoCurrency("btc");
                        cryptoCurrency = AppController.getInstance().getPrefManger().getSingleCryptoCurrency();


                        if (crypto.getPriceBtc().compareTo("null") != 0) {
                            double price = Double.parseDouble(crypto.getPriceBtc());
                            if (price > 100) {
                                df.setMaximumFractionDigits(2);
                            } else if (price < 100 && price > 1) {
                                df.setMaximumFractionDigits(3);
                            } else if (price < 1 && price > 0.01) {
                                df.setMaximumFractionDigits(4);
                            } else if (price < 0.01 && price > 0.001) {
                                df.setMaximumFractionDigits(5);
                            } else if (price < 0.001 && price > 0.0001) {
                                df.setMaximumFractionDigits(6);
                            } else if (price < 0.0001 && price > 0.00001) {
                                df.setMaximumFractionDigits(7);
                            } else if (price < 0.0001 && price > 0.000001) {
                                df.setMaximumFractionDigits(8);
                            } else {
                                df.setMaximumFractionDigits(9);
                            }
                            priceNow.setText("฿" + df.format(price));

                        } else {
                            priceNow.setText("---");
                        }

                        if (crypto.getHigh24hBtc().compareTo("null") != 0) {
                            highText.setText("฿" + df.format(Double.parseDouble(crypto.getHigh24hBtc())));
                        } else {
                            highText.setText("---");
                        }
                        if (crypto.getLow24hBtc().compareTo("null") != 0) {
                            lowText.setText("฿" + df.format(Double.parseDouble(crypto.getLow24hBtc())));
                        } else {
                            lowText.setText("---");
                        }
                        if (crypto.getMarketCapBtc().compareTo("null") != 0) {
                            mcapText.setText("฿" + truncateNumber(Double.parseDouble(crypto.getMarketCapBtc())));
                        } else {
                            mcapText.setText("---");
                        }
                        if (crypto.getVolumeBtc24Hr().compareTo("null") != 0) {
                            volText.setText("฿" + truncateNumber(Double.parseDouble(crypto.getVolumeBtc24Hr())));
                        } else {
                            volText.setText("---");
                        }

                        if (crypto.getChangePercent24HrBtc().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent24HrBtc());
                            if (pr < 0) {
                                change24.setTextColor(getResources().getColor(R.color.ds_down));
                                change24.setText(df2.format(pr) + "%");
                                priceNow.setTextColor(getResources().getColor(R.color.ds_text_primary));
                                priceToman.setTextColor(getResources().getColor(R.color.ds_text_secondary));
                            } else {
                                change24.setTextColor(getResources().getColor(R.color.ds_up));
                                change24.setText(df2.format(pr) + "%");
                                priceNow.setTextColor(getResources().getColor(R.color.ds_text_primary));
                                priceToman.setTextColor(getResources().getColor(R.color.ds_text_secondary));
                            }
                            try {
                                applyChangePill(
                                        Double.parseDouble(crypto.getPriceBtc()), pr, "฿");
                            } catch (Exception e) {

                            }
                        } else {
                            change24.setText("---");
                        }

                        if (crypto.getChangePercent1HrBtc().compareTo("null") != 0) {
                            // The 1-hour BTC change is only parsed here, and its result is not
                            // shown.
                            Double.parseDouble(crypto.getChangePercent1HrBtc());
                        }

                        if (crypto.getChangePercent7dBtc().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent7dBtc());
                            if (pr < 0) {
                                change7.setTextColor(getResources().getColor(R.color.ds_down));
                                change7.setText(df2.format(pr) + "%");
                            } else {
                                change7.setTextColor(getResources().getColor(R.color.ds_up));
                                change7.setText(df2.format(pr) + "%");
                            }

                        } else {
                            change7.setText("---");
                        }
                        if (mcapTile != null) mcapTile.setText(mcapText.getText());
                        refreshChart();
                    } else if (position == 2) {

                        priceNow.setTypeface(typeBold);
                        priceToman.setVisibility(View.VISIBLE);
                        highText.setTypeface(typeBold);
                        lowText.setTypeface(typeBold);
                        change1layout.setVisibility(View.VISIBLE);
                        change2layout.setVisibility(View.VISIBLE);
                        changesCard.setVisibility(View.GONE);

                        AppController.getInstance().getPrefManger().setSingleCryptoCurrency("eth");
                        cryptoCurrency = AppController.getInstance().getPrefManger().getSingleCryptoCurrency();


                        if (crypto.getPriceEth().compareTo("null") != 0) {
                            double price = Double.parseDouble(crypto.getPriceEth());
                            if (price > 100) {
                                df.setMaximumFractionDigits(2);
                            } else if (price < 100 && price > 1) {
                                df.setMaximumFractionDigits(3);
                            } else if (price < 1 && price > 0.01) {
                                df.setMaximumFractionDigits(4);
                            } else if (price < 0.01 && price > 0.001) {
                                df.setMaximumFractionDigits(5);
                            } else if (price < 0.001 && price > 0.0001) {
                                df.setMaximumFractionDigits(6);
                            } else if (price < 0.0001 && price > 0.00001) {
                                df.setMaximumFractionDigits(7);
                            } else if (price < 0.0001 && price > 0.000001) {
                                df.setMaximumFractionDigits(8);
                            } else {
                                df.setMaximumFractionDigits(9);
                            }
                            priceNow.setText("Ξ" + df.format(price));

                        } else {
                            priceNow.setText("---");
                        }

                        if (crypto.getHigh24hEth().compareTo("null") != 0) {
                            highText.setText("Ξ" + df.format(Double.parseDouble(crypto.getHigh24hEth())));
                        } else {
                            highText.setText("---");
                        }
                        if (crypto.getLow24hEth().compareTo("null") != 0) {
                            lowText.setText("Ξ" + df.format(Double.parseDouble(crypto.getLow24hEth())));
                        } else {
                            lowText.setText("---");
                        }
                        if (crypto.getMarketCapEth().compareTo("null") != 0) {
                            mcapText.setText("Ξ" + truncateNumber(Double.parseDouble(crypto.getMarketCapEth())));
                        } else {
                            mcapText.setText("---");
                        }
                        if (crypto.getVolumeEth24Hr().compareTo("null") != 0) {
                            volText.setText("Ξ" + truncateNumber(Double.parseDouble(crypto.getVolumeEth24Hr())));
                        } else {
                            volText.setText("---");
                        }

                        if (crypto.getChangePercent24HrEth().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent24HrEth());
                            if (pr < 0) {
                                change24.setTextColor(getResources().getColor(R.color.ds_down));
                                change24.setText(df2.format(pr) + "%");
                                priceNow.setTextColor(getResources().getColor(R.color.ds_text_primary));
                                priceToman.setTextColor(getResources().getColor(R.color.ds_text_secondary));
                            } else {
                                change24.setTextColor(getResources().getColor(R.color.ds_up));
                                change24.setText(df2.format(pr) + "%");
                                priceNow.setTextColor(getResources().getColor(R.color.ds_text_primary));
                                priceToman.setTextColor(getResources().getColor(R.color.ds_text_secondary));
                            }
                            try {
                                applyChangePill(
                                        Double.parseDouble(crypto.getPriceEth()), pr, "Ξ");
                            } catch (Exception e) {

                            }
                        } else {
                            change24.setText("---");
                        }

                        if (crypto.getChangePercent1HrEth().compareTo("null") != 0) {
                            // The 1-hour ETH change is only parsed here, and its result is not
                            // shown.
                            Double.parseDouble(crypto.getChangePercent1HrEth());
                        }

                        if (crypto.getChangePercent7dEth().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent7dEth());
                            if (pr < 0) {
                                change7.setTextColor(getResources().getColor(R.color.ds_down));
                                change7.setText(df2.format(pr) + "%");
                            } else {
                                change7.setTextColor(getResources().getColor(R.color.ds_up));
                                change7.setText(df2.format(pr) + "%");
                            }

                        } else {
                            change7.setText("---");
                        }
                        if (mcapTile != null) mcapTile.setText(mcapText.getText());
                        refreshChart();

                    } else if (position == 3) {
                        AppController.getInstance().getPrefManger().setSingleCryptoCurrency("irr");
                        cryptoCurrency = AppController.getInstance().getPrefManger().getSingleCryptoCurrency();

                        priceNow.setTypeface(typeBold);
                        // In IRR mode, the high and low values carry a toman suffix and use the
                        // Isans face instead of the medium weight used in other modes.
                        highText.setTypeface(typefaceIsans);
                        lowText.setTypeface(typefaceIsans);
                        change1layout.setVisibility(View.GONE);
                        change2layout.setVisibility(View.GONE);
                        changesCard.setVisibility(View.VISIBLE);
                        alignRtlCarousel(changesCard);

                        if (crypto.getPriceUsd().compareTo("null") != 0) {
                            double price = Double.parseDouble(crypto.getPriceUsd());
                            if (price > 100) {
                                df.setMaximumFractionDigits(2);
                            } else if (price < 100 && price > 1) {
                                df.setMaximumFractionDigits(3);
                            } else if (price < 1 && price > 0.01) {
                                df.setMaximumFractionDigits(4);
                            } else if (price < 0.01 && price > 0.001) {
                                df.setMaximumFractionDigits(5);
                            } else if (price < 0.001 && price > 0.0001) {
                                df.setMaximumFractionDigits(6);
                            } else if (price < 0.0001 && price > 0.00001) {
                                df.setMaximumFractionDigits(7);
                            } else if (price < 0.0001 && price > 0.000001) {
                                df.setMaximumFractionDigits(8);
                            } else {
                                df.setMaximumFractionDigits(9);
                            }
                            priceNow.setText("$" + df.format(price));
                            priceToman.setVisibility(View.VISIBLE);
                            // Unless usdAmount is focused, this write does not trigger a
                            // conversion.
                            usdAmount.setText(df.format(price));

                            // This reuses the already-parsed USD price. For example, 0.5 × 50000 =
                            // 25000, which is above 100, so it is shown with no fractional digits.
                            double irt = price * AppController.getInstance().getPrefManger().getDollarPrice();
                            if (irt > 100) {
                                df0.setMaximumFractionDigits(0);
                            } else if (irt < 100 && price > 10) {
                                df0.setMaximumFractionDigits(1);
                            } else if (irt < 10 && price > 1) {
                                df0.setMaximumFractionDigits(2);
                            } else if (irt < 1 && price > 0.1) {
                                df0.setMaximumFractionDigits(3);
                            } else if (irt < 0.1 && price > 0.01) {
                                df0.setMaximumFractionDigits(4);
                            } else {
                                df0.setMaximumFractionDigits(5);
                            }

                            toman.setText(df0.format(irt) + Lang.t(" تومان", " IRT"));
                            priceToman.setText(df0.format(irt) + Lang.t(" تومان", " IRT"));

                        } else {
                            priceNow.setText("---");
                        }

                        if (crypto.getHigh24hUsd().compareTo("null") != 0) {
                            // In IRR mode, the high and low values are USD figures multiplied by
                            // the stored dollar price and formatted with df's current precision.
                            // Only the toman unit is appended, with no currency sign.
                            highText.setText(df.format(Double.parseDouble(crypto.getHigh24hUsd()) * AppController.getInstance().getPrefManger().getDollarPrice()) + Lang.t(" تومان", " IRT"));
                        } else {
                            highText.setText("---");
                        }
                        if (crypto.getLow24hUsd().compareTo("null") != 0) {
                            lowText.setText(df.format(Double.parseDouble(crypto.getLow24hUsd()) * AppController.getInstance().getPrefManger().getDollarPrice()) + Lang.t(" تومان", " IRT"));
                        } else {
                            lowText.setText("---");
                        }
                        if (crypto.getMarketCapUsd().compareTo("null") != 0) {
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                mcapText.setText(truncateNumber(Double.parseDouble(crypto.getMarketCapUsd())) + Lang.t(" دلار", " USD"));
                            } else {
                                mcapText.setText("$" + truncateNumber(Double.parseDouble(crypto.getMarketCapUsd())));
                            }


                        } else {
                            mcapText.setText("---");
                        }
                        if (crypto.getVolumeUsd24Hr().compareTo("null") != 0) {
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                volText.setText(truncateNumber(Double.parseDouble(crypto.getVolumeUsd24Hr())) + Lang.t(" دلار", " USD"));
                            } else {
                                volText.setText("$" + truncateNumber(Double.parseDouble(crypto.getVolumeUsd24Hr())));
                            }


                        } else {
                            volText.setText("---");
                        }

                        if (crypto.getChangePercent24HrUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent24HrUsd());
                            if (pr < 0) {
                                change24.setTextColor(getResources().getColor(R.color.ds_down));
                                day1.setTextColor(getResources().getColor(R.color.ds_down));
                                change24.setText(df2.format(pr) + "%");
                                day1.setText(df2.format(pr) + "%");
                                priceNow.setTextColor(getResources().getColor(R.color.ds_text_primary));
                                priceToman.setTextColor(getResources().getColor(R.color.ds_text_secondary));
                            } else {
                                change24.setTextColor(getResources().getColor(R.color.ds_up));
                                day1.setTextColor(getResources().getColor(R.color.ds_up));
                                change24.setText(df2.format(pr) + "%");
                                day1.setText(df2.format(pr) + "%");
                                priceNow.setTextColor(getResources().getColor(R.color.ds_text_primary));
                                priceToman.setTextColor(getResources().getColor(R.color.ds_text_secondary));
                            }
                            try {
                                applyChangePill(
                                        Double.parseDouble(crypto.getPriceUsd()), pr, "$");
                            } catch (Exception e) {

                            }
                        } else {
                            // The 24h fields fall back to dashes when the USD change is missing.
                            // In this branch, the colors are left as they were.
                            change24.setText("---");
                            day1.setText("---");

                        }

                        if (crypto.getChangePercent1HrUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent1HrUsd());
                            if (pr < 0) {
                                hour1.setTextColor(getResources().getColor(R.color.ds_down));
                                hour1.setText(df2.format(pr) + "%");
                            } else {
                                hour1.setTextColor(getResources().getColor(R.color.ds_up));
                                hour1.setText(df2.format(pr) + "%");
                            }

                        } else {
                            hour1.setText("--");
                            hour1.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
                        }

                        if (crypto.getChangePercent7dUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent7dUsd());
                            if (pr < 0) {
                                change7.setTextColor(getResources().getColor(R.color.ds_down));
                                day7.setTextColor(getResources().getColor(R.color.ds_down));
                                change7.setText(df2.format(pr) + "%");
                                day7.setText(df2.format(pr) + "%");
                            } else {
                                change7.setTextColor(getResources().getColor(R.color.ds_up));
                                day7.setTextColor(getResources().getColor(R.color.ds_up));
                                change7.setText(df2.format(pr) + "%");
                                day7.setText(df2.format(pr) + "%");
                            }

                        } else {
                            change7.setText("---");
                            day7.setText("--");
                            day7.setTextColor(getResources().getColor(R.color.ds_text_tertiary));

                        }
                        if (crypto.getChangePercent30dUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent30dUsd());
                            if (pr < 0) {
                                day30.setTextColor(getResources().getColor(R.color.ds_down));
                                day30.setText(df2.format(pr) + "%");
                            } else {
                                day30.setTextColor(getResources().getColor(R.color.ds_up));
                                day30.setText(df2.format(pr) + "%");
                            }

                        } else {
                            day30.setText("---");
                            day30.setTextColor(getResources().getColor(R.color.ds_text_tertiary));

                        }
                        if (crypto.getChangePercent200dUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent200dUsd());
                            if (pr < 0) {
                                day200.setTextColor(getResources().getColor(R.color.ds_down));
                                day200.setText(df2.format(pr) + "%");
                            } else {
                                day200.setTextColor(getResources().getColor(R.color.ds_up));
                                day200.setText(df2.format(pr) + "%");
                            }
                        } else {
                            day200.setText("--");
                            day200.setTextColor(getResources().getColor(R.color.ds_text_tertiary));

                        }
                        if (crypto.getChangePercent1yUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent1yUsd());
                            if (pr < 0) {
                                year.setTextColor(getResources().getColor(R.color.ds_down));
                                year.setText(df2.format(pr) + "%");
                            } else {
                                year.setTextColor(getResources().getColor(R.color.ds_up));
                                year.setText(df2.format(pr) + "%");
                            }
                        } else {
                            year.setText("--");
                            year.setTextColor(getResources().getColor(R.color.ds_text_tertiary));

                        }
                        // This copies the market-cap text after this branch has set it, just as
                        // the USD branch does.
                        if (mcapTile != null) mcapTile.setText(mcapText.getText());
                        refreshChart();


                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            };
                currencySpinner.setOnItemSelectedListener(quoteSelectedListener);
                // The flag is raised only around this direct call and lowered in the finally
                // block, so an exception thrown by the listener cannot leave it stuck at true. It
                // is false at every other time, including later spinner selections.
                suppressChartRefresh = true;
                try {
                    // The listener is called directly with a null parent and view, so it must
                    // never read those two arguments. This call fills every price field straight
                    // away, without waiting for the spinner to report its own selection.
                    quoteSelectedListener.onItemSelected(null, null, currencySpinnerPosition(), 0L);
                } finally {
                    suppressChartRefresh = false;
                }
            } catch (Exception e) {
                Log.e("CryptoOverview", "quote currency binding failed", e);
            }

            // The rank is set only when a coin is present, after the quote fields are bound.
            rankText.setText(crypto.getRank());

            // Runs after all quote fields are bound, so the derived tiles read the values set
            // above.
            updateDerivedStatTiles();
        }


        // The first chart load uses the "1" range, which matches the day tab styled below.
        getDataNew("1");

        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh control redraws the chart using the current mode and range.
                refreshChart();
            }
        });
        toggleChartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips between the line and candle modes. If both flags were false, the
                // tap would change nothing except calling refreshChart.
                if (isLineChart) {
                    isLineChart = false;
                    isCandleChart = true;
                    toggleImage.setImageResource(R.drawable.graph);
                } else if (isCandleChart) {
                    isLineChart = true;
                    isCandleChart = false;
                    toggleImage.setImageResource(R.drawable.candlestick);
                }
                refreshChart();

            }
        });

        // The day tab is styled first so that it matches the initial "1" range loaded above.
        styleChartRange(dayChart);
        dayChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                styleChartRange(dayChart);
                // Each tab passes its range as a string: "1", "7", "30", "365", or "max" for the
                // full range. The matching flag below is the only one set to true.
                getDataNew("1");

                isDayChart = true;
                isWeekChart = false;
                isMonthChart = false;
                isYearChart = false;
                isAllChart = false;
            }
        });
        weekChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                styleChartRange(weekChart);
                getDataNew("7");

                isDayChart = false;
                isWeekChart = true;
                isMonthChart = false;
                isYearChart = false;
                isAllChart = false;
            }
        });
        monthChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                styleChartRange(monthChart);
                getDataNew("30");

                isDayChart = false;
                isWeekChart = false;
                isMonthChart = true;
                isYearChart = false;
                isAllChart = false;
            }
        });
        yearChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                styleChartRange(yearChart);
                getDataNew("365");

                isDayChart = false;
                isWeekChart = false;
                isMonthChart = false;
                isYearChart = true;
                isAllChart = false;
            }
        });
        allChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                styleChartRange(allChart);
                getDataNew("max");

                isDayChart = false;
                isWeekChart = false;
                isMonthChart = false;
                isYearChart = false;
                isAllChart = true;
            }
        });

    }

}
