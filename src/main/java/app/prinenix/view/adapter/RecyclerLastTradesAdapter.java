/*
 * Shows a list of trades. Each row holds the user's picture and real name, the coin's image and
 * name, a Buy or Sell label and the publish date in the Persian calendar. The publish string is
 * parsed as UTC and then formatted with PersianDateFormat. Tapping the coin name or the coin image
 * opens SingleCrypto with the coin's short name. Text colours follow the dark-mode preference read
 * on each bind.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.model.Content;
import app.prinenix.view.activity.SingleCrypto;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class RecyclerLastTradesAdapter extends RecyclerView.Adapter<RecyclerLastTradesAdapter.MyViewHolder> {

    private Activity mContext;
    ArrayList<Content> navDrawerItems;
    String isimage;
    /**
     * Set only through the three-argument constructor and false otherwise.
     */
    public boolean showAd=false;

    ImageLoader imageLoader;

    private TagAdapter tagAdapter;

    /**
     * Holds the row views found by id, including two circular image views for the user and the
     * coin.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public Typeface type;

        CircleImageView coinImg;
        CircleImageView userImg;
        TextView username;
        TextView typeBuy;
        TextView coin;
        TextView date;
        public RelativeLayout maincontent;

        public MyViewHolder(View view) {
            super(view);
            maincontent=(RelativeLayout) view.findViewById(R.id.contentlayout);
            coinImg = (CircleImageView) view.findViewById(R.id.coinimg);
            userImg = (CircleImageView) view.findViewById(R.id.userimg);
            username=(TextView) view.findViewById(R.id.username);
            typeBuy=(TextView) view.findViewById(R.id.type);
            coin=(TextView) view.findViewById(R.id.coin);
            date=(TextView) view.findViewById(R.id.date);

        }
    }

    public RecyclerLastTradesAdapter(Activity mContext, ArrayList<Content> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    public RecyclerLastTradesAdapter(Activity mContext, ArrayList<Content> navDrawerItems, boolean showAd) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.showAd= showAd;
    }




    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View itemView;
        // Both branches inflate the same row layout, so the language does not change the row's
        // structure. Only the text from Lang.t changes.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerlasttrade_item, parent, false);
        }
        else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerlasttrade_item, parent, false);
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.grayicon)
                .error(R.drawable.grayicon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH).dontTransform();



            // Both loads share one set of options with a grey placeholder and error image.
            // Starting a load into a recycled view replaces the picture from its previous item.
            Glide.with(mContext)
                    .load(navDrawerItems.get(position).getUserPictureUrl())
                    .apply(requestOptions)

                    .thumbnail(1)
                    .into(holder.userImg);


            Glide.with(mContext)
                    .load(navDrawerItems.get(position).getCoinImage())
                    .apply(requestOptions)

                    .thumbnail(1)
                    .into(holder.coinImg);


            holder.username.setText(navDrawerItems.get(position).getUserRealName());
        holder.coin.setText(navDrawerItems.get(position).getCoinName());

        // The pattern reads date, time and minutes, and SimpleDateFormat.parse(String) ignores any
        // text after the minutes, so trailing seconds are dropped.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // On a ParseException the stack trace is printed and date stays null. That null is then
        // passed to PersianDate.
        Date date = null;
        try {
            date = inputFormat.parse(navDrawerItems.get(position).getPublishDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        PersianDate pdate = new PersianDate(date);
        // The pattern gives the day, the month name and the year, then the 24-hour hour and
        // minute.
        PersianDateFormat pdformater1 = new PersianDateFormat("j F Y - H:i");

        // Lang.t gives the prefix in the current language, which is put in front of the formatted
        // Persian date.
        holder.date.setText(Lang.t(" در تاریخ "," on ")+pdformater1.format(pdate));

        // The match is exact and case-sensitive. Only "Buy" shows the buy label, and any other
        // type value, "buy" included, shows the sell label.
        if(navDrawerItems.get(position).getType().compareTo("Buy")==0) {
            holder.typeBuy.setText(Lang.t("خرید","Buy"));

        }else {
            holder.typeBuy.setText(Lang.t("فروش","Sell"));
        }



        // The coin name and the coin image both open SingleCrypto, passing the coin's short name
        // under "id" rather than the trade id.
        holder.coin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myup = new Intent(mContext, SingleCrypto.class);
                myup.putExtra("id", navDrawerItems.get(position).getCoinShortname());
                mContext.startActivity(myup);
            }
        });

        holder.coinImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myup = new Intent(mContext, SingleCrypto.class);
                myup.putExtra("id", navDrawerItems.get(position).getCoinShortname());
                mContext.startActivity(myup);
            }
        });



        // Both branches set all four text views, so recycled rows never keep colours from the
        // other theme.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.username.setTextColor(mContext.getResources().getColor(R.color.whitee));
            holder.typeBuy.setTextColor(mContext.getResources().getColor(R.color.whitee));
            holder.coin.setTextColor(mContext.getResources().getColor(R.color.whitee));
            holder.date.setTextColor(mContext.getResources().getColor(R.color.whitee));
        } else {


            holder.username.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.typeBuy.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.coin.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.date.setTextColor(mContext.getResources().getColor(R.color.grayText2));

        }



    }

    @Override
    public int getItemCount() {
        // The item count is the current size of the shared list.
        return navDrawerItems.size();
    }


}
