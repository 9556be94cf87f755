/*
 * Binds a list of Content items to RecyclerView rows that show a thumbnail, a title, a lock or VIP
 * badge and an optional difficulty badge. onCreateViewHolder picks a Farsi or an English row
 * layout from the saved app language. MyViewHolder looks up the child views once, and
 * onBindViewHolder fills them and sizes them from the screen width. A tap on a row opens
 * SingleVideo with the item id, or sends VIP items through a login check and a subscription check
 * first. The adapter keeps the caller's list reference and reads it at both bind time and tap
 * time.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Intent;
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
import app.prinenix.model.Content;
import app.prinenix.view.activity.SingleVideo;
import app.prinenix.view.dialog.BuyVipDialog;
import app.prinenix.view.dialog.LoginDialog;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class RecyclerVideoAdapter extends RecyclerView.Adapter<RecyclerVideoAdapter.MyViewHolder> {
    String isimage;
    ImageLoader imageLoader;
    public boolean showAd=false;
    private TagAdapter tagAdapter;
    ArrayList<Content> navDrawerItems;
    private Activity mContext;

    /**
     * The list is held by reference, not copied, so getItemCount and every bind see later changes
     * to it; RecyclerView still needs a notify call on this adapter after such a change.
     */
    public RecyclerVideoAdapter(Activity mContext, ArrayList<Content> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }
    public RecyclerVideoAdapter(Activity mContext, ArrayList<Content> navDrawerItems, boolean showAd) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.showAd = showAd;
    }

    @Override
    public RecyclerVideoAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v;
        // infalte the item Layout
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclervideo_item, parent, false);
        }else{
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerimg_item_en, parent, false);
        }
        return new RecyclerVideoAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerVideoAdapter.MyViewHolder holder, final int position) {

        // The gray placeholder shows while the image loads and stays if the load fails.
        // DiskCacheStrategy.ALL keeps both the source and the decoded image on disk.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.grayicon)
                .error(R.drawable.grayicon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);
        // dontTransform clears the transformations set so far, including the centerCrop above, so
        // the image is drawn with the ImageView's own scale type.
        options = options.dontTransform();
        Glide.with(mContext)
                .load(navDrawerItems.get(position).getFeaturedImageUrl())
                .apply(options)
                .thumbnail(1f)
                .into(holder.image);

        holder.title.setText(navDrawerItems.get(position).getTitle());
        // The colour is set in both branches because rows are recycled, and a colour left over
        // from another theme would otherwise stay.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()){
            holder.title.setTextColor(mContext.getResources().getColor(R.color.whitee));
        }else{
            holder.title.setTextColor(mContext.getResources().getColor(R.color.grayText2));
        }
        // All four sizes scale with screen width. For a width of 1080 px: image 259 x 367, row and
        // lock overlay 302 high, with each value truncated by the int cast.
        holder.image.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.24);
        holder.image.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.34);
        holder.maincontent.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.28);
        holder.lockLayout.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.28);
        // A locked item always shows the lock icon, even if it is also VIP. A VIP item shows the
        // gem only when the user has no subscription. Every branch sets visibility, so a recycled
        // row never keeps another item's badge.
        if (navDrawerItems.get(position).isLock()) {
            holder.lockLayout.setVisibility(View.VISIBLE);
            holder.lockImg.setImageResource(R.drawable.lock_black);
        }else if (navDrawerItems.get(position).isVip()) {
            if(navDrawerItems.get(position).isHasVipSubscription()){
                holder.lockLayout.setVisibility(View.GONE);
            }else {
                holder.lockLayout.setVisibility(View.VISIBLE);
                holder.lockImg.setImageResource(R.drawable.gem);
            }
        } else {
            holder.lockLayout.setVisibility(View.GONE);
        }
        // Only the exact, case-sensitive values "Elementary", "Intermediate" and "Advanced" show
        // levelLayout. Null, empty or any other value leaves it hidden.
        holder.levelLayout.setVisibility(View.GONE);
        if (navDrawerItems.get(position).getLevel() != null) {
            if (navDrawerItems.get(position).getLevel().compareTo("") != 0) {
                if (navDrawerItems.get(position).getLevel().compareTo("Elementary") == 0) {
                    holder.levelLayout.setVisibility(View.VISIBLE);
                    holder.levelLayout.setBackgroundColor(mContext.getResources().getColor(R.color.easy));
                    holder.levelText.setText(mContext.getString(R.string.easy));
                } else if (navDrawerItems.get(position).getLevel().compareTo("Intermediate") == 0) {
                    holder.levelLayout.setVisibility(View.VISIBLE);
                    holder.levelLayout.setBackgroundColor(mContext.getResources().getColor(R.color.medium));
                    holder.levelText.setText(mContext.getString(R.string.medium));
                } else if (navDrawerItems.get(position).getLevel().compareTo("Advanced") == 0) {
                    holder.levelLayout.setVisibility(View.VISIBLE);
                    holder.levelLayout.setBackgroundColor(mContext.getResources().getColor(R.color.hard));
                    holder.levelText.setText(mContext.getString(R.string.hard));
                }
            }
        }

        // The listener reads navDrawerItems at tap time using the position captured at bind time.
        holder.maincontent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the VIP flag is checked here; isLock plays no part, so a locked non-VIP
                // item opens SingleVideo like a free one.
                if(navDrawerItems.get(position).isVip()){
                    if(AppController.getInstance().getPrefManger().getLogin()){
                        if(navDrawerItems.get(position).isHasVipSubscription()){
                            Intent intent = new Intent(mContext, SingleVideo.class);
                            intent.putExtra("id", navDrawerItems.get(position).getId());
                            mContext.startActivity(intent);
                        }else {
                            BuyVipDialog buyVipDialog= new BuyVipDialog(mContext,true, navDrawerItems.get(position).getId());
                            buyVipDialog.show();
                        }
                    }else {
                        // Lang.t returns one of a Farsi and an English message pair; the toast
                        // appears just before the login dialog opens.
                        Toasty.info(mContext, Lang.t("برای دسترسی به مطالب VIP باید وارد حساب کاربری خود بشوید.", "Sign in to access VIP content.")).show();
                        LoginDialog loginDialog = new LoginDialog(mContext);
                        loginDialog.show();
                    }

                }else {
                    Intent intent = new Intent(mContext, SingleVideo.class);
                    intent.putExtra("id", navDrawerItems.get(position).getId());
                    mContext.startActivity(intent);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout maincontent;
        RelativeLayout lockLayout;
        public ImageView image,lockImg;
        CardView cardView;
        TextView title;
        LinearLayout levelLayout;
        TextView levelText;
        public Typeface type;

        /**
         * The casts expect each id to match the widget type in both row layouts; a different type
         * there throws ClassCastException when the holder is created.
         */
        public MyViewHolder(View convertView) {
            super(convertView);
            maincontent = (RelativeLayout) convertView.findViewById(R.id.contentlayout);
            lockLayout = (RelativeLayout) convertView.findViewById(R.id.lockLayout);
            lockImg=(ImageView)convertView.findViewById(R.id.lockImg);
            image = (ImageView) convertView.findViewById(R.id.image);
            cardView = (CardView) convertView.findViewById(R.id.card_view);
            title = (TextView) convertView.findViewById(R.id.title);
            levelLayout = (LinearLayout) convertView.findViewById(R.id.levelLayout);
            levelText=(TextView)convertView.findViewById(R.id.leveltext);

        }
    }


}
