/*
 * Renders a list of Gem items as purchase cards with an image, a title, an optional description
 * and a price block, and opens each item's link in a custom tab when the card is tapped. The price
 * display depends on three fields: an empty price hides the buy block, an empty discount shows a
 * single price, and a discount shows the old price struck through beside the new one. The item's
 * type picks the currency suffix, and the dark-mode preference picks card and text colors on every
 * bind.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.graphics.Paint;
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
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.Lang;
import app.prinenix.model.Gem;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class RecyclerBuyClubAdapter extends RecyclerView.Adapter<RecyclerBuyClubAdapter.MyViewHolder> {
    private Activity mContext;
    /**
     * Binding and the item count both read this list, whichever constructor was used.
     */
    ArrayList<Gem> navDrawerItems;
    ArrayList<String> catDrawerItems;
    private TagAdapter tagAdapter;
    ImageLoader imageLoader;
    String isimage;
    public boolean exchange = false;
    int type=1;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        RecyclerView tagRecycler;
        TextView title , levelText;
        public TextView subtitle,price,newPrice , disPercnt;
        CardView cardView;
        public CardView cardLayout ;
        LinearLayout vipLayout, levelLayout ;
        LinearLayout discountLayout ;
        public RelativeLayout maincontent ,buy;
        public Typeface type ;
        public MyViewHolder(View itemView) {
            super(itemView);
            maincontent = itemView.findViewById(R.id.contentlayout) ;
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            cardLayout = itemView.findViewById(R.id.cardLayout);
            image = itemView.findViewById(R.id.image);
            price = itemView.findViewById(R.id.price);
            newPrice = itemView.findViewById(R.id.newprice);
            disPercnt = itemView.findViewById(R.id.disPercnt);
            discountLayout = itemView.findViewById(R.id.discountLayout);
            buy = itemView.findViewById(R.id.buy);
        }
    }
    public RecyclerBuyClubAdapter(Activity mContext, ArrayList<Gem> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;

    }
    public RecyclerBuyClubAdapter(Activity mContext, ArrayList<String> catDrawerItems , int type) {
        this.mContext = mContext;
        this.catDrawerItems = catDrawerItems;
        this.type = type;
    }
    public RecyclerBuyClubAdapter(Activity mContext, ArrayList<Gem> navDrawerItems, boolean exchange) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.exchange = exchange;

    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        String lange = AppController.getInstance().getPrefManger().getAppLang();
        View itemView;
        // Both branches inflate the same layout, so the language does not change the row.
        if (lange.compareTo("fa")==0){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerbuyclub_item, parent, false);
        }else
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerbuyclub_item, parent, false);
        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Two bundled fonts are loaded from assets on each bind: the first for both price lines,
        // the second for the title.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"fonts/DanaFaNumBold.ttf");
        Typeface typeface2 = Typeface.createFromAsset(mContext.getAssets(),"fonts/isans_bold.ttf");
        holder.price.setTypeface(typeface);
        holder.newPrice.setTypeface(typeface);


        Glide.with(mContext).load(navDrawerItems.get(position).getImage()).thumbnail(0.7f).into(holder.image);
        // Card and text colors are reset on every bind so recycled holders do not keep the
        // previous look. The price color is overridden to gray later when a discount applies.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()){
            holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.subtitle.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.price.setTextColor(mContext.getResources().getColor(R.color.white));
        }else {
            holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightestGray));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.subtitle.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.price.setTextColor(mContext.getResources().getColor(R.color.grayText));
        }

        holder.title.setText(navDrawerItems.get(position).getTitle());
        // Both an empty description and the literal string "null" hide the subtitle.
        if (navDrawerItems.get(position).getDescription().compareTo("")==0 || navDrawerItems.get(position).getDescription().compareTo("null")==0){
            holder.subtitle.setVisibility(View.GONE);
        }else {
            holder.subtitle.setText(navDrawerItems.get(position).getDescription());
            holder.subtitle.setVisibility(View.VISIBLE);
        }
        holder.title.setTypeface(typeface2);



        // Sets discount visibility from the discount field alone. This setting stays in effect
        // when the price is empty and the block below is skipped.
        if (navDrawerItems.get(position).getDiscount().compareTo("")==0){
            holder.discountLayout.setVisibility(View.GONE);
        }else {
            holder.discountLayout.setVisibility(View.VISIBLE);
        }

        // An empty price hides the buy block; otherwise the price string must parse as a double.
        if (navDrawerItems.get(position).getPrice().compareTo("")==0){
            holder.buy.setVisibility(View.GONE);
        }else {
            holder.buy.setVisibility(View.VISIBLE);

            if (navDrawerItems.get(position).getDiscount().compareTo("")==0){
                holder.discountLayout.setVisibility(View.GONE);
                double price = Double.parseDouble(navDrawerItems.get(position).getPrice());
                // Type "usdt" gets the USDT suffix and every other type gets the IRT suffix.
                // Example: price "150000" prints as "150,000" with US grouping, followed by the
                // suffix.
                if (navDrawerItems.get(position).getType().compareTo("usdt")==0)
                    holder.price.setText(NumberFormat.getNumberInstance(Locale.US).format(price)  + Lang.t(" تتر" , " USDT"));
                else
                    holder.price.setText(NumberFormat.getNumberInstance(Locale.US).format(price)  + Lang.t(" تومان" , " IRT"));

                // Without a discount there is no second price line.
                holder.newPrice.setVisibility(View.GONE);

            }else {
                holder.discountLayout.setVisibility(View.VISIBLE);
                // The discount text is shown as given, not computed from the two prices.
                holder.disPercnt.setText(navDrawerItems.get(position).getDiscount());

                holder.newPrice.setVisibility(View.VISIBLE);
                double price = Double.parseDouble(navDrawerItems.get(position).getPrice());
                // With a discount, getNewPrice must also parse as a double.
                double newPrice = Double.parseDouble(navDrawerItems.get(position).getNewPrice());


                if (navDrawerItems.get(position).getType().compareTo("usdt")==0){
                    holder.price.setText(NumberFormat.getNumberInstance(Locale.US).format(price)  + Lang.t(" تتر" , " USDT"));
                    holder.price.setTextColor(mContext.getResources().getColor(R.color.uvv_gray));
                    // The original price is grayed and struck through, and the flag is OR-ed in so
                    // other paint flags on the view survive. Example: price "150000" and new price
                    // "120000" of a non-usdt type show "150,000" struck through and "120,000",
                    // each with the IRT suffix.
                    holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    holder.newPrice.setText(NumberFormat.getNumberInstance(Locale.US).format(newPrice)  + Lang.t(" تتر" , " USDT"));

                }else {
                    holder.price.setText(NumberFormat.getNumberInstance(Locale.US).format(price)  + Lang.t(" تومان" , " IRT"));
                    holder.price.setTextColor(mContext.getResources().getColor(R.color.uvv_gray));
                    holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    holder.newPrice.setText(NumberFormat.getNumberInstance(Locale.US).format(newPrice)  + Lang.t(" تومان" , " IRT"));

                }

            }


        }


        // The tap opens the item's link whether or not a price is shown.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomTabs.openTab(mContext , navDrawerItems.get(position).getLink());
            }
        });


    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();

    }

}
