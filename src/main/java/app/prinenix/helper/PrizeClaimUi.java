/*
 * Renders the claim card for a won prize in one of three states: a claim form when needsClaim is
 * set (with a refunded variant that asks for the address again), a rejected notice, or a paid or
 * pending notice. A null prize, or one not won, hides the card. Status comes from checking,
 * case-insensitively, whether any prize item carries a given status string; the first usable item
 * comment and field value feed the body text and the input. A submit click hands the trimmed input
 * and the button to the SubmitListener. setSubmitting recomputes the same button label as bind
 * when busy is cleared. The season line falls back from the season label, to the server date title
 * (Persian only), to a formatted date range.
 */
package app.prinenix.helper;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.model.FuturesConfig;

import java.util.Date;

/** Minimal UI wiring for the claim card: bind user's prizes, show only the right CTA. */
public final class PrizeClaimUi {

    /**
     * Receives the prize, the trimmed field text (empty when the layout has no field) and the
     * submit view, which can then be passed to setSubmitting.
     */
    public interface SubmitListener {
        void onSubmit(FuturesConfig.MyPrize prize, String value, View busyTarget);
    }

    /** Fills [userView] for a won prize, or hides it. */
    public static void bind(View userView, FuturesConfig.MyPrize prize, SubmitListener listener) {
        // With a null view there is nothing to hide, so it simply returns.
        if (userView == null || prize == null || !prize.won) {
            if (userView != null) userView.setVisibility(View.GONE);
            return;
        }
        userView.setVisibility(View.VISIBLE);

        // Each lookup may return null when the layout lacks that id, which is why every use below
        // is null-guarded.
        TextView congrats = userView.findViewById(R.id.prize_claim_congrats);
        TextView season = userView.findViewById(R.id.prize_claim_season);
        TextView title = userView.findViewById(R.id.prize_claim_title);
        TextView summary = userView.findViewById(R.id.prize_claim_summary);
        TextView body = userView.findViewById(R.id.prize_claim_body);
        TextView fieldLabel = userView.findViewById(R.id.prize_claim_field_label);
        EditText field = userView.findViewById(R.id.prize_claim_field);
        View submit = userView.findViewById(R.id.prize_claim_submit);

        if (congrats != null) {
            congrats.setVisibility(View.VISIBLE);
            congrats.setText(Lang.t("تبریک! جزو برنده\u200cهای لیگ ترید بودی",
                    "Congratulations! You're one of the trading league winners"));
        }

        // seasonLine returns an empty string rather than null, so only the empty check decides
        // whether the season row shows.
        String seasonName = seasonLine(prize);
        if (season != null) {
            if (seasonName.isEmpty()) {
                season.setVisibility(View.GONE);
            } else {
                season.setVisibility(View.VISIBLE);
                season.setText(PersianNum.fa(seasonName));
            }
        }

        // Example: rank "3" with item labels "Gems" and "" gives "Rank 3 · Gems" before digit
        // conversion; the separator is added only when text already precedes the label.
        StringBuilder sum = new StringBuilder();
        if (prize.rank != null) {
            sum.append(Lang.t("رتبه ", "Rank ")).append(PersianNum.fa(prize.rank));
        }
        for (FuturesConfig.PrizeItem it : prize.items) {
            if (it.label != null && !it.label.isEmpty()) {
                if (sum.length() > 0) sum.append(" · ");
                sum.append(it.label);
            }
        }
        if (summary != null) summary.setText(PersianNum.fa(sum.toString()));

        FuturesConfig.ClaimForm cf = prize.claimForm;
        // Each flag is true if any item has that status; a prize with one Refunded and one Pending
        // item sets both.
        boolean refunded = hasStatus(prize, "Refunded");
        boolean rejected = hasStatus(prize, "Rejected");
        boolean processing = hasStatus(prize, "Pending");
        String comment = firstComment(prize);

        // This branch returns early and never reads processing or rejected, so for a prize that
        // needs a claim only refunded changes the layout.
        if (prize.needsClaim) {
            if (congrats != null) congrats.setVisibility(refunded ? View.GONE : View.VISIBLE);
            if (title != null) {
                if (refunded) {
                    title.setText(Lang.t("واریز برگشت خورد", "The payout bounced"));
                } else {
                    title.setText(cf != null && !cf.title.isEmpty() ? cf.title
                            : Lang.t("دریافت جایزه", "Claim prize"));
                }
                title.setTextColor(userView.getResources().getColor(
                        refunded ? R.color.ds_warning : R.color.ds_text_primary));
            }
            if (body != null) {
                if (refunded) {
                    String retry = Lang.t("آدرس را دوباره وارد کن تا واریز دوباره بررسی شود.",
                            "Enter the address again so the payout can be retried.");
                    // The server comment comes first, then a blank line, then the retry
                    // instruction; with no comment only the instruction shows.
                    body.setText(comment != null && !comment.isEmpty() ? comment + "\n\n" + retry : retry);
                } else {
                    body.setText(cf != null ? cf.body : "");
                }
            }
            if (fieldLabel != null) {
                fieldLabel.setVisibility(View.VISIBLE);
                fieldLabel.setText(cf != null ? cf.fieldLabel : Lang.t("آدرس", "Address"));
            }
            if (field != null) {
                field.setVisibility(View.VISIBLE);
                field.setHint(cf != null ? cf.fieldHint : "");
                // On refund the input is cleared and the previously sent value becomes the hint,
                // so it stays visible but must be typed again.
                if (refunded) {
                    field.setText("");
                    String prev = firstField(prize);
                    if (prev != null && !prev.isEmpty()) field.setHint(prev);
                } else if (field.getText() == null || field.getText().toString().trim().isEmpty()) {
                    field.setText(firstField(prize));
                }
            }
            if (submit != null) {
                submit.setVisibility(View.VISIBLE);
                if (submit instanceof TextView) {
                    ((TextView) submit).setText(refunded
                            ? Lang.t("ثبت دوباره آدرس", "Resubmit address")
                            : (cf != null && !cf.submitLabel.isEmpty() ? cf.submitLabel
                                    : Lang.t("ثبت", "Submit")));
                }
                // Re-enabled on every bind, which undoes a disabled state left by
                // setSubmitting(busy = true).
                submit.setEnabled(true);
                submit.setOnClickListener(v -> {
                    // The value is read when the button is clicked, not when the card is bound.
                    String val = field == null ? "" : field.getText().toString().trim();
                    if (listener != null) listener.onSubmit(prize, val, submit);
                });
            }
            return;
        }

        // From here on the prize needs no claim, so the input controls are hidden in both
        // remaining states.
        if (fieldLabel != null) fieldLabel.setVisibility(View.GONE);
        if (field != null) field.setVisibility(View.GONE);
        if (submit != null) submit.setVisibility(View.GONE);

        // Rejected is checked before pending, so one rejected item outranks any pending ones; a
        // server comment replaces the default explanation.
        if (rejected) {
            if (congrats != null) congrats.setVisibility(View.GONE);
            if (title != null) {
                title.setText(Lang.t("واریز انجام نشد", "The payout failed"));
                title.setTextColor(userView.getResources().getColor(R.color.ds_down));
            }
            if (body != null) {
                body.setText(comment != null && !comment.isEmpty() ? comment
                        : Lang.t("واریز به\u200cخاطر مشکل (مثلا\u064b تقلب) انجام نشد.",
                                "The payout failed because of an issue such as suspected cheating."));
            }
            return;
        }

        // Body text precedence is pending, then credited, then "Waiting for Wallet", then a
        // generic recorded message.
        if (congrats != null) congrats.setVisibility(View.VISIBLE);
        if (title != null) {
            String t = processing
                    ? Lang.t("جایزه\u200cات ثبت شد", "Your prize is recorded")
                    : Lang.t("جایزه\u200cات واریز شد", "Your prize has been paid out");
            title.setText(t);
            title.setTextColor(userView.getResources().getColor(R.color.ds_text_primary));
        }
        if (body != null) {
            if (processing) {
                body.setText(Lang.t("آدرس ثبت شد و پس از بررسی واریز می\u200cشود.",
                        "The address is saved and the payout follows a review."));
            } else if (prize.credited) {
                body.setText(Lang.t("جم و کوین برنده\u200cشده به حسابت واریز شد.",
                        "The gems and coins you won have been credited to your account."));
            } else if (hasStatus(prize, "Waiting for Wallet")) {
                // Crypto prize still waiting for a wallet address.
                body.setText(Lang.t(
                        "جایزه\u0654 ارز دیجیتال ثبت شده است. ثبت آدرس از مسابقات بعدی از داخل اپ انجام می\u200cشود.",
                        "Your crypto prize is recorded. Address registration via the app starts from upcoming seasons."));
            } else {
                body.setText(Lang.t("جایزه این فصل برای شما ثبت شده است.", "This season's prize is recorded for you."));
            }
        }
    }

