/*
 * Renders a list of Review messages as RecyclerView rows inflated from list_item_messagesignal,
 * putting each item's title in the message view and its creation time in the date view. Each bind
 * reads the dark-mode and language preferences from AppController's preference manager, so colors
 * and date style follow the current settings whenever a row is rebound. The list is stored by
 * reference, so changes to it appear only after the owner notifies the adapter.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.model.Review;

import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class SignalMessagesAdapter extends RecyclerView.Adapter<SignalMessagesAdapter.MyViewHolder> {


    ArrayList<Review> navDrawerItems;
    private Activity mContext;
    String isimage;
    ImageLoader imageLoader;
    private TagAdapter tagAdapter;
    public boolean showAd = false;

    public SignalMessagesAdapter(Activity mContext, ArrayList<Review> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView message, date;
        public RelativeLayout maincontent;

        CardView withdrawLayout;

        public MyViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.date);
            message = (TextView) view.findViewById(R.id.message);
            maincontent = (RelativeLayout) view.findViewById(R.id.main_container);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_messagesignal, parent, false);
        return new MyViewHolder(itemView);

    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Both branches set all three colors, because a recycled holder would otherwise keep the
        // colors of the mode it was last bound in.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.maincontent.setBackgroundColor(mContext.getResources().getColor(R.color.darkestGray));
            holder.message.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.date.setTextColor(mContext.getResources().getColor(R.color.white));

        } else {
            holder.maincontent.setBackgroundColor(mContext.getResources().getColor(R.color.whitee));
            holder.message.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.date.setTextColor(mContext.getResources().getColor(R.color.grayText3));

        }
        holder.message.setText(navDrawerItems.get(position).getTitle());
        try {

            // For Persian, the raw string must match "yyyy-MM-dd HH:mm" in the device's default
            // time zone; it is converted to the Persian calendar and shown with day, month name,
            // year and time.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                Date createDate = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm")
                        .parse(navDrawerItems.get(position).getCreateDate());
                PersianDate persianDate = new PersianDate(createDate);
                PersianDateFormat persianDateFormat = new PersianDateFormat("j F Y H:i");
                holder.date.setText(persianDateFormat.format(persianDate));

            } else {

                // Other languages show only the text before the first space; a string with no
                // space is shown whole.
                String datepart[] = navDrawerItems.get(position).getCreateDate().split(" ");

                holder.date.setText("" + datepart[0]);
            }

        } catch (Exception e) {
            // A null or unparsable creation date in either branch ends here and shows a dash
            // placeholder instead of failing the bind.
            holder.date.setText("----");
        }

    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }


}
