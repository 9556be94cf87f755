/*
 * Backs a RecyclerView list with one row per Content item in the given list, inflating the
 * sarafiname_item layout for each row. The row count follows the list size, and binding a row sets
 * a bold font on its title and attaches a click listener to its title layout.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.model.Content;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class SarafiNameAdapter extends RecyclerView.Adapter<SarafiNameAdapter.MyViewHolder> {
    public boolean showAd = false;
    ImageLoader imageLoader;
    String isimage;
    ArrayList<Content> navDrawerItems;
    private Activity mContext;
    private TagAdapter tagAdapter;

    /**
     * Keeps the caller's list itself rather than a copy, so the row count follows later changes to
     * it once the adapter is notified; showAd stays false with this constructor.
     */
    public SarafiNameAdapter(Activity mContext, ArrayList<Content> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    /**
     * Same as the two-argument constructor, but also sets the public showAd flag.
     */
    public SarafiNameAdapter(Activity mContext, ArrayList<Content> navDrawerItems, boolean showAd) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.showAd = showAd;
    }


    @Override
    public SarafiNameAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = null;
        // The language check picks between two inflate calls, and both name sarafiname_item, so
        // every language gets the same row layout.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sarafiname_item, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sarafiname_item, parent, false);
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SarafiNameAdapter.MyViewHolder holder, final int position) {
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.grayicon)
                .error(R.drawable.grayicon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontTransform();


        // The typeface is loaded from the app's assets on every bind and applied only to the
        // title.
        Typeface type = Typeface.createFromAsset(mContext.getAssets(), "fonts/isans_bold.ttf");
        holder.title.setTypeface(type);


        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }


        });


    }


    @Override
    public int getItemCount() {
        // Relies on navDrawerItems being non-null; a null list passed to a constructor makes this
        // call throw.
        return navDrawerItems.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout titleLayout;
        TextView title;


        public MyViewHolder(View view) {
            super(view);
            // The casts assume the row layout defines titleLayout as a RelativeLayout and title as
            // a TextView; any other view type under those ids fails with a ClassCastException.
            titleLayout = (RelativeLayout) view.findViewById(R.id.titleLayout);
            title = (TextView) view.findViewById(R.id.title);
        }
    }


}
