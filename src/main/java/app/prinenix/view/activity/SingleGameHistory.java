/*
 * Shows the result of one past game, chosen by the "id" intent extra, and lets a user who won a
 * Shiba prize send a wallet address to claim it. onCreate binds the views, applies dark or light
 * colours and calls getData; onResume calls getData again. getData fetches the game history with
 * an authenticated GET and fills the title, date, attendance, prize, winner grid and withdrawal
 * section from the first element of the "content" array. Which withdrawal view appears depends on
 * the prize type, the user's game status and whether a withdrawal was already made. Pressing
 * submit goes through showDialog, then sendCoin posts the wallet, and a success reply leads to
 * showDialog2, which restarts the activity so the history reloads.
 */
package app.prinenix.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.RtlGridLayoutManager;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.BannerModel;
import app.prinenix.model.Content;
import app.prinenix.model.Friend;
import app.prinenix.view.adapter.RecyclerImageAdapter;
import app.prinenix.view.adapter.WinnerAdapter;
import app.prinenix.view.dialog.CustomProgressDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;

import es.dmoral.toasty.Toasty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class SingleGameHistory extends AppCompatActivity {
    RecyclerView recyclerView;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    private Toolbar mToolbar;

    TextView attends, winners, prizes, yourPrize;
    TextView noNetTxt, dates, toolbarTitle, toolbarHelpText;
    ProgressBar loadmore;
    private int totalItemCount, visibleItemCount, pastVisiblesItems;
    private JSONObject obj;
    private ArrayList<BannerModel> bannerList;
    private ArrayList<BannerModel> imageList;
    String viewurl;
    public static Fragment fragment;
    Typeface fatype, type;
    Button retry;
    /**
     * id holds the game id from the "id" extra; it is used in the history URL and posted as
     * gameId, and stays null when the extra is missing.
     */
    private String contentImage = "", id;
    private String contentId;
    private ArrayList<Content> viewContentList;
    private RecyclerImageAdapter recyclerImageAdapter;
    private CustomProgressDialog customProgressDialog;
    private LinearLayout nonet;
    LinearLayout contentLayout, withdrawLayout;
    CardView cardImage;
    RelativeLayout content, container;
    ImageView toolbarBack, gemImage, statusIcon;
    RecyclerView winnerRecycler;
    LinearLayout mainLayout;
    TextView attendText, prizeText, winnersText, yourPrizeText, winnerListText, dateText;
    TextView statusText, withdrawTitle, walletHelpText, withdrawDate;
    private EditText inputWallet;
    private TextInputLayout inputLayoutWallet;
    Button downloads, submit;
    CardView cardInfo, getGem, cardGem, withdrawCard;
    private String tag = "";
    private String contentTitle = "";
    private final int VISIBLE_THRESHOLD = 1;
    /**
     * Progress dialog shown while the wallet POST runs; sendCoin hides it and showDialog2
     * dismisses it before the restart.
     */
    private ProgressDialog pDialog;
    private int currentPage = 1;
    public static int pageNum = 4;
    boolean loadingMore = false;
    /**
     * Read once in onCreate; the history request headers read the login flag again from
     * preferences at send time instead of using this field.
     */
    private boolean isLogin;
    boolean lastpage = false;
    private int getingData = 0;
    /**
     * Lottie loading animation, hidden once the history request succeeds, fails, or is skipped for
     * lack of a connection.
     */
    LottieAnimationView progressBar;
    Resources res;
    Locale locale;
    Configuration newConfig;
    TextView noWinner;


    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both language branches inflate the same layout, so this choice does not depend on the
        // language setting.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
            setContentView(R.layout.activity_singlegamehistory);
        else
            setContentView(R.layout.activity_singlegamehistory);
        // The detector is kept in a field because getData checks connectivity again each time it
        // runs, rather than relying on the isInternetPresent value taken here.
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // The id is read only when extras exist and hold a non-null "id" value, so neither a
        // missing bundle nor a missing key throws.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            if (extras.get("id") != null)
                id = extras.getString("id");


        isLogin = AppController.getInstance().getPrefManger().getLogin();
        // Two asset fonts are loaded here; the dialogs below load the same isans font again on
        // their own.
        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf");
        fatype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf");
        // Created once per activity instance so sendCoin and the response callbacks all show and
        // hide the same dialog.
        pDialog = new ProgressDialog(this);

        // The title, help text and back arrow are looked up inside the toolbar view, not the whole
        // layout, because they belong to the toolbar's own layout.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        toolbarHelpText = mToolbar.findViewById(R.id.toolbarhelpText);

        toolbarBack = mToolbar.findViewById(R.id.toolbar_back);
        mainLayout = findViewById(R.id.main_layout);
        progressBar = findViewById(R.id.progressBar);
        cardImage = findViewById(R.id.cardImage);
        cardInfo = findViewById(R.id.cardInfo);
        cardGem = findViewById(R.id.cardGem);
        dateText = findViewById(R.id.dateText);
        dates = findViewById(R.id.dates);
        attendText = findViewById(R.id.attendText);
        attends = findViewById(R.id.attends);
        prizes = findViewById(R.id.prizes);
        prizeText = findViewById(R.id.prizeText);
        winnersText = findViewById(R.id.winnersText);
        winners = findViewById(R.id.winners);
        yourPrize = findViewById(R.id.yourPrize);
        yourPrizeText = findViewById(R.id.yourPrizeText);
        winnerListText = findViewById(R.id.winnerListText);
        winnerRecycler = findViewById(R.id.winnerRecycler);
        withdrawLayout = findViewById(R.id.withdrawLayout);
        walletHelpText = findViewById(R.id.walletHelpText);

        withdrawTitle = findViewById(R.id.title);
        statusText = findViewById(R.id.statusText);
        withdrawDate = findViewById(R.id.date);
        withdrawCard = findViewById(R.id.withdrawCard);
        statusIcon = findViewById(R.id.statusIcon);
        noWinner = findViewById(R.id.noWinner);
        submit = findViewById(R.id.submit);
        inputWallet = findViewById(R.id.wallet);
        inputLayoutWallet = findViewById(R.id.input_wallet);
        contentLayout = findViewById(R.id.contentLayout);

        // The back arrow simply finishes the activity; no result is set for the caller.
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Submit does not send anything directly; it opens a confirmation dialog that echoes the
        // typed address, and only that dialog's positive button calls sendCoin.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked; any non-empty text is shown in the dialog and later
                // posted as typed. The address sits between two <br> tags because showDialog
                // renders the message as HTML.
                if (inputWallet.getText().length() > 0
                )
                    showDialog(Lang.t("آدرس والتی که وارد کردید به این صورت می باشد ", "The wallet address you entered is ") + "<br>" + inputWallet.getText().toString() + "<br>" + Lang.t("آن را تایید می کنید؟", ". Confirm it?"));
                else
                    Toasty.info(getApplicationContext(), (Lang.t("آدرس والت خود را وارد نکرده اید", "You haven't entered a wallet address"))).show();
            }
        });


        // The theme is applied in code rather than through resources: dark mode uses colorPrimary
        // cards on a darkestGray background with white text, light mode uses whitee cards on white
        // with grayText2 text.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            cardGem.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardImage.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardInfo.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            dateText.setTextColor(getResources().getColor(R.color.whitee));
            dates.setTextColor(getResources().getColor(R.color.white));
            attendText.setTextColor(getResources().getColor(R.color.white));
            attends.setTextColor(getResources().getColor(R.color.white));
            winners.setTextColor(getResources().getColor(R.color.white));
            winnersText.setTextColor(getResources().getColor(R.color.white));
            prizes.setTextColor(getResources().getColor(R.color.white));
            prizeText.setTextColor(getResources().getColor(R.color.whitee));
            yourPrize.setTextColor(getResources().getColor(R.color.white));
            yourPrizeText.setTextColor(getResources().getColor(R.color.white));
            winnerListText.setTextColor(getResources().getColor(R.color.white));
            walletHelpText.setTextColor(getResources().getColor(R.color.white));
            noWinner.setTextColor(getResources().getColor(R.color.white));
        } else {
            // Light-mode counterpart of the block above; each view given a colour in dark mode
            // gets one here as well, so switching modes leaves no view with the other mode's
            // colour.
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
            cardGem.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            cardImage.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            cardInfo.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            dateText.setTextColor(getResources().getColor(R.color.grayText2));
            dates.setTextColor(getResources().getColor(R.color.grayText2));
            attends.setTextColor(getResources().getColor(R.color.grayText2));
            attendText.setTextColor(getResources().getColor(R.color.grayText2));
            winners.setTextColor(getResources().getColor(R.color.grayText2));
            winnersText.setTextColor(getResources().getColor(R.color.grayText2));
            prizeText.setTextColor(getResources().getColor(R.color.grayText2));
            prizes.setTextColor(getResources().getColor(R.color.grayText2));
            yourPrize.setTextColor(getResources().getColor(R.color.grayText2));
            yourPrizeText.setTextColor(getResources().getColor(R.color.grayText2));
            prizes.setTextColor(getResources().getColor(R.color.grayText2));
            winnerListText.setTextColor(getResources().getColor(R.color.grayText2));
            noWinner.setTextColor(getResources().getColor(R.color.grayText2));
            walletHelpText.setTextColor(getResources().getColor(R.color.grayText2));
        }



        // Views, listeners and colours must all be set up before this call, because the response
        // callback writes into these fields directly.
        getData();
    }


    @Override

    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The base context passes through LocaleHelper before any view is inflated, so the resources
     * this activity loads come from the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));

    }


    /**
     * Builds and queues the history request; all screen content is filled in the callbacks on the
     * main thread, and nothing here waits for the reply.
     */
    private void getData() {
        // The id is concatenated as-is, so a missing extra yields the literal text "null" as the
        // gameId query value.
        viewurl = ServerUrls.URL + "game/history" + "?gameId=" + id;
        Log.d("viewurl", viewurl);
        // When there is no connection, no request is made and the else branch only hides the
        // loader and shows a toast.
        if (cd.isConnectingToInternet()) {

            JsonObjectRequest historyRequest = new JsonObjectRequest(Request.Method.GET,
                    viewurl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("see response", " -- " + response);
                            // The loader is hidden and the content shown before parsing starts, so
                            // a parse failure still leaves the content layout visible with
                            // whatever values it held.
                            progressBar.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);


                            // One try block covers the whole response: if any required field is
                            // missing or a date fails to parse, the exception is caught and every
                            // UI update after that point is skipped.
                            try {

                                // Only the first element of "content" is read; an empty array
                                // makes getJSONObject throw, which lands in the JSONException
                                // handler.
                                JSONArray contentArray = response.getJSONArray("content");
                                JSONObject c = contentArray.getJSONObject(0);


                                if (c.toString().compareTo("0") == 0) {
                                    Log.d("Nothing", "noth");
                                } else {
                                    // The game title from the server replaces the toolbar title in
                                    // both language modes.
                                    toolbarTitle.setText(c.getString("gameTitle"));
                                    // In Persian mode the date is converted to the Persian
                                    // calendar and units use Lang.t wording; the English branch
                                    // shows the raw date text and English unit words.
                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                        attends.setText(c.getString("gameTotalRegistered") + Lang.t(" نفر", " people"));

                                        // The server date is parsed as UTC with minute precision;
                                        // text after the minutes, such as seconds, is ignored by
                                        // SimpleDateFormat because parse stops once the pattern is
                                        // matched.
                                        SimpleDateFormat deDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                                        deDf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        // A date that does not match the pattern throws
                                        // ParseException, caught at the end, so the prize and
                                        // winner fields stay unset.
                                        Date gMTDate = deDf.parse(c.getString("gameDate"));
                                        PersianDate persianDate = new PersianDate(gMTDate);
                                        PersianDateFormat persianDateFormat = new PersianDateFormat("l j F Y");
                                        dates.setText(persianDateFormat.format(persianDate));
                                        // The prize unit comes from gamePrizeType and the amount
                                        // from userPrizeValue; for example type "Coins" with value
                                        // "120" gives "120" followed by the coin unit. Only if no
                                        // type matches is userPrizeValue compared with "Withdraw",
                                        // and any other value is shown bare.
                                        if (c.getString("gamePrizeType").compareTo("Coins") == 0)
                                            yourPrize.setText(c.getString("userPrizeValue") + Lang.t(" کوین", " coins"));
                                        else if (c.getString("gamePrizeType").compareTo("Gems") == 0)
                                            yourPrize.setText(c.getString("userPrizeValue") + Lang.t(" جم", " gems"));
                                        else if (c.getString("gamePrizeType").compareTo("Shiba") == 0)
                                            yourPrize.setText(c.getString("userPrizeValue") + Lang.t(" شیبا", " SHIB"));
                                        else if (c.getString("userPrizeValue").compareTo("Withdraw") == 0)
                                            yourPrize.setText(Lang.t("فعال شدن شرط برداشت", "Withdrawal condition unlocked"));
                                        else
                                            yourPrize.setText("" + c.getString("userPrizeValue"));

                                    } else {
                                        // The part before the first "T" is shown, so an ISO
                                        // timestamp keeps only its calendar-date portion; a value
                                        // with no "T" is shown whole.
                                        String[] dateParts = c.getString("gameDate").split("T");
                                        dates.setText("" + dateParts[0]);
                                        // The attendance count is followed only by a space in
                                        // English mode, while the Persian branch appends a people
                                        // unit.
                                        attends.setText(c.getString("gameTotalRegistered") + " ");
                                        // Same prize selection as the Persian branch with fixed
                                        // English words; for example type "Gems" with value "50"
                                        // shows "50 Gems".
                                        if (c.getString("gamePrizeType").compareTo("Coins") == 0)
                                            yourPrize.setText(c.getString("userPrizeValue") + " Coins");
                                        else if (c.getString("gamePrizeType").compareTo("Gems") == 0)
                                            yourPrize.setText(c.getString("userPrizeValue") + " Gems");
                                        else if (c.getString("gamePrizeType").compareTo("Shiba") == 0)
                                            yourPrize.setText(c.getString("userPrizeValue") + " Shiba");
                                        else if (c.getString("userPrizeValue").compareTo("Withdraw") == 0)
                                            yourPrize.setText("Activation of withdrawal");
                                        else
                                            yourPrize.setText("" + c.getString("userPrizeValue"));
                                    }
                                    // gamePrizeTitle is read with getString, so a response without
                                    // it throws and skips the withdrawal and winner sections.
                                    prizes.setText(c.getString("gamePrizeTitle"));
                                    // The wallet help text is optional; when it is absent the
                                    // layout's own text stays.
                                    if (c.has("withdrawDescText"))
                                        walletHelpText.setText(c.getString("withdrawDescText"));
                                    // If gamePrizeType is missing, neither withdrawal view changes
                                    // visibility and both keep their layout defaults.
                                    if (c.has("gamePrizeType")) {
                                        // The withdrawal section applies only to a Shiba prize
                                        // that this user won; every other combination hides both
                                        // the form and the status card.
                                        if (c.getString("gamePrizeType").compareTo("Shiba") == 0)
                                            if (c.getString("userGameStatus").compareTo("Won") == 0)
                                                if (c.getBoolean("userUsedWithdraw")) {
                                                    // withdrawal already submitted: show its status
                                                    withdrawLayout.setVisibility(View.GONE);
                                                    // The status card replaces the wallet form once
                                                    // userUsedWithdraw is true; getBoolean throws if
                                                    // that field is missing, which ends processing at
                                                    // this point.
                                                    withdrawCard.setVisibility(View.VISIBLE);
                                                    // getString turns a JSON null into the text "null",
                                                    // so this check skips filling the card when
                                                    // withdrawStatus is absent or null; the card is then
                                                    // shown with its layout defaults and has no click
                                                    // listener.
                                                    if (c.has("withdrawStatus") && c.getString("withdrawStatus").compareTo("null") != 0) {
                                                        withdrawTitle.setText(c.getJSONObject("withdrawStatus").getString("title"));
                                                        // Four status values each set an icon and label:
                                                        // Pending shows info and under review, Confirmed
                                                        // success and paid, Rejected error and unpaid,
                                                        // Refunded warning and bounced. Any other value
                                                        // leaves the icon and text as they were.
                                                        if (c.getJSONObject("withdrawStatus").getString("status").compareTo("Pending") == 0) {
                                                            statusIcon.setImageResource(R.drawable.info);
                                                            statusText.setText(Lang.t("در حال بررسی", "Under review"));
                                                        } else if (c.getJSONObject("withdrawStatus").getString("status").compareTo("Confirmed") == 0) {
                                                            statusIcon.setImageResource(R.drawable.success);
                                                            statusText.setText(Lang.t("پرداخت شده", "Paid"));
                                                        } else if (c.getJSONObject("withdrawStatus").getString("status").compareTo("Rejected") == 0) {
                                                            statusIcon.setImageResource(R.drawable.error);
                                                            statusText.setText(Lang.t("پرداخت نشده", "Unpaid"));
                                                        } else if (c.getJSONObject("withdrawStatus").getString("status").compareTo("Refunded") == 0) {
                                                            statusIcon.setImageResource(R.drawable.warning);
                                                            statusText.setText(Lang.t("برگشت خورده", "Bounced"));
                                                        }
                                                        // The withdrawal creation time is parsed the same
                                                        // way as the game date, as UTC with minute
                                                        // precision.
                                                        SimpleDateFormat deDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                                                        deDf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                                        Date gMTDate = deDf.parse(c.getJSONObject("withdrawStatus").getString("createdAt"));
                                                        PersianDate persianDate = new PersianDate(gMTDate);
                                                        // The withdrawal date uses a shorter Persian pattern
                                                        // than the game date, without the leading l field,
                                                        // and is applied in both language modes.
                                                        PersianDateFormat persianDateFormat = new PersianDateFormat("j F Y");
                                                        withdrawDate.setText(persianDateFormat.format(persianDate));
                                                        // The comment is captured into a local so the click
                                                        // listener can show it later without reading the
                                                        // JSON again.
                                                        String comment = c.getJSONObject("withdrawStatus").getString("comment");
                                                        // Tapping the status card opens ShowTextDialog with
                                                        // the server's comment, rendered as HTML with links
                                                        // that can be tapped.
                                                        withdrawCard.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                SingleGameHistory.ShowTextDialog cdd = new SingleGameHistory.ShowTextDialog(SingleGameHistory.this, comment);
                                                                cdd.show();
                                                            }
                                                        });
                                                    }

                                                } else {
                                                    // no withdrawal yet: show the wallet form
                                                    withdrawLayout.setVisibility(View.VISIBLE);
                                                    // The wallet form is shown only in this case: Shiba
                                                    // prize, status Won, and no withdrawal used yet.
                                                    withdrawCard.setVisibility(View.GONE);


                                                }
                                            else
                                            {
                                                // User did not win, so both withdrawal views are
                                                // hidden even for a Shiba game.
                                                withdrawLayout.setVisibility(View.GONE);
                                                withdrawCard.setVisibility(View.GONE);
                                            }
                                        else
                                        {
                                            // Prize type is not Shiba, so neither the wallet form
                                            // nor the status card applies.
                                            withdrawLayout.setVisibility(View.GONE);
                                            withdrawCard.setVisibility(View.GONE);
                                        }
                                    }

                                    // When "winners" is absent, the winner count, list and
                                    // no-winner label all keep their layout state.
                                    if (c.has("winners")) {
                                        // getString on an array returns its JSON text, so an empty
                                        // list compares equal to "[]" and is handled without
                                        // parsing it.
                                        if (c.getString("winners").compareTo("[]") == 0) {
                                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                                winners.setText((Lang.t("بدون برنده", "No winner")));
                                            else
                                                winners.setText("No winner");
                                            noWinner.setVisibility(View.VISIBLE);

                                        } else {
                                            // The length check below still covers an empty array
                                            // written in another form, such as with spaces inside
                                            // the brackets, and handles it like the "[]" case.
                                            JSONArray list = c.getJSONArray("winners");
                                            if (list.length() > 0) {
                                                // The no-winner label is hidden because it may have
                                                // been made visible by an earlier load of this
                                                // screen, since onResume reruns getData.
                                                noWinner.setVisibility(View.GONE);
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                                    winners.setText(list.length() + (Lang.t(" نفر", " people")));
                                                else
                                                    winners.setText((list.length() + " "));
                                                // Each winner becomes a Friend; userId, username and
                                                // userPhoto are required, so one winner missing any
                                                // of them aborts the whole list through the
                                                // JSONException handler.
                                                ArrayList<Friend> itemsList = new ArrayList<>();
                                                for (int i = 0; i < list.length(); i++) {
                                                    JSONObject object = list.getJSONObject(i);
                                                    Friend item = new Friend();
                                                    item.setId(object.getString("userId"));
                                                    item.setName(object.getString("username"));
                                                    item.setImage(object.getString("userPhoto"));
                                                    // Prize type and value per winner are optional and
                                                    // left unset on the Friend when the server omits
                                                    // them.
                                                    if (object.has("userPrizeType"))
                                                        item.setPrizeType(object.getString("userPrizeType"));
                                                    if (object.has("userPrizeValue"))
                                                        item.setPrizeValue(object.getString("userPrizeValue"));

                                                    itemsList.add(item);
                                                }
                                                // Two columns in either mode; with 5 winners the
                                                // grid fills 3 rows, the last holding one item.
                                                // Persian mode uses the RTL grid manager so columns
                                                // run from right to left.
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                    final WinnerAdapter historyAdapter = new WinnerAdapter(SingleGameHistory.this, itemsList);
                                                    // The new layout manager is stored in a field,
                                                    // replacing the one from any earlier load of the
                                                    // same screen.
                                                    mLayoutManager = new RtlGridLayoutManager(getApplicationContext(), 2);
                                                    winnerRecycler.setLayoutManager(mLayoutManager);
                                                    winnerRecycler.setAdapter(historyAdapter);
                                                } else {
                                                    final WinnerAdapter historyAdapter = new WinnerAdapter(SingleGameHistory.this, itemsList);
                                                    // English mode stores its manager in a separate
                                                    // field of plain GridLayoutManager type.
                                                    meLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
                                                    winnerRecycler.setLayoutManager(meLayoutManager);
                                                    winnerRecycler.setAdapter(historyAdapter);
                                                }
                                            } else {
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                                    winners.setText((Lang.t("بدون برنده", "No winner")));
                                                else
                                                    winners.setText("No winner");
                                                noWinner.setVisibility(View.VISIBLE);

                                            }
                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                // Parsing errors are only printed; the user sees no message and
                                // the screen keeps whatever was filled before the failure.
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the spinner is hidden; contentLayout keeps its current visibility and
                    // a generic error toast is shown.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(SingleGameHistory.this, getString(R.string.errorec), Toast.LENGTH_LONG).show();
                }
            }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers are built each time Volley asks for them, so a login or language
                    // change made before sending is picked up.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // A logged-in user sends the user token; otherwise the general token from
                    // preferences is sent, both as a Bearer value.
                    if (AppController.getInstance().getPrefManger().getLogin())
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    else
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                    // The "local" header carries the app language code, so the server can return
                    // text such as withdrawDescText in that language.
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }

            };
            // Queued on the shared application queue; the response arrives later through the
            // listener above.
            AppController.getInstance().addToRequestQueue(historyRequest);

        } else {
            // Offline case: the loader is hidden and the content layout keeps its layout
            // visibility, with a toast in the current language.
            progressBar.setVisibility(View.GONE);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                Toast.makeText(this, (Lang.t("به اینترنت متصل نیستید .", "You're not connected to the internet.")), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * onResume also runs right after onCreate, so on first display getData is called twice, and it
     * runs again each time the user comes back to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    /**
     * Layout managers for the winner grid, stored as fields and assigned in getData according to
     * the language.
     */
    RtlGridLayoutManager mLayoutManager;
    GridLayoutManager meLayoutManager;



    /**
     * Replaces null values with empty strings in place and returns the same map; setting an
     * existing key does not change the map's structure, so the iteration stays valid.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Confirmation step before posting the wallet; the text is parsed as HTML so the <br> tags
     * from the submit handler become line breaks.
     */
    public void showDialog(String text) {
        // show() is called inside the builder chain because the dialog's message and button views
        // exist only after it is shown, and the lookups below need them.
        AlertDialog alertDialog =
                new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle2)
                        .setMessage(Html.fromHtml(text))
                        .setPositiveButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendCoin(ServerUrls.URL + "game/submit-wallet");
                            }
                        })
                        .setNegativeButton(Lang.t("انصراف", "Cancel"), null)
                        .show();
        // android.R.id.message, button1 and button2 are the standard AlertDialog views for the
        // message, positive button and negative button.
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        Button b = (Button) alertDialog.findViewById(android.R.id.button1);
        Button b1 = (Button) alertDialog.findViewById(android.R.id.button2);
        b.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        b1.setTextColor(getResources().getColor(R.color.colorPrimary));
        // The positive button is enlarged to 19 units; the negative button keeps its default size.
        b.setTextSize(19);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/isans.ttf");
        textView.setTypeface(font);
    }

    /**
     * Posts the wallet address and game id; the url comes from showDialog, which passes the
     * submit-wallet endpoint.
     */
    public void sendCoin(String url) {

        // An exception while showing or labelling the progress dialog is swallowed, so the request
        // is still sent.
        try {
            pDialog.show();
            pDialog.setMessage(getString(R.string.senddata));
        } catch (Exception e) {

        }

        // StringRequest is used because the body is sent as form parameters from getParams, and
        // the reply is parsed by hand into JSON.
        StringRequest ersionReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("see2", response.toString());

                // This local obj shadows the activity field of the same name; only the local is
                // set here.
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    try {
                        pDialog.hide();
                    } catch (Exception e) {

                    }

                    // The status field is compared as text, which works whether the server sends
                    // it as a number or a string: "200" opens the success dialog, while "400" and
                    // any other value show the generic error toast.
                    if (obj.getString("status").compareTo("400") == 0) {
                        Toast.makeText(SingleGameHistory.this, getString(R.string.errorec), Toast.LENGTH_LONG).show();
                    } else if (obj.getString("status").compareTo("200") == 0)
                        showDialog2(getString(R.string.ethSubmit));
                    else
                        Toast.makeText(SingleGameHistory.this, getString(R.string.errorec), Toast.LENGTH_LONG).show();


                } catch (JSONException e) {
                    e.printStackTrace();
                    // The progress dialog is hidden on a malformed reply too, so it does not stay
                    // on screen.
                    pDialog.hide();
                    Toast.makeText(SingleGameHistory.this, getString(R.string.errorec), Toast.LENGTH_LONG).show();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                try {
                    pDialog.hide();
                } catch (Exception e) {

                }
                // For a server error with a body, the body is decoded using the charset from the
                // response headers, with UTF-8 as the fallback, and only logged.
                NetworkResponse errorResponse = error.networkResponse;
                if (error instanceof ServerError && errorResponse != null) {
                    try {
                        // A decoding failure is caught and printed; it does not stop the toast
                        // below.
                        String res = new String(errorResponse.data,
                                HttpHeaderParser.parseCharset(errorResponse.headers, "utf-8"));

                        Log.d("errorre", res.toString() + " -");

                    } catch (Exception e) {


                        e.printStackTrace();
                    }
                }

                // Every failure, server error or not, ends with the same generic error toast.
                Toast.makeText(SingleGameHistory.this, getString(R.string.errorec), Toast.LENGTH_LONG).show();

            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Unlike the history request, this POST always sends the user token, with no check
                // of the login state.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Parameters are read when Volley builds the body, so the wallet text is whatever
                // the field holds at that moment.
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs", "SEND POST");
                // The wallet text is sent untrimmed; gameId is the extra read in onCreate.
                params.put("wallet", inputWallet.getText().toString());
                params.put("gameId", id);
                return checkParams(params);
            }

            // Same null-to-empty replacement as the activity method of that name, so every posted
            // field has a string value; a missing id is posted as an empty gameId.
            private Map<String, String> checkParams(Map<String, String> map) {
                for (Map.Entry<String, String> pairs : map.entrySet()) {
                    if (pairs.getValue() == null) {
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }
        };
        // Sent through the shared queue; the progress dialog stays up until one of the listeners
        // hides it.
        AppController.getInstance().addToRequestQueue(ersionReq);


    }

    /**
     * Success dialog with one button; its message comes from a string resource and is rendered as
     * HTML.
     */
    public void showDialog2(String text) {
        AlertDialog alertDialog =
                new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle2)
                        .setMessage(Html.fromHtml(text))
                        .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress dialog is dismissed before the activity finishes so
                                // it is not left attached to a closing window.
                                pDialog.dismiss();
                                finish();
                                // Starting the same intent after finish reopens this screen with
                                // the same id extra, so the history loads again and shows the
                                // updated withdrawal state.
                                startActivity(getIntent());
                            }
                        })
                        .show();
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        Button b = (Button) alertDialog.findViewById(android.R.id.button1);
        b.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        b.setTextSize(19);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/isans.ttf");
        textView.setTypeface(font);
    }


    /**
     * Inner dialog that shows a text, here the withdrawal comment; being an inner class it can
     * reach the activity, and it reads the dark-mode flag from preferences.
     */
    public class ShowTextDialog extends Dialog {
        public Activity c;
        public Dialog d;
        Button yes, ok;
        private TextView textview, maxprice;
        String text;
        RelativeLayout top_layout;
        CardView card_contain;
        Spinner spinner;
        private ArrayList<String> spinnerArray;

        /**
         * Only stores the activity and text; views are looked up in onCreate, which runs when
         * show() is first called.
         */
        public ShowTextDialog(Activity a, String text) {
            super(a);
            this.c = a;
            this.text = text;


        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The title bar is removed so only the custom dialog_show layout is visible; this must
            // come before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_show);
            ok = (Button) findViewById(R.id.ok);
            textview = (TextView) findViewById(R.id.text);

            top_layout = (RelativeLayout) findViewById(R.id.top_layout);
            card_contain = (CardView) findViewById(R.id.card_contain);
            // Colours follow the dark-mode flag: darkestGray background with white text in dark
            // mode, white background with grayText in light mode.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                textview.setTextColor(c.getResources().getColor(R.color.white));
            } else {
                card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
                textview.setTextColor(c.getResources().getColor(R.color.grayText));
            }

            // The text is rendered as HTML, so markup in the comment is formatted instead of shown
            // literally.
            textview.setText(Html.fromHtml(text));
            // LinkMovementMethod lets links inside the HTML text be tapped.
            textview.setMovementMethod(LinkMovementMethod.getInstance());
            // The OK button only dismisses this dialog; nothing is reported back to the activity.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }

}
