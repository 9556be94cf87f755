/*
 * Shows one player's standing in a trading-game league: name, rank, avatar, trade count, last
 * trade, cash value, overall gain and a list of held assets. onCreate reads fallback values from
 * the intent extras, binds the views and colors them for dark or light mode, then calls getData,
 * which fetches the player's assets from the server with Volley. The response callback fills the
 * header, preferring server fields over the extras, builds a Crypto list and hands it to
 * PortfoUserAssetsAdapter. The gain percentage and the cash value come only from the extras, never
 * from the response.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.Crypto;
import app.prinenix.view.adapter.PortfoUserAssetsAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class SingleUserLeagueActivity extends AppCompatActivity {
    public static WebView webView;
    final Handler handler = new Handler();
    private Toolbar toolbar;
    private Typeface type;
    ProgressBar progressbar;
    TextView toolbarTitle;
    LinearLayout priceLayout;
    CardView cardContent;
    CardView cardLeague;
    TextView toolbarLeagueText;
    TextView userRank;
    TextView userName;
    /**
     * Filled from intent extras; each stays null unless its key is present, and the response
     * callback falls back to username, rank and userImagetxt when content lacks those fields.
     */
    String id;
    String username;
    String userImagetxt;
    CircleImageView userImage;
    LinearLayout benefitValueLayout;
    TextView totalBenefit;
    /**
     * Rebuilt from scratch on every successful response, then passed to a new adapter.
     */
    private ArrayList<Crypto> assetsArrayList;
    TextView numbers;
    TextView currentValue;
    TextView currentRank;
    TextView last;
    TextView currentText;
    LinearLayout assetsLayout;
    RecyclerView recyclerAssets;
    TextView lastText;
    TextView numberText;
    TextView assetsTitle;
    TextView assetsLayoutText;
    TextView changeText;
    TextView priceText;
    TextView nameText;
    /**
     * Shown as the current value with a dollar prefix; a null value shows an empty text.
     */
    String currency;
    LinearLayout main_content;
    RelativeLayout header_fixed;
    /**
     * Path segment of the assets URL in getData, read only from the userId extra.
     */
    String userId;
    TextView hamrahTxt;
    TextView phone;
    private String url = "";
    String rank;
    /**
     * Starts as the empty string so getData can test it with compareTo without a null check; an
     * empty value leaves totalBenefit untouched.
     */
    String gains = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity resolves any resources,
        // so resources are looked up through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singleuserleague);
        // Each extra is read only when present, so a missing key leaves the field at its default:
        // null for most, the empty string for gains.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.get("id") != null) {
                id = b.getString("id");
            }
            if (b.get("username") != null) {
                username = b.getString("username");
            }
            if (b.get("userId") != null) {
                userId = b.getString("userId");
            }
            if (b.get("userImage") != null) {
                userImagetxt = b.getString("userImage");
            }
            if (b.get("gains") != null) {
                gains = b.getString("gains");
            }
            if (b.get("rank") != null) {
                rank = b.getString("rank");
            }
            if (b.get("currency") != null) {
                currency = b.getString("currency");
            }

        }
        // Bold font applied below to the six headline texts.
        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans_bold.ttf");
        toolbar = findViewById(R.id.toolbar);
        progressbar = findViewById(R.id.progressbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        cardLeague = toolbar.findViewById(R.id.card_toolbarleague);
        toolbarLeagueText = toolbar.findViewById(R.id.toolbarLeagueText);
        cardContent = findViewById(R.id.cardContent);
        userRank = findViewById(R.id.userRank);
        userName = findViewById(R.id.userName);
        currentText = findViewById(R.id.currentText);
        totalBenefit = findViewById(R.id.totalBenefit);
        currentValue = findViewById(R.id.currentValue);
        numberText = findViewById(R.id.numberText);
        lastText = findViewById(R.id.lastText);
        numbers = findViewById(R.id.numbers);
        currentRank = findViewById(R.id.currentRank);
        last = findViewById(R.id.last);
        assetsTitle = findViewById(R.id.assetsTitle);
        assetsLayoutText = findViewById(R.id.assetsLayoutText);
        changeText = findViewById(R.id.changeText);
        priceText = findViewById(R.id.priceText);
        nameText = findViewById(R.id.nameText);
        main_content = findViewById(R.id.main_content);
        userImage = findViewById(R.id.userImage);
        benefitValueLayout = findViewById(R.id.benefitValueLayout);
        recyclerAssets = findViewById(R.id.recycler_assets);
        header_fixed = findViewById(R.id.header_fixed);
        priceLayout = findViewById(R.id.priceLayout);
        assetsLayout = findViewById(R.id.assetsLayout);

        userRank.setTypeface(type);
        userName.setTypeface(type);
        currentValue.setTypeface(type);
        numbers.setTypeface(type);
        last.setTypeface(type);
        assetsTitle.setTypeface(type);

        // Made visible here; its click handler below leaves this screen for MainActivity.
        cardLeague.setVisibility(View.VISIBLE);

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cardLeague.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SingleUserLeagueActivity.this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK finishes every activity in the task, this one
                // included, and starts MainActivity as the new root with the leagueSignup extra
                // set to go.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("leagueSignup", "go");
                startActivity(intent);
            }
        });

        // Column widths are fixed fractions of the screen width from AppController, truncated by
        // the int cast: on a 1080 px wide screen the price column gets 183 (0.17 × 1080 = 183.6),
        // the change column 162 and the assets column 194. Setting the layout parameters in
        // onCreate takes effect at the first layout pass.
        int size = (int)(((AppController) getApplicationContext()).getScreenWidth()*0.17);
        priceLayout.getLayoutParams().width = size;

        int size2 = (int)(((AppController) getApplicationContext()).getScreenWidth()*0.15);
        changeText.getLayoutParams().width = size2;

        int size3 = (int)(((AppController) getApplicationContext()).getScreenWidth()*0.18);
        assetsLayout.getLayoutParams().width = size3;

        // Dark mode recolors the navigation bar, the cards, header_fixed and every label; the
        // light branch sets the same labels to grayText2 but leaves header_fixed with its layout
        // color.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));

            cardContent.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            header_fixed.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            main_content.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            cardLeague.setCardBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            toolbarLeagueText.setTextColor(getResources().getColor(R.color.whitee));
            currentValue.setTextColor(getResources().getColor(R.color.white));
            currentText.setTextColor(getResources().getColor(R.color.white));
            userRank.setTextColor(getResources().getColor(R.color.white));
            numberText.setTextColor(getResources().getColor(R.color.white));
            lastText.setTextColor(getResources().getColor(R.color.white));
            last.setTextColor(getResources().getColor(R.color.white));
            numbers.setTextColor(getResources().getColor(R.color.white));
            assetsTitle.setTextColor(getResources().getColor(R.color.white));
            assetsLayoutText.setTextColor(getResources().getColor(R.color.white));
            changeText.setTextColor(getResources().getColor(R.color.white));
            priceText.setTextColor(getResources().getColor(R.color.white));
            nameText.setTextColor(getResources().getColor(R.color.white));
            userName.setTextColor(getResources().getColor(R.color.white));
            currentRank.setTextColor(getResources().getColor(R.color.white));
        } else {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));

            main_content.setBackgroundColor(getResources().getColor(R.color.white));
            cardContent.setCardBackgroundColor(getResources().getColor(R.color.white));
            cardLeague.setCardBackgroundColor(getResources().getColor(R.color.white));
            toolbarLeagueText.setTextColor(getResources().getColor(R.color.grayText));
            currentValue.setTextColor(getResources().getColor(R.color.grayText2));
            currentText.setTextColor(getResources().getColor(R.color.grayText2));
            userRank.setTextColor(getResources().getColor(R.color.grayText2));
            numberText.setTextColor(getResources().getColor(R.color.grayText2));
            lastText.setTextColor(getResources().getColor(R.color.grayText2));
            last.setTextColor(getResources().getColor(R.color.grayText2));
            numbers.setTextColor(getResources().getColor(R.color.grayText2));
            assetsTitle.setTextColor(getResources().getColor(R.color.grayText2));
            assetsLayoutText.setTextColor(getResources().getColor(R.color.grayText2));
            changeText.setTextColor(getResources().getColor(R.color.grayText2));
            priceText.setTextColor(getResources().getColor(R.color.grayText2));
            nameText.setTextColor(getResources().getColor(R.color.grayText2));
            userName.setTextColor(getResources().getColor(R.color.grayText2));
            currentRank.setTextColor(getResources().getColor(R.color.grayText2));
        }



        // Called last because the response callback writes to every view bound above.
        getData();
    }

    /**
     * Issues one GET for the player's league assets and returns at once; all view updates happen
     * later in the Volley callbacks on the main thread. Each call rebuilds the list and replaces
     * the adapter, so calling it again refreshes the screen.
     */
    public void getData(){
        String Url= ServerUrls.URL;
        // The URL is ServerUrls.URL + trading-game/assets/{userId}/?tradingGameId={league id from
        // preferences}&sort=desc; a missing userId extra is concatenated as the text null.
        String newUrl=Url+"trading-game/assets/"+userId+"/?tradingGameId="+AppController.getInstance().getPrefManger().getLeagueId()+"&sort=desc";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                newUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see data",response.toString());
                        if(response.toString().compareTo("[{}]")!=0) {
                            assetsArrayList= new ArrayList<>();
                            // The spinner is hidden and the card shown before parsing, so a parse
                            // failure below still leaves the card visible with whatever texts were
                            // set before it.
                            progressbar.setVisibility(View.GONE);
                            cardContent.setVisibility(View.VISIBLE);
                            //number formatting
                            DecimalFormat formatter = new DecimalFormat();
                            formatter.setMaximumFractionDigits(2);

                            DecimalFormat formatter5 = new DecimalFormat();
                            formatter5.setMaximumFractionDigits(0);

                            try {
                                // content must be present; without it getJSONObject throws and the
                                // outer catch returns before any adapter is set. The same object
                                // is fetched twice, once as contentArray and once to reach assets.
                                JSONObject contentArray = response.getJSONObject("content");
                                JSONArray assetsArray = response.getJSONObject("content").getJSONArray("assets");
                                if (contentArray.has("userName")) {
                                    userName.setText(contentArray.getString("userName"));
                                    toolbarTitle.setText(Lang.t(" معاملات ","Trades by ")+contentArray.getString("userName"));
                                }
                                else {
                                    userName.setText(username);
                                    toolbarTitle.setText(Lang.t(" معاملات ","Trades by ")+username);
                                }
                                if (contentArray.has("rank")) {
                                    userRank.setText(contentArray.getString("rank"));
                                } else {
                                    userRank.setText(rank);
                                }
                                if (contentArray.has("userImage")) {
                                    Glide.with(getApplicationContext()).load(contentArray.getString("userImage")).thumbnail(0.7f).into(userImage);
                                }
                                else {
                                    Glide.with(getApplicationContext()).load(userImagetxt).thumbnail(0.7f).into(userImage);
                                }
                                // totalTrades has no fallback; when absent, numbers keeps its
                                // layout text.
                                if (contentArray.has("totalTrades")) {
                                    numbers.setText(contentArray.getString("totalTrades"));
                                }
                                if (contentArray.has("lastTrade")) {
                                    // getString on a nested JSON object returns its serialized
                                    // text, so an empty lastTrade object compares equal to {} and
                                    // shows the no-trades message; an absent lastTrade key leaves
                                    // the text unchanged.
                                    if(contentArray.getString("lastTrade").compareTo("{}")!=0) {

                                        String sideLabel = "";
                                        String transactionType = contentArray.getJSONObject("lastTrade").getString("transactionType");
                                        // Only the exact string Buy counts as a buy; any other
                                        // transactionType, including other casing, is labelled as
                                        // a sale.
                                        if (transactionType.compareTo("Buy") == 0) {
                                            sideLabel =Lang.t("خرید ","Bought ");
                                        } else {
                                            sideLabel =Lang.t("فروش ","Sold ");
                                        }
                                        String symbol = sideLabel + contentArray.getJSONObject("lastTrade").getString("coinSymbol").toUpperCase();

                                        // The timestamp is read as UTC with minute precision;
                                        // parse stops after the minutes, so seconds, fractions or
                                        // a zone suffix in the string are ignored. A string that
                                        // does not match throws ParseException, which reaches the
                                        // outer catch and skips the asset list.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                                        Date date = dateFormat.parse(contentArray.getJSONObject("lastTrade").getString("transactionDate"));
                                        // The parsed instant is converted to the Persian calendar,
                                        // formatted with the pattern j F Y and appended after the
                                        // side label and the upper-cased coin symbol.
                                        PersianDate persianDate = new PersianDate(date);
                                        PersianDateFormat persianDateFormat = new PersianDateFormat("j F Y");
                                        symbol = symbol+Lang.t(" در تاریخ "," on ") + persianDateFormat.format(persianDate);
                                        last.setText(symbol);
                                    }
                                    else {
                                        last.setText(Lang.t("معامله ای وجود ندارد","No trades yet"));
                                    }
                                }


                                currentValue.setText(currency != null ? "$"+currency : "");
                                try {
                                    // Example: gains 12.5 shows 12.5% profit on green; -3.2 shows
                                    // 3.2% loss on red; 0 is not above zero, so it shows 0.0% loss
                                    // on red because Math.abs returns a double. Text that does not
                                    // parse as a number throws NumberFormatException, and the
                                    // catch shows it unchanged as a profit on green.
                                    if (gains.compareTo("") != 0) {
                                        if (Double.parseDouble(gains) > 0) {
                                            totalBenefit.setText(gains +Lang.t("% سود","% profit"));
                                            benefitValueLayout.setBackgroundResource(R.drawable.card_green);
                                        } else {
                                            String p = String.valueOf(Math.abs(Double.parseDouble(gains)));
                                            totalBenefit.setText(p + Lang.t("% ضرر", "% loss"));
                                            benefitValueLayout.setBackgroundResource(R.drawable.card_red);
                                        }
                                    }
                                }
                                catch (Exception e) {
                                    totalBenefit.setText(gains+Lang.t("% سود","% profit"));
                                    benefitValueLayout.setBackgroundResource(R.drawable.card_green);
                                }


                                // Each asset is parsed in its own try, so an entry missing coin,
                                // coinSymbol, coinImage or coinName is skipped while the rest are
                                // kept; coinPriceUsd, benefit and benefitPercent are optional and
                                // stay unset when absent. Order follows the server's array, which
                                // was requested with sort=desc.
                                for (int i = 0; i < assetsArray.length(); i++) {
                                    try {
                                        Crypto m = new Crypto();
                                        JSONObject o = assetsArray.getJSONObject(i);
                                        m.setShortName(o.getString("coin"));
                                        m.setSymbol(o.getString("coinSymbol"));
                                        m.setIcon(o.getString("coinImage"));
                                        m.setName(o.getString("coinName"));
                                        if (o.has("coinPriceUsd")) {
                                            m.setPriceUsd(o.getString("coinPriceUsd"));
                                        }
                                        if (o.has("benefit")) {
                                            m.setBenefit(o.getString("benefit"));
                                        }
                                        if (o.has("benefitPercent")) {
                                            m.setBenefitPercent(o.getString("benefitPercent"));
                                        }
                                        assetsArrayList.add(m);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // remaining USD balance is listed as a Tether asset
                                if (contentArray.has("currentUsd")) {
                                    // getInt truncates a fractional value, so a balance strictly
                                    // between -1 and 1 counts as zero and adds no row; otherwise
                                    // the row is appended after every coin, with its price fixed
                                    // at 1 and its benefit set to the text null.
                                    if(contentArray.getInt("currentUsd")!=0) {
                                        Crypto m = new Crypto();
                                        m.setShortName("tether");
                                        m.setSymbol("usdt");
                                        m.setTotalAmountCoin(contentArray.getString("currentUsd"));
                                        m.setIcon("https://cdn.app-assets.example/icons/usdlogo.webp");
                                        m.setName("Tether");
                                        m.setPriceUsd("1");
                                        m.setBenefit("null");
                                        assetsArrayList.add(m);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }

                            try {
                                // A one-column GridLayoutManager lays the assets out as a vertical
                                // list; turning nested scrolling off leaves scrolling to any
                                // enclosing scrolling container.
                                PortfoUserAssetsAdapter adapter = new PortfoUserAssetsAdapter(SingleUserLeagueActivity.this, assetsArrayList);
                                GridLayoutManager layoutManager2 = new GridLayoutManager(SingleUserLeagueActivity.this, 1);
                                recyclerAssets.setLayoutManager(layoutManager2);
                                recyclerAssets.setAdapter(adapter);

                                recyclerAssets.setNestedScrollingEnabled(false);
                            } catch (Exception e) {
                            }
                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error only the spinner is hidden; cardContent is not made
                // visible here and no retry is scheduled.
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                progressbar.setVisibility(View.GONE);
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                if(AppController.getInstance().getPrefManger().getLogin()) {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                }
                else {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }
        };

        // Queued on the shared request queue; the listeners above run later on the main thread.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
