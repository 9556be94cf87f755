/*
 * Lists referred friends, each with a name, a coin count, the referral gift coins, a numbered
 * position and a status icon. Tapping a row opens PublicProfileActivity for that friend's user id.
 * The app language, read from AppController's preference manager, picks the row layout
 * (friend_item for "fa", friend_item_en otherwise) and where the dash sits in the number. The
 * dark-mode flag picks the row colors. The layout is chosen only when a holder is inflated, so
 * holders created before a language change keep their old layout until RecyclerView creates new
 * ones.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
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
import app.prinenix.model.Friend;
import app.prinenix.view.profile.PublicProfileActivity;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.MyViewHolder> {

    ArrayList<Friend> navDrawerItems;
    private Activity mContext;
    String isimage;
    ImageLoader imageLoader;
    /**
     * Shared field that each onCreateViewHolder call overwrites; it only holds the row most
     * recently inflated.
     */
    View itemView;
    boolean finishing = false;
    int size=0;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, yourpoint, point,id,yourFriendText,yourText;
        public ImageView  status;
        public LinearLayout tagLayout;
        public ImageView thumbnail;
        RelativeLayout friendLayout;


        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            point = (TextView) view.findViewById(R.id.point);
            yourpoint = (TextView) view.findViewById(R.id.yourpoint);
            yourText = (TextView) view.findViewById(R.id.yourText);
            id = (TextView) view.findViewById(R.id.id);
            yourFriendText = (TextView) view.findViewById(R.id.yourFriendText);
            status = (ImageView) view.findViewById(R.id.status);

            friendLayout = view.findViewById(R.id.friendLayout);


        }

    }


    public FriendsAdapter(Activity mContext, ArrayList<Friend> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;

    }

    @Override
    public FriendsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only the exact string "fa" selects the Persian layout; any other value, including "FA",
        // inflates the English one.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.friend_item, parent, false);
        }else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.friend_item_en, parent, false);
        }


        return new FriendsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FriendsAdapter.MyViewHolder holder, final int position) {

        // Both branches set the background and all six text colors, so a recycled row never keeps
        // the other theme's colors.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {

            holder.friendLayout.setBackgroundColor(mContext.getResources().getColor(R.color.darkestGray));

            holder.title.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.yourpoint.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.point.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.id.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.yourFriendText.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.yourText.setTextColor(mContext.getResources().getColor(R.color.white));

        }else {
            holder.friendLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));

            holder.title.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.yourpoint.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.point.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.id.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.yourFriendText.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.yourText.setTextColor(mContext.getResources().getColor(R.color.grayText));
        }
        holder.title.setText(navDrawerItems.get(position).getName());
        holder.point.setText(navDrawerItems.get(position).getCoin());
        holder.yourpoint.setText(navDrawerItems.get(position).getReferralGiftCoins());

        // The listener uses the position captured at bind time, so after the list changes the
        // adapter must be notified, or a tap can open the wrong friend's profile.
        holder.friendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PublicProfileActivity.class);
                // The friend's id is passed under the key "userId", which the started activity
                // must read with that same key.
                intent.putExtra("userId",navDrawerItems.get(position).getUserId());
                mContext.startActivity(intent);
            }
        });

        // Persian rows put the dash before the number and other rows put it after: position 0
        // shows "-1" or "1-".
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            holder.id.setText("-" + (position + 1));
        }else {
            holder.id.setText("" + (position + 1) + "-");
        }


        // String concatenation prints a null status as "null -", so this log line runs even in the
        // case that then throws at compareTo.
        Log.d("statu",navDrawerItems.get(position).getStatus()+ " -");
        // Only exact, case-sensitive "Pending" and "Confirmed" set an icon. Any other value clears
        // the image, and a null status throws at compareTo.
        if(navDrawerItems.get(position).getStatus().compareTo("Pending")==0){
            holder.status.setImageResource(R.drawable.warning);
        }else if(navDrawerItems.get(position).getStatus().compareTo("Confirmed")==0){
            holder.status.setImageResource(R.drawable.success);
        }else {
            // Clearing the drawable stops a recycled row from keeping the previous friend's status
            // icon.
            holder.status.setImageDrawable(null);
        }

    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }

}
