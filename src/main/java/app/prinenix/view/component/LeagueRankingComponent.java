/*
 * Builds a three-place league leaderboard card from a list of friends. The constructor stores the
 * host activity, title and list, inflates the ranking layout, then calls setupViewItems. That
 * method binds every view, sizes avatars and columns from the screen width, applies the font and
 * dark-mode colors, fills name, balance, avatar and gain/loss text for list entries 0 to 2, and
 * wires the click handlers. Tapping the title switches MainActivity's bottom navigation to tab 1.
 * Tapping a place opens SingleUserLeagueActivity for that entry when logged in, or a LoginDialog
 * otherwise; setTextContent only toggles the header image.
 */
package app.prinenix.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.model.Friend;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.SingleUserLeagueActivity;
import app.prinenix.view.dialog.LoginDialog;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LeagueRankingComponent extends LinearLayout {

    /**
     * Bound once in setupViewItems; each first/second/third view shows the friend at list index 0,
     * 1 or 2.
     */
    private TextView title,firstRank,secondRank,thirdRank,firstUsername,secondUsername,thirdUsername,firstCurrency,
    secendCurrency,thirdCurrency,firstPercent,secondPercent,thirdPercent;
    CircleImageView firstImage,secondImage,thirdImage;
    ImageView titleImage;
    String titleTxt;
    /**
     * Host activity used for the application context, the screen-size queries, starting
     * SingleUserLeagueActivity and owning the LoginDialog; the four-argument constructor sets it
     * before setupViewItems reads it.
     */
    Activity activity;
    CardView cardTitle;
    LinearLayout firstLayout,secondLayout,thirdLayout;
    /**
     * The caller's list, held by reference. The click handlers read it again at tap time, so
     * changes made to it after construction affect what is launched but not the text already
     * filled in. It must hold at least three entries, or setupViewItems throws
     * IndexOutOfBoundsException.
     */
    ArrayList<Friend> friends;

    /**
     * Bold typeface loaded from the app assets in setupViewItems and reused for the title, rank
     * labels and usernames.
     */
    Typeface blacktype;
    /**
     * Must run after the layout is inflated and after activity, titleTxt and friends are set,
     * since the steps below read all of them; the four-argument constructor keeps that order.
     */
    private void setupViewItems() {
        title= (TextView) findViewById(R.id.title);
        firstRank= (TextView) findViewById(R.id.firstRank);
        secondRank= (TextView) findViewById(R.id.secondRank);
        thirdRank= (TextView) findViewById(R.id.thirdRank);
        secondUsername= (TextView) findViewById(R.id.second_username);
        firstUsername= (TextView) findViewById(R.id.first_username);
        thirdUsername= (TextView) findViewById(R.id.third_username);
        firstCurrency= (TextView) findViewById(R.id.first_currency);
        secendCurrency= (TextView) findViewById(R.id.second_currency);
        thirdCurrency= (TextView) findViewById(R.id.third_currency);
        firstPercent= (TextView) findViewById(R.id.firstPercent);
        secondPercent= (TextView) findViewById(R.id.secondPercent);
        thirdPercent= (TextView) findViewById(R.id.thirdPercent);
        firstImage= (CircleImageView) findViewById(R.id.firstimage);
        secondImage= (CircleImageView) findViewById(R.id.secondimage);
        thirdImage= (CircleImageView) findViewById(R.id.thirdimage);
        titleImage=(ImageView)findViewById(R.id.image);
        cardTitle=(CardView)findViewById(R.id.cardTitle);
        thirdLayout=(LinearLayout)findViewById(R.id.thirdLayout);
        secondLayout=(LinearLayout)findViewById(R.id.secondLayout);
        firstLayout=(LinearLayout)findViewById(R.id.firstLayout);

        // Any exception from setting the title is swallowed and setup continues with the remaining
        // steps.
        try {
            title.setText(titleTxt);
        }
        catch (Exception e)
        {
        }

        // Sizes are fractions of the screen width reported by AppController: tablets use 0.11 for
        // the square avatars and 0.18 for each column, phones use 0.16 and 0.30. For a 1080 px
        // wide phone that gives 172 px avatars (1080 × 0.16 = 172.8, truncated by the int cast)
        // and 324 px columns. The params are edited in place, which takes effect because this runs
        // from the constructor before the view is first laid out.
        if(((AppController)activity.getApplicationContext()).getIsTablet(activity))
        {
            firstImage.getLayoutParams().height=(int)(((AppController)activity.getApplicationContext()).getScreenWidth()*(0.11));
            firstImage.getLayoutParams().width=(int)(((AppController)activity.getApplicationContext()).getScreenWidth()*(0.11));
            secondImage.getLayoutParams().height=(int)(((AppController)activity.getApplicationContext()).getScreenWidth()*(0.11));
            secondImage.getLayoutParams().width=(int)(((AppController)activity.getApplicationContext()).getScreenWidth()*(0.11));
            thirdImage.getLayoutParams().height=(int)(((AppController)activity.getApplicationContext()).getScreenWidth()*(0.11));
            thirdImage.getLayoutParams().width=(int)(((AppController)activity.getApplicationContext()).getScreenWidth()*(0.11));
            firstLayout.getLayoutParams().width=(int)(((AppController)activity.getApplicationContext()).getScreenWidth()*(0.18));
            secondLayout.getLayoutParams().width=(int)(((AppController)activity.getApplicationContext()).getScreenWidth()*(0.18));
            thirdLayout.getLayoutParams().width=(int)(((AppController)activity.getApplicationContext()).getScreenWidth()*(0.18));
        }
        else
        {
            firstImage.getLayoutParams().height=(int)(((AppController)activity.getApplicationContext()).getScreenWidth()*(0.16));
            firstImage.getLayoutParams().width=(int)(((AppController)activity.getApplicationContext()).getScreenWidth()*(0.16));
            secondImage.getLayoutParams().height=(int)(((AppController)activity.getApplicationContext()).getScreenWidth()*(0.16));
            secondImage.getLayoutParams().width=(int)(((AppController)activity.getApplicationContext()).getScreenWidth()*(0.16));
            thirdImage.getLayoutParams().height=(int)(((AppController)activity.getApplicationContext()).getScreenWidth()*(0.16));
            thirdImage.getLayoutParams().width=(int)(((AppController)activity.getApplicationContext()).getScreenWidth()*(0.16));
            firstLayout.getLayoutParams().width=(int)(((AppController)activity.getApplicationContext()).getScreenWidth()*(0.30));
            secondLayout.getLayoutParams().width=(int)(((AppController)activity.getApplicationContext()).getScreenWidth()*(0.30));
            thirdLayout.getLayoutParams().width=(int)(((AppController)activity.getApplicationContext()).getScreenWidth()*(0.30));
        }

        // set font
        blacktype = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
        title.setTypeface(blacktype);
        firstRank.setTypeface(blacktype);
        secondRank.setTypeface(blacktype);
        thirdRank.setTypeface(blacktype);

        // Dark mode turns the title, rank, username and balance texts white, otherwise grayText.
        // The percent labels are left out here because their color is set later from the sign of
        // the gain.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()){
            title.setTextColor(getResources().getColor(R.color.white));
            firstRank.setTextColor(getResources().getColor(R.color.white));
            secondRank.setTextColor(getResources().getColor(R.color.white));
            thirdRank.setTextColor(getResources().getColor(R.color.white));
            firstUsername.setTextColor(getResources().getColor(R.color.white));
            secondUsername.setTextColor(getResources().getColor(R.color.white));
            thirdUsername.setTextColor(getResources().getColor(R.color.white));
            firstCurrency.setTextColor(getResources().getColor(R.color.white));
            secendCurrency.setTextColor(getResources().getColor(R.color.white));
            thirdCurrency.setTextColor(getResources().getColor(R.color.white));

        }else{
            title.setTextColor(getResources().getColor(R.color.grayText));
            firstRank.setTextColor(getResources().getColor(R.color.grayText));
            secondRank.setTextColor(getResources().getColor(R.color.grayText));
            thirdRank.setTextColor(getResources().getColor(R.color.grayText));
            firstUsername.setTextColor(getResources().getColor(R.color.grayText));
            secondUsername.setTextColor(getResources().getColor(R.color.grayText));
            thirdUsername.setTextColor(getResources().getColor(R.color.grayText));
            firstCurrency.setTextColor(getResources().getColor(R.color.grayText));
            secendCurrency.setTextColor(getResources().getColor(R.color.grayText));
            thirdCurrency.setTextColor(getResources().getColor(R.color.grayText));

        }

        // Tapping the header jumps the main screen to bottom tab 1: it scrolls MainActivity's
        // static pager, selects the matching bottom bar tab, then stores the adapter's current
        // fragment in MainActivity.fragment. Those static fields must already be set, and the
        // fragment is read only after the page change has been requested.
        cardTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
                MainActivity.bottomBar.selectTabAtPosition(1);
                MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
            }
        });
        // Entries 0, 1 and 2 fill the first, second and third places in list order; this code does
        // no sorting.
        firstUsername.setText(friends.get(0).getName());
        secondUsername.setText(friends.get(1).getName());
        thirdUsername.setText(friends.get(2).getName());
        firstUsername.setTypeface(blacktype);
        secondUsername.setTypeface(blacktype);
        thirdUsername.setTypeface(blacktype);


        // Balance text joins the Lang.t prefix, the coin value and a trailing "$".
        firstCurrency.setText(Lang.t("موجودی: ", "Balance: ")+friends.get(0).getCoin()+"$");
        secendCurrency.setText(Lang.t("موجودی: ", "Balance: ")+friends.get(1).getCoin()+"$");
        thirdCurrency.setText(Lang.t("موجودی: ", "Balance: ")+friends.get(2).getCoin()+"$");

        // Avatars load only when the image URL is not the literal four-character text "null";
        // otherwise the view keeps whatever the layout gave it. A Java null here would throw
        // NullPointerException from compareTo.
        if(friends.get(0).getImage().compareTo("null")!=0)
            Glide.with(getContext()).load(friends.get(0).getImage()).thumbnail(1).into(firstImage);
        if(friends.get(1).getImage().compareTo("null")!=0)
            Glide.with(getContext()).load(friends.get(1).getImage()).thumbnail(1).into(secondImage);
        if(friends.get(2).getImage().compareTo("null")!=0)
            Glide.with(getContext()).load(friends.get(2).getImage()).thumbnail(1).into(thirdImage);

        // Gains arrive as text and are parsed with Double.parseDouble, so a non-numeric value
        // throws NumberFormatException. Above zero, the raw text is shown with the profit suffix
        // in colorAccent; zero or below shows the absolute value with the loss suffix in goodred.
        // Because the loss branch prints the parsed double, "12.5" shows as 12.5 profit, "-3" as
        // 3.0 loss and "0" as 0.0 loss.
        if(Double.parseDouble(friends.get(0).getGains())>0) {
            firstPercent.setText(friends.get(0).getGains() + Lang.t("% سود", "% profit"));
            firstPercent.setTextColor(getResources().getColor(R.color.colorAccent));
        }
        else {
            firstPercent.setText(Math.abs(Double.parseDouble(friends.get(0).getGains())) + Lang.t("% ضرر", "% loss"));
            firstPercent.setTextColor(getResources().getColor(R.color.goodred));
        }

        // Same sign rule as the first place, applied to entry 1.
        if(Double.parseDouble(friends.get(1).getGains())>0) {
            secondPercent.setText(friends.get(1).getGains() + Lang.t("% سود", "% profit"));
            secondPercent.setTextColor(getResources().getColor(R.color.colorAccent));
        }
        else {
            secondPercent.setText(Math.abs(Double.parseDouble(friends.get(1).getGains())) + Lang.t("% ضرر", "% loss"));
            secondPercent.setTextColor(getResources().getColor(R.color.goodred));
        }

        // Same sign rule again, applied to entry 2.
        if(Double.parseDouble(friends.get(2).getGains())>0) {
            thirdPercent.setText(friends.get(2).getGains() + Lang.t("% سود", "% profit"));
            thirdPercent.setTextColor(getResources().getColor(R.color.colorAccent));
        }
        else {
            thirdPercent.setText(Math.abs(Double.parseDouble(friends.get(2).getGains())) + Lang.t("% ضرر", "% loss"));
            thirdPercent.setTextColor(getResources().getColor(R.color.goodred));
        }

        // When logged in, opens SingleUserLeagueActivity for entry 0. It passes the league id from
        // preferences plus the entry's name, user id, image, gains and coin, and the entry's
        // getId() travels under the "rank" key. Logged-out users get a LoginDialog instead. The
        // login check runs at tap time, so logging in after the card is built is picked up.
        firstLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppController.getInstance().getPrefManger().getLogin()) {
                    Intent toSingle = new Intent(activity, SingleUserLeagueActivity.class);
                    toSingle.putExtra("id", AppController.getInstance().getPrefManger().getLeagueId());
                    toSingle.putExtra("username", friends.get(0).getName());
                    toSingle.putExtra("userId", friends.get(0).getUserId());
                    toSingle.putExtra("userImage", friends.get(0).getImage());

                    toSingle.putExtra("gains", friends.get(0).getGains());
                    toSingle.putExtra("currency", friends.get(0).getCoin());
                    toSingle.putExtra("rank", friends.get(0).getId());
                    activity.startActivity(toSingle);
                }
                else
                {
                    LoginDialog loginDialog=new LoginDialog(activity);
                    loginDialog.show();
                }
            }
        });
        // Same launch-or-login rule as the first place, for entry 1; the extra keys must match
        // what SingleUserLeagueActivity reads.
        secondLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppController.getInstance().getPrefManger().getLogin()) {
                    Intent toSingle = new Intent(activity, SingleUserLeagueActivity.class);
                    toSingle.putExtra("id", AppController.getInstance().getPrefManger().getLeagueId());
                    toSingle.putExtra("username", friends.get(1).getName());
                    toSingle.putExtra("userId", friends.get(1).getUserId());
                    toSingle.putExtra("userImage", friends.get(1).getImage());

                    toSingle.putExtra("gains", friends.get(1).getGains());
                    toSingle.putExtra("currency", friends.get(1).getCoin());
                    toSingle.putExtra("rank", friends.get(1).getId());
                    activity.startActivity(toSingle);
                }
                else
                {
                    LoginDialog loginDialog=new LoginDialog(activity);
                    loginDialog.show();
                }
            }
        });
        // Same launch-or-login rule, for entry 2.
        thirdLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppController.getInstance().getPrefManger().getLogin()) {
                    Intent toSingle = new Intent(activity, SingleUserLeagueActivity.class);
                    toSingle.putExtra("id", AppController.getInstance().getPrefManger().getLeagueId());
                    toSingle.putExtra("username", friends.get(2).getName());
                    toSingle.putExtra("userId", friends.get(2).getUserId());
                    toSingle.putExtra("userImage", friends.get(2).getImage());

                    toSingle.putExtra("gains", friends.get(2).getGains());
                    toSingle.putExtra("currency", friends.get(2).getCoin());
                    toSingle.putExtra("rank", friends.get(2).getId());
                    activity.startActivity(toSingle);
                }
                else
                {
                    LoginDialog loginDialog=new LoginDialog(activity);
                    loginDialog.show();
                }
            }
        });

    }

    /**
     * Only the image argument is used here: a non-empty URL shows the header image and loads it
     * with Glide, and an empty one hides it. A null image, or a titleImage that was never bound
     * (as after the AttributeSet constructor), throws inside the try and is silently ignored.
     */
    public void setTextContent(String title,String subtitle,String image)
    {
        try {
           if(image.compareTo("")!=0)
            {
                titleImage.setVisibility(VISIBLE);
                Glide.with(getContext()).load(image).thumbnail(1).into(titleImage);
            }
           else
               titleImage.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Used for XML inflation. It neither inflates the ranking layout nor runs setupViewItems, so
     * all view fields and friends stay null.
     */
    public LeagueRankingComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Stores the arguments first because setupViewItems, called last, reads activity, titleTxt and
     * friends.
     */
    public LeagueRankingComponent(Context context,Activity activity,String title,ArrayList<Friend> friends) {
        super(context);

        this.activity=activity;
        this.titleTxt=title;
        this.friends=friends;
        LayoutInflater li = LayoutInflater.from(context);
        // Only an exact "fa" picks the Persian branch; any other value uses the league ranking
        // layout as well. The inflated layout must define every id bound in setupViewItems, or the
        // casts yield null and later calls throw.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0)
            li.inflate(R.layout.component_leaguerank, this, true);
        else
            li.inflate(R.layout.component_leaguerank, this, true);

        setupViewItems();
    }

}
