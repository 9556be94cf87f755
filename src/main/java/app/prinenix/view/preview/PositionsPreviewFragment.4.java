package app.prinenix.view.preview;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.FuturesApi;
import app.prinenix.helper.FuturesFormat;
import app.prinenix.helper.FuturesRules;
import app.prinenix.helper.Lang;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.PersianNum;
import app.prinenix.model.FuturesConfig;
import app.prinenix.model.FuturesPosition;
import app.prinenix.view.activity.SingleCrypto;
import app.prinenix.view.dialog.NotEnoughGemsSheet;
import com.google.android.material.button.MaterialButton;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

public class PositionsPreviewFragment extends Fragment {

    private String gameId = null;
    private FuturesConfig lastConfig = null;
    private LinearLayout list;
    private SwipeRefreshLayout swipe;
    private final List<FuturesPosition> lastOpenPositions = new ArrayList<>();

    private final Handler autoRefresh = new Handler(Looper.getMainLooper());
    /** در نخستین بازِ تب، اسکلت نمایش داده می‌شود تا لود دیده شود؛ بعد از آن نه. */
    private boolean firstLoad = true;

    /** تعداد پوزیشن‌های باز. */
    private int positionsCount = 0;

    private long lastPauseAt = 0L;
    /** نماد سفارشِ در انتظار که پس از ورود/ثبت‌نام، شیت سفارش آن باز می‌شود. */
    private String pendingOrderSymbol = null;
    /** پرامپت ثبت‌نام برای سفارشِ در انتظار فقط یک بار نشان داده شود. */
    private boolean pendingSignupPrompted = false;
    /** باز شدن شیت سفارشِ در انتظار در صف است. */
    private boolean pendingOrderOpening = false;

