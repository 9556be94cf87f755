/*
 * Shows a list of strings, one per info_item row, each drawn in the bundled isans bold font. Which
 * context supplies the assets depends on the constructor used: the font is loaded from context
 * when it is set, otherwise from mContext.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.MyViewHolder> {

    int size = 0;
    boolean finishing = false;
    String desc;
    /**
     * Caller's list, read by position in onBindViewHolder; its size is the item count.
     */
    ArrayList<String> navDrawerItems;
    ImageLoader imageLoader;
    String isimage;
    private Activity mContext;
    private Activity activity;
    private Context context;

    public InfoAdapter(Activity mContext, ArrayList<String> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    public InfoAdapter(Activity mContext, ArrayList<String> navDrawerItems, int size) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.size = size;
    }

    public InfoAdapter(ArrayList<String> navDrawerItems,Context context,Activity activity,String desc) {
        this.navDrawerItems = navDrawerItems;
        this.context=context;
        this.activity=activity;
        this.desc=desc;
    }


    /**
     * One layout for every row, whatever the language or viewType.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.info_item, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // the Activity-based constructors leave context unset
        Context assetContext = context != null ? context : mContext;
        // Loaded from assets again on each bind; the third constructor relies on context being
        // non-null, the first two on mContext.
        Typeface tf = Typeface.createFromAsset(assetContext.getAssets(), "fonts/isans_bold.ttf");
        holder.title.setTypeface(tf);
        holder.title.setText(navDrawerItems.get(position));

    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows and no binds.
        return navDrawerItems.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView title;
        public LinearLayout tagLayout;

        public MyViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            tagLayout = (LinearLayout) view.findViewById(R.id.tagLayout);

        }
    }


}
