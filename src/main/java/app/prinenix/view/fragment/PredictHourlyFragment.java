/*
 * Shows one crypto symbol's hourly up/down prediction contest and today's hourly results inside
 * the SingleHourlyCrypto screen. onCreateView binds the views, styles them for theme and language,
 * and wires the two choice buttons, then getData fetches the contest state. That response decides
 * whether the user may pick a choice, is locked out with a countdown, or may pay gems through
 * EditDialog to reopen the choice. When the contest request fails with a server body whose status
 * is 404, getResultOnly loads only the results list. The flags isIncrease, isDecrease, isInEdit
 * and editGems are shared by the click listeners, the response handlers and EditDialog, and are
 * read when the predict button opens PredictHourlyDialog.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Exchange;
import app.prinenix.model.Predict;
import app.prinenix.view.activity.SingleHourlyCrypto;
import app.prinenix.view.activity.SingleNews;
import app.prinenix.view.adapter.ExchangeListAdapter;
import app.prinenix.view.adapter.PriceListAdapter;
import app.prinenix.view.adapter.ResultHourlyPredictAdapter;
import app.prinenix.view.dialog.NotEnoughGemDialog;
import app.prinenix.view.dialog.PredictHourlyDialog;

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
 * Fragment that keeps all contest UI state in plain fields; it also writes to the static views
 * SingleHourlyCrypto.subtitle and SingleHourlyCrypto.buttonLayout2, so it depends on those fields
 * being set by the host before its view is built.
 */
public class PredictHourlyFragment extends Fragment {


    /**
     * Rows of today's hourly results, rebuilt from scratch on each successful response and handed
     * to a new ResultHourlyPredictAdapter.
     */
    private ArrayList<Predict> viewContentList;
    ConnectionDetector cd;
    String descTxt;
    private boolean lastpage;
    TextView priceText;
    TextView predictText;
    TextView notReadyText;
    TextView endText;
    TextView userChoice;
    LinearLayout competeLayout;
    RecyclerView recyclerPredicts;
    TextView increaseText;
    TextView decreaseText;
    /**
     * Server keys taken from entries 0 and 1 of "choices"; the picked one is passed to
     * PredictHourlyDialog as the prediction value.
     */
    private String increaseValue;
    private String decreaseValue;
    ProgressBar progressBar;
    TextView description;
    LinearLayout main_container;
    private String symbol;
    Configuration newConfig;
    TextView startPrice;
    /**
     * Starts as the "hour" argument but is overwritten by the server's "hour" once getData
     * succeeds, so the dialogs always receive the server value.
     */
    private String hour;
    Resources res;
    TextView yourChoice;
    TextView todayText;
    TextView countdownText;
    /**
     * Server "date" of the current contest, passed to PredictHourlyDialog together with hour.
     */
    private String todayDate;
    LinearLayout predictLayout;
    TextView timeToResult;
    TextView timeToPredict;
    LinearLayout notReady;
    private PriceListAdapter priceListAdapter;
    private ExchangeListAdapter exchangeListAdapter;
    ArrayList<Exchange> exchangeArrayList;
    LinearLayout help;
    Locale locale;
    TextView changeText;
    TextView noResult;
    TextView volText;
    LinearLayout endLayout;
    ImageView increaseImg;
    ImageView decreaseImg;
    /**
     * isIncrease and isDecrease are kept mutually exclusive by every choice listener; both false
     * means nothing is picked, and the predict button then only shows a hint toast.
     */
    boolean isIncrease;
    LinearLayout increaseLayout;
    LinearLayout decreaseLayout;
    TextView editText;
    LinearLayout edit;
    LinearLayout predict;
    boolean isDecrease;
    /**
     * Set true only by EditDialog's Yes button and passed to PredictHourlyDialog, which then knows
     * the prediction is a paid submit or edit.
     */
    private boolean isInEdit=false;
    /**
     * Gem cost read from "editHourlyVoteWithGems"; it stays 0 when the response has no
     * "isAlreadyUsedGem" key.
     */
    private int editGems=0;
    /**
     * Newest timer started by getCountdown, kept so onDestroyView can cancel it and its onFinish
     * cannot relaunch the activity after the view is gone.
     */
    private CountDownTimer countDownTimer;


    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Factory with an empty arguments bundle, so symbol and hour stay unset when onCreateView
     * reads them.
     */
    public static PredictHourlyFragment newInstance() {
        PredictHourlyFragment fragment = new PredictHourlyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Stores symbol and hour in the arguments bundle, which onCreateView reads back; arguments
     * survive the fragment being recreated by the system, unlike constructor parameters.
     */
    public static PredictHourlyFragment newInstance(String symbol, String hour) {
        PredictHourlyFragment fragment = new PredictHourlyFragment();
        Bundle args = new Bundle();
        args.putString("symbol", symbol);
        args.putString("hour", hour);
        fragment.setArguments(args);
        return fragment;
    }

    public PredictHourlyFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Stops the countdown before the views its ticks write to are released.
     */
    @Override
    public void onDestroyView() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }


