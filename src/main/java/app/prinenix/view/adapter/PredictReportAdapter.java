/*
 * Fills ranking rows from a list of Friend entries, each row showing a coin total, a name, a rank
 * value and a round user picture. onCreateViewHolder inflates one layout per row, and
 * onBindViewHolder fills it by position from the list, which is held without copying.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.helper.Lang;
import app.prinenix.model.Friend;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PredictReportAdapter extends RecyclerView.Adapter<PredictReportAdapter.MyViewHolder> {
	String isimage;
	ImageLoader imageLoader;
	private final Activity activity;
	private final  ArrayList<Friend> navDrawerItems;

	public PredictReportAdapter(Activity mActivity, ArrayList<Friend> navDrawerItems) {
		this.activity = mActivity;
		this.navDrawerItems = navDrawerItems;

	}

	/**
	 * View holder class
	 * */
	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView name;
		public TextView rank,credit;
		public Typeface type;
		private CardView cardview;
		public NetworkImageView image;
		RelativeLayout thumblayout;
		CircleImageView userImg;

		public MyViewHolder(View view) {

			super(view);
			name = (TextView) view.findViewById(R.id.name);
			rank = (TextView) view.findViewById(R.id.rank);
			credit = (TextView) view.findViewById(R.id.credit);
			userImg = (CircleImageView) view.findViewById(R.id.userimg);

		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// infalting the layout
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.ranking_item, parent, false);
		return new MyViewHolder(v);
	}


	@Override
	public void onBindViewHolder(final MyViewHolder holder, int pos) {

		Typeface type = Typeface.createFromAsset(activity.getAssets(),
				"fonts/DINMedium.ttf");
		// getCoin must hold a whole number within int range, because parseInt throws otherwise and
		// nothing here catches it. The total is grouped in US style whatever the device locale, so
		// 1234567 becomes "1,234,567", followed by the suffix Lang.t gives for the two strings.
		int score = Integer.parseInt(navDrawerItems.get(pos).getCoin());
		holder.credit.setText(NumberFormat.getNumberInstance(Locale.US).format(score) + Lang.t(" کوین"," coins"));

		holder.name.setText(navDrawerItems.get(pos).getName());
		holder.name.setTypeface(type);
		holder.rank.setText(navDrawerItems.get(pos).getId());
		// The literal text "null" marks a missing picture. In that case, clear cancels any load
		// still running for this recycled view, so that load cannot replace the default icon set
		// just after.
		if (navDrawerItems.get(pos).getImage().compareTo("null")!=0) {

			Glide.with(activity).load(navDrawerItems.get(pos).getImage()).thumbnail(1f).into(
					holder.userImg);
		}
		else {
			Glide.with(activity).clear(holder.userImg);
			holder.userImg.setImageResource(R.drawable.ic_user);
		}
	}

	@Override
	public int getItemCount() {

		return navDrawerItems.size();
	}

}
