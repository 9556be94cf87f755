/*
 * Binds withdrawal records into withdrawnum_item rows, setting the title and clearing the date
 * text. The caller's list is kept by reference, and its current size is the row count.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.model.Withdraw;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class WithdrawNumsAdapter  extends RecyclerView.Adapter<WithdrawNumsAdapter.MyViewHolder> {

    ArrayList<Withdraw> navDrawerItems;
    boolean finishing;
    String isimage;
    int size;
    ImageLoader imageLoader;
    private Activity mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {


        public TextView title, date, statusText;
        public ImageView  statusIcon;
        public LinearLayout tagLayout;
        CardView withdrawLayout;
        public ImageView thumbnail;


        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            date = (TextView) view.findViewById(R.id.date);
            statusText = (TextView) view.findViewById(R.id.statusText);
            withdrawLayout = (CardView) view.findViewById(R.id.withdrawLayout);
            statusIcon = (ImageView) view.findViewById(R.id.statusIcon);



        }
    }

    /**
     * The three-argument constructor leaves finishing at the Java default of false and stores the
     * given size.
     */
    public WithdrawNumsAdapter(Activity mContext, ArrayList<Withdraw> navDrawerItems) {
        this.finishing = false;
        this.size = 0;
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    public WithdrawNumsAdapter(Activity mContext, ArrayList<Withdraw> navDrawerItems, int size) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.size = size;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.withdrawnum_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.title.setText(navDrawerItems.get(position).getTitle());
        // The font asset is loaded again on every bind and applied to the date view.
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/isans-fanum.ttf");
        holder.date.setTypeface(font);
        // Only the title and date are touched. statusText, statusIcon and the card keep the values
        // from their layout.
        holder.date.setText("");


    }


    @Override
    public int getItemCount() {
        // The row count is the live size of the shared list.
        return navDrawerItems.size();
    }

}
