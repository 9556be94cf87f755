/*
 * Shows the user's achievement collection: one call to ProfileApi loads every achievement, and the
 * screen builds three views from that list. These are a per-tier count of unlocked badges,
 * category filter chips, and a two-column card grid. The item list `all` and the selected category
 * are state shared by all of them. Tapping a chip changes the category and rebuilds the chips and
 * the grid. A successful claim edits the item in place, then rebinds its card and the tier summary
 * without reloading. In Persian, chip order, gravity and the starting scroll edge are reversed.
 */
package app.prinenix.view.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.prinenix.R;
import app.prinenix.helper.AchievementDetailSheet;
import app.prinenix.helper.Lang;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.ProfileApi;
import app.prinenix.helper.UiToast;
import app.prinenix.model.AchievementClaimResult;
import app.prinenix.model.AchievementItem;
import app.prinenix.model.AchievementsPage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Achievement collection: tier summary, category filter chips and a 2-column badge grid.
 */
public class AchievementsV2Activity extends AppCompatActivity {

    private HorizontalScrollView filtersScroll;
    private LinearLayout filtersBox;
    private LinearLayout gridRows;
    private LinearLayout tiersBox;
    private TextView collectionCount;
    private ProgressBar loading;
    private TextView empty;

    /**
     * Unfiltered items from the last successful load; it starts empty so counts and loops work
     * before any response, and a load replaces it rather than merging into it.
     */
    private List<AchievementItem> all = new ArrayList<>();
    /**
     * Null means the "All" chip; a chip click sets it, and renderGrid filters by it.
     */
    private String activeCategory = null;
    /**
     * Null until the first successful load; while null, tier icons and labels come from static
     * fallbacks.
     */
    private AchievementsPage tierMeta;

    // Highest tier first; label/icon resolved per active language.
    private static final int[] TIER_ORDER = {5, 4, 3, 2, 1};

