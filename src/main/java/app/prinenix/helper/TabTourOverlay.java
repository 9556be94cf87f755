/*
 * Runs a five-step guided tour of the bottom tabs as a view added over the activity's content.
 * maybeStart schedules startIfReady, which polls until the window has focus and the home tab has a
 * width, then inflates the overlay and opens step 0. Each step goes through goTo: it switches the
 * pager, fills in the text and dots, and posts highlightCurrent to spotlight the tab and place the
 * card. finish marks the tour seen, returns to the home page and fades the overlay out, then hands
 * off to LaunchSheets.onHomeReady. The static showing and pendingStart flags are shared by every
 * instance and read through the static accessors.
 */
package app.prinenix.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * First-open guided tour for the 5 bottom tabs. Body copy scrolls only if needed.
 */
public final class TabTourOverlay {

    /** True while the tour is on screen. */
    public static boolean isShowing() { return showing; }
    /** True while the tour is showing or about to start. */
    public static boolean shouldBlockSheets() { return showing || pendingStart; }

    /**
     * Delay before the first readiness check after maybeStart.
     */
    private static final long START_DELAY_MS = 520L;
    /**
     * Wait after a tab switch before highlighting, so the newly selected page and nav item can lay
     * out first.
     */
    private static final long STEP_LAYOUT_MS = 180L;
    /** Gap between top of info card and top of highlighted nav icon. */
    private static final float CARD_GAP_ABOVE_TAB_DP = 14f;
    /** Card bottom margin used when the highlighted tab can't be measured. */
    private static final float CARD_FALLBACK_BOTTOM_DP = 84f;

    /**
     * Supplies the nav item view for a step's menu id and switches the pager by index; a step
     * carries both because Persian order reverses the pager indices.
     */
    public interface Host {
        View tabView(int menuItemId);

        void selectTab(int pagerIndex);
    }

    /**
     * Static so isShowing and shouldBlockSheets can answer without an instance; detach and finish
     * reset both flags.
     */
    private static boolean showing;
    private static boolean pendingStart;

    private static final class Step {
        final int tabId;
        final int pagerIndex;
        final int titleRes;
        final int bodyRes;

        Step(int tabId, int pagerIndex, int titleRes, int bodyRes) {
            this.tabId = tabId;
            this.pagerIndex = pagerIndex;
            this.titleRes = titleRes;
            this.bodyRes = bodyRes;
        }
    }

    private final Activity activity;
    private final Host host;
    private final boolean persian;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so goTo can cancel a pending highlight before posting the next one.
     */
    private final Runnable highlightRunnable = this::highlightCurrent;

    /**
     * Set only once the overlay is added to the content view; it guards against a second start and
     * is cleared by detach.
     */
    private boolean attached;
    /**
     * One counter for both polling waits in startIfReady, so tries spent waiting for focus count
     * against the later nav-measure limit.
     */
    private int readyTries;
    private int index;
    /**
     * Bottom system-bar inset, taken from the insets listener and added to the card's bottom
     * margin, because root's own bottom padding is kept at 0.
     */
    private int navInsetBottom;

    private Step[] steps;
    private View root;
    private SpotlightScrimView scrim;
    private MaterialCardView card;
    private ScrollView bodyScroll;
    private TextView kicker;
    private TextView title;
    private TextView body;
    private MaterialButton skip;
    private MaterialButton next;
    private LinearLayout dots;

    private TabTourOverlay(Activity activity, Host host) {
        this.activity = activity;
        this.host = host;
        // Falls back to Persian when the language pref can't be read.
        boolean fa = true;
        try {
            fa = "fa".equals(AppController.getInstance().getPrefManger().getAppLang());
        } catch (Exception ignored) {
        }
        this.persian = fa;
    }

    /**
     * The tour shows only while neither help flag is set; any exception reading prefs counts as
     * "don't show".
     */
    public static boolean shouldShow() {
        try {
            PrefManager pm = AppController.getInstance().getPrefManger();
            return !pm.getSeeHelp() && !pm.getSeeHelpHome();
        } catch (Exception e) {
            return false;
        }
    }

