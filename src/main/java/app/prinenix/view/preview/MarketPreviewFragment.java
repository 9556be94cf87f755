/*
 * Shows a market tab that lists tradable coins and opens an order sheet for a chosen coin. On view
 * creation it requests the futures config, caching the config, game id and a derived available
 * balance, and separately loads market coins, which are filtered by league rank, capped at 30 and
 * rendered as rows. If the coin request fails, a hard-coded sample list is shown instead. Tapping
 * a row or the new-order button goes through openOrderSheet, which needs the cached config and
 * game id and fetches the config first when they are still missing. All shared fields are written
 * from asynchronous callbacks that first check the fragment is still added.
 */
package app.prinenix.view.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.helper.FuturesApi;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LeagueRankRules;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.UiToast;
import app.prinenix.model.FuturesConfig;
import app.prinenix.model.FuturesPosition;
import app.prinenix.model.MarketCoin;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

/**
 * تب بازار (UI).
 * لیست حداکثر ۳۰ ارز قابل معامله + باز کردن شیت سفارش.
 */
public class MarketPreviewFragment extends Fragment {

    /**
     * Null until a config callback succeeds; openOrderSheet treats null or empty as not loaded.
     */
    private String gameId = null;
    private FuturesConfig config = null;
    /**
     * Default used until a config or positions callback overwrites it.
     */
    private double availableBalance = 1000.0;

    private LinearLayout marketListView;
    /**
     * Replaced by a copy on each render; the new-order button opens its first entry.
     */
    private List<MarketCoin> marketCoins = new ArrayList<>();

    /**
     * Sample rows read positionally by sampleCoins: name, symbol, slug, price label, change label,
     * and "up" or any other value for a falling coin.
     */
    private static String[][] coins() {
        return new String[][]{
                {Lang.t("بیت‌کوین", "Bitcoin"), "BTC", "bitcoin", "$66,775", "+0.8%", "up"},
                {Lang.t("اتریوم", "Ethereum"), "ETH", "ethereum", "$2,003", "-1.2%", "down"},
                {Lang.t("سولانا", "Solana"), "SOL", "solana", "$125.84", "+3.1%", "up"},
                {Lang.t("ریپل", "XRP"), "XRP", "ripple", "$0.52", "-0.4%", "down"},
                {Lang.t("کاردانو", "Cardano"), "ADA", "cardano", "$0.45", "+1.5%", "up"},
        };
    }

    private void toast(String m) {
        UiToast.show(getContext(), m);
    }

    /**
     * Keeps only digits, dots and minus signs, so "$66,775" gives 66775.0 and "-1.2%" gives -1.2;
     * null or anything still unparsable, such as an empty result, gives 0.
     */
    private static double parseMoney(String s) {
        if (s == null) return 0;
        try {
            return Double.parseDouble(s.replaceAll("[^0-9.\\-]", ""));
        } catch (Exception ignored) {
            return 0;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.preview_tab_market, container, false);
        Ltr.mirror(v);

        ((TextView) v.findViewById(R.id.section_title))
                .setText(Lang.t("بازار — یک ارز انتخاب کن", "Market — pick a coin"));
        // The section action group is not used on this tab, so it is hidden.
        v.findViewById(R.id.section_action_group).setVisibility(View.GONE);

        FuturesApi.getConfig(new FuturesApi.Callback<FuturesConfig>() {
            @Override
            public void onSuccess(FuturesConfig c) {
                // Callbacks can arrive after the fragment is detached; such late results are
                // dropped.
                if (!isAdded()) return;
                config = c;
                gameId = c.gameId;
                double eq = parseMoney(c.currentUsd);
                double avail = parseMoney(c.availableUsd);
                // موجودی از مقادیر کانفیگ گرفته می‌شود؛ لیست پوزیشن‌ها استفاده نمی‌شود
                FuturesApi.getPositions(c.gameId, false, new FuturesApi.Callback<java.util.List<FuturesPosition>>() {
                    @Override
                    public void onSuccess(java.util.List<FuturesPosition> positions) {
                        if (!isAdded()) return;
                        // Positive available funds win, else equity clamped at zero: availableUsd
                        // "0" with currentUsd "$-50" gives 0 here.
                        availableBalance = avail > 0 ? avail : Math.max(0, eq);
                    }

                    @Override
                    public void onError(String message) {
                        if (!isAdded()) return;
                        // Same choice without the clamp, so the same inputs give -50 when the
                        // positions request fails.
                        availableBalance = avail > 0 ? avail : eq;
                    }
                });
            }

            // Config failures are silent here; config stays null, so a later order attempt fetches
            // it again.
            @Override
            public void onError(String message) {
            }
        });

        marketListView = v.findViewById(R.id.market_list);
        // Must follow the marketListView assignment, because renderCoins returns early while it is
        // null.
        loadMarket();

        MaterialButton newOrder = v.findViewById(R.id.market_new_order);
        newOrder.setOnClickListener(b -> {
            if (!marketCoins.isEmpty()) {
                openOrderSheet(marketCoins.get(0));
            } else {
                // coins() always yields five rows, so fb.get(0) has an entry.
                List<MarketCoin> fb = sampleCoins();
                renderCoins(fb);
                openOrderSheet(fb.get(0));
            }
        });

        return v;
    }

