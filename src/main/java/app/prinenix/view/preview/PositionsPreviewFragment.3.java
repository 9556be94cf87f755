package app.prinenix.view.preview;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.FuturesApi;
import app.prinenix.helper.FuturesRules;
import app.prinenix.helper.GemIcon;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LeagueRankRules;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.MembershipBadge;
import app.prinenix.helper.PersianNum;
import app.prinenix.model.FuturesConfig;
import app.prinenix.model.FuturesPosition;
import app.prinenix.model.MarketCoin;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

public class PositionsPreviewFragment extends Fragment {

    /** True until the first foreground load has completed; only later resumes refetch. */
    private boolean firstLoad = true;

    /** Last time the fragment was paused (left the foreground). */
    private long lastPauseAt = 0L;

    /**
     * This holds the upper-cased symbol of a trade intent waiting for the order sheet. It is taken
     * from prefs by openPendingOrderIfAny.
     */
    private String pendingOrderSymbol = null;
    /** Whether the signup prompt was already shown for the pending trade.
     *  Reset whenever a new pendingOrderSymbol is set. */
    private boolean pendingSignupPrompted = false;

    private View root;
    private LinearLayout list;

    /** Set when the data was loaded without a signed-in user; a later login
     *  triggers a fresh load as the real account. */
    private boolean loadedAsGuest;

    /**
     * The game id stays null until the league data has loaded. Top-ups and pending-coin order
     * sheets do nothing while it is null.
     */
    private String gameId = null;

    /** Last-fetched league config; used by the order sheet and the open rules. */
    private FuturesConfig lastConfig = null;

    /** The app's own user id once logged in; -1 = unknown (guest). */
    private int myUserId = -1;

    /** Currently-open positions, used to check the league's max-open rule. */
    private final List<FuturesPosition> lastOpenPositions = new ArrayList<>();

    /** Available USD balance, handed to the order sheet. */
    private double availableUsd = 0d;

    /** Handler for the periodic auto-refresh. */
    private final Handler autoRefresh = new Handler(Looper.getMainLooper());

    private String formatMoney(double value) {
        // NaN and infinite values render as "0" instead of "NaN" or "∞".
        if (Double.isNaN(value) || Double.isInfinite(value)) return "0";
        if (Math.abs(value) >= 1000d) {
            // Locale.US fixes the separators to "," and "." whatever the device locale is. For
            // example 12345.678 becomes "12,345.68". Values below 1000 skip grouping.
            DecimalFormat format = new DecimalFormat("#,##0.##",
                    new DecimalFormatSymbols(Locale.US));
            return format.format(value);
        }
        return trim(value);
    }

    // ────────────────────────────────────────────────────────────────────────
    // Add USD to balance
    // ────────────────────────────────────────────────────────────────────────

    /** Effective number of top-ups already used: membership quota first,
     *  then the progressive counter, then the flat counter. */
    private static int extraUsdDisplayUsed(FuturesApi.ExtraUsdStatus st) {
        // The sources are checked in order: membership quota, then usedCount, then the flat used
        // counter. A zero in a higher source passes to the next one.
        if (st.membershipQuotaTotal > 0) return st.membershipQuotaUsed;
        if (st.usedCount > 0) return st.usedCount;
        return st.used;
    }

    /** Total allowed top-ups shown to the user: membership quota first,
     *  then max_adds. */
    private static int extraUsdDisplayTotal(FuturesApi.ExtraUsdStatus st) {
        if (st.membershipQuotaTotal > 0) return st.membershipQuotaTotal;
        if (st.maxAdds > 0) return st.maxAdds;
        // The max-open and top-up counts come from independent server fields, so each fallback
        // only applies when the one before it is zero or negative.
        int highestKnown = Math.max(st.totalCount, st.membershipQuotaTotal);
        if (highestKnown > 0) return highestKnown;
        // This is the last resort, used plus what remains. For example usedCount 2 and remaining 3
        // give 5, and a negative remaining counts as 0.
        return st.usedCount + Math.max(0, st.remaining);
    }

