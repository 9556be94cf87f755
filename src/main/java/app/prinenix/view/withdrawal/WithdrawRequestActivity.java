/*
 * Drives one withdrawal screen. onCreate binds the views and wires the listeners, then starts two
 * independent requests. The routes request fills the eligibility card, the slot rows and the form.
 * The history request fills the league-prize rows and the past-withdrawal rows. The loaded
 * WithdrawalState is kept in a field and read again by coin selection, confirmation and error
 * handling, so whether the form is usable follows its canWithdraw result. Callbacks check the
 * destroyed flag before touching views, the requesting and claimingLeague flags limit sends to one
 * withdrawal and one prize claim at a time, and a successful send reloads the data it changed.
 */
package app.prinenix.view.withdrawal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CoinStyleToolbar;
import app.prinenix.helper.DateFmt;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.FuturesApi;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.UiToast;
import app.prinenix.helper.WithdrawalApi;
import app.prinenix.model.FuturesConfig;
import app.prinenix.model.WithdrawalState;
import app.prinenix.view.activity.SingleNews;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Withdrawal screen. The whole coin balance above the reserve is withdrawn in
 * one request to a wallet address; the form is only enabled while the user
 * holds an active withdrawal slot. The screen also lists league prizes and the
 * user's past withdrawals.
 */
public class WithdrawRequestActivity extends AppCompatActivity {

    /* Withdrawable amount, or the reason nothing can be withdrawn. */
    private TextView withdrawableTv;
    /* Coin balance and its USD worth. */
    private TextView coinsTv, usdTv;
    /**
     * Line under the withdrawable amount; render fills it with an instruction or the backend's
     * slot label and colours it to match the branch it took.
     */
    private TextView slotTv;
    /**
     * Destination address; confirmAndSend trims it and rejects anything shorter than 8 characters
     * before asking for confirmation.
     */
    private EditText walletEt;
    private TextView chipEth, chipTrx, chipShiba, submit;

    /**
     * Rebuilt on every history load; historyEmpty below shows either the "nothing yet" text or the
     * load-error text in its place.
     */
    private LinearLayout historyList;
    private TextView historyEmpty;

    /* League prizes. Hidden entirely when there are none. */
    private TextView leagueTitle;
    /**
     * One inflated row per league prize, cleared and rebuilt each time the history payload
     * arrives.
     */
    private LinearLayout leagueList;
    /**
     * Shared by every league row, so a claim in progress blocks claims from other rows too; both
     * claim callbacks clear it before their destroyed check, so a late callback still releases it.
     */
    private boolean claimingLeague;

    /**
     * Null until the first successful getRoutes call and replaced on each reload; every reader
     * checks for null first.
     */
    private WithdrawalState state;
    /**
     * Container that setFormEnabled dims to 45% opacity while the form is disabled.
     */
    private View form;
    /**
     * Sent with the request; the chip handlers only ever set "eth", "trx" or "shiba", and "eth" is
     * the default.
     */
    private String coinType = "eth";
    /**
     * True from doRequest until one of its callbacks runs; blocks a second request in the
     * meantime.
     */
    private boolean requesting;
    /**
     * Set in onDestroy; the requests are not cancelled, so each callback uses this flag to return
     * early instead of touching views.
     */
    private boolean destroyed;

    /* The user's withdrawal slots, one row per slot. */
    private TextView slotsTitle;
    /**
     * Rows built by renderSlots; hidden together with slotsTitle when no slot passes the filter.
     */
    private LinearLayout slotsList;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before the activity uses it, so resources and views created later
        // go through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrapForActivity(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_request);
        // Only the views present at this point are covered; each row inflated later gets its own
        // Ltr.mirror call.
        Ltr.mirror(findViewById(android.R.id.content));

