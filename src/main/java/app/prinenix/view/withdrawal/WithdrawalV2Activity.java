/*
 * Builds the withdrawal screen from three chained asynchronous requests: the withdrawal routes,
 * then the last winners merged into the same state, then the claimable league prizes, before one
 * render pass. onCreate binds the views and paints the balance hero from stored preferences. It
 * then shows a skeleton and starts the chain. render rebuilds every dynamic list from scratch, so
 * reloads from onResume do not duplicate rows. The shared fields state, claimablePrizes,
 * claimingPrize and destroyed carry data between the callbacks. Route cards send taps to the
 * referral screen, a partner bottom sheet, the leaderboard or a toast, depending on the route's
 * fields.
 */
package app.prinenix.view.withdrawal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CoinStyleToolbar;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.DsTypeface;
import app.prinenix.helper.EarnCopy;
import app.prinenix.helper.FuturesApi;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.PrizeClaimUi;
import app.prinenix.helper.SkeletonUtil;
import app.prinenix.helper.UiToast;
import app.prinenix.helper.WithdrawalApi;
import app.prinenix.model.FuturesConfig;
import app.prinenix.model.WithdrawalState;
import app.prinenix.view.leaderboard.LeaderboardV2Activity;
import app.prinenix.view.referral.ReferralV2Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * مسیر برداشت:
 * هِرو برداشت / جوایز لیگ / مسیرها / سقف / آخرین برداشت‌ها.
 */
public class WithdrawalV2Activity extends AppCompatActivity {

    /**
     * The skeleton is shown while content and scroll are hidden during a load, and the reverse
     * afterwards.
     */
    private View skeleton, content, scroll;
    private TextView coinsTv, usdTv, quotaTv, capsTot, capsNote, winnersSub;
    private LinearLayout routesComp, routesOther, capsList, winnersList;
    private TextView btnRequest;
    private LinearLayout leaguePrizes;

    /**
     * Stays null until the first getRoutes success; render returns early while it is null, and
     * onResume treats non-null as "loaded at least once".
     */
    private WithdrawalState state;
    /**
     * Starts empty; a successful prize fetch replaces it, with null turned into an empty list,
     * while a failed fetch keeps the previous list.
     */
    private List<FuturesConfig.MyPrize> claimablePrizes = new ArrayList<>();
    /**
     * Allows only one league prize claim at a time; both claim callbacks clear it before checking
     * destroyed, so it never stays stuck.
     */
    private boolean claimingPrize = false;
    /**
     * Set in onDestroy and checked first in every network callback, so no view work happens after
     * the activity is gone.
     */
    private boolean destroyed;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before attachment so resources and layouts resolve in the locale
        // chosen through LocaleHelper.
        super.attachBaseContext(LocaleHelper.wrapForActivity(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_v2);
        // Mirrors only the views already in the content tree; every row inflated later gets its
        // own Ltr.mirror call.
        Ltr.mirror(findViewById(android.R.id.content));
        bind();
        CoinStyleToolbar.apply(this, findViewById(R.id.wd_toolbar),
                Lang.t("مسیر برداشت", "Withdrawal path"));
        btnRequest.setOnClickListener(v -> openWithdrawPage());
        renderHeroFromPrefs();   // hero not blank while API loads
        showContentLoading();
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when a previous load succeeded; if the first getRoutes call failed, state
        // stays null and returning to the screen does not retry.
        if (state != null) load();
    }

    @Override
    protected void onDestroy() { destroyed = true; super.onDestroy(); }

    private void bind() {
        skeleton = findViewById(R.id.wd_skeleton);
        content = findViewById(R.id.wd_content);
        scroll = findViewById(R.id.wd_scroll);
        coinsTv = findViewById(R.id.wd_coins);
        usdTv = findViewById(R.id.wd_usd);
        quotaTv = findViewById(R.id.wd_quota);
        routesComp = findViewById(R.id.wd_routes_comp);
        routesOther = findViewById(R.id.wd_routes_other);
        capsList = findViewById(R.id.wd_caps);
        capsTot = findViewById(R.id.wd_caps_tot);
        capsNote = findViewById(R.id.wd_caps_note);
        winnersSub = findViewById(R.id.wd_winners_sub);
        winnersList = findViewById(R.id.wd_winners);
        btnRequest = findViewById(R.id.wd_btn_request);
        leaguePrizes = findViewById(R.id.wd_league_prizes);
    }

