/*
 * Binds a list of Predict records to prediction report cards in a RecyclerView. onCreateViewHolder
 * picks a Persian or English row layout from the app language preference, and MyViewHolder looks
 * up that row's views once. onBindViewHolder then fills one row: text colours and the date icon
 * from the dark-mode preference, a bold asset font, dollar prices, a date formatted for the
 * language, the prediction texts, the coin counts, and a win or loss card colour and badge. The
 * adapter keeps the caller's list and reads it on every bind, so the row count and contents follow
 * whatever that list holds when RecyclerView asks.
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

public class ReportPredictAdapter extends RecyclerView.Adapter<ReportPredictAdapter.MyViewHolder> {

    /**
     * Activity whose assets, resources and strings are read on every bind.
     */
    private Activity mContext;
    /**
     * Backing list, kept as the caller's own reference; getItemCount and every bind read it
     * directly, so the caller must notify the adapter after changing it.
     */
    ArrayList<Predict> navDrawerItems;

    boolean finishing = false;
    ImageLoader imageLoader;

    String isimage;

    /**
     * Overwritten by every onCreateViewHolder call, so it only means something inside that method.
     */
    View itemView;
    int size=0;

    /**
     * Looks up each child view once per inflated row so binding does no lookups. Every id here
     * must exist in both the Persian and English layouts; a missing id leaves the field null, and
     * the first bind that uses it throws.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView startPrice, endPrice, date;
        TextView yourText, endText, startText, correctText, bookedText, gainText;
        public TextView userPredict, changePercent, coinUsed, coinsGaines;
        public ImageView thumbnail;
        public ImageView dateImage;
        public ImageView imageRound;
        public CardView cardLayout;

        public MyViewHolder(View view) {
            super(view);
            startPrice = (TextView) view.findViewById(R.id.startPrice);
            endPrice = (TextView) view.findViewById(R.id.endPrice);
            date = (TextView) view.findViewById(R.id.date);

            yourText = (TextView) view.findViewById(R.id.yourText);
            endText = (TextView) view.findViewById(R.id.endText);
            startText = (TextView) view.findViewById(R.id.startText);
            correctText = (TextView) view.findViewById(R.id.correctText);
            bookedText = (TextView) view.findViewById(R.id.bookedText);
            gainText = (TextView) view.findViewById(R.id.gainText);

            userPredict =  (TextView) view.findViewById(R.id.userPredict);
            changePercent = (TextView) view.findViewById(R.id.changePercent);
            coinUsed =  (TextView) view.findViewById(R.id.coinUsed);
            coinsGaines =  (TextView) view.findViewById(R.id.coinsGaines);
            imageRound = (ImageView) view.findViewById(R.id.imageRound);
            dateImage = (ImageView) view.findViewById(R.id.dateImage);

            cardLayout = (CardView) view.findViewById(R.id.cardLayout);

        }
    }

    public ReportPredictAdapter(Activity mContext, ArrayList<Predict> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    public ReportPredictAdapter(Activity mContext, ArrayList<Predict> navDrawerItems, int size) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.size = size;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only an exact "fa" selects the Persian layout, since compareTo returns 0 only for equal
        // strings; every other language falls through to the English layout.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.reportpredict_item, parent, false);

        }else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.reportpredict_item_en, parent, false);
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        Log.d("price",navDrawerItems.get(position).getStartPrice()+" -");
        // The font file is read from assets again on each bind, for each row.
        Typeface face= Typeface.createFromAsset(mContext.getAssets(),"fonts/isans_bold.ttf");
        // Each branch sets a colour on every text view and the icon it handles. RecyclerView
        // reuses holders, so a view left unset would keep the colour of whatever row it last
        // showed, possibly from the other mode.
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
            holder.dateImage.setImageResource(R.drawable.ic_date_range_white_24dp);
        }else{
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
            holder.dateImage.setImageResource(R.drawable.ic_date_range_grey_700_24dp);

        }
        // Only the value fields get the bold font; the label views keep the font from the layout.
        holder.startPrice.setTypeface(face);
        holder.endPrice.setTypeface(face);
        holder.date.setTypeface(face);
        holder.userPredict.setTypeface(face);
        holder.changePercent.setTypeface(face);
        holder.coinUsed.setTypeface(face);
        holder.coinsGaines.setTypeface(face);

        // Prices are shown as stored, with only a "$" prefix and no rounding.
        holder.startPrice.setText("$"+navDrawerItems.get(position).getStartPrice());
        holder.endPrice.setText("$"+navDrawerItems.get(position).getEndPrice());
        // Any failure here, whether a parse error or a date string without the expected shape,
        // lands in the catch, which shows the raw date string instead.
        try{
            if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
                // The parse reads a leading yyyy-MM-dd and ignores any text after it, so a value
                // that also carries a time part still parses.
                Date d1 = new SimpleDateFormat("yyyy-MM-dd").parse(navDrawerItems.get(position).getDate());
                PersianDate pdate = new PersianDate(d1);
                // Turns the parsed date into the Persian calendar and formats it with this pattern
                // for Persian readers.
                PersianDateFormat pdformater1 = new PersianDateFormat("l j F Y");
                holder.date.setText(pdformater1.format(pdate));
            }else{
                String dt = navDrawerItems.get(position).getDate();
                // Keeps only the text before the first "T", so "2020-01-02T10:00:00" becomes
                // "2020-01-02". A value without a "T" is shown whole.
                dt=dt.split("T")[0];
                holder.date.setText(""+dt);
            }
        }catch (Exception e){
            holder.date.setText(navDrawerItems.get(position).getDate());
        }

        String res_choose= navDrawerItems.get(position).getUserPredict();
        res_choose.split("_");
        // Both texts come ready-made from the model; this adapter does not map codes to labels.
        holder.userPredict.setText(navDrawerItems.get(position).getUserPredictText());
        holder.changePercent.setText(navDrawerItems.get(position).getCorrectChoiceText());
        // The count is followed by the localized word for coin, for example "5" becomes "5 coin"
        // in English.
        holder.coinUsed.setText(navDrawerItems.get(position).getCoinUsed()+" "+mContext.getString(R.string.coin));
        holder.coinsGaines.setText(navDrawerItems.get(position).getCoinGains()+" "+mContext.getString(R.string.coin));

        // The card colour depends on both the outcome and the theme, giving four combinations.
        // Both outcome branches also set the badge image and alpha, so a recycled row never keeps
        // the previous row's badge.
        if(navDrawerItems.get(position).isUserWin()) {
            if(AppController.getInstance().getPrefManger().getIsDarkMode()){
                holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.darkgreen4));
            }
            else{
                holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightblue));
            }

            holder.imageRound.setImageResource(R.drawable.success_round);
            holder.imageRound.setAlpha(0.75f);
        }
        else{
            if(AppController.getInstance().getPrefManger().getIsDarkMode()){
                holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.darkred2));
            }
            else{
                holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightred2));
            }
            holder.imageRound.setImageResource(R.drawable.failed_round);
            holder.imageRound.setAlpha(0.68f);
        }


    }

    @Override
    public int getItemCount() {
        // The row count is the list's current size, read on every call.
        return navDrawerItems.size();
    }
}