    /**
     * A new map is built on every call, so labels follow the language active at that moment; its
     * insertion order is the chip order for known categories.
     */
    private static Map<String, String> categoryLabels() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("PREDICTION", Lang.t("پیش‌بینی", "Predictions"));
        m.put("MARKET_ACCURACY", Lang.t("دقت بازار", "Market accuracy"));
        m.put("ANALYSIS", Lang.t("تحلیل", "Analysis"));
        m.put("SOCIAL", Lang.t("اجتماعی", "Social"));
        m.put("COMPETITION", Lang.t("رقابت", "Competition"));
        m.put("STREAK", Lang.t("زنجیره", "Streak"));
        m.put("PULSE", Lang.t("نبض بازار", "Market Pulse"));
        m.put("SPECIAL", Lang.t("جوایز ویژه", "Special prizes"));
        m.put("MARKET_ACTIVITY", Lang.t("فعالیت بازار", "Market activity"));
        m.put("WITHDRAWAL", Lang.t("برداشت", "Withdrawal"));
        return m;
    }

    /**
     * Index 0 is an unused placeholder so the array can be indexed directly by tier 1 to 5.
     */
    private static String[] tierLabelsFallback() {
        String[] a = new String[6];
        a[0] = "";
        a[1] = Lang.t("جویا", "Seeker");
        a[2] = Lang.t("پیشرو", "Pioneer");
        a[3] = Lang.t("نخبه", "Elite");
        a[4] = Lang.t("قهرمان", "Champion");
        a[5] = Lang.t("افسانه‌ای", "Legendary");
        return a;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(app.prinenix.helper.LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements_v2);
        app.prinenix.helper.Ltr.mirror(findViewById(android.R.id.content));

        app.prinenix.helper.CoinStyleToolbar.apply(this,
                (Toolbar) findViewById(R.id.av_toolbar),
                Lang.t("نشان‌ها", "Badges"));

        filtersScroll = findViewById(R.id.av_filters_scroll);
        filtersBox = findViewById(R.id.av_filters);
        gridRows = findViewById(R.id.av_grid_rows);
        tiersBox = findViewById(R.id.av_tiers);
        collectionCount = findViewById(R.id.av_collection_count);
        loading = findViewById(R.id.av_loading);
        empty = findViewById(R.id.av_empty);

        load();
    }

    private void load() {
        loading.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        // On error only the spinner is hidden; the empty label stays hidden from the step above,
        // and the grid and chips are left as they were.
        ProfileApi.getAchievementsPage(null, null, new ProfileApi.Callback<AchievementsPage>() {
            @Override public void onSuccess(AchievementsPage page) {
                loading.setVisibility(View.GONE);
                // Keep the page meta (tier icon urls) even when items are empty.
                tierMeta = page;
                // A null item list becomes an empty list, so later loops never need a null check.
                all = page.items != null ? page.items : new ArrayList<AchievementItem>();
                bindCollection();
                buildFilters();
                renderGrid();
            }
            @Override public void onError(String message) {
                loading.setVisibility(View.GONE);
                UiToast.show(AchievementsV2Activity.this, message);
            }
        });
    }

    private void bindCollection() {
        // Sized 6 so the clamped tier (1 to 5) is used directly as the index.
        int[] tierHave = new int[6];
        int total = 0;
        for (AchievementItem it : all) {
            // Only unlocked items add to the total and the tier counts, but the denominator is
            // every item; for example, 10 items with 3 unlocked show "3 of 10", with Persian
            // digits when Persian is active.
            if (!it.isLocked()) {
                total++;
                // Out-of-range tiers are clamped, so tier 0 counts as 1 and tier 7 counts as 5;
                // the array index therefore stays in bounds.
                int t = Math.max(1, Math.min(5, it.tier));
                tierHave[t]++;
            }
        }
        if (collectionCount != null) {
            collectionCount.setText(PersianNum.fa(total) + Lang.t(" از ", " of ") + PersianNum.fa(all.size()));
        }
        if (tiersBox != null) {
            // Cleared first because claim calls this again, and without it the rows would be
            // appended twice.
            tiersBox.removeAllViews();
            String[] fallback = tierLabelsFallback();
            for (int t : TIER_ORDER) {
                View row = LayoutInflater.from(this).inflate(R.layout.item_achievement_tier, tiersBox, false);
                app.prinenix.helper.Ltr.mirror(row);
                ImageView hex = row.findViewById(R.id.ati_hex);
                TextView cnt = row.findViewById(R.id.ati_count);
                TextView label = row.findViewById(R.id.ati_label);
                String iconUrl = tierMeta != null
                        ? tierMeta.tierIconUrl(t)
                        : AchievementsPage.fallbackTierIconUrl(t);
                app.prinenix.helper.AchievementBinder.bindTierIcon(hex, this, t, iconUrl);
                cnt.setText(PersianNum.fa(tierHave[t]));
                label.setText(resolveTierLabel(t, fallback));
                tiersBox.addView(row);
            }
        }
    }

    /** Short, language-appropriate tier name; never returns tier numbers. */
    private String resolveTierLabel(int tier, String[] fallback) {
        // Lookup order: the API display name, then in Persian the first item's tierFa, then the
        // static fallback, then a dash. The first two sources pass through shortenTierLabel.
        if (tierMeta != null) {
            String api = tierMeta.tierDisplayName(tier, Lang.isFa());
            if (api != null && !api.isEmpty()) {
                return shortenTierLabel(api);
            }
        }
        if (Lang.isFa()) {
            String fromItem = firstTierName(tier);
            if (fromItem != null) {
                return shortenTierLabel(fromItem);
            }
        }
        if (tier >= 1 && tier < fallback.length) {
            return fallback[tier];
        }
        return "—";
    }

    private static String shortenTierLabel(String label) {
        if (label == null) {
            return "—";
        }
        // Persian names are matched exactly and English names without regard to case, after
        // trimming; " gold " becomes "gold", matches Gold, and returns Elite. Names that match
        // nothing are returned trimmed.
        String s = label.trim();
        // Map legacy tier names onto the current 5-tier ladder.
        if ("افسانه".equals(s) || "افسانه ای".equals(s) || "Legend".equalsIgnoreCase(s)) {
            return Lang.t("افسانه‌ای", "Legendary");
        }
        if ("جوانه".equals(s) || "برنز".equals(s) || "Sprout".equalsIgnoreCase(s) || "Bronze".equalsIgnoreCase(s)) {
            return Lang.t("جویا", "Seeker");
        }
        if ("نقره".equals(s) || "Silver".equalsIgnoreCase(s)) {
            return Lang.t("پیشرو", "Pioneer");
        }
        if ("طلا".equals(s) || "Gold".equalsIgnoreCase(s)) {
            return Lang.t("نخبه", "Elite");
        }
        if ("الماس".equals(s) || "Diamond".equalsIgnoreCase(s)) {
            return Lang.t("قهرمان", "Champion");
        }
        return s;
    }

    /**
     * Returns the first item in list order whose tier equals the argument exactly and whose tierFa
     * is non-empty; the tier is not clamped here, unlike in bindCollection.
     */
    private String firstTierName(int tier) {
        for (AchievementItem it : all) {
            if (it.tier == tier && it.tierFa != null && !it.tierFa.isEmpty()) {
                return it.tierFa;
            }
        }
        return null;
    }

    private String categoryLabel(String category) {
        if (category == null) {
            return Lang.t("همه", "All");
        }
        // Known keys get the localized label; unknown keys fall back to the first matching item's
        // categoryFa, and failing that to the raw key.
        String localized = categoryLabels().get(category);
        if (localized != null) {
            return localized;
        }
        // Unknown enum: use API categoryFa, but strip leading pictographic emoji for clean chips.
        for (AchievementItem it : all) {
            if (category.equals(it.category) && it.categoryFa != null && !it.categoryFa.isEmpty()) {
                return stripLeadingEmoji(it.categoryFa);
            }
        }
        return category;
    }

    /**
     * Null gives an empty string.
     */
    private static String stripLeadingEmoji(String s) {
        if (s == null) {
            return "";
        }
        String t = s.trim();
        int i = 0;
        // The scan stops at the first ASCII code point or at the first non-ASCII letter or digit.
        // For example, "🏆 جوایز" skips the emoji, stops at the ASCII space, and trims to "جوایز".
        // Leading ASCII punctuation is therefore kept.
        while (i < t.length()) {
            int cp = t.codePointAt(i);
            if (cp <= 0x7F) {
                break;
            }
            if (Character.isLetterOrDigit(cp)) {
                break;
            }
            // Skip non-ASCII symbols until the first letter or digit.
            i += Character.charCount(cp);
        }
        return t.substring(i).trim();
    }

    /**
     * A linear scan that runs once per chip; a null category counts every item, matching the "All"
     * chip.
     */
    private int countInCategory(String category) {
        if (category == null) {
            return all.size();
        }
        int n = 0;
        for (AchievementItem it : all) {
            if (category.equals(it.category)) {
                n++;
            }
        }
        return n;
    }

    private void buildFilters() {
        filtersBox.removeAllViews();
        // Known categories come first, in map order, and only when they have items. Unknown
        // categories follow in order of first appearance, each once. Items with a null category
        // appear only under "All".
        List<String> order = new ArrayList<>();
        Map<String, String> labels = categoryLabels();
        for (String k : labels.keySet()) {
            if (countInCategory(k) > 0) {
                order.add(k);
            }
        }
        for (AchievementItem it : all) {
            if (it.category != null && !order.contains(it.category) && !labels.containsKey(it.category)) {
                order.add(it.category);
            }
        }
        // In Persian, chips are added in reverse order with "All" last.
        if (Lang.isFa()) {
            for (int i = order.size() - 1; i >= 0; i--) {
                String c = order.get(i);
                addFilterChip(categoryLabel(c), c, countInCategory(c));
            }
            addFilterChip(Lang.t("همه", "All"), null, all.size());
        } else {
            addFilterChip(Lang.t("همه", "All"), null, all.size());
            for (String c : order) {
                addFilterChip(categoryLabel(c), c, countInCategory(c));
            }
        }
        // Runs after every chip is added, so the scroll target covers the final width.
        snapFiltersToLeadingEdge();
    }

    private void addFilterChip(String label, String category, int count) {
        View chip = LayoutInflater.from(this).inflate(R.layout.item_achievement_filter_chip, filtersBox, false);
        app.prinenix.helper.Ltr.mirror(chip);
        TextView labelTv = chip.findViewById(R.id.afc_label);
        TextView countTv = chip.findViewById(R.id.afc_count);

        // Objects.equals lets a null category match the "All" chip when nothing is selected.
        final boolean on = Objects.equals(category, activeCategory);
        chip.setSelected(on);

        labelTv.setText(label);
        countTv.setText(PersianNum.fa(count));

        int activeText = ContextCompat.getColor(this, R.color.ds_chip_active_text);
        int secText = ContextCompat.getColor(this, R.color.ds_text_secondary);
        int tertText = ContextCompat.getColor(this, R.color.ds_text_tertiary);
        labelTv.setTextColor(on ? activeText : secText);
        countTv.setTextColor(on ? activeText : tertText);
        countTv.setBackgroundResource(on
                ? R.drawable.ds_earn_count_badge_on
                : R.drawable.ds_earn_count_badge);

        // Every chip is rebuilt so the selected state moves to the tapped chip; the chip's own
        // category is captured for the new filter.
        chip.setOnClickListener(v -> {
            activeCategory = category;
            buildFilters();
            renderGrid();
        });

        filtersBox.addView(chip);
    }

    /** Park the scroller on the leading chip for the current language (no animated drift). */
    private void snapFiltersToLeadingEdge() {
        if (filtersScroll == null) {
            return;
        }
        final boolean fa = Lang.isFa();
        // Posted so the scroll runs after layout has measured the new chips; the language flag is
        // read now, when the post is made.
        filtersScroll.post(() -> {
            if (filtersBox != null) {
                filtersBox.setGravity((fa ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
            }
            // FOCUS_RIGHT brings the rightmost chip into view, which in Persian is "All".
            filtersScroll.fullScroll(fa ? View.FOCUS_RIGHT : View.FOCUS_LEFT);
        });
    }

    private void renderGrid() {
        gridRows.removeAllViews();
        List<AchievementItem> items = new ArrayList<>();
        for (AchievementItem it : all) {
            // A null activeCategory keeps every item, including items whose category is null.
            if (activeCategory == null || activeCategory.equals(it.category)) {
                items.add(it);
            }
        }
        empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);

        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            // A new row starts at each even index; five items give rows at indices 0, 2 and 4, and
            // the last row holds one card.
            if (i % 2 == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rp.topMargin = dp(8);
                row.setLayoutParams(rp);
                gridRows.addView(row);
            }
            View card = LayoutInflater.from(this).inflate(R.layout.item_achievement_grid, row, false);
            app.prinenix.helper.Ltr.mirror(card);
            // The cast holds because the card was inflated with the LinearLayout row as its
            // parent.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) card.getLayoutParams();
            int colIndex = i % 2;
            // The left card gets a 6dp right margin and the right card a 6dp left margin, so the
            // gap between the columns is 12dp and the outer edges are flush.
            lp.leftMargin = colIndex == 0 ? 0 : dp(6);
            lp.rightMargin = colIndex == 0 ? dp(6) : 0;
            final AchievementItem item = items.get(i);
            app.prinenix.helper.AchievementBinder.bind(card, item, false,
                    this::claim, this::openDetail);
            row.addView(card);
        }
        // Pad an odd last row with an empty weighted cell.
        if (row != null && items.size() % 2 != 0) {
            View filler = new View(this);
            row.addView(filler, new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    private void openDetail(AchievementItem item, View card) {
        AchievementDetailSheet.show(this, item, card, this::claim);
    }

    private void claim(AchievementItem item, View card) {
        final AchievementItem it = item;
        // A missing or empty id stops the claim before any network call.
        if (it.id == null || it.id.isEmpty()) {
            UiToast.show(this, Lang.t("شناسه نشان نامعتبر است", "The badge id is invalid"));
            return;
        }
        ProfileApi.claimAchievement(it.id, new ProfileApi.ErrorAwareCallback<AchievementClaimResult>() {
            @Override public void onSuccess(AchievementClaimResult result) {
                // The status changes on the same object that `all` holds, so bindCollection and
                // any later renderGrid read the claimed state without a reload.
                it.status = "CLAIMED";
                final View c = card;
                final AchievementItem data = it;
                // Only the view passed in is rebound; the other cards, the chip counts and the
                // filtered grid are not rebuilt.
                app.prinenix.helper.AchievementBinder.bind(c, data, false,
                        AchievementsV2Activity.this::claim,
                        AchievementsV2Activity.this::openDetail);
                // Refreshes the unlocked totals and tier counts from the edited list.
                bindCollection();
                showClaimResult(result);
            }
            @Override public void onError(String message) {
                UiToast.show(AchievementsV2Activity.this, message);
            }
            @Override public void onProfileError(ProfileApi.ProfileError error) {
                UiToast.show(AchievementsV2Activity.this, error.message);
            }
        });
    }

    private void showClaimResult(AchievementClaimResult result) {
        app.prinenix.helper.AchievementClaimUi.showDialog(this, result);
    }

    /**
     * The cast truncates; for example, 6dp at density 2.625 is 15.75 and becomes 15 pixels.
     */
    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }
}