    private void showContentLoading() {
        if (content != null) content.setVisibility(View.INVISIBLE);
        if (scroll != null) scroll.setVisibility(View.INVISIBLE);
        SkeletonUtil.show(skeleton);
    }

    private void hideContentLoading() {
        SkeletonUtil.hide(skeleton);
        if (scroll != null) scroll.setVisibility(View.VISIBLE);
        if (content != null) content.setVisibility(View.VISIBLE);
    }

    /**
     * Each step starts the next only from inside the previous callback, so the render always sees
     * the route data first.
     */
    private void load() {
        // Routes first, then winners merged into the same state.
        WithdrawalApi.getRoutes(new WithdrawalApi.Callback<WithdrawalState>() {
            @Override
            public void onSuccess(WithdrawalState s) {
                if (destroyed) return;
                state = s;
                WithdrawalApi.getLastWinners(new WithdrawalApi.Callback<WithdrawalState>() {
                    @Override
                    public void onSuccess(WithdrawalState w) {
                        if (destroyed) return;
                        // Overwrites only the winner fields of the routes response; the other
                        // fields of s stay as getRoutes returned them.
                        state.winners = w.winners;
                        state.winnersTotal = w.winnersTotal;
                        loadLeaguePrizesThenRender();
                    }
                    @Override
                    public void onError(String err) {
                        if (destroyed) return;
                        // A winners failure still continues the chain, and the winner fields are
                        // left as the routes response set them.
                        loadLeaguePrizesThenRender();  // winners optional
                        toast(err);
                    }
                });
            }
            @Override
            public void onError(String err) {
                if (destroyed) return;
                // Only the route failure stops the chain; the skeleton is removed but render is
                // never called, so the lists keep their layout defaults.
                hideContentLoading();
                toast(err);
            }
        });
    }

    private void loadLeaguePrizesThenRender() {
        FuturesApi.getClaimablePrizes(new FuturesApi.Callback<List<FuturesConfig.MyPrize>>() {
            @Override
            public void onSuccess(List<FuturesConfig.MyPrize> prizes) {
                if (destroyed) return;
                claimablePrizes = prizes != null ? prizes : new ArrayList<>();
                hideContentLoading();
                render();
            }
            @Override
            public void onError(String err) {
                // On failure the previous claimablePrizes list is rendered, so prize cards from an
                // earlier load stay visible.
                if (destroyed) return;
                hideContentLoading();
                render();
            }
        });
    }

