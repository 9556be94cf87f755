/*
 * Builds a panel of three horizontal lists (gainers, losers and trend) from the
 * component_gainerlosernew layout and styles it from stored preferences. The one-argument
 * constructor inflates the layout and then calls setupViewItems. That method looks up the child
 * views, shows either the Persian or the English see-more links depending on whether the app
 * language is "fa", and picks title colours for dark or light mode. Callers then hand an adapter
 * to setHighRecyclerView, setLowRecyclerView and setTrendRecyclerView. Each of these builds a
 * horizontal LinearLayoutManager, reversed for "fa", and returns early if its list view was not
 * found. Language and theme are read from AppController's preference manager on each call, so a
 * settings change only shows on the next setup or setter call.
 */
package app.prinenix.view.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.view.adapter.GainerLoserAdapterNew;

public class GainersLosersNewComponent extends LinearLayout {

    /**
     * Labels inside the see-more links; setupViewItems gives them a different colour from the
     * titles in both themes.
     */
    TextView seeMoreHighText,
    seeMoreLowText;

    /**
     * Set only by the one-argument constructor; the attribute constructor leaves it null.
     */
    Context context;

    TextView
            gainersSubTitle;

    TextView
            gainersTitle;
    TextView
            losersSubTitle;

    TextView
            losersTitle;

    TextView trendSubTitle;
    TextView trendTitle;

    /**
     * Public so code outside this class can reach the see-more links; setupViewItems shows the
     * plain pair for Persian and the En pair for every other language, and hides the other pair.
     */
    public LinearLayout
            seeMoreHigh, seeMoreHighEn;
    public LinearLayout
            seeMoreLow, seeMoreLowEn;
    public LinearLayout halfcircleLayout;
    public LinearLayout
            trendLayout;

    RecyclerView highRecyclerView;
    RecyclerView lowRecyclerView;

    RecyclerView trendRecyclerView;

    /**
     * Used when the view is declared in XML: it neither inflates component_gainerlosernew nor runs
     * setupViewItems, so every view field stays null and the three setters return early without
     * touching a list.
     */
    public GainersLosersNewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupViewItems() {


        // findViewById only searches children that are already inflated, so this must run after
        // inflate; an id absent from the layout yields null, which is why each later use is
        // null-checked.
        highRecyclerView = (RecyclerView) findViewById(R.id.highRecyclerView);
        lowRecyclerView = (RecyclerView) findViewById(R.id.lowRecyclerView);
        trendRecyclerView = (RecyclerView) findViewById(R.id.trendRecyclerView);

        seeMoreHigh = (LinearLayout) findViewById(R.id.seeMoreHigh);
        seeMoreLow = (LinearLayout) findViewById(R.id.seeMoreLow);

        seeMoreHighEn = (LinearLayout) findViewById(R.id.seeMoreHighEn);
        seeMoreLowEn = (LinearLayout) findViewById(R.id.seeMoreLowEn);

        trendLayout = (LinearLayout) findViewById(R.id.trendLayout);



        gainersTitle = (TextView) findViewById(R.id.gainersTitle);
        losersTitle = (TextView) findViewById(R.id.losersTitle);
        trendTitle = (TextView) findViewById(R.id.trendsTitle);
        losersSubTitle = (TextView) findViewById(R.id.losersSubTitle);
        gainersSubTitle = (TextView) findViewById(R.id.gainersSubTitle);
        trendSubTitle = (TextView) findViewById(R.id.trendSubTitle);
        seeMoreHighText = (TextView) findViewById(R.id.seeMoreHighText);
        seeMoreLowText = (TextView) findViewById(R.id.seeMoreLowText);



        // compareTo returns 0 only for an exact, case-sensitive match, so a value such as "FA" or
        // "fa-IR" takes the English branch.
        String lang = AppController.getInstance().getPrefManger().getAppLang();
        if (lang.compareTo("fa")==0){
            if (seeMoreHigh!=null){
                seeMoreHigh.setVisibility(View.VISIBLE);
            }
            if (seeMoreLow!=null){
                seeMoreLow.setVisibility(View.VISIBLE);
            }
            if (seeMoreLowEn!=null){
                seeMoreLowEn.setVisibility(View.GONE);
            }
            if (seeMoreHighEn!=null){
                seeMoreHighEn.setVisibility(View.GONE);
            }
        }else {
            if (seeMoreHigh!=null){
                seeMoreHigh.setVisibility(View.GONE);
            }
            if (seeMoreLow!=null){
                seeMoreLow.setVisibility(View.GONE);
            }
            if (seeMoreLowEn!=null){
                seeMoreLowEn.setVisibility(View.VISIBLE);
            }
            if (seeMoreHighEn!=null){
                seeMoreHighEn.setVisibility(View.VISIBLE);
            }
        }


        // Each branch gives the six titles and subtitles one colour and the two see-more labels a
        // second one; a new text view has to be added to both branches to follow the theme.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()){

            if (gainersTitle!=null)gainersTitle.setTextColor(getResources().getColor(R.color.whitee));
            if (losersTitle!=null)losersTitle.setTextColor(getResources().getColor(R.color.whitee));
            if (trendTitle!=null)trendTitle.setTextColor(getResources().getColor(R.color.whitee));
            if (trendSubTitle!=null)trendSubTitle.setTextColor(getResources().getColor(R.color.whitee));
            if (gainersSubTitle!=null)gainersSubTitle.setTextColor(getResources().getColor(R.color.whitee));
            if (losersSubTitle!=null)losersSubTitle.setTextColor(getResources().getColor(R.color.whitee));
            if (seeMoreLowText!=null) seeMoreLowText.setTextColor(getResources().getColor(R.color.whiteee));
            if (seeMoreHighText!=null) seeMoreHighText.setTextColor(getResources().getColor(R.color.whiteee));

        }else {

            if (gainersTitle!=null)gainersTitle.setTextColor(getResources().getColor(R.color.grayText2));
            if (losersTitle!=null)losersTitle.setTextColor(getResources().getColor(R.color.grayText2));
            if (trendSubTitle!=null)trendSubTitle.setTextColor(getResources().getColor(R.color.grayText2));
            if (trendTitle!=null)trendTitle.setTextColor(getResources().getColor(R.color.grayText2));
            if (gainersSubTitle!=null)gainersSubTitle.setTextColor(getResources().getColor(R.color.grayText2));
            if (losersSubTitle!=null)losersSubTitle.setTextColor(getResources().getColor(R.color.grayText2));
            if (seeMoreLowText!=null) seeMoreLowText.setTextColor(getResources().getColor(R.color.lightGray));
            if (seeMoreHighText!=null) seeMoreHighText.setTextColor(getResources().getColor(R.color.lightGray));

        }


