/*
 * Builds a popup card that describes one Exchange: its icon, a bold font from the app assets, the
 * date, fee, type and description text, and colors for dark or light mode. All setup runs in
 * onCreate, which relies on the constructor having already stored the activity and the Exchange,
 * because every view binding and click handler reads those two fields. The date is turned into a
 * Persian calendar string when the app language is "fa"; otherwise only its date part is kept. One
 * button opens the linked article in SingleNews, and the other opens the exchange URL.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.Lang;
import app.prinenix.model.Exchange;
import app.prinenix.view.activity.SingleNews;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class ExchangeDialog extends Dialog {
    private boolean isMain=true;
    private TextView title,date,dateText,fee,feeText,type,typeText,article;
    private TextView minprice,maxprice;
    private ProgressDialog pDialog;
    private Typeface fatype;
    Button gotoexchange;
    CardView card_contain;
    RelativeLayout top_layout;
    RelativeLayout articleLayout;
    Button articleButton;

    ImageView image;
    /**
     * Host activity used for Glide, asset and color lookups, and starting every intent from this
     * dialog.
     */
    public Activity c;
    public Dialog d;

    Exchange exchange;

    public ExchangeDialog(Activity activity, Exchange exchange) {
        super(activity);
        this.c = activity;
        this.exchange=exchange;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exchange);

        gotoexchange = (Button) findViewById(R.id.gotoexchange);
        articleButton = (Button) findViewById(R.id.articleButton);


        title = (TextView) findViewById(R.id.title);
        date=(TextView) findViewById(R.id.date) ;
        dateText=(TextView) findViewById(R.id.dateText) ;
        fee=(TextView) findViewById(R.id.fee) ;
        feeText=(TextView) findViewById(R.id.feeText) ;
        type=(TextView) findViewById(R.id.type) ;
        typeText=(TextView) findViewById(R.id.typeText) ;
        article=(TextView) findViewById(R.id.article) ;

        image=(ImageView) findViewById(R.id.image) ;

        card_contain=(CardView) findViewById(R.id.card_contain) ;
        top_layout= (RelativeLayout) findViewById(R.id.top_layout);
        articleLayout= (RelativeLayout) findViewById(R.id.articleLayout);

        // thumbnail(1f) asks Glide for a thumbnail at full size, so the thumbnail is the same as
        // the full image.
        Glide.with(c).load(exchange.getIcon())
                .thumbnail(1f)
                .into(image);

        fatype= Typeface.createFromAsset(c.getAssets() , "fonts/isans_bold.ttf");
        date.setTypeface(fatype);
        dateText.setTypeface(fatype);
        fee.setTypeface(fatype);
        feeText.setTypeface(fatype);
        type.setTypeface(fatype);
        typeText.setTypeface(fatype);
        article.setTypeface(fatype);


        pDialog=new ProgressDialog(c);

        // The raw date string is set first, so it stays on screen if any parsing below throws and
        // the empty catch swallows the error.
        dateText.setText(exchange.getDate());
        try {
            if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                // parse reads only the leading year-month-day, a 'T', then hour and minute, so any
                // trailing seconds or zone text is ignored. The time is read as UTC before
                // PersianDate converts it.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date dated  = simpleDateFormat.parse(exchange.getDate());
                PersianDate pdate = new PersianDate(dated);
                // The pattern gives the weekday name, then the Persian word for "hour", then hour
                // and minute.
                PersianDateFormat pdformater1 = new PersianDateFormat("l - ساعت H:i");
                dateText.setText(pdformater1.format(pdate));
            }else {
                // Keeps the text before the first "T", so a value such as "DATE" + "T" + "TIME"
                // shows only "DATE". A value without a "T" is shown whole.
                String[] mytime = exchange.getDate().split("T");
                dateText.setText("" + mytime[0]);
            }
        }catch (Exception e){
        }

        feeText.setText(exchange.getFee());
        // Only the exact strings "trade" and "exchange" are translated through Lang.t. Any other
        // type leaves typeText with whatever the layout sets.
        if(exchange.getType().compareTo("trade")==0){
            typeText.setText(Lang.t("بازار معاملاتی","Trading market"));
        }else  if(exchange.getType().compareTo("exchange")==0){
            typeText.setText(Lang.t("صرافی","Exchange"));
        }
        title.setText(exchange.getDesc());

        // The article id is tested against the literal text "null", not a null reference. Only
        // that value hides the article row, and any other value shows it and makes the button open
        // that id.
        if(exchange.getArticle().compareTo("null")==0){
            articleLayout.setVisibility(View.GONE);
        }else {
            articleLayout.setVisibility(View.VISIBLE);
            articleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(c, SingleNews.class);
                    // SingleNews gets the article value under the "id" extra.
                    intent.putExtra("id", exchange.getArticle());
                    c.startActivity(intent);
                }
            });
        }

        // Both branches recolor the same card, header and eight text views. A view added to the
        // layout needs a color in each branch.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()){
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            title.setTextColor(c.getResources().getColor(R.color.white));
            date.setTextColor(c.getResources().getColor( R.color.white));
            dateText.setTextColor(c.getResources().getColor(R.color.white));
            fee.setTextColor(c.getResources().getColor( R.color.white));
            feeText.setTextColor(c.getResources().getColor(R.color.white));
            type.setTextColor(c.getResources().getColor( R.color.white));
            typeText.setTextColor(c.getResources().getColor(R.color.white));
            article.setTextColor(c.getResources().getColor(R.color.white));
        }else {
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            title.setTextColor(c.getResources().getColor(R.color.grayText));
            date.setTextColor(c.getResources().getColor(R.color.grayText));
            dateText.setTextColor(c.getResources().getColor(R.color.grayText));
            fee.setTextColor(c.getResources().getColor(R.color.grayText));
            feeText.setTextColor(c.getResources().getColor(R.color.grayText));
            type.setTextColor(c.getResources().getColor(R.color.grayText));
            typeText.setTextColor(c.getResources().getColor(R.color.grayText));
            article.setTextColor(c.getResources().getColor(R.color.grayText));
        }
        gotoexchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exchange URL goes to any app that handles ACTION_VIEW. If starting it throws
                // for any reason, the same URL goes to CustomTabs instead.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(exchange.getExchangeUrl()));
                    c.startActivity(browserIntent);
                } catch (Exception e) {
                    // No app could handle the link; fall back to a custom tab
                    CustomTabs.openTab(c,exchange.getExchangeUrl());
                }
            }
        });
    }

    private void requestFocus(View view) {
        if (view.requestFocus()) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

}
