/*
 * Builds LandingActivity's learn page in code and fills it from a landing-page request. bind
 * creates a scroll view with a back arrow, a title and a status line, then requests landing-page
 * with the intent's query, forcing name=learn when the query lacks it. The response, or its
 * content object when there is one, goes to LearnLanding.fromJson. render turns each component
 * into a card of texts, step rows, article rows and buttons. Taps go through open or openArticle.
 * destroy cancels the request by its tag.
 */
package app.prinenix.view.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.BannerNavigator;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.BannerModel;
import app.prinenix.model.LearnLanding;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The learn mode of LandingActivity: loads landing-page?{string} (default "name=learn") as a
 * LearnLanding and shows its components in payload order: kicker, title, subtitle, body, numbered
 * steps, article rows and the call-to-action buttons, each opening its action. Views are built in
 * code.
 */
public class LearnLandingBinder {

    /**
     * The request queue stores the request under this tag, so destroy can cancel the pending
     * landing request.
     */
    private static final String TAG = "learn-landing";

    private final LandingActivity activity;
    private LinearLayout list;
    private TextView status, toolbarTitle;
    /**
     * bind sets these from the dark-mode setting and render reuses them, so render must run after
     * bind.
     */
    private int textColor, mutedColor;

    public LearnLandingBinder(LandingActivity activity) {
        this.activity = activity;
    }

    public void bind() {
        PrefManager pref = AppController.getInstance().getPrefManger();
        boolean dark = pref.getIsDarkMode();
        textColor = activity.getResources().getColor(dark ? R.color.white : R.color.ds_text_primary);
        mutedColor = activity.getResources().getColor(dark ? R.color.whitee : R.color.ds_text_secondary);
        int pad = dp(16);

        ScrollView scroll = new ScrollView(activity);
        scroll.setBackgroundColor(activity.getResources().getColor(dark ? R.color.darkestGray : R.color.ds_surface));
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        scroll.addView(root);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // The back arrow points right in Persian and left otherwise; tapping it only finishes the
        // activity.
        TextView back = text(Lang.isFa() ? "→" : "←", 22, textColor);
        back.setPadding(0, 0, pad, 0);
        back.setOnClickListener(v -> activity.finish());
        bar.addView(back);
        Bundle extras = activity.getIntent().getExtras();
        // getString with a default returns that default for a missing or null value. The isEmpty
        // check below then also turns an empty title into the localized "Learn".
        String title = extras != null ? extras.getString("title", "") : "";
        toolbarTitle = text(TextUtils.isEmpty(title) ? Lang.t("آموزش", "Learn") : title, 20, textColor);
        bar.addView(toolbarTitle);
        root.addView(bar);

        status = text(Lang.t("در حال دریافت…", "Loading…"), 14, mutedColor);
        status.setPadding(0, pad, 0, pad);
        root.addView(status);
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        root.addView(list);
        activity.setContentView(scroll);

        String query = extras != null ? extras.getString("string", "") : "";
        // Any query without name=learn is replaced whole, so a string such as "name=prices" still
        // loads the learn page. A query that contains it, such as "name=learn&tag=x", is kept as
        // given.
        if (query == null || !query.contains("name=learn")) query = "name=learn";
        load(ServerUrls.URL + "landing-page?" + query);
    }

