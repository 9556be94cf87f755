/*
 * Shows a titled horizontal row of wide-image content cards, with the "more" button hidden.
 * Construction with an Activity records the content id and title, inflates component_recyclers
 * into this LinearLayout and wires up the child views in setupViewItems. The title gets the
 * bundled bold font and a color chosen by dark mode. Callers then call setTextContent for the
 * heading and setRecyclerView to attach the adapter, whose scroll direction follows the app
 * language.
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
import app.prinenix.view.adapter.HorizontalWideImageWithContentAdapter;

import com.bumptech.glide.Glide;

public class HorizontalWideImageWithContentComponent extends LinearLayout {

    private RecyclerView recyclerView;
    private TextView titleTxt;
    ImageView titleImage;
    private LinearLayout more , container;
    private LinearLayout moreEn;
    Activity mContext;
    String contentId;
    String contentTitle;

    /**
     * Leaves the component uninflated with no view references, so only the Activity constructor
     * prepares it for the other methods.
     */
    public HorizontalWideImageWithContentComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up views inside the inflated component_recyclers, so it must run after inflation; the
     * row keeps the layout's own background because no background is set here.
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

        // The "more" button starts hidden although it still gets a listener, which would start
        // ListActivity with contentId and contentTitle if the button were shown.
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
     * An empty image string hides the heading icon, and any other string is handed to Glide to
     * load into it; the string must not be null.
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

    public void setRecyclerView(HorizontalWideImageWithContentAdapter adapter){
        RecyclerView.LayoutManager mLayoutManager = null;

        // Under "fa" the horizontal list is reversed so it starts at the right; under "en" it runs
        // left to right.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        } else if (AppController.getInstance().getPrefManger().getAppLang().compareTo("en") == 0) {
            mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        // With nested scrolling off, this horizontal list does not take part in a parent's nested
        // scrolling.
        recyclerView.setNestedScrollingEnabled(false);


    }

    /**
     * Id, title and Activity are stored first because setupViewItems, called last, registers the
     * click listener that uses them.
     */
    public HorizontalWideImageWithContentComponent(Activity context,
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