    /**
     * Reads the arguments, binds every view, applies font, theme and language styling, installs
     * the initial choice handlers, and starts getData, whose asynchronous response fills in the
     * contest state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here so symbol is set before getData builds its request URL further down this
        // method.
        if (getArguments() != null) {
            symbol = this.getArguments().getString("symbol");
            hour = this.getArguments().getString("hour");

        }
        View rootView = inflater.inflate(R.layout.fragment_predicthourly, container, false);
        if (rootView != null) {
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            cd = new ConnectionDetector(getContext());




            predictLayout=rootView.findViewById(R.id.predictLayout);
            competeLayout=rootView.findViewById(R.id.competeLayout);
            notReady=rootView.findViewById(R.id.notReady);
            notReadyText=rootView.findViewById(R.id.notReadyText);
            timeToPredict=rootView.findViewById(R.id.timeToPredict);
            predictText=rootView.findViewById(R.id.predictText);
            endText=rootView.findViewById(R.id.endText);
            userChoice=rootView.findViewById(R.id.userChoice);
            countdownText=rootView.findViewById(R.id.countdownText);
            endLayout=rootView.findViewById(R.id.endLayout);
            startPrice=rootView.findViewById(R.id.startPrice);
            todayText=rootView.findViewById(R.id.todayText);
            yourChoice=rootView.findViewById(R.id.yourChoice);
            timeToResult=rootView.findViewById(R.id.timeToResult);
            help = rootView.findViewById(R.id.help);
            main_container=rootView.findViewById(R.id.main_container);

            main_container = (LinearLayout) rootView.findViewById(R.id.main_container);

            recyclerPredicts = (RecyclerView) rootView.findViewById(R.id.recycler_predicts);
            noResult=rootView.findViewById(R.id.noResult);
            increaseLayout=rootView.findViewById(R.id.increaseLayout);
            decreaseLayout=rootView.findViewById(R.id.decreaseLayout);
            editText=rootView.findViewById(R.id.editText);
            edit=rootView.findViewById(R.id.edit);
            predict=rootView.findViewById(R.id.predict);
            increaseText=rootView.findViewById(R.id.increaseText);
            decreaseText=rootView.findViewById(R.id.decreaseText);
            increaseImg=rootView.findViewById(R.id.increaseImg);
            decreaseImg=rootView.findViewById(R.id.decreaseImg);



            // The help link is shown only for app language "fa"; tapping it opens SingleNews with
            // a fixed article id extra.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                help.setVisibility(View.VISIBLE);

            } else {

                help.setVisibility(View.GONE);

            }

            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(getActivity(), SingleNews.class);
                    intent1.putExtra("id", "1525");
                    getActivity().startActivity(intent1);
                }
            });

            // One bold asset font is shared by the price, choice and status texts; createFromAsset
            // throws if the asset is absent from the package, so the view would fail to build.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans_bold.ttf");

            increaseText.setTypeface(tf);
            decreaseText.setTypeface(tf);
            startPrice.setTypeface(tf);
            endText.setTypeface(tf);
            userChoice.setTypeface(tf);




            // Theme pass: dark mode uses white text on darkestGray, light mode grayText on
            // colorAccentLight; the subtitle belongs to the host activity rather than this layout.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {



                main_container.setBackgroundColor(this.getResources().getColor(R.color.darkestGray));
                endLayout.setBackground(this.getResources().getDrawable(R.drawable.border_whitee));
                startPrice.setTextColor(this.getResources().getColor(R.color.white));
                timeToResult.setTextColor(this.getResources().getColor(R.color.white));
                notReadyText.setTextColor(this.getResources().getColor(R.color.white));
                countdownText.setTextColor(this.getResources().getColor(R.color.white));
                SingleHourlyCrypto.subtitle.setTextColor(this.getResources().getColor(R.color.whitee));
                predictText.setTextColor(this.getResources().getColor(R.color.whitee));
                yourChoice.setTextColor(this.getResources().getColor(R.color.whitee));
                userChoice.setTextColor(this.getResources().getColor(R.color.whitee));
                endText.setTextColor(this.getResources().getColor(R.color.whitee));
                timeToPredict.setTextColor(this.getResources().getColor(R.color.whitee));
                todayText.setTextColor(this.getResources().getColor(R.color.whitee));



            }
            else {
                startPrice.setTextColor(this.getResources().getColor(R.color.colorPrimaryDark));

                endLayout.setBackground(this.getResources().getDrawable(R.drawable.border_gray));
                SingleHourlyCrypto.subtitle.setTextColor(this.getResources().getColor(R.color.grayText));

                predictText.setTextColor(this.getResources().getColor(R.color.grayText));
                endText.setTextColor(this.getResources().getColor(R.color.grayText));
                timeToPredict.setTextColor(this.getResources().getColor(R.color.grayText));
                timeToResult.setTextColor(this.getResources().getColor(R.color.grayText));
                todayText.setTextColor(this.getResources().getColor(R.color.grayText));
                countdownText.setTextColor(this.getResources().getColor(R.color.grayText));
                yourChoice.setTextColor(this.getResources().getColor(R.color.grayText));
                userChoice.setTextColor(this.getResources().getColor(R.color.grayText));

                main_container.setBackgroundColor(this.getResources().getColor(R.color.colorAccentLight));

            }
            // Must run after cd and all views are bound, because getData checks cd and its
            // callbacks write straight into these views.
            getData();
            cd = new ConnectionDetector(getContext());



             // Initial choice handlers: picking one sets its flag, fills it blue and resets the
             // other to its outline colors; getData may later replace them with toast-only
             // handlers, and EditDialog reinstalls copies of them.
             increaseLayout.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                isIncrease=true;
                isDecrease=false;
                increaseText.setTextColor(getResources().getColor(R.color.white));
                increaseLayout.setBackground(getResources().getDrawable(R.drawable.border_fillblue));
                decreaseLayout.setBackground(getResources().getDrawable(R.drawable.border_red));
                 decreaseText.setTextColor(getResources().getColor(R.color.goodred2));
                 }
             });

            decreaseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isIncrease=false;
                    isDecrease=true;
                    decreaseText.setTextColor(getResources().getColor(R.color.white));
                    decreaseLayout.setBackground(getResources().getDrawable(R.drawable.border_fillblue));
                    increaseLayout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    increaseText.setTextColor(getResources().getColor(R.color.colorAccentDark));

                }
            });



        }

        return rootView;
    }


    /**
     * Fetches the current hourly contest for symbol and drives the whole screen from it. Without a
     * connection it only hides the progress bar and shows a toast; otherwise the response is
     * processed in order through isPredictable, the time-left status, the gem edit offer and the
     * results list.
     */
    private void getData() {
        String url = ServerUrls.URL + "users/hourly-vote/?symbol=" + symbol;
        Log.d("viewurl", url);
        if (cd.isConnectingToInternet()) {


            // Volley delivers both listeners on the main thread, which is why the views are
            // changed directly inside them.
            StringRequest StringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.d("see predict", " -- " + response);

                            progressBar.setVisibility(View.GONE);

                            try {

                                JSONObject jsonObj = new JSONObject(response);
                                // Only the first element of "content" is used; a missing or empty
                                // array throws JSONException, which the outer catch logs, leaving
                                // just the progress bar hidden.
                                JSONArray content = jsonObj.getJSONArray("content");
                                JSONObject contentObj = content.getJSONObject(0);



                                if (content.toString().compareTo("0") == 0) {
                                    Log.d("Nothing","noth");
                                }
                                else if(contentObj.has("isPredictable") && contentObj.getBoolean("isPredictable")){


                                    // The non-fa branch shows its own fixed English wording
                                    // instead of going through Lang.t.
                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                                        startPrice.setText(Lang.t("قیمت شروع این ساعت: ","This hour's start price: ")+contentObj.getString("startPrice")+"$");
                                        timeToPredict.setText(Lang.t("تا ساعت ","You can enter this hour's contest until ")+contentObj.getString("maxTimeToPredict")+Lang.t(" فرصت دارید در مسابقه این ساعت پیش بینی شرکت کنید.",".") );

                                    } else {

                                        startPrice.setText("This hour starting price: $"+contentObj.getString("startPrice"));
                                        timeToPredict.setText("Predicting is open until "+contentObj.getString("maxTimeToPredict")+".");

                                    }

                                    predictText.setText(contentObj.getString("question"));
                                    // The host's button row and this fragment's contest block are
                                    // revealed only once valid contest data has arrived.
                                    SingleHourlyCrypto.buttonLayout2.setVisibility(View.VISIBLE);
                                    predictLayout.setVisibility(View.VISIBLE);
                                    todayDate=contentObj.getString("date");
                                    hour=contentObj.getString("hour");
                                    SingleHourlyCrypto.subtitle.setText(contentObj.getString("description"));
                                    // Entry 0 of "choices" is treated as increase and entry 1 as
                                    // decrease; each key is stored for the dialog and its layout
                                    // made visible.
                                    JSONArray choice=contentObj.getJSONArray("choices");

                                    if(choice.get(0)!=null){
                                        increaseLayout.setVisibility(View.VISIBLE);
                                        increaseValue=choice.getJSONObject(0).getString("key");
                                    }

                                    if(choice.get(1)!=null){
                                        decreaseLayout.setVisibility(View.VISIBLE);
                                        decreaseValue=choice.getJSONObject(1).getString("key");
                                    }

                                    // Logged-out users are sent to AuthGate with a login prompt;
                                    // logged-in users with no pick see a hint; otherwise
                                    // PredictHourlyDialog opens with the chosen key, the button's
                                    // shown label, the contest date and hour, and isInEdit and
                                    // editGems as they are at click time, so a later EditDialog
                                    // Yes is seen.
                                    predict.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            if(AppController.getInstance().getPrefManger().getLogin()){

                                                if(!isIncrease && !isDecrease){
                                                    Toasty.info(getActivity(), R.string.choicenothing).show();}
                                                else if(isIncrease){
                                                    new PredictHourlyDialog(getActivity(),increaseValue,symbol,todayDate,hour,
                                                            increaseText.getText().toString(),isInEdit,editGems).show();
                                                }
                                                else if(isDecrease){
                                                    new PredictHourlyDialog(getActivity(),decreaseValue,symbol,todayDate,hour,
                                                            decreaseText.getText().toString(),isInEdit,editGems).show();
                                                }

                                            }

                                            else {

                                                AuthGate.requireLogin(getActivity(), getString(R.string.logointopredict));
                                            }

                                        }
                                    });

