/*
 * Shows the daily price-change prediction contest for one symbol. getData fetches the user's vote
 * state, fills up to six choice tiles with server labels and keys, and then either leaves the
 * tiles selectable or locks them, depending on the deadline and whether the user already predicted
 * today. The tile listeners keep one selection flag set, and the predict button reads that flag to
 * open a PredictDialog. The inner EditDialog unlocks the tiles after a gem-paid confirmation and
 * sets isInEdit for the next PredictDialog. getCountdown ticks toward the result time and then
 * restarts the host activity, and onDestroyView cancels that timer.
 */
package app.prinenix.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Exchange;
import app.prinenix.view.activity.SingleNews;
import app.prinenix.view.adapter.ExchangeListAdapter;
import app.prinenix.view.adapter.PriceListAdapter;
import app.prinenix.view.dialog.NotEnoughGemDialog;
import app.prinenix.view.dialog.PredictDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all view references and selection state as fields because the Volley callback, the tile
 * listeners and EditDialog all read and write the same views and flags after onCreateView has
 * returned.
 */
public class PredictFragment extends Fragment {

    /**
     * Checks connectivity for getData, which skips the request and shows a no-network toast when
     * it reports no connection. It must exist before getData runs, so it is created in
     * onCreateView before that call.
     */
    ConnectionDetector cd;

    Resources res;

    ProgressBar progressBar;

    Configuration newConfig;

    /**
     * The six tile layouts are named after price-change ranges, but the text and key they carry
     * come from the server's choices array by position. predict is the submit button; endLayout
     * and edit are the closed-contest panel and the gem offer.
     */
    LinearLayout predictContainer, endLayout, edit, predictLayout, notReady,
            plus3Layout, oneToPlus3Layout, zeroToPlus1Layout, minus1To0Layout, minus3ToMinus1Layout, minus3Layout, predict, help;
    /**
     * Text views filled from the response: the question, the deadline, the start price, the user's
     * recorded choice and the countdown, plus one label per tile.
     */
    TextView predictText, volText, changeText, editText, startPrice, yourChoice, userChoice,
            description, timeToPredict, timeToResult, countdownText, plus3Text, minus3Text, minus3ToMinus1Text, minus1To0Text,
            zeroToPlus1Text, oneToPlus3Text, endText, notReadyText;

    String descTxt;

    /**
     * Selection flags for the six tiles. Each tile listener sets its own flag and clears the other
     * five, so at most one is true; the predict button treats all false as "nothing chosen".
     */
    boolean isPlus3, isOneToPlus3, isZeroToPlus1, isMinus1To0, isMinus3ToMinus1, isMinus3;

    Locale locale;

    /**
     * symbol comes from the arguments and goes into the request URL and PredictDialog. todayDate
     * and the six values are the response's date and the choice keys that PredictDialog receives
     * for the chosen tile.
     */
    private String todayDate, symbol,
            plus3Value, oneToPlus3Value, zeroToPlus1Value, minus1To0Value, minus3ToMinus1Value, minus3Value;
    /**
     * Stays false until EditDialog's yes button sets it. It is then passed to every later
     * PredictDialog so that dialog can tell a gem-paid edit from a first submission.
     */
    private boolean isInEdit = false;
    /**
     * Gem cost of an edit, copied from editDailyVoteWithGems when the response carries
     * isAlreadyUsedGem; it remains 0 otherwise and is passed as-is to PredictDialog.
     */
    private int editGems = 0;
    /**
     * Kept as a field only so that onDestroyView can cancel it; getCountdown assigns it, and it
     * stays null when no countdown was started.
     */
    private CountDownTimer countDownTimer;

    public PredictFragment() {
    }