    /**
     * An item whose status is null simply does not match, because the wanted string is the
     * receiver of equalsIgnoreCase.
     */
    private static boolean hasStatus(FuturesConfig.MyPrize prize, String wanted) {
        if (prize == null || prize.items == null) return false;
        for (FuturesConfig.PrizeItem it : prize.items) {
            if (wanted.equalsIgnoreCase(it.status)) return true;
        }
        return false;
    }

    private static String firstComment(FuturesConfig.MyPrize prize) {
        if (prize == null) return "";
        for (FuturesConfig.PrizeItem it : prize.items) {
            // Empty comments and the literal text "null" in any letter case count as absent; the
            // result is an empty string when no item has one.
            if (it.comment != null && !it.comment.isEmpty() && !"null".equalsIgnoreCase(it.comment)) {
                return it.comment;
            }
        }
        return "";
    }

    /**
     * Returns the first non-empty fieldValue in item order, or an empty string; bind uses it as
     * prefill or, after a refund, as the hint.
     */
    private static String firstField(FuturesConfig.MyPrize prize) {
        if (prize == null) return "";
        for (FuturesConfig.PrizeItem it : prize.items) {
            if (it.fieldValue != null && !it.fieldValue.isEmpty()) return it.fieldValue;
        }
        return "";
    }

