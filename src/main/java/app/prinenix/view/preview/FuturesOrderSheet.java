package app.prinenix.view.preview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.FuturesApi;
import app.prinenix.helper.FuturesFormat;
import app.prinenix.helper.FuturesRules;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LeagueRankRules;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.MembershipBadge;
import app.prinenix.helper.MembershipCopy;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.UiToast;
import app.prinenix.model.FuturesConfig;
import app.prinenix.model.FuturesPosition;
import app.prinenix.model.MarketCoin;
import app.prinenix.view.dialog.NotEnoughGemsSheet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Holds only static entry points and helpers; the private constructor below means the class is
 * never instantiated, and every sheet keeps its state in locals, captured arrays and an OrderState
 * rather than in fields.
 */
public final class FuturesOrderSheet {

    private FuturesOrderSheet() {}

    // ── انتخاب ارز ───────────────────────────────────────────────────────────

    /** Search waits for a pause in typing and a minimum query length. */
    private static final int SEARCH_MIN_CHARS = 2;
    /**
     * Each keystroke cancels the previously posted search before posting a new one, so typing a
     * query quickly sends one request 400 ms after the last key instead of one per character.
     */
    private static final long SEARCH_DEBOUNCE_MS = 400;
    /**
     * Interval of the price poll in showOrderSheet; the first tick also waits this long, so for
     * the first five seconds the sheet shows the price carried by the coin it was opened with.
     */
    private static final long PRICE_REFRESH_MS = 5000L;

