/*
 * Builds a titled section for a vertical list driven by a caller-supplied RecyclerVideoAdapter,
 * reusing the component_recyclers layout. The Activity constructor inflates and binds the views,
 * then applies dark-mode background and text colors and a bold asset font. No click handlers are
 * attached here, and the "more" links are left as the layout declares them. setTextContent then
 * picks a header icon by language, and setRecyclerView attaches the adapter.
 */
package app.prinenix.view.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.view.adapter.RecyclerVideoAdapter;

import com.bumptech.glide.Glide;

public class RecyclerVideoComponent extends LinearLayout {
    private RecyclerView recyclerView;
    private TextView titleTxt;
    ImageView titleImage,titleImageEn;
    String contentId, contentTitle;
    Activity mContext;
    private LinearLayout more,moreEn,container;
    RelativeLayout titlelayout;

    /**
     * Nothing is inflated here, so all view fields stay null and both setters need an instance
     * from the Activity constructor.
     */
    public RecyclerVideoComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerVideoComponent(Activity activity, String id, String title) {
        super(activity);
        mContext = activity;
        contentId = id;
        contentTitle = title;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating into this view with attach set to true makes the layout's views reachable
        // through findViewById below.
        inflater.inflate(R.layout.component_recyclers, this, true);
        setupViewItems();
    }

    private void setupViewItems() {

        recyclerView = findViewById(R.id.recycler_view);
        titleTxt = findViewById(R.id.titletxt);
        titleImage = findViewById(R.id.titleIcon);
        titleImageEn =findViewById(R.id.titleIconEn);
        more = findViewById(R.id.more);
        moreEn = findViewById(R.id.moreEn);
        titlelayout = findViewById(R.id.titlelayout);
        container = findViewById(R.id.container);

        // Background and text always change together: dark mode pairs a darkestGray container with
        // whitee title text, light mode pairs lightestGray with grayText2.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            titleTxt.setTextColor(getResources().getColor(R.color.whitee));
        } else {
            container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            titleTxt.setTextColor(getResources().getColor(R.color.grayText2));
        }

        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");

        titleTxt.setTypeface(tf);

    }

    public void setTextContent(String title, String imageUrl) {
        titleTxt.setText(title);

        // The URL must be non-null for compareTo; an empty string hides both icons, and a language
        // other than "fa" or "en" leaves the icons untouched.
        if (imageUrl.compareTo("") != 0) {
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                titleImage.setVisibility(ImageView.VISIBLE);
                titleImageEn.setVisibility(ImageView.GONE);
                // Glide fills the icon asynchronously, so the image can show up after this call
                // has returned.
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

    public void setRecyclerView(RecyclerVideoAdapter adapter) {
        // The default LinearLayoutManager orientation is vertical; nested scrolling is then turned
        // off so the list does not take part in nested scrolling with a scrolling parent.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

}
