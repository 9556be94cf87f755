/*
 * Shows a titled horizontal strip of coins through GainerLoserAdapterNew, with the title styled in
 * the bold asset font and a dark-mode color. The constructor stores the activity and list first,
 * because setupViewItems builds the adapter from them right away. The strip's direction follows
 * the language preference.
 */
package app.prinenix.view.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.model.Crypto;
import app.prinenix.view.adapter.GainerLoserAdapterNew;

import java.util.ArrayList;

public class TopCoinNewComponent extends LinearLayout {
    private ArrayList<Crypto> topCoinsArraylist;
    RecyclerView recyclerView;
    TextView topTitle;
    Activity activity;

    /**
     * Nothing is inflated here, so the view fields and the list stay null.
     */
    public TopCoinNewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopCoinNewComponent(Context context, ArrayList<Crypto> top, Activity activity) {
        super(context);
        this.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.component_topcoinnew, this, true);
        // Assigned before setupViewItems, which hands this list to the adapter.
        this.topCoinsArraylist = top;
        setupViewItems();
    }

    private void setupViewItems() {
        recyclerView = findViewById(R.id.recyclerView);
        topTitle = findViewById(R.id.topTitle);

        // "fa" reverses the layout so the first coin is at the right edge, and "en" keeps it left
        // to right; for any other language layoutManager stays null and is passed on as null.
        RecyclerView.LayoutManager layoutManager = null;
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
            layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, true);
        else if (AppController.getInstance().getPrefManger().getAppLang().compareTo("en") == 0)
            layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);
        GainerLoserAdapterNew glan = new GainerLoserAdapterNew(activity, topCoinsArraylist, 3);
        recyclerView.setAdapter(glan);
        recyclerView.setNestedScrollingEnabled(false);


        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");

        topTitle.setTypeface(tf);

        // Dark mode uses whitee for the title, light mode grayText2.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            topTitle.setTextColor(getResources().getColor(R.color.whitee));
        } else {
            topTitle.setTextColor(getResources().getColor(R.color.grayText2));

        }


    }


}
