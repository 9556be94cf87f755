/*
 * Lists Exchange entries, each with a rank, a name, an icon and a shortened USD volume. On every
 * bind the icon is sized to a square of 8% of the screen width and the volume view to 25% of it,
 * read from the application context, which must be an AppController. The volume arrives as a
 * string: the literal text "null" hides the change layout; any other value is parsed as a double
 * and shortened by truncateNumber, which uses calculateFraction to express it in K, M or B with
 * one decimal.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.model.Exchange;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ExchangeListAdapter extends RecyclerView.Adapter<ExchangeListAdapter.MyViewHolder> {

    private Activity mContext;
    ArrayList<Exchange> navDrawerItems;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView rank,name,percent;
        public ImageView icon;
        public RelativeLayout rowLayout;
        public LinearLayout changeLayout;
        public MyViewHolder(View view) {
            super(view);
            rank = (TextView) view.findViewById(R.id.rank);
            name = (TextView) view.findViewById(R.id.name);
            percent = (TextView) view.findViewById(R.id.percent);
            icon = view.findViewById(R.id.icon);
            rowLayout = view.findViewById(R.id.rowLayout);
            changeLayout = view.findViewById(R.id.changeLayout);


        }

    }


    public ExchangeListAdapter(Activity mContext, ArrayList<Exchange> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exchangelist_item, parent, false);


        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // A new Typeface is built from the asset on every bind and applied only to the percent
        // view.
        Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Roboto-Bold.ttf");
        holder.percent.setTypeface(myTypeface);

        holder.rank.setText(navDrawerItems.get(position).getRank());
        holder.name.setText(navDrawerItems.get(position).getName());



        DecimalFormat f = new DecimalFormat();
        f.setMaximumFractionDigits(2);
        DecimalFormat df = new DecimalFormat();

        Glide.with(mContext)
                .load(navDrawerItems.get(position).getIcon()).thumbnail(0.7f)
                .into(holder.icon);

        // The cast throws ClassCastException unless the application object is an AppController.
        // With a screen width of 1080 the icon becomes (int) 86.4 = 86 pixels square, and the
        // percent view below becomes 270 wide.
        holder.icon.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth()*.08);
        holder.icon.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth()*.08);

        holder.percent.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth()*.25);


        // The four-letter string "null" is matched exactly. An actual null throws here, and other
        // non-numeric text throws NumberFormatException in parseDouble, which nothing in this
        // method catches.
        if(navDrawerItems.get(position).getVolumeUsd().compareTo("null")==0){
            holder.changeLayout.setVisibility(View.GONE);
        }else{
            holder.changeLayout.setVisibility(View.VISIBLE);
            holder.percent.setText(truncateNumber(Double.parseDouble(navDrawerItems.get(position).getVolumeUsd()) ));
        }


        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }




    /**
     * Rounds the value to a whole number first, then picks the largest unit it reaches. For
     * 1,234,567 the M branch runs: calculateFraction gives 1.2, so the result is "1.2M". 999.6
     * rounds to 1000 and gives "1.0K". 999,950 stays in the K range and gives "1000.0K". Values
     * below 1000, negative values and values of a trillion or more come back as plain digits.
     */
    public String truncateNumber(double floatNumber){

        long million = 1000000L;
        long billion = 1000000000L;
        long trillion = 1000000000000L;
        long thousand = 1000L;
        long number = Math.round( floatNumber);

        if( (number>=thousand) && (number<million)){
            float fraction = calculateFraction(number, thousand);
            return Float.toString(fraction) + "K";
        }else if( (number>=million) && (number<billion)){
            float fraction = calculateFraction(number, million);
            return Float.toString(fraction)+"M";
        }else if( (number>=billion) && (number<trillion)){
            float fraction = calculateFraction(number, billion);
            return Float.toString(fraction)+"B";
        }else
            return Long.toString(number);

    }



    // rounds number / divisor to one decimal place
    public float calculateFraction(long number, long divisor){
        // Adding half the divisor before the integer division rounds half up in tenths: for
        // 1,234,567 and a million, (12,345,670 + 500,000) / 1,000,000 = 12, times 0.1f is 1.2.
        // Inputs from truncateNumber stay below a trillion, so 10 × number can't overflow a long.
        long truncate_to = 10;
        return (truncate_to * number + divisor/2)/divisor * 0.1f;
    }
}