                                    //update status
                                       if(contentObj.has("isTimeLeftToPredict")) {
                                           // Status tree: with time left, a user who already
                                           // predicted is locked with their choice and a
                                           // countdown; with no time left, everyone is locked and
                                           // counted down to the result. Without the
                                           // "isTimeLeftToPredict" key the else branch below only
                                           // hides the predict button.
                                           if (contentObj.getBoolean("isTimeLeftToPredict")) {

                                               // Already predicted this hour: both choices are
                                               // greyed and made unclickable, their handlers
                                               // replaced by a toast, and the stored choice is
                                               // displayed.
                                               if (contentObj.getBoolean("isUserPredictedToday")) {
                                                   endLayout.setVisibility(View.VISIBLE);
                                                   predict.setVisibility(View.GONE);
                                                   increaseLayout.setClickable(false);
                                                   decreaseLayout.setClickable(false);
                                                   // Wrapped so a failure in getResources, which throws
                                                   // once the fragment is no longer attached, does not
                                                   // abort the rest of this handler.
                                                   try {
                                                       if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                                                           increaseLayout.setBackground(getResources().getDrawable(R.drawable.border_whitee));
                                                           increaseText.setTextColor(getResources().getColor(R.color.colorAccentLight));
                                                           decreaseLayout.setBackground(getResources().getDrawable(R.drawable.border_whitee));
                                                           decreaseText.setTextColor(getResources().getColor(R.color.colorAccentLight));


                                                       } else {
                                                           increaseLayout.setBackground(getResources().getDrawable(R.drawable.border_graay));
                                                           increaseText.setTextColor(getResources().getColor(R.color.grayText3));
                                                           decreaseLayout.setBackground(getResources().getDrawable(R.drawable.border_graay));
                                                           decreaseText.setTextColor(getResources().getColor(R.color.grayText3));

                                                       }
                                                   } catch (Exception ex) {



                                                   }
                                                   increaseLayout.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View view) {
                                                           Toasty.info(getActivity(), R.string.thishourprediction).show();
                                                       }
                                                   });
                                                   decreaseLayout.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View view) {
                                                           Toasty.info(getActivity(), R.string.thishourprediction).show();
                                                       }
                                                   });
                                                   endText.setText(R.string.thishourprediction);
                                                   // The timer runs for timeLeftToResult plus 40
                                                   // seconds, treated as milliseconds; for example
                                                   // 300000 becomes 340000 ms, about 5 min 40 s, before
                                                   // onFinish reloads the screen.
                                                   getCountdown(contentObj.getLong("timeLeftToResult") + 40 * 1000);
                                                   // The server may send the literal text "null" for no
                                                   // choice; only a real value replaces userChoice's
                                                   // text.
                                                   if (contentObj.getString("userTodayChoiceValue").compareTo("null") != 0) {
                                                       userChoice.setText(contentObj.getString("userTodayChoiceValue"));
                                                   }
                                               } else {
                                                   // Window still open and no prediction yet: the
                                                   // choices stay clickable and the predict button is
                                                   // shown.
                                                   increaseLayout.setClickable(true);
                                                   decreaseLayout.setClickable(true);
                                                   endLayout.setVisibility(View.GONE);
                                                   predict.setVisibility(View.VISIBLE);

                                               }
                                           } else {
                                               // Prediction window closed: the same greyed styling
                                               // as the locked case, but the toast says the time is
                                               // up.
                                               try {
                                                   if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                                                       increaseLayout.setBackground(getResources().getDrawable(R.drawable.border_whitee));
                                                       increaseText.setTextColor(getResources().getColor(R.color.colorAccentLight));
                                                       decreaseLayout.setBackground(getResources().getDrawable(R.drawable.border_whitee));
                                                       decreaseText.setTextColor(getResources().getColor(R.color.colorAccentLight));


                                                   } else {
                                                       increaseLayout.setBackground(getResources().getDrawable(R.drawable.border_graay));
                                                       increaseText.setTextColor(getResources().getColor(R.color.grayText3));
                                                       decreaseLayout.setBackground(getResources().getDrawable(R.drawable.border_graay));
                                                       decreaseText.setTextColor(getResources().getColor(R.color.grayText3));

                                                   }
                                               } catch (Exception ex) {



                                               }
                                               increaseLayout.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       Toasty.info(getActivity(), R.string.timesuppredict).show();
                                                   }
                                               });
                                               decreaseLayout.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       Toasty.info(getActivity(), R.string.timesuppredict).show();

                                                   }
                                               });
                                               endLayout.setVisibility(View.VISIBLE);
                                               predict.setVisibility(View.GONE);

                                               // A closed window waits timeLeftToResult plus 70
                                               // seconds; for example 60000 becomes 130000 ms.
                                               getCountdown(contentObj.getLong("timeLeftToResult") + 70 * 1000);
                                               // A user who predicted sees their stored choice, or
                                               // the notinthishour text when the server sends
                                               // "null"; any other user sees notinthishour
                                               // directly.
                                               if (contentObj.getBoolean("isUserPredictedToday")) {
                                                   endText.setText(R.string.thishourprediction);

                                                   if(contentObj.getString("userTodayChoiceValue").compareTo("null")!=0) {
                                                       userChoice.setText(contentObj.getString("userTodayChoiceValue"));
                                                   }else {
                                                       userChoice.setText(R.string.notinthishour);
                                                   }
                                               }
                                               else {
                                                   try {
                                                       userChoice.setText(getString(R.string.notinthishour));
                                                   }
                                                   catch (Exception e) {
                                                   }
                                               }
                                           }


                                       }
                                       else{
                                           // Without the status key the end block is shown and the
                                           // predict button hidden, while the choice handlers keep
                                           // whatever behavior they had.
                                           endLayout.setVisibility(View.VISIBLE);
                                           predict.setVisibility(View.GONE);


                                       }





                                       // Gem offer: the edit button is made visible only when gems
                                       // were not used yet and "timeLeftToPredictWithGem" is true;
                                       // its label reads change or submit depending on whether the
                                       // user already predicted.
                                       if(contentObj.has("isAlreadyUsedGem")){

                                           if(!contentObj.getBoolean("isAlreadyUsedGem") && contentObj.getBoolean("timeLeftToPredictWithGem")){
                                               edit.setVisibility(View.VISIBLE);
                                               if(contentObj.getBoolean("isUserPredictedToday")){
                                                   if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                       editText.setText(Lang.t("تغییر پیش بینی با ","Change prediction for ")+
                                                               contentObj.getInt("editHourlyVoteWithGems")+ Lang.t(" جم"," gems") );
                                                   }
                                                   else{
                                                       editText.setText("Change your predict"+" with "+
                                                               contentObj.getInt("editHourlyVoteWithGems")+" Gems");
                                                   }
                                               }
                                               else{
                                                   if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                       editText.setText(Lang.t("ثبت پیش بینی با ","Submit prediction for ")+
                                                               contentObj.getInt("editHourlyVoteWithGems")+ Lang.t(" جم"," gems") );
                                                   }
                                                   else{
                                                       editText.setText("Submit your predict"+" with "+
                                                               contentObj.getInt("editHourlyVoteWithGems")+" Gems");
                                                   }
                                               }
                                           }
                                           // The cost is stored for PredictHourlyDialog even when
                                           // the edit button is not made visible.
                                           editGems=contentObj.getInt("editHourlyVoteWithGems");

                                           // Compares "userGems" from this same response with the
                                           // cost; the values are not refetched, so a balance
                                           // changed elsewhere shows only after getData runs
                                           // again. Example: userGems 3 and cost 5 gives a toast
                                           // plus NotEnoughGemDialog, while userGems 5 and cost 5
                                           // opens EditDialog, since an equal balance counts as
                                           // enough.
                                           edit.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                            try {
                                                if (contentObj.getInt("userGems") < contentObj.getInt("editHourlyVoteWithGems")) {
                                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                        Toasty.info(getActivity(), Lang.t("شما مقدار لازم جم برای تغییر پیش بین رو ندارید."
                                                                , "You don't have enough gems to change your prediction.")).show();
                                                    } else {

                                                        Toasty.info(getActivity(), "You dont have enough gems.").show();
                                                    }
                                                    new NotEnoughGemDialog(getActivity()).show();
                                                } else {
                                                    new EditDialog(getActivity()).show();
                                                }
                                            }
                                            catch(JSONException ex){
                                                ex.printStackTrace();
                                            }
                                               }
                                           });
                                       }

                                    // The results list is rebuilt; a row missing any of its six
                                    // keys is dropped by the per-row catch while the other rows
                                    // still show.
                                    viewContentList = new ArrayList<>();


                                    // When the "todayHourlyVotes" key is absent, neither the list
                                    // nor noResult is touched.
                                    if(contentObj.has("todayHourlyVotes")){
                                        JSONArray resultJSON=contentObj.getJSONArray("todayHourlyVotes");
                                        if(resultJSON.length()>0) {
                                            noResult.setVisibility(View.GONE);
                                            for(int i=0;i<resultJSON.length();i++){
                                                try {

                                                    JSONObject c = resultJSON.getJSONObject(i);

                                                    Predict workstations = new Predict();
                                                    workstations.setStartPrice(c.getString("startPriceUsd"));
                                                    workstations.setEndPrice(c.getString("finalPriceUsd"));
                                                    workstations.setHour(c.getString("hour"));
                                                    workstations.setResultHour(c.getString("resultHour"));
                                                    workstations.setCorrectChoice(c.getString("correctChoice"));
                                                    workstations.setUserPredict(c.getString("userPredict"));

                                                    viewContentList.add(workstations);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            ResultHourlyPredictAdapter adapter = new ResultHourlyPredictAdapter(getActivity(), viewContentList);
                                            // A one-column GridLayoutManager lays the rows out as
                                            // a plain vertical list.
                                            GridLayoutManager gridmanager = new GridLayoutManager(getActivity(), 1);
                                            recyclerPredicts.setLayoutManager(gridmanager);
                                            recyclerPredicts.setAdapter(adapter);
                                        }
                                        else{
                                            noResult.setVisibility(View.VISIBLE);}
                                    }

                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }



                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any failure shows notReady; only a ServerError that carries a
                            // response body is decoded further.
                            VolleyLog.d("see response", "Error: " + error.getMessage());
                            progressBar.setVisibility(View.GONE);
                            notReady.setVisibility(View.VISIBLE);
                            NetworkResponse response = error.networkResponse;
                            if (error instanceof ServerError && response != null) {
                                try {
                                    // The body is decoded with the charset named in the response
                                    // headers, falling back to UTF-8, then parsed as JSON with an
                                    // integer "status"; a body that is not JSON or lacks "status"
                                    // only reaches the catch and is logged.
                                    String res = new String(response.data,
                                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                                    JSONObject obj = new JSONObject(res);

                                    Log.d("obbj",obj.getString("status")+" --");
                                    // no hourly vote available: fall back to showing results only
                                    if(obj.getInt("status")==404) {
                                        getResultOnly();
                                    }
                                    Log.d("errorre",res.toString()+" -");
                                } catch (Exception e1) {
                                    // Couldn't properly decode data to string
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }) {
                // Logged-in users send their own token, others the app-level token; the "local"
                // header carries the app language code, for example "fa". getResultOnly sends the
                // same headers.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return params;
                }
            };



            // Queued on the app-wide Volley queue held by AppController.
            AppController.getInstance().addToRequestQueue(StringRequest);
        }


