/*
 * Shows a list of strings as tappable titles; tapping one opens ListActivity with that string
 * passed as the "tag" extra. The list is kept by reference and read at bind, count and click time.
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
import app.prinenix.view.activity.ListActivity;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class HorizontalTitlesAdapter extends RecyclerView.Adapter<HorizontalTitlesAdapter.MyViewHolder> {
    int size = 0;
    boolean finishing = false;
    String isimage;
    ImageLoader imageLoader;
    private Activity mContext;
    ArrayList<String> navDrawerItems;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail;
        public LinearLayout titleLayout;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            titleLayout = view.findViewById(R.id.titleLayout);
        }
    }


    public HorizontalTitlesAdapter(Activity mContext, ArrayList<String> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    /**
     * Same as the two-argument constructor, but also stores size in its field; otherwise size
     * keeps its default of 0.
     */
    public HorizontalTitlesAdapter(Activity mContext, ArrayList<String> navDrawerItems, int size) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.size = size;

    }

    /**
     * Every row uses the single title_item layout, whatever the view type.
     */
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.title_item, parent, false);

        return new MyViewHolder(itemView);
    }

    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The string itself is both the text shown and the value sent on click.
        holder.title.setText(navDrawerItems.get(position));

        // The listener is attached to the title's container view, not only the text, so the whole
        // row responds to a tap.
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(mContext, ListActivity.class);
                // ListActivity receives the title under the "tag" key.
                intent.putExtra("tag", navDrawerItems.get(position));
                mContext.startActivity(intent);

            }
        });


    }


    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }
}
