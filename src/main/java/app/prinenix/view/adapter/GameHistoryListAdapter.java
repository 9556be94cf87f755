/*
 * Binds a list of past Game records into cards for a RecyclerView and opens SingleGameHistory for
 * the tapped game. onCreateViewHolder picks one of two item layouts by the stored app language.
 * MyViewHolder caches the views of that layout, and onBindViewHolder fills them from the Game at
 * the given position. Language, dark mode and screen width are read from the AppController
 * singleton on every bind, so a change to them shows up on items bound afterwards. The list passed
 * to the constructor is held by reference, so the caller must notify the adapter after changing
 * it.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.model.Game;
import app.prinenix.view.activity.SingleGameHistory;
import app.prinenix.view.fragment.CurrentGameListFragment;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class GameHistoryListAdapter extends RecyclerView.Adapter<GameHistoryListAdapter.MyViewHolder> {
    String isimage;
    ImageLoader imageLoader;
    public boolean showAd = false;
    /**
     * Backing list shared with the caller. Positions given by RecyclerView index straight into it,
     * so if it shrinks without a notify, get(position) throws IndexOutOfBoundsException.
     */
    ArrayList<Game> navDrawerItems;
    private TagAdapter tagAdapter;
    /**
     * Must be an Activity whose application object is an AppController, because onBindViewHolder
     * casts getApplicationContext() to that type and would throw ClassCastException otherwise.
     */
    private Activity mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout prizeLayout;
        public ImageView image;
        public Typeface type;
        public RelativeLayout maincontent;
        public ImageView usersImg;
        TextView prize, dateTitle, attends, status;
        CardView cardView;
        View colorStatus;

        /**
         * Both item layouts must define every id looked up here. findViewById returns null for a
         * missing id, and the first bind that touches that field then throws NullPointerException.
         */
        public MyViewHolder(View view) {
            super(view);
            maincontent = (RelativeLayout) view.findViewById(R.id.contentlayout);
            prizeLayout = (RelativeLayout) view.findViewById(R.id.prizeLayout);
            cardView = (CardView) view.findViewById(R.id.cardView);
            prize = (TextView) view.findViewById(R.id.prize);
            dateTitle = (TextView) view.findViewById(R.id.dateTitle);
            attends = (TextView) view.findViewById(R.id.attends);
            status = (TextView) view.findViewById(R.id.status);
            colorStatus = (View) view.findViewById(R.id.colorStatus);
            usersImg= (ImageView) view.findViewById(R.id.usersImg);
        }
    }


    /**
     * Leaves showAd at its default of false.
     */
    public GameHistoryListAdapter(Activity mContext, ArrayList<Game> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    /**
     * Same as the two-argument constructor, but also sets showAd from the caller.
     */
    public GameHistoryListAdapter(Activity mContext, ArrayList<Game> navDrawerItems, boolean showAd) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.showAd = showAd;
    }

    /**
     * Chooses the layout once per holder: the fa layout when the stored app language is exactly
     * "fa", and the English one for any other value. Holders already created keep the layout they
     * were inflated with, so a language switch only reaches new holders.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gamehistorylist_item, parent, false);

        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gamehistorylist_en, parent, false);
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The dateTitle view does not show a date here. The chain below writes the user's prize
        // into it, chosen first by prize type and then by whether the prize value is the literal
        // text "null". For example, type "Gems" with value "null" in English gives "Your prize: 0
        // Gem", and with value "25" gives "Your prize: 25 Gems".
        holder.prize.setText(navDrawerItems.get(position).getGamePrizeTitle());
        if (navDrawerItems.get(position).getGamePrizeType().compareTo("Coins") == 0) {
            // For coins and gems, a "null" value is shown as a zero amount rather than as no
            // prize.
            if (navDrawerItems.get(position).getUserPrizeValue().compareTo("null") == 0) {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    holder.dateTitle.setText(Lang.t("سهم شما:", "Your share:") + "0" + (Lang.t(" کوین", " coins")));
                } else {
                    holder.dateTitle.setText("Your prize: 0 Coin");
                }
            } else {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    holder.dateTitle.setText(Lang.t("سهم شما:", "Your share:") + navDrawerItems.get(position).getUserPrizeValue() + (Lang.t(" کوین", " coins")));
                } else {
                    holder.dateTitle.setText("Your prize: " + navDrawerItems.get(position).getUserPrizeValue() + " Coins");
                }

            }
        } else if (navDrawerItems.get(position).getGamePrizeType().compareTo("Gems") == 0) {
            if (navDrawerItems.get(position).getUserPrizeValue().compareTo("null") == 0) {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    holder.dateTitle.setText(Lang.t("سهم شما:", "Your share:") + "0" + (Lang.t(" جم", " gems")));
                } else {
                    holder.dateTitle.setText("Your prize: 0 Gem");
                }
            } else {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    holder.dateTitle.setText(Lang.t("سهم شما:", "Your share:") + navDrawerItems.get(position).getUserPrizeValue() + (Lang.t(" جم", " gems")));
                } else {
                    holder.dateTitle.setText("Your prize: " + navDrawerItems.get(position).getUserPrizeValue() + " Gems");
                }
            }
        } else if (navDrawerItems.get(position).getGamePrizeType().compareTo("Withdraw") == 0) {
            // A withdraw prize has no amount to show: any value other than "null" only reports
            // that withdrawal was unlocked.
            if (navDrawerItems.get(position).getUserPrizeValue().compareTo("null") == 0) {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    holder.dateTitle.setText(Lang.t("سهم شما: برنده نشدی", "Your share: you didn't win") + "");
                } else {
                    holder.dateTitle.setText("Your prize: nothing");
                }
            } else {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    holder.dateTitle.setText(Lang.t("سهم شما: فعال شدن برداشت", "Your share: withdrawal unlocked"));
                } else {
                    holder.dateTitle.setText("Activation of withdrawal");
                }
            }
        } else if (navDrawerItems.get(position).getGamePrizeType().compareTo("Shiba") == 0) {
            // Shiba treats "null" as no win, like withdraw, but otherwise shows the amount with a
            // token suffix.
            if (navDrawerItems.get(position).getUserPrizeValue().compareTo("null") == 0) {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    holder.dateTitle.setText(Lang.t("سهم شما: برنده نشدی", "Your share: you didn't win"));
                } else {
                    holder.dateTitle.setText("Your prize: nothing");
                }
            } else {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    holder.dateTitle.setText(Lang.t("سهم شما:", "Your share:") + navDrawerItems.get(position).getUserPrizeValue() + (Lang.t(" شیبا", " SHIB")));
                } else {
                    holder.dateTitle.setText("Your prize: " + navDrawerItems.get(position).getUserPrizeValue() + " Shiba");
                }

            }
        } else {
            // Any prize type not matched above lands here. A non-"null" value is shown as is, with
            // a trailing space and no label, in both languages.
            if (navDrawerItems.get(position).getUserPrizeValue().compareTo("null") == 0) {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    holder.dateTitle.setText(Lang.t("سهم شما: برنده نشدی", "Your share: you didn't win") + "");
                } else {
                    holder.dateTitle.setText("Your prize: nothing");

                }
            } else {

                holder.dateTitle.setText(navDrawerItems.get(position).getUserPrizeValue() + " ");
            }
        }

        // Only Shiba games get the gold prize background; every other type, Coins included, gets
        // the green one. Setting it in both branches stops a recycled holder from keeping a
        // previous item's background.
        if (navDrawerItems.get(position).getGamePrizeType().compareTo("Shiba") == 0) {
            holder.prizeLayout.setBackgroundResource(R.drawable.radiusgoldlow);
        } else {
            holder.prizeLayout.setBackgroundResource(R.drawable.border_fillgreen);
        }

        // Appending text makes the argument a String whatever getGameTotalRegistered returns, so
        // setText shows the count as text; English shows the bare count.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            holder.attends.setText(navDrawerItems.get(position).getGameTotalRegistered() + (Lang.t(" نفر", " people")));
        } else {
            holder.attends.setText(navDrawerItems.get(position).getGameTotalRegistered() + "");


        }


        // A registered user whose status is exactly "Won" gets the green badge; any other status
        // counts as a loss. Every branch sets its own text colour, since holders are recycled.
        if (navDrawerItems.get(position).getUserRegistered() == true) {

            if (navDrawerItems.get(position).getUserGameStatus().compareTo("Won") == 0) {
                holder.status.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                holder.status.setTextColor(mContext.getResources().getColor(R.color.whitee));
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    holder.status.setText(Lang.t("برنده شدی", "You won"));
                } else {
                    holder.status.setText("You won");
                }
            } else {
                holder.status.setBackgroundColor(mContext.getResources().getColor(R.color.verylightgray));
                holder.status.setTextColor(mContext.getResources().getColor(R.color.grayText));
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    holder.status.setText(Lang.t("باختی", "You lost"));
                } else {
                    holder.status.setText("You loose");
                }
            }
        } else {
            // An unregistered user gets the same grey look as a loss; only the wording differs.
            holder.status.setBackgroundColor(mContext.getResources().getColor(R.color.verylightgray));
            holder.status.setTextColor(mContext.getResources().getColor(R.color.grayText));
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                holder.status.setText(Lang.t("شرکت نکردی", "You didn't take part") + "");
            } else {
                holder.status.setText("You didn't register");
            }
        }

        // Dark mode recolours the texts, card and users icon on each bind, and both branches set
        // each of them so recycled holders follow the current mode. The prize text is whitee in
        // both modes, and the status view keeps the colours set above.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.dateTitle.setTextColor(mContext.getResources().getColor(R.color.whitee));
            holder.prize.setTextColor(mContext.getResources().getColor(R.color.whitee));
            holder.attends.setTextColor(mContext.getResources().getColor(R.color.whitee));
            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.usersImg.setImageResource(R.drawable.users_white);
        } else {
            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.dateTitle.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.prize.setTextColor(mContext.getResources().getColor(R.color.whitee));
            holder.attends.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.usersImg.setImageResource(R.drawable.users_gray);
        }

        // Sets the card to 46% of the screen width on every bind, truncated to an int: a width of
        // 1080 gives 1080 * 0.46 = 496.8, stored as 496. Only the width is changed; the height
        // comes from the layout.
        holder.cardView.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.46);

        // The listener sits on the content layout, not the card, so only taps inside that layout
        // open the detail screen. It reads the item through the captured position when tapped.
        holder.maincontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The game's id, under the key "id", is the only data handed to SingleGameHistory.
                Intent i = new Intent(mContext, SingleGameHistory.class);
                // sending data to new activity
                i.putExtra("id", navDrawerItems.get(position).getId());
                // The static flag on CurrentGameListFragment is set before the new screen starts,
                // so it is already true by the time that fragment can read it again.
                CurrentGameListFragment.resumeData = true;
                mContext.startActivity(i);

            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size live from the shared list; an empty list shows no cards.
        return navDrawerItems.size();
    }
}