    /**
     * Rebuilds the prizes, the hero, the page copy, the routes, the caps and the winners in that
     * order, clearing each container before refilling it.
     */
    private void render() {
        if (state == null) return;
        renderLeaguePrizes();
        renderHero();
        renderPageCopy();

        // مسیرها — گروه‌بندی + حذف ساعتی‌های قدیمی
        routesComp.removeAllViews();
        routesOther.removeAllViews();
        for (WithdrawalState.Route r : state.routes) {
            if (r == null) continue;
            // Routes with id HOURLY or RAFFLE never get a card.
            if ("HOURLY".equals(r.id) || "RAFFLE".equals(r.id)) continue;
            View v = buildRoute(r);
            // Any kind other than "competitive", including null, puts the card in the second
            // group.
            if ("competitive".equals(r.kind)) routesComp.addView(v);
            else routesOther.addView(v);
        }
        View otherTitle = findViewById(R.id.wd_routes_other_title);
        View otherSub = findViewById(R.id.wd_routes_other_sub);
        // The heading, subtitle and container of the second group are hidden together when it got
        // no cards.
        int vis = routesOther.getChildCount() > 0 ? View.VISIBLE : View.GONE;
        if (otherTitle != null) otherTitle.setVisibility(vis);
        if (otherSub != null) otherSub.setVisibility(vis);
        routesOther.setVisibility(vis);

        // سقف
        capsList.removeAllViews();
        for (WithdrawalState.CapRow c : state.caps) {
            if (c == null) continue;
            // Rows whose route is null are kept and shown; only a non-null route that
            // isHourlyOrLottery accepts is skipped.
            if (c.route != null && WithdrawalState.isHourlyOrLottery(c.route)) continue;
            View v = LayoutInflater.from(this).inflate(R.layout.item_withdrawal_cap, capsList, false);
            Ltr.mirror(v);
            ((TextView) v.findViewById(R.id.wc_route)).setText(app.prinenix.helper.EarnCopy.routeTitle(c.route));
            // Uses the server label first, then the slot count, then a dash; for example, label
            // null and slots 3 gives the Persian digit for 3 plus " slots", and slots 0 gives "—".
            String slotLabel = c.label != null && !c.label.isEmpty() ? EarnCopy.phrase(c.label)
                    : c.slots > 0 ? PersianNum.fa(c.slots) + Lang.t(" سهمیه", " slots") : "—";
            ((TextView) v.findViewById(R.id.wc_label)).setText(slotLabel);
            capsList.addView(v);
        }
        // Summary and note are hidden when null or empty, so stale text from an earlier render
        // does not linger.
        if (state.capsSummary != null && !state.capsSummary.isEmpty()) {
            capsTot.setVisibility(View.VISIBLE);
            capsTot.setText(app.prinenix.helper.EarnCopy.phrase(state.capsSummary));
        } else capsTot.setVisibility(View.GONE);
        if (state.capsNote != null && !state.capsNote.isEmpty()) {
            capsNote.setVisibility(View.VISIBLE);
            capsNote.setText(app.prinenix.helper.EarnCopy.phrase(state.capsNote));
        } else capsNote.setVisibility(View.GONE);

        // آخرین برداشت
        winnersSub.setText(PersianNum.fa(state.winnersTotal)
                + Lang.t(" برداشت در دو هفته‌ی اخیر", " withdrawals in the last two weeks"));
        winnersList.removeAllViews();
        // The list is expected to be non-null here; an empty list gives one centred placeholder
        // row.
        if (state.winners.isEmpty()) {
            TextView empty = new TextView(this);
            DsTypeface.regular(empty);
            empty.setText(Lang.t("هنوز برداشتی ثبت نشده", "No withdrawal recorded yet"));
            empty.setGravity(Gravity.CENTER);
            empty.setTextColor(color(R.color.ds_text_tertiary));
            empty.setPadding(0, dp(16), 0, dp(16));
            winnersList.addView(empty);
        } else {
            // At most 12 rows are added; for example, 20 winners show the first 12 in list order.
            int shown = 0;
            for (WithdrawalState.Winner w : state.winners) {
                if (shown >= 12) break;
                winnersList.addView(buildWinner(w));
                shown++;
            }
        }
    }

    /**
     * Server copy replaces the layout text only for non-empty values; otherwise the text from the
     * layout XML stays.
     */
    private void renderPageCopy() {
        WithdrawalState.PageUi u = state != null ? state.pageUi : null;
        setTextIfPresent(R.id.wd_intro_title, u != null ? u.waysTitle : null);
        setTextIfPresent(R.id.wd_competitive_title, u != null ? u.competitiveTitle : null);
        setTextIfPresent(R.id.wd_competitive_sub, u != null ? u.competitiveSub : null);
        setTextIfPresent(R.id.wd_routes_other_title, u != null ? u.otherTitle : null);
        setTextIfPresent(R.id.wd_routes_other_sub, u != null ? u.otherSub : null);
        setTextIfPresent(R.id.wd_caps_title, u != null ? u.capsTitle : null);
    }

    /**
     * Null, empty or absent views are ignored, so optional headings can be missing from the
     * layout.
     */
    private void setTextIfPresent(int viewId, String value) {
        TextView tv = findViewById(viewId);
        if (tv != null && value != null && !value.isEmpty()) {
            tv.setText(EarnCopy.phrase(value));
        }
    }

