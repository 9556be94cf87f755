/*
 * Shows one portfolio coin passed as a Crypto in the "item" extra: a header, summary rows read
 * from that object, and a list of the coin's trades. It fetches the trade list page by page and
 * lets the user delete all trades for the coin. Trades are found by reading portfolio/trades pages
 * in sequence from page 1, keeping only rows whose "coin" equals the asset's short name, and
 * appending them to the list the adapter shows. Numbers go through num(), and values that are null
 * or the text "null" are shown as empty through safe(). The reset posts the coin and closes the
 * screen on status "200".
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;
import app.prinenix.view.adapter.PortfoTransactionAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One coin of the personal portfolio (extra "item", a Crypto asset row): holdings, value, average
 * buy price and profit, the coin's trades, and removing all of them. Built in code.
 */
public class SingleCoinPortfoActivity extends AppCompatActivity {

    /**
     * Set once in onCreate. Every request and summary row reads it afterwards.
     */
    private Crypto asset;
    /**
     * The same list instance is given to the adapter, so getTrades adds rows here and then calls
     * notifyDataSetChanged instead of passing a new list.
     */
    private final ArrayList<Crypto> trades = new ArrayList<>();
    private PortfoTransactionAdapter adapter;
    private TextView emptyText;
    private int textColor;
    /**
     * Groups thousands and keeps at most two decimals. Examples: 1234.567 gives "1,234.57", and
     * 0.004 gives "0".
     */
    private final DecimalFormat df = new DecimalFormat("#,###.##");

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        asset = (Crypto) getIntent().getSerializableExtra("item");
        // Without an asset the screen has nothing to show, so it closes before any view or request
        // is made.
        if (asset == null) {
            finish();
            return;
        }
        boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();
        // Must be set before the first text() call, because text() copies textColor into every
        // TextView it creates.
        textColor = getResources().getColor(dark ? R.color.white : R.color.colorPrimary);
        int pad = dp(16);

        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(getResources().getColor(dark ? R.color.darkestGray : R.color.white));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        scroll.addView(root);

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = text(Lang.isFa() ? "→" : "←", 22);
        back.setPadding(0, 0, pad, 0);
        back.setOnClickListener(v -> finish());
        header.addView(back);
        ImageView icon = new ImageView(this);
        header.addView(icon, new LinearLayout.LayoutParams(dp(32), dp(32)));
        if (asset.getIcon() != null && !asset.getIcon().isEmpty()) Glide.with(this).load(asset.getIcon()).into(icon);
        TextView title = text(" " + safe(asset.getName()) + " (" + safe(asset.getSymbol()).toUpperCase() + ")", 18);
        header.addView(title);
        root.addView(header);

        root.addView(row(Lang.t("موجودی", "Holdings"), num(asset.getTotalAmountCoin()) + " " + safe(asset.getSymbol()).toUpperCase()));
        root.addView(row(Lang.t("ارزش فعلی", "Current value"), "$" + num(asset.getCurrentValueUsd())));
        root.addView(row(Lang.t("قیمت فعلی", "Current price"), "$" + num(asset.getPriceUsd())));
        root.addView(row(Lang.t("میانگین خرید", "Average buy price"), "$" + num(asset.getAvgPriceUsd())));
        root.addView(row(Lang.t("مجموع خرید", "Total bought"), "$" + num(asset.getSumBuysUsd())));
        root.addView(row(Lang.t("مجموع فروش", "Total sold"), "$" + num(asset.getSumSellsUsd())));
        TextView profit = row(Lang.t("سود / زیان", "Profit / loss"),
                "$" + num(asset.getBenefit()) + "  (" + num(asset.getBenefitPercent()) + "%)");
        try {
            // Green when the benefit is zero or more, red when it is negative. If the value can't
            // be parsed as a number, the row keeps the normal textColor.
            profit.setTextColor(getResources().getColor(Double.parseDouble(asset.getBenefit()) >= 0 ? R.color.ds_up : R.color.ds_down));
        } catch (Exception ignored) {
        }
        root.addView(profit);

