/*
 * Shows a titled horizontal list. The constructor inflates component_recyclers, colors the title
 * for dark or light mode, applies a bundled bold font and loads an optional title icon with Glide.
 * Callers then set the title text, toggle the "more" link and hand over a CategoryAdapter, whose
 * scroll direction follows the app language.
 */
package app.prinenix.view.component;

import android.app.Activity;
import android.content.Context;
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
import app.prinenix.view.adapter.CategoryAdapter;

import com.bumptech.glide.Glide;

public class CategoryComponent extends LinearLayout {

    private LinearLayout container, more;
    private TextView titleTxt;
    private RecyclerView recyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    private RelativeLayout titleLayout;
    ImageView titleIcon;
    private String imgUrl;
    Context context;

    public CategoryComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * imgUrl must be assigned before setupViewItems runs, because that method reads it to decide
     * whether to show the icon.
     */
    public CategoryComponent(Context context, String imgUrl) {
        super(context);
        this.imgUrl = imgUrl;
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.component_recyclers, this, true);
        setupViewItems();
    }


    private void setupViewItems() {
        titleTxt = (TextView) findViewById(R.id.titletxt);
        titleIcon = (ImageView) findViewById(R.id.titleIcon);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        titleLayout = (RelativeLayout) findViewById(R.id.titlelayout);
        more = (LinearLayout) findViewById(R.id.more);
        container = (LinearLayout) findViewById(R.id.container);

        // Dark mode gives the title whitee and light mode grayText2, the same pair
        // GainersLosersComponent uses.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            titleTxt.setTextColor(getResources().getColor(R.color.whitee));
        } else {
            titleTxt.setTextColor(getResources().getColor(R.color.grayText2));
        }

        // The more link starts hidden; setTextVisibilty is what shows it later.
        more.setVisibility(View.GONE);

        // Both an empty URL and the literal text "null" hide the icon.
        if (imgUrl.compareTo("") != 0 && imgUrl.compareTo("null") != 0) {
            titleIcon.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(imgUrl)
                    .thumbnail(0.7f) // a small version of the media is returned.
                    .into(titleIcon);
        } else {
            titleIcon.setVisibility(View.GONE);
        }

        // The font is read from assets each time a component is built and is applied only to the
        // title.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
        titleTxt.setTypeface(typeface);
    }

    public void setTextContent(String val) {
        titleTxt.setText(val);
    }

    public void setTextVisibilty(Boolean check) {
        if (check == true) {
            more.setVisibility(View.VISIBLE);
        } else {
            more.setVisibility(View.GONE);
        }
    }

    public void setLayoutClick(String category_name, String category_slug, Activity activity) {
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setRecyclerView(CategoryAdapter itemAdapter) {
        // For "fa" the horizontal list is reversed, so the first item sits at the right edge for
        // right-to-left reading; "en" keeps left-to-right order. Other language codes pick no
        // manager and leave the field as it was.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        } else if (AppController.getInstance().getPrefManger().getAppLang().compareTo("en") == 0) {
            mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(itemAdapter);
        // Nested scrolling is turned off, so this list does not pass its scroll events to the
        // enclosing scroll container.
        recyclerView.setNestedScrollingEnabled(false);
    }

}
