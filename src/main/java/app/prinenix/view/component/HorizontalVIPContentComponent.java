/*
 * Shows a titled horizontal row of VIP content with its "more" button hidden. The Activity
 * constructor keeps the content id and title, inflates component_recyclers into itself and runs
 * setupViewItems. setupViewItems finds the child views and sets the title's font and its dark-mode
 * or light-mode color, leaving the row background as the layout defines it. Afterwards the caller
 * sets the title and icon through setTextContent, and attaches the adapter through
 * setRecyclerView, whose scroll direction depends on the app language.
 */
package app.prinenix.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.view.activity.ListActivity;
import app.prinenix.view.adapter.HorizontalVIPContentAdapter;

import com.bumptech.glide.Glide;

public class HorizontalVIPContentComponent extends LinearLayout {

    private RecyclerView recyclerView;
    private TextView titleTxt;
    ImageView titleImage;
    private LinearLayout more , container;
    private LinearLayout moreEn;
    Activity mContext;
    String contentId;
    String contentTitle;

    /**
     * Inflates nothing and looks up no views, so views built this way have null fields for
     * setTextContent and setRecyclerView.
     */
    public HorizontalVIPContentComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Depends on component_recyclers already being inflated into this view; only the title color
     * follows dark mode, and no background color is applied.
     */
    private void setupViewItems(){
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        titleTxt = (TextView) findViewById(R.id.titletxt);
        titleImage = (ImageView) findViewById(R.id.titleIcon);
        more = (LinearLayout) findViewById(R.id.more);
        moreEn = (LinearLayout) findViewById(R.id.moreEn);
        container = (LinearLayout) findViewById(R.id.container);

        Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
        titleTxt.setTypeface(face);

        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            titleTxt.setTextColor(getResources().getColor(R.color.whitee));
        } else {
            titleTxt.setTextColor(getResources().getColor(R.color.grayText2));
        }

        // The button is hidden, but a listener is still attached, so making it visible again would
        // open ListActivity with this component's id and title.
        more.setVisibility(View.GONE);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =
                        new Intent(mContext, ListActivity.class);
                intent.putExtra("contentId", contentId);
                intent.putExtra("contentTitle", contentTitle);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Passing an empty string hides the title icon; any other value goes to Glide as the image
     * source, and null would fail at compareTo.
     */
    public void setTextContent(String title, String image) {
        titleTxt.setText(title);
        if (image.compareTo("") != 0) {
            titleImage.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(image).thumbnail(1.0f).into(titleImage);
        } else {
            titleImage.setVisibility(View.GONE);
        }
    }

    public void setRecyclerView(HorizontalVIPContentAdapter adapter){
        RecyclerView.LayoutManager mLayoutManager = null;

        // A "fa" language setting reverses the horizontal layout so items start at the right; "en"
        // keeps the normal left-to-right order.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        } else if (AppController.getInstance().getPrefManger().getAppLang().compareTo("en") == 0) {
            mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        // Nested scrolling is turned off so this horizontal list does not join in the scrolling of
        // a scrollable parent.
        recyclerView.setNestedScrollingEnabled(false);


    }

    /**
     * The fields are set before inflating and calling setupViewItems, so the click listener
     * created there reads the right id, title and Activity.
     */
    public HorizontalVIPContentComponent(Activity context,
            String contentId,
                                         String contentTitle) {
        super(context);
        mContext = context;
        this.contentId = contentId;
        this.contentTitle = contentTitle;
        LayoutInflater.from(context).inflate(R.layout.component_recyclers, this, true);

        setupViewItems();
    }
}
