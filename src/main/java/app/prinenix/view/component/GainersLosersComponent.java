/*
 * Holds two vertical lists, one filled through setHighRecyclerView and one through
 * setLowRecyclerView, each under a title colored for dark or light mode and set in a bundled bold
 * font. The see-more layouts are public and get no listeners here, so the host attaches any click
 * handling.
 */
package app.prinenix.view.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.view.adapter.GainerLoserAdapter;

public class GainersLosersComponent extends LinearLayout {

    Context context;
    public LinearLayout halfcircleLayout, seeMoreHigh, seeMoreLow;
    RecyclerView highRecyclerView, lowRecyclerView;

    TextView gainersTitle;
    TextView losersTitle;

    public GainersLosersComponent(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.component_gainerloser, this, true);
        setupViewItems();
    }

    /**
     * This constructor inflates nothing; only the one-argument constructor finds the lists and
     * titles.
     */
    public GainersLosersComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupViewItems() {
        highRecyclerView = (RecyclerView) findViewById(R.id.highRecyclerView);
        lowRecyclerView = (RecyclerView) findViewById(R.id.lowRecyclerView);
        seeMoreHigh = (LinearLayout) findViewById(R.id.seeMoreHigh);
        seeMoreLow = (LinearLayout) findViewById(R.id.seeMoreLow);
        gainersTitle = (TextView) findViewById(R.id.gainersTitle);
        losersTitle = (TextView) findViewById(R.id.losersTitle);

        // Dark mode gives both titles whitee and light mode grayText2, the same pair
        // CategoryComponent uses.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            gainersTitle.setTextColor(getResources().getColor(R.color.whitee));
            losersTitle.setTextColor(getResources().getColor(R.color.whitee));
        } else {
            gainersTitle.setTextColor(getResources().getColor(R.color.grayText2));
            losersTitle.setTextColor(getResources().getColor(R.color.grayText2));
        }

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
        losersTitle.setTypeface(typeface);
        gainersTitle.setTypeface(typeface);
    }

    public void setHighRecyclerView(GainerLoserAdapter itemAdapter) {
        // A grid with a single column lays items out as one vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);

        highRecyclerView.setLayoutManager(mLayoutManager);
        highRecyclerView.setAdapter(itemAdapter);
        // With nested scrolling off, scrolling is left to the enclosing container rather than this
        // list.
        highRecyclerView.setNestedScrollingEnabled(false);
    }

    public void setLowRecyclerView(GainerLoserAdapter itemAdapter) {
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);

        lowRecyclerView.setLayoutManager(mLayoutManager);
        lowRecyclerView.setAdapter(itemAdapter);
        lowRecyclerView.setNestedScrollingEnabled(false);
    }


}
