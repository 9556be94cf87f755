/*
 * Builds and drives the league signup bottom sheet. show fills in the title, the collapsible HTML
 * rules and a price line, and a signup tap then branches on the register type. "Sale" opens the
 * config's payment link in a browser, and "Gems" first checks the locally stored balance. Every
 * other type, including the "Free" default, posts a registration through Volley using the league
 * id the caller saved in prefs. A successful response updates the stored gem balance and closes
 * the sheet. The caller's onSuccess runs from the sheet's dismiss listener, or directly after a
 * successful register once that listener is cleared.
 */
package app.prinenix.view.preview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LeagueCopy;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.FuturesConfig;
import app.prinenix.view.dialog.CustomProgressDialog;
import app.prinenix.view.dialog.NotEnoughGemDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signup bottom sheet for the trading league
 * (free/sale/gems registration, expandable rules).
 */
public final class FuturesSignupDialog {

    private FuturesSignupDialog() {}

    public static void show(Activity activity, FuturesConfig cfg, @Nullable Runnable onSuccess) {
        if (activity == null || cfg == null) return;

        BottomSheetDialog dialog = DsBottomSheet.create(activity);
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_futures_signup, null);
        Ltr.mirror(view);
        dialog.setContentView(view);

        String title = LeagueCopy.signupTitle(cfg.signupTitle);
        String subtitle = LeagueCopy.signupSubtitle(cfg.signupSubtitle);
        text(view, R.id.fs_title, title);
        setOrHide(view, R.id.fs_subtitle, subtitle);

        // Expandable rules
        TextView rulesBody = view.findViewById(R.id.fs_rules_body);
        View rulesArrow = view.findViewById(R.id.fs_rules_arrow);
        View rulesHeader = view.findViewById(R.id.fs_rules_header);
        View rulesCard = view.findViewById(R.id.fs_rules_card);
        // Rules text is trimmed and passed through LeagueCopy.contestHtml, and an empty result
        // hides the whole rules card.
        String rulesSrc = cfg.rules == null ? "" : LeagueCopy.contestHtml(cfg.rules.trim());
        if (rulesSrc.isEmpty()) {
            if (rulesCard != null) rulesCard.setVisibility(View.GONE);
        } else {
            rulesBody.setText(Html.fromHtml(rulesSrc, Html.FROM_HTML_MODE_COMPACT));
            rulesHeader.setOnClickListener(v -> {
                // The body's current visibility is the only toggle state. Tapping a hidden body
                // shows it and turns the arrow to 180 degrees over 160 ms; tapping again hides it
                // and turns the arrow back.
                boolean expand = rulesBody.getVisibility() != View.VISIBLE;
                rulesBody.setVisibility(expand ? View.VISIBLE : View.GONE);
                if (rulesArrow != null) {
                    rulesArrow.animate().rotation(expand ? 180f : 0f).setDuration(160).start();
                }
            });
        }

        TextView price = view.findViewById(R.id.fs_price);
        TextView priceOld = view.findViewById(R.id.fs_price_old);
        MaterialButton btnSignup = view.findViewById(R.id.fs_btn_signup);

        // A null or empty register type counts as "Free", and any unrecognized type also takes the
        // free branches of bindPrice and onSignup.
        String type = cfg.registerType == null || cfg.registerType.isEmpty() ? "Free" : cfg.registerType;
        bindPrice(activity, type, cfg.registerCost, cfg.newPrice, price, priceOld, btnSignup);

