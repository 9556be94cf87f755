/*
 * Shows a league signup dialog that reads the league's title, subtitle, rules, entry type and
 * prices, and fills in the cost line and button label for the entry type. A button press then
 * opens a payment link, closes the dialog, checks the user's gem balance, or posts a registration
 * request with Volley. joinGame creates customProgressDialog before it queues its request, and
 * every response or error callback dismisses that dialog. A 200 status in the body opens
 * RegisterDialog with the server's result text. The two market-specific methods post a purchase
 * token instead, and on success they navigate away from the host activity.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LeagueCopy;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.activity.GemsActivity;
import app.prinenix.view.activity.LeagueActivity;
import app.prinenix.view.activity.MainActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host Activity c is the context for every toast, dialog, font asset and navigation in this
 * class, including in the inner dialogs and the request callbacks.
 */
public class LeagueSignupDialog extends Dialog {
    public Activity c;
    public Dialog d;
    ConnectionDetector cd;

    private ProgressDialog pDialog;

    private String registerType;
    /**
     * For the "Gems" type this holds a gem count; for "Sale" it holds a price shown with the Toman
     * unit.
     */
    int registerCost;
    private String registerLink, androidId, version;
    private int versionCode;
    /**
     * Only used for the "Sale" type, where 0 means there is no discount and any other value is the
     * discounted price that is actually charged.
     */
    int newPrice;

    String rulesText;
    String signupTitle;
    String signupSubtitle;

    Button btnLogin;
    TextView btnSignup;
    TextView title, price, rules,newpriceText,subtitle,priceText;
    ImageView arrow;
    private Typeface fatype;

    LinearLayout mainLayout;
    RelativeLayout rulesLayout;
    CardView cardRules;

    private CustomProgressDialog customProgressDialog ;

    /**
     * This constructor leaves registerType null, but onCreate calls compareTo on registerType, so
     * a dialog that will be shown needs the full constructor.
     */
    public LeagueSignupDialog(Activity activity) {
        super(activity);
        this.c = activity;
    }

    public LeagueSignupDialog(Activity activity, String registerType,int registerCost,String rulesText,String title,String subtitle,String registerLink,int newPrice) {
        super(activity);
        this.c = activity;
        this.registerType=registerType;
        this.registerCost=registerCost;
        this.rulesText=rulesText;
        this.signupTitle=title;
        this.signupSubtitle=subtitle;
        this.registerLink=registerLink;
        this.newPrice=newPrice;
    }

