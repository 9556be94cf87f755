/*
 * Shows a list of Content entries as rows with a title and opens a WinnerHistoryDialog for the row
 * that is tapped. onCreateViewHolder picks the row layout from the app language. MyViewHolder
 * looks up the row's views once. onBindViewHolder then fills the title, colours the title and date
 * text for dark or light mode, and attaches the click handler. The list is kept by reference, and
 * its size is the item count.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.model.Content;
import app.prinenix.view.dialog.WinnerHistoryDialog;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class RecyclerHistoryLeagueAdapter extends RecyclerView.Adapter<RecyclerHistoryLeagueAdapter.MyViewHolder> {

    private Activity mContext;
    ArrayList<Content> navDrawerItems;
    String isimage;
    /**
     * Set only through the three-argument constructor and false otherwise.
     */
    public boolean showAd=false;

    ImageLoader imageLoader;

    private TagAdapter tagAdapter;

    /**
     * Caches the row's child views found by id, so every inflated layout must contain these ids or
     * the matching fields are null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public Typeface type;

        public ImageView image;
        TextView title;
        TextView date;
        public RelativeLayout maincontent;

        public MyViewHolder(View view) {
            super(view);
            maincontent=(RelativeLayout) view.findViewById(R.id.contentlayout);
            image = (ImageView) view.findViewById(R.id.image);
            title=(TextView) view.findViewById(R.id.title);
            date=(TextView) view.findViewById(R.id.date);

        }
    }

    /**
     * Keeps the caller's list, not a copy, so the caller must notify the adapter after changing
     * it.
     */
    public RecyclerHistoryLeagueAdapter(Activity mContext, ArrayList<Content> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    public RecyclerHistoryLeagueAdapter(Activity mContext, ArrayList<Content> navDrawerItems, boolean showAd) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.showAd= showAd;
    }




    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View itemView;
        // Only an exact "fa" gets the Persian row layout. Every other language value falls to the
        // other layout.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerhistory_item, parent, false);
        }
        else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerimg_item_en, parent, false);
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.grayicon)
                .error(R.drawable.grayicon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH).dontTransform();



        holder.title.setText(navDrawerItems.get(position).getTitle());




        // The dark-mode flag is read on every bind, so a theme change shows as rows are rebound.
        // Both branches set both colours so a recycled holder never keeps the old colours.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.whitee));
            holder.date.setTextColor(mContext.getResources().getColor(R.color.whitee));
        } else {


            holder.title.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.date.setTextColor(mContext.getResources().getColor(R.color.grayText2));

        }



        // Holders are recycled, so the listener is replaced on each bind. It uses the position
        // captured when this bind ran.
        holder.maincontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog gets the whole Content item, not just an id.
                WinnerHistoryDialog firstDialog = new WinnerHistoryDialog(mContext, navDrawerItems.get(position));
                firstDialog.show();


            }
        });

    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }


}
