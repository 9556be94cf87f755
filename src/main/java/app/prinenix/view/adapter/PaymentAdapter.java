/*
 * Shows payment history rows with a title, a status icon, a tracking number and a date, coloured
 * by the dark-mode preference read on each bind. The date is converted to the Persian calendar
 * when the app language is "fa" and trimmed to its date part otherwise. Two constructors differ
 * only in whether showAd is set.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.model.Payment;

import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.MyViewHolder> {

    ImageLoader imageLoader;
    String isimage;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title,statusText,date;
        public ImageView thumbnail,image,statusIcon;
        public RelativeLayout maincontent;
        public LinearLayout tagLayout;
        CardView withdrawLayout;


        public MyViewHolder(View view) {
            super(view);
            title =  view.findViewById(R.id.title);
            date =  view.findViewById(R.id.date);
            statusText =  view.findViewById(R.id.statusText);
            withdrawLayout =  view.findViewById(R.id.withdrawLayout);
            statusIcon =  view.findViewById(R.id.statusIcon);

           }
    }

    private  Activity mContext;
    ArrayList<Payment> navDrawerItems;
    private TagAdapter tagAdapter;
    public boolean showAd =false;

    public PaymentAdapter(Activity mContext, ArrayList<Payment> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;

    }
    public PaymentAdapter(Activity mContext, ArrayList<Payment> navDrawerItems, boolean showAd) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.showAd = showAd;


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // The card background and both text colours are set on every bind, so recycled rows do
            // not keep the other theme's colours.
            if ( AppController.getInstance().getPrefManger().getIsDarkMode()){
                holder.withdrawLayout.setCardBackgroundColor( mContext.getResources().getColor(R.color.colorPrimary));
                holder.statusText.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.date.setTextColor(mContext.getResources().getColor(R.color.whiteee));

            }else {
                holder.withdrawLayout.setCardBackgroundColor( mContext.getResources().getColor(R.color.lightestGray));
                holder.date.setTextColor(mContext.getResources().getColor(R.color.grayText));
                holder.statusText.setTextColor(mContext.getResources().getColor(R.color.grayText));
            }

        holder.title.setText( navDrawerItems.get(position).getTitle());
        // Status matching is exact: "Completed" shows success and "Failed" shows error; any other
        // status leaves the icon as the layout or an earlier bind set it.
        if (navDrawerItems.get(position).getStatus().compareTo("Completed") ==0){
            holder.statusIcon.setImageResource(R.drawable.success);
        }else if (navDrawerItems.get(position).getStatus().compareTo("Failed") ==0){
            holder.statusIcon.setImageResource(R.drawable.error);

        }
        Typeface.createFromAsset(mContext.getAssets(), "fonts/isans-fanum.ttf");



        holder.statusText.setText( Lang.t("شماره پیگیری: ","Tracking number: ") + navDrawerItems.get(position).getPaymentTrackId());
        // Any parse or format error is swallowed, leaving the date view with its previous text.
        try {
            if ( AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") ==0){
                String date = navDrawerItems.get(position).getDate();
                // The stored date is read as UTC in the form year-month-day, "T", hours:minutes;
                // any trailing seconds are ignored because parsing stops once the pattern is
                // matched.
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date d = f.parse(date);
                // PersianDate converts the parsed instant to the Persian calendar.
                PersianDate pdate = new PersianDate(d);

                // Formats the Persian date as day, month name and year.
                PersianDateFormat persianDateFormat = new PersianDateFormat("j F Y");

                holder.date.setText(persianDateFormat.format(pdate));

            } else {
                // Keeps only the text before the first "T"; a string without "T" is shown whole.
                holder.date.setText(""+navDrawerItems.get(position).getDate().split("T")[0]);
            }
        }catch (Exception e){}

    }

    @Override
    public int getItemCount() {
        // Assumes a non-null list.
        return navDrawerItems.size();
    }
}