    /**
     * اگر نماد سفارشِ در انتظاری ذخیره شده باشد، پس از بررسی وضعیت مسابقه، ورود و ثبت‌نام
     * کاربر، شیت سفارش همان نماد را باز می‌کند.
     */
    private void maybeOpenPendingOrder() {
        // The stored symbol is read once into the field and cleared from prefs, so a later call
        // will not pick it up again. A new symbol also resets the signup prompt flag.
        String pending = AppController.getInstance().getPrefManger().getPendingFuturesTradeSymbol();
        if (pending != null && !pending.isEmpty()) {
            pendingOrderSymbol = pending.toUpperCase(Locale.US);
            AppController.getInstance().getPrefManger().clearPendingFuturesTradeSymbol();
            pendingSignupPrompted = false;
        }
        String pendingSymbol = pendingOrderSymbol;
        if (pendingSymbol == null || pendingSymbol.isEmpty()) return;
        // Returning here keeps pendingOrderSymbol, so a later call can open the sheet once config
        // and gameId have arrived.
        if (lastConfig == null || gameId == null) return; // هنوز config نیامده
        if (pendingOrderOpening) return;

        // An eliminated user or a league that has not started drops the pending symbol instead of
        // keeping it for later.
        if (lastConfig.isEliminated) {
            pendingOrderSymbol = null;
            toast(Lang.t("برای معامله دوباره، ابتدا به مسابقه برگردید",
                    "To trade again, rejoin the contest first"));
            return;
        }
        if (!"Started".equalsIgnoreCase(lastConfig.status)) {
            pendingOrderSymbol = null;
            toast(Lang.t("لیگ هنوز شروع نشده است", "The league hasn't started yet"));
            return;
        }

        // A logged-out user keeps the pending symbol, so the sheet can open after login.
        if (!FuturesAuthGate.isLoggedIn()) {
            return; // هنوز وارد نشده
        }
        if (!lastConfig.isUserRegistered) {
            // The signup sheet is shown at most once per pending symbol. Its callback refreshes
            // with true so this check runs again after registration.
            if (pendingSignupPrompted) return;
            pendingSignupPrompted = true;
            FuturesRegisterUi.openSignup(this, lastConfig, () -> refreshAll(true));
            return;
        }

        // The symbol is cleared and the opening flag set before posting, so calls made before the
        // posted task runs neither reopen nor queue a second sheet.
        final String sym = pendingSymbol;
        pendingOrderSymbol = null;
        pendingOrderOpening = true;
        // باز کردن شیت به اجرای بعدی حلقهٔ اصلی موکول می‌شود.
        autoRefresh.post(() -> {
            pendingOrderOpening = false;
            // onPause removes only refreshTick, so this posted task can still run after the
            // fragment is detached; the isAdded check covers that.
            if (!isAdded()) return;
            openOrderSheetForSymbol(sym);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        lastPauseAt = System.currentTimeMillis();
        autoRefresh.removeCallbacks(refreshTick);
    }

    private void showEmptySmart() {
        if (getContext() == null || gameId == null) return;
        // A non-empty result counts as past trades. An error shows the first-time block.
        FuturesApi.getPositions(gameId, true, new FuturesApi.Callback<List<FuturesPosition>>() {
            @Override
            public void onSuccess(List<FuturesPosition> data) {
                if (!isAdded() || list == null) return;
                showEmpty(!data.isEmpty());
            }

            @Override
            public void onError(String message) {
                if (!isAdded() || list == null) return;
                showEmpty(false);
            }
        });
    }

    private void showEmpty(boolean hasHistory) {
        if (getContext() == null) return;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The view is inflated against list but not attached, so it gets list's layout params.
        // This method adds it without clearing list first.
        View empty = inflater.inflate(R.layout.component_empty_positions, list, false);
        Ltr.mirror(empty);
        View firstTimeBlock = empty.findViewById(R.id.ep_first_time);
        View hadTradesBlock = empty.findViewById(R.id.ep_had_trades);
        // Both blocks are null-checked, so the layout may omit either one.
        if (firstTimeBlock != null) firstTimeBlock.setVisibility(hasHistory ? View.GONE : View.VISIBLE);
        if (hadTradesBlock != null) hadTradesBlock.setVisibility(hasHistory ? View.VISIBLE : View.GONE);
        list.addView(empty);
    }

    /** Shows the elimination screen. */
    private void showEliminated(FuturesConfig config) {
        if (getContext() == null || list == null) return;
        // The cleared list, the empty open positions and the zero count keep the tab labels in
        // step with the elimination screen.
        list.removeAllViews();
        lastOpenPositions.clear();
        positionsCount = 0;
        updateTabLabels();
        if (swipe != null) swipe.setRefreshing(false);
        showSoftRefresh(false);
        // The skeleton exists only during the first load, so it is hidden only then.
        if (firstLoad) hideSkeleton();
        firstLoad = false;
        View eliminated = LayoutInflater.from(getContext())
                .inflate(R.layout.component_eliminated_positions, list, false);
        Ltr.mirror(eliminated);

        TextView reasonView = eliminated.findViewById(R.id.eliminated_reason);
        String fallbackReason = Lang.t(
                "موجودی مسابقه از بین رفت. با پرداخت جم می\u200cتوانید دوباره وارد شوید ",
                "Your contest balance is gone. Pay with gems to re-enter ") + Lang.t(
                "و از سرمایه اولیه شروع کنید.", "and start again from the initial capital.");
        // A blank reason, or the bare codes liquidation or eliminated, is replaced with the full
        // fallback text.
        String reason = config.eliminationReason == null ? "" : config.eliminationReason.trim();
        if (reason.isEmpty()
                || "liquidation".equalsIgnoreCase(reason)
                || "eliminated".equalsIgnoreCase(reason)) reason = fallbackReason;
        reasonView.setText(PersianNum.fa(reason));

        MaterialButton rejoin = eliminated.findViewById(R.id.eliminated_rejoin);
        // A missing or non-positive cost from config is shown and checked as 300.
        int cost = config.rejoinGemCost > 0 ? config.rejoinGemCost : 300;
        rejoin.setText(PersianNum.fa(Lang.t("بازگشت به مسابقه · ", "Rejoin the contest · ")
                + cost + Lang.t(" جم", " gems")));
        // rejoinCompetition checks isEnabled again, so a disabled button never starts a request.
        rejoin.setEnabled(config.canRejoin);
        rejoin.setOnClickListener(v -> rejoinCompetition(rejoin, cost));
        list.addView(eliminated);
    }

    private void rejoinCompetition(MaterialButton button, int cost) {
        if (gameId == null || button == null || !button.isEnabled()) return;
        int gems = 0;
        // A missing or non-numeric gem value parses as 0, so any positive cost opens the
        // not-enough-gems sheet without calling the API.
        try { gems = Integer.parseInt(AppController.getInstance().getPrefManger().getUserGems()); } catch (Exception ignore) { }
        if (gems < cost) { showNotEnoughGems(); return; }
        // The original label is kept so an error can restore it. On success the button stays
        // disabled.
        String label = button.getText().toString();
        button.setEnabled(false);
        button.setText(Lang.t("در حال بازگشت…", "Rejoining…"));
        FuturesApi.rejoinCompetition(gameId, new FuturesApi.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if (!isAdded()) return;
                toast(Lang.t("به مسابقه برگشتی ✓", "You're back in the contest ✓"));
                refreshAll(true); // رفرش پس از تأیید API
            }

            @Override
            public void onError(String message) {
                if (!isAdded()) return;
                button.setEnabled(true);
                button.setText(label);
                // The server can still refuse even after the local gem check passes. A message
                // containing the gems word opens the gems sheet instead of a toast.
                if (message != null && message.contains("جم")) showNotEnoughGems();
                else toast(message);
            }
        });
    }

