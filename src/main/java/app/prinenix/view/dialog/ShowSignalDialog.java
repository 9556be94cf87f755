/*
 * Shows one trading signal, read as JSON from the preferences, as a card in a dialog. The
 * constructor only keeps the host activity. onCreate binds the views, sizes the card to the screen
 * and parses the stored JSON. It then fills in the title, the status colours, the side, the entry
 * prices with their progress ticks, the averaged entry with its profit or loss against the current
 * price, the exit targets, the stop loss and the date. Last, it sets text colours for the theme,
 * wires the OK button, and clears the stored JSON and the go-to-signal flag, so each stored signal
 * is shown once.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

import static app.prinenix.helper.Lang.t;

/**
 * Every view is looked up in onCreate, so no field may be used before the dialog has been created.
 */
public class ShowSignalDialog extends Dialog {
    /**
     * The host activity, used for the application context, resources and the Glide request.
     */
    public Activity c;
    public Dialog d;
    Button ok,cancel;
    TextView pair;
    TextView side;
    TextView date;
    TextView percent;
    TextView pricenow;
    LinearLayout sideLayout;
    TextView avgText;
    TextView avgOpen;
    TextView entry1,entry2,entry3;
    TextView entry1Text, entry2Text, entry3Text;
    ImageView tick1,tick2,tick3;
    LinearLayout target1,target2,target3;
    ImageView target1Icon,target2Icon,target3Icon;

    LinearLayout resultLayout,secondPart;
    ImageView entryIcon;
    TextView resultText;
    ImageView icon;
    TextView title, stoplossText;
    LinearLayout percentLayout;
    TextView stoploss;
    TextView target1Text, target2Text, target3Text;
    RelativeLayout messageLayout;
    TextView message, messagedate;
    LinearLayout gocoins, help, top_layout;
    CardView signalcard;
    private TextView minprice;
    private TextView maxprice;

    /**
     * Stores only the activity; the layout and all view lookups wait until onCreate runs.
     */
    public ShowSignalDialog(Activity a) {
        super(a);
        this.c = a;
    }

