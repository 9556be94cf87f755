/*
 * Shows a static about screen. On creation it inflates the layout and fills the body text from a
 * stored preference when one is set. It then picks the toolbar title, logo and visibility of the
 * messaging-channel row by the stored app language, colors the window and text for the stored dark
 * or light mode, and turns the two contact lines into tappable HTML links. The toolbar back icon,
 * the home menu item and the system back key each close the activity. attachBaseContext passes the
 * base context through LocaleHelper.wrapForActivity before any resources are read.
 */
package app.prinenix.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.SystemBars;

import java.util.Locale;

public class AboutActivity extends AppCompatActivity {


    Configuration newConfig;
    Resources res;
    Locale locale;
    TextView content;
    RelativeLayout main_container;
    LinearLayout telegramLayout;
    public  String imgurl ;
   EditText fname , lname , username , email , password , number  ;
    public static boolean musicBound = false;

    public static String regId;

    AsyncTask<Void, Void, Void> mRegisterTask;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    SharedPreferences.Editor editor ;
    int img ;
    ImageView logo ;
    public static double screenInches;

    public static int screenWidth,screenHeight;


    int position;
    private Toolbar mToolbar;
    private Activity mActivity;
    private Context mContext;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        mToolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = mToolbar.findViewById(R.id.toolbar_title);
        ImageView toolbarBack = mToolbar.findViewById(R.id.toolbar_back);
        // Clears the Toolbar's own title; the visible title is written into the toolbar_title view
        // further down instead.
        mToolbar.setTitle("");
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView email = findViewById(R.id.email);
        TextView telegram = findViewById(R.id.telegram);
        TextView priceList = findViewById(R.id.priceList);
        TextView emailText = findViewById(R.id.emailText);
        TextView telegramText = findViewById(R.id.telegramText);
        ImageView coingecko = findViewById(R.id.coingecko);
        main_container = findViewById(R.id.main_container);
        telegramLayout = findViewById(R.id.telegramLayout);
        content = findViewById(R.id.content);
        logo = findViewById(R.id.logo);

        // compareTo("") != 0 holds only for a non-empty stored text; otherwise the content view
        // keeps whatever text the layout gives it.
        if(AppController.getInstance().getPrefManger().getAboutusText().compareTo("") != 0){
            content.setText(AppController.getInstance().getPrefManger().getAboutusText());
        }

        // Only the exact code "fa" takes the first branch; any other stored language gets the
        // English title, hides telegramLayout and uses the other logo.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            titleToolbar.setText(Lang.t("درباره ما","About us"));
            telegramLayout.setVisibility(View.VISIBLE);
            logo.setImageResource(R.drawable.iconwithgreen2);
        } else {
            titleToolbar.setText("About Us");
            telegramLayout.setVisibility(View.GONE);
            logo.setImageResource(R.drawable.iconwithwhite3);
        }


        // Both branches color the same container and four text views, so any text view added to
        // this screen must be colored in each branch to stay readable in both modes.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()){
            SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.colorPrimary));
            main_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            content.setTextColor(getResources().getColor(R.color.white));
            priceList.setTextColor(getResources().getColor(R.color.white));
            emailText.setTextColor(getResources().getColor(R.color.white));
            telegramText.setTextColor(getResources().getColor(R.color.white));
        }
        else{
            SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.white));
            main_container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            content.setTextColor(getResources().getColor(R.color.grayText2));
            priceList.setTextColor(getResources().getColor(R.color.grayText2));
            emailText.setTextColor(getResources().getColor(R.color.grayText2));
            telegramText.setTextColor(getResources().getColor(R.color.grayText2));
        }


        // Html.fromHtml turns the anchor into a link span; without LinkMovementMethod on the next
        // line the span is drawn but taps on it do nothing.
        email.setText(Html.fromHtml("<a href=\"mailto:support@mail.example\">support@mail.example</a>"));
        email.setMovementMethod(LinkMovementMethod.getInstance());


        telegram.setText(Html.fromHtml("<a href=\"http://t.me/appSupportChannel\">t.me/appSupportChannel</a>"));
        telegram.setMovementMethod(LinkMovementMethod.getInstance());



    }

    /**
     * After finish() for the home item the method still returns the superclass result, as it does
     * for every other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Runs before onCreate, so every resource and string lookup in this activity goes through the
     * context returned by LocaleHelper.wrapForActivity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }
}