    /**
     * Replaces the placeholder hero from renderHeroFromPrefs with the server balance and quota.
     */
    private void renderHero() {
        coinsTv.setText(PersianNum.faGrouped(state.balanceCoin)
                + Lang.t(" کوین", " coins"));
        DsTypeface.numericBold(coinsTv);
        // A server balance of zero or less falls back to the stored USD value; if that is also 0,
        // a dash is shown instead of a zero amount.
        double usd = state.balanceUsd > 0 ? state.balanceUsd : parsePrefUsd();
        // don't show "≈ $0.00 USD" when we have no data yet
        usdTv.setText(usd > 0
                ? Lang.t("معادل ", "≈ ") + formatUsd(usd) + Lang.t(" دلار", " USD")
                : Lang.t("معادل — دلار", "≈ — USD"));
        boolean canWithdraw = state.canWithdraw();
        // A non-empty server quotaLabel wins; otherwise canWithdraw chooses between the active and
        // not-yet-reached wording. The text colour always follows canWithdraw.
        String quotaText = state.quotaLabel != null && !state.quotaLabel.isEmpty()
                ? app.prinenix.helper.EarnCopy.phrase(state.quotaLabel)
                : Lang.t(canWithdraw
                                ? "سهمیه برداشت برای تو فعال است"
                                : "هنوز به سهمیه برداشت نرسیده‌ای",
                        canWithdraw
                                ? "Your withdrawal slot is active"
                                : "You haven't reached a withdrawal slot yet");
        quotaTv.setText(quotaText);
        // The request button stays enabled regardless of quota.
        quotaTv.setTextColor(color(canWithdraw ? R.color.ds_up : R.color.ds_warning));
        btnRequest.setEnabled(true);
        btnRequest.setClickable(true);
        btnRequest.setAlpha(1f);
        btnRequest.setText(Lang.t("برداشت وجه", "Withdraw"));
    }

    /** Shows the balance stored in preferences before the API responds. */
    private void renderHeroFromPrefs() {
        try {
            String coin = AppController.getInstance().getPrefManger().getUserCoins();
            double c = coin != null ? Double.parseDouble(coin) : 0;
            coinsTv.setText(PersianNum.faGrouped(c) + Lang.t(" کوین", " coins"));
        } catch (Exception e) { coinsTv.setText(Lang.t("— کوین", "— coins")); }
        double usd = parsePrefUsd();
        usdTv.setText(usd > 0
                ? Lang.t("معادل ", "≈ ") + formatUsd(usd) + Lang.t(" دلار", " USD")
                : Lang.t("معادل — دلار", "≈ — USD"));
        // Quota unknown until API returns — neutral placeholder.
        quotaTv.setText("…");
        btnRequest.setEnabled(true);
        btnRequest.setAlpha(1f);
    }

    /**
     * Normalises a comma or the Persian decimal separator to a dot before parsing, so "1,5"
     * becomes 1.5. Null, empty or unparseable input returns 0, which callers read as "no data".
     */
    private static double parsePrefUsd() {
        try {
            String s = AppController.getInstance().getPrefManger().getUserCoinsInUsd();
            if (s != null && !s.isEmpty())
                return Double.parseDouble(s.replace(",", ".").replace("٫", "."));
        } catch (Exception ignored) {}
        return 0;
    }

    /**
     * For example, 0.04 gives "0.04", 3.5 gives "3.50" and 12.0 gives "12.00", trimmed to "12". In
     * Persian mode the dot becomes the Persian separator before PersianNum.fa converts the digits.
     */
    private static String formatUsd(double usd) {
        // Fixed 2 decimals so sub-dollar balances show "0.04" not the truncated "0".
        String us = String.format(Locale.US, "%.2f", usd);
        if (us.endsWith(".00")) us = us.substring(0, us.length() - 3);
        return PersianNum.fa(us.replace(".", Lang.t("٫", ".")));
    }

