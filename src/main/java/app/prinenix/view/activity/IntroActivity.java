/*
 * Runs the first-run onboarding: a four-page pager whose logical slide order is mapped onto
 * adapter positions (reversed when the app language is Farsi), with dots, a Next/Start button and
 * a Skip control that are redrawn on every page change. Leaving goes one of two ways: Skip or a
 * deferred rationale enters without notification permission, while Start on the last slide asks
 * the notification gate first. Both end in finishIntro, which records first-run state, syncs the
 * push token and opens MainActivity. The entering flag and isFinishing checks are the shared
 * guards that keep a second tap or a pending OS prompt from starting another exit. Separately,
 * onCreate sends one GET for the initial server configuration; its success handler copies the
 * response's content fields into the shared preference manager and replaces the API base URL last.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AdsConfig;
import app.prinenix.helper.AppUpdate;
import app.prinenix.helper.DsTypeface;
import app.prinenix.helper.FcmTokenSync;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.NotifPermissionGate;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.StatusBarHelper;
import app.prinenix.helper.WelcomeAnnouncement;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Onboarding screen: a {@link ViewPager2} with four slides and a CTA that
 * moves to the next slide, or on the last slide enters the app.
 * <p>
 * For Farsi the slide order is reversed through the position mapping
 * ({@link #slideIndexOf}, {@link #adapterPositionOf}) while the pager itself
 * stays LTR.
 * <p>
 * Leaving the intro:
 * <ul>
 *   <li><b>Skip</b> — enters without asking for notification permission;</li>
 *   <li><b>Start</b> — on the last slide, goes through
 *       {@link NotifPermissionGate} before entering.</li>
 * </ul>
 * The initial server configuration is also loaded here ({@link #getInitial()}).
 */
public class IntroActivity extends AppCompatActivity {

    /**
     * Every mapping helper computes SLIDE_COUNT - 1 - x, so with 4 the Farsi reversal pairs 0 with
     * 3 and 1 with 2. The adapter's three resource arrays are indexed by slide and must hold
     * exactly this many entries.
     */
    private static final int SLIDE_COUNT = 4;

    /**
     * Views are looked up once in onCreate. bindChrome and the click handlers read them, so they
     * must be assigned before the first bindChrome call.
     */
    private ViewPager2 pager;
    private LinearLayout dots;
    private View skip, cta;
    private TextView ctaLabel;
    private ImageView ctaArrow;
    /**
     * Set to true by finishIntro and by the rationale's native-proceed callback. onStartClicked
     * and enterWithoutPermission return early while it is true. finishIntro checks only
     * isFinishing, so the permission-result path can still exit after the flag was set for the OS
     * prompt.
     */
    private boolean entering;

    /**
     * Filled from versionName in onCreate; it stays null if the package lookup fails.
     */
    private String version;
    /**
     * Sent as the versionCode query parameter by getInitial. onCreate sets it before calling
     * getInitial; it stays 0 when the lookup fails, and the request then carries versionCode=0.
     */
    int versionCode;

    /**
     * The base context is replaced with LocaleHelper's wrapper before anything reads resources, so
     * every getString call and every inflated layout in this activity resolves through the wrapped
     * context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Forcing light mode before super.onCreate means the first inflation already uses the day
        // configuration, which matches the light status bar applied after setContentView.
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // Light status bar.
        StatusBarHelper.applyLight(this);

        // The package lookup only feeds version and versionCode. A NameNotFoundException is
        // printed and onCreate carries on with the field defaults.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pInfo != null) {
            version = pInfo.versionName;
            versionCode = pInfo.versionCode;
        }
        // Runs after versionCode is set because the request URL is built when getInitial is
        // called. The response arrives later through its listener and does not depend on the pager
        // setup that follows.
        getInitial();

        pager = findViewById(R.id.intro_pager);
        dots = findViewById(R.id.intro_dots);
        skip = findViewById(R.id.intro_skip);
        cta = findViewById(R.id.intro_cta);
        ctaLabel = findViewById(R.id.intro_cta_label);
        ctaArrow = findViewById(R.id.intro_cta_arrow);

        DsTypeface.bold((TextView) findViewById(R.id.intro_skip_label));
        DsTypeface.bold(ctaLabel);

        // Read once here only for bindCtaDirection. The mapping helpers call isFa() again on every
        // use, so both read the same stored language.
        final boolean isFa = isFa();

        // Fixed LTR layout regardless of language; the Farsi order comes from
        // the position mapping instead.
        pager.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // With both containers forced LTR, adapter position 0 is always the leftmost page and dot
        // 0 the leftmost dot. Dot indices and adapter positions therefore share one left-to-right
        // axis, which bindChrome and visualDotIndex rely on.
        dots.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        pager.setAdapter(new IntroPagerAdapter());
        // One page is kept on each side, so the faded neighbour drawn by the page transformer is
        // already bound and laid out when a swipe starts.
        pager.setOffscreenPageLimit(1);
        // Suppress the edge-glow overscroll at the ends of the pager.
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Without smooth scrolling the pager jumps straight to slide 0's adapter position: 0
        // normally and 3 for Farsi. The Farsi intro therefore opens on the rightmost page and
        // advances leftward.
        pager.setCurrentItem(firstAdapterPosition(), false);
        // Rearranges the arrow inside the CTA row once; bindChrome later only toggles the arrow's
        // visibility.
        bindCtaDirection(isFa);

        // Subtle depth: the active page settles to full strength while neighbours
        // rest a little faded and scaled down.
        pager.setPageTransformer((page, position) -> {
            // position is the page's offset from the current page, and focus runs from 1 at the
            // centre down to 0 at one full page away. Example: at position 0.5, focus is 0.5,
            // alpha is 0.28 + 0.36 = 0.64 and scale is 0.985. At |position| >= 1 the page rests at
            // alpha 0.28 and scale 0.97.
            float focus = 1f - Math.min(Math.abs(position), 1f);
            page.setAlpha(0.28f + 0.72f * focus);
            float scale = 0.97f + 0.03f * focus;
            page.setScaleX(scale);
            page.setScaleY(scale);
        });

        // Each selection converts the adapter position to a slide index before redrawing; for
        // Farsi, position 2 becomes slide 1.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                bindChrome(slideIndexOf(position));
            }
        });

        // buildDots must run before bindChrome, because bindChrome only resizes and recolours
        // existing children. The explicit bindChrome(0) sets the initial label and active dot,
        // since this callback was registered after the initial setCurrentItem.
        buildDots();
        bindChrome(0);

        // Skip enters the app without asking for notification permission.
        skip.setOnClickListener(v -> enterWithoutPermission());

        // Advances one logical slide. Example for Farsi: adapter item 3 is slide 0, the next slide
        // is 1, and that is adapter position 2, so the pager animates one page left. On slide 3
        // the tap goes to onStartClicked instead.
        cta.setOnClickListener(v -> {
            int current = slideIndexOf(pager.getCurrentItem());
            if (current < SLIDE_COUNT - 1) {
                pager.setCurrentItem(adapterPositionOf(current + 1), true);
            } else {
                onStartClicked();
            }
        });
    }

    /** System Back walks the slides in logical order before the default Back behaviour. */
    @Override
    public void onBackPressed() {
        // Only slide 0 falls through to the default Back behaviour. For Farsi, adapter item 1 is
        // slide 2; Back moves to slide 1, which is adapter position 2.
        if (pager != null) {
            int current = slideIndexOf(pager.getCurrentItem());
            if (current > 0) {
                pager.setCurrentItem(adapterPositionOf(current - 1), true);
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Calls super first, then lets the gate interpret requestCode and grantResults. A false return
     * keeps the user on the intro with entering left as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The gate handles the result; leave the intro only when it says so.
        if (NotifPermissionGate.handleResult(this, requestCode, grantResults)) {
            finishIntro();
        }
    }

    // ---- Dots -------------------------------------------------------------

    private void buildDots() {
        // Clearing first stops repeated calls from stacking extra dots. Each dot starts at
        // ds_space_sm square with ds_space_xs margins on both sides, so neighbouring dots sit 2 ×
        // xs apart. Backgrounds are left for bindChrome to set.
        dots.removeAllViews();
        int g = getResources().getDimensionPixelSize(R.dimen.ds_space_xs);
        for (int i = 0; i < SLIDE_COUNT; i++) {
            View dot = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.ds_space_sm),
                    getResources().getDimensionPixelSize(R.dimen.ds_space_sm));
            lp.setMargins(g, 0, g, 0);
            dot.setLayoutParams(lp);
            dots.addView(dot);
        }
    }

