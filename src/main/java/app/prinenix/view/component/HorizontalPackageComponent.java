/*
 * Shows a titled horizontal row of packages with a visible "more" button. The Activity constructor
 * stores the content id and title, inflates component_recyclers into this LinearLayout and calls
 * setupViewItems. setupViewItems finds the views and applies the font and dark or light colors.
 * The "more" button opens ListActivity with the stored id and title as extras. The caller then
 * supplies the title through setTextContent and the adapter through setRecyclerView, which picks
 * the scroll direction from the app language.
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
import app.prinenix.view.adapter.HorizontalPackageAdapter;

import com.bumptech.glide.Glide;

public class HorizontalPackageComponent extends LinearLayout {

    private RecyclerView recyclerView;
    private TextView titleTxt;
    ImageView titleImage;
    private LinearLayout more , container;
    private LinearLayout moreEn;
    Activity mContext;
    String contentId;
    String contentTitle;

    /**
     * Only calls super: the layout is not inflated and the view fields stay unset, so the other
     * methods rely on the Activity constructor having run.
     */
    public HorizontalPackageComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run after the layout is inflated, because every findViewById here looks up children of
     * component_recyclers.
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

        // Dark mode decides both the row background and the title color, as one matching pair.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            titleTxt.setTextColor(getResources().getColor(R.color.whitee));
        } else {
            container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            titleTxt.setTextColor(getResources().getColor(R.color.grayText2));
        }

        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads mContext, contentId and contentTitle only when tapped, and
                // the constructor assigns them before setupViewItems attaches it.
                Intent intent =
                        new Intent(mContext, ListActivity.class);
                intent.putExtra("contentId", contentId);
                intent.putExtra("contentTitle", contentTitle);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * An empty image string hides the icon, and any other value is loaded by Glide as the icon
     * source; image must be non-null because compareTo is called on it.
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

    public void setRecyclerView(HorizontalPackageAdapter adapter){
        RecyclerView.LayoutManager mLayoutManager = null;

        // Persian ("fa") uses a reversed horizontal layout, so the first item sits at the right
        // edge; English ("en") starts from the left.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        } else if (AppController.getInstance().getPrefManger().getAppLang().compareTo("en") == 0) {
            mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        // Turning off nested scrolling keeps this horizontal list from taking part in the
        // scrolling of an enclosing scrollable parent.
        recyclerView.setNestedScrollingEnabled(false);


    }

    /**
     * Assigns mContext and the extras before inflating, since setupViewItems attaches a click
     * listener that reads them; attachToRoot is true so the inflated views become children of this
     * component.
     */
    public HorizontalPackageComponent(Activity context,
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
