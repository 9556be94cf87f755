/*
 * Shows a titled section with an optional icon and a grid of items, plus a more link whose click
 * opens ListActivity for one content entry. The Activity constructor stores the content id and
 * title, inflates component_recyclers and runs setupViewItems. That method finds the views,
 * applies the bold font and theme colour, hides the more link and wires its click. setTextContent
 * then fills the title and icon, and setRecyclerView attaches the adapter in a grid of three
 * columns on tablets and two otherwise.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.view.activity.ListActivity;
import app.prinenix.view.adapter.GridContentAdapter;

import com.bumptech.glide.Glide;

public class GridNewContentComponent extends LinearLayout {

    String contentId,contentTitle;
    Activity mContext;
    private TextView titleTxt;
    ImageView titleImage;
    private LinearLayout more;
    private LinearLayout moreEn;
    private RecyclerView recyclerView;
    private LinearLayout container;

    /**
     * Inflates nothing and sets no fields, so mContext stays null; the other methods rely on the
     * Activity constructor having been used.
     */
    public GridNewContentComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupViewItems() {

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        titleTxt = (TextView) findViewById(R.id.titletxt);
        titleImage = (ImageView) findViewById(R.id.titleIcon);
        more = (LinearLayout) findViewById(R.id.more);
        moreEn = (LinearLayout) findViewById(R.id.moreEn);
        container = (LinearLayout) findViewById(R.id.container);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
        titleTxt.setTypeface(typeface);

        if (AppController.getInstance().getPrefManger().getIsDarkMode()){
            titleTxt.setTextColor(getResources().getColor(R.color.whitee));
        }else {
            titleTxt.setTextColor(getResources().getColor(R.color.grayText2));
        }

        more.setVisibility(View.GONE);

        // The listener reads contentId and contentTitle at click time and uses mContext both to
        // build the Intent and to start ListActivity.
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ListActivity.class);
                intent.putExtra("contentId",contentId);
                intent.putExtra("contentTitle",contentTitle);
                mContext.startActivity(intent);
            }
        });
    }

    public void setTextContent(String value,String imgUrl){
        titleTxt.setText(value);
        // imgUrl must not be null because compareTo is called on it; an empty string hides the
        // icon, and any other value is passed to Glide, where thumbnail(1f) requests a full-size
        // thumbnail pass.
        if ((imgUrl).compareTo("")!=0){
            titleImage.setVisibility(VISIBLE);
            Glide
                    .with(this.getContext())
                    .load(imgUrl)
                    .thumbnail(1f)
                    .into(titleImage);
        }else {
            titleImage.setVisibility(GONE);
        }

    }

    public void setRecyclerView(GridContentAdapter recyclerViewAdapte){

        // Reads the tablet flag through the Application cast to AppController, which needs
        // mContext set; for example, 10 items give 4 rows of 3 on a tablet and 5 rows of 2 on a
        // phone.
        GridLayoutManager layoutManager = ((AppController) mContext.getApplicationContext()).getIsTablet(mContext)?new GridLayoutManager(this.getContext(), 3):new GridLayoutManager(this.getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerViewAdapte);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * mContext is declared as Activity because the more click calls startActivity on it and
     * setRecyclerView takes the application from it.
     */
    public GridNewContentComponent(Activity context,String contentId,String contentTitle) {
        super(context);
        this.mContext = context;
        this.contentId = contentId;
        this.contentTitle = contentTitle;

        LayoutInflater.from(context).inflate(R.layout.component_recyclers, this,true);

        setupViewItems();
    }

}
