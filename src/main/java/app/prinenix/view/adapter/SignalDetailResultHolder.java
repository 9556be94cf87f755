/*
 * Holds one signal-result row of an expandable list. The constructor finds the views, sets the
 * DanaFaNum font on the percent and both dates, and picks colors once from the dark-mode
 * preference. Callers then fill the pair, prices, side, icon, a percent labeled as profit or loss,
 * and buy and exit dates whose format depends on the app language.
 */
package app.prinenix.view.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.expandablerecyclerview.viewholders.ChildViewHolder;
import app.prinenix.helper.Lang;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class SignalDetailResultHolder extends ChildViewHolder  {
    ImageView icon;
    RelativeLayout contentLayout;
    CardView changecard;
    private TextView pair;
    private TextView percent;
    private TextView Exitprice;
    private TextView Buyprice;
    private TextView side;
    private TextView exitPriceDate;
    private TextView buyPriceDate;
    LinearLayout border_layout;
    /**
     * Colors are chosen here, once per holder, so a theme change shows only on holders created
     * after it.
     */
    public SignalDetailResultHolder(View itemView) {
        super(itemView);
        pair=(TextView)itemView.findViewById(R.id.pair);
        percent=(TextView)itemView.findViewById(R.id.percent);
        Exitprice=(TextView)itemView.findViewById(R.id.exitPrice);
        Buyprice=(TextView)itemView.findViewById(R.id.buyPrice);
        side=(TextView)itemView.findViewById(R.id.side);
        exitPriceDate=(TextView)itemView.findViewById(R.id.exitPriceDate);
        buyPriceDate=(TextView)itemView.findViewById(R.id.buyPriceDate);
        icon=(ImageView)itemView.findViewById(R.id.icon);
        contentLayout=(RelativeLayout)itemView.findViewById(R.id.content_layout);
        changecard=(CardView)itemView.findViewById(R.id.changecard);
        border_layout=(LinearLayout)itemView.findViewById(R.id.border_layout);
        Typeface  fromAsset = Typeface.createFromAsset(itemView.getContext().getAssets(),
                "fonts/DanaFaNum.ttf");
        percent.setTypeface(fromAsset);
        exitPriceDate.setTypeface(fromAsset);
        buyPriceDate.setTypeface(fromAsset);
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            changecard.setCardBackgroundColor(itemView.getResources().getColor(R.color.colorPrimary));
            pair.setTextColor(itemView.getResources().getColor(R.color.white));
            Buyprice.setTextColor(itemView.getResources().getColor(R.color.white));
            Exitprice.setTextColor(itemView.getResources().getColor(R.color.white));
            exitPriceDate.setTextColor(itemView.getResources().getColor(R.color.white));
            buyPriceDate.setTextColor(itemView.getResources().getColor(R.color.white));
        } else {
            changecard.setCardBackgroundColor(itemView.getResources().getColor(R.color.whitee));
            pair.setTextColor(itemView.getResources().getColor(R.color.grayText2));
            Buyprice.setTextColor(itemView.getResources().getColor(R.color.grayText2));
            Exitprice.setTextColor(itemView.getResources().getColor(R.color.grayText2));
            exitPriceDate.setTextColor(itemView.getResources().getColor(R.color.grayText2));
            buyPriceDate.setTextColor(itemView.getResources().getColor(R.color.grayText2));
        }
    }

    public void setPair(String strPair){
        pair.setText(strPair);
    }
    /**
     * The input text is shown unchanged with a label from Lang.t: "12.5" gives "12.5% profit" in
     * the accent color, while "0" or "-3" takes the loss label in red. Text that is not a number
     * shows "---" and leaves the previous text color in place.
     */
    public void setPercent(String strPercent){

        try {
            double p = Double.parseDouble(strPercent);
            if (p > 0) {

                percent.setText(strPercent + Lang.t("% سود","% profit"));
                percent.setTextColor(itemView.getResources().getColor(R.color.colorAccentDark));

            } else {

                percent.setText(strPercent + Lang.t("% ضرر","% loss"));
                percent.setTextColor(itemView.getResources().getColor(R.color.goodred));

            }

        } catch (Exception e) {
            percent.setText("---");
        }
    }
    public void setExitPrice(String strExit){
        Exitprice.setText(strExit);
    }
    public void setBuyPrice(String buyPrice){
        Buyprice.setText(buyPrice);
    }
    /**
     * Expects "yyyy-MM-dd HH:mm" with a space. No time zone is set, so it is parsed in the device
     * zone. "fa" shows the Persian date with hour and minute; other languages show only the date
     * part. On failure "---" is shown.
     */
    public void setBuyPriceDate(String dateText){
        try {
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                Date dateHisab = format.parse(dateText);
                PersianDate persianDate = new PersianDate(dateHisab);

                PersianDateFormat df = new PersianDateFormat("j F Y H:i");
                buyPriceDate.setText(df.format(persianDate));


            } else {
                //yyyy-mm-dd"
                String[] sub = dateText.split(" ");
                // When the text has no space, split returns the whole string, which is shown as
                // the date.
                String finalDate = sub[0];
                buyPriceDate.setText("" + finalDate);
            }
        } catch (Exception e) {
            buyPriceDate.setText("---");

        }
    }

    /**
     * Follows the same parsing and language rules as setBuyPriceDate, writing to the exit date
     * view.
     */
    public void setExitPriceDate(String dateText){
        try {
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                Date dateHisab = format.parse(dateText);
                PersianDate persianDate = new PersianDate(dateHisab);

                PersianDateFormat df = new PersianDateFormat("j F Y H:i");
                exitPriceDate.setText(df.format(persianDate));



            } else {
                //yyyy-mm-dd"
                String[] sub = dateText.split(" ");
                String finalDate = sub[0];
                exitPriceDate.setText("" + finalDate);
            }
        } catch (Exception e) {
            exitPriceDate.setText("---");

        }
    }

    /**
     * ("Long", "10") shows "Long 10X". A leverage sent as the text "null" shows only the side.
     */
    public void setSide(String sideText,String leverage){

        if(leverage.compareTo("null")==0)
             side.setText(sideText);
        else
            side.setText(sideText+" "+leverage+"X");

        // The match is exact and case-sensitive: only "Short" gets the red border, and "short" or
        // "Long" get the accent border.
        if(sideText.compareTo("Short")==0)
            border_layout.setBackgroundResource(R.drawable.card_red);
        else
            border_layout.setBackgroundResource(R.drawable.card_accent_dark);
    }

    public void setIcon(String iconUrl){
        // Glide.with(itemView) ties the request to this view. A 70%-size thumbnail is requested
        // alongside the full image, and no placeholder or cache options are set here.
        Glide.with(itemView).load(iconUrl).thumbnail(0.7f).into(icon);
    }

}