    // ---- Chrome -----------------------------------------------------------

    private void bindChrome(int position) {
        // Receives a logical slide index, not an adapter position. lastSlide is true only for
        // slide 3 (SLIDE_COUNT - 1); it switches the label to Start, removes the arrow and hides
        // Skip.
        boolean lastSlide = position >= SLIDE_COUNT - 1;
        ctaLabel.setText(getString(lastSlide ? R.string.start : R.string.intro_next));
        ctaArrow.setVisibility(lastSlide ? View.GONE : View.VISIBLE);
        // Hide Skip on the final slide but keep its layout space.
        skip.setVisibility(lastSlide ? View.INVISIBLE : View.VISIBLE);

        // The active dot grows to ds_space_md and takes the "on" drawable; all others return to
        // ds_space_sm. Example for Farsi: slide 0 maps to visual index 3, so the rightmost dot is
        // active, matching the page at adapter position 3.
        int activeSize = getResources().getDimensionPixelSize(R.dimen.ds_space_md);
        int inactiveSize = getResources().getDimensionPixelSize(R.dimen.ds_space_sm);
        for (int i = 0; i < dots.getChildCount(); i++) {
            View dot = dots.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dot.getLayoutParams();
            boolean active = i == visualDotIndex(position);
            lp.width = active ? activeSize : inactiveSize;
            lp.height = active ? activeSize : inactiveSize;
            // The params are set again so the LinearLayout re-measures the changed width and
            // height.
            dot.setLayoutParams(lp);
            dot.setBackgroundResource(active ? R.drawable.ds_intro_dot_on : R.drawable.ds_intro_dot);
        }
    }

    /** Reverse the dot order for Farsi. */
    private int visualDotIndex(int position) {
        // Uses the same reversal as slideIndexOf because the dots are laid out LTR in adapter
        // order. A slide's dot index therefore equals its adapter position.
        return isFa() ? (SLIDE_COUNT - 1 - position) : position;
    }

    /**
     * Maps an adapter position to a logical slide. For non-Farsi the mapping is the identity; for
     * Farsi it is 3 - position, so 3 becomes 0 and 1 becomes 2.
     */
    private int slideIndexOf(int position) {
        return isFa() ? (SLIDE_COUNT - 1 - position) : position;
    }

    /**
     * Inverse of slideIndexOf. Because x -> 3 - x undoes itself, both use one formula, and
     * adapterPositionOf(slideIndexOf(p)) equals p for every p from 0 to 3.
     */
    private int adapterPositionOf(int slide) {
        return isFa() ? (SLIDE_COUNT - 1 - slide) : slide;
    }

    /**
     * Adapter position of slide 0: 0 normally, 3 for Farsi.
     */
    private int firstAdapterPosition() {
        return adapterPositionOf(0);
    }