    /**
     * Posts a market purchase token, SKU and game id to the myket registration endpoint. On
     * success it replaces the whole task with MainActivity.
     */
    private void sendSignupToServer(final String token,final String sku,final String gemId){

        String url=ServerUrls.URL+"trading-game/register-myket";
        Log.d("gemmyket",url+"");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("gemmyket",response.toString()+"");
                try{
                    // customProgressDialog is only assigned in joinGame, so this dismiss is
                    // wrapped. Any exception is ignored and the response is still handled.
                    customProgressDialog.dismiss();

                }catch(Exception ex){}
                // A body that is exactly "[{}]" is skipped with no message; any other body is
                // parsed as a JSON object.
                if(response.toString().compareTo("[{}]")!=0){

                    try {
                        JSONObject responseJson=new JSONObject(response);
                        // Success is decided by the "status" field in the JSON body, not by the
                        // HTTP code. Any value other than 200 shows the failure toast.
                        if(responseJson.getInt("status")==200){

                            Toasty.success(c, Lang.t("ثبت نام شما با موفقیت انجام شد","You have joined successfully")).show();

                            final Intent mainIntent = new Intent(c, MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes the existing back stack,
                            // so MainActivity starts as the only activity, carrying the
                            // "leagueSignup" extra set to "yes".
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mainIntent.putExtra("leagueSignup", "yes");
                            c.startActivity(mainIntent);

                        }else{
                            Toasty.error(c, Lang.t("ثبت نام شما کامل نشد","Sign-up did not complete")).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                try{
                    customProgressDialog.dismiss();
                }catch(Exception ex){}


                NetworkResponse response = error.networkResponse;
                // Only ServerError responses that carry a body are examined. Timeouts and
                // connection failures just close the progress dialog, with no message.
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);

                        Log.d("obbj", obj.getString("status")+" --");
                        // Only a body status of 400 or 409 shows the server's status_text. Other
                        // statuses are only logged, and a body that is not JSON falls to the catch
                        // and shows the generic errorec toast.
                        if(obj.getInt("status")==400||obj.getInt("status")==409){
                            Toasty.warning(c, obj.getString("status_text")+" ", Toast.LENGTH_LONG).show();

                        }
                        Log.d("errorre", res.toString()+" -");

                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Toasty.warning(c, R.string.errorec, Toast.LENGTH_LONG).show();

                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("gemmyket","SEND POST "+gemId+" -"+sku+" - "+token);
                params.put("tradingGameId", gemId);
                params.put("skuId", sku);
                params.put("token", token);


                // checkParams turns null values into empty strings. For example, a null token is
                // sent as token="".
                return checkParams(params);
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The bearer token and the app language are read from preferences each time Volley
                // builds the request, not when this method runs.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());


                return headers;

            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Same flow as the myket variant but against the bazar endpoint. On success it opens
     * LeagueActivity and finishes the host, instead of clearing the task.
     */
    private void sendSignupToServerBazar(final String token,final String sku,final String gemId){
        String url=ServerUrls.URL+"trading-game/register-bazar";
        Log.d("gembazar",url+"");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("gembazar",response.toString()+"");
                try{
                    customProgressDialog.dismiss();

                }catch(Exception ex){}
                if(response.toString().compareTo("[{}]")!=0){

                    try {
                        JSONObject responseJson=new JSONObject(response);
                        if(responseJson.getInt("status")==200){

                            Toasty.success(c, Lang.t("ثبت نام شما با موفقیت انجام شد","You have joined successfully")).show();

                            // The host is finished after LeagueActivity starts, so pressing Back
                            // from the league screen does not return to it.
                            final Intent mainIntent = new Intent(c, LeagueActivity.class);
                            c.startActivity(mainIntent);
                            c.finish();

                        }else{
                            Toasty.error(c, Lang.t("ثبت نام شما کامل نشد","Sign-up did not complete")).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                try{
                    customProgressDialog.dismiss();
                }catch(Exception ex){}


                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);

                        Log.d("obbj", obj.getString("status")+" --");
                        // As in the myket variant, only statuses 400 and 409 surface status_text
                        // to the user.
                        if(obj.getInt("status")==400||obj.getInt("status")==409){
                            Toasty.warning(c, obj.getString("status_text")+" ", Toast.LENGTH_LONG).show();

                        }
                        Log.d("errorre", res.toString()+" -");

                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Toasty.warning(c, R.string.errorec, Toast.LENGTH_LONG).show();

                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("gemmyket","SEND POST "+gemId+" -"+sku+" - "+token);
                params.put("tradingGameId", gemId);
                params.put("skuId", sku);
                params.put("token", token);


                return checkParams(params);
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());


                return headers;

            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the no-title feature to be requested before setContentView adds
        // content, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_leaguesignup);



        cd = new ConnectionDetector(c);

        btnSignup=(TextView)findViewById(R.id.btnSignup);
        title=(TextView)findViewById(R.id.title);
        price=(TextView)findViewById(R.id.price);
        newpriceText=(TextView)findViewById(R.id.newprice);
        priceText=(TextView)findViewById(R.id.priceText);
        subtitle=(TextView)findViewById(R.id.subtitle);

        rules=(TextView)findViewById(R.id.rules);
        rulesLayout=findViewById(R.id.rulesLayout);

        mainLayout=findViewById(R.id.mainLayout);
        arrow=findViewById(R.id.arrow);
        cardRules=findViewById(R.id.cardRules);

        // The raw title and subtitle pass through LeagueCopy before display; the rules text is
        // shown unchanged.
        title.setText(LeagueCopy.signupTitle(signupTitle));
        subtitle.setText(LeagueCopy.signupSubtitle(signupSubtitle));
        rules.setText(rulesText);
        // The dialog width is a share of the screen width: 60% on tablets and 85% otherwise. For
        // example, a 1080 px phone screen gives (int)(1080*0.85) = 918 px.
        if(((AppController) c.getApplicationContext()).getIsTablet(c)){
            mainLayout.getLayoutParams().width=(int)(((AppController) c.getApplicationContext()).getScreenWidth()*0.6);
        }
        else
            mainLayout.getLayoutParams().width=(int)(((AppController) c.getApplicationContext()).getScreenWidth()*0.85);

       // This bold face applies to title, price and newpriceText, but the "Sale" branch below
       // replaces it on price, newpriceText and btnSignup.
       fatype=Typeface.createFromAsset(c.getAssets(), "fonts/isans_bold.ttf");
        title.setTypeface(fatype);
        price.setTypeface(fatype);
        newpriceText.setTypeface(fatype);
        pDialog = new ProgressDialog(c);

        // Tapping the rules header toggles the rules text. beginDelayedTransition on cardRules
        // animates the resize, and the arrow is rotated to 180 while the rules are expanded.
        rulesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rules.getVisibility() == View.VISIBLE) {
                    TransitionManager.beginDelayedTransition(cardRules,
                            new AutoTransition());
                    rules.setVisibility(View.GONE);
                    arrow.setRotation(0);
                }
                else {
                    TransitionManager.beginDelayedTransition(cardRules,
                            new AutoTransition());
                    rules.setVisibility(View.VISIBLE);
                    arrow.setRotation(180);
                }

            }
        });

        // Theme colours are applied before the register-type branch on purpose, because the
        // discounted "Sale" case then overrides the price colour with grey.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()){
            mainLayout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            title.setTextColor(c.getResources().getColor(R.color.white));
            subtitle.setTextColor(c.getResources().getColor(R.color.white));
            priceText.setTextColor(c.getResources().getColor(R.color.white));
            price.setTextColor(c.getResources().getColor(R.color.white));
        }
        else{
            mainLayout.setBackgroundColor(c.getResources().getColor(R.color.white));
            title.setTextColor(c.getResources().getColor(R.color.grayText));
            subtitle.setTextColor(c.getResources().getColor(R.color.grayText));
            priceText.setTextColor(c.getResources().getColor(R.color.grayText));
            price.setTextColor(c.getResources().getColor(R.color.grayText));
        }

        // The type match is exact and case-sensitive. A value other than Gems, Free or Sale leaves
        // the cost and button texts as the layout defines them.
        if (registerType.compareTo("Gems")==0){

            priceText.setText(Lang.t("هزینه شرکت در مسابقه","Entry cost"));
            price.setText(registerCost+Lang.t(" جم"," gems"));
            btnSignup.setText(Lang.t("ثبت نام","Join"));

        }
        else if (registerType.compareTo("Free")==0){

            priceText.setText(Lang.t("هزینه شرکت در مسابقه","Entry cost"));
            price.setText(Lang.t("رایگان","Free"));
            btnSignup.setText(Lang.t("ثبت نام","Join"));

        }
        else if (registerType.compareTo("Sale")==0){

            // DecimalFormat uses the default locale's grouping with at most one fraction digit.
            // The prices are ints, so no fraction ever shows; for example, 150000 formats as
            // "150,000" under an English locale.
            DecimalFormat formatter = new DecimalFormat();
            formatter.setMaximumFractionDigits(1);

            Typeface face=Typeface.createFromAsset(c.getAssets(),
                    "fonts/DanaFaNumBold.ttf");
            price.setTypeface(face);
            newpriceText.setTypeface(face);
            btnSignup.setTypeface(face);

            priceText.setText(Lang.t("هزینه شرکت در مسابقه","Entry cost"));
            // With no discount, the extra price line is hidden and the button charges
            // registerCost.
            if (newPrice==0){
                newpriceText.setVisibility(View.GONE);
                price.setText(formatter.format(registerCost) +Lang.t(" تومان"," IRT"));
                btnSignup.setText(Lang.t("پرداخت (","Pay (")+formatter.format(registerCost) +Lang.t(" تومان)"," IRT)"));
            }

            else{

                // Discounted case, for example registerCost 200000 and newPrice 150000: the old
                // price "200,000" is shown grey and struck through, and both the new price line
                // and the button show 150,000.
                newpriceText.setVisibility(View.VISIBLE);
                price.setTextColor(c.getResources().getColor(R.color.uvv_gray));
                // OR-ing the strike-through flag keeps the paint flags already set on the view.
                price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                price.setText(formatter.format(registerCost) +Lang.t(" تومان"," IRT"));
                newpriceText.setText(formatter.format(newPrice) +Lang.t(" تومان"," IRT"));
                btnSignup.setText(Lang.t("پرداخت (","Pay (")+formatter.format(newPrice) +Lang.t(" تومان)"," IRT)"));
            }

        }



        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For "Sale", only markets other than myket and bazar open registerLink through
                // ACTION_VIEW. For those two markets the button just closes this dialog.
                if (registerType.compareTo("Sale")==0){

                    if (!(ServerUrls.Market.compareTo("myket")==0||ServerUrls.Market.compareTo("bazar")==0)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(registerLink));
                        c.startActivity(intent);
                    }
                    else {
                        dismiss();
                    }


                }

