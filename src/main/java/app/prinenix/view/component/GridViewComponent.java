/*
 * Builds a titled two-column grid section on the component_recyclers layout, with an icon shown
 * only when a usable image URL is given. The two-argument constructor stores the URL, inflates the
 * layout and calls setupViewItems. That method finds the views, colours the background and title
 * for dark or light mode, hides the more link, and loads or hides the icon. Callers then set the
 * title with setTextContent, the more link's visibility with setTextVisibilty, and the adapter
 * with setRecyclerView.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.view.adapter.GridAdapter;

import com.bumptech.glide.Glide;

public class GridViewComponent extends LinearLayout {

    private LinearLayout container;
    /**
     * Assigned by the constructor before setupViewItems reads it; a null value throws there
     * because compareTo is called on it.
     */
    private String imgUrl;

    private TextView titleTxt;
    ImageView titleIcon;
    private RelativeLayout titlelayout;
    private LinearLayout more;
    private RecyclerView recyclerView;


    /**
     * Used for XML inflation; it does not inflate the layout or run setupViewItems, so the view
     * fields remain null.
     */
    public GridViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupViewItems() {

        titleTxt = (TextView) findViewById(R.id.titletxt);
        titleIcon = (ImageView) findViewById(R.id.titleIcon);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        titlelayout = (RelativeLayout) findViewById(R.id.titlelayout);
        more = (LinearLayout) findViewById(R.id.more);
        container = (LinearLayout) findViewById(R.id.container);


        if (AppController.getInstance().getPrefManger().getIsDarkMode()){
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            titleTxt.setTextColor(getResources().getColor(R.color.whitee));
        }else {
            container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            titleTxt.setTextColor(getResources().getColor(R.color.grayText2));
        }

        // The more link starts hidden; setTextVisibilty is the method that shows it.
        more.setVisibility(View.GONE);

        // Both an empty string and the literal text "null" count as no image and hide the icon;
        // otherwise Glide loads the URL, first showing a thumbnail at 70 percent of the target
        // size.
        if(imgUrl.compareTo("")!=0 && imgUrl.compareTo("null")!=0){
            titleIcon.setVisibility(VISIBLE);
            Glide
                    .with(this.getContext())
                    .load(imgUrl)
                    .thumbnail(0.7f)
                    .into(titleIcon);
        }else {
            titleIcon.setVisibility(GONE);
        }

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
        titleTxt.setTypeface(typeface);
    }

    public void setTextContent(String value){
        titleTxt.setText(value);

    }

    /**
     * Takes a boxed Boolean, so passing null throws when it is unboxed in the if test.
     */
    public void setTextVisibilty(Boolean visible){
        if (visible){
            more.setVisibility(VISIBLE);
        }else {
            more.setVisibility(GONE);
        }
    }

    public void setLayoutClick(String contentid,String contentTitle,Activity context){

        titlelayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    public void setRecyclerView(GridAdapter recyclerViewAdapte){

        // Always two columns, unlike GridNewContentComponent, which uses three on tablets; for
        // example, 5 items give 3 rows, with one item in the last row.
        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerViewAdapte);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * imgUrl must be assigned before setupViewItems runs, because that method checks it to decide
     * whether the icon is shown.
     */
    public GridViewComponent(Context context, String imgUrl) {
        super(context);
        this.imgUrl = imgUrl;
        LayoutInflater.from(context).inflate(R.layout.component_recyclers, this,true);
        setupViewItems();
    }
}