        // bind must run first because wire, load and the render methods dereference the fields it
        // sets.
        bind();
        CoinStyleToolbar.apply(this, (Toolbar) findViewById(R.id.wrq_toolbar),
                Lang.t("برداشت وجه", "Withdraw"));
        wire();
        // The two loads run in parallel and neither waits for the other, so the card and the
        // history can appear in either order or fail separately.
        load();
        loadHistory();
    }

    @Override
    protected void onDestroy() {
        // Set before super so that any callback arriving after destruction sees it and returns.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Each field below is read by later methods without a null check, except form, which
     * setFormEnabled checks.
     */
    private void bind() {
        form          = findViewById(R.id.wrq_form);
        coinsTv       = findViewById(R.id.wrq_coins);
        usdTv         = findViewById(R.id.wrq_usd);
        slotTv        = findViewById(R.id.wrq_slot);
        withdrawableTv = findViewById(R.id.wrq_withdrawable);
        submit        = findViewById(R.id.wrq_submit);
        chipEth       = findViewById(R.id.wrq_chip_eth);
        chipTrx       = findViewById(R.id.wrq_chip_trx);
        chipShiba     = findViewById(R.id.wrq_chip_shiba);
        walletEt      = findViewById(R.id.wrq_wallet);
        historyList   = findViewById(R.id.wrq_history);
        historyEmpty  = findViewById(R.id.wrq_history_empty);
        leagueTitle   = findViewById(R.id.wrq_league_title);
        leagueList    = findViewById(R.id.wrq_league);
        slotsTitle    = findViewById(R.id.wrq_slots_title);
        slotsList     = findViewById(R.id.wrq_slots);
    }

    private void wire() {
        // Each chip sets coinType and the address hint; selectCoin ignores the tap once loaded
        // state says withdrawing is not possible.
        chipEth.setOnClickListener(v -> selectCoin("eth"));
        chipTrx.setOnClickListener(v -> selectCoin("trx"));
        chipShiba.setOnClickListener(v -> selectCoin("shiba"));
        submit.setOnClickListener(v -> confirmAndSend());

        /* "Where do I find this address?" opens article 185 in-app. */
        View helpBtn = findViewById(R.id.wrq_wallet_help);
        // Opens the in-app article screen with a fixed id passed as a String extra under "id".
        helpBtn.setOnClickListener(v -> {
            Intent intent = new Intent(this, SingleNews.class);
            intent.putExtra("id", "185");
            startActivity(intent);
        });

        /* Start disabled until the state has loaded and been rendered. */
        selectCoin("eth");
        // Comes after selectCoin because state is still null here, so selectCoin's guard lets it
        // style the eth chip and set the eth hint; disabling afterwards leaves that styling but
        // makes the chips unclickable.
        setFormEnabled(false);
    }

    private void load() {
        // On success the new state replaces the old one and render redraws everything from it; on
        // error only a toast appears and the form keeps whatever enablement it had, which is
        // disabled before the first success.
        WithdrawalApi.getRoutes(new WithdrawalApi.Callback<WithdrawalState>() {
            @Override
            public void onSuccess(WithdrawalState result) {
                if (destroyed) return;
                state = result;
                render();
            }

            @Override
            public void onError(String message) {
                if (destroyed) return;
                toast(message);
            }
        });
    }

    private void loadHistory() {
        /* Independent of the eligibility card: a failure here only affects the
         * history section. */
        WithdrawalApi.getHistory(new WithdrawalApi.Callback<WithdrawalState.HistoryPayload>() {
            // A null payload is treated as empty for both sections: the league section is hidden
            // and the history shows its "no withdrawal yet" text.
            @Override public void onSuccess(WithdrawalState.HistoryPayload result) {
                if (destroyed) return;
                /* League prizes and withdrawals arrive in one payload. */
                renderLeague(result == null ? null : result.league);
                renderHistory(result == null ? null : result.items);
            }

            @Override public void onError(String message) {
                if (destroyed) return;
                // Only the history section changes on failure; the league section is not touched
                // and keeps whatever it last showed.
                historyList.removeAllViews();
                historyEmpty.setVisibility(View.VISIBLE);
                historyEmpty.setText(Lang.t("تاریخچه در دسترس نیست", "History is unavailable"));
            }
        });
    }

    /**
     * Renders the eligibility card: the coin balance and its USD worth, the
     * withdrawable amount (whole balance above the reserve), and the slot state.
     */
    private void render() {
        // render is only called after state is assigned, but the guard keeps it from throwing if
        // that changes.
        if (state == null) return;

        coinsTv.setText(PersianNum.faGrouped(state.balanceCoin) + Lang.t(" کوین", " coins"));

        /* USD equivalent. The API can omit it, so fall back on the cached
         * dashboard value. */
        double balanceUsd = state.balanceUsd;
        // A zero or negative USD value from the API triggers the fallback. For example a cached
        // "12,5" becomes "12.5" and parses to 12.5; the Arabic decimal separator is replaced the
        // same way. A parse failure is swallowed and leaves 0, which shows the dash text below.
        if (balanceUsd <= 0) {
            try {
                String cached = AppController.getInstance().getPrefManger().getUserCoinsInUsd();
                if (cached != null && !cached.isEmpty()) {
                    balanceUsd = Double.parseDouble(
                            cached.replace(",", ".").replace("٫", "."));
                }
            } catch (Exception ignored) {
            }
        }
        // Any value at or below zero, whether from the API or the fallback, shows a dash instead
        // of a number.
        usdTv.setText(balanceUsd > 0
                ? Lang.t("معادل ", "≈ ") + formatUsd(balanceUsd) + Lang.t(" دلار", " USD")
                : Lang.t("معادل — دلار", "≈ — USD"));

        // Both values come from WithdrawalState. Three cases follow: can with a positive amount
        // (green), a slot without enough balance above the reserve, and no slot. If can is true
        // but the amount is 0, the second or third text shows while setFormEnabled(can) still
        // enables the form, and confirmAndSend's amount check then refuses to send.
        boolean can = state.canWithdraw();
        // The reserve on the next line is the API value rounded to a whole coin, or 100 when the
        // API sends 0 or less; for example 99.6 shows as 100. confirmAndSend computes it the same
        // way.
        double amount = state.withdrawAmount();
        /* Reserve from the API, 100 coins when it is missing. */
        long reserve = Math.round(state.reserveCoins > 0 ? state.reserveCoins : 100.0);

        // Only this branch tells the user the whole amount is withdrawn at once; the others
        // explain why nothing can be.
        if (can && amount > 0) {
            withdrawableTv.setText(Lang.t("قابل برداشت ", "Withdrawable ")
                    + PersianNum.faGrouped(amount) + Lang.t(" کوین · ", " coins · ")
                    + PersianNum.fa(reserve) + Lang.t(" کوین در حساب می‌ماند", " coins stay in your account"));
            withdrawableTv.setTextColor(color(R.color.ds_up));

            slotTv.setText(Lang.t("با ثبت درخواست، کل مبلغ بالا یک‌جا برداشت می‌شود",
                    "Submitting the request withdraws the whole amount above at once"));
            slotTv.setTextColor(color(R.color.ds_text_secondary));
        } else if (state.hasQuota) {
            /* Has a slot but not enough above the reserve. */
            withdrawableTv.setText(Lang.t("موجودی برای برداشت کافی نیست (حداقل بیشتر از ",
                    "Your balance is too low to withdraw (more than ")
                    + PersianNum.fa(reserve) + Lang.t(" کوین)", " coins)"));
            withdrawableTv.setTextColor(color(R.color.ds_warning));
            // A label from the backend replaces the default text in both warning branches.
            slotTv.setText(state.quotaLabel != null
                    ? state.quotaLabel : Lang.t("سهمیه فعال است", "Your slot is active"));
            slotTv.setTextColor(color(R.color.ds_warning));
        } else {
            /* No slot. */
            withdrawableTv.setText(Lang.t("سهمیه برداشت فعال نیست", "Your withdrawal slot is not active"));
            withdrawableTv.setTextColor(color(R.color.ds_warning));
            slotTv.setText(state.quotaLabel != null
                    ? state.quotaLabel
                    : Lang.t("هنوز به سهمیه برداشت نرسیده‌ای", "You haven't reached a withdrawal slot yet"));
            slotTv.setTextColor(color(R.color.ds_warning));
        }

        // Runs after the card so the slot rows come from the same state that was just rendered.
        renderSlots();

        // Runs last on every render, so each reload can enable or disable the form and resets the
        // submit text.
        setFormEnabled(can);
    }

    private void renderSlots() {
        // Old rows are cleared first because render runs again after every successful request.
        slotsList.removeAllViews();
        if (state == null || state.mySlots == null || state.mySlots.isEmpty()) {
            slotsTitle.setVisibility(View.GONE);
            slotsList.setVisibility(View.GONE);
            return;
        }
        int shown = 0;
        for (WithdrawalState.Slot s : state.mySlots) {
            // Null entries are skipped. A slot is hidden only when it is both used and not
            // requestable, so a used slot that can still be requested stays visible.
            if (s == null) continue;
            /* Hide spent slots that can no longer be requested. */
            if (!s.canRequest && s.used) continue;
            slotsList.addView(buildSlotRow(s));
            shown++;
        }
        // The list can be non-empty and still show nothing. For example, two slots that are both
        // used and not requestable leave shown at 0 and hide the title too.
        boolean on = shown > 0;
        slotsTitle.setVisibility(on ? View.VISIBLE : View.GONE);
        slotsList.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    private View buildSlotRow(WithdrawalState.Slot slot) {
        // Inflated with the parent for layout params but not attached; the caller adds it. The
        // title uses the slot's own title when it is non-empty, otherwise the name mapped from its
        // route code.
        View row = LayoutInflater.from(this).inflate(R.layout.item_withdraw_slot, slotsList, false);
        Ltr.mirror(row);

        String title = (slot.title != null && !slot.title.isEmpty())
                ? slot.title : routeTitleFa(slot.route);
        ((TextView) row.findViewById(R.id.wsl_title)).setText(title);

        TextView time = row.findViewById(R.id.wsl_time);
        // expiresInMs is preferred. Only when it is 0 or less and expiresAt is set is the time
        // recomputed as expiry minus now, clamped at 0. If the date does not parse, ms stays at or
        // below 0 and the row reads as expired.
        long ms = slot.expiresInMs;
        if (ms <= 0 && slot.expiresAt != null) {
            java.util.Date exp = parseIso(slot.expiresAt);
            if (exp != null) ms = Math.max(0L, exp.getTime() - System.currentTimeMillis());
        }
        time.setText(formatRemaining(ms));
        // Less than 24 hours left, including expired, shows in ds_down; anything longer shows in
        // ds_warning.
        time.setTextColor(color(
                ms < java.util.concurrent.TimeUnit.HOURS.toMillis(24) ? R.color.ds_down : R.color.ds_warning));

        // formatDate returns a dash when expiresAt is missing, so the "due by" line still renders.
        String sub = Lang.t("مهلت تا ", "Due by ") + formatDate(slot.expiresAt);
        // canRequest takes priority, so a slot that is both used and requestable is marked ready.
        if (slot.canRequest) {
            sub += Lang.t(" · آماده برداشت", " · ready to withdraw");
        } else if (slot.used) {
            sub += Lang.t(" · مصرف‌شده", " · used");
        }
        ((TextView) row.findViewById(R.id.wsl_sub)).setText(sub);
        return row;
    }

    /**
     * Unknown route codes are returned unchanged; null and LEGACY both get the generic slot title.
     */
    private static String routeTitleFa(String route) {
        if (route == null) return Lang.t("سهمیه برداشت", "Withdrawal slot");
        if ("POINTS".equals(route)) return Lang.t("رتبه‌بندی امتیازات", "Points ranking");
        if ("DAILY".equals(route)) return Lang.t("پیش‌بینی روزانه", "Daily prediction");
        if ("PULSE".equals(route)) return Lang.t("نبض بازار", "Market Pulse");
        if ("INVITE".equals(route)) return Lang.t("دعوت ۵ دوست خریدار", "Invite 5 paying friends");
        if ("HOURLY".equals(route)) return Lang.t("پیش‌بینی ساعتی", "Hourly prediction");
        if ("LEGACY".equals(route)) return Lang.t("سهمیه برداشت", "Withdrawal slot");
        return route;
    }

    /* Remaining time as days and hours, hours and minutes, or minutes. */
    private static String formatRemaining(long ms) {
        // Zero or negative means expired. Days are shown with hours, and hours with minutes, so
        // the smaller unit is dropped. For example 90,061,000 ms gives days 1 and hours 25 % 24 =
        // 1, which shows "1 d 1 h left" and drops the minute; 3,600,000 ms gives "1 h left";
        // 59,999 ms gives mins 0 and "Less than a minute".
        if (ms <= 0) return Lang.t("منقضی شده", "Expired");
        long days = java.util.concurrent.TimeUnit.MILLISECONDS.toDays(ms);
        long hours = java.util.concurrent.TimeUnit.MILLISECONDS.toHours(ms) % 24L;
        long mins = java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(ms) % 60L;
        if (days >= 1) {
            if (hours > 0) {
                return PersianNum.fa(days) + Lang.t(" روز و ", " d ") + PersianNum.fa(hours)
                        + Lang.t(" ساعت مانده", " h left");
            }
            return PersianNum.fa(days) + Lang.t(" روز مانده", " d left");
        }
        if (hours >= 1) {
            if (mins > 0) {
                return PersianNum.fa(hours) + Lang.t(" ساعت و ", " h ") + PersianNum.fa(mins)
                        + Lang.t(" دقیقه مانده", " min left");
            }
            return PersianNum.fa(hours) + Lang.t(" ساعت مانده", " h left");
        }
        if (mins >= 1) return PersianNum.fa(Math.max(1, mins)) + Lang.t(" دقیقه مانده", " min left");
        return Lang.t("کمتر از یک دقیقه", "Less than a minute");
    }

    /**
     * The chips become unclickable but keep their selected styling. The submit button keeps full
     * alpha and shows its state through a swapped background, text colour and label. Because the
     * label is reset here, this call also replaces the "Sending…" text that doRequest sets.
     */
    private void setFormEnabled(boolean enabled) {
        if (form != null) form.setAlpha(enabled ? 1f : 0.45f);
        walletEt.setEnabled(enabled);
        chipEth.setClickable(enabled);
        chipTrx.setClickable(enabled);
        chipShiba.setClickable(enabled);
        submit.setEnabled(enabled);
        submit.setClickable(enabled);
        submit.setAlpha(1f);
        if (enabled) {
            submit.setBackgroundResource(R.drawable.ds_gems_confirm_btn);
            submit.setTextColor(color(R.color.ds_on_brand));
            submit.setText(Lang.t("ثبت درخواست برداشت", "Submit withdrawal request"));
        } else {
            submit.setBackgroundResource(R.drawable.ds_membership_cta_disabled);
            submit.setTextColor(color(R.color.ds_text_tertiary));
            submit.setText(Lang.t("برداشت غیرفعال است", "Withdrawals are disabled"));
        }
    }

    /* =====================================================================
     *  Futures league prizes.
     * ===================================================================== */

    /**
     * Lists the league prizes. A prize that accepts a wallet gets an inline
     * address field and a submit button; everything else is a read-only row.
     * The section disappears when there is nothing to show.
     */
    private void renderLeague(List<WithdrawalState.HistoryItem> items) {
        // Rows are cleared first because loadHistory runs again after each successful claim.
        leagueList.removeAllViews();
        if (items == null || items.isEmpty()) {
            leagueTitle.setVisibility(View.GONE);
            leagueList.setVisibility(View.GONE);
            return;
        }
        leagueTitle.setVisibility(View.VISIBLE);
        leagueList.setVisibility(View.VISIBLE);
        for (WithdrawalState.HistoryItem item : items) {
            leagueList.addView(buildLeagueRow(item));
        }
    }

    /**
     * The title falls back to a generic league name when the item has none; status text and colour
     * come from the shared status helpers.
     */
    private View buildLeagueRow(WithdrawalState.HistoryItem item) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_league_withdraw, leagueList, false);
        Ltr.mirror(row);

        ((TextView) row.findViewById(R.id.whl_title)).setText(
                item.title != null ? item.title : Lang.t("لیگ ترید", "Trading league"));

        TextView status = row.findViewById(R.id.whl_status);
        status.setText(statusFa(item.status));
        status.setTextColor(color(statusColor(item.status)));

        // The date is always shown, and the prize is placed in front of it when coins is positive.
        // For example coins 1500 with coinType "gems" gives the grouped number, the gems unit, a
        // dot separator, then the date. A coinType other than gems or coins gets no unit at all.
        String meta = formatDate(item.createdAt);
        if (item.coins > 0) {
            /* Name the prize unit when it is known. */
            String prize = PersianNum.faGrouped(item.coins);
            if ("gems".equalsIgnoreCase(item.coinType)) {
                prize += Lang.t(" جم", " gems");
            } else if ("coins".equalsIgnoreCase(item.coinType)) {
                prize += Lang.t(" کوین", " coins");
            }
            meta = prize + " · " + meta;
        }
        ((TextView) row.findViewById(R.id.whl_meta)).setText(meta);

        TextView body = row.findViewById(R.id.whl_body);
        // An empty explanation hides the body view so it takes no space.
        String explain = leagueBody(item);
        if (explain != null && !explain.isEmpty()) {
            body.setVisibility(View.VISIBLE);
            body.setText(explain);
        } else {
            body.setVisibility(View.GONE);
        }

        View walletWrap = row.findViewById(R.id.whl_wallet_wrap);
        EditText walletField = row.findViewById(R.id.whl_wallet);
        TextView sendBtn = row.findViewById(R.id.whl_submit);

        /* Only a prize that can be (re)submitted gets the wallet field. */
        boolean needsWallet = item.canResubmit && item.gameId > 0;
        // A wallet field appears only when the item can be resubmitted and has a positive gameId,
        // because the claim sends that id. Rows with the field get no row click, so taps in the
        // field never open the detail sheet; the other rows open it on tap.
        if (needsWallet) {
            walletWrap.setVisibility(View.VISIBLE);
            sendBtn.setVisibility(View.VISIBLE);
            // Refunded items get the resubmit label. submitLeagueWallet's error path picks the
            // label by the same rule when it restores the button.
            sendBtn.setText("Refunded".equals(item.status)
                    ? Lang.t("ثبت دوباره آدرس", "Resubmit address")
                    : Lang.t("ثبت آدرس", "Submit address"));
            /* Show the previously used address as a hint. */
            if (item.wallet != null && !item.wallet.isEmpty() && !"null".equalsIgnoreCase(item.wallet)) {
                // The old address is only a hint, not prefilled text, so the user must type it
                // again; the submit reads the field's text, not its hint.
                walletField.setHint(item.wallet);
            }
            // The lambda captures this row's own field and button, so each row submits and locks
            // only its own controls.
            sendBtn.setOnClickListener(v -> submitLeagueWallet(item, walletField, sendBtn));
        } else {
            walletWrap.setVisibility(View.GONE);
            sendBtn.setVisibility(View.GONE);
            /* The whole row is a tappable detail for these. */
            row.setOnClickListener(v -> showHistoryDetail(item));
        }
        return row;
    }

    /** Explanation shown under a league row. */
    private static String leagueBody(WithdrawalState.HistoryItem item) {
        // Cases are checked in order: Rejected, Refunded, Waiting for Wallet, then any other
        // status. A comment that is empty or the literal "null" counts as no comment. Status
        // matching is exact and case-sensitive.
        if (item == null) return "";
        boolean realComment = item.comment != null && !item.comment.isEmpty()
                && !"null".equalsIgnoreCase(item.comment);
        if ("Rejected".equals(item.status)) {
            return realComment ? item.comment
                    : Lang.t("واریز به‌خاطر مشکل (مثلاً تقلب) انجام نشد.",
                             "The payout failed because of an issue such as suspected cheating.");
        }
        if ("Refunded".equals(item.status)) {
            /* A bounce keeps the backend's comment and adds what to do next. */
            String advice = Lang.t("آدرس را دوباره وارد کن تا واریز دوباره بررسی شود.",
                    "Enter the address again so the payout can be retried.");
            return realComment ? item.comment + "\n\n" + advice : advice;
        }
        if ("Waiting for Wallet".equals(item.status)) {
            return Lang.t("آدرس کیف‌پول را وارد کن تا جایزه واریز شود.",
                    "Enter your wallet address so the prize can be paid out.");
        }
        // For other statuses the backend comment is shown unless it equals one of the two
        // app-submission notes. These are compared in the current language only, so a note stored
        // in the other language still shows.
        if (realComment && !Lang.t("ثبت‌شده از اپ کوینگرام", "Submitted from the Coingraam app")
                .equals(item.comment)
                && !Lang.t("ثبت مجدد پس از برگشت از اپ کوینگرام",
                "Resubmitted from the Coingraam app after a bounce").equals(item.comment)) {
            return item.comment;
        }
        return "";
    }

    /** Sends the address for a league prize and locks the button meanwhile. */
    private void submitLeagueWallet(WithdrawalState.HistoryItem item, EditText input, TextView button) {
        // Returns silently while any claim is in flight, or when the item has no usable gameId.
        if (claimingLeague || item == null || item.gameId <= 0) return;
        String wallet = input == null || input.getText() == null
                ? "" : input.getText().toString().trim();
        // Same 8-character minimum as the main form; no format is checked against the coin or
        // network.
        if (wallet.length() < 8) {
            toast(Lang.t("آدرس کیف‌پول را کامل وارد کن", "Enter the full wallet address"));
            return;
        }
        // The button is locked before the call so repeated taps on this row do nothing until a
        // callback runs.
        claimingLeague = true;
        button.setEnabled(false);
        button.setText(Lang.t("در حال ثبت…", "Submitting…"));
        FuturesApi.claimPrize(String.valueOf(item.gameId), wallet,
                new FuturesApi.Callback<FuturesConfig.MyPrize>() {
                    @Override public void onSuccess(FuturesConfig.MyPrize data) {
                        // The flag is cleared before the destroyed check so a callback arriving
                        // after close still leaves it false.
                        claimingLeague = false;
                        if (destroyed) return;
                        toast(Lang.t("ثبت شد", "Submitted"));
                        // The button is not restored here because the reload rebuilds every league
                        // row, replacing it.
                        loadHistory();
                    }

                    @Override public void onError(String message) {
                        claimingLeague = false;
                        if (destroyed) return;
                        // On failure the same row is unlocked in place so the user can edit the
                        // address and retry.
                        button.setEnabled(true);
                        /* Restore the label that matches the row's status. */
                        button.setText("Refunded".equals(item.status)
                                ? Lang.t("ثبت دوباره آدرس", "Resubmit address")
                                : Lang.t("ثبت آدرس", "Submit address"));
                        toast(message != null ? message : Lang.t("ثبت نشد", "Not submitted"));
                    }
                });
    }

    /* =====================================================================
     *  History — the user's withdrawals.
     * ===================================================================== */
    private void renderHistory(List<WithdrawalState.HistoryItem> items) {
        // Cleared first since loadHistory reruns after each successful withdrawal or claim.
        historyList.removeAllViews();
        if (items == null || items.isEmpty()) {
            historyEmpty.setVisibility(View.VISIBLE);
            historyEmpty.setText(Lang.t("هنوز برداشتی ثبت نشده", "No withdrawal recorded yet"));
            return;
        }
        historyEmpty.setVisibility(View.GONE);
        for (WithdrawalState.HistoryItem item : items) {
            historyList.addView(buildHistoryRow(item));
        }
    }

    /**
     * The title falls back to a generic label; a zero or negative amount leaves the amount view
     * blank instead of showing 0.
     */
    private View buildHistoryRow(WithdrawalState.HistoryItem item) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_withdraw_history, historyList, false);
        Ltr.mirror(row);

        ((TextView) row.findViewById(R.id.wh_title)).setText(
                item.title != null ? item.title : Lang.t("برداشت", "Withdrawal"));
        ((TextView) row.findViewById(R.id.wh_date)).setText(formatDate(item.createdAt));

        TextView amount = row.findViewById(R.id.wh_amount);
        amount.setText(item.coins > 0
                ? PersianNum.faGrouped(item.coins) + Lang.t(" کوین", " coins") : "");

        TextView status = row.findViewById(R.id.wh_status);
        status.setText(statusFa(item.status));
        status.setTextColor(color(statusColor(item.status)));

        /* Whole row is the tap target for the detail sheet. */
        row.setOnClickListener(v -> showHistoryDetail(item));
        return row;
    }

    /**
     * Each call inflates a new sheet with no parent and shows it; nothing keeps track of an
     * earlier sheet.
     */
    private void showHistoryDetail(WithdrawalState.HistoryItem item) {
        if (item == null) return;

        View view = LayoutInflater.from(this).inflate(R.layout.sheet_withdraw_detail, null);
        Ltr.mirror(view);
        BottomSheetDialog sheet = DsBottomSheet.create(this);
        sheet.setContentView(view);

        /* The row title may carry a raw route code ("… — مسیر INVITE"): show a
         * cleaned, localized title instead. */
        ((TextView) view.findViewById(R.id.swd_title)).setText(displayTitle(item));

        TextView statusTv = view.findViewById(R.id.swd_status);
        statusTv.setText(statusFa(item.status));
        statusTv.setTextColor(color(statusColor(item.status)));

        /* Amount, hidden when there is none. */
        View amountRow = view.findViewById(R.id.swd_row_amount);
        View amountDiv = view.findViewById(R.id.swd_div_amount);
        TextView amountTv = view.findViewById(R.id.swd_amount);
        // The unit defaults to coins. "gems" gets the gems unit, and any other non-empty type that
        // is not eth, trx, shiba or coins is shown as is. For example coinType "usdt" gives the
        // grouped amount followed by " usdt"; "ETH" and null both give coins.
        if (item.coins > 0) {
            amountRow.setVisibility(View.VISIBLE);
            amountDiv.setVisibility(View.VISIBLE);
            String unit = Lang.t(" کوین", " coins");
            if ("gems".equalsIgnoreCase(item.coinType)) unit = Lang.t(" جم", " gems");
            else if (item.coinType != null && !item.coinType.isEmpty()
                    && !"eth".equalsIgnoreCase(item.coinType) && !"trx".equalsIgnoreCase(item.coinType)
                    && !"shiba".equalsIgnoreCase(item.coinType) && !"coins".equalsIgnoreCase(item.coinType))
                unit = " " + item.coinType;
            amountTv.setText(PersianNum.faGrouped(item.coins) + unit);
        } else {
            amountRow.setVisibility(View.GONE);
            amountDiv.setVisibility(View.GONE);
        }

        /* Wallet, when known. */
        View walletRow = view.findViewById(R.id.swd_row_wallet);
        View walletDiv = view.findViewById(R.id.swd_div_wallet);
        TextView walletTv = view.findViewById(R.id.swd_wallet);
        // The literal string "null" is treated as no wallet here, matching the league-row hint
        // check.
        if (item.wallet != null && !item.wallet.isEmpty() && !"null".equalsIgnoreCase(item.wallet)) {
            walletRow.setVisibility(View.VISIBLE);
            walletDiv.setVisibility(View.VISIBLE);
            walletTv.setText(item.wallet);
        } else {
            walletRow.setVisibility(View.GONE);
            walletDiv.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.swd_date)).setText(formatDate(item.createdAt));

        /* Note — only if the backend sent a user-facing one. */
        TextView note = view.findViewById(R.id.swd_note);
        // userFacingNote filters out internal notes; when it returns empty the note view is
        // hidden.
        String comment = userFacingNote(item);
        if (comment != null && !comment.isEmpty()) {
            note.setVisibility(View.VISIBLE);
            note.setText(comment);
        } else {
            note.setVisibility(View.GONE);
        }

        // The close button only dismisses; nothing on the sheet changes data.
        view.findViewById(R.id.swd_close).setOnClickListener(v -> sheet.dismiss());
        sheet.show();
    }

    /** Readable title for the detail sheet. */
    private static String displayTitle(WithdrawalState.HistoryItem item) {
        // Replacements run in the listed order. The INVITE suffix is removed with each dash
        // variant or without one; POINTS, DAILY and PULSE are only matched after an em dash and
        // are replaced with a localized suffix; LEGACY is removed. Other route codes, such as
        // HOURLY, stay as they are.
        String raw = item.title == null ? "" : item.title.trim();
        if (raw.isEmpty()) {
            return Lang.t("جزئیات برداشت", "Withdrawal details");
        }
        /* Strip or translate the trailing route code ("… — مسیر INVITE"). */
        String t = raw
                .replace(" — مسیر INVITE", "")
                .replace(" – مسیر INVITE", "")
                .replace(" - مسیر INVITE", "")
                .replace("مسیر INVITE", "")
                .replace(" — مسیر POINTS", Lang.t(" · رتبه‌بندی امتیازات", " · points ranking"))
                .replace(" — مسیر DAILY", Lang.t(" · پیش‌بینی روزانه", " · daily prediction"))
                .replace(" — مسیر PULSE", Lang.t(" · نبض بازار", " · Market Pulse"))
                .replace(" — مسیر LEGACY", "")
                .trim();
        // Cleans up a dash left behind by the bare INVITE removal. For example a title whose em
        // dash touches the route text loses the route text, is trimmed, ends in the dash, and has
        // that one character removed.
        if (t.endsWith("—") || t.endsWith("–") || t.endsWith("-")) {
            t = t.substring(0, t.length() - 1).trim();
        }
        return t.isEmpty() ? Lang.t("جزئیات برداشت", "Withdrawal details") : t;
    }

    /** Returns the backend comment only if it is human-readable, else empty. */
    private static String userFacingNote(WithdrawalState.HistoryItem item) {
        // Lowercasing with Locale.US lets mixed-case markers such as "Slot=" match. Unlike
        // leagueBody, this filter does not depend on the current language and matches boilerplate
        // by prefix.
        if (item == null) return "";
        String c = item.comment;
        if (c == null || c.isEmpty() || "null".equalsIgnoreCase(c)) return "";
        String low = c.toLowerCase(Locale.US);
        /* Internal / boilerplate notes the user should never see. */
        if (low.contains("withdrawal_v2") || low.contains("slot=") || low.contains("reserve=")
                || low.startsWith("ثبت‌شده از اپ") || low.startsWith("submitted from the coingraam app")
                || low.startsWith("ثبت مجدد پس از برگشت") || low.startsWith("resubmitted from the coingraam app")) {
            return "";
        }
        return c;
    }

    /**
     * Exact, case-sensitive matches; an unknown status is shown raw, and null shows a dash.
     */
    private static String statusFa(String status) {
        if (status == null) return "—";
        if ("Pending".equals(status)) return Lang.t("در حال بررسی", "Under review");
        if ("Confirmed".equals(status)) return Lang.t("پرداخت شده", "Paid");
        if ("Rejected".equals(status)) return Lang.t("پرداخت نشده", "Unpaid");
        if ("Refunded".equals(status)) return Lang.t("برگشت خورده", "Bounced");
        if ("Waiting for Wallet".equals(status)) return Lang.t("در انتظار آدرس", "Waiting for an address");
        return status;
    }

    /**
     * Null and unknown statuses fall through to the warning colour, the same as Pending.
     */
    private static int statusColor(String status) {
        if ("Confirmed".equals(status)) return R.color.ds_up;
        if ("Rejected".equals(status)) return R.color.ds_down;
        if ("Refunded".equals(status)) return R.color.ds_warning;
        if ("Waiting for Wallet".equals(status)) return R.color.ds_violet;
        return R.color.ds_warning; // Pending and anything else
    }

    /**
     * Formats a backend timestamp with {@link DateFmt}. When the string can't be
     * parsed, falls back to its date part so the history is never blank.
     */
    private static String formatDate(String iso) {
        // A missing value or the literal "null" shows a dash instead of an empty line.
        if (iso == null || iso.isEmpty() || "null".equalsIgnoreCase(iso)) return "—";
        Date d = parseIso(iso);
        if (d != null) {
            String jalali = DateFmt.dayMonthYear(d);
            // When DateFmt returns empty for a parsed date, the raw string is shown instead.
            if (!jalali.isEmpty()) return jalali;
            return iso;
        }
        /* Unparseable: show just the date portion of the raw ISO string rather
         * than the full "T…Z" timestamp. */
        int t = iso.indexOf('T');
        // Keeps everything before the first 'T'; t > 0 keeps the whole string when there is no 'T'
        // or it is the first character.
        return t > 0 ? iso.substring(0, t) : iso;
    }

    /* Backend may send ISO-8601 with millis and/or timezone, or a plain
     * "yyyy-MM-dd HH:mm:ss" (timezone-less → local time). */
    private static Date parseIso(String raw) {
        // Patterns are tried from most to least specific. SimpleDateFormat.parse(String) can
        // succeed without reading the whole string, so a looser pattern placed earlier would
        // accept a longer timestamp and drop its zone. For example a timestamp with millis and an
        // offset fails the first two patterns and matches the third. A new formatter is built on
        // each try because SimpleDateFormat is not thread-safe.
        String[] fmts = {
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "yyyy-MM-dd'T'HH:mm:ss'Z'",
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd'T'HH:mm",
                "yyyy-MM-dd HH:mm:ss"
        };
        for (String f : fmts) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.US);
                // The literal 'Z' patterns need UTC set explicitly. The XXX patterns read the
                // offset from the text, so UTC only acts as the default there. The zoneless
                // patterns use the device's default zone.
                if (f.contains("'Z'") || f.contains("XXX")) {
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                return sdf.parse(raw);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * With state still null the guard passes, which lets wire set the initial eth selection before
     * any data has loaded.
     */
    private void selectCoin(String coin) {
        /* Ignored once the loaded state says withdrawing isn't possible. */
        if (state != null && !state.canWithdraw()) return;
        coinType = coin;
        styleChip(chipEth, "eth".equals(coin));
        styleChip(chipTrx, "trx".equals(coin));
        styleChip(chipShiba, "shiba".equals(coin));

        // Only the hint changes; any address already typed stays in the field after switching
        // coin.
        if ("trx".equals(coin)) {
            walletEt.setHint(Lang.t("آدرس والت ترون", "Tron wallet address"));
        } else if ("shiba".equals(coin)) {
            walletEt.setHint(Lang.t("آدرس والت شیبا روی BNB Smart Chain", "SHIB wallet address on BNB Smart Chain"));
        } else {
            walletEt.setHint(Lang.t("آدرس والت اتریوم", "Ethereum wallet address"));
        }
    }

    /**
     * Pure styling; which coin is selected is held only in coinType.
     */
    private void styleChip(TextView chip, boolean selected) {
        chip.setBackgroundResource(selected ? R.drawable.ds_chip_on : R.drawable.ds_chip_off);
        chip.setTextColor(color(selected ? R.color.ds_on_brand : R.color.ds_text_secondary));
    }

    /** Validates the form and asks for confirmation before sending. */
    private void confirmAndSend() {
        // Checks run in order: request in flight, slot state, address length, then amount. Each
        // failure shows a toast except the first, which returns silently.
        if (requesting) return;
        if (state == null || !state.canWithdraw()) {
            toast(Lang.t("سهمیه برداشت فعال نیست", "Your withdrawal slot is not active"));
            return;
        }
        String wallet = walletEt.getText() == null ? "" : walletEt.getText().toString().trim();
        if (wallet.length() < 8) {
            toast(Lang.t("آدرس کیف‌پول را کامل وارد کن", "Enter the full wallet address"));
            return;
        }
        final double amount = state.withdrawAmount();
        if (amount <= 0) {
            toast(Lang.t("موجودی برای برداشت کافی نیست", "Your balance is too low to withdraw"));
            return;
        }

        // Same rounding and 100-coin fallback as render, so the dialog and the card show the same
        // reserve.
        long reserve = Math.round(state.reserveCoins > 0 ? state.reserveCoins : 100.0);
        // Any coinType other than eth or trx is labelled SHIB.
        final String coinLabel = "eth".equals(coinType) ? Lang.t("اتریوم", "Ethereum")
                : ("trx".equals(coinType) ? Lang.t("ترون", "Tron") : Lang.t("شیبا", "SHIB"));
        final String message =
                 Lang.t("مبلغ ", "") + PersianNum.faGrouped(amount)
                        + Lang.t(" کوین به صورت ", " coins will be paid as ") + coinLabel
                        + Lang.t(" به این آدرس واریز می‌شود.", " to this address.")
                        + "\n" + PersianNum.fa(reserve)
                        + Lang.t(" کوین در حسابت می‌ماند.", " coins stay in your account.")
                        + "\n\n" + wallet + Lang.t("\n\nتأیید می‌کنی؟", "\n\nConfirm?");

        // The dialog captures the trimmed address at this moment. coinType is read later, when
        // doRequest sends.
        new AlertDialog.Builder(this)
                .setTitle(Lang.t("تأیید برداشت", "Confirm withdrawal"))
                .setMessage(message)
                .setPositiveButton(Lang.t("ارسال", "Send"), (d, w) -> doRequest(wallet))
                .setNegativeButton(Lang.t("انصراف", "Cancel"), null)
                .show();
    }

    /**
     * Checked again here because tapping submit twice can open two dialogs before either is
     * confirmed.
     */
    private void doRequest(String wallet) {
        if (requesting) return;
        requesting = true;
        // Only the submit button is locked while sending; the address field and chips stay as they
        // were.
        submit.setEnabled(false);
        submit.setText(Lang.t("در حال ارسال…", "Sending…"));

        WithdrawalApi.request(wallet, coinType, new WithdrawalApi.ErrorAwareCallback<WithdrawalState.RequestResult>() {
            @Override public void onSuccess(WithdrawalState.RequestResult result) {
                requesting = false;
                if (destroyed) return;
                // The amount shown comes from the server's result rather than the locally computed
                // value. The reloads that follow call render, which restores the submit label and
                // enablement.
                toast(Lang.t("درخواست ثبت شد · ", "Request submitted · ")
                        + PersianNum.faGrouped(result.amount) + Lang.t(" کوین", " coins"));
                /* Reload the state and the history to show the new request. */
                load();
                loadHistory();
            }

            @Override public void onError(String message) {
                requesting = false;
                if (destroyed) return;
                // Enablement comes from the last loaded state, not a fresh one, and setFormEnabled
                // also replaces the "Sending…" label.
                setFormEnabled(state != null && state.canWithdraw());
                toast(message);
            }

            @Override public void onApiError(WithdrawalApi.ApiError error) {
                requesting = false;
                if (destroyed) return;
                /* Re-enable the form so the user can correct and retry. */
                setFormEnabled(state != null && state.canWithdraw());
                // The API-error path restores the form the same way as the transport-error path
                // and shows the ApiError's message.
                toast(error.message);
            }
        });
    }

    private static String formatUsd(double v) {
        // Two decimals, with a trailing ".00" dropped. For example 12.5 becomes "12.50" and 3.0
        // becomes "3.00" and then "3". The decimal point is then swapped for the localized
        // separator before the digits are converted.
        String s = String.format(Locale.US, "%.2f", v);
        if (s.endsWith(".00")) s = s.substring(0, s.length() - 3);
        return PersianNum.fa(s.replace(".", Lang.t("٫", ".")));
    }

    private int color(int res) {
        // Resolves the colour through Resources without passing a theme.
        return getResources().getColor(res);
    }

    private void toast(String msg) {
        // Every message on this screen, success or error, goes through this one helper.
        UiToast.show(this, msg);
    }
}
