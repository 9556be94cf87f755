/*
 * Shows a list of Crypto items as collapsible cards. For each row the adapter loads the item's
 * icon with Glide and shows the ATH date, formatted by app language. Tapping the first part of a
 * card shows or hides its second part and turns the arrow. Whether a card is open is kept on the
 * view holder in isOpen rather than on the Crypto item.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.model.Crypto;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class SignalCompleteAdapter extends RecyclerView.Adapter<SignalCompleteAdapter.MyViewHolder> {

    public boolean showAd = false;
    /**
     * Stored as passed in and read by adapter position in onBindViewHolder and getItemCount.
     */
    ArrayList<Crypto> navDrawerItems;
    ImageLoader imageLoader;
    String isimage;
    private TagAdapter tagAdapter;
    private Activity mContext;

    public SignalCompleteAdapter(Activity mContext, ArrayList<Crypto> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;


    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.signalcomplete_item, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView date;
        public TextView title;
        public TextView statusText;
        public ImageView thumbnail;
        public RelativeLayout maincontent;
        public LinearLayout tagLayout;
        public ImageView image;
        public ImageView arrow;
        public ImageView icon;
        CardView withdrawLayout;
        RelativeLayout firstPart;
        RelativeLayout secondPart;
        /**
         * Starts false for each new holder. Because it belongs to the holder, a recycled holder
         * keeps the flag it had for its previous row, while the visibility of secondPart is not
         * reset on bind.
         */
        boolean isOpen;

        public MyViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.date);
            arrow = (ImageView) view.findViewById(R.id.list_arrow);
            icon = (ImageView) view.findViewById(R.id.icon);
            firstPart = (RelativeLayout) view.findViewById(R.id.firstPart);
            secondPart = (RelativeLayout) view.findViewById(R.id.secondPart);


        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.centerCrop()
                .placeholder(R.drawable.grayicon)
                .error(R.drawable.grayicon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontTransform();
        Glide.with(mContext).load(navDrawerItems.get(position).getIcon()).thumbnail(0.7f)
                .apply(requestOptions)
                .into(holder.icon);


        // The listener is replaced on each bind. beginDelayedTransition is called before the
        // visibility change so that the Fade animates it. The arrow turns to 180 degrees when open
        // and back to 0 when closed.
        holder.firstPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (holder.isOpen) {
                    holder.isOpen = false;
                    TransitionManager.beginDelayedTransition(holder.secondPart, new Fade());
                    holder.secondPart.setVisibility(View.GONE);
                    holder.arrow.setRotation(0);
                } else {
                    holder.isOpen = true;
                    TransitionManager.beginDelayedTransition(holder.secondPart, new Fade());
                    holder.secondPart.setVisibility(View.VISIBLE);
                    holder.arrow.setRotation(180);
                }

            }
        });

        try {
            // For "fa" the timestamp is shown as a Persian calendar date (day, month name, year).
            // Other languages show the text before "T". Any failure clears the date view.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                // The pattern has a literal 'T' and is read in UTC, so the shown Persian date
                // follows the UTC day rather than the device's zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                // SimpleDateFormat.parse reads from the start of the text and ignores anything
                // after the minutes, so seconds or a zone suffix after "HH:mm" do not stop it.
                Date dateHisab = format.parse(navDrawerItems.get(position).getAthDate());
                PersianDate persianDate = new PersianDate(dateHisab);

                PersianDateFormat df = new PersianDateFormat("j F Y");
                holder.date.setText(df.format(persianDate));


            } else {
                //yyyy-mm-dd"
                String[] sub = navDrawerItems.get(position).getAthDate().split("T");
                // When the text has no "T", split returns the whole string, which is then shown as
                // is.
                String finalDate = sub[0];
                holder.date.setText("" + finalDate);
            }
        } catch (Exception e) {
            // A null language or date, or text that does not match the pattern, ends here and
            // leaves the date blank.
            holder.date.setText("");


        }


    }


    @Override
    public int getItemCount() {
        // Follows the stored list, so the row count changes only when that list does.
        return navDrawerItems.size();
    }
}