    /**
     * Hides the whole section when there are no prizes; otherwise each prize gets a fresh card
     * whose submit action calls submitLeaguePrize.
     */
    private void renderLeaguePrizes() {
        if (leaguePrizes == null) return;
        leaguePrizes.removeAllViews();
        if (claimablePrizes == null || claimablePrizes.isEmpty()) {
            leaguePrizes.setVisibility(View.GONE);
            return;
        }
        leaguePrizes.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (FuturesConfig.MyPrize prize : claimablePrizes) {
            View card = inflater.inflate(R.layout.component_prize_claim, leaguePrizes, false);
            Ltr.mirror(card);
            PrizeClaimUi.bind(card, prize, this::submitLeaguePrize);
            leaguePrizes.addView(card);
        }
    }

    private void submitLeaguePrize(FuturesConfig.MyPrize prize, String account, View button) {
        // Ignored while a claim is in flight, and for a missing prize or gameId, so a double tap
        // sends one request.
        if (claimingPrize || prize == null || prize.gameId == null || prize.gameId.isEmpty()) return;
        // Account text shorter than 8 characters, or null, is rejected locally with a toast and no
        // request.
        if (account == null || account.length() < 8) {
            toast(Lang.t("مقدار واردشده کامل نیست", "The value you entered is incomplete"));
            return;
        }
        claimingPrize = true;
        PrizeClaimUi.setSubmitting(button, true, prize);
        FuturesApi.claimPrize(prize.gameId, account, new FuturesApi.Callback<FuturesConfig.MyPrize>() {
            @Override
            public void onSuccess(FuturesConfig.MyPrize data) {
                claimingPrize = false;
                if (destroyed) return;
                // Replaces the first prize with the same gameId by the server's updated copy. If
                // none matches, the list is unchanged but the cards are still rebuilt.
                for (int i = 0; i < claimablePrizes.size(); i++) {
                    if (prize.gameId.equals(claimablePrizes.get(i).gameId)) {
                        claimablePrizes.set(i, data);
                        break;
                    }
                }
                // Rebuilding the cards replaces the submitting button, so no setSubmitting(false)
                // is needed on success.
                renderLeaguePrizes();
                toast(Lang.t("ثبت شد", "Submitted"));
            }

            @Override
            public void onError(String error) {
                claimingPrize = false;
                if (destroyed) return;
                // On failure the card stays in place, so its button is taken out of the submitting
                // state by hand.
                PrizeClaimUi.setSubmitting(button, false, prize);
                toast(error != null ? error : Lang.t("ثبت نشد", "Not submitted"));
            }
        });
    }

    // ── کارت مسیر ─────────────────────────────────────────────────────────

    private View buildRoute(final WithdrawalState.Route r) {
        // routesComp only supplies layout parameters, because attachToRoot is false; render
        // decides which container gets the card.
        View v = LayoutInflater.from(this).inflate(R.layout.item_withdrawal_route, routesComp, false);
        Ltr.mirror(v);
        // An IN_ZONE or UNLOCKED state takes the highlighted background over the gate background.
        boolean highlight = "IN_ZONE".equals(r.state) || "UNLOCKED".equals(r.state);
        v.setBackgroundResource(highlight ? R.drawable.ds_wd_route_near
                : ("gate".equals(r.kind) ? R.drawable.ds_wd_route_gate : R.drawable.ds_wd_route));
        ((TextView) v.findViewById(R.id.wr_emoji)).setText(r.emoji != null ? r.emoji : "•");
        ((TextView) v.findViewById(R.id.wr_title))
                .setText(r.title != null ? app.prinenix.helper.EarnCopy.routeTitle(r.title) : "—");
        ((TextView) v.findViewById(R.id.wr_slot)).setText(
                r.slotLine != null && !r.slotLine.isEmpty() ? EarnCopy.phrase(r.slotLine) : "—");

        TextView desc = v.findViewById(R.id.wr_desc);
        if (r.note != null && !r.note.isEmpty()) {
            desc.setText(EarnCopy.phrase(r.note));
            desc.setVisibility(View.VISIBLE);
        } else {
            desc.setVisibility(View.GONE);
        }

        // شما
        TextView me = v.findViewById(R.id.wr_me);
        // The tone "close" is coloured as positive, "locked" as a warning, and any other value,
        // including null, as secondary text.
        me.setText(PersianNum.fa(EarnCopy.phrase(r.meLabel != null ? r.meLabel : "—")));
        if ("close".equals(r.meTone)) me.setTextColor(color(R.color.ds_up));
        else if ("locked".equals(r.meTone)) me.setTextColor(color(R.color.ds_warning));
        else me.setTextColor(color(R.color.ds_text_secondary));

        // CTA
        TextView cta = v.findViewById(R.id.wr_cta);
        // When displayCta returns null the CTA is hidden, but the whole card still handles taps
        // with the same handler.
        String cap = displayCta(r);
        if (cap != null) { cta.setText(cap); cta.setVisibility(View.VISIBLE); }
        else cta.setVisibility(View.GONE);

        View.OnClickListener click = x -> onRouteClicked(r);
        v.setOnClickListener(click);
        cta.setOnClickListener(click);
        return v;
    }

