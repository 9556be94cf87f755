/*
 * Shows one coin's details from a Crypto object passed in through the fragment arguments.
 * onCreateView picks a Persian or English layout by app language, then applies a font and a dark
 * or light colour set. It fills the name, symbol, supply, all-time low and all-time high fields,
 * and adds link rows that open their URL through CustomTabs. Values arrive as strings, where the
 * literal "null" or a Java null means absent. Parsing runs inside nested try blocks, so a bad
 * value leaves the affected views unchanged instead of crashing the screen.
 */
package app.prinenix.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.Lang;
import app.prinenix.model.Crypto;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Instant;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class CoinInformationFragment extends Fragment {
    LinearLayout linear_container;
    /**
     * Set from the arguments in onCreateView; the click listeners read URLs from this field when
     * tapped, not from copies taken at setup.
     */
    Crypto crypto;
    /**
     * Built in onCreateView with at most one fraction digit and the default locale's grouping, so
     * in an English locale 1234.56 shows as "1,234.6".
     */
    DecimalFormat df;
    /**
     * The only path that puts the Crypto under "descTxt", which onCreateView reads back. A
     * fragment created without these arguments makes getArguments() return null, and onCreateView
     * throws a NullPointerException.
     */
    public static CoinInformationFragment newInstance(Crypto crypto) {
        CoinInformationFragment fragment = new CoinInformationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("descTxt"      , crypto);
        fragment.setArguments(bundle);
        return fragment;
    }
LinearLayout telegram , twitter , site , whitepaper;
TextView whitepaperText ,totalsupplyText;
RelativeLayout linksLayout,athChangeLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    TextView circulatingsupplyText, name , symbol , totalsupply , circulatingsupply,athText,atlText , website , websiteText , nameText, twitterText, telegramText ,
    ath,athDate,athChange,atl,atlDate,atlChange,symbolText;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedState) {
    View  rootView;

        // Only an exact "fa" selects the Persian layout; any other language value falls back to
        // the English one. The same test reappears below to choose the date format.
        if ( AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
      rootView = inflater.inflate(R.layout.fragment_coin_info, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_coin_info_en, container, false);
        // Must run before anything below, since every later step reads crypto.
        crypto = (Crypto) getArguments().getSerializable("descTxt");
        circulatingsupplyText = rootView.findViewById(R.id.circulatingsupplyText);
        name = rootView.findViewById(R.id.name);
        symbol= rootView.findViewById(R.id.symbol);
        totalsupply = rootView.findViewById(R.id.totalsupply);
        circulatingsupply = rootView.findViewById(R.id.circulatingsupply);
        athText = rootView.findViewById(R.id.athText);
        atlText = rootView.findViewById(R.id.atlText);
        website = rootView.findViewById(R.id.website);
        whitepaper = rootView.findViewById(R.id.whitepaper);
        nameText = rootView.findViewById(R.id.nameText);
        ath = rootView.findViewById(R.id.ath);
        athDate = rootView.findViewById(R.id.athDate);
        athChange = rootView.findViewById(R.id.athChange);
        atl = rootView.findViewById(R.id.atl);
        atlDate = rootView.findViewById(R.id.atlDate);
        atlChange = rootView.findViewById(R.id.atlChange);
        websiteText = rootView.findViewById(R.id.websiteText);
        telegramText= rootView.findViewById(R.id.telegramText);
        twitterText = rootView.findViewById(R.id.twitterText);
        whitepaperText = rootView.findViewById(R.id.whitepaperText);
        totalsupplyText = rootView.findViewById(R.id.totalsupplyText);
        symbolText = rootView.findViewById(R.id.symbolText);
        athChangeLayout = rootView.findViewById(R.id.athChangeLayout);
        linksLayout = rootView.findViewById(R.id.linksLayout);
        linear_container = rootView.findViewById(R.id.linear_container);
        site = rootView.findViewById(R.id.site);
        telegram = rootView.findViewById(R.id.telegram);
        twitter = rootView.findViewById(R.id.twitter);
        // The same asset typeface is set on the value and link views listed below; the label views
        // and atl keep the layout's font.
        Typeface fontawesome = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINMedium.ttf");
        nameText.setTypeface(fontawesome);
        symbolText.setTypeface(fontawesome);
        websiteText.setTypeface(fontawesome);
        twitterText.setTypeface(fontawesome);
        telegramText.setTypeface(fontawesome);
        ath.setTypeface(fontawesome);
        athChange.setTypeface(fontawesome);
        whitepaperText.setTypeface(fontawesome);
        totalsupplyText.setTypeface(fontawesome);
        circulatingsupplyText.setTypeface(fontawesome);
        // The link texts (website, twitter, telegram, whitepaper) get colorPrimaryDark in both
        // branches; only the background and the plain value and label colours differ between dark
        // and light.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            linear_container.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            symbol.setTextColor(getResources().getColor(R.color.white));
            name.setTextColor(getResources().getColor(R.color.white));
            nameText.setTextColor(getResources().getColor(R.color.white));
            symbolText.setTextColor(getResources().getColor(R.color.white));
            websiteText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            twitterText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            telegramText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            ath.setTextColor(getResources().getColor(R.color.white));
            whitepaperText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            totalsupplyText.setTextColor(getResources().getColor(R.color.white));
            circulatingsupplyText.setTextColor(getResources().getColor(R.color.white));
            totalsupply.setTextColor(getResources().getColor(R.color.white));
            circulatingsupply.setTextColor(getResources().getColor(R.color.white));
            athText.setTextColor(getResources().getColor(R.color.white));
            atlText.setTextColor(getResources().getColor(R.color.white));
            website.setTextColor(getResources().getColor(R.color.white));
            atl.setTextColor(getResources().getColor(R.color.white));
        }else{
            linear_container.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
            symbol.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            name.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            nameText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            symbolText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            websiteText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            twitterText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            telegramText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            ath.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            whitepaperText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            totalsupplyText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            circulatingsupplyText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            totalsupply.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            circulatingsupply.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            athText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            atlText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            website.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            atl.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // The whole links block hides only when website, twitter and telegram are all null. The
        // whitepaper is not part of this test, so it does not affect linksLayout's visibility.
        if (crypto.getWebsite() == null && crypto.getTwitter() == null && crypto.getTelegram() == null) {
            linksLayout.setVisibility(View.GONE);
        }
        else
            linksLayout.setVisibility(View.VISIBLE);
        // Each link row follows the same pattern: visible with its text and a tap handler when the
        // value is non-null, otherwise GONE. A "null" string is not treated as absent here, unlike
        // the numeric fields below.
        if (crypto.getWebsite() != null){
            site.setVisibility(View.VISIBLE);
            websiteText.setText(crypto.getWebsite());
            site.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomTabs.openTab(getContext(), crypto.getWebsite());
                }
            });
        } else {
            site.setVisibility(View.GONE);
        }
        if (crypto.getTwitter() != null){
            twitter.setVisibility(View.VISIBLE);
            twitterText.setText(crypto.getTwitter());
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomTabs.openTab(getContext(), crypto.getTwitter());

                }
            });
        } else {
            twitter.setVisibility(View.GONE);
        }
        if (crypto.getTelegram() != null){
            telegram.setVisibility(View.VISIBLE);
            telegramText.setText(crypto.getTelegram());
            telegram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomTabs.openTab(getContext(), crypto.getTelegram());

                }
            });
        } else {
            telegram.setVisibility(View.GONE);
        }
        Log.d("whitepaper",crypto.getWhitepaper() + " --");
        // The "" + prefix turns the value into a String for setText.
        if (crypto.getWhitepaper() != null){
            whitepaper.setVisibility(View.VISIBLE);
            whitepaperText.setText("" + crypto.getWhitepaper());
            whitepaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomTabs.openTab(getContext(), crypto.getWhitepaper());

                }
            });
        } else {
            whitepaper.setVisibility(View.GONE);
        }
        // Created fresh on every onCreateView, so the formatter matches the current locale each
        // time the view is rebuilt.
        df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        nameText.setText(crypto.getName());
        symbolText.setText(crypto.getSymbol().toUpperCase());
        try {
            // Any exception in this outer try, such as a non-numeric supply that makes parseDouble
            // throw, skips every later step in the block: max supply, ATL, ATH and the ATH change
            // percentage.
            if (crypto.getSupply().compareTo("null") != 0) {

                double s = Double.parseDouble(crypto.getSupply());
              circulatingsupplyText.setText(df.format(s));
            }
            // Total supply is written with the raw symbol appended, for example "21,000,000 btc"
            // for "21000000" in an English locale.
            if (crypto.getMaxSupply().compareTo("null") != 0) {
                double s = Double.parseDouble(crypto.getMaxSupply());
                totalsupplyText.setText(df.format(s)+ " " + crypto.getSymbol());
            }
            if (crypto.getAtl().compareTo("null") != 0) {
                // If either date parse throws, atl, atlChange and atlDate all stay as inflated,
                // because their text is set only after both parses succeed.
                try {
                    // Joda parses the full ISO timestamp and renders it in the device's default
                    // zone as day/month/year without padding. For example,
                    // 2013-07-05T12:00:00.000Z becomes "5/7/2013" in a UTC zone.
                    DateTime dtime = new DateTime(Instant.parse(crypto.getAtlDate()));
                    String date = dtime.getDayOfMonth() + "/" + dtime.getMonthOfYear() + "/" + dtime.getYear();
                    // ATL date is an ISO timestamp in UTC
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // parse(String) reads only up to the minutes, so seconds, milliseconds and a
                    // trailing zone letter are ignored. The resulting Date feeds the
                    // Persian-calendar conversion below.
                    Date date1 = simpleDateFormat.parse(crypto.getAtlDate());

                    PersianDate pr = new PersianDate(date1);
                    PersianDateFormat pformat = new PersianDateFormat("l j F Y");

                    // Both branches write the same price and percentage, here wrapped as "(x%)".
                    // Only the date differs: the Persian branch puts Lang.t's result before the
                    // Persian-calendar date, while the other branch uses the numeric
                    // day/month/year string.
                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0){
                        atl.setText("$" + crypto.getAtl());
                        atlChange.setText("(" + crypto.getAtlChangePercentage() +"%)");
                        atlDate.setText(Lang.t("در", "in") + pformat.format(pr));
                    }else {
                        atl.setText("$" + crypto.getAtl());
                        atlChange.setText("(" + crypto.getAtlChangePercentage() +"%)");
                        atlDate.setText(date);
                    }
                } catch (Exception e) {
                }
            }
            // The ATH price and date take the same form as the ATL ones above.
            if (crypto.getAth().compareTo("null") != 0) {
                // The same two-parser scheme as ATL applies. A failure in either parse leaves ath
                // and athDate unchanged, because ath is set only after both parses succeed.
                try {
                    DateTime dtime = new DateTime(Instant.parse(crypto.getAthDate()));
                    // This date string is computed in the device's zone, while the Persian date at
                    // 244 comes from a UTC parse. Near midnight the two can fall on different
                    // days.
                    String date = dtime.getDayOfMonth() + "/" + dtime.getMonthOfYear() + "/" + dtime.getYear();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    PersianDate pr = new PersianDate(simpleDateFormat.parse(crypto.getAthDate()));
                    PersianDateFormat pformat = new PersianDateFormat("l j F Y");

                    ath.setText("$" + crypto.getAth());
                    // No percentage is set here; the ATH change is handled separately below with
                    // its own visibility.
                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                        athDate.setText(Lang.t("در", "in") + pformat.format(pr));
                    else
                        athDate.setText(date);
                } catch (Exception e) {
                }
            }
            // This has its own try, so a null percentage makes compareTo throw, which is swallowed
            // here and leaves athChangeLayout as inflated. It does not reach the outer catch.
            try {
                // The layout is hidden for "null" or an empty string. Otherwise the value is shown
                // without parentheses, unlike the ATL change: "-85.3" becomes "-85.3%".
                if (crypto.getAthChangePercentage().compareTo("null") != 0 && crypto.getAthChangePercentage().compareTo("") != 0){
                    Log.d("athpercent",crypto.getAthChangePercentage() + " -");
                    athChangeLayout.setVisibility(View.VISIBLE);
                    athChange.setText(crypto.getAthChangePercentage() + "%");
                } else
                    athChangeLayout.setVisibility(View.GONE);
            } catch (Exception e) {}

        } catch (Exception e) {
        }
        // The view is returned whether or not any fill step failed; a failed step only leaves some
        // fields as the layout defined them.
        return rootView;
    }
}