else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), R.string.nonet, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Results-only path used when no contest is open: fetches today's hourly results for symbol
     * and, when there are any, shows the result block with the contest controls hidden. Its error
     * handler only shows notReady, with no further fallback.
     */
    private void getResultOnly() {
        String url = ServerUrls.URL + "users/hourly-votes-result/?symbol=" + symbol;
        Log.d("viewurl", url);
        if (cd.isConnectingToInternet()) {


            StringRequest StringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.d("see result", " -- " + response);

                            progressBar.setVisibility(View.GONE);

                            try {

                                JSONObject jsonObj = new JSONObject(response);
                                JSONArray content = jsonObj.getJSONArray("content");
                                JSONObject contentObj = content.getJSONObject(0);


                                if (content.toString().compareTo("0") == 0) {
                                    Log.d("Nothing","noth");
                                }
                                else{

                                    viewContentList = new ArrayList<>();
                                    // The host subtitle is updated only when "description" is
                                    // present.
                                    if(contentObj.has("description")){

                                        SingleHourlyCrypto.subtitle.setText(contentObj.getString("description"));
                                    }

                                    if(contentObj.has("todayHourlyVotes")) {
                                        JSONArray resultJSON = contentObj.getJSONArray("todayHourlyVotes");
                                        // An empty list shows noResult and leaves predictLayout
                                        // and competeLayout as the layout set them.
                                        if (resultJSON.length() > 0) {
                                            noResult.setVisibility(View.GONE);
                                            predictLayout.setVisibility(View.VISIBLE);
                                            competeLayout.setVisibility(View.GONE);
                                            for (int i = 0; i < resultJSON.length(); i++) {
                                                try {

                                                    JSONObject c = resultJSON.getJSONObject(i);

                                                    Predict workstations = new Predict();
                                                    workstations.setStartPrice(c.getString("startPriceUsd"));
                                                    workstations.setEndPrice(c.getString("finalPriceUsd"));
                                                    workstations.setHour(c.getString("hour"));
                                                    workstations.setResultHour(c.getString("resultHour"));
                                                    workstations.setCorrectChoice(c.getString("correctChoice"));
                                                    workstations.setUserPredict(c.getString("userPredict"));

                                                    viewContentList.add(workstations);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            ResultHourlyPredictAdapter adapter = new ResultHourlyPredictAdapter(getActivity(), viewContentList);
                                            GridLayoutManager gridmanager = new GridLayoutManager(getActivity(), 1);
                                            recyclerPredicts.setLayoutManager(gridmanager);
                                            recyclerPredicts.setAdapter(adapter);
                                        } else {
                                            noResult.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }



                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("see response", "Error: " + error.getMessage());
                            progressBar.setVisibility(View.GONE);
                            notReady.setVisibility(View.VISIBLE);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return params;
                }
            };



            AppController.getInstance().addToRequestQueue(StringRequest);
        }
        else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), R.string.nonet, Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Starts a one-second countdown of time milliseconds, writing each tick to countdownText
     * through ToReadableString; zero or negative time starts no timer. The font load and timer
     * setup are wrapped so any exception is ignored.
     */
    public void getCountdown( long time) {
        try {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINBold.ttf");
            countdownText.setTypeface(tf);
            Log.d("time ", System.currentTimeMillis() +" - "+ time );
            if(time>0) {
                // Kept in the field so onDestroyView can cancel this newest timer.
                countDownTimer = new CountDownTimer(time, 1000) {


                    @Override
                    public void onTick(long millisUntilFinished) {


                        // Period(long) fills only the hours, minutes, seconds and millis fields,
                        // so a span over a day arrives as an hour count above 23, which
                        // ToReadableString folds into days.
                        countdownText.setText(ToReadableString(new Period(millisUntilFinished)));


                    }

                    @Override
                    public void onFinish() {

                        // restart the hosting activity so the next hour is loaded
                        try {
                            getActivity().finish();

                            // Set before relaunching so SingleHourlyCrypto can tell the reload
                            // follows an hour change; the activity is restarted with its own
                            // intent and therefore the same extras.
                            SingleHourlyCrypto.updateHour = true;
                            getActivity().startActivity(getActivity().getIntent());

                        }
                        catch (Exception ex){

                        }

                    }
                }.start();
            }
        }
        catch (Exception ex){

        }
    }



    /**
     * Formats the remaining time: the hour field is read into milis and, above 23, split into days
     * and remaining hours. Days are printed with the R.string.day text and a line break, hours
     * only when non-zero, and minutes and seconds always, zero-padded. Example: 25 h 1 min 1 s
     * gives days 1 and milis 1, so the result is "1", the day text, a line break, then " 01 : 01 :
     * 01"; 2 min 5 s gives "02 : 05".
     */
    private String ToReadableString(Period period) {

        int milis=period.get(DurationFieldType.hours());
        int minutes = period.getMinutes();
        int seconds = period.getSeconds();
        int hours=0;
        // Exactly 24 hours gives days 1 and milis 0, so the hours segment is skipped and the text
        // ends in "00 : 00".
        if(milis>23){
            hours=milis/24;
            milis=milis%24;
        }


        StringBuilder sb = new StringBuilder();

        if (hours > 0) {
            sb.append("  " + hours + getString(R.string.day) + "\n ");
        } else {
            sb.append(" ");
        }
        if (milis > 0) {
            if (milis < 10)
                sb.append("0" + milis + " : ");
            else
                sb.append(milis + " : ");
        }
        if (minutes > 0) {
            if (minutes < 10)
                sb.append("0" + minutes + " : ");
            else
                sb.append(minutes + " : ");

        } else {
            sb.append("00 : ");
        }
        if (seconds > 0) {

            if (seconds < 10)
                sb.append("0" + seconds);
            else
                sb.append("" + seconds);

        } else {
            // A zero seconds field prints "00". Exactly two minutes shows as "02 : 00".
            sb.append("00");
        }


        // trim removes the leading spaces the builder starts with; the comma check strips a
        // trailing comma if one is present.
        String result = sb.toString().trim();
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Current device time formatted as "yyyy-MM-dd HH:mm:ss" in 24-hour form, with the default
     * locale's digits.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Confirmation dialog for spending gems on a new or changed prediction; it is an inner,
     * non-static class so its Yes handler can reset the fragment's fields and views directly. It
     * is opened from the edit button only after the gem balance check passes.
     */
    public class EditDialog extends Dialog {

        public Activity c;
        public Dialog d;
        Button yes;
        Button no;
        ImageView image;
        private TextView title;
        private TextView maxprice;
        CardView card_dark;
        RelativeLayout top_layout;
        Spinner spinner;
        private ArrayList<String> spinnerArray;

        private boolean darkMode;
        String titleText;
        String type;

        /**
         * c is the host activity, whose resources supply the colors in onCreate.
         */
        public EditDialog(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The no-title feature must be requested before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_edit);
            yes = (Button) findViewById(R.id.yes);
            no = (Button) findViewById(R.id.no);
            image = (ImageView) findViewById(R.id.image);
            title = (TextView) findViewById(R.id.title);
            card_dark =  findViewById(R.id.card_dark);
            top_layout =  findViewById(R.id.top_layout);


            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                title.setText(Lang.t("آیا می خواهید با مصرف جم پیش بینی خود را ثبت یا ویرایش کنید؟","Spend gems to submit or edit your prediction?"));
                yes.setText(Lang.t("بله","Yes"));
                no.setText(Lang.t("خیر","No"));

            } else {
                title.setText("Do you want to submit or edit your predict by using Gems?");
                yes.setText("Yes");
                no.setText("No");
            }


            // Card and header colors follow the same dark-mode preference as the fragment.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                title.setTextColor(c.getResources().getColor(R.color.white));


            } else {
                card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.white));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
                title.setTextColor(c.getResources().getColor(R.color.grayText));

            }


            // Yes hides the edit button, shows predict, sets isInEdit so the next
            // PredictHourlyDialog opens in edit mode with editGems, and restores the selectable
            // choice state; no gems are deducted in this handler.
            yes.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    predict.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.GONE);
                    isInEdit=true;
                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                        Toasty.success(getActivity(), Lang.t("گزینه ها برای انتخاب دوباره فعال شدند.",
                                "The options are selectable again.")).show();
                    }
                    else {
                        Toasty.success(getActivity(), "Options are re-enabled for selection.").show();
                    }
                    // Both choices are drawn in their unselected colors, and neither is selected.
                    isIncrease=false;
                    isDecrease=false;
                    increaseLayout.setClickable(true);
                    decreaseLayout.setClickable(true);
                    increaseLayout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                    increaseText.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    decreaseLayout.setBackground(getResources().getDrawable(R.drawable.border_red));
                    decreaseText.setTextColor(getResources().getColor(R.color.goodred2));

                    // Reinstalls the original selection handlers, because the locked branches of
                    // getData replaced them with toast-only ones.
                    increaseLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isIncrease=true;
                            isDecrease=false;
                            increaseText.setTextColor(getResources().getColor(R.color.white));
                            increaseLayout.setBackground(getResources().getDrawable(R.drawable.border_fillblue));
                            decreaseLayout.setBackground(getResources().getDrawable(R.drawable.border_red));
                            decreaseText.setTextColor(getResources().getColor(R.color.goodred2));
                        }
                    });

                    decreaseLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isIncrease=false;
                            isDecrease=true;
                            decreaseText.setTextColor(getResources().getColor(R.color.white));
                            decreaseLayout.setBackground(getResources().getDrawable(R.drawable.border_fillblue));
                            increaseLayout.setBackground(getResources().getDrawable(R.drawable.border_accent));
                            increaseText.setTextColor(getResources().getColor(R.color.colorAccentDark));

                        }
                    });



                }
            });
            // No only closes the dialog, leaving the choices locked as before.
            no.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

    }

}