    /**
     * Called once when the dialog is first created, so the card shows the stored JSON as it was at
     * that moment; later changes to the preferences are not picked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_showsignal);

        // These lookups only work after setContentView has inflated dialog_showsignal, and every
        // later step assumes each id exists in that layout.
        ok = (Button) findViewById(R.id.ok);
        title=findViewById(R.id.title);
        pair = (TextView) findViewById(R.id.pair);
        pricenow = (TextView) findViewById(R.id.pricenow);
        side = (TextView) findViewById(R.id.side);
        sideLayout = (LinearLayout) findViewById(R.id.side_layout);
        date = (TextView) findViewById(R.id.date);
        percent= (TextView) findViewById(R.id.percent);
        avgText=findViewById(R.id.avgText);
        avgOpen=(TextView) findViewById(R.id.avg);
        entry1Text=findViewById(R.id.entry1Text);
        entry2Text=findViewById(R.id.entry2Text);
        entry3Text=findViewById(R.id.entry3Text);
        entry1=(TextView) findViewById(R.id.entry1);
        entry2=(TextView) findViewById(R.id.entry2);
        entry3=(TextView) findViewById(R.id.entry3);
        tick1=(ImageView) findViewById(R.id.tick1);
        tick2=(ImageView) findViewById(R.id.tick2);
        tick3=(ImageView) findViewById(R.id.tick3);
        target1 =(LinearLayout) findViewById(R.id.target1);
        target2 =(LinearLayout)findViewById(R.id.target2);
        target3 =(LinearLayout)findViewById(R.id.target3);
        target1Icon =findViewById(R.id.target1Icon);
        target2Icon =findViewById(R.id.target2Icon);
        target3Icon =findViewById(R.id.target3Icon);

        resultLayout=findViewById(R.id.resultLayout);
        secondPart =(LinearLayout)findViewById(R.id.secondPart);
        entryIcon=findViewById(R.id.entryIcon);
        resultText=findViewById(R.id.resultText);
        icon = (ImageView) findViewById(R.id.icon);

        stoplossText=findViewById(R.id.stoplossText);
        stoploss=(TextView) findViewById(R.id.stoploss);
        target1Text=findViewById(R.id.target1Text);
        target2Text=findViewById(R.id.target2Text);
        target3Text=findViewById(R.id.target3Text);

        message=(TextView) findViewById(R.id.message);
        messagedate=(TextView) findViewById(R.id.messagedate);
        messageLayout=(RelativeLayout) findViewById(R.id.messageLayout);

        signalcard=(CardView) findViewById(R.id.signalcard);
        percentLayout=(LinearLayout) findViewById(R.id.percent_layout);

        // The card width is set from the screen width, not the layout: 75% on a tablet and 92%
        // otherwise, truncated to int. For example, a 1080 px phone gives (int) 993.6 = 993 px.
        if(((AppController) c.getApplicationContext()).getIsTablet(c)) {
            signalcard.getLayoutParams().width=(int)(((AppController) c.getApplicationContext()).getScreenWidth()*0.75);
        }else {
            signalcard.getLayoutParams().width=(int)(((AppController) c.getApplicationContext()).getScreenWidth()*0.92);
        }

        try {
            // Each key read with getString below is required: a missing key throws JSONException,
            // which is rethrown at the end. A non-numeric price string makes Double.valueOf throw
            // NumberFormatException, which also leaves onCreate.
            JSONObject jsonObject = new JSONObject(AppController.getInstance().getPrefManger().getSignalJson());

            // compareTo(...)==0 is an exact, case-sensitive match, so any notif_type other than
            // "update" gets the new-signal title.
            if(jsonObject.getString("notif_type").compareTo("update")==0){
                title.setText(t("آپدیت برای سیگنال ","Update for the ")+jsonObject.getString("market"));
            }else{
                title.setText(t("سیگنال جدید برای ","New signal for ")+jsonObject.getString("market"));
            }
            // Each status sets the result row, the fading of the entry part and the card colour
            // for the current theme. A status matching none of the four strings leaves these as
            // the layout defines them.
            if(jsonObject.getString("status").compareTo("Active")==0){
                resultLayout.setVisibility(View.GONE);
                secondPart.setAlpha(1f);
                if(AppController.getInstance().getPrefManger().getIsDarkMode()){
                    signalcard.setCardBackgroundColor(c.getResources().getColor(R.color.colorPrimary));
                }else{
                    signalcard.setCardBackgroundColor(c.getResources().getColor(R.color.lightestGray));
                }

            }else if(jsonObject.getString("status").compareTo("Inactive")==0){
                secondPart.setAlpha(0.5f);
                resultLayout.setVisibility(View.VISIBLE);
                resultText.setText(t("بدون فعال شدن بسته شد.","closed without triggering."));
                entryIcon.setImageResource(R.drawable.cancel_round);
                if(AppController.getInstance().getPrefManger().getIsDarkMode()){
                    signalcard.setCardBackgroundColor(c.getResources().getColor(R.color.yellow));
                }else{
                    signalcard.setCardBackgroundColor(c.getResources().getColor(R.color.lightestyellow));
                }
            }else if(jsonObject.getString("status").compareTo("Failed")==0){
                secondPart.setAlpha(0.5f);
                resultLayout.setVisibility(View.VISIBLE);
                // org.json's getString turns a JSON null into the string "null", so this check
                // skips the loss sentence both for JSON null and for the literal text; resultText
                // then keeps its layout text.
                if(jsonObject.getString("profit").compareTo("null")!=0){
                    resultText.setText(t("با فعال شدن استاپ لاس با ضرر","stopped out at a loss of")+jsonObject.getString("profit")+t("% بسته شد.","%."));
                }
                entryIcon.setImageResource(R.drawable.failed_round);
                if(AppController.getInstance().getPrefManger().getIsDarkMode()){
                    signalcard.setCardBackgroundColor(c.getResources().getColor(R.color.lightreddark));
                }else{
                    signalcard.setCardBackgroundColor(c.getResources().getColor(R.color.lightred2));
                }
            }else if(jsonObject.getString("status").compareTo("Archived")==0){
                secondPart.setAlpha(0.5f);
                resultLayout.setVisibility(View.VISIBLE);
                entryIcon.setImageResource(R.drawable.success_round);
                if(jsonObject.getString("profit").compareTo("null")!=0){
                    resultText.setText(t(" با سود "," at a profit of ")+jsonObject.getString("profit")+t("% بسته شد.","%."));
                }
                signalcard.setCardBackgroundColor(c.getResources().getColor(R.color.lightblue));
                if(AppController.getInstance().getPrefManger().getIsDarkMode()){
                    signalcard.setCardBackgroundColor(c.getResources().getColor(R.color.lightgreen2));
                }else{
                    signalcard.setCardBackgroundColor(c.getResources().getColor(R.color.lightblue));
                }
            }

            pair.setText(jsonObject.getString("market"));
            // Side text is set only when the key exists, and then trade_type and leverage become
            // required. Any trade_type other than "Future" shows "Spot" whatever the side. For
            // example, side "Short" with leverage "10" gives "Short 10X", and an empty leverage
            // gives just "Short".
            if(jsonObject.has("side")) {
                if (jsonObject.getString("trade_type").compareTo("Future") == 0) {
                    if (jsonObject.getString("leverage").compareTo("") == 0) {
                        side.setText(jsonObject.getString("side"));
                    }else{
                        side.setText(jsonObject.getString("side") + " " + jsonObject.getString("leverage") + "X");
                    }
                } else {
                    side.setText("Spot");
                }
            }

            // Only the Persian message field is read; without it, message keeps its layout text.
            if(jsonObject.has("message_fa")){
                message.setText(jsonObject.getString("message_fa"));
            }

            Double avgprice;
            Double step1Exact;
            Double percentTemp;
            Double tempavg;
            // curFormat uses the device locale for grouping and separators because it only builds
            // display text. percentFormat is fixed to US symbols because its output is parsed back
            // with Double.valueOf, which needs '.' as the decimal point.
            DecimalFormat curFormat = new DecimalFormat();
            DecimalFormat percentFormat = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
            percentFormat.setMaximumFractionDigits(2);
            // A "null" step1 becomes NaN rather than throwing, and any average or percent built
            // from it is then NaN too.
            step1Exact=jsonObject.getString("step1").compareTo("null")!=0 ? Double.valueOf(jsonObject.getString("step1")) : Double.NaN;
            // price_usd must be a number, since it picks the decimal places and every percent
            // below.
            Double priceNowTemp=Double.valueOf(jsonObject.getString("price_usd"));
            // fewer decimals for higher prices
            if(priceNowTemp>1000){
                curFormat.setMaximumFractionDigits(0);
            }else if(priceNowTemp>10&&priceNowTemp<1000){
                curFormat.setMaximumFractionDigits(2);
            }else if(priceNowTemp>1&&priceNowTemp<10){
                curFormat.setMaximumFractionDigits(3);
            }else if(priceNowTemp>0.1&&priceNowTemp<1){
                curFormat.setMaximumFractionDigits(4);
            }else{
                curFormat.setMaximumFractionDigits(5);
            }


            // average entry price weights the steps 1:3:6; a payload without a side is read as Long
            if(jsonObject.optString("side","Long").compareTo("Long")==0){
                // The held steps are checked from step3 down, so the deepest step marked HOLD
                // alone decides the average. Lower step statuses are not read once a deeper one
                // matches.
                sideLayout.setBackgroundResource(R.drawable.card_accent_dark);
                if(jsonObject.getString("step3_status").compareTo("HOLD")==0){
                    Double step3Exact=Double.valueOf(jsonObject.getString("step3"));
                    Double step2Exact=Double.valueOf(jsonObject.getString("step2"));
                    tick1.setImageResource(R.drawable.tick_circle);
                    tick2.setImageResource(R.drawable.tick_circle);
                    tick3.setImageResource(R.drawable.tick_circle);
                    // Worked example: step1 100, step2 90, step3 80 gives (480 + 270 + 100) / 10 =
                    // 85. A current price of 93.5 then gives (93.5 - 85) / 85 * 100 = 10, shown as
                    // "10.0% profit".
                    tempavg=((step3Exact*6)+(step2Exact*3)+(step1Exact))/10;
                    avgprice=tempavg;
                    // Formatting with "0.##" and parsing back rounds to two decimals, so 12.3456
                    // becomes 12.35. Any value not above zero goes to the loss text with its sign
                    // flipped.
                    percentTemp=Double.valueOf(percentFormat.format(((priceNowTemp-tempavg)/tempavg)*100));
                    percentLayout.setVisibility(View.VISIBLE);
                    if(percentTemp>0){
                        percent.setText(percentTemp+t("% سود","% profit"));
                        percent.setTextColor(c.getResources().getColor(R.color.colorAccentDark));
                    }else{
                        percent.setText((percentTemp*(-1))+t("% ضرر","% loss"));
                        percent.setTextColor(c.getResources().getColor(R.color.goodred2));
                    }
                    avgOpen.setText("$"+curFormat.format(avgprice));

                }else if(jsonObject.getString("step2_status").compareTo("HOLD")==0){
                    tick1.setImageResource(R.drawable.tick_circle);
                    tick2.setImageResource(R.drawable.tick_circle);
                    tick3.setImageResource(R.drawable.loading);
                    Double step2Exact=Double.valueOf(jsonObject.getString("step2"));
                    // With only two steps held, the weights are 3:1 over 4. For example, step1 100
                    // and step2 90 give (270 + 100) / 4 = 92.5.
                    tempavg=((step2Exact*3)+(step1Exact))/4;
                    avgprice=tempavg;
                    percentTemp=Double.valueOf(percentFormat.format(((priceNowTemp-tempavg)/tempavg)*100));
                    percentLayout.setVisibility(View.VISIBLE);
                    if(percentTemp>0){
                        percent.setText(percentTemp+t("% سود","% profit"));
                        percent.setTextColor(c.getResources().getColor(R.color.colorAccentDark));
                    }else{
                        percent.setText((percentTemp*(-1))+t("% ضرر","% loss"));
                        percent.setTextColor(c.getResources().getColor(R.color.goodred2));
                    }
                    avgOpen.setText("$"+curFormat.format(avgprice));
                }else if(jsonObject.getString("step1_status").compareTo("HOLD")==0){
                    tick1.setImageResource(R.drawable.tick_circle);
                    tick2.setImageResource(R.drawable.loading);
                    tick3.setImageResource(R.drawable.loading);
                    percentLayout.setVisibility(View.VISIBLE);
                    percentTemp=Double.valueOf(percentFormat.format(((priceNowTemp-step1Exact)/step1Exact)*100));
                    if(percentTemp>0){
                        percent.setText(percentTemp+t("% سود","% profit"));
                        percent.setTextColor(c.getResources().getColor(R.color.colorAccentDark));
                    }else{
                        percent.setText((percentTemp*(-1))+t("% ضرر","% loss"));
                        percent.setTextColor(c.getResources().getColor(R.color.goodred2));
                    }
                    avgOpen.setText("$"+curFormat.format(step1Exact));
                }else{
                    tick1.setImageResource(R.drawable.loading);
                    tick2.setImageResource(R.drawable.loading);
                    tick3.setImageResource(R.drawable.loading);
                    percentLayout.setVisibility(View.GONE);
                }
            }else{//short
                // For a short, the sign is reversed with -100, so a falling price counts as
                // profit. For example, an average of 85 and a price of 80 give (80 - 85) / 85 *
                // -100 ≈ 5.88, shown as "5.88% profit".
                if(jsonObject.getString("step3_status").compareTo("HOLD")==0){
                    Double step3Exact=Double.valueOf(jsonObject.getString("step3"));
                    Double step2Exact=Double.valueOf(jsonObject.getString("step2"));
                    tempavg=((step3Exact*6)+(step2Exact*3)+(step1Exact))/10;
                    avgprice=tempavg;
                    percentTemp=Double.valueOf(percentFormat.format(((priceNowTemp-tempavg)/tempavg)*(-100)));
                    percentLayout.setVisibility(View.VISIBLE);
                    if(percentTemp>0){
                        percent.setText(percentTemp+t("% سود","% profit"));
                        percent.setTextColor(c.getResources().getColor(R.color.colorAccentDark));
                    }else{
                        percent.setText((percentTemp*(-1))+t("% ضرر","% loss"));
                        percent.setTextColor(c.getResources().getColor(R.color.goodred2));
                    }
                    avgOpen.setText("$"+curFormat.format(avgprice));

                }else if(jsonObject.getString("step2_status").compareTo("HOLD")==0){
                    Double step2Exact=Double.valueOf(jsonObject.getString("step2"));
                    tempavg=((step2Exact*3)+(step1Exact))/4;
                    avgprice=tempavg;
                    percentTemp=Double.valueOf(percentFormat.format(((priceNowTemp-tempavg)/tempavg)*(-100)));
                    percentLayout.setVisibility(View.VISIBLE);
                    if(percentTemp>0){
                        percent.setText(percentTemp+t("% سود","% profit"));
                        percent.setTextColor(c.getResources().getColor(R.color.colorAccentDark));
                    }else{
                        percent.setText((percentTemp*(-1))+t("% ضرر","% loss"));
                        percent.setTextColor(c.getResources().getColor(R.color.goodred2));
                    }
                    avgOpen.setText("$"+curFormat.format(avgprice));
                }else if(jsonObject.getString("step1_status").compareTo("HOLD")==0){
                    percentTemp=Double.valueOf(percentFormat.format(((priceNowTemp-step1Exact)/step1Exact)*(-100)));
                    percentLayout.setVisibility(View.VISIBLE);
                    if(percentTemp>0){
                        percent.setText(percentTemp+t("% سود","% profit"));
                        percent.setTextColor(c.getResources().getColor(R.color.colorAccentDark));
                    }else{
                        percent.setText((percentTemp*(-1))+t("% ضرر","% loss"));
                        percent.setTextColor(c.getResources().getColor(R.color.goodred2));
                    }
                    avgOpen.setText("$"+curFormat.format(step1Exact));
                }else{
                    percentLayout.setVisibility(View.GONE);
                }
                // The red background marks the short side, as the accent background marks Long
                // above.
                sideLayout.setBackgroundResource(R.drawable.card_red);
            }



            // An exit_percent1 of "100" means a single exit for the whole position. Only the
            // middle slot shows it, labelled as the exit with exit_price1. INVISIBLE rather than
            // GONE keeps the outer slots' space in the row.
            if(jsonObject.getString("exit_percent1").compareTo("100")==0){
                target1.setVisibility(View.INVISIBLE);
                target2.setVisibility(View.VISIBLE);
                target3.setVisibility(View.INVISIBLE);
                if(jsonObject.getString("exit_price1").compareTo("null")!=0){
                    target2Text.setText(t("نقطه خروج: ","Exit: ")+curFormat.format(Double.valueOf(jsonObject.getString("exit_price1")))+"$");
                } else {
                    target2Text.setText("---");
                }
            }else {
                // Otherwise all three targets are shown, each with its own price or "---" when the
                // price is "null".
                target1.setVisibility(View.VISIBLE);
                target2.setVisibility(View.VISIBLE);
                target3.setVisibility(View.VISIBLE);
                target2Icon.setVisibility(View.VISIBLE);
                if(jsonObject.getString("exit_price1").compareTo("null")!=0){
                    target1Text.setText(t("تارگت1: $","Target 1: $")+curFormat.format(Double.valueOf(jsonObject.getString("exit_price1"))));
                } else {
                    target1Text.setText("---");
                }
                if(jsonObject.getString("exit_price2").compareTo("null")!=0){
                    target2Text.setText(t("تارگت2: $","Target 2: $")+curFormat.format(Double.valueOf(jsonObject.getString("exit_price2"))));
                } else {
                    target2Text.setText("---");
                }
                if(jsonObject.getString("exit_price3").compareTo("null")!=0){
                    target3Text.setText(t("تارگت3: $","Target 3: $")+curFormat.format(Double.valueOf(jsonObject.getString("exit_price3"))));
                } else {
                    target3Text.setText("---");
                }
            }

            // Glide loads the icon URL without blocking onCreate and tied to the activity's
            // lifecycle; thumbnail(0.7f) first shows a copy at 70% of the size while the full
            // image loads.
            Glide.with(c)
                    .load(jsonObject.getString("icon"))
                    .thumbnail(0.7f)
                    .into(icon);

            // The current price is shown as the raw JSON string, not through curFormat.
            pricenow.setText(t("قیمت اکنون: ","Price now: ")+"$"+jsonObject.getString("price_usd"));

            // The entry prices use the same decimal places as the current price, and "---" stands
            // in for a "null" step.
            if(jsonObject.getString("step1").compareTo("null")!=0){
                entry1.setText("$"+curFormat.format(Double.valueOf(jsonObject.getString("step1"))));
            }else{
                entry1.setText("---");
            }
            if(jsonObject.getString("step2").compareTo("null")!=0){
                entry2.setText("$"+curFormat.format(Double.valueOf(jsonObject.getString("step2"))));
            }else{
                entry2.setText("---");
            }
            if(jsonObject.getString("step3").compareTo("null")!=0){
                entry3.setText("$"+curFormat.format(Double.valueOf(jsonObject.getString("step3"))));
            }else{
                entry3.setText("---");
            }
            if(jsonObject.getString("stop_loss").compareTo("null")!=0){
                // The stop loss is also shown as the raw string, with no rounding.
                stoploss.setText("$"+jsonObject.getString("stop_loss"));
            } else {
                stoploss.setText("---");
            }


            curFormat.setMaximumFractionDigits(2);
            // An exit status of "ACTIVE" or "null" means the target has not been reached, so it
            // gets a light card, a loading icon and gray text. Any other value is drawn as hit,
            // with a dark card, a check icon and white text. Targets 2 and 3 follow the same rule.
            if(jsonObject.getString("exit1_status").compareTo("ACTIVE")==0||jsonObject.getString("exit1_status").compareTo("null")==0){
                target1.setBackgroundResource(R.drawable.card_accent);
                target1Icon.setImageResource(R.drawable.loading);
                target1Text.setTextColor(c.getResources().getColor(R.color.grayText2));
            }else{
                target1.setBackgroundResource(R.drawable.card_accent_dark);
                target1Icon.setImageResource(R.drawable.ic_check_white_24dp);
                target1Text.setTextColor(c.getResources().getColor(R.color.white));
            }
            if(jsonObject.getString("exit2_status").compareTo("ACTIVE")==0||jsonObject.getString("exit2_status").compareTo("null")==0){
                target2.setBackgroundResource(R.drawable.card_accent);
                target2Icon.setImageResource(R.drawable.loading);
                target2Text.setTextColor(c.getResources().getColor(R.color.grayText2));
            }else{
                target2.setBackgroundResource(R.drawable.card_accent_dark);
                target2Icon.setImageResource(R.drawable.ic_check_white_24dp);
                target2Text.setTextColor(c.getResources().getColor(R.color.white));
            }
            if(jsonObject.getString("exit3_status").compareTo("ACTIVE")==0||jsonObject.getString("exit3_status").compareTo("null")==0){
                target3.setBackgroundResource(R.drawable.card_accent);
                target3Icon.setImageResource(R.drawable.loading);
                target3Text.setTextColor(c.getResources().getColor(R.color.grayText2));
            }else{
                target3.setBackgroundResource(R.drawable.card_accent_dark);
                target3Icon.setImageResource(R.drawable.ic_check_white_24dp);
                target3Text.setTextColor(c.getResources().getColor(R.color.white));
            }
            // This inner try catches any Exception, so a missing or unparseable updated_on only
            // leaves the date label unset instead of aborting the dialog.
            try{
                if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    // The pattern reads only the leading date, hour and minute of the string;
                    // DateFormat.parse(String) ignores any text after that, such as seconds. The
                    // parsed time uses the device's default time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                    Date date = sdf.parse(jsonObject.getString("updated_on"));
                    // For Persian, the instant is turned into a Jalali calendar date and written
                    // with the library pattern, day, month name, year, then hour and minute.
                    PersianDate persianDate = new PersianDate(date);
                    PersianDateFormat persianDateFormat = new PersianDateFormat("j F Y H:i");
                    // this.date is needed because the local Date variable named date hides the
                    // TextView field inside this block.
                    this.date.setText(t("تاریخ :", "Date:") + persianDateFormat.format(persianDate));
                }else {
                    // In other languages the date is only the part of updated_on before the first
                    // 'T'. Here the local Date is out of scope, so date is the TextView field
                    // again.
                    String dateInString = jsonObject.getString("updated_on").split("T")[0];
                    date.setText(t("تاریخ :","Date:")+dateInString);
                }
            }catch (Exception e){

            }


        } catch (JSONException e) {
            // A JSON error stops onCreate with an unchecked exception, so the lines below that
            // clear the stored signal are not reached in that case.
            throw new RuntimeException(e);
        }

        // Text colours are set after the content so they are the same whatever status branch ran.
        // Dark mode uses white and light mode uses grayText2, matching the card colours chosen per
        // theme above.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()){
            pair.setTextColor(c.getResources().getColor(R.color.white));
            date.setTextColor(c.getResources().getColor(R.color.white));
            pricenow.setTextColor(c.getResources().getColor(R.color.white));
            avgText.setTextColor(c.getResources().getColor(R.color.white));
            avgOpen.setTextColor(c.getResources().getColor(R.color.white));
            entry1Text.setTextColor(c.getResources().getColor(R.color.white));
            entry2Text.setTextColor(c.getResources().getColor(R.color.white));
            entry3Text.setTextColor(c.getResources().getColor(R.color.white));
            resultText.setTextColor(c.getResources().getColor(R.color.white));
            entry1.setTextColor(c.getResources().getColor(R.color.white));
            entry2.setTextColor(c.getResources().getColor(R.color.white));
            entry3.setTextColor(c.getResources().getColor(R.color.white));
            stoplossText.setTextColor(c.getResources().getColor(R.color.white));
            stoploss.setTextColor(c.getResources().getColor(R.color.white));
        }else {
            pair.setTextColor(c.getResources().getColor(R.color.grayText2));
            date.setTextColor(c.getResources().getColor(R.color.grayText2));
            pricenow.setTextColor(c.getResources().getColor(R.color.grayText2));
            avgText.setTextColor(c.getResources().getColor(R.color.grayText2));
            avgOpen.setTextColor(c.getResources().getColor(R.color.grayText2));
            entry1Text.setTextColor(c.getResources().getColor(R.color.grayText2));
            entry2Text.setTextColor(c.getResources().getColor(R.color.grayText2));
            entry3Text.setTextColor(c.getResources().getColor(R.color.grayText2));
            resultText.setTextColor(c.getResources().getColor(R.color.grayText2));
            entry1.setTextColor(c.getResources().getColor(R.color.grayText2));
            entry2.setTextColor(c.getResources().getColor(R.color.grayText2));
            entry3.setTextColor(c.getResources().getColor(R.color.grayText2));
            stoplossText.setTextColor(c.getResources().getColor(R.color.grayText2));
            stoploss.setTextColor(c.getResources().getColor(R.color.grayText2));
        }

        // OK only dismisses the dialog; nothing else is saved or sent.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Clearing the stored JSON and the go-to-signal flag after a successful fill means the
        // same signal is not shown again. Both calls run only if nothing above threw.
        AppController.getInstance().getPrefManger().setSignalJson("");
        AppController.getInstance().getPrefManger().setGoToSignalPage(false);
    }
}
