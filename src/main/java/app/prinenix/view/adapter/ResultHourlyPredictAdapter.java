/*
 * Binds a list of Predict records to hourly prediction result cards in a RecyclerView.
 * onCreateViewHolder inflates a Persian or English layout from the app language preference.
 * onBindViewHolder themes the card for dark or light mode, shows the start and end prices and the
 * time window, and turns the stored prediction codes into a direction label, colour and arrow for
 * both the user's choice and the correct answer. The codes are strings: "0" means decrease, "1"
 * means increase, and for the user's choice the text "null" means the user did not take part.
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

import java.util.ArrayList;

public class ResultHourlyPredictAdapter extends RecyclerView.Adapter<ResultHourlyPredictAdapter.MyViewHolder> {

    /**
     * Activity used for assets, colours and strings while binding.
     */
    private Activity mContext;
    /**
     * Caller's list, read directly on every bind and for the item count.
     */
    ArrayList<Predict> navDrawerItems;

    boolean finishing = false;
    ImageLoader imageLoader;

    String isimage;

    View itemView;
    int size=0;

    /**
     * Caches the row's views once per inflated layout; the ids must exist in both language
     * layouts, or the matching field stays null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView startPrice, endPrice, date;
        public TextView startPriceText, endPriceText;
        public TextView userPredict, correctAnswer;
        public TextView userPredictText, correctAnswerText;
        public CardView cardLayout;
        public ImageView thumbnail, correctArrow, userArrow, image;

        public MyViewHolder(View view) {
            super(view);
            startPrice = (TextView) view.findViewById(R.id.startPrice);
            startPriceText = (TextView) view.findViewById(R.id.startPriceText);
            endPrice = (TextView) view.findViewById(R.id.endPrice);
            endPriceText = (TextView) view.findViewById(R.id.endPriceText);
            date = (TextView) view.findViewById(R.id.date);


            userPredict =  (TextView) view.findViewById(R.id.userPredict);
            userPredictText =  (TextView) view.findViewById(R.id.userPredictText);

            correctAnswer = (TextView) view.findViewById(R.id.correctAnswer);
            correctAnswerText = (TextView) view.findViewById(R.id.correctAnswerText);
            cardLayout = (CardView) view.findViewById(R.id.cardLayout);
            userArrow = (ImageView) view.findViewById(R.id.userArrow);
            correctArrow = (ImageView) view.findViewById(R.id.correctArrow);
            image = (ImageView) view.findViewById(R.id.image);
        }
    }

    public ResultHourlyPredictAdapter(Activity mContext, ArrayList<Predict> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    public ResultHourlyPredictAdapter(Activity mContext, ArrayList<Predict> navDrawerItems, int size) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.size = size;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The exact string "fa" picks the Persian layout; every other value picks the English one.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.resultthourlypredict_item, parent, false);

        }else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.resultthourlypredict_item_en, parent, false);
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        Log.d("price",navDrawerItems.get(position).getStartPrice()+" -");
        // The font is loaded from assets on every bind.
        Typeface face= Typeface.createFromAsset(mContext.getAssets(),"fonts/isans_bold.ttf");
        // The card background is themed here as well as the text colours, because reused holders
        // would otherwise keep the previous row's colours. The user and correct-answer colours set
        // here are only a base, and the direction blocks below may override them.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()){
            holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryold));

            holder.startPrice.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.endPrice.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.date.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.userPredict.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.correctAnswer.setTextColor(mContext.getResources().getColor(R.color.white));

            holder.correctAnswerText.setTextColor(mContext.getResources().getColor(R.color.whiteee));
            holder.userPredictText.setTextColor(mContext.getResources().getColor(R.color.whiteee));

            holder.endPriceText.setTextColor(mContext.getResources().getColor(R.color.whiteee));
            holder.startPriceText.setTextColor(mContext.getResources().getColor(R.color.whiteee));

            holder.image.setImageResource(R.drawable.ic_watch_later_white_24dp);
        }else{
            holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.whiteee));

            holder.startPrice.setTextColor(mContext.getResources().getColor(R.color.grayText3));
            holder.endPrice.setTextColor(mContext.getResources().getColor(R.color.grayText3));
            holder.date.setTextColor(mContext.getResources().getColor(R.color.grayText3));
            holder.userPredict.setTextColor(mContext.getResources().getColor(R.color.grayText3));
            holder.correctAnswer.setTextColor(mContext.getResources().getColor(R.color.grayText3));

            holder.correctAnswerText.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.userPredictText.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.endPriceText.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.startPriceText.setTextColor(mContext.getResources().getColor(R.color.grayText));

            holder.image.setImageResource(R.drawable.ic_watch_later_grey_700_24dp);
        }
        holder.startPrice.setTypeface(face);
        holder.endPrice.setTypeface(face);
        holder.date.setTypeface(face);
        holder.userPredict.setTypeface(face);
        holder.correctAnswer.setTypeface(face);


        // Prices get a "$" prefix and are shown as stored.
        holder.startPrice.setText("$"+navDrawerItems.get(position).getStartPrice());
        holder.endPrice.setText("$"+navDrawerItems.get(position).getEndPrice());
        Log.d("resHour",navDrawerItems.get(position).getResultHour()+" -");
        try{
            // Drops the last three characters of each time, e.g. "14:30:00" becomes "14:30". A
            // null or shorter string throws, is caught, and the date text is cleared for this row.
            String hour= navDrawerItems.get(position).getHour().substring(0,navDrawerItems.get(position).getHour().length()-3);
            String resultHour= navDrawerItems.get(position).getResultHour().substring(0,navDrawerItems.get(position).getResultHour().length()-3);

            // With hour "14:00:00" and result hour "15:00:00", the row shows "14:00 - 15:00".
            holder.date.setText(hour+" - "+resultHour);
        }catch (Exception e){
            holder.date.setText("");
        }

        // The literal text "null" is compared here, not a null reference, so the model supplies
        // that word when the user did not predict. Any value other than "null", "0" or "1" leaves
        // the text, colour and arrow as they were.
        String will_user_choose= navDrawerItems.get(position).getUserPredict();
        if(will_user_choose.compareTo("null")==0){
            holder.userPredict.setText(mContext.getString(R.string.notparticipate));
            holder.userArrow.setVisibility(View.GONE);
        }else if(will_user_choose.compareTo("0")==0){
            // The arrow is made visible again because this holder may have been hidden by an
            // earlier "null" row.
            holder.userArrow.setVisibility(View.VISIBLE);
            holder.userPredict.setText(mContext.getString(R.string.decrease));
            // This colour replaces the theme colour set above, so this block must run after the
            // dark-mode block.
            holder.userPredict.setTextColor(mContext.getResources().getColor(R.color.goodred2));
            holder.userArrow.setImageResource(R.drawable.down_arrow);
        }else if (will_user_choose.compareTo("1")==0){
            holder.userArrow.setVisibility(View.VISIBLE);
            holder.userPredict.setText(mContext.getString(R.string.increase));
            holder.userPredict.setTextColor(mContext.getResources().getColor(R.color.colorAccentDark));
            holder.userArrow.setImageResource(R.drawable.up_arrow);
        }
        // Unlike the user's choice, there is no "null" case here, and the arrow's visibility is
        // never changed. A value other than "0" or "1" leaves the text and arrow as they were.
        String correctChoice= navDrawerItems.get(position).getCorrectChoice();
        if((correctChoice.compareTo("0"))==0){
            holder.correctAnswer.setText(mContext.getString(R.string.decrease));
            holder.correctAnswer.setTextColor(mContext.getResources().getColor(R.color.goodred2));
            holder.correctArrow.setImageResource(R.drawable.down_arrow);
        }else if(correctChoice.compareTo("1")==0){
            holder.correctAnswer.setText(mContext.getString(R.string.increase));
            holder.correctAnswer.setTextColor(mContext.getResources().getColor(R.color.colorAccentDark));
            holder.correctArrow.setImageResource(R.drawable.up_arrow);


        }

    }

    @Override
    public int getItemCount() {
        // Row count equals the list's current size.
        return navDrawerItems.size();
    }
}
