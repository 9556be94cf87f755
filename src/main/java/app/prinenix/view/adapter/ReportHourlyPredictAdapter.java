/*
 * Binds a list of Predict records to report cards that show an hourly price prediction and its
 * outcome. onCreateViewHolder picks a Farsi or an English layout from the saved app language, and
 * onBindViewHolder fills each card. Each card shows start and end prices, a date, an hour range,
 * the predicted and the correct direction, coins used and gained, and a win or loss colour and
 * icon. The app language decides both the date format and whether direction and coin labels come
 * from string resources or fixed English text. The dark-mode preference chooses every text colour
 * and icon tint.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.model.Predict;

import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class ReportHourlyPredictAdapter extends RecyclerView.Adapter<ReportHourlyPredictAdapter.MyViewHolder> {

    ArrayList<Predict> navDrawerItems;
    ImageLoader imageLoader;
    boolean finishing = false;
    int size = 0;
    String isimage;
    View itemView;
    private Activity mContext;

    /**
     * The list reference is stored as given, so getItemCount always reflects its current size.
     */
    public ReportHourlyPredictAdapter(Activity mContext, ArrayList<Predict> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }
    public ReportHourlyPredictAdapter(Activity mContext, ArrayList<Predict> navDrawerItems,int size) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.size = size;
    }

    @Override
    public ReportHourlyPredictAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // itemView is overwritten on each inflate, and each holder keeps the view it was built
        // from, so the field only holds the latest row.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reporthourlypredict_item, parent, false);
        }else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reporthourlypredict_item_en, parent, false);

        }
        return new ReportHourlyPredictAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ReportHourlyPredictAdapter.MyViewHolder holder, final int position) {
        // Logs the start price under the "price" tag on every bind.
        Log.d("price", navDrawerItems.get(position).getStartPrice() + " -");

        // The bold font is loaded from assets on every bind and applied to the eight value views.
        // The label views keep the font set by the layout.
        Typeface text_font= Typeface.createFromAsset(mContext.getAssets(),"fonts/isans_bold.ttf");
        holder.startPrice.setTypeface(text_font);
        holder.endPrice.setTypeface(text_font);
        holder.date.setTypeface(text_font);
        holder.hour.setTypeface(text_font);
        holder.userPredict.setTypeface(text_font);
        holder.changePercent.setTypeface(text_font);
        holder.coinUsed.setTypeface(text_font);
        holder.coinsGaines.setTypeface(text_font);

        // The stored value is shown after a dollar sign without formatting, so a start price of
        // 42.5 reads "$42.5".
        holder.startPrice.setText("$" + navDrawerItems.get(position).getStartPrice());
        holder.endPrice.setText("$" + navDrawerItems.get(position).getEndPrice());
        // Labels, values, date and hour each get their own colour set, and both clock and calendar
        // icons are swapped. Every view is set in both branches, so a recycled card takes on the
        // current theme in full.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()){
            holder.yourText.setTextColor(mContext.getResources().getColor(R.color.whiteee));
            holder.endText.setTextColor(mContext.getResources().getColor(R.color.whiteee));
            holder.startText.setTextColor(mContext.getResources().getColor(R.color.whiteee));
            holder.correctText.setTextColor(mContext.getResources().getColor(R.color.whiteee));
            holder.bookedText.setTextColor(mContext.getResources().getColor(R.color.whiteee));
            holder.gainText.setTextColor(mContext.getResources().getColor(R.color.whiteee));

            holder.userPredict.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.startPrice.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.endPrice.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.changePercent.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.coinUsed.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.coinsGaines.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.date.setTextColor(mContext.getResources().getColor(R.color.whitee));
            holder.hour.setTextColor(mContext.getResources().getColor(R.color.whitee));
            holder.dateImage.setImageResource(R.drawable.ic_date_range_white_24dp);
            holder.timeImage.setImageResource(R.drawable.ic_watch_later_white_24dp);

        }else {
            holder.yourText.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.endText.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.startText.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.correctText.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.bookedText.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.gainText.setTextColor(mContext.getResources().getColor(R.color.grayText));

            holder.userPredict.setTextColor(mContext.getResources().getColor(R.color.grayText3));
            holder.changePercent.setTextColor(mContext.getResources().getColor(R.color.grayText3));
            holder.coinUsed.setTextColor(mContext.getResources().getColor(R.color.grayText3));
            holder.coinsGaines.setTextColor(mContext.getResources().getColor(R.color.grayText3));

            holder.startPrice.setTextColor(mContext.getResources().getColor(R.color.grayText3));
            holder.endPrice.setTextColor(mContext.getResources().getColor(R.color.grayText3));
            holder.date.setTextColor(mContext.getResources().getColor(R.color.grayText3));
            holder.hour.setTextColor(mContext.getResources().getColor(R.color.grayText3));
            holder.dateImage.setImageResource(R.drawable.ic_date_range_grey_700_24dp);
            holder.timeImage.setImageResource(R.drawable.ic_watch_later_grey_700_24dp);

        }

        try {
            if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                // SimpleDateFormat.parse reads from the start of the string and ignores trailing
                // text, so a value of the form yyyy-MM-ddThh:mm:ss still yields the date part. The
                // result is then shown in the Persian calendar.
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(navDrawerItems.get(position).getDate());
                PersianDate pDate = new PersianDate(date);
                PersianDateFormat pdformatter1 =new PersianDateFormat("l j F Y");
                holder.date.setText(pdformatter1.format(pDate));
            }else {
                // Everything before the first "T" is kept. A value with no "T" is shown whole.
                String datePart= navDrawerItems.get(position).getDate().split("T")[0];
                holder.date.setText(datePart+"");
            }


        } catch (Exception e) {
            // A parse failure in the Farsi path, or a null date in either path, falls back to the
            // raw date string.
            holder.date.setText(navDrawerItems.get(position).getDate());
        }


        try{
            // The last three characters of each hour string are dropped, so "14:00:00" becomes
            // "14:00". The result is shown as "start - result". A null or shorter value throws,
            // and the catch clears the hour text.
            String hour = navDrawerItems.get(position).getHour().substring(0,navDrawerItems.get(position).getHour().length()-3);
            String resHour = navDrawerItems.get(position).getResultHour().substring(0,navDrawerItems.get(position).getResultHour().length()-3);
            holder.hour.setText(hour + " - " + resHour);
        }catch (Exception e){
            holder.hour.setText("");
        }

        String[] changePrCount = navDrawerItems.get(position).getUserPredict().split("_");
        // Both views are cleared first, so a value other than "0" or "1" leaves them blank instead
        // of showing text from a recycled card. getUserPredict and getCorrectChoice are read
        // outside any try, so a null value throws out of this method.
        holder.userPredict.setText("");
        holder.changePercent.setText("");
        // "0" means decrease and "1" means increase, for both the user's prediction and the
        // correct choice.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
            if (navDrawerItems.get(position).getUserPredict().compareTo("0") == 0) {
                holder.userPredict.setText(mContext.getResources().getString(R.string.decrease));
            } else if (navDrawerItems.get(position).getUserPredict().compareTo("1") == 0) {
                holder.userPredict.setText(mContext.getResources().getString(R.string.increase));
            }

            // The correct direction is written into the changePercent view.
            if (navDrawerItems.get(position).getCorrectChoice().compareTo("0") == 0) {
                holder.changePercent.setText(mContext.getResources().getString(R.string.decrease));
            } else if (navDrawerItems.get(position).getCorrectChoice().compareTo("1") == 0) {
                holder.changePercent.setText(mContext.getResources().getString(R.string.increase));
            }
            // The count is joined with the localized coin word; the English branch below uses the
            // fixed word "Coins", so 5 reads "5 Coins".
            holder.coinUsed.setText(navDrawerItems.get(position).getCoinUsed() + " " + mContext.getString(R.string.coin));
            holder.coinsGaines.setText(navDrawerItems.get(position).getCoinGains() + " " + mContext.getString(R.string.coin));
        }else {
            if (navDrawerItems.get(position).getUserPredict().compareTo("0") == 0) {
                holder.userPredict.setText("Decrease");
            } else if (navDrawerItems.get(position).getUserPredict().compareTo("1") == 0) {
                holder.userPredict.setText("Increase");
            }

            if (navDrawerItems.get(position).getCorrectChoice().compareTo("0") == 0) {
                holder.changePercent.setText("Decrease");
            } else if (navDrawerItems.get(position).getCorrectChoice().compareTo("1") == 0) {
                holder.changePercent.setText("Increase");
            }
            holder.coinUsed.setText(navDrawerItems.get(position).getCoinUsed() + " Coins");
            holder.coinsGaines.setText(navDrawerItems.get(position).getCoinGains() + " Coins");
        }

        // A win gives a blue card and the success icon at 75% opacity. A loss gives a red card and
        // the failed icon at 68% opacity. In dark mode both cards use the darker variant.
        if (navDrawerItems.get(position).isUserWin()) {
            if(AppController.getInstance().getPrefManger().getIsDarkMode()){
                holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightbluedark));
            }else {
                holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightblue));
            }
            holder.imageRound.setImageResource(R.drawable.success_round);
            holder.imageRound.setAlpha(0.75f);
        } else {
            if(AppController.getInstance().getPrefManger().getIsDarkMode()){
                holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.darkred2));
            }else {
                holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightred2));
            }
            holder.imageRound.setImageResource(R.drawable.failed_round);
            holder.imageRound.setAlpha(0.68f);
        }

    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }

    /**
     * The first six text views are fixed labels that are only recoloured. The public text views
     * carry per-item values, and cardLayout and imageRound show the win or loss state.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView yourText,endText,startText,correctText,bookedText,gainText;
        public TextView date,hour,startPrice,endPrice,userPredict,changePercent,coinsGaines,coinUsed;
        public ImageView thumbnail,imageRound,timeImage,dateImage;
        public CardView cardLayout;

        public MyViewHolder(View convertView) {
            super(convertView);
            startPrice = (TextView) convertView.findViewById(R.id.startPrice);
            endPrice = (TextView) convertView.findViewById(R.id.endPrice);
            date = (TextView) convertView.findViewById(R.id.date);
            hour = (TextView) convertView.findViewById(R.id.hour);
            yourText=(TextView)convertView.findViewById(R.id.yourText);
            endText=(TextView)convertView.findViewById(R.id.endText);
            startText=(TextView)convertView.findViewById(R.id.startText);
            correctText=(TextView)convertView.findViewById(R.id.correctText);
            bookedText=(TextView)convertView.findViewById(R.id.bookedText);
            gainText=(TextView)convertView.findViewById(R.id.gainText);

            userPredict=(TextView)convertView.findViewById(R.id.userPredict);
            changePercent=(TextView)convertView.findViewById(R.id.changePercent);
            coinUsed=(TextView)convertView.findViewById(R.id.coinUsed);
            coinsGaines=(TextView)convertView.findViewById(R.id.coinsGaines);

            imageRound = (ImageView) convertView.findViewById(R.id.imageRound);
            timeImage = (ImageView) convertView.findViewById(R.id.timeImage);
            dateImage = (ImageView) convertView.findViewById(R.id.dateImage);
            cardLayout = (CardView) convertView.findViewById(R.id.cardLayout);
        }
    }


}