        TextView tradesTitle = text(Lang.t("معاملات این ارز", "Trades of this coin"), 16);
        tradesTitle.setPadding(0, pad, 0, pad / 2);
        root.addView(tradesTitle);
        emptyText = text(Lang.t("در حال دریافت…", "Loading…"), 14);
        root.addView(emptyText);
        RecyclerView list = new RecyclerView(this);
        // Turning off nested scrolling lets the list scroll together with the outer ScrollView
        // instead of on its own.
        list.setNestedScrollingEnabled(false);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PortfoTransactionAdapter(this, trades, asset.getPriceUsd(), false, false);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button reset = new Button(this);
        reset.setText(Lang.t("حذف همه معاملات این ارز", "Delete all trades of this coin"));
        reset.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(Lang.t("همه معاملات این ارز از سبد حذف شود؟", "Remove all trades of this coin from your portfolio?"))
                .setPositiveButton(Lang.t("حذف", "Delete"), (d, w) -> resetTrades())
                .setNegativeButton(Lang.t("انصراف", "Cancel"), null)
                .show());
        root.addView(reset);

        setContentView(scroll);
        // Paging starts at 1. Each later page is requested only after the previous reply has been
        // handled, so rows are added in page order.
        getTrades(1);
    }

    /** Reads the trade pages and keeps this coin's rows; an empty page ends the paging. */
    private void getTrades(final int page) {
        String url = ServerUrls.URL + "portfolio/trades?timeframe=all&pageId=" + page;
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Once the activity is finishing, the replies stop touching its views and
                        // stop requesting further pages.
                        if (isFinishing()) return;
                        JSONArray rows = null;
                        JSONObject content = response.optJSONObject("content");
                        if (content != null) rows = content.optJSONArray("rows");
                        // Paging stops at the first page with no rows, a missing content or rows
                        // value, or page 20. Example: when page 19 has rows, page 20 is still
                        // requested, but its rows are ignored and showEmpty runs.
                        if (rows != null && rows.length() > 0 && page < 20) {
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject r = rows.optJSONObject(i);
                                // Rows are compared with the asset's short name. Rows for other
                                // coins, and entries that aren't objects, are skipped.
                                if (r == null || !safe(asset.getShortName()).equals(r.optString("coin"))) continue;
                                Crypto t = new Crypto();
                                t.setId(r.optString("id", ""));
                                t.setShortName(r.optString("coin", ""));
                                t.setTransType(r.optString("transType", ""));
                                t.setTransDate(r.optString("transDate", ""));
                                t.setTotalAmountCoin(r.optString("amount", ""));
                                t.setPriceUsd(r.optString("priceUsd", ""));
                                trades.add(t);
                            }
                            adapter.notifyDataSetChanged();
                            getTrades(page + 1);
                        } else {
                            showEmpty();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) return;
                // A failed page shows errorec and paging stops there. The trades already collected
                // stay in the list.
                emptyText.setText(R.string.errorec);
                emptyText.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    private void showEmpty() {
        emptyText.setText(Lang.t("معامله‌ای ثبت نشده است.", "No trades yet."));
        // The placeholder is always rewritten, but it stays visible only when no trade matched
        // across all pages.
        emptyText.setVisibility(trades.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void resetTrades() {
        StringRequest req = new StringRequest(Request.Method.POST, ServerUrls.URL + "portfolio/reset-trades/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Only a JSON reply with status "200" closes the screen. Any other
                            // status, unparsable text or network error shows errorec and the
                            // screen stays open.
                            if ("200".equals(new JSONObject(response).optString("status"))) {
                                Toast.makeText(SingleCoinPortfoActivity.this, Lang.t("معاملات حذف شد.", "Trades removed."), Toast.LENGTH_LONG).show();
                                finish();
                                return;
                            }
                        } catch (Exception ignored) {
                        }
                        Toast.makeText(SingleCoinPortfoActivity.this, R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SingleCoinPortfoActivity.this, R.string.errorec, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the coin's short name is sent, so the deletion covers that coin's trades
                // and no others.
                params.put("coin", safe(asset.getShortName()));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    private Map<String, String> headers() {
        Map<String, String> h = new HashMap<>();
        // Unlike Signup, these requests send the stored user token.
        h.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
        h.put("local", AppController.getInstance().getPrefManger().getAppLang());
        return h;
    }

    private TextView row(String label, String value) {
        // Joins the label and value with a colon and two spaces, then adds 6 dp of vertical
        // padding.
        TextView t = text(label + ":  " + value, 15);
        t.setPadding(0, dp(6), 0, dp(6));
        return t;
    }

    private TextView text(String s, int sp) {
        TextView t = new TextView(this);
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(textColor);
        return t;
    }

    private String num(String s) {
        try {
            return df.format(Double.parseDouble(s));
        } catch (Exception e) {
            // Non-numeric text is shown as it is, except that null or the text "null" becomes
            // empty.
            return safe(s);
        }
    }

    private static String safe(String s) {
        return s == null || "null".equals(s) ? "" : s;
    }

    private int dp(int v) {
        // Truncates toward zero. Example: 16 dp at density 1.5 gives 24 px.
        return (int) (v * getResources().getDisplayMetrics().density);
    }
}