    private void load(String url) {
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response that arrives after the activity began finishing is dropped,
                        // so no views are touched on a closing screen.
                        if (activity.isFinishing()) return;
                        JSONObject content = response.optJSONObject("content");
                        render(LearnLanding.fromJson(content != null ? content : response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!activity.isFinishing()) status.setText(Lang.t("خطا در دریافت اطلاعات", "Could not load this page"));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                PrefManager pref = AppController.getInstance().getPrefManger();
                Map<String, String> h = new HashMap<>();
                // A logged-in user sends the user token and anyone else sends the general token,
                // both as a Bearer header; the local header carries the app language.
                h.put("Authorization", "Bearer " + (pref.getLogin() ? pref.getUserToken() : pref.getToken()));
                h.put("local", pref.getAppLang());
                return h;
            }
        };
        AppController.getInstance().addToRequestQueue(req, TAG);
    }

    private void render(LearnLanding landing) {
        if (!TextUtils.isEmpty(landing.title)) toolbarTitle.setText(landing.title);
        // The status line stays visible only when there are no components. Its text switches to
        // the empty message, replacing the loading text.
        status.setVisibility(landing.components.isEmpty() ? View.VISIBLE : View.GONE);
        status.setText(Lang.t("محتوایی برای نمایش نیست.", "Nothing to show yet."));
        // Clearing first means a second render replaces the cards instead of adding to them.
        list.removeAllViews();
        for (LearnLanding.Component c : landing.components) {
            LinearLayout card = new LinearLayout(activity);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setPadding(0, dp(12), 0, dp(12));
            if (!TextUtils.isEmpty(c.kicker)) card.addView(text(c.kicker, 12, mutedColor));
            if (!TextUtils.isEmpty(c.title)) {
                TextView t = text(TextUtils.isEmpty(c.emoji) ? c.title : c.emoji + " " + c.title, 18, textColor);
                t.setTypeface(null, Typeface.BOLD);
                card.addView(t);
            }
            if (!TextUtils.isEmpty(c.subtitle)) card.addView(text(c.subtitle, 14, mutedColor));
            if (!TextUtils.isEmpty(c.body)) card.addView(text(c.body, 14, textColor));
            for (final LearnLanding.Step s : c.steps) {
                // A positive step number shows as "3. Title", and zero or a negative number shows
                // as a bullet; a subtitle goes on its own line below.
                TextView row = text((s.step > 0 ? s.step + ". " : "• ") + s.title
                        + (TextUtils.isEmpty(s.subtitle) ? "" : "\n" + s.subtitle), 14, textColor);
                row.setPadding(0, dp(6), 0, dp(6));
                if (s.action != null) row.setOnClickListener(v -> open(s.action));
                card.addView(row);
            }
            for (final LearnLanding.Article a : c.items) {
                LinearLayout row = new LinearLayout(activity);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(0, dp(6), 0, dp(6));
                if (!TextUtils.isEmpty(a.image)) {
                    ImageView img = new ImageView(activity);
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(72), dp(48));
                    lp.setMargins(dp(6), 0, dp(6), 0);
                    row.addView(img, lp);
                    Glide.with(activity).load(a.image).into(img);
                }
                row.addView(text(a.title, 14, textColor), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                // Every article row gets a listener, but openArticle ignores an empty id, so
                // tapping a row without an id does nothing.
                row.setOnClickListener(v -> openArticle(a.id, a.title));
                card.addView(row);
            }
            if (c.seeAll != null) {
                TextView more = text(TextUtils.isEmpty(c.seeAllLabel) ? Lang.t("مشاهده همه", "See all") : c.seeAllLabel,
                        14, activity.getResources().getColor(R.color.ds_brand));
                more.setOnClickListener(v -> open(c.seeAll));
                card.addView(more);
            }
            // The whole card opens the component's action only when there is no main CTA, so the
            // card tap and the CTA button never both carry an action.
            if (c.action != null && c.cta == null) card.setOnClickListener(v -> open(c.action));
            // The main CTA and then the footer CTA are appended last, so their buttons sit below
            // the card's other rows.
            addCta(card, c.cta);
            addCta(card, c.footerCta);
            list.addView(card);
        }
    }

    private void addCta(LinearLayout card, final LearnLanding.Cta cta) {
        // A CTA without a label adds no button, even when it has an action.
        if (cta == null || TextUtils.isEmpty(cta.label)) return;
        Button b = new Button(activity);
        b.setText(TextUtils.isEmpty(cta.subtitle) ? cta.label : cta.label + "\n" + cta.subtitle);
        b.setAllCaps(false);
        if (cta.action != null) b.setOnClickListener(v -> open(cta.action));
        card.addView(b);
    }

    /**
     * A numeric type_id routes like a banner (1 link, 2 article, 3 list, 4 landing, 5 prices,
     * 7 VIP article); otherwise the type names the target: article/news, link/url, or a Home action.
     */
    private void open(LearnLanding.Action a) {
        // A positive typeId takes precedence over type. It is copied into a BannerModel, with name
        // used both as the external URL and as the internal string, and handed to BannerNavigator.
        if (a.typeId > 0) {
            BannerModel m = new BannerModel();
            m.setSlideTypeId(String.valueOf(a.typeId));
            m.setInternalId(a.articleId);
            m.setTitle(a.title);
            m.setExternalUrl(a.name);
            m.setInternalString(a.name);
            BannerNavigator.open(activity, m);
            return;
        }
        // A null type is treated as empty, and an empty type matches none of the branches, so
        // nothing opens.
        String type = a.type == null ? "" : a.type;
        if ("article".equals(type) || "news".equals(type)) {
            openArticle(a.articleId, a.title);
        } else if ("link".equals(type) || "url".equals(type)) {
            CustomTabs.openTab(activity, a.name);
        } else if (!type.isEmpty()) {
            HomeNavigator.open(activity, type);
        }
    }

    private void openArticle(String id, String title) {
        if (TextUtils.isEmpty(id)) return;
        Intent i = new Intent(activity, SingleNews.class);
        i.putExtra("id", id);
        i.putExtra("title", title);
        activity.startActivity(i);
    }

    /**
     * Cancels the request tagged with TAG; onResponse also checks isFinishing in case a response
     * arrives anyway.
     */
    public void destroy() {
        AppController.getInstance().cancelPendingRequests(TAG);
    }

    private TextView text(String s, int sp, int color) {
        TextView t = new TextView(activity);
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(color);
        return t;
    }

    /**
     * Converts dp to pixels and truncates the fraction. At density 2.75, 12 dp is 33 px and 6 dp
     * is 16.5, truncated to 16.
     */
    private int dp(int v) {
        return (int) (v * activity.getResources().getDisplayMetrics().density);
    }
}
