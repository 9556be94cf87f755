/*
 * Binds a list of Crypto items to rows that show a name, a symbol, a percent profit, a price and
 * an icon, styled for dark or light mode and sized to the screen width. RecyclerView calls
 * onCreateViewHolder to inflate one row layout into a MyViewHolder, then calls onBindViewHolder
 * for each position to fill it from the list, whose size getItemCount reports. Profit and price
 * arrive as strings and are parsed at bind time, and the price gets more decimal places as its
 * value gets smaller. truncateNumber and calculateFraction are a separate helper pair that
 * shortens large numbers with a K, M or B suffix.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.location.Location;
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
import app.prinenix.model.Crypto;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PortfoUserAssetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Activity mContext;
	private Location location;
	private DecimalFormat df0;
	private String cryptoCurrency;
	ArrayList<Crypto> navDrawerItems;
	private AdView mAdViewSmart;


	/**
	 * Holds the row's views, looked up once per inflated row so that later binds do not search the
	 * view tree again.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView name,holdingValue;
		public TextView symbol, price, benefitPercent;
		public ImageView icon;
		public RelativeLayout rowLayout;
		public LinearLayout benefitLayout,holdLayout;

		public MyViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.name);
			symbol = (TextView) view.findViewById(R.id.symbol);
			price = (TextView) view.findViewById(R.id.price);
			benefitPercent = (TextView) view.findViewById(R.id.benefitPercent);
			holdingValue = (TextView) view.findViewById(R.id.holdingValue);
			icon = (ImageView) view.findViewById(R.id.icon);
			rowLayout = (RelativeLayout) view.findViewById(R.id.rowLayout);
			holdLayout = (LinearLayout) view.findViewById(R.id.holdLayout);
			benefitLayout = (LinearLayout) view.findViewById(R.id.benefitLayout);
		}
	}
	private AdView mAdView;



	/**
	 * Keeps the activity for assets, resources, Glide and the AppController, and keeps the
	 * caller's list itself rather than a copy, so later edits to that list appear only after the
	 * caller notifies the adapter.
	 */
	public PortfoUserAssetsAdapter(Activity mContext, ArrayList<Crypto> navDrawerItems) {
		this.mContext = mContext;
		this.navDrawerItems = navDrawerItems;

	}

	/**
	 * Every row uses the same layout, so viewType is not read; attachToRoot is false because
	 * RecyclerView attaches the row itself.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
													  int viewType) {
		// inflate the layout
		View itemView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.portfo_user_price_items, parent, false);

		return new MyViewHolder(itemView);
	}


	/**
	 * Defers to the base class, which gives one type for every position, so every holder comes
	 * from the single layout in onCreateViewHolder.
	 */
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
								 final int position) {

		// The cast holds because onCreateViewHolder only ever creates a MyViewHolder.
		final MyViewHolder myHolder = (MyViewHolder) holder;
        // Three typefaces are loaded from assets on each bind: one bold face for the price, a
        // medium face for name, symbol and percent, and a second bold face for the holding value.
        Typeface type = Typeface.createFromAsset(mContext.getAssets(), "fonts/DINBold.ttf");
        Typeface type2 = Typeface.createFromAsset(mContext.getAssets(), "fonts/DINMedium.ttf");
        Typeface type3 = Typeface.createFromAsset(mContext.getAssets(), "fonts/isans_bold.ttf");
		myHolder.price.setTypeface(type);
		myHolder.name.setTypeface(type2);
		myHolder.symbol.setTypeface(type2);
		myHolder.benefitPercent.setTypeface(type2);
		myHolder.holdingValue.setTypeface(type3);

		myHolder.name.setText(navDrawerItems.get(position).getName());
		// For example, symbol "btc" shows as "(BTC)"; this runs outside the try block below, so a
		// failure here is not caught.
		myHolder.symbol.setText("(" + navDrawerItems.get(position).getSymbol().toUpperCase() + ")");


		// decimalFormat shows the percent to at most two places, and decimalFormat2 gets its
		// number of places per price band below. Both use the default locale, so separators follow
		// the device settings.
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setMaximumFractionDigits(2);
		DecimalFormat decimalFormat2 = new DecimalFormat();
		df0 = new DecimalFormat();
		df0.setMaximumFractionDigits(0);

		// Any parse failure or null field in this block is swallowed and the rest of it is
		// skipped. A bad benefit value therefore also leaves the price shown as "---".
		try {
			// The literal text "null" marks a missing profit. In that case the percent view is
			// cleared in this bind.
			if (navDrawerItems.get(position).getBenefit().compareTo("null")!=0) {
				double Benefit = Double.parseDouble(navDrawerItems.get(position).getBenefit());
				double BenefitPercent = Double.parseDouble(navDrawerItems.get(position).getBenefitPercent());
				// The colour and the "+" sign follow the absolute profit, while the figure shown
				// is the percent. A negative percent brings its own minus sign from the formatter,
				// and a zero profit takes the red branch with no sign. Example: profit 10 and
				// percent 3.456 give a green "+3.46%".
				if (Benefit > 0) {
					myHolder.benefitPercent.setTextColor(mContext.getResources().getColor(R.color.darkgreen));
					myHolder.benefitPercent.setText("+" + decimalFormat.format(BenefitPercent) + "%");
				} else {
					myHolder.benefitPercent.setTextColor(mContext.getResources().getColor(R.color.goodred));
					myHolder.benefitPercent.setText(decimalFormat.format(BenefitPercent) + "%");
				}
			} else {
				myHolder.benefitPercent.setText("");
			}
			if (navDrawerItems.get(position).getPriceUsd().compareTo("null")==0){
				myHolder.price.setText("---");
			}else {

			double price = Double.parseDouble(navDrawerItems.get(position).getPriceUsd());
			// Each band down by about a factor of ten adds one decimal place. Example in a US
			// locale: 1234.56 shows as "$1,235", 75.25 as "$75.2" (half-even rounding) and 0.0234
			// as "$0.023".
			if (price > 200) {
				decimalFormat2.setMaximumFractionDigits(0);
				myHolder.price.setText("$" + decimalFormat2.format(price));
			} else if (price < 200 && price > 50) {
				decimalFormat2.setMaximumFractionDigits(1);
				myHolder.price.setText("$" + decimalFormat2.format(price));
			} else if (price < 50 && price > 1) {
				decimalFormat2.setMaximumFractionDigits(2);
				myHolder.price.setText("$" + decimalFormat2.format(price));
			} else if (price < 1 && price > 0.01) {
				decimalFormat2.setMaximumFractionDigits(3);
				myHolder.price.setText("$" + decimalFormat2.format(price));
			} else if (price < 0.01 && price > 0.001) {
				decimalFormat2.setMaximumFractionDigits(4);
				myHolder.price.setText("$" + decimalFormat2.format(price));
			} else if (price < 0.001 && price > 0.0001) {
				decimalFormat2.setMaximumFractionDigits(5);
				myHolder.price.setText("$" + decimalFormat2.format(price));
			} else if (price < 0.0001 && price > 0.00001) {
				decimalFormat2.setMaximumFractionDigits(6);
				myHolder.price.setText("$" + decimalFormat2.format(price));
			} else if (price < 0.00001 && price > 0.000001) {
				decimalFormat2.setMaximumFractionDigits(7);
				myHolder.price.setText("$" + decimalFormat2.format(price));
			} else if (price < 0.000001 && price > 0.0000001) {
				decimalFormat2.setMaximumFractionDigits(8);
				myHolder.price.setText("$" + decimalFormat2.format(price));
			} else if (price < 0.0000001 && price > 0.00000001) {
				decimalFormat2.setMaximumFractionDigits(9);
				myHolder.price.setText("$" + decimalFormat2.format(price));
			} else {
				decimalFormat2.setMaximumFractionDigits(10);
				myHolder.price.setText("$" + decimalFormat2.format(price));
			}}

		} catch (Exception e) {
			myHolder.price.setText("---");
		}

		// Both branches set the background and all four text colours on every bind, because a
		// recycled row may still carry the other mode's colours.
		if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
			myHolder.rowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary2));
			myHolder.name.setTextColor(mContext.getResources().getColor(R.color.white));
			myHolder.symbol.setTextColor(mContext.getResources().getColor(R.color.whitee));
			myHolder.price.setTextColor(mContext.getResources().getColor(R.color.whitee));
			myHolder.holdingValue.setTextColor(mContext.getResources().getColor(R.color.whitee));
		} else {
			myHolder.rowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			myHolder.name.setTextColor(mContext.getResources().getColor(R.color.grayText));
			myHolder.symbol.setTextColor(mContext.getResources().getColor(R.color.grayDarkcolor));
			myHolder.price.setTextColor(mContext.getResources().getColor(R.color.grayText2));
			myHolder.holdingValue.setTextColor(mContext.getResources().getColor(R.color.grayText2));
		}


		// The grey icon shows while loading and again if loading fails. DiskCacheStrategy.ALL
		// keeps both the source and the decoded image on disk, and thumbnail(0.7f) first shows a
		// version of the same image at 70% size.
		RequestOptions requestOptions = new RequestOptions();
		requestOptions = requestOptions.centerCrop().placeholder(R.drawable.grayicon).error(R.drawable.grayicon).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontTransform();
		Glide.with(mContext).load(navDrawerItems.get(position).getIcon()).thumbnail(0.7f).apply(requestOptions).into(

				myHolder.icon);
		// Icons are square: 5% of the screen width on tablets and 7% elsewhere. For example, a
		// phone 1080 pixels wide gets 75 pixels, because the cast drops the fraction of 75.6.
		if (((AppController) mContext.getApplicationContext()).getIsTablet(mContext)) {
			myHolder.icon.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext())
					.getScreenWidth() * 0.05);
			myHolder.icon.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext())
					.getScreenWidth() * 0.05);
		} else {
			myHolder.icon.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext())
					.getScreenWidth() * 0.07);
			myHolder.icon.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext())
					.getScreenWidth() * 0.07);
		}


		// Fixed widths as shares of the screen width keep the percent, price and holding columns
		// lined up across rows. On a screen 1080 pixels wide they come to 162, 167 and 196 pixels.
		myHolder.benefitLayout.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext())
				.getScreenWidth() * 0.15);
		myHolder.price.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext())
				.getScreenWidth() * 0.155);
		myHolder.holdLayout.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext())
				.getScreenWidth() * 0.182);


	}

	@Override
	public int getItemCount() {

		return navDrawerItems.size();
	}


	/**
	 * Rounds to the nearest whole number. For values from a thousand up to just under a trillion,
	 * it divides by the matching power of a thousand and keeps one decimal. Example: 1,234,567
	 * falls in the million band, and calculateFraction gives 1.2, so the result is "1.2M". Values
	 * under a thousand, negative values and values of a trillion or more come back as plain
	 * digits.
	 */
	public String truncateNumber( double floatNumber )
	{
		long milly = 1000L;
		long million = milly * 1000L;
		long billion = million * 1000L;
		long trillion = billion * 1000L;

		long floatNumberAbsolute = Math.round( floatNumber );
		DecimalFormat decimalFormat=new DecimalFormat();
		// Four places is enough to print the float from calculateFraction as "1.2" rather than as
		// its stored binary approximation.
		decimalFormat.setMaximumFractionDigits(4);
		if( ( floatNumberAbsolute >= milly ) && (floatNumberAbsolute < million ) )
		{
			float fraction = calculateFraction( floatNumberAbsolute, milly );
			return decimalFormat.format(fraction) + "K";
		}
		if( ( floatNumberAbsolute >= million ) && (floatNumberAbsolute < billion  ) )
		{
			float fraction = calculateFraction( floatNumberAbsolute, million );
			return decimalFormat.format( fraction ) + "M";
		}
		if(( floatNumberAbsolute >= billion ) && ( floatNumberAbsolute < trillion ) )
		{
			float fraction = calculateFraction( floatNumberAbsolute, billion );
			return decimalFormat.format( fraction ) + "B";
		}
		return Long.toString( floatNumberAbsolute );
	}
	/**
	 * Divides with round-half-up to one decimal using only long arithmetic: ten times the
	 * numerator plus half the denominator, integer-divided, then scaled by 0.1. Example: 1500 over
	 * 1000 gives (15000 + 500) / 1000 = 15, which becomes 1.5.
	 */
	public float calculateFraction( long numerator, long denominator )
	{
		long result = ( long ) ( ( 10 * numerator + denominator / 2 ) / denominator );
		float fraction = result * 0.1f;
		return fraction;
	}


}
