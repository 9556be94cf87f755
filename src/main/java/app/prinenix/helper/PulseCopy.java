/*
 * Returns each UI string in Farsi or English, picking the language again on every call through
 * isFa, so a change to the language preference shows up on the next call without any refresh step.
 * Every public method routes through t; the ones that take parameters build both strings by
 * concatenation. Numbers are turned into Persian digits with PersianNum.fa in the Farsi text and
 * appended as plain ints in the English text. The membership wrappers get a plan label for the
 * "PULSE" contest from MembershipCopy and fall back to the "GOLD" plan name when that label is
 * null or empty.
 */
package app.prinenix.helper;

import app.prinenix.app.AppController;

/**
 * Farsi / English copy for the Market Pulse screens, chosen by the app
 * language preference at call time.
 */
public final class PulseCopy {

    private PulseCopy() {
    }

    /**
     * Farsi is the default: any language code that does not start with "en" counts as Farsi, and
     * so does a null code. For example, "en-US" gives English, while "fa" and "de" both give
     * Farsi.
     */
    public static boolean isFa() {
        try {
            // The preference is read from the shared AppController on every call and never cached,
            // so this runs once for each string that is built.
            String lang = AppController.getInstance().getPrefManger().getAppLang();
            return lang == null || !lang.startsWith("en");
        } catch (Exception e) {
            // Default to Farsi if the language preference can't be read.
            return true;
        }
    }

    /** Pick the Farsi or English string for the current app language. */
    public static String t(String fa, String en) {
        // Java evaluates both arguments before the call. That means both strings, and any
        // PersianNum.fa conversion inside them, are built even though only one is returned.
        return isFa() ? fa : en;
    }

    public static String marketPulse() {
        return t("نبض بازار", "Market Pulse");
    }

    public static String coin() {
        return t("کوین", "Coins");
    }

    public static String ticket() {
        return t("بلیط", "Tickets");
    }

    public static String ticketsBoost() {
        return t("افزایش", "Add");
    }

    public static String roundPrev() {
        return t("راند قبل", "Previous");
    }

    public static String roundLive() {
        return t("راند زنده", "Live");
    }

    public static String roundNext() {
        return t("راند بعد", "Next");
    }

    public static String startPrice() {
        return t("قیمت شروع راند", "Round start price");
    }

    public static String up() {
        return t("صعودی", "Up");
    }

    public static String down() {
        return t("نزولی", "Down");
    }

    public static String flat() {
        return t("خنثی", "Flat");
    }

    public static String voided() {
        return t("لغو شد", "Voided");
    }

    public static String openPredict() {
        return t("باز — پیش‌بینی کن", "Open — predict");
    }

    public static String untilLock() {
        return t("تا بسته شدن پیش‌بینی", "Until predictions close");
    }

    public static String untilResult() {
        return t("تا اعلام نتیجه", "Until result");
    }

    public static String calculating() {
        return t("در حال محاسبه", "Calculating");
    }

    public static String history() {
        return t("تاریخچه راندها", "Round history");
    }

    public static String leaderboard() {
        return t("رتبه‌بندی امروز", "Today's leaderboard");
    }

    public static String yourResult() {
        return t("نتیجه‌ی تو", "Your result");
    }

    public static String priceStart() {
        return t("قیمت شروع", "Start");
    }

    public static String priceEnd() {
        return t("قیمت پایان", "End");
    }

    public static String roundLocked() {
        return t("زمان شرکت در این راند تموم شده", "Entry for this round has closed");
    }

    public static String ticketsResetTomorrow() {
        return t("بلیط‌های امروزت تمام شد — فردا ریست می‌شود", "You're out of tickets — resets tomorrow");
    }

    public static String ticketsBuyTitle() {
        return t("بلیط اضافه", "Extra ticket");
    }

    /**
     * The same cap appears twice, in Persian digits in the Farsi text and as a plain int in the
     * English text. For example, a cap of 5 shows up as the Persian digit for five and as "5".
     */
    public static String ticketsBuyDesc(int ticketNCap) {
        return t(
                "یک بلیط راند اضافه — حداکثر تا " + PersianNum.fa(ticketNCap) + " بلیط در روز.",
                "Add one round ticket — up to " + ticketNCap + " per day.");
    }

    public static String notEnoughCoins() {
        return t("کوین کافی نداری", "Not enough coins");
    }

    public static String notEnoughGems() {
        return t("جم کافی نداری", "Not enough gems");
    }

    public static String shieldTitle() {
        return t("سپر زنجیره — قبل از باخت", "Streak shield — before a loss");
    }

    /**
     * Only the branch for an already-used shield names a price. That branch embeds shieldBuyCount
     * as the gem cost of the second and final buy in this streak.
     */
    public static String shieldDesc(int shieldBuyCount, boolean previousShieldAlreadyUsed) {
        if (previousShieldAlreadyUsed) {
            return t(
                    "پیشگیری: سپر قبلی مصرف شده. خرید مجدد (بار دوم و آخر این زنجیره) با " + PersianNum.fa(
                            shieldBuyCount) + " جم. اگر ببازی زنجیره صفر نمی‌شود.",
                    "Prevention: previous shield used. Second (final) buy for this streak: " + shieldBuyCount + " gems.");
        }

        // The default branch is fixed text that states the limit of two shields per streak. No
        // caller value goes into it.
        return t(
                "پیشگیری: قبل از باخت بخر. باخت بعدی زنجیره‌ات را نمی‌شکند — یک‌بار مصرف. حداکثر ۲ بار در هر زنجیره.",
                "Prevention: buy before a loss. Your next loss won't break the streak — single use. Max 2 per streak.");
    }