    private void showNotEnoughGems() {
        if (getActivity() == null) return;
        NotEnoughGemsSheet.show(getActivity(), Lang.t(
                "جم کافی برای بازگشت به مسابقه ندارید. پس از افزایش موجودی دوباره اقدام کنید.",
                "You don't have enough gems to rejoin the contest. Top up and try again."));
    }

    private void addPositionCard(LayoutInflater inflater, FuturesPosition p) {
        View card = inflater.inflate(R.layout.component_position_card, list, false);
        Ltr.mirror(card);
        bindPositionCard(card, p, true);
        // The cast holds because the card was inflated against the LinearLayout list, whose layout
        // params extend MarginLayoutParams.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.ds_space_md);
        list.addView(card, lp);
    }

    private void bindPositionCard(View card, FuturesPosition p, boolean bindLogo) {
        card.setTag(p.id);
        String symbol = p.symbol != null && !p.symbol.isEmpty() ? p.symbol : p.coin;
        symbol = symbol.toUpperCase();
        text(card, R.id.pos_symbol, symbol);
        // An empty symbol shows "?" as the avatar letter.
        text(card, R.id.pos_avatar, symbol.isEmpty() ? "?" : symbol.substring(0, 1));
        if (bindLogo) loadCoinLogo((ImageView) card.findViewById(R.id.pos_logo), p.image);
        text(card, R.id.pos_entry, FuturesFormat.price(p.entryPrice));
        text(card, R.id.pos_mark, FuturesFormat.price(p.markPrice));
        text(card, R.id.pos_size, FuturesFormat.amount(p.amount));
        text(card, R.id.pos_margin, "$" + FuturesFormat.usd(p.margin));
        ((TextView) card.findViewById(R.id.pos_size_label)).setText(Lang.t("حجم (", "Size (") + symbol + ")");

        // بج جهت + اهرم (long=سبز، short=قرمز)
        TextView badge = card.findViewById(R.id.pos_side_badge);
        badge.setText((p.isLong() ? "Long " : "Short ") + p.leverage + "x");
        badge.setBackgroundResource(p.isLong() ? R.drawable.ds_bg_pill_up : R.drawable.ds_bg_pill_down);
        badge.setTextColor(color(p.isLong() ? R.color.ds_up : R.color.ds_down));

        // رنگ به جهت سود: مثبت=سبز، منفی=قرمز
        double pnl = p.pnl();
        // A PnL of exactly zero counts as profit and shows green as +$0. Magnitudes go through abs
        // so the sign is written only once.
        boolean profit = pnl >= 0;
        int profitColor = color(profit ? R.color.ds_up : R.color.ds_down);
        TextView pnlTv = card.findViewById(R.id.pos_pnl);
        TextView pnlPctTv = card.findViewById(R.id.pos_pnl_pct);
        pnlTv.setText((profit ? "+$" : "-$") + FuturesFormat.usd2(Math.abs(pnl)));
        pnlTv.setTextColor(profitColor);
        pnlPctTv.setText((profit ? "+" : "-") + FuturesFormat.pct2(Math.abs(p.pnlPercentDisplay())) + "%");
        pnlPctTv.setTextColor(profitColor);
        bindFeeNote(card, p);
        card.findViewById(R.id.pos_stripe).setBackgroundColor(profitColor);

        bindLiquidation(card, p);
        bindTpSlChips(card, p);
        bindRemoveCost(card, p);

        card.findViewById(R.id.pos_tp_chip).setOnClickListener(v -> showTpSlSheet(p));
        card.findViewById(R.id.pos_sl_chip).setOnClickListener(v -> showTpSlSheet(p));
        card.findViewById(R.id.pos_add_margin).setOnClickListener(v -> showAddMarginSheet(p));
        card.findViewById(R.id.pos_close).setOnClickListener(v -> {
            // A null message means closing is allowed. Otherwise the message is shown and no
            // confirmation opens.
            String reason = FuturesRules.closeBlockedMessage(p, lastConfig);
            if (reason != null) {
                toast(reason);
                return;
            }
            confirmClose(p);
        });
        card.findViewById(R.id.pos_remove).setOnClickListener(v -> confirmRemove(p));
        View.OnClickListener openChart = v -> {
            if (getContext() == null) return;
            String coinId = p.coin;
            // The chart opens from the coin id, not the displayed symbol. A blank id does nothing.
            if (coinId == null || coinId.trim().isEmpty()) return;
            Intent coinIntent = new Intent(getContext(), SingleCrypto.class);
            coinIntent.putExtra("id", coinId);
            startActivity(coinIntent);
        };
        card.findViewById(R.id.pos_coin_header).setOnClickListener(openChart);
        card.findViewById(R.id.pos_symbol).setOnClickListener(openChart);
        card.findViewById(R.id.pos_avatar).setOnClickListener(openChart);
    }

