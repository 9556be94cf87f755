package app.prinenix.view.fragment;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.FuturesFormat;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.WithdrawActivity;
import app.prinenix.view.dialog.LoginDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.button.MaterialButton;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG;
    ConnectionDetector cd;

    // ---- Coin balance hero ----
    private TextView homeCoinBalance;
    private TextView homeCoinUsd;
    private MaterialButton homeConvertCta;
    private long coinShownValue = -1L;
    private ValueAnimator coinCountAnimator;

    // ---- League card (dynamic, fed by trading-game) ----
    private View homeLeagueStats;
    private TextView homeLeagueSubtitle;
    private TextView homeLeagueRank;
    private TextView homeLeaguePnl;
    private TextView homeLeagueCountdown;
    private TextView homeLeagueCountdownLabel;
    private View homeLeagueCountdownRow;
    private MaterialButton homeLeagueCta;
    private CountDownTimer leagueCountdownTimer;

    // ---- Onboarding ----
    private View homeOnboarding;
    private TextView homeStepCount;
    private View homeStepBar1, homeStepBar2, homeStepBar3;
    private View homeStep1Dot, homeStep2Dot, homeStep3Dot;
    private TextView homeStep1Text, homeStep2Text, homeStep3Text;

    /**
     * Returns until the views are bound. One try covers every step, so an exception in the balance
     * or USD line also skips the onboarding and league refresh below.
     */
    private void refreshHomeHero() {
        if (homeCoinBalance == null) return;
        try {
            long coins = parseCoins(AppController.getInstance().getPrefManger().getUserCoins());
            animateCoinBalance(coins);

            String usd = AppController.getInstance().getPrefManger().getUserCoinsInUsd();
            // A USD value of "0", blank or null falls back to the earn-coins hint instead of
            // showing "≈ 0".
            if (usd != null && usd.trim().length() != 0 && !usd.trim().equals("0")) {
                homeCoinUsd.setText(Lang.t("معادل ", "≈ ") + usd
                        + Lang.t(" دلار، آماده‌ی تبدیل به رمزارز", " USD, ready to convert to crypto"));
            } else {
                homeCoinUsd.setText(Lang.t(
                        "با شرکت در لیگ ترید، کوین رایگان بگیر و به رمزارز تبدیل کن",
                        "Join the trading league to earn free coins and convert them to crypto"));
            }
            updateCoinCta();

            bindOnboarding();
            loadLeagueCard();
        } catch (Exception e) {
            Log.d(TAG, "refreshHomeHero: " + e.getMessage());
        }
    }

    private void updateCoinCta() {
        if (homeConvertCta == null) return;
        boolean loggedIn = AppController.getInstance().getPrefManger().getLogin();
        long coins = parseCoins(AppController.getInstance().getPrefManger().getUserCoins());
        // The three branches here must match onCoinCtaClick: not logged in, then no coins, then
        // coins to convert.
        if (!loggedIn) {
            homeConvertCta.setText(Lang.t("ورود / ثبت‌نام", "Sign in / sign up"));
        } else if (coins <= 0) {
            homeConvertCta.setText(Lang.t("چطور کوین جمع کنم؟", "How do I collect coins?"));
        } else {
            homeConvertCta.setText(Lang.t("تبدیل به رمزارز", "Convert to crypto"));
        }
    }

    private void onCoinCtaClick() {
        try {
            boolean loggedIn = AppController.getInstance().getPrefManger().getLogin();
            long coins = parseCoins(AppController.getInstance().getPrefManger().getUserCoins());
            if (!loggedIn) {
                new LoginDialog(getActivity(),
                        Lang.t("برای جمع‌کردن کوین و تبدیل آن به رمزارز باید وارد حساب کاربری خود بشوید. اگر حساب نداری، رایگان بساز.",
                                "Sign in to collect coins and convert them to crypto. If you don't have an account, creating one is free.")).show();
            } else if (coins <= 0) {
                // With no coins the click switches the bottom pager to index 2 instead of opening
                // withdrawal.
                MainActivity.mBottomNavigationViewPager.setCurrentItem(2, true);
            } else {
                startActivity(new Intent(getActivity(), WithdrawActivity.class));
            }
        } catch (Exception e) {
            Log.d(TAG, "onCoinCtaClick: " + e.getMessage());
        }
    }

    /**
     * Every non-digit is stripped before parsing: "1,250" gives 1250, and "-5" gives 5 because the
     * sign is dropped. Null, empty, digit-free or overflowing input gives 0.
     */
    private long parseCoins(String s) {
        try {
            return Long.parseLong(s.trim().replaceAll("[^0-9]", ""));
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Counts the balance text up or down to target over 700 ms. coinShownValue is -1 until
     * something has been shown, so the first call counts up from 0.
     */
    private void animateCoinBalance(long target) {
        try {
            if (homeCoinBalance == null) return;
            if (coinShownValue == target) return;
            long from = coinShownValue < 0 ? 0 : coinShownValue;
            if (coinCountAnimator != null) coinCountAnimator.cancel();
            // Gaps over 5,000,000 are set at once instead of counted. Counting 0 to 6,000,000 in
            // 700 ms would only flash unreadable digits.
            if (Math.abs(target - from) > 5000000L) {
                homeCoinBalance.setText(formatCoins(String.valueOf(target)));
                coinShownValue = target;
                return;
            }
            coinCountAnimator = ValueAnimator.ofFloat(from, target);
            coinCountAnimator.setDuration(700);
            coinCountAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (homeCoinBalance == null) return;
                    long v = ((Float) animation.getAnimatedValue()).longValue();
                    homeCoinBalance.setText(formatCoins(String.valueOf(v)));
                }
            });
            coinCountAnimator.start();
            // Set as soon as the animation starts, not when it ends, so a repeat call with the
            // same target returns early even mid-animation.
            coinShownValue = target;
        } catch (Exception e) {
            homeCoinBalance.setText(formatCoins(String.valueOf(target)));
            coinShownValue = target;
        }
    }

    private void loadLeagueCard() {
        if (homeLeagueStats == null) return;
        try {
            if (cd == null || !cd.isConnectingToInternet()) return;
            final String url = ServerUrls.URL + "trading-game/";
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The response can arrive after the fragment is detached.
                                // getResources() below would then throw, so the whole response is
                                // ignored.
                                if (!isAdded() || homeLeagueStats == null) return;
                                JSONObject content = response.getJSONObject("content");
                                String status = content.has("status") ? content.getString("status") : "";
                                boolean isRegistered = content.has("isUserRegistered") && content.getBoolean("isUserRegistered");

                                // countdown until the season ends / starts
                                startLeagueCountdown(content, status);

                                if ("Ended".equals(status)) {
                                    homeLeagueStats.setVisibility(View.GONE);
                                    if (homeLeagueSubtitle != null) {
                                        homeLeagueSubtitle.setText(Lang.t(
                                                "این فصل تمام شد؛ فصل بعدی به‌زودی شروع می‌شود",
                                                "This season has ended; the next one starts soon"));
                                    }
                                    if (homeLeagueCta != null) {
                                        homeLeagueCta.setText(Lang.t("مشاهده‌ی نتایج لیگ", "View the league results"));
                                    }
                                } else if (isRegistered) {
                                    if (content.has("userRank")) {
                                        homeLeagueRank.setText("#" + content.getString("userRank"));
                                    }
                                    if (content.has("gainPercent")) {
                                        double gain = 0;
                                        // The number is parsed only to choose the sign and colour.
                                        // The server string is shown as given, so "3.5" shows
                                        // "+3.5%" and "-2" shows "-2%". An unparsable value counts
                                        // as 0 and gets "+" and the up colour.
                                        try { gain = Double.parseDouble(content.getString("gainPercent")); } catch (Exception ignored) {}
                                        String sign = gain >= 0 ? "+" : "";
                                        homeLeaguePnl.setText(sign + content.getString("gainPercent") + "%");
                                        homeLeaguePnl.setTextColor(getResources().getColor(
                                                gain < 0 ? R.color.ds_down : R.color.ds_up));
                                    }
                                    homeLeagueStats.setVisibility(View.VISIBLE);
                                    if (homeLeagueSubtitle != null) {
                                        homeLeagueSubtitle.setText(Lang.t(
                                                "رتبه‌ات را بالا ببر و کوین بیشتری بگیر",
                                                "Climb the table and earn more coins"));
                                    }
                                    if (homeLeagueCta != null) {
                                        homeLeagueCta.setText(Lang.t("ادامه در لیگ ترید", "Continue in the trading league"));
                                    }
                                } else {
                                    homeLeagueStats.setVisibility(View.GONE);
                                    if (homeLeagueSubtitle != null) {
                                        homeLeagueSubtitle.setText(Lang.t(
                                                "با معامله‌ی بدون ریسک، رتبه بگیر و کوین جایزه ببر",
                                                "Trade risk-free, climb the table and win coins"));
                                    }
                                    if (homeLeagueCta != null) {
                                        homeLeagueCta.setText(Lang.t("شرکت در لیگ ترید", "Join the trading league"));
                                    }
                                }
                            } catch (Exception e) {
                                Log.d(TAG, "loadLeagueCard parse: " + e.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "loadLeagueCard err: " + (error != null ? error.getMessage() : "null"));
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Logged-in users send their user token and everyone else the general token.
                    // The "local" header carries the app language.
                    Map<String, String> headers = new HashMap<>();
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        } catch (Exception e) {
            Log.d(TAG, "loadLeagueCard: " + e.getMessage());
        }
    }

    private void startLeagueCountdown(JSONObject content, String status) {
        if (homeLeagueCountdownRow == null) return;
        try {
            // Cancels the previous timer first. Each refresh calls this again, and two live timers
            // would both write the same countdown text.
            if (leagueCountdownTimer != null) {
                leagueCountdownTimer.cancel();
                leagueCountdownTimer = null;
            }
            String target = null;
            String label = null;
            // Only "Started" (counts to dateEnd) and "Scheduled" (counts to dateStart) show a
            // countdown. Any other status, or a missing date, hides the row.
            if ("Started".equals(status) && content.has("dateEnd")) {
                target = content.getString("dateEnd");
                label = Lang.t("تا پایان فصل", "until the season ends");
            } else if ("Scheduled".equals(status) && content.has("dateStart")) {
                target = content.getString("dateStart");
                label = Lang.t("تا شروع فصل", "until the season starts");
            }
            if (target == null) {
                homeLeagueCountdownRow.setVisibility(View.GONE);
                return;
            }
            long millis = FuturesFormat.parseServerDate(target) - System.currentTimeMillis();
            // A date already in the past hides the row instead of starting a timer with a zero or
            // negative length.
            if (millis <= 0) {
                homeLeagueCountdownRow.setVisibility(View.GONE);
                return;
            }
            if (homeLeagueCountdownLabel != null) homeLeagueCountdownLabel.setText(label);
            homeLeagueCountdownRow.setVisibility(View.VISIBLE);
            leagueCountdownTimer = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long ms) {
                    if (homeLeagueCountdown != null) homeLeagueCountdown.setText(formatDuration(ms));
                }
                @Override
                public void onFinish() {
                    if (homeLeagueCountdownRow != null) homeLeagueCountdownRow.setVisibility(View.GONE);
                }
            }.start();
        } catch (Exception e) {
            homeLeagueCountdownRow.setVisibility(View.GONE);
            Log.d(TAG, "startLeagueCountdown: " + e.getMessage());
        }
    }

    /**
     * 93,784,000 ms is 93,784 s, which is 1 day, 2 h, 3 min and 4 s, giving "1" plus the day
     * suffix and "02:03:04". Under one day only "HH:MM:SS" is shown. Locale.US keeps the digits
     * Latin whatever the device locale is.
     */
    private String formatDuration(long millis) {
        long totalSec = millis / 1000;
        long days = totalSec / 86400;
        long hours = (totalSec % 86400) / 3600;
        long minutes = (totalSec % 3600) / 60;
        long seconds = totalSec % 60;
        if (days > 0) {
            return days + Lang.t(" روز  ", "d  ")
                    + String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Both fields are nulled after cancelling, so a later start creates a fresh timer or animator.
     */
    private void cancelHeroTimers() {
        try { if (leagueCountdownTimer != null) { leagueCountdownTimer.cancel(); leagueCountdownTimer = null; } } catch (Exception ignored) {}
        try { if (coinCountAnimator != null) { coinCountAnimator.cancel(); coinCountAnimator = null; } } catch (Exception ignored) {}
    }

    /**
     * Groups digits with US commas: "1250000" gives "1,250,000". If parsing fails, the input is
     * returned unchanged, and null or blank gives "0".
     */
    private String formatCoins(String coinsStr) {
        try {
            long v = Long.parseLong(coinsStr.trim().replaceAll("[^0-9]", ""));
            return NumberFormat.getIntegerInstance(Locale.US).format(v);
        } catch (Exception e) {
            return coinsStr == null || coinsStr.trim().length() == 0 ? "0" : coinsStr;
        }
    }

    /**
     * Uses the same digit stripping as parseCoins, so "-5" counts as positive. Null or unparsable
     * input counts as not positive.
     */
    private boolean coinsPositive(String coinsStr) {
        try { return Long.parseLong(coinsStr.trim().replaceAll("[^0-9]", "")) > 0; }
        catch (Exception e) { return false; }
    }

    // =================== Onboarding ===================
    private void bindOnboarding() {
        if (homeOnboarding == null) return;
        try {
            // A dismissed card stays hidden whatever the step states are.
            if (getHomeFlags().getBoolean("onboarding_dismissed", false)) {
                homeOnboarding.setVisibility(View.GONE);
                return;
            }
            boolean loggedIn = AppController.getInstance().getPrefManger().getLogin();
            boolean entered = getHomeFlags().getBoolean("entered_league", false);
            boolean hasCoins = coinsPositive(AppController.getInstance().getPrefManger().getUserCoins());

            // Each step is marked from its own flag, not in sequence, so step 3 can show done
            // while step 1 does not.
            applyStep(homeStepBar1, homeStep1Dot, homeStep1Text, loggedIn);
            applyStep(homeStepBar2, homeStep2Dot, homeStep2Text, entered);
            applyStep(homeStepBar3, homeStep3Dot, homeStep3Text, hasCoins);

            // Ranges 0 to 3. With all three done the card hides, and otherwise shows text such as
            // "2 of 3 steps done".
            int done = (loggedIn ? 1 : 0) + (entered ? 1 : 0) + (hasCoins ? 1 : 0);
            if (done >= 3) {
                homeOnboarding.setVisibility(View.GONE);
            } else {
                homeOnboarding.setVisibility(View.VISIBLE);
                homeStepCount.setText(
                        done + Lang.t(" از ۳ قدم انجام شد", " of 3 steps done"));
            }
        } catch (Exception e) {
            Log.d(TAG, "bindOnboarding: " + e.getMessage());
        }
    }

    // Sets the text color of every TextView inside the given view tree.
    private void tintLabelsRecursive(View v, int color) {
        try {
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(color);
            } else if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) tintLabelsRecursive(g.getChildAt(i), color);
            }
        } catch (Exception ignored) {
        }
    }
}