    public static String restoreTitle() {
        return t(
                "بازگرداندن زنجیره — بعد از باخت",
                "Restore streak — after a loss");
    }

    /**
     * restoreTerm is the length of the streak that gets restored. It appears in the sentence as a
     * count of wins, for example "restores your 7-win streak".
     */
    public static String restoreDesc(int restoreTerm) {
        return t(
                "درمان: فقط تا چند دقیقه بعد از باخت، زنجیره‌ی " + PersianNum.fa(
                        restoreTerm) + " تایی‌ات را برمی‌گرداند.",
                "Cure: within a few minutes after a loss, restores your " + restoreTerm + "-win streak.");
    }

    public static String noFeeTitle() {
        return t("بدون کارمزد ۲۴ ساعته", "24h fee waiver");
    }

    /**
     * feeName goes into both languages exactly as given, with no translation. The caller must pass
     * a string that reads correctly in the current language.
     */
    public static String noFeeDesc(String feeName) {
        return t(
                "تا ۲۴ ساعت بعد کارمزد " + feeName + " از بردت کسر نمی‌شود.",
                "No " + feeName + " fee on wins for the next 24 hours.");
    }

    public static String firstPredict() {
        return t("اولین پیش‌بینی را ثبت کن", "Make the first prediction");
    }

    public static String crowdForming() {
        return t("توزیع در حال شکل‌گیری", "Crowd forming");
    }

    public static String predictionsLocked() {
        return t("پیش‌بینی‌ها قفل شد", "Predictions locked");
    }

    /**
     * participants is already a string, so no digit conversion happens here. Whatever formatting
     * the caller applied is what the user sees.
     */
    public static String playersJoined(String participants) {
        return t(participants + " نفر شرکت کردند", participants + " joined");
    }

    public static String soon() {
        return t("به‌زودی", "Soon");
    }

    public static String minutes(String minutes) {
        return t(minutes + " دقیقه", minutes + " min");
    }

    /**
     * The word order differs between the languages: the minutes come first in Farsi, and "in"
     * comes first in English.
     */
    public static String minutesLater(String minutes) {
        return t(minutes + " دقیقه بعد", "in " + minutes + " min");
    }

    public static String registering() {
        return t("در حال ثبت…", "Saving…");
    }

    public static String goldFree() {
        // Uses the plan label for the "PULSE" contest. If that label comes back null or empty,
        // membershipFree substitutes the default plan name.
        return membershipFree(MembershipCopy.contestPlanLabel("PULSE"));
    }

    public static String membershipFree(String planLabel) {
        // This is the same fallback that safePlan applies, written inline.
        String label = planLabel == null || planLabel.isEmpty()
                ? MembershipCopy.planName("GOLD", "اوربیت گلد", "Orbit Gold")
                : planLabel;
        return t("رایگان با " + label, "Free with " + label);
    }

    public static String goldUnderstood() {
        return t("متوجه شدم", "Got it");
    }

    public static String goldActivate() {
        return t("فعال کن", "Activate");
    }

    public static String changeFree() {
        return t("تغییر رایگان", "Free change");
    }

    public static String sponsor() {
        return t("اسپانسر", "Sponsor");
    }

    public static String noFeeGoldDesc() {
        return noFeeMembershipDesc(MembershipCopy.contestPlanLabel("PULSE"));
    }

    public static String noFeeMembershipDesc(String planLabel) {
        String label = safePlan(planLabel);
        return t(
                "با " + label + " کارمزد از بردت کسر نمی‌شود — نیاز به خرید آیتم ۲۴ ساعته نیست.",
                label + " waives the win fee — no 24h item needed.");
    }

    public static String extraTicketsGoldDesc(int amount) {
        return extraTicketsMembershipDesc(amount, MembershipCopy.contestPlanLabel("PULSE"));
    }

    public static String extraTicketsMembershipDesc(int amount, String planLabel) {
        String label = safePlan(planLabel);
        return t(
                "با " + label + " هر روز " + PersianNum.fa(amount) + " بلیط اضافه داری. این بلیط‌ها خودکار به سهمیه‌ات اضافه می‌شوند.",
                label + " adds " + amount + " extra tickets to your daily quota automatically.");
    }

    public static String changeGoldDesc() {
        return changeMembershipDesc(MembershipCopy.contestPlanLabel("PULSE"));
    }

    public static String changeMembershipDesc(String planLabel) {
        String label = safePlan(planLabel);
        return t(
                "با " + label + " تا قبل از قفل راند می‌توانی سمت پیش‌بینی را رایگان عوض کنی.",
                "With " + label + " you can change your pick for free until the round locks.");
    }

    public static String shieldGoldDesc() {
        return shieldMembershipDesc(MembershipCopy.contestPlanLabel("PULSE"));
    }

    public static String shieldMembershipDesc(String planLabel) {
        String label = safePlan(planLabel);
        return t(
                "با " + label + " این بار سپر رایگان فعال می‌شود.",
                "This shield is free with " + label + ".");
    }

    /**
     * A null or empty label is replaced by the "GOLD" plan name built from the two fixed names.
     * Any other label is returned unchanged, so the wording stays grammatical even when no plan
     * label is configured.
     */
    private static String safePlan(String planLabel) {
        return planLabel == null || planLabel.isEmpty()
                ? MembershipCopy.planName("GOLD", "اوربیت گلد", "Orbit Gold")
                : planLabel;
    }
}
