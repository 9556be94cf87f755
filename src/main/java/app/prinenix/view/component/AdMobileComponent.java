/*
 * A custom LinearLayout that inflates an ad layout and keeps references to its container and card.
 */
package app.prinenix.view.component;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import app.prinenix.R;

import com.google.android.gms.ads.AdView;

public class AdMobileComponent extends LinearLayout {

    private Activity context;
    private AdView mAdViewLarge;
    private LinearLayout addAd;
    private Location location;
    private AdView mAdView ;
    CardView card_view  ;

    /**
     * This is the XML constructor. It neither inflates the ad layout nor sets the Activity field,
     * so both stay null.
     */
    public AdMobileComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdMobileComponent(Activity context) {
        super(context);
        this.context = context;
        // Attaching to this makes the inflated views children of this LinearLayout, which
        // setupViewItems then searches.
        LayoutInflater.from(context).inflate(R.layout.component_adimage, this, true);
        setupViewItems();

    }

    private void setupViewItems() {
        addAd = (LinearLayout) findViewById(R.id.addAd);
        card_view = (CardView) findViewById(R.id.card_view);
    }



}