    /** Toggle submit busy state (disable + label). */
    public static void setSubmitting(View submit, boolean busy, FuturesConfig.MyPrize prize) {
        if (submit == null) return;
        // The button is disabled while busy and re-enabled when busy is cleared.
        submit.setEnabled(!busy);
        if (submit instanceof TextView) {
            if (busy) {
                ((TextView) submit).setText(Lang.t("در حال ثبت…", "Submitting…"));
            } else {
                FuturesConfig.ClaimForm cf = prize != null ? prize.claimForm : null;
                // When busy is cleared the label is rebuilt with the same refunded and claim form
                // rules bind uses, so it matches the bound state.
                boolean refunded = hasStatus(prize, "Refunded");
                ((TextView) submit).setText(refunded
                        ? Lang.t("ثبت دوباره آدرس", "Resubmit address")
                        : (cf != null && !cf.submitLabel.isEmpty() ? cf.submitLabel
                                : Lang.t("ثبت", "Submit")));
            }
        }
    }

    /** Season title, else the server date title (Persian only), else the formatted date range. */
    public static String seasonLine(FuturesConfig.MyPrize prize) {
        if (prize == null) return "";
        if (prize.seasonLabel != null && !prize.seasonLabel.trim().isEmpty()) {
            // The season label is trimmed before it is passed to LeagueCopy.
            return LeagueCopy.seasonTitle(prize.seasonLabel.trim());
        }
        if (Lang.isFa() && prize.dateTitle != null && !prize.dateTitle.trim().isEmpty()) {
            // The server dateTitle is only shown in Persian.
            return prize.dateTitle.trim();
        }
        // This last fallback may itself be empty when either date fails to parse.
        return formatRange(prize.dateStart, prize.dateEnd);
    }

    /** Start day-month "to" end day-month-year; empty if either date does not parse. */
    public static String formatRange(String dateStart, String dateEnd) {
        long s = FuturesFormat.parseServerDate(dateStart);
        long e = FuturesFormat.parseServerDate(dateEnd);
        // A parsed value of zero or below counts as a failure, and both ends must parse for any
        // range to be shown.
        if (s <= 0 || e <= 0) return "";
        // The start shows only day and month, while the end adds the year, so the year appears
        // once at the end of the range.
        String startText = DateFmt.dayMonth(new Date(s));
        String endText = DateFmt.dayMonthYear(new Date(e));
        return startText + Lang.t(" تا ", " to ") + endText;
    }

    /**
     * Private constructor: the class only offers static helpers.
     */
    private PrizeClaimUi() {}
}