    /**
     * Returns without changes when the CTA is not a LinearLayout or a child view is missing, which
     * leaves the inflated layout as it is. The row is forced LTR so that child index 0 is always
     * the leftmost.
     */
    private void bindCtaDirection(boolean isFa) {
        if (!(cta instanceof LinearLayout) || ctaArrow == null || ctaLabel == null) return;
        LinearLayout row = (LinearLayout) cta;
        // For Farsi a left-pointing arrow goes before the label; otherwise a
        // right-pointing arrow goes after it.
        row.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        boolean arrowFirst = isFa;
        // Removing and re-adding moves the arrow: index 0 puts it left of the label, and a plain
        // addView puts it last. The arrow keeps its layout params after removal, so the null
        // branch builds md-square params only when none were ever set.
        row.removeView(ctaArrow);
        if (arrowFirst) {
            ctaArrow.setImageResource(R.drawable.ds_intro_ic_arrow_left);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ctaArrow.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.ds_space_md),
                        getResources().getDimensionPixelSize(R.dimen.ds_space_md));
            }
            // The ds_space_sm margin goes on the side facing the label: the right side when the
            // arrow leads, the left side when it trails.
            lp.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.ds_space_sm), 0);
            ctaArrow.setLayoutParams(lp);
            row.addView(ctaArrow, 0);
        } else {
            ctaArrow.setImageResource(R.drawable.ds_intro_ic_arrow);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ctaArrow.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.ds_space_md),
                        getResources().getDimensionPixelSize(R.dimen.ds_space_md));
            }
            // Mirror of the leading case: the margin goes on the left because the arrow now
            // follows the label.
            lp.setMargins(getResources().getDimensionPixelSize(R.dimen.ds_space_sm), 0, 0, 0);
            ctaArrow.setLayoutParams(lp);
            row.addView(ctaArrow);
        }
    }

    // ---- Permission gate --------------------------------------------------

    /**
     * "Start" CTA. If the OS no longer needs to prompt for notifications the
     * permission is marked granted and the app is entered; otherwise the
     * {@link NotifPermissionGate} rationale is shown, and deferring it enters
     * without permission.
     */
    private void onStartClicked() {
        // When entering is true, either an OS prompt was started through onNativeProceed or an
        // exit is already running, so repeated taps on Start do nothing.
        if (entering) return; // a prompt/dialog is already in flight
        // When the gate reports that no OS prompt is needed, the permission is recorded as granted
        // and the intro exits at once, with no rationale.
        if (!NotifPermissionGate.needsOsPrompt(this)) {
            NotifPermissionGate.markGranted();
            finishIntro();
            return;
        }

        // onNativeProceed only sets entering. The exit then comes through
        // onRequestPermissionsResult when the gate's handleResult returns true. onDeferred goes
        // through enterWithoutPermission, which records the skip before leaving.
        NotifPermissionGate.showRationale(
                this, /*needed=*/true,
                /*onNativeProceed=*/() -> entering = true,
                /*onDeferred=*/this::enterWithoutPermission);
    }

    /**
     * Enters the app without the notification permission, recording that via
     * {@link NotifPermissionGate#markSkippedWithoutPermission()}. Guarded by the
     * {@code entering} flag so a fast double-tap cannot run {@link #finishIntro()} twice.
     */
    private void enterWithoutPermission() {
        // This is also the Skip handler, so Skip does nothing while an OS prompt is pending
        // (entering is true) or the activity is already finishing.
        if (entering || isFinishing()) return; // an exit is already in flight
        // Recorded before finishIntro, so the skip is stored before MainActivity is started.
        NotifPermissionGate.markSkippedWithoutPermission();
        finishIntro();
    }

    /**
     * The single exit from the onboarding screen: marks the first run as done,
     * queues the first-time help, syncs the FCM token and opens {@link MainActivity}.
     */
    private void finishIntro() {
        // Checks only isFinishing, not entering, because onNativeProceed may have set entering
        // before the permission result calls in here.
        if (isFinishing()) return; // second tap before the transition commits
        // Set before the preference writes and the launch, so any tap handler that runs afterward
        // returns early.
        entering = true; // lock further taps

        // The first-run flag and the pending help are both written before startActivity, so they
        // are already stored when MainActivity is created.
        AppController.getInstance().getPrefManger().storeNewFirstTime();
        // Queue the one-time help to be shown on the home screen.
        AppController.getInstance().getPrefManger().setPendingFirstTimeHelp(true);

        // Wrapped in a catch of Throwable so that any failure in the token sync cannot stop the
        // navigation below.
        try {
            FcmTokenSync.captureAndSync();
        } catch (Throwable ignored) {
            // Non-fatal.
        }

        // overridePendingTransition follows startActivity so that it applies to this transition.
        // finish then removes the intro, so Back from MainActivity does not return here.
        startActivity(new Intent(this, MainActivity.class));
        // Cross-fade into the main screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /** True when the user's app language is Farsi. */
    private boolean isFa() {
        // Only the exact value "fa" counts as Farsi. Any failure while reading prefs returns true,
        // which selects the reversed order and the left-pointing arrow.
        try {
            return "fa".equals(AppController.getInstance().getPrefManger().getAppLang());
        } catch (Throwable ignored) {
            return true; // default to Farsi if prefs are unavailable
        }
    }

    // ---- Pager ------------------------------------------------------------

    /** Four static slides; every piece of copy is backed by a string resource so it follows the chosen language. */
    private final class IntroPagerAdapter extends RecyclerView.Adapter<IntroPagerAdapter.Holder> {
        // Illustration, title and description per slide.
        private final int[] illustrations = {
                R.drawable.intro_hero_app,
                R.drawable.intro_hero_contest,
                R.drawable.intro_hero_income,
                R.drawable.intro_hero_features,
        };
        /**
         * Like the illustrations array, this is indexed by logical slide (0 to 3), not by adapter
         * position. Adding a slide needs an entry in each of the three arrays and a larger
         * SLIDE_COUNT.
         */
        private final int[] titles = {
                R.string.intro_slide1_title,
                R.string.intro_slide2_title,
                R.string.intro_slide3_title,
                R.string.intro_slide4_title,
        };
        private final int[] descs = {
                R.string.intro_slide1_desc,
                R.string.intro_slide2_desc,
                R.string.intro_slide3_desc,
                R.string.intro_slide4_desc,
        };

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed so layout params resolve against it, but the view is not
            // attached here; the RecyclerView attaches it itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_intro_slide, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Converts the adapter position to a slide first; for Farsi, position 0 becomes slide
            // 3 and shows the last illustration and text. The kicker receives slide + 1 and
            // SLIDE_COUNT, so slide 1 fills the format with 2 and 4.
            int slide = slideIndexOf(position);
            holder.illust.setImageResource(illustrations[slide]);
            String kickerText = getString(R.string.intro_kicker_format, slide + 1, SLIDE_COUNT);
            // For Farsi the formatted kicker goes through PersianNum.fa before it is shown.
            if (isFa()) kickerText = PersianNum.fa(kickerText);
            holder.kicker.setText(kickerText);
            holder.title.setText(getString(titles[slide]));
            holder.desc.setText(getString(descs[slide]));
            DsTypeface.bold(holder.kicker);
            DsTypeface.heavy(holder.title);
            // The gradient is posted until the title has a height. At bind time the view is often
            // not yet attached, so startHeroFloat returns early and onViewAttachedToWindow starts
            // the loop.
            applyTitleGradient(holder.title);
            startHeroFloat(holder.illust);
        }

        @Override
        public void onViewRecycled(Holder holder) {
            // Cancelling stops the float chain, because withEndAction actions run only when an
            // animation ends normally. Resetting the translation lets the reused view start at
            // rest.
            holder.illust.animate().cancel();
            holder.illust.setTranslationY(0f);
        }

        @Override
        public void onViewAttachedToWindow(Holder holder) {
            // A recycled or re-attached page restarts its float here, because startHeroFloat does
            // nothing for a detached view.
            super.onViewAttachedToWindow(holder);
            // The float loop needs an attached view, so it starts (or resumes) here.
            startHeroFloat(holder.illust);
        }

        /** Vertical green-to-text-colour gradient on the title. */
        private void applyTitleGradient(TextView title) {
            // Posted so it runs after layout, when the height is known. If the height is still 0
            // no shader is set and the title keeps its plain text colour. The gradient runs from
            // the green at y = 0 to the text colour at y = h, clamped beyond.
            title.post(() -> {
                int h = title.getHeight();
                if (h <= 0) return;
                int top = ContextCompat.getColor(IntroActivity.this, R.color.home_light_green);
                int bottom = ContextCompat.getColor(IntroActivity.this, R.color.home_light_text);
                title.getPaint().setShader(new LinearGradient(
                        0, 0, 0, h, top, bottom, Shader.TileMode.CLAMP));
                title.invalidate();
            });
        }

        /** Gentle, endless float — purely decorative motion for the illustration. */
        private void startHeroFloat(View hero) {
            // One cycle rises to -10 px over 2200 ms, then moves to +8 px over another 2200 ms,
            // then restarts, for 4400 ms in total. Each leg checks isFinishing and attachment
            // again, so detaching the page or finishing the activity ends the loop. The cancel at
            // the start keeps calls from bind and attach from running two chains.
            if (isFinishing() || !hero.isAttachedToWindow()) return;
            hero.animate().cancel();
            hero.setTranslationY(0f);
            hero.animate()
                    .translationY(-10f)
                    .setDuration(2200)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withEndAction(() -> {
                        // Re-checked because the view can detach or the activity finish during the
                        // first 2200 ms leg.
                        if (isFinishing() || !hero.isAttachedToWindow()) return;
                        hero.animate()
                                .translationY(8f)
                                .setDuration(2200)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .withEndAction(() -> startHeroFloat(hero))
                                .start();
                    })
                    .start();
        }

        @Override
        public int getItemCount() {
            // Fixed at SLIDE_COUNT; the three resource arrays must have at least this many
            // entries.
            return SLIDE_COUNT;
        }

        /**
         * The four views are looked up once per inflation. onBindViewHolder assumes every one of
         * these ids exists in the slide layout.
         */
        final class Holder extends RecyclerView.ViewHolder {
            final ImageView illust;
            final TextView kicker, title, desc;

            Holder(View itemView) {
                super(itemView);
                illust = itemView.findViewById(R.id.intro_illust);
                kicker = itemView.findViewById(R.id.intro_kicker);
                title = itemView.findViewById(R.id.intro_title);
                desc = itemView.findViewById(R.id.intro_desc);
            }
        }
    }

    /**
     * Sends one GET to ServerUrls.URL + "initial-data?versionCode=" + versionCode. The URL is
     * built when this method runs, so a new base URL stored by the response affects only later
     * requests.
     */
    public void getInitial() {
        StringRequest getRequest = new StringRequest(Request.Method.GET, ServerUrls.URL + "initial-data?versionCode=" + versionCode,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Logs the raw body before parsing.
                        Log.d("see stat", response + " -");
                        try {
                            // "content" is read before "status". A body that is not valid JSON or
                            // has no "content" object ends in the catch with nothing stored.
                            // Settings are applied only when the status string is exactly "200".
                            JSONObject responseObj = new JSONObject(response);
                            JSONObject content = responseObj.getJSONObject("content");
                            String officialStat = responseObj.getString("status");
                            if (officialStat.compareTo("200") == 0) {
                                // Apply the ad configuration from the response.
                                AdsConfig.apply(content);

                                // These eleven keys are read with no has() check, so each must be
                                // present. A missing or unreadable one throws, skips every later
                                // key and the base-URL update, and keeps whatever was written
                                // before it.
                                AppController.getInstance().getPrefManger().setVersion(content.getString("appVersion"));
                                AppController.getInstance().getPrefManger().setReqVersion(content.getString("updateRequire"));
                                AppController.getInstance().getPrefManger().setUpdateRequire(content.getString("forceUpdateRequier"));
                                AppController.getInstance().getPrefManger().setSupportUrl(content.getString("supportUrl"));
                                AppController.getInstance().getPrefManger().setInviteCoin(content.getString("inviteCoin"));
                                AppController.getInstance().getPrefManger().setReachNeededInvite(content.getString("reachNeededInvite"));
                                AppController.getInstance().getPrefManger().setInviteText(content.getString("inviteText"));
                                AppController.getInstance().getPrefManger().setTelegramID(content.getString("telegramID"));
                                AppController.getInstance().getPrefManger().setInstagramID(content.getString("instagramID"));
                                AppController.getInstance().getPrefManger().setDollarPrice(content.getInt("dollarPrice"));
                                AppController.getInstance().getPrefManger().setBlockIranIp(content.getInt("blockIranIp"));

                                // From here most keys are optional. An absent key leaves the
                                // previously stored preference untouched rather than clearing it.
                                if (content.has("comingsoonImage")) {
                                    AppController.getInstance().getPrefManger().setComingsoonImage(content.getString("comingsoonImage"));
                                }
                                if (content.has("comingsoonText")) {
                                    AppController.getInstance().getPrefManger().setComingsoonText(content.getString("comingsoonText"));
                                }

                                if (content.has("vipTextWithoutVideo")) {
                                    AppController.getInstance().getPrefManger().setVipTextWithoutVideo(content.getString("vipTextWithoutVideo"));
                                }

                                if (content.has("vipText")) {
                                    AppController.getInstance().getPrefManger().setVipText(content.getString("vipText"));
                                }

                                // Optional integers use getInt. A key that is present but not
                                // readable as a number throws and ends processing at that point.
                                if (content.has("reviewMin")) {
                                    AppController.getInstance().getPrefManger().setReviewMin(content.getInt("reviewMin"));
                                }

                                if (content.has("voteMinCoins")) {
                                    AppController.getInstance().getPrefManger().setMinCoin(content.getInt("voteMinCoins"));
                                }

                                if (content.has("voteMaxCoins")) {
                                    AppController.getInstance().getPrefManger().setMaxCoin(content.getInt("voteMaxCoins"));
                                }

                                // optBoolean with a false default stores false for a value that is
                                // present but not a boolean, instead of throwing.
                                if (content.has("dailyPredictionV2Enabled")) {
                                    AppController.getInstance().getPrefManger().setDailyPredictionV2Enabled(
                                            content.optBoolean("dailyPredictionV2Enabled", false));
                                }

                                if (content.has("voteTotalSelection")) {
                                    AppController.getInstance().getPrefManger().setSection(content.getInt("voteTotalSelection"));
                                }
                                if (content.has("voteWinnerRewardPercent")) {
                                    AppController.getInstance().getPrefManger().setWinPercent(content.getInt("voteWinnerRewardPercent"));
                                }
                                if (content.has("voteDescription")) {
                                    AppController.getInstance().getPrefManger().setVoteDesc(content.getString("voteDescription"));
                                }

                                //hourVote
                                if (content.has("hourlyVoteMinCoins")) {
                                    // Hourly counterparts of the vote keys above, stored through
                                    // their own setters.
                                    AppController.getInstance().getPrefManger().setHourlyMinCoin(content.getInt("hourlyVoteMinCoins"));
                                }

                                if (content.has("hourlyVoteMaxCoins")) {
                                    AppController.getInstance().getPrefManger().setHourlyMaxCoin(content.getInt("hourlyVoteMaxCoins"));
                                }

                                if (content.has("hourlyVoteTotalSelection")) {
                                    AppController.getInstance().getPrefManger().setHourlySection(content.getInt("hourlyVoteTotalSelection"));
                                }

                                if (content.has("hourlyVoteWinnerRewardPercent")) {
                                    AppController.getInstance().getPrefManger().setHourlyWinPercent(content.getInt("hourlyVoteWinnerRewardPercent"));
                                }

                                if (content.has("hourlyVoteDescription")) {
                                    AppController.getInstance().getPrefManger().setHourVoteDesc(content.getString("hourlyVoteDescription"));
                                }
                                //---------------------------------------------------------------------
                                if (content.has("haveInsideNewsAd")) {
                                    // The news-ad keys come in pairs, each with an "Hourly"
                                    // variant stored separately.
                                    AppController.getInstance().getPrefManger().setHaveAdInsideNews(content.getInt("haveInsideNewsAd"));
                                }
                                if (content.has("haveInsideNewsAdHourly")) {
                                    AppController.getInstance().getPrefManger().setHaveAdInsideNewsHourly(content.getInt("haveInsideNewsAdHourly"));
                                }
                                if (content.has("insideNewsAdUrl")) {
                                    AppController.getInstance().getPrefManger().setInsideNewsAdUrl(content.getString("insideNewsAdUrl"));
                                }
                                if (content.has("insideNewsAdUrlHourly")) {
                                    AppController.getInstance().getPrefManger().setInsideNewsAdUrlHourly(content.getString("insideNewsAdUrlHourly"));
                                }
                                if (content.has("insideNewsAdImage")) {
                                    AppController.getInstance().getPrefManger().setInsideNewsAdImage(content.getString("insideNewsAdImage"));
                                }
                                if (content.has("insideNewsAdImageHourly")) {
                                    AppController.getInstance().getPrefManger().setInsideNewsAdImageHourly(content.getString("insideNewsAdImageHourly"));
                                }
                                if (content.has("insideNewsAdType")) {
                                    AppController.getInstance().getPrefManger().setInsideNewsAdType(content.getString("insideNewsAdType"));
                                }
                                if (content.has("insideNewsAdTypeHourly")) {
                                    AppController.getInstance().getPrefManger().setInsideNewsAdTypeHourly(content.getString("insideNewsAdTypeHourly"));
                                }
                                //googleAd
                                if (content.has("useGoogleAd")) {
                                    // Stored as an integer flag, not a boolean.
                                    AppController.getInstance().getPrefManger().setUseGoogleAd(content.getInt("useGoogleAd"));
                                }

                                if (content.has("showViewCountNews")) {
                                    AppController.getInstance().getPrefManger().setShowViewCountNews(content.getInt("showViewCountNews"));
                                }
                                if (content.has("referrerText")) {
                                    AppController.getInstance().getPrefManger().setReferrerText(content.getString("referrerText"));
                                }
                                if (content.has("referrerMode")) {
                                    AppController.getInstance().getPrefManger().setReferrerMode(content.getString("referrerMode"));
                                }
                                if (content.has("gemHelpText")) {
                                    AppController.getInstance().getPrefManger().setGemHelpText( content.getString("gemHelpText"));
                                }
                                if (content.has("getSpinnerWithoutVideo")) {
                                    AppController.getInstance().getPrefManger().setSpinnerWithoutVideo( content.getString("getSpinnerWithoutVideo"));
                                }
                                if (content.has("backupApiUrl")) {
                                    AppController.getInstance().getPrefManger().setBackupApiUrl( content.getString("backupApiUrl"));
                                }

                                if (content.has("startappId")) {
                                    AppController.getInstance().getPrefManger().setStartappId( content.getString("startappId"));
                                }

                                // Welcome announcement settings.
                                WelcomeAnnouncement.applyFromJson(content);

                                // App update settings.
                                AppUpdate.applyFromJson(content);

                                // The two calls just above receive the whole content object and
                                // read their own keys from it. Processing then continues with the
                                // optional keys below.
                                if (content.has("likeRandomReward")) {
                                    AppController.getInstance().getPrefManger().setLikeRandomReward( content.getString("likeRandomReward"));
                                }

                                if (content.has("referrerText")) {
                                    AppController.getInstance().getPrefManger().setReferrerText( content.getString("referrerText"));
                                }

                                if (content.has("referrerMode")) {
                                    AppController.getInstance().getPrefManger().setReferrerMode( content.getString("referrerMode"));
                                }

                                if (content.has("showGoogleLoginInFa")) {
                                    AppController.getInstance().getPrefManger().setShowGoogleLoginInFa( content.getString("showGoogleLoginInFa"));
                                }

                                if (content.has("canChangeLang")) {
                                    AppController.getInstance().getPrefManger().setCanChangeAppLang( content.getString("canChangeLang"));
                                }
                                // Language selector visibility; defaults to "yes".
                                if (content.has("canSelectLang")) {
                                    // Read with optString and a "yes" fallback once has() has
                                    // confirmed the key.
                                    AppController.getInstance().getPrefManger().setCanSelectLang(
                                            content.optString("canSelectLang", "yes"));
                                }
                                if (content.has("aboutUsText")) {
                                    AppController.getInstance().getPrefManger().setAboutusText( content.getString("aboutUsText"));
                                }
                                if (content.has("canChangeLangWithoutLogin")) {
                                    AppController.getInstance().getPrefManger().setCanChangeAppLangWithoutLogin( content.getString("canChangeLangWithoutLogin"));
                                }
                                if (content.has("freeAssetsNumber")) {
                                    AppController.getInstance().getPrefManger().setFreeAssetsNumber( content.getInt("freeAssetsNumber"));
                                }
                                if (content.has("maxAssetsNumber")) {
                                    AppController.getInstance().getPrefManger().setMaxAssetsNumber( content.getInt("maxAssetsNumber"));
                                }
                                if (content.has("isPortfoFree")) {
                                    // From here many flags use getBoolean. A value that cannot be
                                    // read as a boolean throws and ends processing for the
                                    // remaining keys.
                                    AppController.getInstance().getPrefManger().setIsPortfoFree(content.getBoolean("isPortfoFree") );
                                }

                                if (content.has("haveGemIconInToolbar")) {
                                    AppController.getInstance().getPrefManger().setIsHaveGemInToolbar(content.getBoolean("haveGemIconInToolbar") );
                                }
                                if (content.has("haveLeagueIconInToolbar")) {
                                    AppController.getInstance().getPrefManger().setIsHaveLeaugeInToolbar(content.getBoolean("haveLeagueIconInToolbar") );
                                }
                                if (content.has("toolbarLogo")) {
                                    AppController.getInstance().getPrefManger().setToolbarLogo(content.getString("toolbarLogo") );
                                }
                                if (content.has("toolbarLogoV2")) {
                                    AppController.getInstance().getPrefManger().setToolbarLogoV2(content.getString("toolbarLogoV2") );
                                }

                                if (content.has("haveAddLeagueFromCoinPage")) {
                                    AppController.getInstance().getPrefManger().setHaveAddLeagueFromCoinPage(content.getBoolean("haveAddLeagueFromCoinPage") );
                                }

                                if (content.has("maxRankInLeague")) {
                                    // Integer limits use getInt and follow the same rule: skipped
                                    // when absent, and processing ends when a value is unreadable.
                                    AppController.getInstance().getPrefManger().setMaxRankInLeague(content.getInt("maxRankInLeague") );
                                }

                                if (content.has("maxDeleteTransaction")) {
                                    AppController.getInstance().getPrefManger().setMaxDeleteTransaction(content.getInt("maxDeleteTransaction") );
                                }
                                if (content.has("maxAddUsd")) {
                                    AppController.getInstance().getPrefManger().setMaxAddUsd(content.getInt("maxAddUsd") );
                                }

                                if (content.has("maxDeleteText")) {
                                    AppController.getInstance().getPrefManger().setMaxDeleteText(content.getString("maxDeleteText") );
                                }

                                if (content.has("commissionText")) {
                                    AppController.getInstance().getPrefManger().setCommissionText(content.getString("commissionText") );
                                }

                                if (content.has("maxAddUsdText")) {
                                    AppController.getInstance().getPrefManger().setMaxAddUsdText(content.getString("maxAddUsdText") );
                                }

                                if (content.has("showLeagueWithdraw")) {
                                    AppController.getInstance().getPrefManger().setShowLeagueWithdraw(content.getBoolean("showLeagueWithdraw") );
                                }

                                if (content.has("showStickyAd")) {
                                    AppController.getInstance().getPrefManger().setShowStickyAd(content.getBoolean("showStickyAd") );
                                }

                                if (content.has("leagueHelpText")) {
                                    AppController.getInstance().getPrefManger().setLeagueHelpText(content.getString("leagueHelpText") );
                                }
                                if (content.has("leagueHelpArticle")) {
                                    AppController.getInstance().getPrefManger().setLeagueHelpArticle(content.getString("leagueHelpArticle") );
                                }
                                if (content.has("canDeleteTrades")) {
                                    AppController.getInstance().getPrefManger().setCanDeleteTrades(content.getBoolean("canDeleteTrades") );
                                }
                                if (content.has("withdrawLeagueCondition")) {
                                    AppController.getInstance().getPrefManger().setWithdrawLeagueCondition(content.getString("withdrawLeagueCondition") );
                                }

                                // String and boolean keys in this block are each stored only when
                                // present.
                                if (content.has("tradingGameId")) {
                                    AppController.getInstance().getPrefManger().setTradingGameId(content.getString("tradingGameId") );
                                }
                                if (content.has("tradingWithdrawText")) {
                                    AppController.getInstance().getPrefManger().setTradingWithdrawText(content.getString("tradingWithdrawText") );
                                }
                                if (content.has("showHistoryTrade")) {
                                    AppController.getInstance().getPrefManger().setShowHistoryTrade(content.getBoolean("showHistoryTrade") );
                                }
                                if (content.has("showVideoAdInMyket")) {
                                    AppController.getInstance().getPrefManger().setShowVideoAdInMyket(content.getBoolean("showVideoAdInMyket") );
                                }
                                if (content.has("showVideoGemInMyket")) {
                                    AppController.getInstance().getPrefManger().setShowVideoGemInMyket(content.getBoolean("showVideoGemInMyket") );
                                }
                                if (content.has("spinnerWithVideoInMyket")) {
                                    AppController.getInstance().getPrefManger().setSpinnerWithVideoInMyket(content.getBoolean("spinnerWithVideoInMyket") );
                                }
                                if (content.has("showVideoAdInBazar")) {
                                    AppController.getInstance().getPrefManger().setShowVideoAdInBazar(content.getBoolean("showVideoAdInBazar") );
                                }
                                if (content.has("showVideoGemInBazar")) {
                                    AppController.getInstance().getPrefManger().setShowVideoGemInBazar(content.getBoolean("showVideoGemInBazar") );
                                }
                                if (content.has("showAdsBetweenPageInMyket")) {
                                    AppController.getInstance().getPrefManger().setShowAdsBetweenPageInMyket(content.getBoolean("showAdsBetweenPageInMyket") );
                                }
                                if (content.has("showAdsBetweenPageInBazar")) {
                                    AppController.getInstance().getPrefManger().setShowAdsBetweenPageInBazar(content.getBoolean("showAdsBetweenPageInBazar") );
                                }
                                if (content.has("dailyPredictHelpFa")) {
                                    AppController.getInstance().getPrefManger().setDailyPredictHelpFa(content.getString("dailyPredictHelpFa") );
                                }
                                if (content.has("dailyPredictHelpEn")) {
                                    AppController.getInstance().getPrefManger().setDailyPredictHelpEn(content.getString("dailyPredictHelpEn") );
                                }
                                if (content.has("dailyPredictHelpFa2")) {
                                    AppController.getInstance().getPrefManger().setDailyPredictHelpFa2(content.getString("dailyPredictHelpFa2") );
                                }
                                if (content.has("hourlyPredictHelpFa")) {
                                    AppController.getInstance().getPrefManger().setHourlyPredictHelpFa(content.getString("hourlyPredictHelpFa") );
                                }

                                // Buy-button settings: two visibility flags, then text,
                                // description, image, link and an integer rank threshold.
                                if (content.has("haveBuyButtonMain")) {
                                    AppController.getInstance().getPrefManger().setHaveBuyButtonMain(content.getBoolean("haveBuyButtonMain") );
                                }
                                if (content.has("haveBuyButton")) {
                                    AppController.getInstance().getPrefManger().setHaveBuyButton(content.getBoolean("haveBuyButton") );
                                }
                                if (content.has("buyButtonText")) {
                                    AppController.getInstance().getPrefManger().setBuyButtonText(content.getString("buyButtonText") );
                                }
                                if (content.has("buyButtonDesc")) {
                                    AppController.getInstance().getPrefManger().setBuyButtonDesc(content.getString("buyButtonDesc") );
                                }
                                if (content.has("buyButtonImage")) {
                                    AppController.getInstance().getPrefManger().setBuyButtonImage(content.getString("buyButtonImage") );
                                }
                                if (content.has("buyButtonLink")) {
                                    AppController.getInstance().getPrefManger().setBuyButtonLink(content.getString("buyButtonLink") );
                                }
                                if (content.has("maxRankBuyButtonShow")) {
                                    AppController.getInstance().getPrefManger().setMaxRankBuyButtonShow(content.getInt("maxRankBuyButtonShow") );
                                }
                                if (content.has("unavailableCoin")) {
                                    AppController.getInstance().getPrefManger().setUnavailableCoins(content.getString("unavailableCoin") );
                                }
                                // Boolean flag, stored only when present.
                                if (content.has("showSignalButtonBottombar")) {
                                    AppController.getInstance().getPrefManger().setShowSignalButtonBottombar(content.getBoolean("showSignalButtonBottombar") );
                                }

                                if (content.has("supportVipUrl")) {
                                    AppController.getInstance().getPrefManger().setSupportUrlVip(content.getString("supportVipUrl") );
                                }

                                if (content.has("vipRebuyText")) {
                                    AppController.getInstance().getPrefManger().setVipRebuyText(content.getString("vipRebuyText") );
                                }
                                if (content.has("vipRebuyButton")) {
                                    AppController.getInstance().getPrefManger().setVipRebuyButton(content.getString("vipRebuyButton") );
                                }
                                // Signal description texts, icon and news id, stored as strings
                                // when present.
                                if (content.has("signalDescriptionTitle")) {
                                    AppController.getInstance().getPrefManger().setSignalDescriptionTitle(content.getString("signalDescriptionTitle") );
                                }
                                if (content.has("signalDescriptionSubTitle")) {
                                    AppController.getInstance().getPrefManger().setSignalDescriptionSubTitle(content.getString("signalDescriptionSubTitle") );
                                }
                                if (content.has("signalDescriptionIcon")) {
                                    AppController.getInstance().getPrefManger().setSignalDescriptionIcon(content.getString("signalDescriptionIcon") );
                                }
                                if (content.has("signalDescriptionNewsId")) {
                                    AppController.getInstance().getPrefManger().setSignalDescriptionNewsId(content.getString("signalDescriptionNewsId") );
                                }

                                // Risk title, subtitle, icon and three step texts. The
                                // "signalSpot..." block below repeats them for the spot variant
                                // under separate setters.
                                if (content.has("signalRiskTitle")) {
                                    AppController.getInstance().getPrefManger().setSignalRiskTitle(content.getString("signalRiskTitle") );
                                }
                                if (content.has("signalRiskSubTitle")) {
                                    AppController.getInstance().getPrefManger().setSignalRiskSubTitle(content.getString("signalRiskSubTitle") );
                                }
                                if (content.has("signalRiskIcon")) {
                                    AppController.getInstance().getPrefManger().setSignalRiskIcon(content.getString("signalRiskIcon") );
                                }

                                if (content.has("signalRiskStep1")) {
                                    AppController.getInstance().getPrefManger().setSignalRiskStep1(content.getString("signalRiskStep1") );
                                }
                                if (content.has("signalRiskStep2")) {
                                    AppController.getInstance().getPrefManger().setSignalRiskStep2(content.getString("signalRiskStep2") );
                                }
                                if (content.has("signalRiskStep3")) {
                                    AppController.getInstance().getPrefManger().setSignalRiskStep3(content.getString("signalRiskStep3") );
                                }




                                // Spot-variant risk texts, each independent of the non-spot values
                                // above.
                                if (content.has("signalSpotRiskTitle")) {
                                    AppController.getInstance().getPrefManger().setSpotSignalRiskTitle(content.getString("signalSpotRiskTitle") );
                                }
                                if (content.has("signalSpotRiskSubTitle")) {
                                    AppController.getInstance().getPrefManger().setSpotSignalRiskSubTitle(content.getString("signalSpotRiskSubTitle") );
                                }
                                if (content.has("signalSpotRiskIcon")) {
                                    AppController.getInstance().getPrefManger().setSpotSignalRiskIcon(content.getString("signalSpotRiskIcon") );
                                }

                                if (content.has("signalSpotRiskStep1")) {
                                    AppController.getInstance().getPrefManger().setSpotSignalRiskStep1(content.getString("signalSpotRiskStep1") );
                                }
                                if (content.has("signalSpotRiskStep2")) {
                                    AppController.getInstance().getPrefManger().setSpotSignalRiskStep2(content.getString("signalSpotRiskStep2") );
                                }
                                if (content.has("signalSpotRiskStep3")) {
                                    AppController.getInstance().getPrefManger().setSpotSignalRiskStep3(content.getString("signalSpotRiskStep3") );
                                }




                                if (content.has("step1Percent")) {
                                    // Doubles are narrowed to float before storing; a value of 2.5
                                    // is stored as 2.5f.
                                    AppController.getInstance().getPrefManger().setStep1Percent((float) content.getDouble("step1Percent") );
                                }
                                if (content.has("step2Percent")) {
                                    AppController.getInstance().getPrefManger().setStep2Percent((float) content.getDouble("step2Percent") );
                                }
                                if (content.has("step3Percent")) {
                                    AppController.getInstance().getPrefManger().setStep3Percent((float) content.getDouble("step3Percent") );
                                }

                                // Spot counterparts of the three step percentages, narrowed to
                                // float the same way.
                                if (content.has("step1SpotPercent")) {
                                    AppController.getInstance().getPrefManger().setStep1SpotPercent((float) content.getDouble("step1SpotPercent") );
                                }
                                if (content.has("step2SpotPercent")) {
                                    AppController.getInstance().getPrefManger().setStep2SpotPercent((float) content.getDouble("step2SpotPercent") );
                                }
                                if (content.has("step3SpotPercent")) {
                                    AppController.getInstance().getPrefManger().setStep3SpotPercent((float) content.getDouble("step3SpotPercent") );
                                }

                                // Footer text for signals, stored only when present.
                                if (content.has("signalFooterText")) {
                                    AppController.getInstance().getPrefManger().setSignalFooterText(content.getString("signalFooterText") );
                                }

                                // The three display flags below use getBoolean and are stored only
                                // when present.
                                if (content.has("showSpotSignal")) {
                                    AppController.getInstance().getPrefManger().setShowSpotSignal(content.getBoolean("showSpotSignal") );
                                }

                                if (content.has("showSignalId")) {
                                    AppController.getInstance().getPrefManger().setShowSignalId(content.getBoolean("showSignalId") );
                                }

                                if (content.has("showTargetResult")) {
                                    AppController.getInstance().getPrefManger().setShowTargetResult(content.getBoolean("showTargetResult") );
                                }

                                // Club help title and text, stored as strings when present.
                                if (content.has("clubHelpTitle")) {
                                    AppController.getInstance().getPrefManger().setClubHelpTitle(content.getString("clubHelpTitle") );
                                }
                                if (content.has("clubHelpText")) {
                                    AppController.getInstance().getPrefManger().setClubHelpText(content.getString("clubHelpText") );
                                }

                                // Text, image and id for the first-time help that finishIntro
                                // queues through setPendingFirstTimeHelp.
                                if (content.has("firstTimeHelpText")) {
                                    AppController.getInstance().getPrefManger().setFirstTimeHelpText(content.getString("firstTimeHelpText") );
                                }
                                if (content.has("firstTimeHelpImage")) {
                                    AppController.getInstance().getPrefManger().setFirstTimeHelpImage(content.getString("firstTimeHelpImage") );
                                }

                                if (content.has("firstTimeHelpId")) {
                                    AppController.getInstance().getPrefManger().setFirstTimeHelpId(content.getString("firstTimeHelpId") );
                                }

                                // Stored only when present; an earlier value stays otherwise.
                                if (content.has("googleClientId")) {
                                    AppController.getInstance().getPrefManger().setGoogleClientId(content.getString("googleClientId") );
                                }

                                // Runs only when the key is present and true. It logs out, then
                                // blanks each identity and token field with an empty string. After
                                // this block the required "apiUrl" replaces ServerUrls.URL; it is
                                // read last, so the base URL changes only when every earlier read
                                // succeeded.
                                if (content.has("isUserBanned") && content.getBoolean("isUserBanned")) {
                                    //log out banned user-------------------------------------------------------------
                                    AppController.getInstance().getPrefManger().setLogout();
                                    AppController.getInstance().getPrefManger().setUserId("");
                                    AppController.getInstance().getPrefManger().setUserName("");
                                    AppController.getInstance().getPrefManger().setUserToken("");
                                    AppController.getInstance().getPrefManger().setRefreshToken("");
                                    AppController.getInstance().getPrefManger().setMobile("");
                                    AppController.getInstance().getPrefManger().setUserOwnRefCode("");
                                    AppController.getInstance().getPrefManger().setEmail("");
                                    AppController.getInstance().getPrefManger().setUserSetRefCode("");
                                    AppController.getInstance().getPrefManger().setUserCoinsInUsd("");
                                    AppController.getInstance().getPrefManger().setUserDaysInRows("");
                                }

                                //update api base url -------------------------------------------------------------
                                ServerUrls.URL = content.getString("apiUrl");
                            }
                        } catch (JSONException e) {
                        }

                    }
                }
                , new Response.ErrorListener() {
            // Only logs the error. No preference is changed, so values from any earlier successful
            // response remain in effect.
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                NetworkResponse nr = error.networkResponse;

            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley reads these headers when it sends the request, so the login state is
                // checked then. When logged in the user token is sent, otherwise the token from
                // getToken; both use the "Bearer " prefix.
                HashMap<String, String> headers = new HashMap<String, String>();
                if(AppController.getInstance().getPrefManger().getLogin()) {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                }else{
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                // The "local" header carries the stored app language.
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

                return headers;
            }
        };
        // Queued on the application-wide request queue. Volley delivers the listener callbacks on
        // the main thread.
        AppController.getInstance().addToRequestQueue(getRequest);
    }
}