    public static TabTourOverlay attach(Activity activity, Host host) {
        return new TabTourOverlay(activity, host);
    }

    /**
     * Does nothing if the tour was already seen, the activity is finishing, the overlay is
     * attached, or a forced update is pending. An exception from the update check is ignored and
     * the start goes ahead.
     */
    public void maybeStart() {
        if (!shouldShow() || activity.isFinishing() || attached) return;
        try {
            if (AppUpdate.shouldShowForce()) return;
        } catch (Exception ignored) {
        }
        readyTries = 0;
        // Set before the delay, so shouldBlockSheets already holds sheets back during the wait.
        pendingStart = true;
        handler.postDelayed(this::startIfReady, START_DELAY_MS);
    }

    public boolean onBackPressed() {
        if (!showing) return false;
        finish(false);
        return true;
    }

    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        detach();
    }

    private void startIfReady() {
        if (activity.isFinishing() || attached) {
            pendingStart = false;
            return;
        }
        try {
            if (AppUpdate.shouldShowForce()) {
                pendingStart = false;
                return;
            }
        } catch (Exception ignored) {
        }
        // Without focus, retries every 200ms; after 10 failed tries it gives up and lets the
        // launch sheets run instead.
        if (!activity.hasWindowFocus()) {
            if (readyTries++ >= 10) {
                pendingStart = false;
                LaunchSheets.onHomeReady(activity);
                return;
            }
            handler.postDelayed(this::startIfReady, 200);
            return;
        }
        // Checked again because the help flags may have been set during the delay.
        if (!shouldShow()) {
            pendingStart = false;
            LaunchSheets.onHomeReady(activity);
            return;
        }
        View navHome = host.tabView(R.id.tab_home);
        // A width of 0 means the nav bar isn't laid out yet. Retries every 240ms until readyTries
        // exceeds 12, counting tries already used by the focus wait.
        if (navHome == null || navHome.getWidth() == 0) {
            if (readyTries++ >= 12) {
                pendingStart = false;
                LaunchSheets.onHomeReady(activity);
                return;
            }
            handler.postDelayed(this::startIfReady, 240);
            return;
        }
        steps = persian ? faSteps() : enSteps();
        inflate();
        // inflate leaves attached false when the content view is missing; the tour is then dropped
        // without calling onHomeReady.
        if (!attached) {
            pendingStart = false;
            return;
        }
        index = 0;
        pendingStart = false;
        showing = true;
        goTo(0, true);
    }

    private void inflate() {
        ViewGroup decor = (ViewGroup) activity.findViewById(android.R.id.content);
        if (decor == null) return;
        // Inflated with attachToRoot false and added below with explicit MATCH_PARENT params, so
        // the overlay covers the whole content area.
        root = LayoutInflater.from(activity).inflate(R.layout.overlay_tab_tour, decor, false);
        scrim = root.findViewById(R.id.tab_tour_scrim);
        card = root.findViewById(R.id.tab_tour_card);
        bodyScroll = root.findViewById(R.id.tab_tour_body_scroll);
        kicker = root.findViewById(R.id.tab_tour_kicker);
        title = root.findViewById(R.id.tab_tour_title);
        body = root.findViewById(R.id.tab_tour_body);
        skip = root.findViewById(R.id.tab_tour_skip);
        next = root.findViewById(R.id.tab_tour_next);
        dots = root.findViewById(R.id.tab_tour_dots);

        DsTypeface.bold(kicker);
        DsTypeface.bold(title);
        DsTypeface.bold(skip);
        DsTypeface.bold(next);
        // Title and body align right for Persian and left otherwise, while the dots stay
        // left-aligned in both.
        int gravity = persian ? Gravity.RIGHT : Gravity.LEFT;
        title.setGravity(gravity);
        body.setGravity(gravity);
        dots.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        skip.setOnClickListener(v -> finish(false));
        // On the last step Next ends the tour as completed; otherwise it moves forward one step.
        next.setOnClickListener(v -> {
            if (index >= steps.length - 1) finish(true);
            else goTo(index + 1, false);
        });

        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            navInsetBottom = bars.bottom;
            // Top and side bars become padding, but the bottom is left at 0 and stored so the card
            // margin can account for it.
            v.setPadding(bars.left, bars.top, bars.right, 0);
            positionCardAboveTab();
            return insets;
        });

        decor.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        attached = true;
        // Requested after addView, because insets are only dispatched to an attached view.
        ViewCompat.requestApplyInsets(root);

        // Fades the overlay in from transparent while the card slides up 18dp into place.
        root.setAlpha(0f);
        card.setTranslationY(dp(18));
        root.animate().alpha(1f).setDuration(220).start();
        card.animate().translationY(0f).setDuration(280).start();

        // Posted so it runs after the first layout; before that root.getHeight() is 0 and only the
        // fallback margin would apply.
        root.post(this::positionCardAboveTab);
    }

    /**
     * Ignores out-of-range indices. Removing the pending highlight first means rapid Next taps end
     * with one highlight, for the latest step.
     */
    private void goTo(int newIndex, boolean firstShow) {
        if (steps == null || newIndex < 0 || newIndex >= steps.length) return;
        index = newIndex;
        Step step = steps[index];
        host.selectTab(step.pagerIndex);
        bindCopy(step);
        bindDots();
        handler.removeCallbacks(highlightRunnable);
        // The first show needs only a short 40ms wait because the home tab was already measured in
        // startIfReady.
        long delay = firstShow ? 40 : STEP_LAYOUT_MS;
        handler.postDelayed(highlightRunnable, delay);
    }

    private void highlightCurrent() {
        if (!showing || root == null || index < 0 || index >= steps.length) return;
        Step step = steps[index];
        View nav = host.tabView(step.tabId);
        if (nav == null) {
            positionCardAboveTab();
            return;
        }
        // Posted to the nav view so the spotlight is set after any pending layout caused by the
        // tab switch.
        nav.post(() -> {
            if (scrim != null) scrim.setTarget(nav);
            positionCardAboveTab();
        });
    }

    /** Card sits above the highlighted nav icon, or at the fallback margin when it can't be measured. */
    private void positionCardAboveTab() {
        if (root == null || card == null) return;
        int gap = Math.round(dp(CARD_GAP_ABOVE_TAB_DP));
        // Example at density 3 with a 66px bottom inset: gap is 42px and fallbackBottom is 252 +
        // 66 = 318px.
        int fallbackBottom = Math.round(dp(CARD_FALLBACK_BOTTOM_DP)) + navInsetBottom;
        int targetBottom = fallbackBottom;

        Step step = steps != null && index >= 0 && index < steps.length ? steps[index] : null;
        View nav = step != null ? host.tabView(step.tabId) : null;
        if (nav != null && nav.isShown() && root.getHeight() > 0) {
            Rect cutout = new Rect();
            Rect rootRect = new Rect();
            boolean navOk = nav.getGlobalVisibleRect(cutout);
            boolean rootOk = root.getGlobalVisibleRect(rootRect);
            if (navOk && rootOk) {
                // Distance from the overlay's bottom edge to the tab's top plus the gap, e.g. 2000
                // − 1850 + 42 = 192px; max(42 + 66, 192) keeps 192.
                int ideal = rootRect.bottom - cutout.top + gap;
                // Keep at least the gap above the bottom system bar inset.
                targetBottom = Math.max(gap + navInsetBottom, ideal);
            }
        }

        // The layout params are written back only when the margin changes, which avoids a relayout
        // on every call.
        FrameLayout.LayoutParams table = (FrameLayout.LayoutParams) card.getLayoutParams();
        if (table.bottomMargin != targetBottom) {
            table.bottomMargin = targetBottom;
            card.setLayoutParams(table);
        }
        // The body cap depends on the new margin, so it is recomputed each time the card moves.
        constrainBodyHeight(targetBottom);
    }

    /**
     * Caps the body scroll height to the space left above the card; short copy wraps.
     */
    private void constrainBodyHeight(int cardBottomMargin) {
        if (bodyScroll == null || body == null || root == null || card == null) return;
        // Usable height inside the top padding; it is 0 before layout, and the method then waits
        // for a later call.
        int overlayH = root.getHeight() - root.getPaddingTop() - root.getPaddingBottom();
        if (overlayH <= 0) return;

        // Card height budget is the overlay height minus the bottom margin minus 24dp, but never
        // below 180dp. Example at density 3: 1900 − 192 − 72 = 1636px.
        int cardH = overlayH - cardBottomMargin - Math.round(dp(24));
        int minBody = Math.round(dp(180));
        if (cardH < minBody) cardH = minBody;

        int fixedInCard = Math.round(dp(200));
        // Height of everything in the card except the body scroll; falls back to 200dp until laid out.
        View parent = (View) bodyScroll.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup cardInner = (ViewGroup) parent;
            int sum = cardInner.getPaddingTop() + cardInner.getPaddingBottom();
            for (int i = 0; i < cardInner.getChildCount(); i++) {
                View ch = cardInner.getChildAt(i);
                if (ch == bodyScroll) continue;
                // Any sibling not yet measured makes the whole sum fall back to the 200dp
                // estimate, not a partial total.
                if (ch.getHeight() <= 0) {
                    sum = fixedInCard;
                    break;
                }
                sum += ch.getHeight();
                ViewGroup.LayoutParams lp = ch.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    sum += mlp.topMargin + mlp.bottomMargin;
                }
            }
            fixedInCard = sum;
        }

        // Space left for the body, with a 48dp floor. Example: 1636 − 600 = 1036px.
        int max = cardH - fixedInCard;
        int floor = Math.round(dp(48));
        if (max < floor) max = floor;

        // Width the body gets: the root width minus the card padding and two side insets of 20dp
        // and 16dp.
        int availW = root.getWidth() - card.getPaddingLeft() - card.getPaddingRight()
                - Math.round(dp(20) * 2) - Math.round(dp(16) * 2);
        if (availW < 0) availW = 0;
        // Measures the text at that exact width with no height limit, to find its full natural
        // height.
        body.measure(
                View.MeasureSpec.makeMeasureSpec(availW, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int contentH = body.getMeasuredHeight();

        // Example: a body measuring 400px against a 1036px cap wraps; one measuring 1200px is
        // capped at 1036px and scrolls.
        ViewGroup.LayoutParams sl = bodyScroll.getLayoutParams();
        // Long copy: cap at the available height; short copy: wrap tight.
        int targetH = contentH <= max ? ViewGroup.LayoutParams.WRAP_CONTENT : max;
        if (sl.height != targetH) {
            sl.height = targetH;
            bodyScroll.setLayoutParams(sl);
        }
    }

    private void bindCopy(Step step) {
        int total = steps.length;
        // Kicker shows the 1-based step and the total, e.g. step index 2 of 5 gives 3 and 5; for
        // Persian the digits are converted by PersianNum.fa.
        String k = activity.getString(R.string.intro_kicker_format, index + 1, total);
        if (persian) k = PersianNum.fa(k);
        kicker.setText(k);
        title.setText(step.titleRes);
        body.setText(step.bodyRes);
        // Resets any cap from the previous step so this step's copy starts wrapped until
        // constrainBodyHeight measures it again.
        if (bodyScroll != null) {
            ViewGroup.LayoutParams sl = bodyScroll.getLayoutParams();
            if (sl.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                sl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                bodyScroll.setLayoutParams(sl);
            }
        }

        // On the last step Next reads as done and Skip is hidden but still takes its space
        // (INVISIBLE rather than GONE).
        boolean last = index == total - 1;
        next.setText(last ? R.string.tab_tour_done : R.string.intro_next);
        skip.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Rebuilds every dot on each step; the active dot is 18dp wide, the others 8dp, all 8dp tall
     * with a 6dp gap before each one after the first.
     */
    private void bindDots() {
        dots.removeAllViews();
        float dp = activity.getResources().getDisplayMetrics().density;
        int gap = Math.round(6 * dp);
        for (int i = 0; i < steps.length; i++) {
            View dot = new View(activity);
            boolean active = i == index;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    Math.round((active ? 18 : 8) * dp), Math.round(8 * dp));
            if (i > 0) lp.setMargins(gap, 0, 0, 0);
            dot.setLayoutParams(lp);
            dot.setBackgroundResource(active ? R.drawable.ds_intro_dot_on : R.drawable.ds_intro_dot);
            dots.addView(dot);
        }
    }

    /**
     * Marks the tour seen before anything else so shouldShow returns false from then on.
     */
    private void finish(boolean skipped) {
        markSeen();
        handler.removeCallbacksAndMessages(null);
        // Selects the home step's pager index: 4 in the Persian order, 0 otherwise.
        if (host != null) host.selectTab(persian ? 4 : 0);
        // With no overlay inflated, the flags are cleared and sheets are released at once rather
        // than after a fade.
        if (root == null) {
            showing = false;
            pendingStart = false;
            LaunchSheets.onHomeReady(activity);
            return;
        }
        // Detaches only after the 180ms fade ends, and skips onHomeReady if the activity finished
        // in the meantime.
        root.animate().alpha(0f).setDuration(180)
                .withEndAction(() -> {
                    detach();
                    if (!activity.isFinishing()) {
                        LaunchSheets.onHomeReady(activity);
                    }
                })
                .start();
    }

    /**
     * Used by both dismiss and finish; clearing attached lets a later maybeStart show the tour
     * again, because dismiss doesn't mark it seen.
     */
    private void detach() {
        showing = false;
        pendingStart = false;
        if (scrim != null) scrim.stopPulse();
        if (root != null) {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) parent.removeView(root);
        }
        root = null;
        scrim = null;
        card = null;
        bodyScroll = null;
        attached = false;
        navInsetBottom = 0;
    }

    /**
     * Sets both help flags that shouldShow checks; pref errors are ignored.
     */
    private void markSeen() {
        try {
            PrefManager pm = AppController.getInstance().getPrefManger();
            pm.setSeeHelp();
            pm.setSeeHelpHome();
        } catch (Exception ignored) {
        }
    }

    private float dp(float value) {
        return value * activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Same tabs and copy as enSteps, but with pager indices reversed (4 down to 0) to match the
     * Persian page order.
     */
    private static Step[] faSteps() {
        return new Step[]{
                new Step(R.id.tab_home, 4, R.string.tab_tour_home_title, R.string.tab_tour_home_body),
                new Step(R.id.tab_books, 3, R.string.tab_tour_prices_title, R.string.tab_tour_prices_body),
                new Step(R.id.tab_bookmark, 2, R.string.tab_tour_earn_title, R.string.tab_tour_earn_body),
                new Step(R.id.tab_portfo, 1, R.string.tab_tour_league_title, R.string.tab_tour_league_body),
                new Step(R.id.tab_profile, 0, R.string.tab_tour_profile_title, R.string.tab_tour_profile_body)
        };
    }

    private static Step[] enSteps() {
        return new Step[]{
                new Step(R.id.tab_home, 0, R.string.tab_tour_home_title, R.string.tab_tour_home_body),
                new Step(R.id.tab_books, 1, R.string.tab_tour_prices_title, R.string.tab_tour_prices_body),
                new Step(R.id.tab_bookmark, 2, R.string.tab_tour_earn_title, R.string.tab_tour_earn_body),
                new Step(R.id.tab_portfo, 3, R.string.tab_tour_league_title, R.string.tab_tour_league_body),
                new Step(R.id.tab_profile, 4, R.string.tab_tour_profile_title, R.string.tab_tour_profile_body)
        };
    }
}
