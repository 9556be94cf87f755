/*
 * Shows a list of Review items in a dialog titled with a market name, with one OK button that
 * closes it. The list and the market are given at construction and read only in onCreate. onCreate
 * binds a SignalMessagesAdapter in a single-column grid, sizes the card to the screen and applies
 * dark or light colours from the preference manager.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.model.Review;
import app.prinenix.view.adapter.SignalMessagesAdapter;

import java.util.ArrayList;

public class ShowSignalMessagesDialog extends Dialog {
    public Activity c;
    public Dialog d;
    Button cancel, ok;
    LinearLayout help, gocoins;
    private TextView minprice, maxprice;
    TextView title;
    CardView signalcard;
    TextView text;
    LinearLayout top_layout;
    RecyclerView recyclerComments;
    /**
     * Stored as passed in, with no copy made here, and handed to the adapter in onCreate.
     */
    private final ArrayList<Review> reviews;
    String market="";
    public ShowSignalMessagesDialog(Activity a,ArrayList<Review> reviews,String market ) {
        super(a);
        this.c = a;
        this.reviews=reviews;
        this.market=market;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_showsignalmessages);
        ok = (Button)findViewById(R.id.ok);
        title=(TextView)findViewById(R.id.title);
        signalcard=(CardView) findViewById(R.id.signalcard);
        recyclerComments= (RecyclerView) findViewById(R.id.recycler_comments);
        // Card width is 75% of the screen width on tablets and 92% otherwise, e.g. (int)(1080 *
        // 0.92) = 993 px.
        if (((AppController) c.getApplicationContext()).getIsTablet(c)) {
            signalcard.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.75);
        } else {
            signalcard.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.92);
        }
        // Any exception while setting up the list is swallowed, so the title and OK button are
        // still set up below.
        try {

            SignalMessagesAdapter reviewAdapter = new SignalMessagesAdapter(c, reviews);
            // A span count of 1 lays the reviews out as a single vertical column, and nested
            // scrolling is turned off.
            GridLayoutManager mLayoutManager = new GridLayoutManager(c, 1);
            recyclerComments.setLayoutManager(mLayoutManager);
            recyclerComments.setAdapter(reviewAdapter);
            recyclerComments.setNestedScrollingEnabled(false);

        } catch (Exception ex) {
        }
        // market is appended to the localized prefix; an empty market leaves only the prefix.
        title.setText(Lang.t("پیام های سیگنال ","Signal messages for ")+market);
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            signalcard.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            title.setTextColor(c.getResources().getColor(R.color.white));
        } else {
            signalcard.setCardBackgroundColor(c.getResources().getColor(R.color.whitee));
            title.setTextColor(c.getResources().getColor(R.color.grayText));
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