        btnSignup.setOnClickListener(v -> onSignup(activity, dialog, cfg, type, onSuccess));
        view.findViewById(R.id.fs_btn_cancel).setOnClickListener(v -> dialog.dismiss());
        // Every dismissal runs onSuccess, including cancel, back and the Sale branch's dismiss, so
        // the callback also runs when the user closes the sheet without joining.
        dialog.setOnDismissListener(d -> {
            if (onSuccess != null) onSuccess.run();
        });
        dialog.show();
    }

    private static void bindPrice(Activity act, String type, int cost, int newPrice,
                                  TextView price, TextView priceOld,
                                  MaterialButton btn) {
        // The formatter shows no fraction digits and uses the default locale's grouping. For
        // example, a cost of 150000 becomes 150,000 under an English locale before it is passed to
        // PersianNum.fa.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(0);
        if ("Gems".equalsIgnoreCase(type)) {
            // Gem prices skip the formatter and show the raw count.
            price.setText(PersianNum.fa(cost + Lang.t(" جم", " gems")));
            btn.setText(Lang.t("ثبت‌نام با ", "Join for ") + PersianNum.fa(cost)
                    + Lang.t(" جم", " gems"));
        } else if ("Sale".equalsIgnoreCase(type)) {
            // A sale with no positive new price shows the register cost alone. Otherwise the cost
            // is struck through as the old price and newPrice becomes the amount paid: cost 200000
            // with newPrice 150000 makes the button show the 150000 figure.
            if (newPrice <= 0) {
                priceOld.setVisibility(View.GONE);
                price.setText(PersianNum.fa(df.format((long) cost) + Lang.t(" تومان", " IRT")));
                btn.setText(Lang.t("پرداخت ", "Pay ")
                        + PersianNum.fa(df.format((long) cost))
                        + Lang.t(" تومان", " IRT"));
            } else {
                priceOld.setVisibility(View.VISIBLE);
                priceOld.setText(PersianNum.fa(df.format((long) cost)
                        + Lang.t(" تومان", " IRT")));
                priceOld.setPaintFlags(priceOld.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
                price.setText(PersianNum.fa(df.format((long) newPrice)
                        + Lang.t(" تومان", " IRT")));
                btn.setText(Lang.t("پرداخت ", "Pay ")
                        + PersianNum.fa(df.format((long) newPrice))
                        + Lang.t(" تومان", " IRT"));
            }
        } else {
            price.setText(Lang.t("رایگان", "Free"));
            btn.setText(Lang.t("ثبت‌نام", "Join"));
        }
    }

    private static void onSignup(Activity activity, BottomSheetDialog dialog,
                                 FuturesConfig cfg, String type, @Nullable Runnable onSuccess) {
        if ("Sale".equalsIgnoreCase(type)) {
            // Dismissing here fires the dismiss listener from show, so onSuccess runs before the
            // browser opens, whether or not a payment follows.
            dialog.dismiss();
            String url = cfg.registerLink == null ? "" : cfg.registerLink;
            if (!url.isEmpty()) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                Toasty.warning(activity, Lang.t("لینک پرداخت در دسترس نیست",
                        "The payment link is unavailable"), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The gem check uses only the cached balance. A balance of 40 against a cost of 50 opens
        // NotEnoughGemDialog and leaves the sheet open.
        if ("Gems".equalsIgnoreCase(type) && readUserGems() < cfg.registerCost) {
            new NotEnoughGemDialog(activity, Lang.t(
                    "مقدار جم کافی برای ثبت‌نام در لیگ تریدی را ندارید. پس از افزایش موجودی دوباره اقدام کنید.",
                    "You don't have enough gems to join the trading league. Top up and try again.")).show();
            return;
        }
        joinGame(activity, dialog, cfg, type, onSuccess);
    }

    /** User's current gem balance from prefs (0 if unknown, treated as not enough). */
    private static int readUserGems() {
        try {
            // A missing or non-numeric stored value makes parseInt throw, and the catch turns that
            // into 0.
            return Integer.parseInt(AppController.getInstance().getPrefManger().getUserGems());
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * After a gem-paid registration, stores the new balance in prefs. Prefers a balance
     * the server returns in the register response; otherwise decrements locally.
     */
    private static void applyGemsAfterRegister(@Nullable JSONObject data, String type, int cost) {
        if (data == null || !"Gems".equalsIgnoreCase(type)) return;
        // "userGems" is preferred over "gems". If both are absent, the cost is subtracted locally:
        // a stored 120 with cost 50 becomes "70". When the cost is zero or the stored balance is
        // below it, the prefs stay unchanged.
        String serverGems = data.optString("userGems", data.optString("gems", ""));
        if (!serverGems.isEmpty()) {
            AppController.getInstance().getPrefManger().setUserGems(serverGems);
            return;
        }
        int current = readUserGems();
        if (cost > 0 && current >= cost) {
            AppController.getInstance().getPrefManger().setUserGems(String.valueOf(current - cost));
        }
    }

    private static void joinGame(Activity activity, BottomSheetDialog dialog,
                                 FuturesConfig cfg, String type, @Nullable Runnable onSuccess) {
        CustomProgressDialog progress = new CustomProgressDialog(activity);
        // Both response handlers dismiss this progress dialog first and ignore any exception
        // thrown by dismiss.
        progress.show();
        StringRequest req = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "trading-game/register",
                response -> {
                    try {
                        progress.dismiss();
                    } catch (Exception ignored) {}
                    try {
                        JSONObject jo = new JSONObject(response);
                        // Success is judged by the body's status field being the string "200", not
                        // by the HTTP code. Any other status only shows an error toast and keeps
                        // the sheet open for another try.
                        if ("200".equals(jo.optString("status"))) {
                            // The dismiss listener is cleared before closing the sheet, so onSuccess
                            // runs only once, below.
                            dialog.setOnDismissListener(null);
                            dialog.dismiss();
                            JSONObject data = jo.optJSONObject("content");
                            // This runs before onSuccess, so the callback already sees the updated
                            // gem balance.
                            applyGemsAfterRegister(data, type, cfg.registerCost);
                            String result = data == null ? ""
                                    : data.optString("result", "");
                            // A non-empty result string from the server replaces the default
                            // success message.
                            Toasty.success(activity, result.isEmpty()
                                            ? Lang.t("ثبت‌نام شما با موفقیت انجام شد", "You have joined successfully")
                                            : result,
                                    Toast.LENGTH_LONG).show();
                            if (onSuccess != null) onSuccess.run();
                        } else {
                            Toasty.error(activity, Lang.t("ثبت‌نام کامل نشد", "Sign-up did not complete"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toasty.error(activity, Lang.t("پاسخ سرور نامعتبر بود", "The server response was invalid"),
                                Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    VolleyLog.d("FuturesSignup", "Error: " + error.getMessage());
                    try { progress.dismiss(); } catch (Exception ignored) {}
                    NetworkResponse netRes = error.networkResponse;
                    // Only server errors that carry a body are parsed. The bytes are decoded with
                    // the charset from the response headers, or UTF-8 if none is given, and
                    // status_text is shown. Any other error, or a body that fails to parse, shows
                    // the generic errorec string.
                    if (error instanceof ServerError && netRes != null) {
                        try {
                            String json = new String(netRes.data,
                                    HttpHeaderParser.parseCharset(netRes.headers, "utf-8"));
                            JSONObject obj = new JSONObject(json);
                            Toasty.warning(activity,
                                    obj.optString("status_text", Lang.t("خطا", "Error")),
                                    Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toasty.warning(activity, R.string.errorec, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toasty.warning(activity, R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // These values are read from prefs when Volley asks for headers, not when the
                // sheet opens.
                Map<String, String> h = new HashMap<>();
                h.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                h.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return h;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                // The league id comes from prefs, where FuturesRegisterUi.showSignupDialog writes
                // it before opening this sheet.
                p.put("tradingGameId", AppController.getInstance().getPrefManger().getLeagueId());
                return sanitizeParams(p);
            }
        };

        AppController.getInstance().addToRequestQueue(req);
    }

    private static Map<String, String> sanitizeParams(Map<String, String> params) {
        // Writing to an existing key only replaces its value, so the HashMap can be changed while
        // its entry set is iterated; null values become empty strings.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) params.put(entry.getKey(), "");
        }
        return params;
    }

    private static void text(View root, @IdRes int id, String value) {
        TextView tv = root.findViewById(id);
        if (tv != null) tv.setText(value);
    }

    private static void setOrHide(View root, @IdRes int id, @Nullable String value) {
        TextView tv = root.findViewById(id);
        if (tv == null) return;
        // Null, empty or whitespace-only text hides the view instead of leaving a blank line.
        if (value == null || value.trim().isEmpty()) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(value);
        }
    }
}