    /** Remaining uses shown to the user; falls back to the server's
     *  `remaining` when no quota or max_adds is known. */
    private static int extraUsdDisplayRemaining(FuturesApi.ExtraUsdStatus st) {
        int totalUsed = extraUsdDisplayUsed(st);
        if (st.membershipQuotaTotal > 0) {
            return Math.max(0, st.membershipQuotaTotal - st.membershipQuotaUsed);
        }
        if (st.maxAdds > 0) {
            // The result is clamped at zero. For example maxAdds 5 with 7 used shows 0, not -2.
            return Math.max(0, st.maxAdds - totalUsed);
        }
        return Math.max(0, st.remaining);
    }

    /**
     * Confirm sheet for the balance top-up: shows current progress (uses,
     * current balance vs the ceiling) and, while the server allows another
     * top-up, the cost with the confirm button. When capped (canAdd=false) it
     * shows the limit-reached state instead.
     */
    private void confirmAddFunds() {
        // Both the game id and a context are needed before inflating the sheet; without either,
        // the tap does nothing and no sheet or toast appears.
        if (gameId == null || getContext() == null) return;

        final BottomSheetDialog dialog = DsBottomSheet.create(requireContext());
        View v = LayoutInflater.from(dialog.getContext())
                .inflate(R.layout.sheet_add_funds, null);
        Ltr.mirror(v);
        dialog.setContentView(v);

        final View loading = v.findViewById(R.id.af_loading);
        final View content = v.findViewById(R.id.af_content);
        View cancelTop = v.findViewById(R.id.af_cancel);
        if (cancelTop != null) cancelTop.setOnClickListener(x -> dialog.dismiss());
        // The sheet is shown before the status request so the loading view is visible while the
        // request is pending.
        dialog.show();

        FuturesApi.getExtraUsdStatus(gameId, new FuturesApi.Callback<FuturesApi.ExtraUsdStatus>() {
            @Override public void onSuccess(final FuturesApi.ExtraUsdStatus st) {
                // The status request can finish after the fragment is detached. Each callback
                // checks isAdded first so it never touches views or resources of a detached
                // fragment.
                if (!isAdded()) return;
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);

                text(v, R.id.af_used, PersianNum.fa(extraUsdDisplayUsed(st)));
                text(v, R.id.af_remaining, PersianNum.fa(extraUsdDisplayRemaining(st)));
                text(v, R.id.af_per, PersianNum.fa(Lang.t("هر افزایش: +$", "Each top-up: +$") + trim(st.amountPerAdd)));
                // Cost line: free under membership, otherwise the gem price.
                TextView costTv = v.findViewById(R.id.af_cost);
                if (costTv != null) {
                    if (st.coveredByMembership) {
                        int total = st.membershipQuotaTotal;
                        String frac = total > 0
                                ? (" (" + st.membershipQuotaUsed + Lang.t(" از ", " of ") + total + Lang.t(" این فصل)", " this season)"))
                                : "";
                        MembershipBadge.decorate(costTv, Lang.t("رایگان", "Free") + frac);
                    } else {
                        GemIcon.amount(costTv, PersianNum.fa(Lang.t("هزینه این بار: ", "Cost this time: ") + st.gemCost), 14);
                        costTv.setTextColor(color(R.color.ds_text_secondary));
                    }
                }
                text(v, R.id.af_current, PersianNum.fa(Lang.t("موجودی فعلی: $", "Current balance: $") + trim(st.currentTotal)
                        + Lang.t(" از سقفِ $", " of the $") + trim(st.maxUsd)));

                TextView tiers = v.findViewById(R.id.af_tiers);
                if (tiers != null) {
                    String note = formatExtraUsdLadder(st.gemCosts);
                    if (note != null) {
                        tiers.setVisibility(View.VISIBLE);
                        tiers.setText(PersianNum.fa(note));
                    } else {
                        tiers.setVisibility(View.GONE);
                    }
                }

                final MaterialButton btn = v.findViewById(R.id.af_confirm);
                // When the server refuses another top-up, the confirm button is hidden and the
                // method returns before a click listener is attached.
                if (!st.canAdd) {
                    v.findViewById(R.id.af_maxed).setVisibility(View.VISIBLE);
                    btn.setVisibility(View.GONE);
                    return;
                }

                final String label;
                if (st.coveredByMembership) {
                    label = PersianNum.fa(Lang.t("افزایش +$", "Top up +$") + trim(st.amountPerAdd) + Lang.t(" رایگان", " free"));
                } else {
                    label = PersianNum.fa(Lang.t("افزایش +$", "Top up +$") + trim(st.amountPerAdd)
                            + Lang.t(" با ", " for ") + st.gemCost + Lang.t(" جم", " gems"));
                }
                btn.setText(label);
                btn.setOnClickListener(x2 -> {
                    // The button is disabled for the whole request so a double tap cannot send two
                    // top-ups. onError re-enables it and restores the same label.
                    btn.setEnabled(false);
                    btn.setText(Lang.t("در حال افزایش…", "Topping up…"));
                    FuturesApi.addExtraUsd(gameId, new FuturesApi.Callback<JSONObject>() {
                        @Override public void onSuccess(JSONObject resp2) {
                            if (!isAdded()) return;
                            dialog.dismiss();
                            // The server's status_text is used when present; otherwise the
                            // localized default message is shown.
                            String status = resp2.optString("status_text",
                                    Lang.t("موجودی افزایش یافت ✓", "Balance topped up ✓"));
                            toast(status);
                            refreshAll(true);
                        }
                        @Override public void onError(String msg) {
                            if (!isAdded()) return;
                            btn.setEnabled(true);
                            btn.setText(label);
                            toast(msg);
                        }
                    });
                });
            }

            // On a failed status fetch the loading view is hidden and the content stays hidden, so
            // only the top cancel button remains in the sheet.
            @Override public void onError(String msg) {
                if (!isAdded()) return;
                loading.setVisibility(View.GONE);
                toast(msg);
            }
        });
    }

    /** Human-readable ladder note, e.g. "هزینه پلکانی: بار 1: 100 جم ← بار 2: 200 جم".
     *  Returns null when there's no ladder to describe (single price). */
    private static String formatExtraUsdLadder(List<Integer> costs) {
        // A ladder note is shown only for two or more prices that are not all equal. For example
        // [100, 200] gives "Tiered cost: time 1: 100 gems ← time 2: 200 gems", while [150, 150]
        // gives null.
        if (costs == null || costs.size() < 2) return null;
        boolean allSame = true;
        for (int i = 1; i < costs.size(); i++) {
            // The values are compared with intValue() because != on two Integer objects compares
            // references, not values.
            if (costs.get(i).intValue() != costs.get(0).intValue()) { allSame = false; break; }
        }
        if (allSame) return null;
        StringBuilder sb = new StringBuilder(Lang.t("هزینه پلکانی: ", "Tiered cost: "));
        for (int i = 0; i < costs.size(); i++) {
            if (i > 0) sb.append(" ← ");
            sb.append(Lang.t("بار ", "time ")).append(i + 1).append(": ").append(costs.get(i)).append(Lang.t(" جم", " gems"));
        }
        return sb.toString();
    }

    // ────────────────────────────────────────────────────────────────────────
    // Order launchers
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Open the order sheet. Eliminated users and leagues that haven't started
     * are refused; without a logged-in session the user is sent through the
     * login flow first.
     */
    private void openNewOrder() {
        // These checks run in order: eliminated, then not started, then not logged in. When the
        // config hasn't loaded yet, the first two are skipped and only the login check applies.
        if (lastConfig != null && lastConfig.isEliminated) {
            toast(Lang.t("برای معامله دوباره، ابتدا به مسابقه برگردید",
                    "To trade again, rejoin the contest first"));
            return;
        }
        // Anything other than a case-insensitive "Started" blocks trading.
        if (lastConfig != null && !"Started".equalsIgnoreCase(lastConfig.status)) {
            toast(Lang.t("لیگ هنوز شروع نشده است", "The league hasn't started yet"));
            return;
        }
        if (!FuturesAuthGate.isLoggedIn()) {
            FuturesAuthGate.requireLogin(this,
                    Lang.t("برای معامله در لیگ ترید ابتدا وارد حساب کاربری خود شوید.",
                            "Sign in first to trade in the league."),
                    () -> {
                        // After login, refresh so the data is loaded as the
                        // signed-in user, then continue to the sheet.
                        refreshAll(true);
                        openNewOrderAfterLogin();
                    });
            return;
        }
        openNewOrderAfterLogin();
    }

    private void openNewOrderAfterLogin() {
        // Signup gate: a logged-in user who isn't registered in the league
        // is walked through signup instead of the order sheet.
        if (lastConfig != null && !lastConfig.isUserRegistered) {
            FuturesRegisterUi.openSignup(this, lastConfig, () -> refreshAll(true));
            return;
        }
        // Honor the league-wide max-open rule; skipped while config hasn't loaded.
        if (lastConfig != null && !FuturesRules.canOpenMore(lastOpenPositions.size(), lastConfig)) {
            toast(FuturesRules.openBlockedMessage(lastConfig));
            return;
        }
        FuturesOrderSheet.open(this, () -> {
            if (!isAdded()) return;
            refreshAfterAction();
        });
    }

    /**
     * Open the order sheet for a given symbol: look it up in the market coin
     * list first, then fall back to a coin search.
     */
    private void openOrderSheetForSymbol(String symbol) {
        if (!isAdded() || symbol == null || symbol.isEmpty()) return;
        // Locale.US keeps upper-casing independent of the device locale, so the comparison below
        // behaves the same on every device.
        final String target = symbol.toUpperCase(Locale.US);

        FuturesApi.getMarketCoins(new FuturesApi.Callback<List<MarketCoin>>() {
            @Override public void onSuccess(List<MarketCoin> coins) {
                if (!isAdded()) return;
                MarketCoin match = findMarketCoin(coins, target);
                if (match != null) {
                    showPendingOrderSheet(match);
                    return;
                }
                // The coin search is queried only when the market list has no match.
                FuturesApi.searchCoins(target, new FuturesApi.Callback<List<MarketCoin>>() {
                    @Override public void onSuccess(List<MarketCoin> results) {
                        if (!isAdded()) return;
                        MarketCoin found = findMarketCoin(results, target);
                        if (found != null) {
                            showPendingOrderSheet(found);
                        } else {
                            toast(Lang.t("این ارز در لیگ ترید قابل معامله نیست",
                                    "This coin cannot be traded in the league"));
                        }
                    }
                    @Override public void onError(String msg) { toast(msg); }
                });
            }
            @Override public void onError(String msg) { toast(msg); }
        });
    }

    private static MarketCoin findMarketCoin(List<MarketCoin> coins, String symbol) {
        // A coin matches on either symbol or slug, ignoring case. Null entries are skipped, and
        // the first match wins.
        if (coins == null || symbol == null || symbol.isEmpty()) return null;
        for (MarketCoin m : coins) {
            if (m == null) continue;
            if ((m.symbol != null && m.symbol.equalsIgnoreCase(symbol))
                    || (m.slug != null && m.slug.equalsIgnoreCase(symbol))) {
                return m;
            }
        }
        return null;
    }

    /** Open the order sheet for a pending coin selection, if its rank is tradable. */
    private void showPendingOrderSheet(MarketCoin coin) {
        // A missing game id aborts silently, without a toast.
        if (!isAdded() || coin == null || gameId == null) return;
        // A coin outside the tradable rank range is refused with a toast and no sheet opens.
        if (!LeagueRankRules.isTradableForOpen(coin.rank)) {
            toast(LeagueRankRules.overRankMessage());
            return;
        }
        FuturesOrderSheet.showOrderSheet(this, gameId, lastConfig, availableUsd, coin, () -> {
            if (!isAdded()) return;
            refreshAfterAction();
        });
    }

    private void openChild(String screen) {
        if (getContext() == null) return;
        Intent intent = new Intent(getContext(), FuturesChildActivity.class);
        intent.putExtra("screen", screen);
        startActivity(intent);
    }

    // ────────────────────────────────────────────────────────────────────────
    // Coin logo (Glide)
    // ────────────────────────────────────────────────────────────────────────

    private String ticker(FuturesPosition p) {
        // The symbol is preferred, and coin is used only when the symbol is null or empty. If both
        // are null the result is "".
        String s = (p.symbol != null && !p.symbol.isEmpty()) ? p.symbol : p.coin;
        return s == null ? "" : s.toUpperCase();
    }

    private void loadCoinLogo(ImageView iv, String imageLink) {
        if (iv == null) return;
        String url = resolveCoinImageUrl(imageLink);
        // An unresolvable link hides the view and clears its drawable, so an earlier logo does not
        // stay on screen.
        if (url.isEmpty()) {
            iv.setVisibility(View.GONE);
            iv.setImageDrawable(null);
            return;
        }
        iv.setVisibility(View.VISIBLE);
        Glide.with(this).load(url)
                .apply(RequestOptions.circleCropTransform())
                .into(iv);
    }

    /**
     * Turns a coin image path into an absolute URL. Absolute http(s) URLs pass
     * through, "//host/..." gets a scheme, and anything else is joined onto the
     * CDN base.
     */
    private static String resolveCoinImageUrl(String img) {
        if (img == null) return "";
        String v = img.trim();
        // A literal "null" string is treated the same as a missing image.
        if (v.isEmpty() || "null".equalsIgnoreCase(v)) return "";
        if (v.startsWith("http://") || v.startsWith("https://")) return v;
        if (v.startsWith("//")) return "https:" + v;
        if (v.startsWith("/")) v = v.substring(1);
        return "https://cdn.images-host.example/images/" + v;
    }

    // ────────────────────────────────────────────────────────────────────────
    // Async loading
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Re-fetch everything as the signed-in user after a login, even when the
     * fragment had already loaded as a guest.
     */
    public void reloadAfterLogin() {
        if (!isAdded() || root == null) return;
        // The guest flag is cleared before refreshing, so the next onResume does not trigger a
        // second reload.
        loadedAsGuest = false;
        try {
            // If the stored id does not parse, the exception is ignored and myUserId keeps its
            // previous value.
            myUserId = Integer.parseInt(AppController.getInstance().getPrefManger().getUserId());
        } catch (Exception ignore) { /* guest — leaves -1 */ }
        refreshAll(true);
    }

    @Override public void onResume() {
        super.onResume();
        // A guest who has since signed in reloads as the user; returning after
        // more than 5 s in the background refreshes; otherwise just pick up a
        // pending order.
        if (FuturesAuthGate.isLoggedIn() && loadedAsGuest) {
            reloadAfterLogin();
        } else if (!firstLoad && lastPauseAt > 0
                && System.currentTimeMillis() - lastPauseAt > 5000L) {
            refreshAll(false, true);
        } else {
            openPendingOrderIfAny();
        }
        // The next auto-refresh tick is posted 10 s after every resume.
        autoRefresh.postDelayed(refreshTick, 10000L);
    }

    @Override public void onStart() {
        super.onStart();
        // Reload as soon as the user signs in while this fragment is started.
        AuthGate.addLoginListener(loginRefreshListener);
    }

    @Override public void onStop() {
        AuthGate.removeLoginListener(loginRefreshListener);
        super.onStop();
    }

    private final AuthGate.LoginListener loginRefreshListener = new AuthGate.LoginListener() {
        @Override public void onLoggedIn() { reloadAfterLogin(); }
    };

    /**
     * Pick up a pending trade symbol stored in prefs and open the order sheet
     * for it, loading the config first if it isn't there yet.
     */
    public void openPendingOrderIfAny() {
        if (!isAdded()) return;
        String spareSlug = AppController.getInstance().getPrefManger()
                .getPendingFuturesTradeSymbol();
        // The prefs value is moved into memory and cleared, so each stored trade intent is
        // consumed only once. It is upper-cased like symbols passed in directly.
        if (spareSlug != null && !spareSlug.isEmpty()) {
            pendingOrderSymbol = spareSlug.toUpperCase(Locale.US);
            AppController.getInstance().getPrefManger().clearPendingFuturesTradeSymbol();
            pendingSignupPrompted = false;   // fresh trade intent → re-arm the signup nudge
        }
        if (pendingOrderSymbol == null || pendingOrderSymbol.isEmpty()) return;
        // Opening the order needs both the config and the game id. Without them, the data is
        // loaded first.
        if (lastConfig != null && gameId != null) {
            maybeOpenPendingOrder();
        } else {
            refreshAll(false);
        }
    }

    /** Is a trade-intent coin currently pending, either in memory or still in prefs? */
    public boolean hasPendingOrderSymbol() {
        // An in-memory symbol counts even when prefs are already empty.
        if (pendingOrderSymbol != null && !pendingOrderSymbol.isEmpty()) return true;
        // The prefs value may not have been drained yet — peek here too.
        try {
            // The prefs value is read but not cleared here, so this check does not consume the
            // intent. Any failure while reading reports no pending order.
            String spare = AppController.getInstance().getPrefManger()
                    .getPendingFuturesTradeSymbol();
            return spare != null && !spare.isEmpty();
        } catch (Throwable t) { return false; }
    }
}
