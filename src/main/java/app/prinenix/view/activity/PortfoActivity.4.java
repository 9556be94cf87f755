package app.prinenix.view.activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;
import app.prinenix.view.adapter.PortfoAssetsAdapter;
import app.prinenix.view.dialog.BuyVipDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import es.dmoral.toasty.Toasty;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Portfolio screen that loads the user's assets from the server and shows balance, profit or loss,
 * charts and the asset list. It also acts as the pull-to-refresh listener for its
 * SwipeRefreshLayout.
 */
public class PortfoActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    View addAssets, cardEmpty, cardBalance, addAssets1;
    CardView cardChart;
    CardView cardAssets;

    RecyclerView recyclerAssets;
    PortfoAssetsAdapter portfoAssetsAdapter;
    ArrayList<String> assetsCoinList;
    ArrayList<Crypto> assetsArrayList;
    ArrayList<Crypto> tradesArraylist;
    LinearLayout contentLayout;
    LottieAnimationView progressBar;
    TextView currentValue;
    TextView currentValueToman;
    TextView benefitToman;
    TextView totalBenefit;
    private double totalUsd;
    private double portfolioTotalUsd;
    private double portfolioBenefits;
    private int currentSort;
    private int tradesLoadPageId;
    private boolean tradesFullyLoaded;
    TextView allPercent;
    LinearLayout benefitValueLayout;
    /**
     * Fetches the portfolio and rebuilds the screen from the response. Each successful call
     * replaces the asset lists and the add-asset click handlers, and restarts transaction paging.
     */
    public void getCoinAssets() {
        // The server is always asked for descending order. The list is then re-sorted locally by
        // currentSort before it is shown.
        String url = ServerUrls.URL + "portfolio/assets/?sort=desc";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see data", response.toString());
                        // The refresh below runs unless the body's text is exactly "[{}]". In that
                        // case nothing on screen changes, including the loading animation.
                        if (response.toString().compareTo("[{}]") != 0) {
                            // Reset paging and lists before parsing so that
                            // loadPortfolioTransactions(true) further down starts again from page
                            // 1 with an empty trade list.
                            tradesArraylist = new ArrayList<>();
                            tradesFullyLoaded = false;
                            tradesLoadPageId = 1;
                            assetsArrayList = new ArrayList<Crypto>();
                            assetsCoinList = new ArrayList<>();
                            progressBar.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                            // totalUsd is rebuilt from the individual assets on every response. It
                            // is kept apart from portfolioTotalUsd, which comes straight from the
                            // server.
                            totalUsd = 0;
                            // USD values keep at most two fractional digits (12.345 shows as
                            // 12.35, or 12.34 under the default half-even rounding when the value
                            // sits exactly on the midpoint). Toman values are rounded to whole
                            // numbers.
                            DecimalFormat decimalFormat = new DecimalFormat();
                            decimalFormat.setMaximumFractionDigits(2);
                            DecimalFormat decimalFormatWhole = new DecimalFormat();
                            decimalFormatWhole.setMaximumFractionDigits(0);
                            Typeface type = Typeface.createFromAsset(getAssets(), "fonts/DanaFaNumBold.ttf");
                            benefitToman.setTypeface(type);
                            currentValueToman.setTypeface(type);
                            try {
                                JSONObject content = response.getJSONObject("content");
                                // The click handlers below capture this array, so their limit
                                // checks use the asset count from the latest response, not the
                                // current adapter contents.
                                JSONArray data = response.getJSONObject("content").getJSONArray("assets");
                                addAssets.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Free-portfolio mode and paying VIP users share one rule:
                                        // the add sheet opens while the count is at most
                                        // getMaxAssetsNubmer(), and only a larger count is
                                        // refused.
                                        if (AppController.getInstance().getPrefManger().getIsPortfoFree()) {
                                            if (data.length() > AppController.getInstance().getPrefManger().getMaxAssetsNubmer()) {
                                                // Farsi users get the message through Lang.t; every
                                                // other language gets the fixed English text.
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                    Toasty.info(PortfoActivity.this, Lang.t("تعداد ارزهای شما در لیست پورتفو به حداکثر مجاز رسیده. برای اضافه کردن ارز جدید باید حداقل یک ارز را از لیست خود حذف کنید.", "Your portfolio has reached the maximum number of coins. Remove at least one before adding another.")).show();
                                                } else {
                                                    Toasty.info(PortfoActivity.this, "The number of currencies you have in the portfolio list has reached the maximum allowed. You must remove at least one currency from your list to add a new currency.").show();
                                                }
                                            } else {
                                                showAddAssetSheet(true);
                                            }
                                        } else if (AppController.getInstance().getPrefManger().getVipAmount() > 0) {
                                            if (data.length() > AppController.getInstance().getPrefManger().getMaxAssetsNubmer()) {
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                    Toasty.info(PortfoActivity.this, Lang.t("تعداد ارزهای شما در لیست پورتفو به حداکثر مجاز رسیده. برای اضافه کردن ارز جدید باید حداقل یک ارز را از لیست خود حذف کنید.", "Your portfolio has reached the maximum number of coins. Remove at least one before adding another.")).show();
                                                } else {
                                                    Toasty.info(PortfoActivity.this, "The number of currencies you have in the portfolio list has reached the maximum allowed. You must remove at least one currency from your list to add a new currency.").show();
                                                }
                                            } else {
                                                showAddAssetSheet(true);
                                            }
                                        } else {
                                            // Non-VIP users are limited to the free asset count
                                            if (data.length() < AppController.getInstance().getPrefManger().getFreeAssetsNumber()) {
                                                showAddAssetSheet(true);
                                            } else {
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                    Toasty.info(PortfoActivity.this, Lang.t("تعداد ارزهای شما در لیست پورتفو به حداکثر مجاز رسیده. برای اضافه کردن ارز جدید باید حداقل یک ارز را از لیست خود حذف کنید.", "Your portfolio has reached the maximum number of coins. Remove at least one before adding another.")).show();
                                                } else {
                                                    Toasty.info(PortfoActivity.this, "The number of currencies you have in the portfolio list has reached the maximum allowed. You must remove at least one currency from your list to add a new currency.").show();
                                                }
                                                BuyVipDialog addLastPriceDialog = new BuyVipDialog(PortfoActivity.this, false);
                                                addLastPriceDialog.show();
                                            }


                                        }
                                    }
                                });
                                // Second add button with the same limits as addAssets. Any change
                                // to one handler has to be made in both.
                                addAssets1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (AppController.getInstance().getPrefManger().getIsPortfoFree()) {
                                            if (data.length() > AppController.getInstance().getPrefManger().getMaxAssetsNubmer()) {
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                    Toasty.info(PortfoActivity.this, Lang.t("تعداد ارزهای شما در لیست پورتفو به حداکثر مجاز رسیده. برای اضافه کردن ارز جدید باید حداقل یک ارز را از لیست خود حذف کنید.", "Your portfolio has reached the maximum number of coins. Remove at least one before adding another.")).show();
                                                } else {
                                                    Toasty.info(PortfoActivity.this, "The number of currencies you have in the portfolio list has reached the maximum allowed. You must remove at least one currency from your list to add a new currency.").show();
                                                }
                                            } else {
                                                showAddAssetSheet(true);
                                            }
                                        } else if (AppController.getInstance().getPrefManger().getVipAmount() > 0) {
                                            if (data.length() > AppController.getInstance().getPrefManger().getMaxAssetsNubmer()) {
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                    Toasty.info(PortfoActivity.this, Lang.t("تعداد ارزهای شما در لیست پورتفو به حداکثر مجاز رسیده. برای اضافه کردن ارز جدید باید حداقل یک ارز را از لیست خود حذف کنید.", "Your portfolio has reached the maximum number of coins. Remove at least one before adding another.")).show();
                                                } else {
                                                    Toasty.info(PortfoActivity.this, "The number of currencies you have in the portfolio list has reached the maximum allowed. You must remove at least one currency from your list to add a new currency.").show();
                                                }
                                            } else {
                                                showAddAssetSheet(true);
                                            }
                                        } else {
                                            if (data.length() < AppController.getInstance().getPrefManger().getFreeAssetsNumber()) {
                                                showAddAssetSheet(true);
                                            } else {
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                    Toasty.info(PortfoActivity.this, Lang.t("تعداد ارزهای شما در لیست پورتفو به حداکثر مجاز رسیده. برای اضافه کردن ارز جدید باید حداقل یک ارز را از لیست خود حذف کنید.", "Your portfolio has reached the maximum number of coins. Remove at least one before adding another.")).show();
                                                } else {
                                                    Toasty.info(PortfoActivity.this, "The number of currencies you have in the portfolio list has reached the maximum allowed. You must remove at least one currency from your list to add a new currency.").show();
                                                }

                                                BuyVipDialog addLastPriceDialog = new BuyVipDialog(PortfoActivity.this, false);
                                                addLastPriceDialog.show();
                                            }

                                        }
                                    }
                                });
                                // With an empty asset array, the empty card is shown and the
                                // method returns before the adapter is set. The recycler then
                                // keeps whatever adapter it had before.
                                if (data.length() > 0) {
                                    // The dollar rate is stored before the toman conversions below
                                    // so that they use this response's rate. It is read with
                                    // getInt, so any fractional part is dropped.
                                    if (content.has("dollarPrice")) {
                                        AppController.getInstance().getPrefManger().setDollarPrice(content.getInt("dollarPrice"));
                                    }

                                    if (content.has("totalAmountUsd")) {
                                        portfolioTotalUsd = content.getDouble("totalAmountUsd");
                                        currentValue.setText("$" + decimalFormat.format(portfolioTotalUsd));
                                        // Toman value = USD total × stored dollar rate, shown as a
                                        // whole number. For example, $12.5 at a rate of 50000
                                        // gives 625000 plus the toman suffix.
                                        String s = decimalFormatWhole.format(portfolioTotalUsd * AppController.getInstance().getPrefManger().getDollarPrice()) + Lang.t(" تومان"," IRT");
                                        currentValueToman.setText(s);
                                    }
                                    if (content.has("benefits")) {
                                        portfolioBenefits = content.getDouble("benefits");
                                        totalBenefit.setText("$" + decimalFormat.format(portfolioBenefits));
                                        // Only a strictly positive benefit gets the "up" styling.
                                        // A benefit of exactly 0 is shown as a loss.
                                        if (content.getDouble("benefits") > 0) {
                                            benefitValueLayout.setBackgroundResource(R.drawable.ds_bg_pill_up);
                                            allPercent.setTextColor(getResources().getColor(R.color.ds_up));
                                            benefitToman.setTextColor(getResources().getColor(R.color.ds_up));
                                            totalBenefit.setTextColor(getResources().getColor(R.color.ds_up));
                                            // The percent is shown without its sign; direction
                                            // comes from the colour and the profit or loss
                                            // wording. If "benefitsPercent" is missing, getDouble
                                            // throws, the outer catch returns, and the asset list
                                            // is not rebuilt.
                                            double pureprice = Math.abs(content.getDouble("benefitsPercent"));
                                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                allPercent.setText(decimalFormat.format(pureprice) + "% " + Lang.t("سود کل", "Total profit"));
                                            } else {
                                                allPercent.setText(decimalFormat.format(pureprice) + "% Total Profit");
                                            }

                                            double pureprice1 = content.getDouble("benefits") * AppController.getInstance().getPrefManger().getDollarPrice();

                                            String s1 = decimalFormatWhole.format(pureprice1) + Lang.t(" تومان", " IRT");
                                            benefitToman.setText(s1);
                                        } else {
                                            benefitValueLayout.setBackgroundResource(R.drawable.ds_bg_pill_down);
                                            allPercent.setTextColor(getResources().getColor(R.color.ds_down));
                                            benefitToman.setTextColor(getResources().getColor(R.color.ds_down));
                                            totalBenefit.setTextColor(getResources().getColor(R.color.ds_down));
                                            double pureprice = Math.abs(content.getDouble("benefitsPercent"));
                                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                allPercent.setText(decimalFormat.format(pureprice) + "% " + Lang.t("ضرر کل", "Total loss"));
                                            } else {
                                                allPercent.setText(decimalFormat.format(pureprice) + "% Total Loss");
                                            }

                                            double pureprice1 = content.getDouble("benefits") * AppController.getInstance().getPrefManger().getDollarPrice();

                                            String s1 = decimalFormatWhole.format(pureprice1) + Lang.t(" تومان", " IRT");
                                            benefitToman.setText(s1);
                                        }
                                    }
                                    // Runs only after the balance fields and texts above have been
                                    // set for this response.
                                    updateTrackerMetrics(content, data.length());
                                    cacheBalanceDisplay();
                                    applyBalanceVisibility();
                                    cardEmpty.setVisibility(View.GONE);
                                    cardBalance.setVisibility(View.VISIBLE);
                                    cardChart.setVisibility(View.VISIBLE);
                                    cardAssets.setVisibility(View.VISIBLE);
                                    addAssets.setVisibility(View.VISIBLE);
                                    // Each asset is parsed in its own try. A missing coin,
                                    // coinSymbol, coinImage or coinName skips just that asset, and
                                    // the rest of the list still loads.
                                    for (int i = 0; i < data.length(); i++) {
                                        try {
                                            Crypto assets = new Crypto();
                                            JSONObject obj = data.getJSONObject(i);
                                            assets.setShortName(obj.getString("coin"));
                                            assets.setSymbol(obj.getString("coinSymbol"));
                                            assets.setIcon(obj.getString("coinImage"));
                                            assets.setName(obj.getString("coinName"));
                                            if (obj.has("coinPriceUsd")) {
                                                assets.setPriceUsd(obj.getString("coinPriceUsd"));
                                                // Adds price × amount, for example 2.5 × 4 adds 10.
                                                // If "totalAmountCoin" is absent, getDouble throws
                                                // before the addition, so this asset is skipped and
                                                // adds nothing to totalUsd.
                                                totalUsd += obj.getDouble("coinPriceUsd") * obj.getDouble("totalAmountCoin");
                                            }
                                            if (obj.has("totalAmountCoin")) {
                                                assets.setTotalAmountCoin(obj.getString("totalAmountCoin"));
                                            }
                                            if (obj.has("currentValueUsd")) {
                                                assets.setCurrentValueUsd(obj.getString("currentValueUsd"));
                                            }
                                            if (obj.has("benefit")) {
                                                assets.setBenefit(obj.getString("benefit"));
                                            }
                                            if (obj.has("benefitPercent")) {
                                                assets.setBenefitPercent(obj.getString("benefitPercent"));
                                            }
                                            // This field may be absent or JSON null. obj.get plus
                                            // String.valueOf accepts it whether the server sends a
                                            // number or a string.
                                            if (obj.has("changePercent24HrUsd") && !obj.isNull("changePercent24HrUsd"))
                                                assets.setChangePercent24HrUsd(String.valueOf(obj.get("changePercent24HrUsd")));
                                            if (obj.has("sumBuysUsd")) {
                                                assets.setSumBuysUsd(obj.getString("sumBuysUsd"));
                                            }
                                            if (obj.has("sumSellsUsd")) {
                                                assets.setSumSellsUsd(obj.getString("sumSellsUsd"));
                                            }
                                            if (obj.has("avgPriceUsd")) {
                                                assets.setAvgPriceUsd(obj.getString("avgPriceUsd"));
                                            }
                                            // Both lists are appended together and only after the
                                            // whole asset has parsed, so the same index refers to
                                            // the same coin in both.
                                            assetsArrayList.add(assets);
                                            assetsCoinList.add(assets.getShortName());


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Charts and sorting run only after the full list is built.
                                    // Sorting happens here so the adapter created below receives
                                    // the list already in currentSort order.
                                    refreshChange24hFromAssets(content);
                                    refreshChart();
                                    refreshPieChart();
                                    sortAssetsList(currentSort);
                                    // Relies on the paging reset made at the start of this
                                    // response.
                                    loadPortfolioTransactions(true);
                                } else {
                                    cardEmpty.setVisibility(View.VISIBLE);
                                    cardBalance.setVisibility(View.GONE);
                                    cardChart.setVisibility(View.GONE);
                                    cardAssets.setVisibility(View.GONE);
                                    addAssets.setVisibility(View.GONE);
                                    return;
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }

                            try {
                                // A new adapter is created on every successful load because
                                // assetsArrayList is a new list each time. A one-column grid is
                                // used, and nested scrolling is turned off.
                                portfoAssetsAdapter = new PortfoAssetsAdapter(PortfoActivity.this, assetsArrayList, false);
                                GridLayoutManager layoutManager = new GridLayoutManager(PortfoActivity.this, 1);
                                recyclerAssets.setLayoutManager(layoutManager);
                                recyclerAssets.setAdapter(portfoAssetsAdapter);
                                recyclerAssets.setNestedScrollingEnabled(false);
                            } catch (Exception e) {
                            }

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request only the loading animation is hidden. Previously shown data
                // stays on screen.
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // Logged-in users send their user token; everyone else sends the general app
                // token. The "local" header carries the app language.
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

}
