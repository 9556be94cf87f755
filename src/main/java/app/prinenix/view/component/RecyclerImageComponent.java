/*
 * Builds a titled section that shows a vertical list driven by a caller-supplied
 * RecyclerImageAdapter, with an optional header icon and a "more" link. The Activity constructor
 * inflates the shared component_recyclers layout and binds its views. It then applies dark-mode
 * text colors and a bold asset font, and wires three click targets that all open ListActivity with
 * the section's id and title. The language preference ("fa" or "en") picks which of the paired
 * "more" links and header icons is shown. Callers then fill the header with setTextContent and
 * attach the list with setRecyclerView.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.view.activity.ListActivity;
import app.prinenix.view.adapter.RecyclerImageAdapter;

import com.bumptech.glide.Glide;

public class RecyclerImageComponent extends LinearLayout {
    private RecyclerView recyclerView;
    private TextView titleTxt;
    /**
     * Paired header icons: setTextContent shows at most one of them, chosen by the app language.
     */
    ImageView titleImage, titleImageEn;
    /**
     * Set once by the Activity constructor and read at tap time, when a header or "more" click
     * builds the ListActivity intent.
     */
    String contentId, contentTitle;
    Activity mContext;
    private LinearLayout more, moreEn, container;
    RelativeLayout titlelayout;

    /**
     * Only superclass setup runs here: nothing is inflated and every view field stays null, so
     * setTextContent and setRecyclerView need an instance made by the Activity constructor.
     */
    public RecyclerImageComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerImageComponent(Activity activity, String id, String title) {
        super(activity);
        mContext = activity;
        contentId = id;
        contentTitle = title;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Passing true attaches the inflated layout as a child of this LinearLayout, which is what
        // lets findViewById in setupViewItems find its views.
        inflater.inflate(R.layout.component_recyclers, this, true);
        setupViewItems();
    }

    private void setupViewItems() {

        recyclerView = findViewById(R.id.recycler_view);
        titleTxt = findViewById(R.id.titletxt);
        titleImage = findViewById(R.id.titleIcon);
        titleImageEn = findViewById(R.id.titleIconEn);
        more = findViewById(R.id.more);
        moreEn = findViewById(R.id.moreEn);
        titlelayout = findViewById(R.id.titlelayout);
        container = findViewById(R.id.container);
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            titleTxt.setTextColor(getResources().getColor(R.color.whitee));
        } else {
            titleTxt.setTextColor(getResources().getColor(R.color.grayText2));
        }
        // For exactly "fa" only the first "more" link shows, and for "en" only moreEn; any other
        // language leaves both as the layout declares them.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            more.setVisibility(LinearLayout.VISIBLE);
            moreEn.setVisibility(LinearLayout.GONE);
        } else if (AppController.getInstance().getPrefManger().getAppLang().compareTo("en") == 0) {
            more.setVisibility(LinearLayout.GONE);
            moreEn.setVisibility(LinearLayout.VISIBLE);
        }
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
        titleTxt.setTypeface(tf);

        // The title bar and both "more" links start the same intent, so whichever link the
        // language leaves visible leads to the same list.
        titlelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ListActivity.class);
                i.putExtra("contentId", contentId);
                i.putExtra("contentTitle", contentTitle);
                mContext.startActivity(i);
            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ListActivity.class);
                i.putExtra("contentId", contentId);
                i.putExtra("contentTitle", contentTitle);
                mContext.startActivity(i);
            }
        });

        moreEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ListActivity.class);
                i.putExtra("contentId", contentId);
                i.putExtra("contentTitle", contentTitle);
                mContext.startActivity(i);
            }
        });

    }

    public void setTextContent(String title, String imageUrl) {
        titleTxt.setText(title);

        // imageUrl must not be null, because compareTo is called on it; an empty string takes the
        // else branch and hides both icons.
        if (imageUrl.compareTo("") != 0) {
            // For a non-empty URL, "fa" loads into titleImage and "en" into titleImageEn; for any
            // other language neither icon's visibility changes and nothing is loaded.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                titleImage.setVisibility(ImageView.VISIBLE);
                titleImageEn.setVisibility(ImageView.GONE);
                // Glide loads the URL asynchronously and sets the result on the icon when it
                // arrives, so the icon may appear after this method returns.
                Glide.with(getContext()).load(imageUrl).thumbnail(1f).into(titleImage);
            } else if (AppController.getInstance().getPrefManger().getAppLang().compareTo("en") == 0) {
                titleImageEn.setVisibility(ImageView.VISIBLE);
                titleImage.setVisibility(ImageView.GONE);

                Glide.with(getContext()).load(imageUrl).thumbnail(1f).into(titleImageEn);
            }
        } else {
            titleImage.setVisibility(ImageView.GONE);
            titleImageEn.setVisibility(ImageView.GONE);
        }
    }

    public void setRecyclerView(RecyclerImageAdapter adapter) {
        // A LinearLayoutManager built from only a context lays items out vertically, top to
        // bottom.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // With nested scrolling off, scroll gestures on the list are not dispatched as nested
        // scrolls to a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
    }

}
