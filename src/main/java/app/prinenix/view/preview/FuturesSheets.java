/*
 * Builds the bottom sheets opened from the futures tournament screen: market trades, one
 * position's fills, the season archive, another user's open positions, and two explainers. Each
 * public method creates a sheet with DsBottomSheet.create, inflates a layout, mirrors it with
 * Ltr.mirror and shows the dialog. The sheets that load data then fill their rows from a
 * FuturesApi callback that does nothing once the fragment is no longer added. A latest-trades row
 * leads into showUserPositions, which asks for the user's view status and then either lists the
 * positions or shows a paid gate whose button calls viewUserPositions. Private helpers set texts,
 * colours, side badges, circular images and row margins, and cap each list's scroll area at 62% of
 * the screen height.
 */
package app.prinenix.view.preview;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.helper.AvatarFrameBinder;
import app.prinenix.helper.DateFmt;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.DsTypeface;
import app.prinenix.helper.FuturesApi;
import app.prinenix.helper.FuturesFormat;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LeagueCopy;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.PublicProfileNav;
import app.prinenix.helper.UiToast;
import app.prinenix.model.FuturesFill;
import app.prinenix.model.FuturesPosition;
import app.prinenix.model.FuturesRankRow;
import app.prinenix.model.FuturesSeason;
import app.prinenix.model.FuturesTrade;
import app.prinenix.model.ProfileState;
import app.prinenix.view.activity.SingleNews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All the small bottom sheets that hang off the futures tournament screen:
 * latest market trades, a position's per-fill breakdown, the season
 * archive, a user's open positions (paid peeking), and the info explainers.
 */
public final class FuturesSheets {

    /** Fallback peek price if the server didn't send one. */
    private static final int VIEW_COST_FALLBACK = 50;

    /**
     * Every member is static, so the private constructor stops anyone from creating an instance.
     */
    private FuturesSheets() { }

    /** Generic long-form HTML explainer. */
    public static void showInfo(Fragment host, String title, String description,
                                String icon, String htmlBody) {
        Context ctx = host.getContext();
        // A null context means the fragment is detached, so nothing is shown. A body of only
        // whitespace counts as blank because it is trimmed before the check.
        if (ctx == null || htmlBody == null || htmlBody.trim().isEmpty()) return;
        BottomSheetDialog dialog = DsBottomSheet.create(ctx);
        View v = LayoutInflater.from(ctx).inflate(R.layout.sheet_futures_info, null);
        Ltr.mirror(v);
        dialog.setContentView(v);
        TextView tTitle = v.findViewById(R.id.fi_title);
        TextView tDesc = v.findViewById(R.id.fi_subtitle);
        TextView tIcon = v.findViewById(R.id.fi_emoji);
        TextView body = v.findViewById(R.id.fi_body);
        // A null or empty title falls back to the localized default. A whitespace-only title is
        // kept as it is, because, unlike the description below, the title is not trimmed.
        tTitle.setText(title == null || title.isEmpty() ? Lang.t("اطلاعات مسابقه", "Contest details") : title);
        if (description == null || description.trim().isEmpty()) {
            tDesc.setVisibility(View.GONE);
        } else {
            tDesc.setVisibility(View.VISIBLE);
            tDesc.setText(description);
        }
        tIcon.setText(icon == null || icon.isEmpty() ? "ℹ️" : icon);
        // Compact mode separates block elements with single line breaks. The next line's
        // LinkMovementMethod is what makes anchor spans open when tapped; without it they would
        // show as links but do nothing.
        Spanned spanned = HtmlCompat.fromHtml(htmlBody, HtmlCompat.FROM_HTML_MODE_COMPACT);
        body.setText(spanned);
        body.setMovementMethod(LinkMovementMethod.getInstance());
        v.findViewById(R.id.fi_close).setOnClickListener(x -> dialog.dismiss());
        dialog.show();
    }