        // The bold font is loaded from assets on each setup and applied only to the three titles,
        // so subtitles keep the typeface set by the layout; createFromAsset throws if the font
        // file is not in assets.
        Typeface fa = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
        if (losersTitle!=null) losersTitle.setTypeface(fa);
        if (gainersTitle!=null)gainersTitle.setTypeface(fa);
        if (trendTitle!=null)trendTitle.setTypeface(fa);

    }

    /**
     * Attaches the gainers adapter; a new layout manager is built on every call, so calling again
     * replaces both the manager and the adapter.
     */
    public void setHighRecyclerView(GainerLoserAdapterNew adapter){
        if (highRecyclerView==null){
            return;
        }
        LinearLayoutManager layoutManager;
        String lang =  AppController.getInstance().getPrefManger().getAppLang();
        // Persian lists scroll right-to-left
        if (lang.compareTo("fa")==0){
            // With reverseLayout true, position 0 is laid out at the right edge and the list opens
            // scrolled there.
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        }
        else {
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        }
        highRecyclerView.setLayoutManager(layoutManager);
        highRecyclerView.setAdapter(adapter);
        // Disables nested scrolling so this horizontal list does not dispatch nested scroll events
        // to a scrolling parent.
        highRecyclerView.setNestedScrollingEnabled(false);
    }
    /**
     * Unlike the other two setters, this one first makes trendLayout visible, and it does so even
     * when trendRecyclerView is missing and the method then returns.
     */
    public void setTrendRecyclerView(GainerLoserAdapterNew adapter){
        if (trendLayout!=null) trendLayout.setVisibility(VISIBLE);
        if (trendRecyclerView==null){
            return;
        }
        LinearLayoutManager layoutManager;
        String lang =  AppController.getInstance().getPrefManger().getAppLang();
        if (lang.compareTo("fa")==0){
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        }
        else {
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        }
        trendRecyclerView.setLayoutManager(layoutManager);
        trendRecyclerView.setAdapter(adapter);
        trendRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Same flow as setHighRecyclerView, applied to the losers list.
     */
    public void setLowRecyclerView(GainerLoserAdapterNew adapter){
        if (lowRecyclerView==null){
            return;
        }
        LinearLayoutManager layoutManager;
        String lang =  AppController.getInstance().getPrefManger().getAppLang();
        if (lang.compareTo("fa")==0){
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        }
        else {
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        }
        lowRecyclerView.setLayoutManager(layoutManager);
        lowRecyclerView.setAdapter(adapter);
        lowRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Main construction path: inflating with attachToRoot true makes the layout's views children
     * of this LinearLayout, which setupViewItems needs before its findViewById calls.
     */
    public GainersLosersNewComponent(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.component_gainerlosernew, this, true);
        setupViewItems();
    }

}
