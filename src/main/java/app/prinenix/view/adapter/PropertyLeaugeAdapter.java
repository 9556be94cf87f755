/*
 * Shows a list of Content entries as cards, each with a coloured title, a description line and an
 * icon sized to the screen width. RecyclerView inflates one card per holder and binds it by
 * position. The title colour comes from the item itself, while the card and description colours
 * come from the dark-mode preference. Tapping a card opens a MessageShow dialog with the item's
 * Persian description when that description is not empty.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.model.Content;
import app.prinenix.view.dialog.MessageShow;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PropertyLeaugeAdapter extends RecyclerView.Adapter<PropertyLeaugeAdapter.MyViewHolder> {
	private Activity mContext;
	ArrayList<Content> navDrawerItems;

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView title, subtitle;
		public LinearLayout changeLayout;
		public ImageView icon;
		public CardView cardView;
		/**
		 * Captured from the freshly inflated layout before any bind changes it, so a recycled card
		 * can get its original title colours back.
		 */
		private final ColorStateList defaultTitleColors;

		public MyViewHolder(View view) {
			super(view);
			title = (TextView) view.findViewById(R.id.title);
			defaultTitleColors = title.getTextColors();
			subtitle = (TextView) view.findViewById(R.id.subtitle);
			icon = (ImageView) view.findViewById(R.id.icon);
			cardView = (CardView) view.findViewById(R.id.cardView);

		}
	}

	public PropertyLeaugeAdapter(Activity mContext, ArrayList<Content> navDrawerItems) {
		this.mContext = mContext;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent,
										   int viewType) {
		// inflate the layout
		View itemView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.property_item, parent, false);

		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder,
								 final int position) {

		Typeface custom_font = Typeface.createFromAsset(mContext.getAssets(),  "fonts/isans_bold.ttf");
		// The title view shows title and subtitle joined by one space, and the subtitle view shows
		// the description; for example, "Gold" and "Coin" show as "Gold Coin".
		holder.title.setText(navDrawerItems.get(position).getTitle()+" "+navDrawerItems.get(position).getSubtitle());
		holder.subtitle.setText(navDrawerItems.get(position).getDescription());
		holder.title.setTypeface(custom_font);


		DecimalFormat decimalFormat2= new DecimalFormat();
		decimalFormat2.setMaximumFractionDigits(2);
		decimalFormat2= new DecimalFormat();

		Glide.with(mContext).load(navDrawerItems.get(position).getFeaturedImageUrl()).thumbnail(0.7f).into(

				holder.icon);
		// The icon is square at 9% of the screen width, for example 97 pixels on a screen 1080
		// pixels wide, because the cast drops the fraction of 97.2.
		holder.icon.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext())
				.getScreenWidth() * 0.09);
		holder.icon.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext())
				.getScreenWidth() * 0.09);

		Log.e("titleColor",navDrawerItems.get(position).getTitleColor()+" --");
		// The item gives its own title color as a color string such as "#RRGGBB". If it cannot be
		// parsed, the title gets the layout's original title color back.
		try {
			holder.title.setTextColor(Color.parseColor(navDrawerItems.get(position).getTitleColor()));
		}catch (Exception e){
			holder.title.setTextColor(holder.defaultTitleColors);
		}

		// Both branches set the card background and the subtitle colour, so a recycled card never
		// keeps the other mode's colours.
		if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
			holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary2));
			holder.subtitle.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		else
		{
			holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.whitee));
			holder.subtitle.setTextColor(mContext.getResources().getColor(R.color.grayText));
		}
		// The listener keeps the position from this bind. An empty Persian description opens no
		// dialog, and a null one would throw on compareTo.
		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (navDrawerItems.get(position).getPersianDesc().compareTo("")!=0){
                    new MessageShow(mContext,"2",navDrawerItems.get(position).getPersianDesc(),"").show();
                }

			}
		});

	}

	@Override
	public int getItemCount() {
		return navDrawerItems.size();
	}


}