    /**
     * Builds the fragment without a symbol, so symbol stays null and string concatenation in
     * getData produces a URL ending in "symbol=null".
     */
    public static PredictFragment newInstance() {
        PredictFragment fragment = new PredictFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the symbol under the "symbol" key of the arguments bundle, which onCreateView reads
     * back before it sends the request.
     */
    public static PredictFragment newInstance(String symbol) {
        PredictFragment fragment = new PredictFragment();
        Bundle args = new Bundle();
        args.putString("symbol", symbol);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops onTick from writing to a detached countdownText and stops onFinish
        // from restarting the activity after the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only logs the visibility change; no loading or refreshing depends on it.
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("isVisibleToUser", isVisibleToUser + " -");
    }

    private boolean lastpage;
    ArrayList<Exchange> exchangeArrayList;
    private ExchangeListAdapter exchangeListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PriceListAdapter priceListAdapter;
    RecyclerView recyclerPrice;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup view, Bundle savedInstanceState) {

        // Read before getData runs, because the request URL is built from symbol; without
        // arguments symbol keeps its null default.
        if (getArguments() != null) {
            symbol = getArguments().getString("symbol");
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would fail when the view is added.
        final View rootView = inflater.inflate(R.layout.fragment_predict, view, false);

        if (rootView != null) {

            // Every view lookup has to finish before getData is called below, because the response
            // handler writes to these fields and would throw on a null reference.
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            cd = new ConnectionDetector(getContext());
            predictLayout = (LinearLayout) rootView.findViewById(R.id.predictLayout);
            notReady = (LinearLayout) rootView.findViewById(R.id.notReady);
            timeToPredict = (TextView) rootView.findViewById(R.id.timeToPredict);
            predictText = (TextView) rootView.findViewById(R.id.predictText);
            endText = (TextView) rootView.findViewById(R.id.endText);
            timeToResult = (TextView) rootView.findViewById(R.id.timeToResult);
            yourChoice = (TextView) rootView.findViewById(R.id.yourChoice);
            userChoice = (TextView) rootView.findViewById(R.id.userChoice);
            countdownText = (TextView) rootView.findViewById(R.id.countdownText);
            endLayout = (LinearLayout) rootView.findViewById(R.id.endLayout);
            startPrice = (TextView) rootView.findViewById(R.id.startPrice);
            help = (LinearLayout) rootView.findViewById(R.id.help);
            predictContainer = (LinearLayout) rootView.findViewById(R.id.predictContainer);
            notReadyText = (TextView) rootView.findViewById(R.id.notReadyText);
            edit = (LinearLayout) rootView.findViewById(R.id.edit);
            editText = (TextView) rootView.findViewById(R.id.editText);
            plus3Layout = (LinearLayout) rootView.findViewById(R.id.plus3Layout);
            oneToPlus3Layout = (LinearLayout) rootView.findViewById(R.id.oneToPlus3Layout);
            zeroToPlus1Layout = (LinearLayout) rootView.findViewById(R.id.zeroToPlus1Layout);
            minus1To0Layout = (LinearLayout) rootView.findViewById(R.id.minus1To0Layout);
            minus3ToMinus1Layout = (LinearLayout) rootView.findViewById(R.id.minus3ToMinus1Layout);
            minus3Layout = (LinearLayout) rootView.findViewById(R.id.minus3Layout);
            predict = (LinearLayout) rootView.findViewById(R.id.predict);
            plus3Text = (TextView) rootView.findViewById(R.id.plus3Text);
            minus3Text = (TextView) rootView.findViewById(R.id.minus3Text);
            minus3ToMinus1Text = (TextView) rootView.findViewById(R.id.minus3ToMinus1Text);
            minus1To0Text = (TextView) rootView.findViewById(R.id.minus1To0Text);
            zeroToPlus1Text = (TextView) rootView.findViewById(R.id.zeroToPlus1Text);
            oneToPlus3Text = (TextView) rootView.findViewById(R.id.oneToPlus3Text);

            // The help link is shown only when the stored app language is "fa" and is hidden for
            // every other language.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                help.setVisibility(View.VISIBLE);
            } else {
                help.setVisibility(View.GONE);
            }
            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the SingleNews activity with the fixed id extra "778"; the extra is
                    // passed as a String.
                    Intent my = new Intent(getActivity(), SingleNews.class);
                    my.putExtra("id", "778");
                    getActivity().startActivity(my);
                }
            });

            // One bold asset font is applied to the tile labels, the start price, the end text and
            // the user's choice; countdownText gets its own font in getCountdown.
            Typeface lightFace = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/isans_bold.ttf");
            minus3Text.setTypeface(lightFace);
            minus3ToMinus1Text.setTypeface(lightFace);
            minus1To0Text.setTypeface(lightFace);
            zeroToPlus1Text.setTypeface(lightFace);
            oneToPlus3Text.setTypeface(lightFace);
            plus3Text.setTypeface(lightFace);
            startPrice.setTypeface(lightFace);
            endText.setTypeface(lightFace);
            userChoice.setTypeface(lightFace);

            // The dark or light palette is chosen once here from the stored preference, so
            // switching modes takes effect only when the view is created again.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                predictContainer.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                endLayout.setBackground(getResources().getDrawable(R.drawable.border_whitee));
                notReadyText.setTextColor(getResources().getColor(R.color.white));
                countdownText.setTextColor(getResources().getColor(R.color.white));
                startPrice.setTextColor(getResources().getColor(R.color.white));
                predictText.setTextColor(getResources().getColor(R.color.whitee));
                timeToPredict.setTextColor(getResources().getColor(R.color.whitee));
                endText.setTextColor(getResources().getColor(R.color.whitee));
                timeToResult.setTextColor(getResources().getColor(R.color.whitee));
                yourChoice.setTextColor(getResources().getColor(R.color.whitee));
                userChoice.setTextColor(getResources().getColor(R.color.whitee));
            } else {
                predictContainer.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
                endLayout.setBackground(getResources().getDrawable(R.drawable.border_gray));
                notReadyText.setTextColor(getResources().getColor(R.color.grayText));
                startPrice.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                predictText.setTextColor(getResources().getColor(R.color.colorPrimary));
                timeToPredict.setTextColor(getResources().getColor(R.color.grayText));
                endText.setTextColor(getResources().getColor(R.color.grayText));
                timeToResult.setTextColor(getResources().getColor(R.color.grayText));
                countdownText.setTextColor(getResources().getColor(R.color.grayText));
                yourChoice.setTextColor(getResources().getColor(R.color.grayText));
                userChoice.setTextColor(getResources().getColor(R.color.grayText));
            }

            // The request is asynchronous and Volley delivers its response on the main thread
            // after onCreateView returns. So any listener the response installs on a tile replaces
            // the ones set just below.
            getData();
            cd = new ConnectionDetector(getContext());

            // Each tile behaves like a radio button: the tapped tile sets its flag, clears the
            // other five, and gets the filled green border with white text. The other tiles go
            // back to the accent outline and dark accent text. Example: tapping this tile after
            // oneToPlus3 leaves only isPlus3 true.
            plus3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPlus3 = true;
                    isOneToPlus3 = false;
                    isZeroToPlus1 = false;
                    isMinus1To0 = false;
                    isMinus3ToMinus1 = false;
                    isMinus3 = false;
                    plus3Text.setTextColor(getResources().getColor(R.color.white));
                    plus3Layout.setBackground(getResources().getDrawable(R.drawable.border_fillgreen));
                    oneToPlus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    zeroToPlus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    minus1To0Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    minus3ToMinus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    minus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    oneToPlus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    zeroToPlus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    minus1To0Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    minus3ToMinus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    minus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));

                }
            });
            // Same radio-style selection for the second tile: only isOneToPlus3 stays true, and
            // only this tile is drawn filled.
            oneToPlus3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPlus3 = false;
                    isOneToPlus3 = true;
                    isZeroToPlus1 = false;
                    isMinus1To0 = false;
                    isMinus3ToMinus1 = false;
                    isMinus3 = false;
                    plus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    plus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    oneToPlus3Layout.setBackground(getResources().getDrawable(R.drawable.border_fillgreen));
                    oneToPlus3Text.setTextColor(getResources().getColor(R.color.white));
                    zeroToPlus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    zeroToPlus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    minus1To0Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    minus1To0Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    minus3ToMinus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    minus3ToMinus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    minus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    minus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                }
            });

            // Radio-style selection for the third tile; isZeroToPlus1 becomes the only true flag.
            zeroToPlus1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPlus3 = false;
                    isOneToPlus3 = false;
                    isZeroToPlus1 = true;
                    isMinus1To0 = false;
                    isMinus3ToMinus1 = false;
                    isMinus3 = false;
                    plus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    plus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    oneToPlus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    oneToPlus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    zeroToPlus1Layout.setBackground(getResources().getDrawable(R.drawable.border_fillgreen));
                    zeroToPlus1Text.setTextColor(getResources().getColor(R.color.white));
                    minus1To0Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    minus1To0Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    minus3ToMinus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    minus3ToMinus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    minus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    minus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                }
            });

            // Radio-style selection for the fourth tile; isMinus1To0 becomes the only true flag.
            minus1To0Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPlus3 = false;
                    isOneToPlus3 = false;
                    isZeroToPlus1 = false;
                    isMinus1To0 = true;
                    isMinus3ToMinus1 = false;
                    isMinus3 = false;
                    plus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    plus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    oneToPlus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    oneToPlus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    zeroToPlus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    zeroToPlus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    minus1To0Layout.setBackground(getResources().getDrawable(R.drawable.border_fillgreen));
                    minus1To0Text.setTextColor(getResources().getColor(R.color.white));
                    minus3ToMinus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    minus3ToMinus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    minus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    minus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                }
            });

            // Radio-style selection for the fifth tile, which the response shows only when choices
            // has more than four entries.
            minus3ToMinus1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPlus3 = false;
                    isOneToPlus3 = false;
                    isZeroToPlus1 = false;
                    isMinus1To0 = false;
                    isMinus3ToMinus1 = true;
                    isMinus3 = false;
                    plus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    plus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    oneToPlus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    oneToPlus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    zeroToPlus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    zeroToPlus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    minus1To0Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    minus1To0Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    minus3ToMinus1Layout.setBackground(getResources().getDrawable(R.drawable.border_fillgreen));
                    minus3ToMinus1Text.setTextColor(getResources().getColor(R.color.white));
                    minus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    minus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                }
            });

            // Radio-style selection for the sixth tile, which the response shows only when choices
            // has more than five entries.
            minus3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPlus3 = false;
                    isOneToPlus3 = false;
                    isZeroToPlus1 = false;
                    isMinus1To0 = false;
                    isMinus3ToMinus1 = false;
                    isMinus3 = true;
                    plus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    plus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    oneToPlus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    oneToPlus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    zeroToPlus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    zeroToPlus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    minus1To0Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    minus1To0Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    minus3ToMinus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    minus3ToMinus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    minus3Layout.setBackground(getResources().getDrawable(R.drawable.border_fillgreen));
                    minus3Text.setTextColor(getResources().getColor(R.color.white));
                }
            });
        }
        return rootView;
    }

    /**
     * Fetches today's vote state for symbol and drives the rest of the screen from it. The
     * response can enable selection, lock the tiles with a message, offer a gem-paid edit and
     * start the result countdown; the error path shows the notReady panel.
     */
    private void getData() {

        // The symbol is appended without URL encoding, so it is sent exactly as given to
        // newInstance.
        String url = ServerUrls.URL + "users/vote/?symbol=" + symbol;
        Log.d("viewurl", url);
        // When offline, no request is built; the else branch at the end only hides the progress
        // bar and shows a toast.
        if (cd.isConnectingToInternet()) {
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("see predict", " -- " + response);
                    // The spinner is hidden before parsing, so it also disappears when the JSON
                    // below fails and the catch only logs the error.
                    progressBar.setVisibility(View.GONE);
                    try {
                        // The state sits in the first element of the "content" array. An empty
                        // array makes getJSONObject(0) throw JSONException, and the outer catch
                        // then leaves the screen with only the spinner removed.
                        JSONObject j = new JSONObject(response);
                        JSONArray jsonArray = j.getJSONArray("content");
                        final JSONObject contentObj = jsonArray.getJSONObject(0);

                        if (jsonArray.toString().compareTo("0") == 0) {
                            Log.d("Nothing", "noth");
                        } else {
                            // With no isPredictable key nothing more is shown; when it is false,
                            // the else branch near the end shows endLayout and hides the predict
                            // button.
                            if (contentObj.has("isPredictable")) {
                                if (contentObj.getBoolean("isPredictable")) {
                                    // Persian users get texts built with Lang.t, which is given a
                                    // Persian and an English string. Other languages get fixed
                                    // English texts with the start price prefixed by "$" rather
                                    // than suffixed.
                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                        timeToPredict.setText(Lang.t("تا ساعت ", "You can enter the prediction contest until ") +
                                                contentObj.getString("maxTimeToPredict") + Lang.t(" فرصت دارید در مسابقه پیش بینی شرکت کنید." + "\n" +
                                                "بعد از این ساعت با استفاده از جم می توانید پیش بینی خود را ثبت کنید یا تغییر بدید.", ".\n" + "After that you can still submit or change your prediction by spending gems."));

                                        startPrice.setText(Lang.t("قیمت شروع امروز: ", "Today\'s start price: ") + contentObj.getString("startPrice") + "$");
                                    } else {
                                        timeToPredict.setText("Predicting is open until " + contentObj.getString("maxTimeToPredict") +
                                                ".\n After that you can change your predict by spending gems");

                                        startPrice.setText("Today starting price: $" + contentObj.getString("startPrice"));
                                    }

                                    // rewardPercent is optional; when it is present it is saved in
                                    // the preference manager, and when it is absent the stored
                                    // value is left unchanged.
                                    if (contentObj.has("rewardPercent")) {
                                        AppController.getInstance().getPrefManger().setWinPercent(contentObj.getInt("rewardPercent"));
                                    }
                                    // The question is shown and todayDate is kept so PredictDialog
                                    // can send the contest date with the chosen key.
                                    predictText.setText(contentObj.getString("question"));
                                    predictLayout.setVisibility(View.VISIBLE);
                                    todayDate = contentObj.getString("date");

                                    // Choices map to tiles by array index, 0 to plus3 through 5 to
                                    // minus3. Each entry's "value" becomes the tile label and its
                                    // "key" becomes the value handed to PredictDialog. Indexes 0
                                    // to 3 are read without a length check, so an array with fewer
                                    // than four entries throws JSONException into the outer catch.
                                    JSONArray choices = contentObj.getJSONArray("choices");
                                    if (choices.get(0) != null) {
                                        plus3Layout.setVisibility(View.VISIBLE);
                                        plus3Text.setText(choices.getJSONObject(0).getString("value"));
                                        plus3Value = choices.getJSONObject(0).getString("key");
                                    }
                                    if (choices.get(1) != null) {
                                        oneToPlus3Layout.setVisibility(View.VISIBLE);
                                        oneToPlus3Text.setText(choices.getJSONObject(1).getString("value"));
                                        oneToPlus3Value = choices.getJSONObject(1).getString("key");
                                    }
                                    if (choices.get(2) != null) {
                                        zeroToPlus1Layout.setVisibility(View.VISIBLE);
                                        zeroToPlus1Text.setText(choices.getJSONObject(2).getString("value"));
                                        zeroToPlus1Value = choices.getJSONObject(2).getString("key");
                                    }
                                    if (choices.get(3) != null) {
                                        minus1To0Layout.setVisibility(View.VISIBLE);
                                        minus1To0Text.setText(choices.getJSONObject(3).getString("value"));
                                        minus1To0Value = choices.getJSONObject(3).getString("key");
                                    }
                                    // The fifth and sixth tiles are shown only when the array is
                                    // long enough. Example: with five choices, minus3Layout keeps
                                    // its layout visibility and minus3Value stays null.
                                    if (choices.length() > 4) {
                                        if (choices.get(4) != null) {
                                            minus3ToMinus1Layout.setVisibility(View.VISIBLE);
                                            minus3ToMinus1Text.setText(choices.getJSONObject(4).getString("value"));
                                            minus3ToMinus1Value = choices.getJSONObject(4).getString("key");
                                        }
                                    }
                                    if (choices.length() > 5) {
                                        if (choices.get(5) != null) {
                                            minus3Layout.setVisibility(View.VISIBLE);
                                            minus3Text.setText(choices.getJSONObject(5).getString("value"));
                                            minus3Value = choices.getJSONObject(5).getString("key");
                                        }
                                    }

                                    // Installed on each response, so the listener always reads the
                                    // current flags, keys, isInEdit and editGems at the moment of
                                    // the tap rather than at the moment it was set.
                                    predict.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Logged-out users are sent through
                                            // AuthGate.requireLogin with the login prompt string
                                            // instead of seeing any dialog.
                                            if (AppController.getInstance().getPrefManger().getLogin()) {
                                                if (!isPlus3 && !isOneToPlus3 && !isZeroToPlus1 && !isMinus1To0
                                                        && !isMinus3ToMinus1 && !isMinus3) {
                                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                        Toasty.info(getActivity(), R.string.choicenothing).show();
                                                    } else {
                                                        Toasty.info(getActivity(), "You have not selected any options.").show();
                                                    }
                                                } else {
                                                    // The flags are checked in tile order and only the
                                                    // first true one opens a dialog; with the
                                                    // radio-style listeners only one can be true. The
                                                    // dialog gets that tile's key and its label text as
                                                    // displayed.
                                                    if (isPlus3) {
                                                        PredictDialog predictDialog = new PredictDialog(getActivity(),
                                                                plus3Value, symbol, todayDate, plus3Text.getText().toString(), isInEdit, editGems);
                                                        predictDialog.show();
                                                    } else if (isOneToPlus3) {
                                                        PredictDialog predictDialog = new PredictDialog(getActivity(),
                                                                oneToPlus3Value, symbol, todayDate, oneToPlus3Text.getText().toString(), isInEdit, editGems);
                                                        predictDialog.show();
                                                    } else if (isZeroToPlus1) {
                                                        PredictDialog predictDialog = new PredictDialog(getActivity(),
                                                                zeroToPlus1Value, symbol, todayDate, zeroToPlus1Text.getText().toString(), isInEdit, editGems);
                                                        predictDialog.show();
                                                    } else if (isMinus1To0) {
                                                        PredictDialog predictDialog = new PredictDialog(getActivity(),
                                                                minus1To0Value, symbol, todayDate, minus1To0Text.getText().toString(), isInEdit, editGems);
                                                        predictDialog.show();
                                                    } else if (isMinus3ToMinus1) {
                                                        PredictDialog predictDialog = new PredictDialog(getActivity(),
                                                                minus3ToMinus1Value, symbol, todayDate, minus3ToMinus1Text.getText().toString(), isInEdit, editGems);
                                                        predictDialog.show();
                                                    } else if (isMinus3) {
                                                        PredictDialog predictDialog = new PredictDialog(getActivity(),
                                                                minus3Value, symbol, todayDate, minus3Text.getText().toString(), isInEdit, editGems);
                                                        predictDialog.show();
                                                    }
                                                }
                                            } else {
                                                AuthGate.requireLogin(getActivity(), getString(R.string.logointopredict));
                                            }
                                        }
                                    });

                                    // With no isTimeLeftToPredict key the tiles stay selectable
                                    // and no end panel or countdown is set up.
                                    if (contentObj.has("isTimeLeftToPredict")) {
                                        if (!contentObj.getBoolean("isTimeLeftToPredict")) {
                                            // Deadline passed: every tile gets the muted look,
                                            // with the dark or light variant chosen by the stored
                                            // mode.
                                            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                                                plus3Layout.setBackground(getResources().getDrawable(R.drawable.border_whitee));
                                                plus3Text.setTextColor(getResources().getColor(R.color.whiteee));
                                                oneToPlus3Layout.setBackground(getResources().getDrawable(R.drawable.border_whitee));
                                                oneToPlus3Text.setTextColor(getResources().getColor(R.color.whiteee));
                                                zeroToPlus1Layout.setBackground(getResources().getDrawable(R.drawable.border_whitee));
                                                zeroToPlus1Text.setTextColor(getResources().getColor(R.color.whiteee));
                                                minus1To0Layout.setBackground(getResources().getDrawable(R.drawable.border_whitee));
                                                minus1To0Text.setTextColor(getResources().getColor(R.color.whiteee));
                                                minus3ToMinus1Layout.setBackground(getResources().getDrawable(R.drawable.border_whitee));
                                                minus3ToMinus1Text.setTextColor(getResources().getColor(R.color.whiteee));
                                                minus3Layout.setBackground(getResources().getDrawable(R.drawable.border_whitee));
                                                minus3Text.setTextColor(getResources().getColor(R.color.whiteee));
                                            } else {
                                                plus3Layout.setBackground(getResources().getDrawable(R.drawable.border_graay));
                                                plus3Text.setTextColor(getResources().getColor(R.color.grayText3));
                                                oneToPlus3Layout.setBackground(getResources().getDrawable(R.drawable.border_graay));
                                                oneToPlus3Text.setTextColor(getResources().getColor(R.color.grayText3));
                                                zeroToPlus1Layout.setBackground(getResources().getDrawable(R.drawable.border_graay));
                                                zeroToPlus1Text.setTextColor(getResources().getColor(R.color.grayText3));
                                                minus1To0Layout.setBackground(getResources().getDrawable(R.drawable.border_graay));
                                                minus1To0Text.setTextColor(getResources().getColor(R.color.grayText3));
                                                minus3ToMinus1Layout.setBackground(getResources().getDrawable(R.drawable.border_graay));
                                                minus3ToMinus1Text.setTextColor(getResources().getColor(R.color.grayText3));
                                                minus3Layout.setBackground(getResources().getDrawable(R.drawable.border_graay));
                                                minus3Text.setTextColor(getResources().getColor(R.color.grayText3));
                                            }
                                            // The selection listeners are replaced with ones that
                                            // only toast that the time is over, so taps no longer
                                            // change any flag. Only EditDialog's yes button puts
                                            // selection listeners back.
                                            plus3Layout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                        Toasty.info(getActivity(), R.string.timesuppredict).show();
                                                    } else {
                                                        Toasty.info(getActivity(), "The time to participate in the predict is over.").show();
                                                    }
                                                }
                                            });
                                            oneToPlus3Layout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                        Toasty.info(getActivity(), R.string.timesuppredict).show();
                                                    } else {
                                                        Toasty.info(getActivity(), "The time to participate in the predict is over.").show();
                                                    }
                                                }
                                            });
                                            minus1To0Layout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                        Toasty.info(getActivity(), R.string.timesuppredict).show();
                                                    } else {
                                                        Toasty.info(getActivity(), "The time to participate in the predict is over.").show();
                                                    }
                                                }
                                            });
                                            zeroToPlus1Layout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                        Toasty.info(getActivity(), R.string.timesuppredict).show();
                                                    } else {
                                                        Toasty.info(getActivity(), "The time to participate in the predict is over.").show();
                                                    }
                                                }
                                            });
                                            minus3ToMinus1Layout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                        Toasty.info(getActivity(), R.string.timesuppredict).show();
                                                    } else {
                                                        Toasty.info(getActivity(), "The time to participate in the predict is over.").show();
                                                    }
                                                }
                                            });
                                            minus3Layout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                        Toasty.info(getActivity(), R.string.timesuppredict).show();
                                                    } else {
                                                        Toasty.info(getActivity(), "The time to participate in the predict is over.").show();
                                                    }
                                                }
                                            });
                                            // The submit button is hidden and the end panel with
                                            // the user's choice and the countdown is shown
                                            // instead.
                                            endLayout.setVisibility(View.VISIBLE);
                                            predict.setVisibility(View.GONE);

                                            // The gem offer appears only when the user has not yet
                                            // spent gems today and timeLeftToPredictWithGem is
                                            // true; otherwise edit keeps its layout visibility.
                                            if (contentObj.has("isAlreadyUsedGem")) {
                                                if (!contentObj.getBoolean("isAlreadyUsedGem")) {
                                                    if (contentObj.getBoolean("timeLeftToPredictWithGem")) {
                                                        edit.setVisibility(View.VISIBLE);
                                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                            editText.setText(Lang.t("ثبت پیش بینی با ", "Submit prediction for ") + contentObj.getInt("editDailyVoteWithGems")
                                                                    + Lang.t(" جم", " gems"));
                                                        } else {
                                                            editText.setText("Submit your predict with " + contentObj.getInt("editDailyVoteWithGems") + " Gems");
                                                        }
                                                    }
                                                }
                                                // Set whenever isAlreadyUsedGem is present, even
                                                // when the offer above stays hidden, so editGems can
                                                // be non-zero while the edit button is not shown.
                                                editGems = contentObj.getInt("editDailyVoteWithGems");
                                                // The handler reads userGems and the cost from
                                                // contentObj, the object captured from this
                                                // response. Gems gained or spent after the request
                                                // are not taken into account until the data is
                                                // reloaded.
                                                edit.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        try {
                                                            // Example: userGems 3 and editDailyVoteWithGems 5
                                                            // gives 3 < 5, so the toast and NotEnoughGemDialog
                                                            // appear. Equal counts, for example 5 and 5, go on
                                                            // to EditDialog.
                                                            if (contentObj.getInt("userGems") < contentObj.getInt("editDailyVoteWithGems")) {
                                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                                    Toasty.info(getActivity(), Lang.t("شما مقدار لازم جم برای تغییر پیش بینی رو ندارید.",
                                                                            "You don't have enough gems to change your prediction.")).show();
                                                                } else {
                                                                    Toasty.info(getActivity(), "You dont have enough Gems.").show();
                                                                }
                                                                NotEnoughGemDialog notEnoughGemDialog = new NotEnoughGemDialog(getActivity());
                                                                notEnoughGemDialog.show();
                                                            } else {
                                                                // EditDialog is an inner class, so its yes button
                                                                // can unlock the tiles and set isInEdit on this
                                                                // fragment directly.
                                                                EditDialog editDialog = new EditDialog(getActivity());
                                                                editDialog.show();
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }

                                            // extra 90 seconds before the result is expected
                                            getCountdown((contentObj.getLong("timeLeftToResult") + (90 * 1000)));

                                            // The end text and the user's choice depend on whether
                                            // the server recorded a prediction today; without one,
                                            // userChoice shows the not-in-forecast string.
                                            if (contentObj.getBoolean("isUserPredictedToday")) {
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                    endText.setText(getString(R.string.todaypridiction));
                                                } else {
                                                    endText.setText("You made today prediction");
                                                }
                                                // A choice value equal to the text "null" is treated
                                                // as no recorded choice and shows the
                                                // not-in-forecast string instead.
                                                if (contentObj.getString("userTodayChoiceValue").compareTo("null") != 0) {
                                                    userChoice.setText(contentObj.getString("userTodayChoiceValue"));
                                                } else {
                                                    userChoice.setText(getString(R.string.notinforecast));
                                                }
                                            } else {
                                                userChoice.setText(getString(R.string.notinforecast));
                                            }

                                        } else {
                                            // Before the deadline and with no prediction yet, the
                                            // tiles stay selectable with the listeners from
                                            // onCreateView, and the submit button replaces the end
                                            // panel.
                                            if (!contentObj.getBoolean("isUserPredictedToday")) {
                                                plus3Layout.setClickable(true);
                                                oneToPlus3Layout.setClickable(true);
                                                zeroToPlus1Layout.setClickable(true);
                                                minus1To0Layout.setClickable(true);
                                                minus3ToMinus1Layout.setClickable(true);
                                                minus3Layout.setClickable(true);

                                                endLayout.setVisibility(View.GONE);
                                                predict.setVisibility(View.VISIBLE);
                                            } else {
                                                // Before the deadline but already predicted: the end
                                                // panel is shown, the submit button is hidden, and
                                                // the tiles get the locked look and locked
                                                // listeners.
                                                endLayout.setVisibility(View.VISIBLE);
                                                predict.setVisibility(View.GONE);

                                                // setOnClickListener also makes a view clickable, so
                                                // the listeners installed below turn clickability
                                                // back on. That is why a tap still reaches the
                                                // "already predicted" toast.
                                                plus3Layout.setClickable(false);
                                                oneToPlus3Layout.setClickable(false);
                                                zeroToPlus1Layout.setClickable(false);
                                                minus1To0Layout.setClickable(false);
                                                minus3ToMinus1Layout.setClickable(false);
                                                minus3Layout.setClickable(false);

                                                // Same muted look as in the deadline branch, except
                                                // that dark mode here uses the whitee text color
                                                // rather than whiteee.
                                                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                                                    plus3Layout.setBackground(getResources().getDrawable(R.drawable.border_whitee));
                                                    plus3Text.setTextColor(getResources().getColor(R.color.whitee));
                                                    oneToPlus3Layout.setBackground(getResources().getDrawable(R.drawable.border_whitee));
                                                    oneToPlus3Text.setTextColor(getResources().getColor(R.color.whitee));
                                                    zeroToPlus1Layout.setBackground(getResources().getDrawable(R.drawable.border_whitee));
                                                    zeroToPlus1Text.setTextColor(getResources().getColor(R.color.whitee));
                                                    minus1To0Layout.setBackground(getResources().getDrawable(R.drawable.border_whitee));
                                                    minus1To0Text.setTextColor(getResources().getColor(R.color.whitee));
                                                    minus3ToMinus1Layout.setBackground(getResources().getDrawable(R.drawable.border_whitee));
                                                    minus3ToMinus1Text.setTextColor(getResources().getColor(R.color.whitee));
                                                    minus3Layout.setBackground(getResources().getDrawable(R.drawable.border_whitee));
                                                    minus3Text.setTextColor(getResources().getColor(R.color.whitee));
                                                } else {
                                                    plus3Layout.setBackground(getResources().getDrawable(R.drawable.border_graay));
                                                    plus3Text.setTextColor(getResources().getColor(R.color.grayText3));
                                                    oneToPlus3Layout.setBackground(getResources().getDrawable(R.drawable.border_graay));
                                                    oneToPlus3Text.setTextColor(getResources().getColor(R.color.grayText3));
                                                    zeroToPlus1Layout.setBackground(getResources().getDrawable(R.drawable.border_graay));
                                                    zeroToPlus1Text.setTextColor(getResources().getColor(R.color.grayText3));
                                                    minus1To0Layout.setBackground(getResources().getDrawable(R.drawable.border_graay));
                                                    minus1To0Text.setTextColor(getResources().getColor(R.color.grayText3));
                                                    minus3ToMinus1Layout.setBackground(getResources().getDrawable(R.drawable.border_graay));
                                                    minus3ToMinus1Text.setTextColor(getResources().getColor(R.color.grayText3));
                                                    minus3Layout.setBackground(getResources().getDrawable(R.drawable.border_graay));
                                                    minus3Text.setTextColor(getResources().getColor(R.color.grayText3));
                                                }

                                                // These toast-only listeners replace the selection
                                                // listeners so the tiles cannot change the flags.
                                                // EditDialog's yes button later replaces them again.
                                                plus3Layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                            Toasty.info(getActivity(), R.string.todaypridiction).show();
                                                        } else {
                                                            Toasty.info(getActivity(), "You made today prediction.").show();
                                                        }
                                                    }
                                                });
                                                oneToPlus3Layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                            Toasty.info(getActivity(), R.string.todaypridiction).show();
                                                        } else {
                                                            Toasty.info(getActivity(), "You made today prediction.").show();
                                                        }
                                                    }
                                                });
                                                minus1To0Layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                            Toasty.info(getActivity(), R.string.todaypridiction).show();
                                                        } else {
                                                            Toasty.info(getActivity(), "You made today prediction.").show();
                                                        }
                                                    }
                                                });
                                                zeroToPlus1Layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                            Toasty.info(getActivity(), R.string.todaypridiction).show();
                                                        } else {
                                                            Toasty.info(getActivity(), "You made today prediction.").show();
                                                        }
                                                    }
                                                });
                                                minus3ToMinus1Layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                            Toasty.info(getActivity(), R.string.todaypridiction).show();
                                                        } else {
                                                            Toasty.info(getActivity(), "You made today prediction.").show();
                                                        }
                                                    }
                                                });
                                                minus3Layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                            Toasty.info(getActivity(), R.string.todaypridiction).show();
                                                        } else {
                                                            Toasty.info(getActivity(), "You made today prediction.").show();
                                                        }
                                                    }
                                                });
                                                // The Persian path passes a string resource id and
                                                // the English path passes a literal text.
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                    endText.setText(R.string.todaypridiction);
                                                } else {
                                                    endText.setText("You made today prediction.");
                                                }
                                                // The countdown runs 90 seconds past the server's
                                                // time to the result. Example: timeLeftToResult
                                                // 3,600,000 ms becomes 3,690,000 ms, which is 1 h 1
                                                // min 30 s. This branch and the deadline branch are
                                                // exclusive, so one response starts at most one
                                                // timer.
                                                getCountdown((contentObj.getLong("timeLeftToResult") + (90 * 1000)));

                                                // Only a recorded choice is shown, and only then is
                                                // the gem-paid change offered. A "null" choice
                                                // leaves userChoice at its layout text and shows no
                                                // edit button.
                                                if (contentObj.getString("userTodayChoiceValue").compareTo("null") != 0) {
                                                    userChoice.setText(contentObj.getString("userTodayChoiceValue"));

                                                    // Same rules as the deadline branch: the offer needs
                                                    // isAlreadyUsedGem false and
                                                    // timeLeftToPredictWithGem true. The wording says
                                                    // "change" instead of "submit" because a choice
                                                    // already exists.
                                                    if (contentObj.has("isAlreadyUsedGem")) {
                                                        if (!contentObj.getBoolean("isAlreadyUsedGem")) {
                                                            if (contentObj.getBoolean("timeLeftToPredictWithGem")) {
                                                                edit.setVisibility(View.VISIBLE);
                                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                                    editText.setText(Lang.t("تغییر پیش بینی با ", "Change prediction for ") + contentObj.getInt("editDailyVoteWithGems")
                                                                            + Lang.t(" جم", " gems"));
                                                                } else {
                                                                    editText.setText("Change your predict with " + contentObj.getInt("editDailyVoteWithGems") + " Gems");
                                                                }
                                                            }
                                                        }
                                                        // As in the deadline branch, the cost is stored even
                                                        // when the offer stays hidden.
                                                        editGems = contentObj.getInt("editDailyVoteWithGems");
                                                        // Same check as the deadline branch: the gem
                                                        // snapshot from this response decides between
                                                        // NotEnoughGemDialog and EditDialog, with equal
                                                        // counts allowed through.
                                                        edit.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                try {
                                                                    if (contentObj.getInt("userGems") < contentObj.getInt("editDailyVoteWithGems")) {
                                                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                                            Toasty.info(getActivity(), Lang.t("شما مقدار لازم جم برای تغییر پیش بینی رو ندارید.",
                                                                                    "You don't have enough gems to change your prediction.")).show();
                                                                        } else {
                                                                            Toasty.info(getActivity(), "You dont have enough Gems.").show();
                                                                        }
                                                                        NotEnoughGemDialog notEnoughGemDialog = new NotEnoughGemDialog(getActivity());
                                                                        notEnoughGemDialog.show();
                                                                    } else {
                                                                        EditDialog editDialog = new EditDialog(getActivity());
                                                                        editDialog.show();
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // A contest that is not predictable shows only the end
                                        // panel; the tiles are left without labels or keys.
                                        endLayout.setVisibility(View.VISIBLE);
                                        predict.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any JSON or missing-key error in the handler lands here and is only
                        // printed. Views updated before the failure keep their new state.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request leaves the tiles hidden and shows the notReady panel in
                    // place of the contest.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    notReady.setVisibility(View.VISIBLE);
                }
            }) {

                /**
                 * Passing some request headers
                 * */

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Logged-in users send their user token and everyone else sends the token from
                    // getToken, both as a Bearer Authorization header. The response therefore
                    // reflects that user's vote and gem state.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    Log.d("local", AppController.getInstance().getPrefManger().getAppLang() + " - ");
                    // The app language goes in the "local" header; the Persian and English
                    // branches above also rely on the same stored language value.
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        } else {
            // Without a connection no request is made; the screen keeps only its initial layout
            // and shows the no-network toast.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), R.string.nonet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Confirmation dialog for a gem-paid edit. It is an inner class so that its yes button can
     * reset the fragment's selection flags and tile styling, and put the selection listeners back.
     */
    public class EditDialog extends Dialog {

        /**
         * The Activity passed in is kept to look up colors for the dialog's own views.
         */
        public Activity activity;
        public Dialog dialog;
        Button yes, no;
        private TextView title, maxprice;
        ImageView image;
        String type, titleText;
        private boolean darkMode;
        private ArrayList<String> spinnerArray;
        Spinner spinner;
        RelativeLayout top_layout;
        CardView card_dark;

        /**
         * Only stores the activity; the views are built in onCreate, which the Dialog runs the
         * first time it is shown.
         */
        public EditDialog(Activity a) {
            super(a);
            this.activity = a;
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The no-title feature must be requested before setContentView, because Android
            // rejects window feature requests once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_edit);
            yes = (Button) findViewById(R.id.yes);
            no = (Button) findViewById(R.id.no);
            image = (ImageView) findViewById(R.id.image);
            title = (TextView) findViewById(R.id.title);
            card_dark = (CardView) findViewById(R.id.card_dark);
            top_layout = (RelativeLayout) findViewById(R.id.top_layout);

            // Persian texts come from Lang.t with a Persian and an English string; other languages
            // get fixed English texts.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                title.setText(Lang.t("آیا می خواهید با مصرف جم پیش بینی خود را ثبت یا ویرایش کنید؟",
                        "Spend gems to submit or edit your prediction?"));

                yes.setText(Lang.t("بله", "Yes"));
                no.setText(Lang.t("خیر", "No"));

            } else {
                title.setText("Do you want to submit or edit your predict by using Gems?");
                yes.setText("Yes");
                no.setText("No");
            }

            // The card and top layout take the same dark or light background, so the dialog
            // matches the fragment's palette from the stored mode.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                card_dark.setCardBackgroundColor(activity.getResources().getColor(R.color.darkestGray));
                top_layout.setBackgroundColor(activity.getResources().getColor(R.color.darkestGray));
                title.setTextColor(activity.getResources().getColor(R.color.white));
            } else {
                card_dark.setCardBackgroundColor(activity.getResources().getColor(R.color.white));
                top_layout.setBackgroundColor(activity.getResources().getColor(R.color.white));
                title.setTextColor(activity.getResources().getColor(R.color.grayText));
            }

            // Confirming spends nothing here. It only reopens the submit path, so the gem charge
            // is left to whatever PredictDialog does with isInEdit and editGems.
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    // The submit button comes back and the edit offer is hidden, so the dialog
                    // cannot be reopened from this screen until the data is loaded again.
                    predict.setVisibility(View.VISIBLE);

                    edit.setVisibility(View.GONE);
                    // From now on every PredictDialog opened by the predict button receives
                    // isInEdit true.
                    isInEdit = true;

                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                        Toasty.success(getActivity(), Lang.t("گزینه ها برای انتخاب دوباره فعال شدند.",
                                "The options are selectable again.")).show();
                    } else {
                        Toasty.success(getActivity(), "Options are re-enabled for selection.").show();
                    }

                    // Tiles go back to the accent outline regardless of dark mode, replacing the
                    // grey locked look, and none is selected.
                    isPlus3 = false;
                    isOneToPlus3 = false;
                    isZeroToPlus1 = false;
                    isMinus1To0 = false;
                    isMinus3ToMinus1 = false;
                    isMinus3 = false;
                    plus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    oneToPlus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    zeroToPlus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    minus1To0Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    minus3ToMinus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    minus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    plus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    oneToPlus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    zeroToPlus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    minus1To0Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    minus3ToMinus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    minus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));

                    // The tiles are made clickable again, which undoes the setClickable(false)
                    // from the already-predicted branch.
                    plus3Layout.setClickable(true);
                    oneToPlus3Layout.setClickable(true);
                    zeroToPlus1Layout.setClickable(true);
                    minus1To0Layout.setClickable(true);
                    minus3ToMinus1Layout.setClickable(true);
                    minus3Layout.setClickable(true);

                    // New selection listeners replace the toast-only ones installed by the
                    // response; without them, taps would keep showing the time-over or
                    // already-predicted message. They follow the same radio-style rules as the
                    // ones in onCreateView.
                    plus3Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isPlus3 = true;
                            isOneToPlus3 = false;
                            isZeroToPlus1 = false;
                            isMinus1To0 = false;
                            isMinus3ToMinus1 = false;
                            isMinus3 = false;
                            plus3Text.setTextColor(getResources().getColor(R.color.white));
                            plus3Layout.setBackground(getResources().getDrawable(R.drawable.border_fillgreen));
                            oneToPlus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            zeroToPlus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            minus1To0Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            minus3ToMinus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            minus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            oneToPlus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            zeroToPlus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            minus1To0Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            minus3ToMinus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            minus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));

                        }
                    });
                    // Radio-style selection for the second tile while editing.
                    oneToPlus3Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isPlus3 = false;
                            isOneToPlus3 = true;
                            isZeroToPlus1 = false;
                            isMinus1To0 = false;
                            isMinus3ToMinus1 = false;
                            isMinus3 = false;
                            plus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            plus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            oneToPlus3Layout.setBackground(getResources().getDrawable(R.drawable.border_fillgreen));
                            oneToPlus3Text.setTextColor(getResources().getColor(R.color.white));
                            zeroToPlus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            zeroToPlus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            minus1To0Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            minus1To0Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            minus3ToMinus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            minus3ToMinus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            minus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            minus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                        }
                    });
                    // Radio-style selection for the third tile while editing.
                    zeroToPlus1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isPlus3 = false;
                            isOneToPlus3 = false;
                            isZeroToPlus1 = true;
                            isMinus1To0 = false;
                            isMinus3ToMinus1 = false;
                            isMinus3 = false;
                            plus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            plus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            oneToPlus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            oneToPlus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            zeroToPlus1Layout.setBackground(getResources().getDrawable(R.drawable.border_fillgreen));
                            zeroToPlus1Text.setTextColor(getResources().getColor(R.color.white));
                            minus1To0Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            minus1To0Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            minus3ToMinus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            minus3ToMinus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            minus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            minus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                        }
                    });
                    // Radio-style selection for the fourth tile while editing.
                    minus1To0Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isPlus3 = false;
                            isOneToPlus3 = false;
                            isZeroToPlus1 = false;
                            isMinus1To0 = true;
                            isMinus3ToMinus1 = false;
                            isMinus3 = false;
                            plus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            plus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            oneToPlus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            oneToPlus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            zeroToPlus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            zeroToPlus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            minus1To0Layout.setBackground(getResources().getDrawable(R.drawable.border_fillgreen));
                            minus1To0Text.setTextColor(getResources().getColor(R.color.white));
                            minus3ToMinus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            minus3ToMinus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            minus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            minus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                        }
                    });
                    // Radio-style selection for the fifth tile while editing.
                    minus3ToMinus1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isPlus3 = false;
                            isOneToPlus3 = false;
                            isZeroToPlus1 = false;
                            isMinus1To0 = false;
                            isMinus3ToMinus1 = true;
                            isMinus3 = false;
                            plus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            plus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            oneToPlus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            oneToPlus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            zeroToPlus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            zeroToPlus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            minus1To0Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            minus1To0Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            minus3ToMinus1Layout.setBackground(getResources().getDrawable(R.drawable.border_fillgreen));
                            minus3ToMinus1Text.setTextColor(getResources().getColor(R.color.white));
                            minus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            minus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                        }
                    });
                    // Radio-style selection for the sixth tile while editing.
                    minus3Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isPlus3 = false;
                            isOneToPlus3 = false;
                            isZeroToPlus1 = false;
                            isMinus1To0 = false;
                            isMinus3ToMinus1 = false;
                            isMinus3 = true;
                            plus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            plus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            oneToPlus3Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            oneToPlus3Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            zeroToPlus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            zeroToPlus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            minus1To0Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            minus1To0Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            minus3ToMinus1Layout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            minus3ToMinus1Text.setTextColor(getResources().getColor(R.color.colorAccentDark));
                            minus3Layout.setBackground(getResources().getDrawable(R.drawable.border_fillgreen));
                            minus3Text.setTextColor(getResources().getColor(R.color.white));
                        }
                    });
                }
            });
            // Declining only closes the dialog; the tiles stay locked and the edit offer stays
            // visible.
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Shows a ticking countdown in countdownText and reloads the host activity when it ends. The
     * timer is cancelled when this fragment's view is destroyed.
     */
    public void getCountdown(long millisInFuture) {
        // Uses getContext(), so it must run while the fragment is attached; the response handler
        // meets that because it runs on the main thread while the view exists.
        Typeface lightFace = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/DINBold.ttf");
        countdownText.setTypeface(lightFace);
        // The current time is read only for the log line and is not used in the countdown.
        Long date = System.currentTimeMillis();
        Log.d("time ", date + " - " + millisInFuture);
        // A zero or negative duration starts no timer, so countdownText keeps its layout text and
        // countDownTimer keeps its earlier value.
        if (millisInFuture > 0) {
            // One tick per second; each tick formats the remaining milliseconds with
            // ToReadableString and writes the result to countdownText.
            countDownTimer = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Joda builds a Period from a duration using only the time fields, so days are
                    // never filled and hours can go above 24; ToReadableString splits them into
                    // days itself.
                    Period period = new Period(millisUntilFinished);
                    String text = ToReadableString(period);
                    countdownText.setText(text);
                }

                @Override
                public void onFinish() {
                    // restart the host activity to load the result
                    try {
                        // Restarts the host activity with its own intent, so a fresh fragment
                        // fetches the result. The timer is cancelled in onDestroyView, so this
                        // does not run once the fragment's view is gone.
                        getActivity().finish();
                        // getIntent returns the intent that started the activity, extras included,
                        // so the restarted screen opens with the same launch data.
                        Intent intent = getActivity().getIntent();
                        getActivity().startActivity(intent);
                    } catch (Exception ex) {

                    }
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Formats remaining time as optional days, optional hours, then minutes and seconds always
     * padded to two digits. Example: 25 h 1 min 1 s gives day 1 and hour 1, which yields "1" + the
     * day string + newline + " 01 : 01 : 01" after trimming. For 5 min 9 s the result is "05 :
     * 09".
     */
    private String ToReadableString(Period period) {
        StringBuilder sb = new StringBuilder();
        int hours = period.get(DurationFieldType.hours());
        int minutes = period.getMinutes();
        int seconds = period.getSeconds();
        // Integer division and remainder split the hour count. Example: 50 hours gives day 2 and
        // hours 2.
        int day = (int) (hours / 24);
        hours = hours % 24;

        // The days line ends with a newline, so days appear above the clock. Without days, one
        // space is added and the final trim removes it.
        if (day > 0) {
            sb.append("  " + day + getString(R.string.day) + "\n ");
        } else {
            sb.append(" ");
        }
        // Zero hours are left out entirely rather than printed as "00", so under one hour the text
        // has only two fields.
        if (hours > 0) {
            if (hours < 10) {
                sb.append("0" + hours + " : ");
            } else {
                sb.append(hours + " : ");
            }
        }
        // Minutes always appear; zero becomes "00" and values under 10 get a leading zero, for
        // example 7 becomes "07 : ".
        if (minutes > 0) {
            if (minutes < 10) {
                sb.append("0" + minutes + " : ");
            } else {
                sb.append(minutes + " : ");
            }
        } else {
            sb.append("00 : ");
        }
        // Seconds close the string with the same padding. Example: 0 gives "00" and 9 gives "09".
        if (seconds > 0) {
            if (seconds < 10) {
                sb.append("0" + seconds);
            } else {
                sb.append("" + seconds);
            }
        } else {
            sb.append("00");
        }
        // trim drops the leading spaces added above; when the text ends with a comma, that last
        // character is removed as well.
        String text = sb.toString().trim();
        return text.endsWith(",") ? text.substring(0, text.length() - 1) : text;
    }

    /**
     * Returns the device's current local time as "yyyy-MM-dd HH:mm:ss", formatted with the default
     * locale.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }
}