    private void bindLiquidation(View card, FuturesPosition p) {
        // فاصلهٔ قیمت مارک تا قیمت لیکوییدیشن، به درصدی از قیمت مارک.
        double dist = p.markPrice > 0
                ? Math.abs(p.markPrice - p.liquidationPrice) / p.markPrice * 100 : 0;
        ((TextView) card.findViewById(R.id.pos_liq_value))
                .setText(Math.round(dist) + "% — $" + FuturesFormat.price(p.liquidationPrice));

        // نوار فاصله تا لیکوییدیشن: مقیاس [0, 80%]؛ فاصلهٔ ۸۰٪ و بیشتر انتهای نوار است.
        double frac = Math.max(0, Math.min(1, dist / 80.0));
        // Worked example: mark 100 and liquidation 80 give a distance of 20%. 20 / 80 puts the
        // marker at 0.25 of the track. With a 400px track and a 20px marker, it moves (400 - 20) *
        // 0.25 = 95px. A mark price of 0 or less gives 0%.
        View track = card.findViewById(R.id.pos_liq_track);
        View marker = card.findViewById(R.id.pos_liq_marker);
        // Widths are read after a post because they stay 0 until the views are laid out.
        track.post(() -> {
            int w = track.getWidth(), mw = marker.getWidth();
            if (w <= 0) return; // لِی‌اوت هنوز آماده نشده — مارکر در موقعیت پایهٔ (start) می‌ماند
            marker.setTranslationX((w - mw) * (float) frac);
        });

        // برچسب‌های قیمت لیکوییدیشن و قیمت ورود
        String liqLabel = Lang.t("لیکویید $", "Liq. $");
        String liqVal = FuturesFormat.price(p.liquidationPrice);
        ((TextView) card.findViewById(R.id.pos_liq)).setText(liqLabel + liqVal);
        ((TextView) card.findViewById(R.id.pos_liq_entry_footer))
                .setText(Lang.t("ورود $", "Entry $") + FuturesFormat.price(p.entryPrice));
    }

    private void bindTpSlChips(View card, FuturesPosition p) {
        View tpChip = card.findViewById(R.id.pos_tp_chip);
        View slChip = card.findViewById(R.id.pos_sl_chip);
        TextView tpValue = card.findViewById(R.id.pos_tp_value);
        TextView slValue = card.findViewById(R.id.pos_sl_value);

        // A null price means the level is unset, shown as a dashed chip with a Set prompt. The
        // value's color follows the sign of the estimated PnL, and zero shows green.
        if (p.takeProfit != null) {
            String price = FuturesFormat.price(p.takeProfit);
            double pnlAtTp = estimatePnlAt(p, p.takeProfit);
            tpValue.setText(price + " (" + FuturesFormat.signedUsd(pnlAtTp) + ")");
            tpValue.setTextColor(color(pnlAtTp >= 0 ? R.color.ds_up : R.color.ds_down));
            tpChip.setBackgroundResource(R.drawable.ds_bg_solid_chip);
        } else {
            tpValue.setText(Lang.t("＋ تعیین کن", "＋ Set"));
            tpValue.setTextColor(color(R.color.ds_text_primary));
            tpChip.setBackgroundResource(R.drawable.ds_bg_dashed_chip);
        }

        if (p.stopLoss != null) {
            String price = FuturesFormat.price(p.stopLoss);
            double pnlAtSl = estimatePnlAt(p, p.stopLoss);
            slValue.setText(price + " (" + FuturesFormat.signedUsd(pnlAtSl) + ")");
            slValue.setTextColor(color(pnlAtSl >= 0 ? R.color.ds_up : R.color.ds_down));
            slChip.setBackgroundResource(R.drawable.ds_bg_solid_chip);
        } else {
            slValue.setText(Lang.t("＋ تعیین کن", "＋ Set"));
            slValue.setTextColor(color(R.color.ds_text_primary));
            slChip.setBackgroundResource(R.drawable.ds_bg_dashed_chip);
        }
    }

}
