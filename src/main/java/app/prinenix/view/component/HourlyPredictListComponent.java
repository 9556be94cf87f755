/*
 * Shows a vertical list of Crypto entries for hourly predictions, reusing the component_recyclers
 * layout with its title row hidden. The three-argument constructor stores the Activity and the
 * list and inflates the layout. setupViewItems then colors the background for dark or light mode
 * and attaches an HourlyPredictAdapter built from that list, so the list must be supplied at
 * construction.
 */
package app.prinenix.view.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.model.Crypto;
import app.prinenix.view.adapter.HourlyPredictAdapter;

import java.util.ArrayList;

public class HourlyPredictListComponent extends LinearLayout{

    Activity activity;

    RecyclerView recyclerView;
    RelativeLayout titlelayout;
    LinearLayout container;
    private ArrayList<Crypto> coinsArraylist;

    /**
     * Only calls super; no layout, adapter or activity is set up on this path.
     */
    public HourlyPredictListComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads activity and coinsArraylist, so both fields must be assigned before this runs.
     */
    private void setupViewItems() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        titlelayout = (RelativeLayout) findViewById(R.id.titlelayout);
        container = (LinearLayout) findViewById(R.id.container);

        titlelayout.setVisibility(View.GONE);

        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            container.setBackgroundColor(activity.getResources().getColor(R.color.darkestGray));
        } else {
            container.setBackgroundColor(activity.getResources().getColor(R.color.lightestGray));
        }

        // Unlike a horizontal row, this list scrolls vertically in normal order, whatever the app
        // language.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        HourlyPredictAdapter adapter = new HourlyPredictAdapter(activity, coinsArraylist);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * The Activity is stored before inflation and the list before setupViewItems, because
     * setupViewItems uses the Activity for colors and builds the adapter from the list.
     */
    public HourlyPredictListComponent(Context context, ArrayList<Crypto> coinsArraylist, Activity activity) {
        super(context);
        this.activity = activity;
        LayoutInflater.from(context).inflate(R.layout.component_recyclers, this, true);
        this.coinsArraylist = coinsArraylist;

        setupViewItems();
    }
}
