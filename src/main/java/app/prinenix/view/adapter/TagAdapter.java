/*
 * Shows a list of tag strings as pill-shaped rows inflated from tag_item, with text size and
 * padding chosen by a size code passed to the constructor, and opens ListActivity for the tapped
 * tag. Each bind picks a dark or light background and text color from the dark-mode preference.
 * Padding is converted from dp to pixels using the screen density before it is applied.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.view.activity.ListActivity;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.MyViewHolder> {


    ArrayList<String> navDrawerItems;
    private Activity mContext;
    String isimage;
    ImageLoader imageLoader;
    /**
     * Size code: 1 gives large tags, 2 compact ones, and 0 or any other value the default style.
     */
    int size = 0;


    public TagAdapter(Activity mContext, ArrayList<String> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }
    public TagAdapter(Activity mContext, ArrayList<String> navDrawerItems,int size) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.size = size;
    }
    boolean finishing = false;

    /**
     * This constructor leaves mContext null, and the click handler set in onBindViewHolder builds
     * its Intent from mContext.
     */
    public TagAdapter(ArrayList<String> navDrawerItems) {
        this.navDrawerItems = navDrawerItems;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail;
        public LinearLayout tagLayout;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);

            tagLayout = (LinearLayout) view.findViewById(R.id.tagLayout);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tag_item, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // To set a custom size, if needed
        if (size == 1) {
            // setTextSize with a bare number uses scaled pixels (sp), so these sizes follow the
            // user's font scale.
            holder.title.setTextSize(14);
            applyTagPadding(holder.title, 12, 6); // dp padding
        } else if (size == 2) {
            holder.title.setTextSize(9.5f);
            applyTagPadding(holder.title, 7, 3); // dp padding for compact tag size
        } else {
            holder.title.setTextSize(12);
            applyTagPadding(holder.title, 12, 6); // dp padding
        }
        holder.title.setText(navDrawerItems.get(position));

        // Background and text color are set on every bind so recycled rows switch with the current
        // theme.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()){
            holder.title.setBackgroundResource(R.drawable.bg_news_tag_pill_dark);
            holder.title.setTextColor(holder.title.getResources().getColor(R.color.news_text_primary_dark));
        } else {
            holder.title.setBackgroundResource(R.drawable.bg_news_tag_pill);
            holder.title.setTextColor(holder.title.getResources().getColor(R.color.colorPrimary));
        }


        // The listener captures position at bind time and sends that tag as the "tag" extra, so
        // the row must be rebound if the list changes before it is tapped.
        holder.tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ListActivity.class);
                intent.putExtra("tag", navDrawerItems.get(position));
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }

    private void applyTagPadding(TextView textView, int horizontalPaddingDp, int verticalPaddingDp) {
        // Pixels are dp times density, truncated: at density 2.75, 7 dp becomes 19 px and 3 dp
        // becomes 8 px.
        float scale = textView.getResources().getDisplayMetrics().density;
        int horizontal = (int) (horizontalPaddingDp * scale);
        int vertical = (int) (verticalPaddingDp * scale);
        textView.setPadding(horizontal, vertical, horizontal, vertical);
    }


}