                else if (registerType.compareTo("Gems")==0){
                    // The stored gem balance is kept as a string and must parse as a decimal
                    // integer, or parseInt throws NumberFormatException. For example, 30 gems
                    // against a cost of 50 opens NotEnoughGemDialog, while exactly 50 is enough
                    // and joins.
                    int ownG=Integer.parseInt(AppController.getInstance().getPrefManger().getUserGems());
                    if (ownG<registerCost){
                        NotEnoughGemDialog cdd = new NotEnoughGemDialog(c,Lang.t("مقدر جم کافی برای ثبت نام در لیگ ترید را ندارید. پس از افزایش موجودی خود دوباره اقدام کنید.","You don't have enough gems to join the trading league. Top up and try again."));
                        cdd.show();
                    }
                    else {
                        joinGame();
                    }

                }
                else {

                    // "Free" and any unrecognised type register directly with no balance check.
                    joinGame();
                }

            }
        });


    }

    /**
     * Registers the user for the league whose id is stored in preferences; the constructor
     * arguments are not sent. The progress dialog is created and shown before the request is
     * queued, so both callbacks can dismiss it directly.
     */
    private void joinGame(){

        customProgressDialog = new CustomProgressDialog(c);
        customProgressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "trading-game/register", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see pred", response.toString());
                try {

                    // The dismiss comes before parsing, so the progress dialog closes even when
                    // the body is not valid JSON.
                    customProgressDialog.dismiss();

                    JSONObject mainResponse = new JSONObject(response);
                    // Status is compared as a string. "400" deliberately does nothing, "200" reads
                    // content.result, and any other status is ignored.
                    if (mainResponse.getString("status").compareTo("400") == 0) {
                    } else if (mainResponse.getString("status").compareTo("200") == 0) {

                        JSONObject mycontent = mainResponse.getJSONObject("content");
                        // The server's result string becomes the whole message text of
                        // RegisterDialog.
                        RegisterDialog regDialog=new RegisterDialog(c, mycontent.getString("result"));
                        regDialog.show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                // Not wrapped like the market variants, because joinGame always assigns
                // customProgressDialog before queueing this request.
                customProgressDialog.dismiss();

                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);

                        Log.d("obbj", obj.getString("status")+" --");
                        // Unlike the market variants, any server error status shows status_text,
                        // not only 400 or 409.
                        Toasty.warning(c, obj.getString("status_text")+" ", Toast.LENGTH_LONG).show();

                        Log.d("errorre", res.toString()+" -");


                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // If the error body cannot be parsed, Persian users see the errorec
                        // resource and everyone else sees the literal text "error".
                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                            Toasty.warning(c, R.string.errorec, Toast.LENGTH_LONG).show();

                        else
                            Toasty.warning(c, "error", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());


                return headers;

            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The league id comes from preferences. If the stored value is null, checkParams
                // sends it as an empty string.
                params.put("tradingGameId", AppController.getInstance().getPrefManger().getLeagueId());
                return checkParams(params);
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Checking for null params
     * */
    private Map<String, String> checkParams(Map<String, String> map) {
        // Changes the given map in place and returns that same map. Replacing the value of a key
        // that already exists is not a structural change to a HashMap, so this loop does not throw
        // ConcurrentModificationException.
        for(Map.Entry<String, String> pairs : map.entrySet()){
            if(pairs.getValue()==null){
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }




    /**
     * An inner, non-static dialog with two choices: "get gems" closes it and opens GemsActivity,
     * and "OK" only closes it. Its own field c hides the outer dialog's c inside this class.
     */
    public class NoEnoughDialog extends Dialog {

        private TextView title;
        private boolean darkMode;
        private TextView maxprice;
        public Activity c;
        public Dialog d;
        Button yes,no;
        ImageView image;
        Spinner spinner;
        String titleText,type,gems;
        RelativeLayout top_layout;

        CardView card_dark;

        public NoEnoughDialog(Activity activity) {
            super(activity);
            this.c = activity;
        }

        private ArrayList<String> spinnerArray;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_joingame);
            yes = (Button) findViewById(R.id.yes);
            no = (Button) findViewById(R.id.no);
            image = (ImageView) findViewById(R.id.image);
            title = (TextView) findViewById(R.id.title);
            card_dark=(CardView)findViewById(R.id.card_dark);
            top_layout=(RelativeLayout)findViewById(R.id.top_layout);
            image.setImageResource(R.drawable.sad);

            // Only the "fa" language goes through Lang.t; every other language gets fixed English
            // strings.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0 ){
                title.setText(Lang.t("جم کافی نداری. برای شرکت تو این مسابقه نیاز به جم های بیشتر هست.","Not enough gems. This contest needs more than you have."));
                yes.setText(Lang.t("دریافت جم","Get gems"));
                no.setText(Lang.t("باشه","OK"));
            }
            else {
                title.setText("You do not have enough Gems. You need more Gems to participate in this game.");
                yes.setText("Get Gems");
                no.setText("Ok");
            }

            if(AppController.getInstance().getPrefManger().getIsDarkMode()){
                card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                title.setTextColor(c.getResources().getColor(R.color.white));
            }
            else{
                card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.white));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
                title.setTextColor(c.getResources().getColor(R.color.grayText));
            }

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before GemsActivity starts, so it is not left open
                    // behind the gems screen.
                    dismiss();

                    Intent intent = new Intent(c,GemsActivity.class);
                    c.startActivity(intent);
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }




    }

    /**
     * Shows the server's registration result as its message, with a single confirm button that
     * reloads the host activity.
     */
    public class RegisterDialog extends Dialog {

        private TextView title;
        private boolean darkMode;
        private TextView maxprice;
        public Activity c;
        public Dialog d;
        Button yes,no;
        ImageView image;
        Spinner spinner;
        String titleText,type,gems;
        RelativeLayout top_layout;

        CardView card_dark;

        /**
         * The gems argument holds the server's result text, shown as the title, not a gem amount.
         */
        public RegisterDialog(Activity activity, String gems) {
            super(activity);
            this.c = activity;
            this.gems=gems;
        }

        private ArrayList<String> spinnerArray;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_registergame);
            yes = (Button) findViewById(R.id.yes);
            image = (ImageView) findViewById(R.id.image);
            title = (TextView) findViewById(R.id.title);
            card_dark=(CardView)findViewById(R.id.card_dark);
            top_layout=(RelativeLayout)findViewById(R.id.top_layout);

            // Both branches set the same title text; only the button label depends on the
            // language.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0 ){
                title.setText(gems);
                yes.setText(Lang.t("ایول","Nice"));
            }
            else {
                title.setText(gems);
                yes.setText("Ok");
            }

            if(AppController.getInstance().getPrefManger().getIsDarkMode()){
                card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                title.setTextColor(c.getResources().getColor(R.color.white));
            }
            else{
                card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.white));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
                title.setTextColor(c.getResources().getColor(R.color.grayText));
            }

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Finishing the host and then starting it again with its original intent
                    // relaunches the same screen, so it reloads its data after the registration.
                    c.finish();
                    c.startActivity(c.getIntent());
                }
            });
        }




    }


}