    /** CTA label for a route card, or null when it has none. */
    private static String displayCta(WithdrawalState.Route r) {
        if (r.cta != null && !r.cta.isEmpty()) {
            return app.prinenix.helper.EarnCopy.phrase(r.cta);
        }
        if (r.board != null && !r.board.isEmpty()) return Lang.t("مشاهده جدول", "View the table");
        if ("INVITE".equals(r.id)) return Lang.t("دعوت دوستان", "Invite friends");
        if ("gate".equals(r.kind)) return Lang.t("ثبت‌نام و شروع", "Sign up and start");
        return null;
    }

    /**
     * Dispatch order matters: INVITE wins over everything, gate or link routes open the sheet even
     * if they have a board, and the board "hourly" is never opened. The last fallback toasts the
     * raw note.
     */
    private void onRouteClicked(WithdrawalState.Route r) {
        if (r == null) return;
        if ("INVITE".equals(r.id)) {
            startActivity(new Intent(this, ReferralV2Activity.class));
            return;
        }
        if ("gate".equals(r.kind) || hasUrl(r)) {
            showPartnerSheet(r);
            return;
        }
        if (r.board != null && !r.board.isEmpty() && !"hourly".equals(r.board)) {
            openBoard(r.board);
            return;
        }
        if (r.note != null) toast(r.note);
    }

    private static boolean hasUrl(WithdrawalState.Route r) {
        // A deeplink counts only when it starts with "http"; a non-empty url counts whatever its
        // scheme.
        return (r.url != null && !r.url.isEmpty()) || (r.deeplink != null && r.deeplink.startsWith("http"));
    }