    /**
     * The trader-league explainer, built on the sheet_earn_info layout
     * (icon badge, title, body text). Opens at the content's own size.
     */
    public static void showLeagueHelp(Fragment host, String articleId) {
        Context ctx = host.getContext();
        if (ctx == null) return;

        BottomSheetDialog dialog = DsBottomSheet.create(ctx);
        View v = LayoutInflater.from(ctx).inflate(R.layout.sheet_earn_info, null);
        Ltr.mirror(v);
        dialog.setContentView(v);

        // This layout is shared with other sheets, so every optional view is null-checked before
        // use. Here its backgrounds are swapped for the design-system sheet and icon drawables.
        View root = v.findViewById(R.id.sei_root);
        if (root != null) root.setBackgroundResource(R.drawable.ds_sheet_bg);
        View iconWrap = v.findViewById(R.id.sei_icon_wrap);
        if (iconWrap != null) iconWrap.setBackgroundResource(R.drawable.ds_earn_task_icon_bg);

        TextView icon = v.findViewById(R.id.sei_icon);
        TextView title = v.findViewById(R.id.sei_title);
        TextView callout = v.findViewById(R.id.sei_callout);
        TextView body = v.findViewById(R.id.sei_body);
        TextView action = v.findViewById(R.id.sei_action);
        View articleLink = v.findViewById(R.id.sei_article_link);
        View table = v.findViewById(R.id.sei_table);
        if (icon != null) icon.setText("🏆");
        if (title != null) {
            title.setText(Lang.t("راهنمای لیگ ترید", "Trading league guide"));
            title.setTextColor(color(ctx, R.color.ds_text_primary));
        }
        // Callout, table and article link belong to other uses of the layout and stay hidden in
        // this explainer.
        if (callout != null) callout.setVisibility(View.GONE);
        if (table != null) table.setVisibility(View.GONE);
        if (articleLink != null) articleLink.setVisibility(View.GONE);

        if (body != null) {
            // Each heading and paragraph is picked per language by Lang.t and joined in order.
            // Paragraphs are separated by a blank line ("\n\n") and headings by a single newline.
            String bodyText =
                    Lang.t("در این بخش با تریدرهای دیگر رقابت می‌کنی و بر اساس بازدهی و رتبه‌بندی جایزه می‌گیری.\n\n",
                            "Here you compete against other traders and win prizes based on your return and your rank.\n\n")
                    + Lang.t("ثبت‌نام در لیگ\n", "Joining the league\n")
                    + Lang.t("قبل از شروع فصل، در لیگ ثبت‌نام کن تا در شمارش معکوس و جدول رتبه‌بندی شرکت کنی.\n\n",
                            "Sign up before the season starts so you're in the countdown and on the leaderboard.\n\n")
                    + Lang.t("معامله\n", "Trading\n")
                    + Lang.t("بعد از شروع لیگ، تب «معامله» باز می‌شود. با سرمایه مجازی ترید کن و بازدهی‌ات را بالا ببر.\n\n",
                            "Once the league starts the Trade tab opens. Trade with virtual capital and push your return up.\n\n")
                    + Lang.t("رتبه‌بندی\n", "Ranking\n")
                    + Lang.t("جدول رتبه‌بندی بر اساس بازدهی و دارایی کل محاسبه می‌شود. نفرات برتر جایزه می‌گیرند.\n\n",
                            "The leaderboard is computed from your return and total equity. The top finishers win prizes.\n\n")
                    + Lang.t("جوایز\n", "Prizes\n")
                    + Lang.t("در پایان هر فصل، برندگان بر اساس رتبه نهایی مشخص می‌شوند.",
                            "At the end of each season the winners are decided by final rank.");
            body.setText(bodyText);
        }

        // The article id is normalised first: null becomes "" and surrounding spaces are dropped.
        // For example, " 12 " becomes "12" and shows the action button, while "" or "0" hides it.
        String article = articleId == null ? "" : articleId.trim();
        if (action != null) {
            if (article.isEmpty() || "0".equals(article)) {
                action.setVisibility(View.GONE);
            } else {
                action.setVisibility(View.VISIBLE);
                action.setText(Lang.t("مطالعه آموزش کامل", "Read the full guide"));
                action.setOnClickListener(x -> {
                    // The sheet is dismissed before the article activity starts, so it does not
                    // remain open behind the guide.
                    dialog.dismiss();
                    openLeagueHelpArticle(host, article);
                });
            }
        }
        v.findViewById(R.id.sei_close).setOnClickListener(x -> dialog.dismiss());

        // The behavior is set to wrap content, skip the collapsed state and stay draggable before
        // the sheet is shown. The show listener applies the same settings again to the actual
        // sheet container.
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        behavior.setFitToContents(true);
        behavior.setSkipCollapsed(true);
        behavior.setDraggable(true);
        dialog.setOnShowListener(d -> fitLeagueHelpSheet(dialog, v));
        dialog.show();
    }

