/*
 * Shows another user's public profile for the user id carried in the launching intent. onCreate
 * looks up every view once into the fields, and the later methods read them, so load may only run
 * after that lookup. load fetches the profile through ProfileApi and then passes it to bind, which
 * fills the header, level and XP block, stats, avatar and a two-column badge grid. All visible
 * text passes through Lang.t and PersianNum, so the Persian and English layouts differ in word
 * order and digits.
 */
package app.prinenix.view.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AchievementBinder;
import app.prinenix.helper.AvatarFrameBinder;
import app.prinenix.helper.CoinStyleToolbar;
import app.prinenix.helper.ImageUrlHelper;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.ProfileApi;
import app.prinenix.helper.PublicProfileNav;
import app.prinenix.helper.UiToast;
import app.prinenix.model.AchievementItem;
import app.prinenix.model.ProfileState;
import app.prinenix.model.PublicProfile;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class PublicProfileActivity extends AppCompatActivity {

    private int userId;
    private ProgressBar loading;
    private TextView error;
    private NestedScrollView scroll;

    private CircleImageView avatar;
    private ImageView avatarFrame;
    private View avatarWrap;
    private TextView levelBadge;
    private TextView youChip;
    private TextView username;
    private TextView meta;
    private TextView levelTitleShort;
    private TextView levelPill;
    private TextView levelTitle;
    private TextView xpLabel;
    private ProgressBar xpBar;
    private TextView xpFooter;
    private View streakCell;
    private TextView streakValue;
    private TextView accuracyValue;
    private TextView rankValue;
    private TextView analysesValue;
    private TextView badgesCount;
    private LinearLayout badgesGrid;
    private TextView badgesEmpty;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before any resource is resolved, so strings and layout
        // direction follow the app's chosen language rather than the system one.
        super.attachBaseContext(LocaleHelper.wrapForActivity(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_profile);

        userId = PublicProfileNav.userIdFromIntent(getIntent());
        // A generic title is set here so the toolbar is not blank while loading; bind replaces it
        // with the user's display name.
        CoinStyleToolbar.apply(this, (Toolbar) findViewById(R.id.pp_toolbar),
                Lang.t("پروفایل", "Profile"));

        scroll = findViewById(R.id.pp_scroll);
        loading = findViewById(R.id.pp_loading);
        error = findViewById(R.id.pp_error);

        avatar = findViewById(R.id.pp_avatar);
        avatarFrame = findViewById(R.id.pp_avatar_frame);
        avatarWrap = findViewById(R.id.pp_avatar_wrap);
        levelBadge = findViewById(R.id.pp_level_badge);
        youChip = findViewById(R.id.pp_you_chip);
        username = findViewById(R.id.pp_username);
        meta = findViewById(R.id.pp_meta);
        levelTitleShort = findViewById(R.id.pp_level_title_short);
        levelPill = findViewById(R.id.pp_level_pill);
        levelTitle = findViewById(R.id.pp_level_title);
        xpLabel = findViewById(R.id.pp_xp_label);
        xpBar = findViewById(R.id.pp_xp_bar);
        xpFooter = findViewById(R.id.pp_xp_footer);
        streakCell = findViewById(R.id.pp_stat_streak);
        streakValue = findViewById(R.id.pp_stat_streak_value);
        accuracyValue = findViewById(R.id.pp_stat_accuracy_value);
        rankValue = findViewById(R.id.pp_stat_rank_value);
        analysesValue = findViewById(R.id.pp_stat_analyses_value);
        badgesCount = findViewById(R.id.pp_badges_count);
        badgesGrid = findViewById(R.id.pp_badges_grid);
        badgesEmpty = findViewById(R.id.pp_badges_empty);

        // A missing or non-positive id stops here with an error message, and load is never called,
        // so no request is made for an id that cannot match a user.
        if (userId <= 0) {
            loading.setVisibility(View.GONE);
            error.setVisibility(View.VISIBLE);
            error.setText(Lang.t("شناسه کاربر نامعتبر است", "The user id is invalid"));
            return;
        }
        load();
    }

    private void load() {
        // The spinner is shown and both the content and the error are hidden first, so a later
        // result only has to reveal one of them.
        loading.setVisibility(View.VISIBLE);
        scroll.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
        ProfileApi.getPublic(userId, new ProfileApi.Callback<PublicProfile>() {
            @Override
            public void onSuccess(PublicProfile data) {
                // The callback can arrive after the user has left the screen, so results are
                // dropped once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                loading.setVisibility(View.GONE);
                scroll.setVisibility(View.VISIBLE);
                bind(data);
            }

            @Override
            public void onError(String message) {
                if (isFinishing()) {
                    return;
                }
                loading.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                error.setText(message != null ? message
                        : Lang.t("پروفایل پیدا نشد", "Profile not found"));
                UiToast.show(PublicProfileActivity.this, message);
            }
        });
    }

    private void bind(PublicProfile data) {
        // An empty or null username falls back to a generic label, and that same label becomes the
        // toolbar title.
        String displayName = data.username != null && !data.username.isEmpty() ? data.username
                : Lang.t("کاربر", "User");
        username.setText(displayName);
        CoinStyleToolbar.apply(this, (Toolbar) findViewById(R.id.pp_toolbar), displayName);

        boolean self = isSelf(data.userId);
        youChip.setVisibility(self ? View.VISIBLE : View.GONE);

        // A missing level object is replaced by a default one so the fields below can be read
        // without null checks, and the tier is kept at 1 or more for display.
        ProfileState.Level level = data.level != null ? data.level : new ProfileState.Level();
        int tier = Math.max(1, level.level);
        // The separate badge and short title views are hidden because the level pill shows the
        // tier and title together.
        if (levelBadge != null) {
            levelBadge.setVisibility(View.GONE);
        }
        String tierTitle = level.displayTitle();
        bindLevelPill(tier, tierTitle);
        if (levelTitleShort != null) {
            levelTitleShort.setVisibility(View.GONE);
        }
        levelTitle.setText(Lang.t("سطح ", "Level ") + PersianNum.fa(tier) + " — " + tierTitle);
        xpLabel.setText(PersianNum.faGrouped(level.xpInLevel) + " / "
                + PersianNum.faGrouped(level.xpToNext) + " XP");

        // When the server gives a positive XP target, the percentage is worked out from XP earned
        // over that target; otherwise the server's own progressPercent is used. Either value is
        // then clamped, so 130 shows as 100 and -5 as 0.
        int progress = level.xpToNext > 0 ? (int) Math.round((level.xpInLevel / level.xpToNext) * 100.0) : level.progressPercent;
        progress = Math.max(0, Math.min(100, progress));
        if (xpBar != null) {
            xpBar.setMax(100);
            xpBar.setProgress(progress);
        }

        // Clamped at zero so the footer never shows a negative amount when XP in the level already
        // exceeds the target.
        double remaining = Math.max(0, level.xpToNext - level.xpInLevel);
        // The Persian pieces wrap the number at both ends, while the English ones leave the ends
        // empty, giving for example "350 more points takes them to level 4".
        xpFooter.setText(
                Lang.t("با ", "")
                        + PersianNum.faGrouped(remaining)
                        + Lang.t(" امتیاز دیگر به سطح ", " more points takes them to level ")
                        + PersianNum.fa(tier + 1)
                        + Lang.t(" می\u200cرسد", ""));

        meta.setText(buildMeta(data, tierTitle));

        streakValue.setText(PersianNum.fa(data.streakDays));
        // Any active streak switches the cell to the highlighted background; a zero streak keeps
        // the plain stat card.
        streakCell.setBackgroundResource(data.streakDays > 0
                ? R.drawable.ds_profile_stat_hot
                : R.drawable.ds_stat_card);

        ProfileState.Stats stats = data.stats != null ? data.stats : new ProfileState.Stats();
        accuracyValue.setText(PersianNum.fa(Math.round(stats.accuracyPercent)) + Lang.t("٪", "%"));
        // Users without a best rank show a dash instead of "#0".
        rankValue.setText(stats.bestRank != null
                ? "#" + PersianNum.fa(stats.bestRank.intValue())
                : "—");
        analysesValue.setText(PersianNum.fa(stats.analysesCount));
        badgesCount.setText(PersianNum.fa(data.badgesEarned) + Lang.t(" از ", " of ")
                + PersianNum.fa(data.badgesTotal));

        bindAvatar(data.photoUrl, data.username, data.avatarFrame, tier);
        bindBadges(data.achievements);
    }

    private void bindAvatar(String photoUrl, String usernameText, ProfileState.AvatarFrame frame, int level) {
        // A blank or missing photo URL is passed on as null rather than an empty string.
        String url = photoUrl != null ? ImageUrlHelper.normalize(photoUrl.trim()) : "";
        if (url.isEmpty()) {
            url = null;
        }

        AvatarFrameBinder.bind(this, avatarWrap, avatar, null, avatarFrame, url, usernameText, level, frame);
        if (avatarFrame != null) {
            // Brought to the front so the frame is drawn over the circular photo inside the shared
            // wrapper.
            avatarFrame.bringToFront();
        }
    }

    private void bindLevelPill(int level, String title) {
        if (levelPill == null) {
            return;
        }
        // An empty level title falls back to a fixed default label, and the level shown is at
        // least 1.
        String label = title != null && !title.isEmpty()
                ? title
                : Lang.t("رهرو", "Pathwalker");
        levelPill.setText(Lang.t("سطح ", "Level ") + PersianNum.fa(Math.max(1, level)) + " · " + label);
    }

    private void bindBadges(List<AchievementItem> achievements) {
        // Old cards are cleared first, so binding a second time does not stack duplicate rows.
        badgesGrid.removeAllViews();
        boolean empty = achievements == null || achievements.isEmpty();
        badgesEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            return;
        }

        // Sorting a copy leaves the list held by the profile object in its received order.
        List<AchievementItem> sorted = new ArrayList<>(achievements);
        Collections.sort(sorted, PublicProfileActivity::compareDifficultyDesc);

        LinearLayout row = null;
        for (int i = 0; i < sorted.size(); i++) {
            // Items fill two columns: even indexes start a new row, odd ones close it. With five
            // badges, rows start at indexes 0, 2 and 4, and rows one and two are equalized as
            // their second card is added.
            int col = i % 2;
            if (col == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rowLp.topMargin = dp(8);
                row.setLayoutParams(rowLp);
                badgesGrid.addView(row);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.item_achievement_grid, row, false);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            // The left card gets a 6dp right margin and the right card a 6dp left margin, giving a
            // 12dp gap between columns and no extra inset at the edges.
            lp.leftMargin = col == 0 ? 0 : dp(6);
            lp.rightMargin = col == 0 ? dp(6) : 0;
            bindBadgeCard(view, sorted.get(i));
            row.addView(view);
            if (col == 1) {
                equalizeBadgeRow(row);
            }
        }
        // An odd count leaves the last row with one card, so a zero-width spacer with weight 1
        // takes the second column and keeps the lone card at half width.
        if (row != null && sorted.size() % 2 != 0) {
            View spacer = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            row.addView(spacer, lp);
            equalizeBadgeRow(row);
        }
    }

    // Gives every weighted card in the row the height of the tallest one.
    private void equalizeBadgeRow(final LinearLayout row) {
        if (row == null) {
            return;
        }
        // Deferred with post because the row has no width until it has been laid out; if the width
        // is still zero when the task runs, the row is left as it is.
        row.post(() -> {
            int rowWidth = row.getWidth();
            if (rowWidth <= 0) {
                return;
            }
            int childWidth = rowWidth;
            int weightedCount = 0;
            for (int i = 0; i < row.getChildCount(); i++) {
                LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) row.getChildAt(i).getLayoutParams();
                // Only children with zero width and positive weight are counted, which includes
                // the spacer, so a row with a lone card still splits into two columns.
                if (clp != null && clp.weight > 0f && clp.width == 0) {
                    weightedCount++;
                }
            }
            if (weightedCount > 0) {
                // The inner width is split evenly, so a 700px row without padding gives each of
                // two weighted children 350px to measure at.
                childWidth = (rowWidth - row.getPaddingLeft() - row.getPaddingRight()) / weightedCount;
            }
            int maxHeight = 0;
            for (int i = 0; i < row.getChildCount(); i++) {
                View child = row.getChildAt(i);
                LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) child.getLayoutParams();
                if (clp == null || clp.weight <= 0f || clp.width != 0) {
                    continue;
                }
                // Each card is measured at that exact width with an unbounded height, so the
                // measured height is the height its content needs.
                child.measure(
                        View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            }
            // When nothing measures taller than zero, the existing heights are left untouched.
            if (maxHeight <= 0) {
                return;
            }
            for (int i = 0; i < row.getChildCount(); i++) {
                View child = row.getChildAt(i);
                LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) child.getLayoutParams();
                if (clp == null || clp.weight <= 0f || clp.width != 0) {
                    continue;
                }
                // Only weighted children get the tallest height, so cards of one row line up at
                // top and bottom.
                clp.height = maxHeight;
                child.setLayoutParams(clp);
            }
        });
    }

    // Orders by tier, then series order, then target, each descending.
    private static int compareDifficultyDesc(AchievementItem a, AchievementItem b) {
        // Null items count as tier 0, series 0 and target 0, so they sort after real ones. Tier 3
        // comes before tier 2; on equal tiers, series order 2 comes before 1, and only after that
        // is the larger target placed first.
        int bTier = b != null ? b.tier : 0;
        int aTier = a != null ? a.tier : 0;
        int tierCmp = Integer.compare(bTier, aTier);
        if (tierCmp != 0) {
            return tierCmp;
        }
        int bSeries = b != null && b.seriesOrder != null ? b.seriesOrder : 0;
        int aSeries = a != null && a.seriesOrder != null ? a.seriesOrder : 0;
        int orderCmp = Integer.compare(bSeries, aSeries);
        if (orderCmp != 0) {
            return orderCmp;
        }
        double bTarget = b != null ? b.target : 0;
        double aTarget = a != null ? a.target : 0;
        return Double.compare(bTarget, aTarget);
    }

    private void bindBadgeCard(View card, AchievementItem a) {
        AchievementBinder.bind(card, a, true, null, true);
    }

    private String buildMeta(PublicProfile data, String tierTitle) {
        // The result reads "Member since <date> · A 7-day streak" when both parts exist. Without a
        // streak, the level title takes the streak's place, and without a join date only that
        // second part is returned.
        String memberMeta = formatMemberSince(data.memberSince);
        String streakPart = data.streakDays > 0
                ? (Lang.t("زنجیره\u200cی ", "A ") + PersianNum.fa(data.streakDays)
                + Lang.t(" روزه", "-day streak"))
                : tierTitle;
        return memberMeta != null
                ? memberMeta + " · " + streakPart
                : streakPart;
    }

    private String formatMemberSince(String raw) {
        // Empty input and the literal text "null" both give no join date, so the meta line drops
        // that part.
        if (raw == null || raw.isEmpty() || "null".equalsIgnoreCase(raw)) {
            return null;
        }
        try {
            // The UTC suffix is removed, and only the first 19 characters, up to the seconds, are
            // parsed, so any fraction or other offset after them is ignored and the time is read
            // as UTC.
            String iso = raw.replace("Z", "").replace("+00:00", "");
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Parsing with a ParsePosition returns null on failure instead of throwing, which lets
            // the date-only format be tried next.
            Date date = parser.parse(iso.length() >= 19 ? iso.substring(0, 19) : iso, new ParsePosition(0));
            if (date == null) {
                SimpleDateFormat shortFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // If the raw text is shorter than ten characters, substring throws, and the catch
                // below turns that into no date.
                date = shortFmt.parse(raw.substring(0, 10));
            }
            if (date == null) {
                return null;
            }
            // Persian users see the date converted to the Persian calendar; everyone else sees a
            // Gregorian date with English month names.
            if (Lang.isFa()) {
                PersianDate pd = new PersianDate(date);
                return Lang.t("عضو از ", "Member since ") + new PersianDateFormat("j F Y").format(pd);
            }
            return "Member since " + new SimpleDateFormat("d MMMM yyyy", Locale.US).format(date);
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isSelf(int targetUserId) {
        try {
            // The signed-in user's stored id is parsed the same way as the intent id. Any failure,
            // or an id of zero or less, counts as not the same user, so the "you" chip stays
            // hidden.
            int current = PublicProfileNav.parseUserId(
                    AppController.getInstance().getPrefManger().getUserId());
            return current > 0 && current == targetUserId;
        } catch (Exception e) {
            return false;
        }
    }

    private int dp(int value) {
        // Converts density-independent pixels to pixels and rounds them, so 8dp on a screen with
        // density 2.75 becomes 22px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
