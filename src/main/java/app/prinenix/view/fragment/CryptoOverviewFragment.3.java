package app.prinenix.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.DsTypeface;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.CategoryCoinsActivity;
import app.prinenix.view.activity.SingleCrypto;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class CryptoOverviewFragment extends Fragment {

    Crypto crypto;

    TextView volMcapRatio, volMcapSub, supplyTile, supplyTileSub, mcapSub, volSub, toman, priceNow, changePillLabel, changePillAmount, changePillPercent;
    private TextView category;
    private TextView priceToman;

    View changePill, priceHeroSection, categoryLayout, statTileVol, statTileMcap, statTileRatio, statTileSupply;
    ImageView changePillArrow;

    LinearLayout coinCategoryChips;

    HorizontalScrollView categoryChipsScroll;

    NestedScrollView content;

    EditText usdAmount;
    String cryptoCurrency;

    boolean lastChangeUp = true;

    DecimalFormat df0;
    DecimalFormat df2;

    private final Handler livePriceHandler = new Handler(Looper.getMainLooper());
    private final Runnable livePriceRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPriceLive();
            // The runnable reschedules itself, so the 11-second loop runs until
            // stopLivePriceRefresh removes it.
            livePriceHandler.postDelayed(this, 11000L);
        }
    };

    private void startLivePriceRefresh() {
        // Removing pending callbacks first means a repeated start restarts the single loop instead
        // of adding a second one.
        livePriceHandler.removeCallbacks(livePriceRefreshRunnable);
        livePriceHandler.postDelayed(livePriceRefreshRunnable, 11000L);
    }

    private void stopLivePriceRefresh() {
        livePriceHandler.removeCallbacks(livePriceRefreshRunnable);
    }

    private void refreshPriceLive() {
        if (!isAdded() || crypto == null || crypto.getShortName() == null || crypto.getShortName().isEmpty()) return;
        String shortName = crypto.getShortName();
        String url = ServerUrls.URL + "chart-list/prices?coins=" + shortName;
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            // A response can arrive after the fragment has detached or its view is gone; it is
            // dropped then.
            if (!isAdded() || getView() == null) return;
            try {
                JSONArray arr = response.getJSONArray("content");
                // Only the first entry is read; an empty list leaves the shown price unchanged.
                if (arr.length() == 0) return;
                JSONObject item = arr.getJSONObject(0);
                double priceUsd = Double.parseDouble(item.getString("priceUsd"));
                updateLiveUsdPrice(priceUsd);
            } catch (Exception ignored) {}
        }, error -> {
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    private void updateLiveUsdPrice(double usd) {
        // NaN, infinite and negative prices are ignored. A null priceNow means the views are not
        // bound yet.
        if (!Double.isFinite(usd) || usd < 0 || priceNow == null) return;
        crypto.setPriceUsd(String.valueOf(usd));
        DecimalFormat df = new DecimalFormat();
        // Smaller prices get more fraction digits so significant figures still show. For example,
        // 0.005 gets 5 digits, 250 gets 2, and a price of 0 falls through to 9.
        int maxFd = usd > 100 ? 2 : usd > 1 ? 3 : usd > 0.01 ? 4 : usd > 0.001 ? 5 : usd > 0.0001 ? 6 : usd > 0.00001 ? 7 : usd > 0.000001 ? 8 : 9;
        df.setMaximumFractionDigits(maxFd);
        priceNow.setText("$"+df.format(usd));

        double priceToman = AppController.getInstance().getPrefManger().getDollarPrice() * usd;
        if (this.priceToman != null) {
            this.priceToman.setText(df0.format(priceToman) + Lang.t(" تومان", " IRT"));
        }
        if (toman != null) {
            toman.setText(df0.format(priceToman) + Lang.t(" تومان", " IRT"));
        }

        // The amount field is not overwritten while the user is typing in it.
        if (usdAmount != null && !usdAmount.hasFocus()) {
            usdAmount.setText(df.format(usd));
        }

        try {
            // If the stored percent cannot be parsed, the pill keeps its old text, but the range
            // below is still refreshed.
            double changePct = Double.parseDouble(crypto.getChangePercent24HrUsd());
            applyChangePill(usd, changePct, "$");
        } catch (Exception ignored) {}

        updateRange24();

        Context context = getActivity();
        if (context instanceof SingleCrypto && content != null && priceHeroSection != null) {
            int scrollY = content.getScrollY();
            // Both values are in pixels. The toolbar switches to the compact price once scrolling
            // passes 40 px above the bottom of the price section.
            int threshold = priceHeroSection.getHeight() - 40;
            ((SingleCrypto) context).setToolbarPriceCompact(scrollY > threshold, priceNow.getText().toString(), changePillPercent != null ? changePillPercent.getText().toString() : "", lastChangeUp);
        }
    }

    private void applyChangePill(double typePrice, double change, String currency) {
        if (changePill == null || changePillAmount == null || changePillPercent == null) return;
        // A change of exactly 0 counts as up and is shown with the up styling.
        boolean up = change >= 0;
        this.lastChangeUp = up;
        // Absolute 24h change derived from the current price and the percentage change
        double changeFraction = change / 100.0;
        // Example: price 110 with a +10% change gives 110 × 0.1 / 1.1 = 10, the move from
        // yesterday's 100. A change of exactly -100% divides by zero, and formatChangeAmount turns
        // that infinite result into "0".
        double absChangeAmount = Math.abs(typePrice * changeFraction / (changeFraction + 1.0));
        // Only "+" is added here, since a negative value already formats with its own minus sign.
        String percentStr = (up ? "+" : "") + df2.format(change) + "%";
        if (changePillLabel != null) changePillLabel.setText(R.string.coin_today);
        changePillAmount.setText((up ? "+" : "-") + currency + formatChangeAmount(absChangeAmount));
        changePillPercent.setText(percentStr);
        changePill.setBackgroundResource(up ? R.drawable.ds_coin_change_pill_up : R.drawable.ds_coin_change_pill_down);
        int pillTextColor = getResources().getColor(up ? R.color.ds_up : R.color.ds_down);
        if (changePillLabel != null) changePillLabel.setTextColor(pillTextColor);
        changePillAmount.setTextColor(pillTextColor);
        changePillPercent.setTextColor(pillTextColor);
        if (changePillArrow != null) {
            changePillArrow.setImageResource(up ? R.drawable.ds_ic_arrow_up : R.drawable.ds_ic_arrow_down);
            changePillArrow.setColorFilter(pillTextColor);
        }
    }

    private static String formatChangeAmount(double amount) {
        // Zero, negative and non-finite amounts all show as "0".
        if (!Double.isFinite(amount) || amount <= 0) return "0";
        DecimalFormat df = new DecimalFormat();
        // US symbols keep "." as the decimal separator whatever the device locale.
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        // Grouping is used only from 1000 up, e.g. 1234.5 becomes "1,234.5" while 999.5 stays
        // "999.5".
        df.setGroupingUsed(amount >= 1000);
        // Minimum digits keep small amounts aligned, e.g. 5 becomes "5.00" and 0.0345 becomes
        // "0.0345".
        if (amount >= 100) {
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(0);
        } else if (amount >= 1) {
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(2);
        } else if (amount >= 0.01) {
            df.setMaximumFractionDigits(4);
            df.setMinimumFractionDigits(2);
        } else if (amount >= 0.001) {
            df.setMaximumFractionDigits(5);
            df.setMinimumFractionDigits(3);
        } else if (amount >= 0.0001) {
            df.setMaximumFractionDigits(6);
            df.setMinimumFractionDigits(4);
        } else if (amount >= 0.00001) {
            df.setMaximumFractionDigits(7);
            df.setMinimumFractionDigits(5);
        } else {
            df.setMaximumFractionDigits(8);
            df.setMinimumFractionDigits(5);
        }
        return df.format(amount);
    }

    private int currencySpinnerPosition() {
        // equalsIgnoreCase is false for null, so a null or unknown currency maps to position 0.
        if ("btc".equalsIgnoreCase(cryptoCurrency)) return 1;
        if ("eth".equalsIgnoreCase(cryptoCurrency)) return 2;
        if ("irr".equalsIgnoreCase(cryptoCurrency)) return 3;
        return 0;
    }

    /**
     * Returns null when no percentage can be given: no usable max supply, the literal "null", or
     * supply above max. Example: 19.5M of 21M rounds to 93.
     */
    private Integer calculateSupplyPercent(double supply, String maxSupplyStr) {
        if (!Double.isFinite(supply) || supply < 0 || maxSupplyStr == null || maxSupplyStr.trim().isEmpty() || "null".equalsIgnoreCase(maxSupplyStr)) return null;
        try {
            double maxSupply = Double.parseDouble(maxSupplyStr);
            if (!Double.isFinite(maxSupply) || maxSupply <= 0 || supply > maxSupply) return null;
            return (int) Math.round(supply / maxSupply * 100);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private boolean bindCategoriesFromCoin() {
        if (categoryLayout == null || crypto == null) return false;
        ArrayList<String> ids = crypto.getCategoryIds();
        String names = crypto.getCategories();
        if (ids == null || ids.isEmpty() || names == null || names.trim().isEmpty()) return false;
        // Names are split on commas and their surrounding spaces, then paired with ids by index.
        // Entries beyond the shorter list are dropped.
        String[] nameParts = names.split("\\s*,\\s*");
        if (nameParts.length == 0) return false;

        ArrayList<String> categoryIds = new ArrayList<>();
        ArrayList<String> categoryNames = new ArrayList<>();
        for (int i = 0; i < Math.min(ids.size(), nameParts.length); i++) {
            String id = ids.get(i);
            String name = nameParts[i] == null ? "" : nameParts[i].trim();
            if (id != null && !id.trim().isEmpty() && !name.isEmpty()) {
                categoryIds.add(id);
                categoryNames.add(name);
            }
        }
        return showCategoryChips(categoryIds, categoryNames);
    }

    private boolean showCategoryChips(List<String> ids, List<String> names) {
        if (coinCategoryChips == null || categoryLayout == null || ids == null || names == null) return false;
        int count = Math.min(ids.size(), names.size());
        if (count == 0) return false;
        // Old chips are cleared first so that a second call, such as after the categories request,
        // replaces the chips instead of duplicating them.
        coinCategoryChips.removeAllViews();

        float density = getResources().getDisplayMetrics().density;
        // dp values are converted to pixels and truncated toward zero.
        int hp = (int) (12 * density);
        int vp = (int) (7 * density);
        int gap = (int) (8 * density);
        for (int i = 0; i < count; i++) {
            String categoryId = ids.get(i);
            String categoryName = names.get(i);
            if (categoryId == null || categoryId.trim().isEmpty() || categoryName == null || categoryName.trim().isEmpty()) continue;

            TextView chip = new TextView(getContext());
            chip.setText(categoryName.trim());
            chip.setTextColor(getResources().getColor(R.color.ds_brand));
            chip.setTextSize(12);
            chip.setGravity(Gravity.CENTER);
            chip.setMaxLines(1);
            DsTypeface.chip(chip, true);
            chip.setMinHeight((int) (34 * density));
            chip.setPadding(hp, vp, hp, vp);
            chip.setBackgroundResource(R.drawable.ds_coin_category_chip);
            chip.setClickable(true);
            chip.setFocusable(true);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd(gap);
            chip.setLayoutParams(lp);
            chip.setOnClickListener(v -> {
                Context context = getActivity();
                if (context == null) return;
                Intent intent = new Intent(context, CategoryCoinsActivity.class);
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("categoryTitle", categoryName);
                startActivity(intent);
            });
            coinCategoryChips.addView(chip);
        }
        // If every pair was skipped, the category section keeps its current visibility and false
        // is returned.
        if (coinCategoryChips.getChildCount() == 0) return false;
        categoryLayout.setVisibility(View.VISIBLE);
        alignRtlCarousel(categoryChipsScroll);
        return true;
    }

    private void loadCoinCategories() {
        if (category == null || categoryLayout == null || crypto == null
                || crypto.getShortName() == null || crypto.getShortName().trim().isEmpty()) {
            return;
        }
        // The short name is URL-encoded because it goes into the query string.
        String url = ServerUrls.URL + "categories?coin=" + Uri.encode(crypto.getShortName());
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            if (!isAdded() || category == null || categoryLayout == null) return;
            JSONArray arr = response.optJSONArray("content");
            if (arr == null || arr.length() == 0) return;
            ArrayList<String> ids = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o == null) continue;
                String id = o.optString("categoryId", "").trim();
                if (id.isEmpty()) continue;
                String name = categoryDisplayName(o);
                if (!name.isEmpty()) {
                    ids.add(id);
                    names.add(name);
                }
            }
            showCategoryChips(ids, names);
        }, error -> Log.w("CryptoOverview", "coin categories request failed", error)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String token = AppController.getInstance().getPrefManger().getLogin()
                        ? AppController.getInstance().getPrefManger().getUserToken()
                        : AppController.getInstance().getPrefManger().getToken();
                headers.put("Authorization", "Bearer " + token);
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    private String categoryDisplayName(JSONObject o) {
        String lang = AppController.getInstance().getPrefManger().getAppLang();
        String name = "";
        // nameFa is tried only for the "fa" language. Otherwise "name" is used, falling back to
        // the categoryId.
        if ("fa".equals(lang)) {
            name = o.optString("nameFa", "");
        } else {
            name = "";
        }
        // A literal "null" string from the server counts as no name.
        if (!name.trim().isEmpty() && !"null".equalsIgnoreCase(name)) {
            return name;
        }
        return o.optString("name", o.optString("categoryId", "")).trim();
    }

    private void updateDerivedStatTiles() {
        try {
            // Example: volume 5e9 against a cap of 1e11 shows 5%. With a cap of 0 or less, the
            // ratio tile is left as it was.
            if (volMcapRatio != null || volMcapSub != null || volSub != null) {
                double vol = Double.parseDouble(crypto.getVolumeUsd24Hr());
                double cap = Double.parseDouble(crypto.getMarketCapUsd());
                if (cap > 0) {
                    String ratio = df2.format(vol / cap * 100) + "%";
                    if (volMcapRatio != null) volMcapRatio.setText(faDigits(ratio));
                    if (volMcapSub != null) volMcapSub.setVisibility(View.INVISIBLE);
                    if (volSub != null) volSub.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception ignored) {}

        try {
            if (mcapSub != null) mcapSub.setVisibility(View.INVISIBLE);
        } catch (Exception ignored) {}

        try {
            if (supplyTile != null) {
                double supply = Double.parseDouble(crypto.getSupply());
                // A null symbol or supply ends this block, leaving both the supply tile and its
                // sub-line unchanged.
                supplyTile.setText(truncateNumber(supply) + " " + crypto.getSymbol().toUpperCase());
                Integer supplyPercent = calculateSupplyPercent(supply, crypto.getMaxSupply());
                if (supplyTileSub != null) {
                    if (supplyPercent == null) {
                        supplyTileSub.setVisibility(View.INVISIBLE);
                    } else {
                        supplyTileSub.setVisibility(View.VISIBLE);
                        supplyTileSub.setText(faDigits(supplyPercent + "% " + getString(R.string.coin_supply_mined)));
                        DsTypeface.bold(supplyTileSub);
                    }
                }
            }
        } catch (Exception ignored) {}

        equalizeStatTiles();
        updateRange24();
    }

    private void equalizeStatTiles() {
        // Each tile is reset to WRAP_CONTENT first so it can measure its natural height again;
        // otherwise a height fixed on an earlier pass would keep the tallest tile from ever
        // shrinking.
        final View[] tiles = new View[]{statTileVol, statTileMcap, statTileRatio, statTileSupply};
        View anchor = null;
        for (View tile : tiles) {
            if (tile == null) continue;
            ViewGroup.LayoutParams lp = tile.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tile.setLayoutParams(lp);
            if (anchor == null) anchor = tile;
        }
        if (anchor == null) return;
        // After layout, give every tile the height of the tallest one
        anchor.post(() -> {
            int max = 0;
            for (View tile : tiles) {
                if (tile != null) max = Math.max(max, tile.getHeight());
            }
            // Before the first layout every height is 0, so nothing is fixed and the tiles stay
            // wrap-content.
            if (max <= 0) return;
            for (View tile : tiles) {
                if (tile == null) continue;
                ViewGroup.LayoutParams lp = tile.getLayoutParams();
                lp.height = max;
                tile.setLayoutParams(lp);
            }
        });
    }

    private void alignRtlCarousel(View v) {
        if (!(v instanceof HorizontalScrollView)) return;
        HorizontalScrollView hsv = (HorizontalScrollView) v;
        // The carousel and its first child are forced to RTL whatever the app language, and the
        // chips are gravity-started within it.
        hsv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        if (hsv.getChildCount() > 0) {
            View child = hsv.getChildAt(0);
            child.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (child instanceof LinearLayout) {
                ((LinearLayout) child).setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
        }
        // The scroll is posted so it runs after the newly added chips have been laid out.
        hsv.post(() -> hsv.scrollTo(0, 0));
    }
}