    private void loadMarket() {
        FuturesApi.getMarketCoins(new FuturesApi.Callback<List<MarketCoin>>() {
            @Override
            public void onSuccess(List<MarketCoin> list) {
                if (!isAdded()) return;
                List<MarketCoin> filtered = filterTradable(list);
                // For 45 tradable coins only the first 30 are kept; subList is a view, which
                // renderCoins copies.
                List<MarketCoin> show = filtered.size() > 30
                        ? filtered.subList(0, 30) : filtered;
                renderCoins(show);
            }

            @Override
            public void onError(String m) {
                if (!isAdded()) return;
                toast(m);
                // Samples keep the list from staying empty after a failed load.
                renderCoins(sampleCoins());
            }
        });
    }

    /**
     * Null input gives an empty list; null entries and coins failing the rank rule are dropped,
     * and order is kept.
     */
    private static List<MarketCoin> filterTradable(List<MarketCoin> in) {
        List<MarketCoin> out = new ArrayList<>();
        if (in == null) return out;
        for (MarketCoin c : in) {
            if (c != null && LeagueRankRules.isTradableForOpen(c.rank)) out.add(c);
        }
        return out;
    }

    private void renderCoins(List<MarketCoin> list) {
        if (!isAdded() || marketListView == null || getContext() == null) return;
        marketCoins = new ArrayList<>(list);
        // Clears earlier rows so repeated renders do not stack.
        marketListView.removeAllViews();
        LayoutInflater inf = LayoutInflater.from(getContext());
        for (int i = 0; i < list.size(); i++) {
            MarketCoin coin = list.get(i);
            View row = inf.inflate(R.layout.component_price_row, marketListView, false);
            Ltr.mirror(row);
            ((TextView) row.findViewById(R.id.coin_name)).setText(coin.name);
            ((TextView) row.findViewById(R.id.coin_symbol)).setText(coin.symbol);
            ((TextView) row.findViewById(R.id.coin_price)).setText(coin.priceLabel);
            applyChange((TextView) row.findViewById(R.id.coin_change), coin.changeLabel, coin.up);

            ImageView icon = row.findViewById(R.id.coin_icon);
            // A non-empty URL loads through Glide tied to this fragment; otherwise the icon gets a
            // tinted circle background.
            if (!coin.imageUrl.isEmpty()) {
                Glide.with(this).load(coin.imageUrl).thumbnail(1f).into(icon);
            } else {
                icon.setBackgroundResource(R.drawable.ds_bg_circle_brand_tint);
            }
            row.setOnClickListener(v -> openOrderSheet(coin));
            marketListView.addView(row);
            // Dividers go only between rows, so n coins get n-1 dividers.
            if (i < list.size() - 1) addDivider(marketListView);
        }
    }

    private List<MarketCoin> sampleCoins() {
        List<MarketCoin> out = new ArrayList<>();
        for (String[] c : coins()) {
            MarketCoin m = new MarketCoin();
            m.name = c[0];
            m.symbol = c[1];
            m.slug = c[2];
            m.priceLabel = c[3];
            m.changeLabel = c[4];
            m.up = c[5].equals("up");
            m.priceUsd = parseMoney(c[3]);
            out.add(m);
        }
        return out;
    }

    private void addDivider(LinearLayout container) {
        View divider = new View(getContext());
        // One density-independent pixel rounded to whole pixels: density 2.75 gives a 3 px line.
        int h = Math.round(getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams p =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        int margin = getResources().getDimensionPixelSize(R.dimen.ds_screen_margin);
        p.setMargins(margin, 0, margin, 0);
        divider.setLayoutParams(p);
        divider.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.ds_divider));
        container.addView(divider);
    }

    /**
     * The up flag picks both the pill background and the text colour.
     */
    private void applyChange(TextView badge, String label, boolean up) {
        badge.setText(label);
        badge.setBackgroundResource(up ? R.drawable.ds_bg_pill_up : R.drawable.ds_bg_pill_down);
        badge.setTextColor(ContextCompat.getColor(requireContext(),
                up ? R.color.ds_up : R.color.ds_down));
    }

    /**
     * Null prefill does nothing; a coin failing the rank rule shows the over-rank message instead
     * of the sheet.
     */
    private void openOrderSheet(@Nullable MarketCoin prefill) {
        if (!isAdded() || getContext() == null) return;
        if (prefill == null) return;
        if (!LeagueRankRules.isTradableForOpen(prefill.rank)) {
            toast(LeagueRankRules.overRankMessage());
            return;
        }
        if (config == null || gameId == null || gameId.isEmpty()) {
            toast(Lang.t("در حال دریافت اطلاعات لیگ…", "Loading league data…"));
            FuturesApi.getConfig(new FuturesApi.Callback<FuturesConfig>() {
                @Override
                public void onSuccess(FuturesConfig c) {
                    if (!isAdded()) return;
                    config = c;
                    gameId = c.gameId;
                    double bal = parseMoney(c.availableUsd);
                    // A zero or negative availableUsd leaves the current availableBalance in place
                    // rather than overwriting it.
                    if (bal > 0) availableBalance = bal;
                    FuturesOrderSheet.showOrderSheet(
                            MarketPreviewFragment.this, gameId, config, availableBalance,
                            prefill, null);
                }

                @Override
                public void onError(String m) {
                    toast(m);
                }
            });
            return;
        }
        // With config and game id cached, the sheet opens at once with the current balance.
        FuturesOrderSheet.showOrderSheet(
                this, gameId, config, availableBalance, prefill, null);
    }

}