    /** Opens the full guide article by its id. */
    private static void openLeagueHelpArticle(Fragment host, String articleId) {
        // Does nothing when the fragment has no activity or the id is blank. Any exception while
        // starting SingleNews with the "id" extra shows an "unavailable" toast instead of
        // crashing.
        if (host.getActivity() == null || articleId == null || articleId.trim().isEmpty()) return;
        try {
            Intent i = new Intent(host.requireActivity(), SingleNews.class);
            i.putExtra("id", articleId.trim());
            host.startActivity(i);
        } catch (Exception e) {
            Context ctx = host.getContext();
            if (ctx != null) UiToast.show(ctx, Lang.t("راهنما در دسترس نیست", "The guide is unavailable"));
        }
    }

    private static void fitLeagueHelpSheet(BottomSheetDialog dialog, View content) {
        // Looks up the dialog's sheet container by the design_bottom_sheet id and returns if it is
        // not found. Making the container transparent lets the layout's own ds_sheet_bg background
        // show.
        FrameLayout bottomSheet = dialog.findViewById(com.smb.glowbutton.R.id.design_bottom_sheet);
        if (bottomSheet == null) return;
        bottomSheet.setBackgroundResource(android.R.color.transparent);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setFitToContents(true);
        behavior.setSkipCollapsed(true);
        behavior.setDraggable(true);
    }