    /**
     * Opens the coin picker; onPlaced is handed through the picker to the order sheet and runs
     * only after an order is accepted. Nothing is shown when the fragment has no context yet.
     */
    public static void open(Fragment host, Runnable onPlaced) {
        Context ctx = host.getContext();
        if (ctx == null) return;
        BottomSheetDialog dialog = DsBottomSheet.create(ctx);
        View root = LayoutInflater.from(ctx).inflate(R.layout.sheet_coin_picker, null);
        Ltr.mirror(root);
        dialog.setContentView(root);
        ProgressBar loading = root.findViewById(R.id.cp_loading);
        TextView empty = root.findViewById(R.id.cp_empty);
        LinearLayout list = root.findViewById(R.id.cp_list);
        View scroll = root.findViewById(R.id.cp_scroll);
        EditText search = root.findViewById(R.id.cp_search);
        // The picker is shown before any data arrives, so its progress bar stays visible while the
        // config and coin requests run.
        dialog.show();

        // Single-element arrays are effectively final holders that the async callbacks can
        // overwrite. configRef stays null until getConfig succeeds, and a row tapped before then
        // only shows a loading toast.
        FuturesConfig[] configRef = {null};
        double[] tradableRef = {0.0};
        // Keeps the filtered, unsearched list so clearing the query below the minimum length can
        // redraw it without another request; it starts empty and is filled once the coin list
        // loads.
        List<MarketCoin>[] defaultsRef = new List[]{new ArrayList<>()};
        // Main-thread handler plus the most recently posted search runnable, kept so the next
        // keystroke can remove it before it fires.
        Handler searchHandler = new Handler(Looper.getMainLooper());
        Runnable[] pendingSearch = {null};
        int maxRank = LeagueRankRules.maxRank();

        FuturesApi.getConfig(new FuturesApi.Callback<FuturesConfig>() {
            @Override public void onSuccess(FuturesConfig c) {
                // Every async callback in this class checks isAdded first, so a response that
                // arrives after the fragment detached touches no views and opens no sheets.
                if (!host.isAdded()) return;
                configRef[0] = c;
                resolveTradable(c, tradable -> {
                    if (!host.isAdded()) return;
                    tradableRef[0] = tradable;
                });
            }
            // Without a config no order can be placed, so a config failure shows the message and
            // closes the picker even if the coin list loaded.
            @Override public void onError(String m) {
                if (!host.isAdded()) return;
                toast(host, m);
                dialog.dismiss();
            }
        });

        FuturesApi.getMarketCoins(new FuturesApi.Callback<List<MarketCoin>>() {
            // The search watcher is attached only after the default list has loaded, so typing
            // before that point triggers no search at all.
            @Override public void onSuccess(List<MarketCoin> result) {
                if (!host.isAdded()) return;
                loading.setVisibility(View.GONE);
                // The default list goes through the same filter as search results, so
                // stablecoin-like symbols and ranks that cannot be opened are hidden in both
                // views.
                defaultsRef[0] = filterByMaxRank(result, maxRank);
                renderPicker(host, ctx, list, scroll, empty, defaultsRef[0], dialog, configRef, tradableRef, onPlaced, maxRank);

                search.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override public void afterTextChanged(Editable s) {
                        // Cancelling first means a query that has just become too short, or has
                        // changed, can no longer fire a search that was queued for older text.
                        if (pendingSearch[0] != null) searchHandler.removeCallbacks(pendingSearch[0]);
                        String query = s == null ? "" : s.toString().trim();
                        // Queries shorter than SEARCH_MIN_CHARS, for example a single letter or a
                        // cleared box, redraw the default list at once with no request and no
                        // debounce delay.
                        if (query.length() < SEARCH_MIN_CHARS) {
                            loading.setVisibility(View.GONE);
                            renderPicker(host, ctx, list, scroll, empty, defaultsRef[0], dialog, configRef, tradableRef, onPlaced, maxRank);
                            return;
                        }
                        // The runnable captures this query string; it runs on the main thread
                        // after the debounce delay unless a later keystroke removed it.
                        pendingSearch[0] = () -> {
                            if (!host.isAdded()) return;
                            loading.setVisibility(View.VISIBLE);
                            empty.setVisibility(View.GONE);
                            FuturesApi.searchCoins(query, new FuturesApi.Callback<List<MarketCoin>>() {
                                @Override public void onSuccess(List<MarketCoin> hits) {
                                    // A request already in flight is not cancelled by later
                                    // typing, so a slow response for an older query could arrive
                                    // after a newer one; comparing against the box's current
                                    // trimmed text drops any such stale result.
                                    if (!host.isAdded() || !query.equals(search.getText().toString().trim())) return;
                                    loading.setVisibility(View.GONE);
                                    renderPicker(host, ctx, list, scroll, empty, filterByMaxRank(hits, maxRank), dialog, configRef, tradableRef, onPlaced, maxRank);
                                }
                                @Override public void onError(String m) {
                                    // The same staleness check guards the error path, so an old
                                    // failure cannot replace the list drawn for a newer query.
                                    if (!host.isAdded() || !query.equals(search.getText().toString().trim())) return;
                                    loading.setVisibility(View.GONE);
                                    empty.setText(m);
                                    empty.setVisibility(View.VISIBLE);
                                    scroll.setVisibility(View.GONE);
                                }
                            });
                        };
                        searchHandler.postDelayed(pendingSearch[0], SEARCH_DEBOUNCE_MS);
                    }
                });
            }
            // A failed initial load leaves the picker open with the message in place of the list;
            // no search watcher is attached in this case.
            @Override public void onError(String m) {
                if (!host.isAdded()) return;
                loading.setVisibility(View.GONE);
                empty.setText(m);
                empty.setVisibility(View.VISIBLE);
            }
        });
    }

    private interface TradableCallback { void onReady(double tradableUsd); }

    /**
     * Produces the margin the player can still commit. A positive availableUsd from the config
     * wins outright; with no game id the equity parsed from currentUsd is used; otherwise the open
     * positions are fetched and their margin and equity PnL are subtracted from equity, floored at
     * zero. Example: equity 1000, positions with margin 200 and 100 and PnL +50 and -30 give 1000
     * - 300 - 20 = 680. The callback may run synchronously or after a network round trip.
     */
    private static void resolveTradable(FuturesConfig c, TradableCallback cb) {
        final double equity = parseMoney(c.currentUsd);
        if (c.availableUsd != null) {
            double apiAvailable = parseMoney(c.availableUsd);
            // An availableUsd of zero, or one that parseMoney cannot read and so returns 0 for, is
            // treated as absent and falls through to the equity-based tiers rather than being
            // reported as an empty balance.
            if (apiAvailable > 0) {
                cb.onReady(apiAvailable);
                return;
            }
        }
        if (c.gameId == null || c.gameId.isEmpty()) {
            cb.onReady(equity);
            return;
        }
        FuturesApi.getPositions(c.gameId, false, new FuturesApi.Callback<List<FuturesPosition>>() {
            @Override public void onSuccess(List<FuturesPosition> open) {
                double margin = 0, pnl = 0;
                for (FuturesPosition p : open) {
                    margin += p.margin;
                    pnl += p.equityPnl();
                }
                // Math.max keeps the result at zero or above when margin plus PnL exceed equity,
                // so the order sheet never receives a negative tradable balance from this path.
                cb.onReady(Math.max(0, equity - margin - pnl));
            }
            @Override public void onError(String m) {
                // If positions cannot be fetched the full equity is reported instead, which can be
                // larger than what is really free when positions are open.
                cb.onReady(equity);
            }
        });
    }

    /**
     * Keeps coins whose rank LeagueRankRules allows for new positions, then drops any whose
     * lowercased symbol contains "usd", "ust" or "cdt" anywhere in it, so a symbol such as "USDC"
     * is removed along with any other symbol containing those letters. A coin with a null symbol
     * is compared as an empty string and kept.
     */
    private static List<MarketCoin> filterByMaxRank(List<MarketCoin> coins, int maxRank) {
        List<MarketCoin> out = new ArrayList<>();
        for (MarketCoin c : coins) {
            if (!LeagueRankRules.isTradableForOpen(c.rank)) continue;
            String sym = c.symbol == null ? "" : c.symbol.toLowerCase(Locale.US);
            if (sym.contains("usd") || sym.contains("ust") || sym.contains("cdt")) continue;
            out.add(c);
        }
        return out;
    }

    /**
     * Rebuilds the picker list from scratch on each call, so the default list, search results and
     * empty state never mix. At most the first 20 coins are drawn, in the order given, with a
     * divider between consecutive rows.
     */
    private static void renderPicker(Fragment host, Context ctx, LinearLayout list, View scroll, TextView empty,
                                     List<MarketCoin> coins, BottomSheetDialog dialog,
                                     FuturesConfig[] configRef, double[] tradableRef, Runnable onPlaced, int maxRank) {
        list.removeAllViews();
        // Null and empty lists both show the same "not found" text and hide the scroll area,
        // replacing any earlier error text in that view.
        if (coins == null || coins.isEmpty()) {
            empty.setText(Lang.t("ارزی پیدا نشد", "No coin found"));
            empty.setVisibility(View.VISIBLE);
            scroll.setVisibility(View.GONE);
            return;
        }
        empty.setVisibility(View.GONE);
        scroll.setVisibility(View.VISIBLE);

        // Rows are capped at 20; a search returning 35 coins draws the first 20 and the rest are
        // not reachable from the picker.
        final int max = Math.min(20, coins.size());
        LayoutInflater inf = LayoutInflater.from(ctx);
        for (int i = 0; i < max; i++) {
            MarketCoin c = coins.get(i);
            View row = inf.inflate(R.layout.component_price_row, list, false);
            Ltr.mirror(row);
            ((TextView) row.findViewById(R.id.coin_name)).setText(c.name);
            ((TextView) row.findViewById(R.id.coin_symbol)).setText(c.symbol);
            ((TextView) row.findViewById(R.id.coin_price)).setText(PersianNum.fa(c.priceLabel));
            applyChange(ctx, (TextView) row.findViewById(R.id.coin_change), c.changeLabel, c.up);
            ImageView icon = row.findViewById(R.id.coin_icon);
            // Coins without an image URL get a tinted circle background instead of a loaded icon.
            if (c.imageUrl != null && !c.imageUrl.isEmpty()) Glide.with(host).load(c.imageUrl).into(icon);
            else icon.setBackgroundResource(R.drawable.ds_bg_circle_brand_tint);

            row.setOnClickListener(v -> {
                // The rank is checked again at tap time, mirroring the check in showOrderSheet so
                // the picker and a direct call behave the same.
                if (!LeagueRankRules.isTradableForOpen(c.rank)) {
                    toast(host, LeagueRankRules.overRankMessage());
                    return;
                }
                FuturesConfig cfg = configRef[0];
                if (cfg == null) {
                    toast(host, Lang.t("در حال دریافت اطلاعات لیگ…", "Loading league data…"));
                    return;
                }
                // The order sheet is opened from the picker's dismiss listener rather than
                // straight after dismiss(), so the second sheet appears only once the first is
                // gone. The listener is set only here, so swiping the picker away without tapping
                // a row opens nothing, and the tradable balance is resolved fresh at that moment,
                // possibly with a positions request.
                dialog.setOnDismissListener(d -> {
                    if (!host.isAdded()) return;
                    resolveTradable(cfg, ready -> {
                        if (!host.isAdded()) return;
                        showOrderSheet(host, cfg.gameId, cfg, ready, c, onPlaced);
                    });
                });
                dialog.dismiss();
            });
            list.addView(row);
            // The index check skips the divider after the last row, so a list of three rows gets
            // two dividers.
            if (i < max - 1) addDivider(ctx, list);
        }
        // Height is capped after layout, because the rows' total height is only known once they
        // have been measured.
        capHeight(scroll);
    }

    // ── شیت سفارش جدید ──────────────────────────────────────────────────────

    /** availableUsd = مارجینی که الآن قابل استفاده است. */
    public static void showOrderSheet(Fragment host, String gameId, @Nullable FuturesConfig cfg,
                                      double availableUsd, @Nullable MarketCoin coin, @Nullable Runnable onPlaced) {
        // Builds and shows the order sheet for one coin, with availableUsd as the margin budget
        // every max-amount calculation starts from; cfg may be null, in which case built-in
        // default fees and leverage limits are used. Nothing is shown without a context or a coin.
        Context ctx = host.getContext();
        if (ctx == null || coin == null) return;
        // showOrderSheet is public and may be reached without the picker, so the rank rule is
        // enforced here as well.
        if (!LeagueRankRules.isTradableForOpen(coin.rank)) {
            toast(host, LeagueRankRules.overRankMessage());
            return;
        }
        final OrderState st = new OrderState();
        // Prefers the numeric priceUsd and falls back to parsing the display label; parseMoney
        // keeps only digits, dot and minus, so a label like "$1,234.50" becomes 1234.50, and an
        // unreadable label leaves the price at 0.
        st.price = coin.priceUsd > 0 ? coin.priceUsd : parseMoney(coin.priceLabel);
        st.coinSym = coin.symbol;
        BottomSheetDialog sheet = DsBottomSheet.create(ctx);
        View root = LayoutInflater.from(sheet.getContext()).inflate(R.layout.sheet_new_order, null);
        Ltr.keep(root.findViewById(R.id.no_long));
        Ltr.keep(root.findViewById(R.id.no_short));
        Ltr.keep(root.findViewById(R.id.no_amount_slider));
        Ltr.keep(root.findViewById(R.id.no_lev_slider));
        Ltr.keep(root.findViewById(R.id.no_lev_chips));
        Ltr.mirror(root);
        sheet.setContentView(root);
        BottomSheetBehavior<FrameLayout> sheetBehavior = sheet.getBehavior();
        sheetBehavior.setFitToContents(true);
        sheetBehavior.setSkipCollapsed(true);
        sheetBehavior.setDraggable(true);
        // Sizing runs on show, when the bottom sheet container exists and can be measured; it runs
        // again whenever the order type changes the content height.
        sheet.setOnShowListener(d -> fitOrderSheetToContent(sheet, root));

        ((TextView) root.findViewById(R.id.no_title)).setText(coin.symbol + "/USDT");
        TextView priceTv = root.findViewById(R.id.no_price);
        priceTv.setText(PersianNum.fa("$" + FuturesFormat.price(st.price)));
        applyChange(ctx, (TextView) root.findViewById(R.id.no_change), coin.changeLabel, coin.up);
        ((TextView) root.findViewById(R.id.no_balance)).setText(PersianNum.fa(Lang.t("قابل معامله ", "Tradable ") + money(availableUsd)));
        TextView coinAvatar = root.findViewById(R.id.no_coin_avatar);
        if (coinAvatar != null) {
            // The avatar shows the first letter of the uppercased symbol, or "?" when the symbol
            // is null or empty.
            String s = coin.symbol == null ? "?" : coin.symbol.toUpperCase(Locale.US);
            coinAvatar.setText(s.isEmpty() ? "?" : s.substring(0, 1));
        }
        ImageView coinLogo = root.findViewById(R.id.no_coin_logo);
        if (coinLogo != null) {
            loadCoinLogo(host, coinLogo, coin.imageUrl);
        }
        if (cfg != null) {
            st.leverageUnlocked = cfg.leverageUnlocked;
            // A config without a positive free cap falls back to 5x, and a negative gem cost is
            // clamped to 0, which the hint and unlock code read as an unknown price.
            st.freeLeverageMax = cfg.freeLeverageMax > 0 ? cfg.freeLeverageMax : 5;
            st.unlockGemCost = Math.max(0, cfg.unlockLeverageGemCost);
        }
        // OrderState starts at 5x; this clamps it to the unlocked ceiling (the config's
        // maxLeverage, else 100) or, while locked, to the free cap. Example: a free cap of 3 with
        // leverage still locked turns the starting 5x into 3x.
        st.leverage = Math.min(st.leverage, st.leverageUnlocked ? (cfg != null && cfg.maxLeverage > 0 ? cfg.maxLeverage : 100) : st.freeLeverageMax);

        // Holder for applyLev, which is defined further down; the status callback below may fire
        // at any later time and uses it to redraw leverage controls once it learns leverage is
        // unlocked.
        Runnable[] refreshLev = {null};
        // The status is only requested when leverage is still locked and a game id exists, since
        // an unlocked sheet has nothing to learn from it.
        if (gameId != null && !gameId.isEmpty() && !st.leverageUnlocked) {
            FuturesApi.getLeverageUnlockStatus(gameId, new FuturesApi.Callback<org.json.JSONObject>() {
                @Override public void onSuccess(org.json.JSONObject status) {
                    if (!host.isAdded()) return;
                    boolean byMembership = status.optBoolean("unlockedByMembership", false);
                    // An unlocked status updates both the order state and the shared config
                    // object, so a later sheet built from the same config also starts unlocked.
                    if (status.optBoolean("unlocked", false)) {
                        st.leverageUnlocked = true;
                        if (cfg != null) {
                            cfg.leverageUnlocked = true;
                            cfg.leverageUnlockedByMembership = byMembership;
                        }
                        if (refreshLev[0] != null) refreshLev[0].run();
                    }
                    int gemCost = status.optInt("gemCost", 0);
                    // Only a positive gem cost from the server replaces the known one; a missing
                    // or zero cost keeps whatever the config supplied.
                    if (gemCost > 0) {
                        st.unlockGemCost = gemCost;
                        if (cfg != null) cfg.unlockLeverageGemCost = gemCost;
                    }
                    View hint = root.findViewById(R.id.no_lev_unlock_hint);
                    if (hint instanceof TextView) {
                        // Membership unlocks turn the hint gold and show the server's maxLeverage,
                        // falling back to the free cap when the field is absent. Otherwise only a
                        // hint that updateUnlockHint has already made visible is rewritten, so a
                        // gem cost arriving after the first render appears in its text.
                        if (byMembership) {
                            hint.setVisibility(View.VISIBLE);
                            TextView hintTv = (TextView) hint;
                            hintTv.setTextColor(color(ctx, R.color.ds_gold));
                            int maxLev = status.optInt("maxLeverage", st.freeLeverageMax);
                            MembershipBadge.decorate(hintTv,
                                    Lang.t("اهرم تا ", "Leverage up to ") + maxLev
                                            + Lang.t("x باز است", "x is open to everyone"));
                        } else if (hint.getVisibility() == View.VISIBLE) {
                            ((TextView) hint).setText(st.unlockGemCost > 0
                                    ? Lang.t("💎 اهرم بالای ", "💎 Leverage above ") + st.freeLeverageMax
                                            + Lang.t("x با ", "x unlocks for ") + st.unlockGemCost
                                            + Lang.t(" جم برای این فصل باز می‌شود", " gems for this season")
                                    : Lang.t("💎 اهرم بالای ", "💎 Leverage above ") + st.freeLeverageMax
                                            + Lang.t("x با جم برای این فصل باز می‌شود", "x unlocks with gems for this season"));
                        }
                    }
                }
                // Status failures are ignored and the sheet keeps the limits taken from the
                // config.
                @Override public void onError(String m) { }
            });
        }

        EditText amountEt = root.findViewById(R.id.no_amount);
        EditText limitEt = root.findViewById(R.id.no_limit_price);
        Slider amountSlider = root.findViewById(R.id.no_amount_slider);
        // syncingAmount marks programmatic writes so the field watcher and slider listener do not
        // feed back into each other; allSelected records that the user asked for the maximum
        // margin rather than a typed figure.
        boolean[] syncingAmount = {false};
        boolean[] allSelected = {false};
        // maxMargin depends on leverage and on market versus limit fee rates, so a max selection
        // goes stale when either changes; this reapplies it, setting the field and moving the
        // slider to 100. The finally block clears the guard even if a write throws.
        Runnable applyAllAmount = () -> {
            if (!allSelected[0]) return;
            syncingAmount[0] = true;
            try {
                double max = maxMargin(availableUsd, st, cfg);
                amountEt.setText(String.format(Locale.US, "%.2f", max));
                amountSlider.setValue(100f);
            } finally {
                syncingAmount[0] = false;
            }
        };
        root.findViewById(R.id.no_close).setOnClickListener(v -> sheet.dismiss());

        amountEt.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // recompute runs on every change, programmatic or typed, so the summary always matches
            // the field. Only a user edit clears allSelected and moves the slider; the slider
            // moves only when it is at least half a point off. Example: max 200 and a typed 50
            // move the slider to 25.
            @Override public void afterTextChanged(Editable s) {
                recompute(ctx, root, st, cfg);
                if (syncingAmount[0]) return;
                allSelected[0] = false;
                syncingAmount[0] = true;
                try {
                    double typed = parseMoney(s == null ? "" : s.toString());
                    double max = maxMargin(availableUsd, st, cfg);
                    float pct = snapSliderPct(typed, max);
                    if (Math.abs(amountSlider.getValue() - pct) >= 0.5f) amountSlider.setValue(pct);
                } finally {
                    syncingAmount[0] = false;
                }
            }
        });
        // The limit price field only feeds the summary; its value is read again at submit time.
        limitEt.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { recompute(ctx, root, st, cfg); }
        });

        TextView segMarket = root.findViewById(R.id.no_seg_market);
        TextView segLimit = root.findViewById(R.id.no_seg_limit);
        segMarket.setText(Lang.t("بازار", "Market"));
        segLimit.setText(Lang.t("حد (Limit)", "Limit"));
        View limitGroup = root.findViewById(R.id.no_limit_group);
        // Switching to market hides the limit row and reapplies a max selection, since taker and
        // maker rates give different maximum margins; the sheet is then resized because its
        // content height changed.
        segMarket.setOnClickListener(v -> {
            st.isMarket = true;
            selectSegment(ctx, segMarket, segLimit);
            limitGroup.setVisibility(View.GONE);
            applyAllAmount.run();
            recompute(ctx, root, st, cfg);
            fitOrderSheetToContent(sheet, root);
        });
        View.OnClickListener limitClick = v -> {
            st.isMarket = false;
            selectSegment(ctx, segLimit, segMarket);
            limitGroup.setVisibility(View.VISIBLE);
            // An empty limit field is prefilled with the live price so switching to limit shows a
            // usable starting point; a price the user already typed is kept.
            if (limitEt.getText().toString().trim().isEmpty() && st.price > 0) {
                limitEt.setText(FuturesFormat.price(st.price));
            }
            applyAllAmount.run();
            recompute(ctx, root, st, cfg);
            fitOrderSheetToContent(sheet, root);
        };
        segLimit.setOnClickListener(limitClick);

        Runnable recomputeCb = () -> recompute(ctx, root, st, cfg);
        // Each button writes the live price moved by a fixed fraction; at a price of 100 the four
        // buttons write 98, 99, 101 and 102.
        wireLimitPct(root, R.id.no_limit_m2, -0.02, limitEt, st, recomputeCb);
        wireLimitPct(root, R.id.no_limit_m1, -0.01, limitEt, st, () -> recompute(ctx, root, st, cfg));
        wireLimitPct(root, R.id.no_limit_p1, +0.01, limitEt, st, () -> recompute(ctx, root, st, cfg));
        wireLimitPct(root, R.id.no_limit_p2, +0.02, limitEt, st, () -> recompute(ctx, root, st, cfg));

        View longBtn = root.findViewById(R.id.no_long);
        View shortBtn = root.findViewById(R.id.no_short);
        MaterialButton submitBtn = root.findViewById(R.id.no_submit);
        // Side changes recolour the buttons and submit label and rerun recompute, because the
        // liquidation price, its colour and the take-profit/stop-loss estimates all depend on
        // direction.
        longBtn.setOnClickListener(v -> {
            st.isLong = true;
            applySide(ctx, true, longBtn, shortBtn, submitBtn, st);
            recompute(ctx, root, st, cfg);
        });
        shortBtn.setOnClickListener(v -> {
            st.isLong = false;
            applySide(ctx, false, longBtn, shortBtn, submitBtn, st);
            recompute(ctx, root, st, cfg);
        });
        // OrderState starts long, so the long styling is applied once before any tap.
        applySide(ctx, true, longBtn, shortBtn, submitBtn, st);

        View amtMinus = root.findViewById(R.id.no_amount_minus);
        View amtPlus = root.findViewById(R.id.no_amount_plus);
        // The minus and plus buttons step the margin by 10 dollars inside the range zero to
        // maximum and clear the max selection, since a stepped amount is a fixed figure.
        if (amtMinus != null) amtMinus.setOnClickListener(v -> { allSelected[0] = false; nudgeAmount(amountEt, availableUsd, st, cfg, -10, syncingAmount, amountSlider); });
        if (amtPlus != null) amtPlus.setOnClickListener(v -> { allSelected[0] = false; nudgeAmount(amountEt, availableUsd, st, cfg, +10, syncingAmount, amountSlider); });

        amountSlider.addOnChangeListener((slider, value, fromUser) -> {
            // Only drags by the user are handled; programmatic setValue calls, and any change
            // while syncing, are ignored.
            if (!fromUser || syncingAmount[0]) return;
            // A drag that ends at 99.5 or above counts as a max selection; the amount is the
            // slider's percentage of maxMargin, for example 25 of a 480 maximum writes 120.00.
            allSelected[0] = value >= 99.5f;
            syncingAmount[0] = true;
            try {
                double maxAmt = maxMargin(availableUsd, st, cfg);
                double newAmt = maxAmt * value / 100.0;
                amountEt.setText(String.format(Locale.US, "%.2f", newAmt));
            } finally {
                syncingAmount[0] = false;
            }
        });

        // The two arrays are parallel: each pill id sits at the same index as its percentage. Only
        // the 100 pill sets allSelected, so 75 stays a fixed amount when leverage or order type
        // changes later.
        int[] pctIds = {R.id.no_pct_25, R.id.no_pct_50, R.id.no_pct_75, R.id.no_pct_100};
        int[] pctVals = {25, 50, 75, 100};
        for (int pi = 0; pi < 4; pi++) {
            final int pctVal = pctVals[pi];
            View pillV = root.findViewById(pctIds[pi]);
            final int idx = pi;
            pillV.setOnClickListener(v -> {
                allSelected[0] = (pctVal == 100);
                syncingAmount[0] = true;
                try {
                    double maxAmt = maxMargin(availableUsd, st, cfg);
                    double newAmt = maxAmt * pctVal / 100.0;
                    amountEt.setText(String.format(Locale.US, "%.2f", newAmt));
                    amountSlider.setValue(pctVal);
                } finally {
                    syncingAmount[0] = false;
                }
                // The highlight follows the last pill tapped; typing or dragging afterwards does
                // not clear it.
                highlightPctRow(ctx, root, pctIds, idx);
                recompute(ctx, root, st, cfg);
            });
        }

        SwitchMaterial tpslSwitch = root.findViewById(R.id.no_tpsl_switch);
        View tpslGroup = root.findViewById(R.id.no_tpsl_group);
        // The switch only shows or hides the inputs; buildOpenParams reads the take-profit and
        // stop-loss fields only while it is checked.
        tpslSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            tpslGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            recompute(ctx, root, st, cfg);
        });
        EditText tpEt = root.findViewById(R.id.no_tp);
        EditText slEt = root.findViewById(R.id.no_sl);
        if (tpEt != null) tpEt.addTextChangedListener(simpleWatcher(() -> recompute(ctx, root, st, cfg)));
        if (slEt != null) slEt.addTextChangedListener(simpleWatcher(() -> recompute(ctx, root, st, cfg)));

        // Take-profit buttons work upward from the live price for a long and downward for a short;
        // stop-loss buttons do the reverse, and the sign written in each fraction is not what
        // decides the direction.
        wireTpSlPct(root, R.id.no_tp_pct_10, 0.10, true, tpEt, st, () -> recompute(ctx, root, st, cfg));
        wireTpSlPct(root, R.id.no_tp_pct_25, 0.25, true, tpEt, st, () -> recompute(ctx, root, st, cfg));
        wireTpSlPct(root, R.id.no_tp_pct_50, 0.50, true, tpEt, st, () -> recompute(ctx, root, st, cfg));
        wireTpSlPct(root, R.id.no_tp_pct_100, 1.00, true, tpEt, st, () -> recompute(ctx, root, st, cfg));
        wireTpSlPct(root, R.id.no_sl_pct_5, -0.05, false, slEt, st, () -> recompute(ctx, root, st, cfg));
        wireTpSlPct(root, R.id.no_sl_pct_10, -0.10, false, slEt, st, () -> recompute(ctx, root, st, cfg));
        wireTpSlPct(root, R.id.no_sl_pct_25, -0.25, false, slEt, st, () -> recompute(ctx, root, st, cfg));
        wireTpSlPct(root, R.id.no_sl_pct_50, -0.50, false, slEt, st, () -> recompute(ctx, root, st, cfg));

        // The config's maxLeverage caps every leverage control; a missing or non-positive value
        // falls back to 100.
        final int maxLev = (cfg != null && cfg.maxLeverage > 0) ? cfg.maxLeverage : 100;
        // The pill ids and values are parallel arrays in the same order, matched by index in
        // applyLev and in the wiring loop.
        final int[] levPillIds = {R.id.no_lev_1, R.id.no_lev_2, R.id.no_lev_5, R.id.no_lev_10,
                R.id.no_lev_20, R.id.no_lev_50, R.id.no_lev_75, R.id.no_lev_100};
        final int[] levVals = {1, 2, 5, 10, 20, 50, 75, 100};
        TextView levBig = root.findViewById(R.id.no_lev_value);
        TextView levBigDisplay = root.findViewById(R.id.no_lev_big);
        TextView levRisk = root.findViewById(R.id.no_lev_risk);
        Slider levSlider = root.findViewById(R.id.no_lev_slider);
        TextView unlockHint = root.findViewById(R.id.no_lev_unlock_hint);
        boolean[] syncingLev = {false};
        // Chooses one of three hint states: locked with a higher maximum shows the gem offer, a
        // membership unlock shows a gold badge with the membership maximum or maxLev when none is
        // given, and anything else hides the hint.
        Runnable updateUnlockHint = () -> {
            boolean locked = !st.leverageUnlocked && maxLev > st.freeLeverageMax;
            if (unlockHint == null) return;
            if (locked) {
                unlockHint.setVisibility(View.VISIBLE);
                unlockHint.setTextColor(color(ctx, R.color.ds_text_secondary));
                unlockHint.setText(st.unlockGemCost > 0
                        ? Lang.t("💎 اهرم بالای ", "💎 Leverage above ") + st.freeLeverageMax
                                + Lang.t("x با ", "x unlocks for ") + st.unlockGemCost
                                + Lang.t(" جم برای این فصل باز می‌شود", " gems for this season")
                        : Lang.t("💎 اهرم بالای ", "💎 Leverage above ") + st.freeLeverageMax
                                + Lang.t("x با جم برای این فصل باز می‌شود", "x unlocks with gems for this season"));
            } else if (cfg != null && cfg.leverageUnlockedByMembership && maxLev > st.freeLeverageMax) {
                unlockHint.setVisibility(View.VISIBLE);
                unlockHint.setTextColor(color(ctx, R.color.ds_gold));
                int shownMax = cfg.membershipMaxLeverage != null ? cfg.membershipMaxLeverage : maxLev;
                MembershipBadge.decorate(unlockHint,
                        Lang.t("اهرم تا ", "Leverage up to ") + shownMax + Lang.t("x باز است", "x is open to everyone"));
            } else {
                unlockHint.setVisibility(View.GONE);
            }
        };
        // Redraws every leverage-dependent view: the big value, the risk word, the chip selection
        // and dimming, the unlock hint, the submit label (which contains the leverage), and the
        // max amount when it is selected, because maxMargin changes with leverage.
        Runnable applyLev = () -> {
            String txt = PersianNum.fa(st.leverage) + "x";
            levBig.setText(txt);
            if (levBigDisplay != null) levBigDisplay.setText(txt);
            if (levRisk != null) levRisk.setText(leverageRiskLabel(st.leverage));
            for (int i = 0; i < levPillIds.length; i++) {
                TextView pill = root.findViewById(levPillIds[i]);
                // Hidden pills are skipped, so chips removed in the wiring loop stay hidden.
                if (pill == null || pill.getVisibility() != View.VISIBLE) continue;
                if (levVals[i] == st.leverage) selectChip(ctx, pill);
                else unselectChip(ctx, pill);
                boolean locked = !st.leverageUnlocked && levVals[i] > st.freeLeverageMax;
                // Chips above the free cap are dimmed to 45% while leverage is locked; they stay
                // tappable and lead to the unlock prompt.
                pill.setAlpha(locked ? 0.45f : 1f);
            }
            updateUnlockHint.run();
            applySide(ctx, st.isLong, longBtn, shortBtn, submitBtn, st);
            applyAllAmount.run();
        };
        refreshLev[0] = applyLev;
        // unlockInFlight stops a second unlock prompt from stacking while one is pending;
        // unlockRequestedInDrag postpones the prompt until the finger leaves the leverage slider.
        boolean[] unlockInFlight = {false};
        boolean[] unlockRequestedInDrag = {false};
        // Both outcome callbacks clear the in-flight flag. On success the order state and config
        // are marked unlocked and the controls are redrawn, so chips above the cap stop being
        // dimmed.
        Runnable requestUnlock = () -> {
            if (unlockInFlight[0] || st.leverageUnlocked) return;
            unlockInFlight[0] = true;
            promptUnlockLeverage(host, gameId, st, cfg, () -> {
                unlockInFlight[0] = false;
                if (!host.isAdded()) return;
                st.leverageUnlocked = true;
                if (cfg != null) cfg.leverageUnlocked = true;
                applyLev.run();
                toast(host, Lang.t("اهرم بالای ", "Leverage above ") + st.freeLeverageMax
                        + Lang.t("x فعال شد ✓", "x unlocked ✓"));
            }, () -> unlockInFlight[0] = false);
        };

        // The slider's top is set to the ceiling before its value, and the value is written under
        // the guard so the change listener does not treat it as user input.
        levSlider.setValueTo(Math.max(1, maxLev));
        if (st.leverage > maxLev) st.leverage = maxLev;
        if (!st.leverageUnlocked && st.leverage > st.freeLeverageMax) st.leverage = st.freeLeverageMax;
        syncingLev[0] = true;
        levSlider.setValue(st.leverage);
        syncingLev[0] = false;

        for (int i = 0; i < levPillIds.length; i++) {
            TextView pill = root.findViewById(levPillIds[i]);
            final int lv = levVals[i];
            if (pill == null) continue;
            // Chips above the ceiling or above 20x are hidden, so the 50, 75 and 100 chips never
            // show; higher leverage is reached with the slider or the plus button.
            if (lv > maxLev || lv > 20) {
                pill.setVisibility(View.GONE);
                continue;
            }
            pill.setVisibility(View.VISIBLE);
            pill.setOnClickListener(v -> {
                // A locked chip above the free cap opens the unlock flow instead of changing
                // leverage.
                if (!st.leverageUnlocked && lv > st.freeLeverageMax) {
                    requestUnlock.run();
                    return;
                }
                st.leverage = lv;
                syncingLev[0] = true;
                if (levSlider.getValue() != lv) levSlider.setValue(lv);
                syncingLev[0] = false;
                applyLev.run();
                recompute(ctx, root, st, cfg);
            });
        }
        if (unlockHint != null) unlockHint.setOnClickListener(v -> requestUnlock.run());
        applyLev.run();

        View levMinus = root.findViewById(R.id.no_lev_minus);
        View levPlus = root.findViewById(R.id.no_lev_plus);
        // Steps down by one without going below 1x. The lock test here can only trigger if
        // leverage is still above the free cap.
        if (levMinus != null) levMinus.setOnClickListener(v -> {
            int next = Math.max(1, st.leverage - 1);
            if (!st.leverageUnlocked && next > st.freeLeverageMax) {
                requestUnlock.run();
                return;
            }
            st.leverage = next;
            syncingLev[0] = true;
            levSlider.setValue(st.leverage);
            syncingLev[0] = false;
            applyLev.run();
            recompute(ctx, root, st, cfg);
        });
        if (levPlus != null) levPlus.setOnClickListener(v -> {
            // Steps up by one without passing the ceiling; stepping past the free cap while locked
            // opens the unlock flow and leaves leverage where it was. Example: free cap 5 at 5x,
            // plus asks for 6 and prompts.
            int next = Math.min(maxLev, st.leverage + 1);
            if (!st.leverageUnlocked && next > st.freeLeverageMax) {
                requestUnlock.run();
                return;
            }
            st.leverage = next;
            syncingLev[0] = true;
            levSlider.setValue(st.leverage);
            syncingLev[0] = false;
            applyLev.run();
            recompute(ctx, root, st, cfg);
        });

        // Values are rounded to whole leverage. A user drag past the free cap while locked snaps
        // back to the cap and flags an unlock prompt for when the finger lifts; a programmatic
        // value past the cap is clamped quietly. Writes made under syncingLev are ignored.
        levSlider.addOnChangeListener((slider, value, fromUser) -> {
            if (syncingLev[0]) return;
            int v = Math.round(value);
            if (fromUser && !st.leverageUnlocked && v > st.freeLeverageMax) {
                unlockRequestedInDrag[0] = true;
                syncingLev[0] = true;
                levSlider.setValue(st.freeLeverageMax);
                syncingLev[0] = false;
                st.leverage = st.freeLeverageMax;
                applyLev.run();
                recompute(ctx, root, st, cfg);
                return;
            }
            if (!fromUser && !st.leverageUnlocked && v > st.freeLeverageMax) {
                v = st.freeLeverageMax;
                syncingLev[0] = true;
                levSlider.setValue(v);
                syncingLev[0] = false;
            }
            st.leverage = v;
            applyLev.run();
            recompute(ctx, root, st, cfg);
        });
        levSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override public void onStartTrackingTouch(Slider slider) { unlockRequestedInDrag[0] = false; }
            // The prompt is raised once per drag on release rather than on each move past the cap,
            // and the flag is reset at the start of every drag.
            @Override public void onStopTrackingTouch(Slider slider) {
                if (unlockRequestedInDrag[0]) {
                    unlockRequestedInDrag[0] = false;
                    requestUnlock.run();
                }
            }
        });

        View reduceFeeBtn = root.findViewById(R.id.no_btn_reduce_fee);
        if (reduceFeeBtn != null) {
            // After a discount is bought the config is fetched again and its fee, discount and
            // funding fields are copied into the existing config object, because recompute and
            // maxMargin hold a reference to that object; the order state also takes the fresh
            // leverage lock and gem cost.
            reduceFeeBtn.setOnClickListener(v -> showReduceFeeSheet(host, gameId, st, cfg, () -> {
                if (!host.isAdded()) return;
                FuturesApi.getConfig(new FuturesApi.Callback<FuturesConfig>() {
                    @Override public void onSuccess(FuturesConfig fresh) {
                        if (!host.isAdded()) return;
                        if (fresh != null && cfg != null) {
                            cfg.takerFeePercent = fresh.takerFeePercent;
                            cfg.makerFeePercent = fresh.makerFeePercent;
                            cfg.feeReductionActive = fresh.feeReductionActive;
                            cfg.feeReductionValidUntil = fresh.feeReductionValidUntil;
                            cfg.feeReductionOptions.clear();
                            cfg.feeReductionOptions.addAll(fresh.feeReductionOptions);
                            cfg.fundingRateEffective = fresh.fundingRateEffective;
                        }
                        if (fresh != null) {
                            st.leverageUnlocked = fresh.leverageUnlocked;
                            st.unlockGemCost = Math.max(0, fresh.unlockLeverageGemCost);
                        }
                        // The discount lowers the fee rate, which raises maxMargin, so a max
                        // selection is reapplied before the summary is recomputed.
                        applyAllAmount.run();
                        recompute(ctx, root, st, cfg != null ? cfg : fresh);
                        toast(host, Lang.t("کاهش کارمزد فعال شد ✓", "Fee discount activated ✓"));
                    }
                    @Override public void onError(String m) {
                        if (host.isAdded()) toast(host, m);
                    }
                });
            }));
        }

        // Fills the summary once so it shows values before any input.
        recompute(ctx, root, st, cfg);

        Handler poll = new Handler(Looper.getMainLooper());
        // Each tick fetches the coin list, updates the first coin matching by slug or
        // case-insensitive symbol, and then reschedules itself whatever the outcome. The chain
        // stops when the fragment is no longer added, because nothing is posted again, or when the
        // sheet is dismissed.
        Runnable tick = new Runnable() {
            @Override public void run() {
                if (!host.isAdded()) return;
                FuturesApi.getMarketCoins(new FuturesApi.Callback<List<MarketCoin>>() {
                    @Override public void onSuccess(List<MarketCoin> coins) {
                        if (!host.isAdded()) return;
                        for (MarketCoin m2 : coins) {
                            // Matching on symbol as well as slug keeps the price updating when the
                            // list identifies the coin by either one.
                            if (m2.slug.equals(coin.slug) || m2.symbol.equalsIgnoreCase(coin.symbol)) {
                                st.price = m2.priceUsd > 0 ? m2.priceUsd : parseMoney(m2.priceLabel);
                                priceTv.setText(PersianNum.fa("$" + FuturesFormat.price(st.price)));
                                applyChange(ctx, root.findViewById(R.id.no_change), m2.changeLabel, m2.up);
                                recompute(ctx, root, st, cfg);
                                break;
                            }
                        }
                    }
                    @Override public void onError(String m) { }
                });
                poll.postDelayed(this, PRICE_REFRESH_MS);
            }
        };
        poll.postDelayed(tick, PRICE_REFRESH_MS);
        // Removing the tick on dismiss stops the poll whether the user closes the sheet or an
        // order completes.
        sheet.setOnDismissListener(dlg -> poll.removeCallbacks(tick));

        // Checks run in order: a submit already in progress, a game id, a positive margin, a
        // margin within the maximum, the leverage lock, then a limit price. Only after all pass is
        // the button disabled and the open-position count checked.
        submitBtn.setOnClickListener(v -> {
            if (st.isSubmitting) return;
            if (gameId == null || gameId.isEmpty()) {
                toast(host, Lang.t("در حال دریافت اطلاعات بازی…", "Loading game data…"));
                return;
            }
            // Commas are removed so a grouped amount like "1,250.00" is sent as "1250.00".
            String marginUsd = amountEt.getText().toString().trim().replace(",", "");
            if (marginUsd.isEmpty() || parseMoney(marginUsd) <= 0) {
                toast(host, Lang.t("مقدار وثیقه را وارد کنید", "Enter the margin amount"));
                return;
            }
            double maxAmt = maxMargin(availableUsd, st, cfg);
            // The 0.01 tolerance absorbs rounding from the %.2f text: a maximum of 99.996 is
            // written as "100.00", which is 0.004 over and still accepted.
            if (parseMoney(marginUsd) > maxAmt + 0.01) {
                toast(host, Lang.t("مبلغ بیشتر از موجودی قابل‌معامله است (با احتساب کارمزد)",
                        "The amount exceeds your tradable balance, fees included"));
                return;
            }
            if (!st.leverageUnlocked && st.leverage > st.freeLeverageMax) {
                toast(host, Lang.t("برای اهرم بالای ", "For leverage above ") + st.freeLeverageMax
                        + Lang.t("x ابتدا با جم فعال کنید", "x, unlock it with gems first"));
                return;
            }
            FuturesApi.OpenParams p = buildOpenParams(st, gameId, coin, marginUsd, allSelected[0],
                    maxAmt, root, tpslSwitch, limitEt);
            // buildOpenParams returns null only for a limit order whose price field is empty.
            if (p == null) {
                toast(host, Lang.t("قیمت سفارش (Limit) را وارد کنید",
                        "Enter the limit order price"));
                return;
            }
            // isSubmitting blocks repeat taps and keeps applySubmitLabel from overwriting the
            // progress label while the price poll keeps recomputing.
            st.isSubmitting = true;
            submitBtn.setEnabled(false);
            submitBtn.setText(Lang.t("در حال بررسی…", "Checking…"));
            FuturesApi.getPositions(gameId, false, new FuturesApi.Callback<List<FuturesPosition>>() {
                @Override public void onSuccess(List<FuturesPosition> positions) {
                    if (!host.isAdded()) return;
                    int openCount = positions != null ? positions.size() : 0;
                    // FuturesRules decides from the open-position count whether another position
                    // is allowed; when it is not, the button and label are restored and the
                    // blocking message is shown.
                    if (!FuturesRules.canOpenMore(openCount, cfg)) {
                        st.isSubmitting = false;
                        submitBtn.setEnabled(true);
                        applySubmitLabel(submitBtn, st);
                        toast(host, FuturesRules.openBlockedMessage(cfg));
                        return;
                    }
                    submitOpenOrder(host, sheet, poll, tick, submitBtn, st, p, onPlaced);
                }
                @Override public void onError(String m) {
                    if (!host.isAdded()) return;
                    // A failed count check does not block the order; it goes straight to
                    // submitOpenOrder.
                    submitOpenOrder(host, sheet, poll, tick, submitBtn, st, p, onPlaced);
                }
            });
        });
        sheet.show();
    }

    /**
     * Converts the order state and inputs into request fields; values stay strings as typed, after
     * trimming and comma removal. maxMargin is flagged when the user chose the maximum or the
     * amount is within half a cent of it; example: maximum 250.004 and amount 250.00 gives 250.00
     * >= 249.999, so it is flagged. Empty take-profit or stop-loss fields are left unset.
     */
    private static FuturesApi.OpenParams buildOpenParams(OrderState st, String gameId, MarketCoin coin,
                                                         String marginUsd, boolean allSelected, double maxAmt,
                                                         View root, CompoundButton tpslSwitch, EditText limitEt) {
        FuturesApi.OpenParams p = new FuturesApi.OpenParams();
        p.gameId = gameId;
        p.coin = coin.slug;
        p.side = st.isLong ? "Long" : "Short";
        p.marginUsd = marginUsd;
        p.leverage = String.valueOf(st.leverage);
        p.orderType = st.isMarket ? "Market" : "Limit";
        p.maxMargin = allSelected
                || (maxAmt > 0 && parseMoney(marginUsd) >= maxAmt - 0.005);
        if (!st.isMarket) {
            String limit = limitEt.getText().toString().trim().replace(",", "");
            if (limit.isEmpty()) return null;
            p.limitPrice = limit;
        }
        if (tpslSwitch.isChecked()) {
            EditText tpEt = root.findViewById(R.id.no_tp);
            EditText slEt = root.findViewById(R.id.no_sl);
            String tp = tpEt.getText().toString().trim().replace(",", "");
            String sl = slEt.getText().toString().trim().replace(",", "");
            if (!tp.isEmpty()) p.takeProfit = tp;
            if (!sl.isEmpty()) p.stopLoss = sl;
        }
        return p;
    }

    private static void submitOpenOrder(Fragment host, BottomSheetDialog sheet, Handler poll, Runnable tick,
                                        MaterialButton submitBtn, OrderState st, FuturesApi.OpenParams p,
                                        @Nullable Runnable onPlaced) {
        submitBtn.setText(Lang.t("در حال ثبت سفارش…", "Placing the order…"));
        // The order type is captured before the request so the success toast matches what was sent
        // even if the segment is switched while waiting.
        final boolean wasMarket = st.isMarket;
        FuturesApi.openPosition(p, new FuturesApi.Callback<org.json.JSONObject>() {
            @Override public void onSuccess(org.json.JSONObject res) {
                if (!host.isAdded()) return;
                toast(host, wasMarket
                        ? Lang.t("پوزیشن باز شد ✓", "Position opened ✓")
                        : Lang.t("سفارش ثبت شد ✓", "Order placed ✓"));
                // The poll is stopped here as well as in the dismiss listener, so no further tick
                // is posted once the order has gone through.
                poll.removeCallbacks(tick);
                sheet.dismiss();
                if (onPlaced != null) onPlaced.run();
            }
            @Override public void onError(String message) {
                if (!host.isAdded()) return;
                // On failure the flag is cleared before the label is restored, because
                // applySubmitLabel does nothing while isSubmitting is true.
                st.isSubmitting = false;
                toast(host, message);
                submitBtn.setEnabled(true);
                applySubmitLabel(submitBtn, st);
            }
        });
    }

    // ── محاسبات ──────────────────────────────────────────────────────────────

    private static void recompute(Context ctx, View root, OrderState st, @Nullable FuturesConfig cfg) {
        // Recalculates the whole summary from the current inputs. Entry is the live price for
        // market and the typed limit for limit; notional is margin times leverage. Liquidation is
        // entry*(1 - 1/lev + mmf) for long and entry*(1 + 1/lev - mmf) for short: entry 100, 10x,
        // mmf 0.005 gives 90.5 long or 109.5 short. The fee is notional times the taker or maker
        // rate: 100 margin at 10x and 0.0006 gives 0.60.
        double amt = parseMoney(((EditText) root.findViewById(R.id.no_amount)).getText().toString());
        double entry = st.isMarket ? st.price : parseMoney(((EditText) root.findViewById(R.id.no_limit_price)).getText().toString());
        int lev = st.leverage;
        double notional = amt * lev;
        double coinAmt = entry > 0 ? notional / entry : 0.0;
        // Without a config the maintenance fraction defaults to 0.005 and the taker and maker
        // rates to 0.0006 and 0.0002, the same defaults maxMargin uses.
        double mmf = cfg != null ? cfg.liquidationFeePercent : 0.005;
        double liq = 0;
        if (entry > 0 && lev > 0) {
            liq = st.isLong
                    ? entry * (1 - 1.0 / lev + mmf)
                    : entry * (1 + 1.0 / lev - mmf);
        }
        double taker = cfg != null ? cfg.getTakerFeePercent() : 0.0006;
        double maker = cfg != null ? cfg.getMakerFeePercent() : 0.0002;
        double feeRate = FuturesFormat.feeRateForOrder(st.isMarket, taker, maker);
        double fee = notional * feeRate;

        ((TextView) root.findViewById(R.id.no_sum_entry)).setText(entry > 0 ? PersianNum.fa(money(entry)) : "—");
        ((TextView) root.findViewById(R.id.no_sum_receive)).setText(notional > 0 ? PersianNum.fa(money(notional)) : "—");
        TextView coinAmtEl = root.findViewById(R.id.no_sum_coin_amt);
        if (coinAmtEl != null) coinAmtEl.setText(coinAmt > 0 ? FuturesFormat.amount(coinAmt) : "—");
        TextView coinLbl = root.findViewById(R.id.no_sum_coin_label);
        if (coinLbl != null) coinLbl.setText(Lang.t("مقدار ", "Amount ") + (st.coinSym == null ? "" : st.coinSym));
        TextView maxLoss = root.findViewById(R.id.no_sum_max_loss);
        // Maximum loss is shown as the margin itself, and the total cost below is margin plus the
        // opening fee.
        if (maxLoss != null) maxLoss.setText(amt > 0 ? PersianNum.fa(money(amt)) : "—");
        TextView liqEl = root.findViewById(R.id.no_sum_liq);
        liqEl.setText(liq > 0 ? PersianNum.fa(money(liq)) : "—");
        // A liquidation price is coloured with the down colour for longs and the up colour for
        // shorts; the warning colour marks the case where none could be computed.
        liqEl.setTextColor(color(ctx, liq > 0 ? (st.isLong ? R.color.ds_down : R.color.ds_up) : R.color.ds_warning));
        ((TextView) root.findViewById(R.id.no_sum_fee)).setText(PersianNum.fa(money(fee)));
        TextView costEl = root.findViewById(R.id.no_cost_total);
        if (costEl != null) costEl.setText(amt > 0 ? PersianNum.fa(money(amt + fee)) : "—");

        boolean membership = cfg != null && cfg.membershipFeeActive;
        boolean feeReduction = cfg != null && cfg.feeReductionActive;
        String leagueTier = MembershipCopy.contestPlanLabel("LEAGUE");
        TextView sumFeeLabel = root.findViewById(R.id.no_sum_fee_label);
        TextView sumFeeHint = root.findViewById(R.id.no_sum_fee_hint);
        // Both order types use the same label wording with their own fee rate; the hint text picks
        // membership first, then an active fee discount, then the plain taker or maker
        // explanation, and only the membership case turns it gold.
        if (st.isMarket) {
            if (sumFeeLabel != null) {
                sumFeeLabel.setText(Lang.t("کارمزد باز کردن (", "Opening fee (") + FuturesFormat.feePercentLabel(feeRate) + ")");
            }
            if (sumFeeHint != null) {
                if (membership) {
                    MembershipBadge.decorate(sumFeeHint,
                            Lang.t("اجرای فوری — کارمزد ", "Immediate fill — ") + leagueTier + Lang.t("", " fee"));
                } else if (feeReduction) {
                    sumFeeHint.setText(Lang.t("اجرای فوری — تیکر با کاهش کارمزد فعال", "Immediate fill — taker with the fee discount active"));
                } else {
                    sumFeeHint.setText(Lang.t("اجرای فوری از بازار — کارمزد تیکر (گران‌تر از لیمیت)", "Immediate fill from the market — taker fee, pricier than limit"));
                }
                sumFeeHint.setTextColor(color(ctx, membership ? R.color.ds_gold : R.color.ds_text_tertiary));
            }
        } else {
            if (sumFeeLabel != null) {
                sumFeeLabel.setText(Lang.t("کارمزد باز کردن (", "Opening fee (") + FuturesFormat.feePercentLabel(feeRate) + ")");
            }
            if (sumFeeHint != null) {
                if (membership) {
                    MembershipBadge.decorate(sumFeeHint,
                            Lang.t("ثبت لیمیت — کارمزد ", "Limit order — ") + leagueTier + Lang.t("", " fee"));
                } else if (feeReduction) {
                    sumFeeHint.setText(Lang.t("ثبت لیمیت — میکر با کاهش کارمزد فعال", "Limit order — maker with the fee discount active"));
                } else {
                    sumFeeHint.setText(Lang.t("ثبت در دفتر سفارش تا رسیدن به قیمت هدف — کارمزد میکر (ارزان‌تر)", "Rests in the order book until the target price — maker fee, cheaper"));
                }
                sumFeeHint.setTextColor(color(ctx, membership ? R.color.ds_gold : R.color.ds_text_tertiary));
            }
        }

        View reducePill = root.findViewById(R.id.no_btn_reduce_fee);
        if (reducePill instanceof TextView) {
            // The reduce-fee button text uses the same priority, so it names the membership
            // discount even when a bought discount is also active.
            if (membership) {
                ((TextView) reducePill).setText(Lang.t("کارمزد ", "") + leagueTier + Lang.t(" فعال است", " fee is active"));
            } else if (feeReduction) {
                ((TextView) reducePill).setText(Lang.t("کاهش کارمزد فعال است", "The fee discount is active"));
            } else {
                ((TextView) reducePill).setText(Lang.t("کاهش کارمزد با جم", "Fee discount with gems"));
            }
        }
        TextView limitDist = root.findViewById(R.id.no_limit_distance);
        if (limitDist != null) {
            // Distance is shown only for limit orders with a known live price: a limit of 98 at a
            // price of 100 reads -2.0%.
            if (!st.isMarket && st.price > 0 && entry > 0) {
                double dist = (entry - st.price) / st.price * 100.0;
                limitDist.setText(PersianNum.fa(String.format(Locale.US, Lang.t("فاصله %+.1f%%", "Distance %+.1f%%"), dist)));
            } else limitDist.setText(Lang.t("فاصله —", "Distance —"));
        }

        TextView liqHint = root.findViewById(R.id.no_liq_hint);
        // The move that wipes out the margin is 100/lev percent minus the maintenance percent,
        // floored at zero; at 10x with 0.005 that is 10 - 0.5 = 9.5%.
        if (liqHint != null && lev > 0) {
            double mfPct = mmf * 100.0;
            double safePct = Math.max(0, (1.0 / lev * 100.0) - mfPct);
            liqHint.setText(PersianNum.fa(Lang.t("با اهرم ", "At ") + lev + Lang.t("x، حرکت ", "x leverage, a ")
                    + String.format(Locale.US, "%.1f", safePct)
                    + Lang.t("٪ در خلاف جهت، کل وثیقه‌ات را از بین می‌برد.",
                            "% move against you wipes out your whole margin.")));
        }
        View liqTrack = root.findViewById(R.id.no_liq_track);
        View liqMarker = root.findViewById(R.id.no_liq_marker);
        // The marker sits along the track in proportion to the liquidation distance, with 80% or
        // more reaching the far end; 9.5% gives 9.5/80, about 0.12 of the free width. The position
        // is set in a posted runnable because the widths are zero until the track has been laid
        // out.
        if (liqTrack != null && liqMarker != null && entry > 0 && liq > 0) {
            double distPct = Math.abs(entry - liq) / entry * 100.0;
            final double frac = Math.max(0, Math.min(1, distPct / 80.0));
            liqTrack.post(() -> {
                int trackW = liqTrack.getWidth();
                int markerW = liqMarker.getWidth();
                if (trackW <= 0) return;
                float tx = (float) (trackW - markerW) * (float) frac;
                liqMarker.setTranslationX(tx);
            });
        }

        bindTpSlEstimates(root, st, entry, amt, lev, feeRate);

        MaterialButton submitBtn = root.findViewById(R.id.no_submit);
        // The submit label is refreshed last so it reflects the current side and leverage; it is
        // left alone while an order is being submitted.
        if (submitBtn != null) applySubmitLabel(submitBtn, st);
    }

    /**
     * Picks the taker or maker rate by order type, using the same defaults as recompute, and lets
     * FuturesFormat work out the largest margin the balance covers at the current leverage.
     */
    private static double maxMargin(double tradableAvailable, OrderState st, @Nullable FuturesConfig cfg) {
        double taker = cfg != null ? cfg.getTakerFeePercent() : 0.0006;
        double maker = cfg != null ? cfg.getMakerFeePercent() : 0.0002;
        double feeRate = FuturesFormat.feeRateForOrder(st.isMarket, taker, maker);
        return FuturesFormat.maxMarginForBalance(tradableAvailable, st.leverage, feeRate);
    }

    // ── باز کردن اهرم / کاهش کارمزد ───────────────────────────

    private static void promptUnlockLeverage(Fragment host, String gameId, OrderState st,
                                             @Nullable FuturesConfig cfg, @Nullable Runnable onUnlocked,
                                             @Nullable Runnable onDismissed) {
        // Decides whether to unlock immediately, offer a gem purchase or give up, and reports the
        // outcome through onUnlocked or onDismissed. Without a context or a game id it gives up; a
        // state already unlocked reports success without a request; otherwise the server status is
        // checked first, so a membership or an earlier purchase unlocks without spending gems.
        Context ctx = host.getContext();
        if (ctx == null) {
            if (onDismissed != null) onDismissed.run();
            return;
        }
        if (st.leverageUnlocked) {
            if (onUnlocked != null) onUnlocked.run();
            return;
        }
        if (gameId == null || gameId.isEmpty()) {
            toast(host, Lang.t("در حال دریافت اطلاعات بازی…", "Loading game data…"));
            if (onDismissed != null) onDismissed.run();
            return;
        }
        FuturesApi.getLeverageUnlockStatus(gameId, new FuturesApi.Callback<org.json.JSONObject>() {
            @Override public void onSuccess(org.json.JSONObject status) {
                if (!host.isAdded()) return;
                if (status.optBoolean("unlocked", false)) {
                    st.leverageUnlocked = true;
                    if (cfg != null) {
                        cfg.leverageUnlocked = true;
                        cfg.leverageUnlockedByMembership = status.optBoolean("unlockedByMembership", false);
                    }
                    if (onUnlocked != null) onUnlocked.run();
                    return;
                }
                int gemCost = status.optInt("gemCost", 0);
                // A missing or zero gem cost from the server falls back to the config's cost, and
                // the result is stored in both the state and the config so the hint texts show it.
                if (gemCost <= 0 && cfg != null) gemCost = Math.max(0, cfg.unlockLeverageGemCost);
                st.unlockGemCost = gemCost;
                if (cfg != null) cfg.unlockLeverageGemCost = gemCost;
                showUnlockLeverageSheet(host, gameId, st, cfg, gemCost, onUnlocked, onDismissed);
            }
            @Override public void onError(String m) {
                if (!host.isAdded()) return;
                // If the status request fails, a known gem cost is enough to offer the purchase;
                // with no cost at all the error, or a generic message when it is empty, is shown
                // and the prompt ends as dismissed.
                int gemCost = st.unlockGemCost > 0 ? st.unlockGemCost : (cfg != null ? Math.max(0, cfg.unlockLeverageGemCost) : 0);
                if (gemCost > 0) {
                    showUnlockLeverageSheet(host, gameId, st, cfg, gemCost, onUnlocked, onDismissed);
                    return;
                }
                toast(host, m != null && !m.isEmpty() ? m : Lang.t("هزینهٔ فعال‌سازی اهرم در دسترس نیست", "The leverage unlock price is unavailable"));
                if (onDismissed != null) onDismissed.run();
            }
        });
    }

    private static void showUnlockLeverageSheet(Fragment host, String gameId, OrderState st,
                                                @Nullable FuturesConfig cfg, int gemCost,
                                                @Nullable Runnable onUnlocked, @Nullable Runnable onDismissed) {
        // Shows the gem purchase sheet. The confirm button is enabled only with a positive cost,
        // and it is disabled during the request so a second tap cannot send a second unlock.
        Context ctx = host.getContext();
        if (ctx == null) {
            if (onDismissed != null) onDismissed.run();
            return;
        }
        BottomSheetDialog sheet = DsBottomSheet.create(ctx);
        View root = LayoutInflater.from(ctx).inflate(R.layout.sheet_unlock_leverage, null);
        Ltr.mirror(root);
        sheet.setContentView(root);
        // This listener fires on every dismissal, including cancel, swipe and after a successful
        // unlock, so after a purchase both onDismissed and onUnlocked run; the callers' in-flight
        // flag is cleared by either.
        sheet.setOnDismissListener(d -> { if (onDismissed != null) onDismissed.run(); });
        ((TextView) root.findViewById(R.id.ul_desc)).setText(
                Lang.t("با خرج جم، اهرم بالای ", "Spending gems unlocks leverage above ") + st.freeLeverageMax
                        + Lang.t("x فقط برای همین مسابقه فعال می‌شود.", "x for this contest only."));
        ((TextView) root.findViewById(R.id.ul_cost)).setText(gemCost > 0 ? String.valueOf(gemCost) : "—");
        MaterialButton confirm = root.findViewById(R.id.ul_confirm);
        if (gemCost > 0) confirm.setText(Lang.t("فعال‌سازی با ", "Unlock for ") + gemCost + Lang.t(" جم", " gems"));
        confirm.setEnabled(gemCost > 0);
        root.findViewById(R.id.ul_cancel).setOnClickListener(v -> sheet.dismiss());
        confirm.setOnClickListener(v -> {
            confirm.setEnabled(false);
            FuturesApi.unlockLeverage(gameId, new FuturesApi.Callback<org.json.JSONObject>() {
                @Override public void onSuccess(org.json.JSONObject res) {
                    if (!host.isAdded()) return;
                    st.leverageUnlocked = true;
                    if (cfg != null) cfg.leverageUnlocked = true;
                    sheet.dismiss();
                    if (onUnlocked != null) onUnlocked.run();
                }
                @Override public void onError(String m) {
                    if (!host.isAdded()) return;
                    // A failed unlock re-enables the button so the user can retry without
                    // reopening the sheet.
                    confirm.setEnabled(true);
                    toast(host, m);
                }
            });
        });
        sheet.show();
    }

    private static void showReduceFeeSheet(Fragment host, String gameId, OrderState st,
                                           @Nullable FuturesConfig cfg, @Nullable Runnable onActivated) {
        // Shows the fee discount sheet: a text comparing normal and discounted fees, a status
        // pill, and one purchase button per option. onActivated runs only after a successful
        // purchase.
        Context ctx = host.getContext();
        if (ctx == null) return;
        if (gameId == null || gameId.isEmpty()) {
            toast(host, Lang.t("در حال دریافت اطلاعات بازی…", "Loading game data…"));
            return;
        }
        BottomSheetDialog sheet = DsBottomSheet.create(ctx);
        View root = LayoutInflater.from(ctx).inflate(R.layout.sheet_reduce_fee, null);
        Ltr.mirror(root);
        sheet.setContentView(root);

        boolean membership = cfg != null && cfg.membershipFeeActive;
        boolean feeReduction = cfg != null && cfg.feeReductionActive;
        boolean anyDiscount = membership || feeReduction;
        String leagueTier = MembershipCopy.contestPlanLabel("LEAGUE");
        // The config's fee rates are used as the normal rates only while no discount is active;
        // with one active, the defaults 0.0006 and 0.0002 stand in as the normal rates.
        double takerNormal = cfg != null && !cfg.feeReductionActive ? cfg.getTakerFeePercent() : 0.0006;
        double makerNormal = cfg != null && !cfg.feeReductionActive ? cfg.getMakerFeePercent() : 0.0002;
        double takerReduced = cfg != null && cfg.takerFeeReducedPercent > 0 ? cfg.takerFeeReducedPercent : 0.0003;
        double makerReduced = cfg != null && cfg.makerFeeReducedPercent > 0 ? cfg.makerFeeReducedPercent : 0.0001;
        // The effective funding rate comes from the config when positive, otherwise 60% of the
        // configured funding rate, or 0 without a config; a zero result is displayed as 5e-05 in
        // the text below.
        double fundingEffective = cfg != null && cfg.fundingRateEffective > 0
                ? cfg.fundingRateEffective
                : (cfg != null ? cfg.fundingRatePercent * 0.60 : 0);
        // The funding multiplier defaults to 0.5 and is shown as a whole percentage, so 0.5 reads
        // as 50.
        double fundingMult = cfg != null && cfg.fundingReductionMultiplier > 0 ? cfg.fundingReductionMultiplier : 0.5;

        StringBuilder desc = new StringBuilder();
        desc.append(Lang.t("کارمزد باز/بستن معامله:\n", "Open and close fees:\n"));
        desc.append(Lang.t("• مارکت (Taker): ", "• Market (taker): ")).append(FuturesFormat.feePercentLabel(takerNormal))
                .append(Lang.t(" → با کاهش: ", " → discounted: ")).append(FuturesFormat.feePercentLabel(takerReduced)).append("\n");
        desc.append(Lang.t("• لیمیت (Maker): ", "• Limit (maker): ")).append(FuturesFormat.feePercentLabel(makerNormal))
                .append(Lang.t(" → با کاهش: ", " → discounted: ")).append(FuturesFormat.feePercentLabel(makerReduced)).append("\n\n");
        desc.append(Lang.t("کارمزد فاندینگ (هر بازه روی پوزیشن باز):\n", "Funding fee, charged each interval on an open position:\n"));
        desc.append(Lang.t("• نرخ مؤثر تقریبی: ", "• Approx. effective rate: ")).append(FuturesFormat.feePercentLabel(fundingEffective > 0 ? fundingEffective : 5e-05));
        desc.append(Lang.t("\n• با کاهش کارمزد فعال، فاندینگ هم حدود ", "\n• With the fee discount active, funding drops to about "))
                .append(PersianNum.fa(String.valueOf((int) Math.round(fundingMult * 100))))
                .append(Lang.t("٪ نرخ مؤثر می‌شود تا هزینهٔ نگه‌داشتن پوزیشن طولانی کمتر باشد.", "% effective, so holding a position longer costs less."));
        ((TextView) root.findViewById(R.id.rf_desc)).setText(desc.toString());

        TextView statusTv = root.findViewById(R.id.rf_status);
        // The status pill prefers the membership wording over a bought discount and is hidden when
        // neither applies.
        if (membership) {
            statusTv.setVisibility(View.VISIBLE);
            statusTv.setText(Lang.t("این کاهشِ کارمزد از ", "This fee discount comes from ") + leagueTier + Lang.t(" است", ""));
            statusTv.setBackgroundResource(R.drawable.ds_bg_pill_gold);
            statusTv.setTextColor(color(ctx, R.color.ds_gold));
        } else if (feeReduction) {
            statusTv.setVisibility(View.VISIBLE);
            statusTv.setText(Lang.t("کاهش کارمزد هم‌اکنون برای شما فعال است", "The fee discount is active for you right now"));
            statusTv.setBackgroundResource(R.drawable.ds_bg_pill_up);
            statusTv.setTextColor(color(ctx, R.color.ds_up));
        } else {
            statusTv.setVisibility(View.GONE);
        }

        LinearLayout optionsWrap = root.findViewById(R.id.rf_options);
        optionsWrap.removeAllViews();
        List<FuturesConfig.FeeReductionOption> options = cfg != null ? cfg.feeReductionOptions : Collections.<FuturesConfig.FeeReductionOption>emptyList();
        // When the config offers no options, two built-in options are shown instead: 24 hours for
        // 40 gems and 72 hours for 100 gems, each with its own fixed gem id sent on purchase.
        if (options.isEmpty()) {
            FuturesConfig.FeeReductionOption o24 = new FuturesConfig.FeeReductionOption();
            o24.gemId = 46;
            o24.title = Lang.t("کاهش کارمزد به مدت ۲۴ ساعت با ۴۰ جم", "Fee discount for 24 hours for 40 gems");
            o24.gems = 40;
            o24.hours = 24;
            FuturesConfig.FeeReductionOption o72 = new FuturesConfig.FeeReductionOption();
            o72.gemId = 47;
            o72.title = Lang.t("کاهش کارمزد به مدت ۳ روز با ۱۰۰ جم", "Fee discount for 3 days for 100 gems");
            o72.gems = 100;
            o72.hours = 72;
            options = Arrays.asList(o24, o72);
        }
        for (FuturesConfig.FeeReductionOption option : options) {
            MaterialButton btn = new MaterialButton(ctx, null, app.prinenix.R.attr.materialButtonStyle);
            // Options without a title get one built from their hours and gem price.
            String title = option.title != null && !option.title.isEmpty()
                    ? option.title
                    : (Lang.t("کاهش کارمزد ", "Fee discount ") + option.hours + Lang.t(" ساعت با ", " h for ") + option.gems + Lang.t(" جم", " gems"));
            btn.setText(title);
            try {
                // A font that fails to load is ignored and the button keeps its default typeface.
                btn.setTypeface(Typeface.createFromAsset(ctx.getAssets(), "fonts/isans_bold.ttf"));
            } catch (Exception ignored) { }
            // Height, margin and corner radius are given in dp and converted with the display
            // density: 48, 8 and 12 dp.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (48 * ctx.getResources().getDisplayMetrics().density));
            lp.topMargin = (int) (8 * ctx.getResources().getDisplayMetrics().density);
            btn.setLayoutParams(lp);
            btn.setAllCaps(false);
            btn.setCornerRadius((int) (12 * ctx.getResources().getDisplayMetrics().density));
            btn.setBackgroundTintList(ColorStateList.valueOf(color(ctx, R.color.ds_brand)));
            btn.setTextColor(color(ctx, R.color.ds_on_brand));
            // With any discount already active the buttons are disabled and dimmed; the click
            // handler repeats the check and explains why no purchase is needed.
            btn.setEnabled(!anyDiscount);
            btn.setAlpha(anyDiscount ? 0.45f : 1f);
            final FuturesConfig.FeeReductionOption opt = option;
            btn.setOnClickListener(v -> {
                if (anyDiscount) {
                    toast(host, membership
                            ? Lang.t("با ", "With ") + leagueTier + Lang.t(" این کاهش از قبل فعال است — نیازی به خرید نیست", " this discount is already included — no purchase needed")
                            : Lang.t("کاهش کارمزد از قبل فعال است", "The fee discount is already active"));
                    return;
                }
                // The gem balance is read from stored preferences; a missing or unreadable value
                // counts as 0, which sends any positive price to the not-enough-gems sheet without
                // a request.
                int gemBalance = 0;
                try { gemBalance = Integer.parseInt(AppController.getInstance().getPrefManger().getUserGems()); }
                catch (Exception ignored) {}
                if (gemBalance < opt.gems) {
                    NotEnoughGemsSheet.showForCost(host.getActivity(),
                            Lang.t("کاهش کارمزد", "Fee discount"), opt.gems, gemBalance);
                    return;
                }
                // The button is disabled for the request and re-enabled only on failure; success
                // closes the sheet and hands control to onActivated.
                btn.setEnabled(false);
                FuturesApi.reduceCommission(gameId, String.valueOf(opt.gemId), new FuturesApi.Callback<org.json.JSONObject>() {
                    @Override public void onSuccess(org.json.JSONObject res) {
                        if (!host.isAdded()) return;
                        sheet.dismiss();
                        if (onActivated != null) onActivated.run();
                    }
                    @Override public void onError(String m) {
                        if (!host.isAdded()) return;
                        btn.setEnabled(true);
                        toast(host, m);
                    }
                });
            });
            optionsWrap.addView(btn);
        }
        root.findViewById(R.id.rf_close).setOnClickListener(v -> sheet.dismiss());
        sheet.show();
    }

    /**
     * Gives the selected segment the thumb background and primary text colour and clears the other
     * one's background.
     */
    private static void selectSegment(Context ctx, TextView selected, TextView other) {
        selected.setBackgroundResource(R.drawable.ds_seg_thumb);
        selected.setTextColor(color(ctx, R.color.ds_text_primary));
        other.setBackground(null);
        other.setTextColor(color(ctx, R.color.ds_text_secondary));
    }

    /**
     * Styles the side buttons for the chosen direction: the active one solid with on-brand text
     * and icon, the other soft in its own colour, and the submit button tinted to match. With
     * either side button missing only the label is updated.
     */
    private static void applySide(Context ctx, boolean isLong, View longBtn, View shortBtn,
                                  MaterialButton submitBtn, OrderState st) {
        if (longBtn == null || shortBtn == null) {
            applySubmitLabel(submitBtn, st);
            return;
        }
        int onBrand = color(ctx, R.color.ds_on_brand);
        int up = color(ctx, R.color.ds_up);
        int down = color(ctx, R.color.ds_down);
        // Only direct children are searched, so an icon or label nested one level deeper is not
        // recoloured.
        ImageView longIcon = firstChildOf(longBtn, ImageView.class);
        TextView longTxt = firstChildOf(longBtn, TextView.class);
        ImageView shortIcon = firstChildOf(shortBtn, ImageView.class);
        TextView shortTxt = firstChildOf(shortBtn, TextView.class);
        if (isLong) {
            longBtn.setBackgroundResource(R.drawable.ds_long_solid);
            if (longTxt != null) longTxt.setTextColor(onBrand);
            if (longIcon != null) longIcon.setColorFilter(onBrand);
            shortBtn.setBackgroundResource(R.drawable.ds_short_soft);
            if (shortTxt != null) shortTxt.setTextColor(down);
            if (shortIcon != null) shortIcon.setColorFilter(down);
            if (submitBtn != null) submitBtn.setBackgroundTintList(ColorStateList.valueOf(up));
        } else {
            shortBtn.setBackgroundResource(R.drawable.ds_short_solid);
            if (shortTxt != null) shortTxt.setTextColor(onBrand);
            if (shortIcon != null) shortIcon.setColorFilter(onBrand);
            longBtn.setBackgroundResource(R.drawable.ds_long_soft);
            if (longTxt != null) longTxt.setTextColor(up);
            if (longIcon != null) longIcon.setColorFilter(up);
            if (submitBtn != null) submitBtn.setBackgroundTintList(ColorStateList.valueOf(down));
        }
        applySubmitLabel(submitBtn, st);
    }

    @Nullable
    private static <T extends View> T firstChildOf(View parent, Class<T> type) {
        // Returns the first direct child that is an instance of the requested type, or null for a
        // non-group view, a null type or no match.
        if (!(parent instanceof ViewGroup) || type == null) return null;
        ViewGroup group = (ViewGroup) parent;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
        }
        return null;
    }

    private static void applySubmitLabel(@Nullable MaterialButton submitBtn, OrderState st) {
        // Does nothing while isSubmitting is set, so the progress text stays in place even though
        // recompute calls this on every price tick.
        if (submitBtn == null || st == null || st.isSubmitting) return;
        String action = st.isLong ? Lang.t("خرید", "Buy") : Lang.t("فروش", "Sell");
        String side = st.isLong ? "Long" : "Short";
        // The label combines action, symbol, side and leverage; for a long on BTC at 10x the
        // English wording reads "Buy BTC – Long at 10x".
        submitBtn.setText(action + " " + (st.coinSym == null ? "" : st.coinSym)
                + " – " + side + Lang.t(" با اهرم ", " at ") + st.leverage + "x");
    }

    /**
     * Thresholds are inclusive: 1–2x conservative, 3–5x balanced, 6–10x aggressive, anything above
     * high risk.
     */
    private static String leverageRiskLabel(int leverage) {
        if (leverage <= 2) return Lang.t("محافظه‌کار", "Conservative");
        if (leverage <= 5) return Lang.t("متعادل", "Balanced");
        if (leverage <= 10) return Lang.t("تهاجمی", "Aggressive");
        return Lang.t("پرریسک", "High risk");
    }

    /**
     * Adds delta to the current amount and clamps it between zero and the maximum margin: 95 plus
     * 10 with a maximum of 100 writes 100.00. The slider moves only when a positive maximum
     * exists, and both writes happen under the sync guard.
     */
    private static void nudgeAmount(EditText amountEt, double tradable, OrderState st, @Nullable FuturesConfig cfg,
                                      double delta, boolean[] syncing, @Nullable Slider slider) {
        if (amountEt == null) return;
        double cur = parseMoney(amountEt.getText().toString());
        double max = maxMargin(tradable, st, cfg);
        double next = Math.max(0, Math.min(max, cur + delta));
        syncing[0] = true;
        try {
            amountEt.setText(String.format(Locale.US, "%.2f", next));
            if (slider != null && max > 0) slider.setValue(snapSliderPct(next, max));
        } finally {
            syncing[0] = false;
        }
    }

    /** Slider range is 0–100 — 100% margin cannot exceed 100 on the slider. */
    private static float snapSliderPct(double amount, double maxMargin) {
        // A zero or negative maximum returns 0, avoiding a division by zero. Example: amount 37
        // with maximum 150 is 24.67%, rounded to 25.
        if (maxMargin <= 0) return 0f;
        double pct = Math.max(0, Math.min(100, amount / maxMargin * 100.0));
        return Math.round(pct);
    }

    /**
     * The base is the live price, so repeated taps on the same button write the same value instead
     * of compounding; the typed limit is used only when no price is known, and with neither the
     * tap does nothing.
     */
    private static void wireLimitPct(View root, int viewId, double fraction, EditText limitEt, OrderState st, Runnable recompute) {
        View anchor = root.findViewById(viewId);
        if (anchor == null || limitEt == null) return;
        anchor.setOnClickListener(v -> {
            double base = st.price > 0 ? st.price : parseMoney(limitEt.getText().toString());
            if (base <= 0) return;
            double next = base * (1 + fraction);
            limitEt.setText(FuturesFormat.price(next));
            if (recompute != null) recompute.run();
        });
    }

    /**
     * The sign of fraction is ignored; isTp and the side decide the direction. At 200, a short's
     * 10% take-profit writes 180 and its 5% stop-loss writes 210. Nothing is written while the
     * live price is unknown.
     */
    private static void wireTpSlPct(View root, int viewId, double fraction, boolean isTp,
                                    EditText targetEt, OrderState st, Runnable recompute) {
        View anchor = root.findViewById(viewId);
        if (anchor == null || targetEt == null) return;
        anchor.setOnClickListener(v -> {
            double base = st.price;
            if (base <= 0) return;
            double mult;
            if (isTp) {
                mult = st.isLong ? 1 + Math.abs(fraction) : 1 - Math.abs(fraction);
            } else {
                mult = st.isLong ? 1 - Math.abs(fraction) : 1 + Math.abs(fraction);
            }
            targetEt.setText(FuturesFormat.price(base * mult));
            if (recompute != null) recompute.run();
        });
    }

    /**
     * Estimates profit or loss at the typed take-profit and stop-loss prices as the price move
     * times the coin amount, minus the opening fee once. Example: long, entry 100, margin 50 at
     * 10x gives notional 500 and 5 coins; take-profit 110 gives 50 - 0.30 = 49.70 at a 0.0006
     * rate, and stop-loss 95 gives -25.30.
     */
    private static void bindTpSlEstimates(View root, OrderState st, double entry, double margin, int lev, double feeRate) {
        TextView tpEst = root.findViewById(R.id.no_tp_est);
        TextView slEst = root.findViewById(R.id.no_sl_est);
        EditText tpEt = root.findViewById(R.id.no_tp);
        EditText slEt = root.findViewById(R.id.no_sl);
        if (tpEst == null && slEst == null) return;
        double notional = lev * margin;
        // With no entry or no notional both estimates fall back to dashes, even if prices are
        // typed.
        if (entry <= 0 || notional <= 0) {
            if (tpEst != null) tpEst.setText(Lang.t("سود تخمینی —", "Est. profit —"));
            if (slEst != null) slEst.setText(Lang.t("ضرر تخمینی —", "Est. loss —"));
            return;
        }
        if (tpEst != null && tpEt != null) {
            double tp = parseMoney(tpEt.getText().toString());
            if (tp > 0) {
                double coin = notional / entry;
                double gross = st.isLong ? (tp - entry) * coin : (entry - tp) * coin;
                double pnl = gross - notional * feeRate;
                tpEst.setText(PersianNum.fa(Lang.t("سود تخمینی ", "Est. profit ") + FuturesFormat.signedUsd(pnl)));
            } else tpEst.setText(Lang.t("سود تخمینی —", "Est. profit —"));
        }
        if (slEst != null && slEt != null) {
            double sl = parseMoney(slEt.getText().toString());
            if (sl > 0) {
                double coin = notional / entry;
                double gross = st.isLong ? (sl - entry) * coin : (entry - sl) * coin;
                double pnl = gross - notional * feeRate;
                slEst.setText(PersianNum.fa(Lang.t("ضرر تخمینی ", "Est. loss ") + FuturesFormat.signedUsd(pnl)));
            } else slEst.setText(Lang.t("ضرر تخمینی —", "Est. loss —"));
        }
    }

    /**
     * Highlights the pill at activeIdx and resets all others; ids missing from the layout are
     * skipped.
     */
    private static void highlightPctRow(Context ctx, View root, int[] ids, int activeIdx) {
        for (int i = 0; i < ids.length; i++) {
            TextView pill = root.findViewById(ids[i]);
            if (pill == null) continue;
            if (i == activeIdx) selectChip(ctx, pill);
            else unselectChip(ctx, pill);
        }
    }

    /**
     * Adapts a Runnable to a TextWatcher that fires after each edit; a null Runnable turns it into
     * a no-op.
     */
    private static TextWatcher simpleWatcher(Runnable onChange) {
        return new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { if (onChange != null) onChange.run(); }
        };
    }

    /**
     * Hides the logo when no usable URL can be built, instead of leaving an empty circle;
     * otherwise loads it through Glide with a circle crop.
     */
    private static void loadCoinLogo(Fragment host, ImageView imageView, String rawUrl) {
        if (imageView == null || host.getContext() == null) return;
        String url = resolveCoinImageUrl(rawUrl);
        if (url.isEmpty()) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        Glide.with(host)
                .load(url)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }

    /**
     * Normalises an image reference into a full URL. Absolute http and https URLs pass through,
     * protocol-relative ones get "https:", and anything else is treated as a path under a fixed
     * image base URL after one leading slash is removed. Null, blank and the literal text "null"
     * yield an empty string, which callers read as no image.
     */
    private static String resolveCoinImageUrl(String raw) {
        if (raw == null) return "";
        String url = raw.trim();
        if (url.isEmpty() || "null".equalsIgnoreCase(url)) return "";
        if (url.startsWith("http://") || url.startsWith("https://")) return url;
        if (url.startsWith("//")) return "https:" + url;
        if (url.startsWith("/")) url = url.substring(1);
        return "https://cdn.tokenhub.example/images/" + url;
    }

    /**
     * Chip selection is purely visual: background and text colour change, and no state is stored
     * on the view.
     */
    private static void selectChip(Context ctx, TextView v) {
        v.setBackgroundResource(R.drawable.ds_chip_on);
        v.setTextColor(color(ctx, R.color.ds_on_brand));
    }

    private static void unselectChip(Context ctx, TextView v) {
        v.setBackgroundResource(R.drawable.ds_chip_off);
        v.setTextColor(color(ctx, R.color.ds_text_secondary));
    }

    /**
     * The change text is shown as given; only the up flag chooses the pill background and text
     * colour, so a label and flag that disagree are not reconciled.
     */
    private static void applyChange(Context ctx, TextView v, String txt, boolean up) {
        v.setText(PersianNum.fa(txt));
        v.setBackgroundResource(up ? R.drawable.ds_bg_pill_up : R.drawable.ds_bg_pill_down);
        v.setTextColor(color(ctx, up ? R.color.ds_up : R.color.ds_down));
    }

    /**
     * The divider is one dp tall, rounded to whole pixels, and inset by the screen margin on both
     * sides.
     */
    private static void addDivider(Context ctx, LinearLayout parent) {
        View d = new View(ctx);
        int h = Math.round(ctx.getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, h);
        int sm = ctx.getResources().getDimensionPixelSize(R.dimen.ds_screen_margin);
        lp.setMargins(sm, 0, sm, 0);
        d.setLayoutParams(lp);
        d.setBackgroundColor(color(ctx, R.color.ds_divider));
        parent.addView(d);
    }

    /** Expands the order sheet fully, capping the inner scroll area when the content is taller than the screen allows. */
    private static void fitOrderSheetToContent(BottomSheetDialog sheet, View root) {
        // Returns early when the sheet has no design bottom sheet container yet, so it has an
        // effect only once the dialog is showing.
        if (sheet == null || root == null) return;
        FrameLayout bottomSheet = sheet.findViewById(app.prinenix.R.id.design_bottom_sheet);
        if (bottomSheet == null) return;
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setFitToContents(true);
        behavior.setSkipCollapsed(true);
        behavior.setDraggable(true);

        // Heights are reset to wrap_content first, so a call after switching order type starts
        // from the natural size rather than from an earlier cap.
        View scroll = root.findViewById(R.id.no_scroll);
        if (scroll != null) {
            ViewGroup.LayoutParams scrollLp = scroll.getLayoutParams();
            if (scrollLp != null) {
                scrollLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                scroll.setLayoutParams(scrollLp);
            }
        }
        ViewGroup.LayoutParams sheetLp = bottomSheet.getLayoutParams();
        if (sheetLp != null) {
            sheetLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bottomSheet.setLayoutParams(sheetLp);
        }

        // Measurement runs in a posted runnable, after the container has a width; a width of 0
        // falls back to the screen width.
        bottomSheet.post(() -> {
            int sheetWidth = bottomSheet.getWidth();
            if (sheetWidth <= 0) sheetWidth = root.getResources().getDisplayMetrics().widthPixels;
            // Content may take up to 92% of the screen height. When it is taller, the inner scroll
            // area gives up the excess but keeps at least 140 dp: on a 2000 px screen the cap is
            // 1840, so content of 2100 with a 900 px scroll area leaves 640 for the scroll.
            int maxVisibleHeight = (int) (root.getResources().getDisplayMetrics().heightPixels * 0.92f);
            root.measure(
                    View.MeasureSpec.makeMeasureSpec(sheetWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int contentHeight = root.getMeasuredHeight();
            if (contentHeight <= maxVisibleHeight || scroll == null) {
                ViewGroup.LayoutParams rp = bottomSheet.getLayoutParams();
                if (rp != null) {
                    rp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    bottomSheet.setLayoutParams(rp);
                }
            } else {
                int scrollHeight = scroll.getMeasuredHeight();
                if (scrollHeight <= 0) scrollHeight = scroll.getHeight();
                int excess = contentHeight - maxVisibleHeight;
                int cappedScrollH = Math.max(dp(root, 140), scrollHeight - excess);
                ViewGroup.LayoutParams scrollLp2 = scroll.getLayoutParams();
                if (scrollLp2 != null) {
                    scrollLp2.height = cappedScrollH;
                    scroll.setLayoutParams(scrollLp2);
                }
                ViewGroup.LayoutParams rp = bottomSheet.getLayoutParams();
                if (rp != null) {
                    rp.height = maxVisibleHeight;
                    bottomSheet.setLayoutParams(rp);
                }
                contentHeight = maxVisibleHeight;
            }
            // Peek height matches the visible height, so a collapsed state would look the same as
            // expanded.
            behavior.setPeekHeight(Math.max(1, Math.min(contentHeight, maxVisibleHeight)));
            if (behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            // Expansion is asserted again on the next frame, after the new layout params have been
            // applied.
            bottomSheet.post(() -> {
                behavior.setFitToContents(true);
                if (behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
        });
    }

    /**
     * Converts dp to pixels with the display density, rounded to the nearest pixel.
     */
    private static int dp(View v, int dp) {
        return Math.round(dp * v.getResources().getDisplayMetrics().density);
    }

    /**
     * Caps the picker's scroll area at 60% of the screen height. The listener removes itself on
     * its first call, so the cap is applied once per call, after the first layout that follows it.
     */
    private static void capHeight(View scroll) {
        if (scroll == null) return;
        scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                scroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int max = (int) (scroll.getResources().getDisplayMetrics().heightPixels * 0.60);
                if (scroll.getHeight() > max) {
                    ViewGroup.LayoutParams lp = scroll.getLayoutParams();
                    if (lp != null) {
                        lp.height = max;
                        scroll.setLayoutParams(lp);
                    }
                }
            }
        });
    }

    /**
     * Resolves a colour resource through ContextCompat, which works across API levels.
     */
    private static int color(Context ctx, int resId) {
        return ContextCompat.getColor(ctx, resId);
    }

    /**
     * Ignores a null host; the toast receives the host's current context.
     */
    private static void toast(Fragment host, String msg) {
        if (host != null) UiToast.show(host.getContext(), msg);
    }

    /**
     * Strips everything except digits, dot and minus before parsing, so "$1,234.5" reads as
     * 1234.5. Text that still does not parse, such as an empty string or "1.2.3", returns 0, which
     * callers treat as missing or not positive.
     */
    private static double parseMoney(String s) {
        if (s == null) return 0;
        try {
            return Double.parseDouble(s.replaceAll("[^0-9.\\-]", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Prefixes a dollar sign to FuturesFormat's two-decimal USD text.
     */
    private static String money(double amount) {
        return "$" + FuturesFormat.usd2(amount);
    }

    private static String trim(double amount) {
        return FuturesFormat.amount(amount);
    }

    /**
     * Mutable choices for one order sheet; each showOrderSheet call creates its own instance,
     * shared by all of that sheet's listeners on the main thread. A price of 0 means unknown and
     * disables the percentage buttons, and a gem cost of 0 means the unlock price is unknown.
     */
    static class OrderState {
        boolean isLong = true;
        boolean isMarket = true;
        /**
         * Set while an order request is running; it blocks repeat submits and freezes the submit
         * label.
         */
        boolean isSubmitting = false;
        /**
         * Starts at 5x and is clamped to the free cap or the ceiling when the sheet is built.
         */
        int leverage = 5;
        double price = 0;
        String coinSym = "";
        boolean leverageUnlocked = false;
        /**
         * Default free cap, replaced by a positive value from the config.
         */
        int freeLeverageMax = 5;
        int unlockGemCost = 0;

        private OrderState() {}
    }
}
