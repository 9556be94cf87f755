/*
 * Shows a titled horizontal strip of coins from a list handed to the constructor. The constructor
 * stores the activity and the list before calling setupViewItems, which builds a TopCoinAdapter
 * from them at once. setTextContent only sets the title afterwards.
 */
package app.prinenix.view.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.model.Crypto;
import app.prinenix.view.adapter.TopCoinAdapter;

import java.util.ArrayList;

public class TopCoinComponent extends LinearLayout {
    private ArrayList<Crypto> topCoinsArraylist;
    RecyclerView recyclerView;
    TextView titletxt;
    Activity activity;

    public TopCoinComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopCoinComponent(Context context, ArrayList<Crypto> topCoinsArraylist, Activity acti) {
        super(context);
        activity = acti;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.component_topcoin, this, true);
        // Must be assigned before setupViewItems runs, because that method passes this list
        // straight to the adapter.
        this.topCoinsArraylist = topCoinsArraylist;
        setupViewItems();
    }

    private void setupViewItems() {
        recyclerView = findViewById(R.id.recyclerView);
        titletxt = findViewById(R.id.titletxt);

        // Horizontal with reverseLayout true, so the first coin sits at the right edge for every
        // language.
        RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, true);
        recyclerView.setLayoutManager(layoutManager1);
        TopCoinAdapter slideAdaptertop = new TopCoinAdapter(activity, topCoinsArraylist);
        recyclerView.setAdapter(slideAdaptertop);
        // Nested scrolling is off, so scroll gestures on the strip are not dispatched as nested
        // scrolls to a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

    }

    public void setTextContent(String title) {
        titletxt.setText(title);

    }


}