    /**
     * "آخرین معاملات" modal — the market's trades for one contest.
     * A row tap opens that trader's positions via the paid-peek flow.
     */
    public static void showLatestTrades(Fragment host, String gameId) {
        Context ctx = host.getContext();
        // A null game id returns before any dialog is created.
        if (ctx == null || gameId == null) return;
        BottomSheetDialog dialog = DsBottomSheet.create(ctx);
        View v = LayoutInflater.from(ctx).inflate(R.layout.sheet_futures_trades, null);
        Ltr.mirror(v);
        dialog.setContentView(v);
        ProgressBar loading = v.findViewById(R.id.ft_loading);
        TextView empty = v.findViewById(R.id.ft_empty);
        LinearLayout list = v.findViewById(R.id.ft_list);
        View scroll = v.findViewById(R.id.ft_scroll);
        // The dialog is shown before the request starts, so the loading spinner is visible while
        // trades are fetched.
        dialog.show();

        FuturesApi.getLatestTrades(gameId, new FuturesApi.Callback<List<FuturesTrade>>() {
            @Override public void onSuccess(List<FuturesTrade> trades) {
                // The callback may arrive after the fragment has left, so it returns early and
                // leaves the views untouched.
                if (!host.isAdded()) return;
                loading.setVisibility(View.GONE);
                // With no trades, the empty view is shown and no rows are built. The spinner has
                // already been hidden.
                if (trades.isEmpty()) {
                    empty.setVisibility(View.VISIBLE);
                    return;
                }
                LayoutInflater inf = LayoutInflater.from(ctx);
                for (FuturesTrade t : trades) {
                    View row = inf.inflate(R.layout.item_futures_trade, list, false);
                    Ltr.mirror(row);
                    // One colour, chosen from isProfit, is shared by the amount and the
                    // percentage, so both always read as gain or loss together.
                    int realizedColor = color(ctx, t.isProfit() ? R.color.ds_up : R.color.ds_down);
                    tv(row, R.id.ft_pnl, PersianNum.fa(pnlLabel(t.realizedPnl)), realizedColor);
                    tv(row, R.id.ft_pnl_pct, PersianNum.fa(signPct(t.pnlPercent)), realizedColor);
                    tv(row, R.id.ft_user,
                            t.username.isEmpty() ? Lang.t("کاربر", "User") : t.username, 0);
                    tv(row, R.id.ft_symbol_line, t.symbol.toUpperCase(), 0);
                    TextView side = row.findViewById(R.id.ft_side);
                    sideBadge(side, t.isLong(), t.leverage, ctx);
                    loadCircle(host, row.findViewById(R.id.ft_logo),
                            row.findViewById(R.id.ft_avatar), t.image, t.symbol);
                    // A row tap opens that user's positions.
                    row.setOnClickListener(x -> showUserPositions(host, gameId, t.userId, t.username, t.userImage,
                            1, null));
                    list.addView(row);
                }
                // Height is capped after every row has been added, so the measured height is that
                // of the full list.
                capHeight(scroll);
            }

            @Override public void onError(String message) {
                if (!host.isAdded()) return;
                loading.setVisibility(View.GONE);
                // The server's error message replaces the default empty text in the same view.
                empty.setText(message);
                empty.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Per-position fill breakdown: each fill's role, fee, funding,
     * realised net.
     */
    public static void showPositionFills(Fragment host, int positionUid) {
        Context ctx = host.getContext();
        if (ctx == null) return;
        BottomSheetDialog dialog = DsBottomSheet.create(ctx);
        View v = LayoutInflater.from(ctx).inflate(R.layout.sheet_position_fills, null);
        Ltr.mirror(v);
        dialog.setContentView(v);
        ProgressBar loading = v.findViewById(R.id.pf_loading);
        TextView empty = v.findViewById(R.id.pf_empty);
        LinearLayout list = v.findViewById(R.id.pf_list);
        View scroll = v.findViewById(R.id.pf_scroll);
        TextView sub = v.findViewById(R.id.pf_sub);
        TextView total = v.findViewById(R.id.pf_total);
        dialog.show();

        FuturesApi.getPositionFills(positionUid, new FuturesApi.Callback<FuturesApi.FillsResult>() {
            @Override public void onSuccess(FuturesApi.FillsResult r) {
                if (!host.isAdded()) return;
                loading.setVisibility(View.GONE);
                // The subtitle is set before the empty check, so the header still appears when
                // there are no fills. A side that matches "Long" in any case shows Long; anything
                // else shows Short. For example, "btcusdt", "long", 10 and 65000.0 give "BTCUSDT ·
                // Long 10x · entry price 65000" before the digits pass through PersianNum.fa.
                sub.setText(PersianNum.fa(r.symbol.toUpperCase() + " · "
                        + ("Long".equalsIgnoreCase(r.side) ? "Long " : "Short ")
                        + r.leverage + "x"
                        + Lang.t(" · قیمت ورود ", " · entry price ") + trim(r.entryPrice)));
                if (r.fills.isEmpty()) {
                    empty.setVisibility(View.VISIBLE);
                    return;
                }
                LayoutInflater inf = LayoutInflater.from(ctx);
                // The counter is incremented before each row, so the number labels run 1, 2, 3 and
                // so on.
                int index = 0;
                for (FuturesFill f : r.fills) {
                    index++;
                    View row = inf.inflate(R.layout.item_position_fill, list, false);
                    Ltr.mirror(row);
                    // A net P&L of exactly zero is coloured as a gain.
                    int c = color(ctx, f.netPnl >= 0 ? R.color.ds_up : R.color.ds_down);
                    tv(row, R.id.pfi_pnl, PersianNum.fa(pnlLabel(f.netPnl)), c);
                    // The fee line joins up to three parts with " · ", and each part appears only
                    // when its value is above zero. The fee role is appended unless it is null,
                    // empty or "—". For example, fee 0.5 with role Maker and funding 0.12 gives
                    // "Fee 0.5$ (Maker) · Funding 0.12$". If all three values are zero, the line
                    // shows "—".
                    StringBuilder fee = new StringBuilder();
                    if (f.fee > 0) {
                        fee.append(Lang.t("کارمزد ", "Fee ")).append(PersianNum.fa(trim(f.fee))).append("$");
                        if (f.feeRole != null && !f.feeRole.isEmpty() && !"—".equals(f.feeRole)) {
                            fee.append(" (").append(f.feeRole).append(")");
                        }
                    }
                    if (f.fundingFee > 0) {
                        if (fee.length() > 0) fee.append(" · ");
                        fee.append(Lang.t("فاندینگ ", "Funding "))
                           .append(PersianNum.fa(trim(f.fundingFee))).append("$");
                    }
                    if (f.openFeeShare > 0) {
                        if (fee.length() > 0) fee.append(" · ");
                        fee.append(Lang.t("سهم کارمزد باز ", "Share of the opening fee "))
                           .append(PersianNum.fa(trim(f.openFeeShare))).append("$");
                    }
                    tv(row, R.id.pfi_fee, fee.length() > 0 ? fee.toString() : "—", 0);
                    tv(row, R.id.pfi_type, f.typeFa() + " · " + f.orderTypeFa(), 0);
                    tv(row, R.id.pfi_detail,
                            PersianNum.fa(Lang.t("قیمت ", "Price ") + trim(f.price)
                                    + Lang.t(" · حجم ", " · size ") + trim(f.amount)), 0);
                    tv(row, R.id.pfi_num, PersianNum.fa(index), 0);
                    list.addView(row);
                }
                // The total is reached only when at least one fill exists, because the empty case
                // returned earlier.
                total.setVisibility(View.VISIBLE);
                int tc = color(ctx, r.netRealized >= 0 ? R.color.ds_up : R.color.ds_down);
                // Any status other than "Open" (in any case), including null, is treated as closed
                // and gets the "Total net" wording.
                boolean closed = !"Open".equalsIgnoreCase(r.status);
                total.setText(PersianNum.fa(closed
                        ? Lang.t("خالص کل: ", "Total net: ") + pnlLabel(r.netRealized)
                        : Lang.t("خالصِ محقق‌شده تا اینجا: ", "Realised net so far: ")
                          + pnlLabel(r.netRealized)));
                total.setTextColor(tc);
                capHeight(scroll);
            }

            @Override public void onError(String message) {
                if (!host.isAdded()) return;
                loading.setVisibility(View.GONE);
                empty.setText(message);
                empty.setVisibility(View.VISIBLE);
            }
        });
    }

    /** The season archive: each season with its winners. */
    public static void showSeasons(Fragment host) {
        Context ctx = host.getContext();
        if (ctx == null) return;
        BottomSheetDialog dialog = DsBottomSheet.create(ctx);
        View v = LayoutInflater.from(ctx).inflate(R.layout.sheet_futures_seasons, null);
        Ltr.mirror(v);
        dialog.setContentView(v);
        ProgressBar loading = v.findViewById(R.id.fs_loading);
        TextView empty = v.findViewById(R.id.fs_empty);
        LinearLayout list = v.findViewById(R.id.fs_list);
        View scroll = v.findViewById(R.id.fs_scroll);
        dialog.show();

        FuturesApi.getSeasons(new FuturesApi.Callback<List<FuturesSeason>>() {
            @Override public void onSuccess(List<FuturesSeason> seasons) {
                if (!host.isAdded()) return;
                loading.setVisibility(View.GONE);
                if (seasons.isEmpty()) {
                    empty.setVisibility(View.VISIBLE);
                    return;
                }
                LayoutInflater inf = LayoutInflater.from(ctx);
                // Gold, silver and bronze backgrounds are indexed by rank position 0 to 2.
                int[] medals = {R.drawable.ds_bg_medal_gold,
                        R.drawable.ds_bg_medal_silver, R.drawable.ds_bg_medal_bronze};
                for (FuturesSeason s : seasons) {
                    View row = inf.inflate(R.layout.item_futures_season, list, false);
                    Ltr.mirror(row);
                    tv(row, R.id.fs_title, LeagueCopy.seasonTitle(s.title), 0);
                    tv(row, R.id.fs_dates, dateRange(s.dateStart, s.dateEnd), 0);
                    ImageView banner = row.findViewById(R.id.fs_image);
                    if (s.image != null && !s.image.isEmpty()) {
                        Glide.with(host).load(s.image).into(banner);
                    }
                    LinearLayout winners = row.findViewById(R.id.fs_winners);
                    if (s.winners != null && !s.winners.isEmpty()) {
                        // At most ten winners are listed per season, even if the server sends
                        // more.
                        int count = Math.min(s.winners.size(), 10);
                        for (int i = 0; i < count; i++) {
                            FuturesRankRow w = s.winners.get(i);
                            View wr = inf.inflate(R.layout.component_futures_winner, winners, false);
                            Ltr.mirror(wr);
                            TextView medal = wr.findViewById(R.id.fw_medal);
                            medal.setText(PersianNum.fa(i + 1));
                            // Ranks four and below get the sunken background and secondary text
                            // colour instead of a medal.
                            medal.setBackgroundResource(i < 3 ? medals[i] : R.drawable.ds_bg_sunken);
                            if (i >= 3) medal.setTextColor(color(ctx, R.color.ds_text_secondary));
                            tv(wr, R.id.fw_name,
                                    w.username.isEmpty() ? Lang.t("کاربر", "User") : w.username, 0);
                            // The gain arrives as a string and is parsed to a number. The number
                            // sets both the displayed percentage and the up/down colour, and zero
                            // counts as up.
                            double g = FuturesFormat.parseNumberForDisplay(w.gainPercent);
                            int gc = color(ctx, g >= 0 ? R.color.ds_up : R.color.ds_down);
                            tv(wr, R.id.fw_gain,
                                    PersianNum.fa(FuturesFormat.percentDisplay(g)
                                            + Lang.t("٪", "%")), gc);
                            winners.addView(wr);
                        }
                    } else {
                        // When a season has no winners, a placeholder text view is built in code.
                        // Its gravity follows the language direction: right for Persian, left
                        // otherwise.
                        TextView none = new TextView(ctx);
                        none.setText(Lang.t("برندگان این فصل هنوز ثبت نشده‌اند",
                                "This season's winners are not published yet"));
                        none.setGravity(Lang.isFa() ? Gravity.RIGHT : Gravity.LEFT);
                        none.setTextColor(color(ctx, R.color.ds_text_tertiary));
                        none.setTextSize(12);
                        DsTypeface.regular(none);
                        winners.addView(none);
                    }
                    // Season rows are added with a bottom margin so the cards are spaced apart.
                    addWithMargin(list, row, ctx);
                }
                capHeight(scroll);
            }

            @Override public void onError(String message) {
                if (!host.isAdded()) return;
                loading.setVisibility(View.GONE);
                empty.setText(message);
                empty.setVisibility(View.VISIBLE);
            }
        });
    }

    /** Peeking a user's positions — gate first, paid reveal, then list. */
    public static void showUserPositions(Fragment host, String gameId, int userId,
                                         String username, String userImage) {
        // Convenience overload that uses level 1 and no avatar frame.
        showUserPositions(host, gameId, userId, username, userImage, 1, null);
    }

    public static void showUserPositions(Fragment host, String gameId, int userId,
                                         String username, String userImage, int level,
                                         ProfileState.AvatarFrame frame) {
        Context ctx = host.getContext();
        // A detached fragment, a null game id or a user id of zero or below returns before any
        // sheet is created.
        if (ctx == null || gameId == null || userId <= 0) return;
        BottomSheetDialog dialog = DsBottomSheet.create(ctx);
        View v = LayoutInflater.from(ctx).inflate(R.layout.sheet_futures_user, null);
        Ltr.mirror(v);
        dialog.setContentView(v);

        // The fallback name is also passed to the avatar binder, which receives it along with the
        // image URL.
        String name = (username == null || username.isEmpty())
                ? Lang.t("کاربر", "User") : username;
        tv(v, R.id.vu_name, name, 0);
        AvatarFrameBinder.bind(ctx, v.findViewById(R.id.vu_avatar_wrap),
                (ImageView) v.findViewById(R.id.vu_avatar_img), (TextView) v.findViewById(R.id.vu_avatar),
                (ImageView) v.findViewById(R.id.vu_avatar_frame), userImage, name, level, frame);

        // Tapping the header closes this sheet before opening the user's public profile.
        View.OnClickListener openProfile = x -> {
            dialog.dismiss();
            PublicProfileNav.open(ctx, userId);
        };
        View profileHeader = v.findViewById(R.id.vu_profile_header);
        if (profileHeader != null) profileHeader.setOnClickListener(openProfile);

        ProgressBar loading = v.findViewById(R.id.vu_loading);
        loading.setVisibility(View.VISIBLE);
        dialog.show();

        FuturesApi.getViewUserStatus(gameId, userId, new FuturesApi.Callback<FuturesApi.ViewUserResult>() {
            @Override public void onSuccess(FuturesApi.ViewUserResult r) {
                if (!host.isAdded()) return;
                loading.setVisibility(View.GONE);
                // An unlocked result lists the positions right away. Otherwise the gate shows the
                // server's cost, or 50 when the cost is zero or negative.
                if (r.unlocked) {
                    bindPositions(host, v, r.positions);
                } else {
                    int cost = r.cost > 0 ? r.cost : VIEW_COST_FALLBACK;
                    showGate(host, v, gameId, userId, cost);
                }
            }

            @Override public void onError(String message) {
                if (!host.isAdded()) return;
                loading.setVisibility(View.GONE);
                // On error the spinner goes away and a toast is shown. The sheet stays open with
                // just the profile header.
                toast(host, message);
            }
        });
    }

    /**
     * Shows the unlock gate and its priced button. A tap buys access through
     * FuturesApi.viewUserPositions and then swaps the gate for the position list.
     */
    private static void showGate(Fragment host, View v, String gameId, int userId, int cost) {
        View gate = v.findViewById(R.id.vu_gate);
        gate.setVisibility(View.VISIBLE);
        tv(v, R.id.vu_gate_text,
                Lang.t("پوزیشن‌های این کاربر را با جم باز کن و تا پایان فصل ببین",
                        "Unlock this user's positions with gems and watch them until the season ends"), 0);
        MaterialButton btn = v.findViewById(R.id.vu_unlock_btn);
        btn.setText(PersianNum.fa(Lang.t("مشاهده با ", "View for ")
                + cost + Lang.t(" جم", " gems")));
        btn.setOnClickListener(x -> {
            // The button is disabled while the request runs, so further taps cannot start another
            // unlock in the meantime.
            btn.setEnabled(false);
            btn.setText(Lang.t("در حال باز کردن…", "Unlocking…"));
            FuturesApi.viewUserPositions(gameId, userId, new FuturesApi.Callback<FuturesApi.ViewUserResult>() {
                @Override public void onSuccess(FuturesApi.ViewUserResult r) {
                    if (!host.isAdded()) return;
                    gate.setVisibility(View.GONE);
                    // A charge toast appears only when the response reports more than zero gems
                    // spent.
                    if (r.gemsSpent > 0) {
                        toast(host, PersianNum.fa(r.gemsSpent + Lang.t(" جم کسر شد", " gems charged")));
                    }
                    bindPositions(host, v, r.positions);
                }

                @Override public void onError(String message) {
                    if (!host.isAdded()) return;
                    // On failure the button is enabled again and gets back its original price
                    // label, so the user can retry.
                    btn.setEnabled(true);
                    btn.setText(PersianNum.fa(Lang.t("مشاهده با ", "View for ")
                            + cost + Lang.t(" جم", " gems")));
                    toast(host, message);
                }
            });
        });
    }

    /**
     * Can be called from both the status check and the unlock flow. It shows the content area and
     * rebuilds the list from scratch.
     */
    private static void bindPositions(Fragment host, View v, List<FuturesPosition> positions) {
        Context ctx = host.getContext();
        if (ctx == null) return;
        View content = v.findViewById(R.id.vu_content);
        TextView empty = v.findViewById(R.id.vu_empty);
        LinearLayout list = v.findViewById(R.id.vu_list);
        View scroll = v.findViewById(R.id.vu_scroll);
        content.setVisibility(View.VISIBLE);
        // The list is cleared first so that binding again does not duplicate rows.
        list.removeAllViews();
        // A null or empty list shows the empty message and hides the scroll area.
        if (positions == null || positions.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
            scroll.setVisibility(View.GONE);
            return;
        }
        empty.setVisibility(View.GONE);
        scroll.setVisibility(View.VISIBLE);
        LayoutInflater inf = LayoutInflater.from(ctx);
        for (FuturesPosition p : positions) {
            View row = inf.inflate(R.layout.item_view_position, list, false);
            Ltr.mirror(row);
            // Colour by raw P&L, not by the displayed percentage.
            int pnlColor = color(ctx, p.pnl() >= 0 ? R.color.ds_up : R.color.ds_down);
            tv(row, R.id.vp_symbol, p.symbol.toUpperCase(), 0);
            TextView side = row.findViewById(R.id.vp_side);
            sideBadge(side, p.isLong(), p.leverage, ctx);
            tv(row, R.id.vp_pnl, PersianNum.fa(pnlLabel(p.pnl())), pnlColor);
            tv(row, R.id.vp_pnl_pct, PersianNum.fa(signPct(p.pnlPercentDisplay())), pnlColor);
            tv(row, R.id.vp_entry, PersianNum.fa(trim(p.entryPrice)), 0);
            tv(row, R.id.vp_mark, PersianNum.fa(trim(p.markPrice)), 0);
            tv(row, R.id.vp_liq, PersianNum.fa(trim(p.liquidationPrice)), 0);
            loadCircle(host, row.findViewById(R.id.vp_logo),
                    row.findViewById(R.id.vp_avatar), p.image, p.symbol);
            addWithMargin(list, row, ctx);
        }
        capHeight(scroll);
    }

    /** Set a text (and optional colour) on a tagged child view. */
    private static void tv(View root, int id, String text, int color) {
        TextView t = root.findViewById(id);
        if (t == null) return;
        t.setText(text);
        if (color != 0) t.setTextColor(color);
    }

    private static int color(Context ctx, int res) {
        return ContextCompat.getColor(ctx, res);
    }

    /** LONG/SHORT + leverage badge in its side's tint. */
    private static void sideBadge(TextView side, boolean isLong, int leverage, Context ctx) {
        if (side == null) return;
        // The badge text combines side and leverage, for example "Short 5x". The pill background
        // and text colour follow the side.
        side.setText((isLong ? "Long " : "Short ") + leverage + "x");
        side.setBackgroundResource(isLong ? R.drawable.ds_bg_pill_up : R.drawable.ds_bg_pill_down);
        side.setTextColor(color(ctx, isLong ? R.color.ds_up : R.color.ds_down));
    }

    /** Load a circular token/avatar with a letter fallback. */
    private static void loadCircle(Fragment host, ImageView img, TextView avatar,
                                   String url, String letterSeed) {
        // With a URL, the letter view is hidden and Glide loads a circle-cropped image. Without
        // one, the image is hidden and the letter view shows the seed's first character in upper
        // case (for example, "eth" gives "E"), or "?" when the seed is null or empty.
        if (url != null && !url.isEmpty()) {
            if (avatar != null) avatar.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
            Glide.with(host).load(url).apply(RequestOptions.circleCropTransform()).into(img);
        } else {
            img.setVisibility(View.GONE);
            if (avatar != null) {
                avatar.setVisibility(View.VISIBLE);
                String letter = (letterSeed == null || letterSeed.isEmpty())
                        ? "?" : letterSeed.substring(0, 1).toUpperCase();
                avatar.setText(letter);
            }
        }
    }

    private static void addWithMargin(LinearLayout list, View row, Context ctx) {
        // The row was inflated with the list as parent, so it normally already has layout params,
        // which are reused. Match-width, wrap-height params are made only if none exist. The
        // ds_space_md dimension sets the bottom margin.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) row.getLayoutParams();
        if (lp == null) lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = ctx.getResources().getDimensionPixelSize(R.dimen.ds_space_md);
        list.addView(row, lp);
    }

    /**
     * Cap the scroll area at 62% of the screen height; shorter content
     * keeps its own height.
     */
    private static void capHeight(View scroll) {
        // The listener removes itself on its first call, so the check runs once after layout. For
        // example, on a 2400 px screen the cap is 1488 px: a 1800 px list is cut to 1488 px, while
        // a 900 px list keeps its height.
        if (scroll == null) return;
        scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                scroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int max = (int) (scroll.getResources().getDisplayMetrics().heightPixels * 0.62);
                if (scroll.getHeight() > max) {
                    ViewGroup.LayoutParams lp = scroll.getLayoutParams();
                    lp.height = max;
                    scroll.setLayoutParams(lp);
                }
            }
        });
    }

    private static void toast(Fragment host, String message) {
        // A null host makes this a no-op. Otherwise the message goes to UiToast with the host's
        // current context.
        if (host == null) return;
        UiToast.show(host.getContext(), message);
    }

    /** Signed USD label for a P&L amount. */
    private static String pnlLabel(double pnl) {
        return FuturesFormat.signedUsd(pnl);
    }

    private static String signPct(double pct) {
        // Appends the Persian or the Latin percent sign, depending on the current language.
        return FuturesFormat.percentDisplay(pct) + Lang.t("٪", "%");
    }

    private static String trim(double v) {
        // Whole, finite values print without decimals, so 65000.0 becomes "65000". Infinity and
        // NaN skip this branch and go through String.format instead.
        if (v == Math.rint(v) && !Double.isInfinite(v)) return String.valueOf((long) v);
        // Locale.US ensures a dot decimal separator, which the regexes below depend on. Four
        // decimals are kept, then trailing zeros and a bare dot are removed: 0.125 gives "0.1250"
        // and then "0.125", while 1.00004 rounds to "1.0000" and ends as "1".
        String s = String.format(Locale.US, "%.4f", v);
        return s.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /** Day-month to day-month-year range from two server dates. */
    private static String dateRange(String start, String end) {
        // If either date parses to zero or less, an empty string is returned. Otherwise the start
        // is shown as day-month and the end as day-month-year, joined by the localized "to", with
        // the digits converted by PersianNum.fa.
        long s = parseIso(start);
        long e = parseIso(end);
        if (s <= 0 || e <= 0) return "";
        String range = DateFmt.dayMonth(new Date(s)) + Lang.t(" تا ", " to ")
                + DateFmt.dayMonthYear(new Date(e));
        return PersianNum.fa(range);
    }

    private static long parseIso(String iso) {
        // Delegates to FuturesFormat.parseServerDate. dateRange treats a result of zero or less as
        // unparseable.
        return FuturesFormat.parseServerDate(iso);
    }
}