    private void showPartnerSheet(final WithdrawalState.Route r) {
        // Inflated with no parent because the dialog supplies the container through
        // setContentView.
        View sheetView = LayoutInflater.from(this).inflate(R.layout.sheet_alubank, null);
        Ltr.mirror(sheetView);
        BottomSheetDialog dialog = DsBottomSheet.create(this);
        dialog.setContentView(sheetView);

        ((TextView) sheetView.findViewById(R.id.sa_emoji)).setText(
                r.emoji != null && !r.emoji.isEmpty() ? r.emoji : "🏦");
        ((TextView) sheetView.findViewById(R.id.sa_title)).setText(
                r.title != null ? app.prinenix.helper.EarnCopy.routeTitle(r.title)
                        : Lang.t("ثبت‌نام در صرافی و ترید", "Sign up on the exchange and trade"));
        ((TextView) sheetView.findViewById(R.id.sa_body)).setText(
                r.note != null ? EarnCopy.phrase(r.note) : "—");

        LinearLayout steps = sheetView.findViewById(R.id.sa_steps);
        steps.removeAllViews();
        if (r.steps != null && !r.steps.isEmpty()) {
            steps.setVisibility(View.VISIBLE);
            // Steps are numbered from 1, for example the second becomes "2. " plus its text, with
            // digits converted by PersianNum.fa; spacing is added only above the steps after the
            // first.
            for (int i = 0; i < r.steps.size(); i++) {
                TextView t = new TextView(this);
                t.setText(PersianNum.fa((i + 1) + ". " + r.steps.get(i)));
                t.setGravity(Lang.isFa() ? Gravity.RIGHT : Gravity.LEFT);
                t.setTextColor(color(R.color.ds_text_primary));
                t.setTextSize(12.5f);
                // Loads the typeface from assets again for each step row.
                t.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/isans_bold.ttf"));
                if (i > 0) t.setPadding(0, dp(10), 0, 0);
                steps.addView(t);
            }
        } else steps.setVisibility(View.GONE);

        TextView action = sheetView.findViewById(R.id.sa_action);
        action.setText(r.cta != null && !r.cta.isEmpty()
                ? app.prinenix.helper.EarnCopy.phrase(r.cta)
                : Lang.t("ثبت‌نام و شروع", "Sign up and start"));
        // url is preferred over deeplink. Only a link starting with "http" is opened in a custom
        // tab; otherwise the button only dismisses the sheet.
        final String link = r.url != null && !r.url.isEmpty() ? r.url : r.deeplink;
        action.setOnClickListener(x -> {
            dialog.dismiss();
            if (link != null && link.startsWith("http")) {
                CustomTabs.openTab(this, link);
            }
        });
        sheetView.findViewById(R.id.sa_close).setOnClickListener(x -> dialog.dismiss());
        dialog.show();
    }

    // ── ردیف برداشت ───────────────────────────────────────────────────────

    private View buildWinner(WithdrawalState.Winner w) {
        View v = LayoutInflater.from(this).inflate(R.layout.item_withdrawal_winner, winnersList, false);
        Ltr.mirror(v);
        ((TextView) v.findViewById(R.id.ww_name)).setText(w.username);
        ((TextView) v.findViewById(R.id.ww_route))
                .setText(app.prinenix.helper.EarnCopy.routeTitle(w.route));
        ((TextView) v.findViewById(R.id.ww_amt)).setText("+" + PersianNum.faGrouped(w.amount));
        TextView av = v.findViewById(R.id.ww_av);
        ImageView avImg = v.findViewById(R.id.ww_av_img);
        // The fallback avatar shows the uppercased first character of the name, or "?" when the
        // name is null, empty or the dash placeholder.
        av.setText(w.username != null && !w.username.isEmpty() && !"—".equals(w.username)
                ? w.username.substring(0, 1).toUpperCase() : "?");
        String photo = w.photoUrl;
        // The literal text "null" counts as no photo. The isDestroyed check is there because Glide
        // refuses to start a load for a destroyed activity.
        if (photo != null && !photo.isEmpty() && !"null".equalsIgnoreCase(photo) && !isDestroyed()) {
            av.setVisibility(View.GONE);
            avImg.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(photo)
                    .apply(RequestOptions.circleCropTransform()
                            .placeholder(R.drawable.ic_user)
                            .error(R.drawable.ic_user)
                            .dontAnimate())
                    .into(avImg);
        } else {
            av.setVisibility(View.VISIBLE);
            avImg.setVisibility(View.GONE);
        }
        return v;
    }

    private void openBoard(String board) {
        Intent i = new Intent(this, LeaderboardV2Activity.class);
        // A null board opens the leaderboard on "points".
        i.putExtra("board", board != null ? board : "points");
        startActivity(i);
    }

    private void openWithdrawPage() {
        startActivity(new Intent(this, WithdrawRequestActivity.class));
    }

    private int color(int r) { return getResources().getColor(r); }
    /**
     * Converts dp to pixels and truncates; for example, 16 at density 2.0 gives 32 and at density
     * 1.5 gives 24.
     */
    private int dp(int d) { return (int) (d * getResources().getDisplayMetrics().density); }
    private void toast(String m) { UiToast.show(this, m); }
}
