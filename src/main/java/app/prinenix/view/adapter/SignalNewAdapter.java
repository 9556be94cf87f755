/*
 * Binds each SignalDetail in a list to a trade-signal card inflated from signalnew_item:
 * onCreateViewHolder inflates a row, MyViewHolder caches its widgets, and onBindViewHolder fills
 * them for one position. Binding reads the signal's string fields, where the literal text "null"
 * marks a missing value, together with user preferences from AppController such as dark mode,
 * membership, language and per-step sizes. Each price is shown with a number of fraction digits
 * chosen from its magnitude. The live profit or loss compares the current price with a weighted
 * average of the filled entry steps. The step-size fields are adapter state written during each
 * bind and read again later in the same bind, so the order of steps inside onBindViewHolder
 * matters.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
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
import app.prinenix.model.SignalDetail;
import app.prinenix.view.dialog.ShowSignalMessagesDialog;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * Keeps a reference to the caller's list rather than its own copy, so getItemCount and every bind
 * read its current contents; the caller must call a RecyclerView notify method after changing it.
 */
public class SignalNewAdapter extends RecyclerView.Adapter<SignalNewAdapter.MyViewHolder> {

    /**
     * The list passed to a constructor; the position indices RecyclerView hands to
     * onBindViewHolder index straight into it.
     */
    ArrayList<SignalDetail> navDrawerItems;
    ImageLoader imageLoader;
    public boolean showAd = false;
    /**
     * The Activity serves as Glide's lifecycle owner, as the source of assets and resources, and
     * as the context for the messages dialog.
     */
    private Activity mContext;
    String isimage;
    private TagAdapter tagAdapter;
    /**
     * Per-entry weights for the average-entry math, overwritten in every bind from either the
     * futures or the spot preferences, depending on the signal's trade type. They are read again
     * when the average open price is computed later in the same bind, so the trade-type branch has
     * to run before that computation.
     */
    public Float step2Size;
    public Float step3Size;
    public Float step1Size;
    /**
     * Set only by the three-argument constructor; the two-argument one leaves it false.
     */
    public boolean isSpot = false;


    public SignalNewAdapter(Activity mContext, ArrayList<SignalDetail> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    public SignalNewAdapter(Activity mContext, ArrayList<SignalDetail> navDrawerItems, boolean isSpot) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.isSpot = isSpot;
    }

    /**
     * Inflates one card per view holder; attachToRoot is false because RecyclerView adds the view
     * itself, while passing the parent still lets the root layout parameters resolve against it.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.signalnew_item, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Looks up every widget of the card once, when the row is inflated, so later binds only assign
     * values; an id missing from signalnew_item leaves its field null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, statusText, date, descNum, pricenow, side, pair, avgOpen, stoploss, entry1, entry2, entry3
                , target1Price, target2Price, target3Price, target1Text, target2Text, target3Text, entry1Text, entry2Text, entry3Text
                , resultText, level, pricenowText, id, isFree, percent, avgText, stoplossText;
        public ImageView thumbnail, icon, arrow, image, entry1Status, entry2Status, target1Icon, target2Icon, target3Icon,
                entryIcon, entry3Status;
        public RelativeLayout maincontent;
        RelativeLayout firstPart;
        public LinearLayout tagLayout;
        public LinearLayout descLayout;
        public LinearLayout sideLayout, target1, target2, target3, secondPart, resultLayout, levelLayout;
        public LinearLayout isFreeLayout;
        boolean isOpen;
        CardView signalcard;

        public MyViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.date);
            id = (TextView) view.findViewById(R.id.id);
            icon = (ImageView) view.findViewById(R.id.icon);
            pair = (TextView) view.findViewById(R.id.pair);
            side = (TextView) view.findViewById(R.id.side);
            sideLayout = (LinearLayout) view.findViewById(R.id.side_layout);
            pricenow = (TextView) view.findViewById(R.id.pricenow);
            percent = (TextView) view.findViewById(R.id.percent);
            descNum = (TextView) view.findViewById(R.id.desc_num);
            avgOpen = (TextView) view.findViewById(R.id.avg_open);
            stoploss = (TextView) view.findViewById(R.id.stoploss);
            entry1 = (TextView) view.findViewById(R.id.entry1);
            entry2 = (TextView) view.findViewById(R.id.entry2);
            entry3 = (TextView) view.findViewById(R.id.entry3);
            target1Text = (TextView) view.findViewById(R.id.target1Text);
            target2Text = (TextView) view.findViewById(R.id.target2Text);
            target3Text = (TextView) view.findViewById(R.id.target3Text);
            entry1Text = (TextView) view.findViewById(R.id.entry1Text);
            entry2Text = (TextView) view.findViewById(R.id.entry2Text);
            entry3Text = (TextView) view.findViewById(R.id.entry3Text);
            resultText = (TextView) view.findViewById(R.id.resultText);
            entry1Status = (ImageView) view.findViewById(R.id.entry1_status);
            entry2Status = (ImageView) view.findViewById(R.id.entry2_status);
            entry3Status = (ImageView) view.findViewById(R.id.entry3_status);
            target1Price = (TextView) view.findViewById(R.id.target1Price);
            target2Price = (TextView) view.findViewById(R.id.target2Price);
            target3Price = (TextView) view.findViewById(R.id.target3Price);
            target1Icon = (ImageView) view.findViewById(R.id.target1Icon);
            target2Icon = (ImageView) view.findViewById(R.id.target2Icon);
            target3Icon = (ImageView) view.findViewById(R.id.target3Icon);
            entryIcon = (ImageView) view.findViewById(R.id.entryIcon);
            target1 = (LinearLayout) view.findViewById(R.id.target1);
            target2 = (LinearLayout) view.findViewById(R.id.target2);
            target3 = (LinearLayout) view.findViewById(R.id.target3);
            level = (TextView) view.findViewById(R.id.level);
            isFree = (TextView) view.findViewById(R.id.isFree);
            isFreeLayout = (LinearLayout) view.findViewById(R.id.isFreeLayout);
            pricenowText = (TextView) view.findViewById(R.id.pricenowText);
            descLayout = (LinearLayout) view.findViewById(R.id.desc_layout);
            signalcard = (CardView) view.findViewById(R.id.signalcard);
            stoplossText = (TextView) view.findViewById(R.id.stoplossText);
            avgText = (TextView) view.findViewById(R.id.avgText);
            firstPart = (RelativeLayout) view.findViewById(R.id.firstPart);
            secondPart = (LinearLayout) view.findViewById(R.id.secondPart);
            resultLayout = (LinearLayout) view.findViewById(R.id.resultLayout);
            levelLayout = (LinearLayout) view.findViewById(R.id.level_layout);

        }
    }


    /**
     * Fills one card in a fixed order: fonts and icon, status colouring, number formats, then
     * prices and the live percentage inside a try, the comments click handler, the average open
     * price and entry ticks, target styling, theme text colours, and finally the date. Later steps
     * can override visibility set by earlier ones, so the percent label ends up in the state
     * chosen by the try block, not by the status branch.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Both typefaces are loaded from the app's assets on each bind; the bold one is used for
        // prices and the pair, the other for the date and the comment count.
        Typeface typeFace2 = Typeface.createFromAsset(mContext.getAssets(), "fonts/isans_bold.ttf");
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/DanaFaNum.ttf");
        holder.resultText.setTypeface(typeFace2);
        holder.pair.setTypeface(typeFace2);
        holder.entry1.setTypeface(typeFace2);
        holder.entry2.setTypeface(typeFace2);
        holder.entry3.setTypeface(typeFace2);
        holder.target1Price.setTypeface(typeFace2);
        holder.target2Price.setTypeface(typeFace2);
        holder.target3Price.setTypeface(typeFace2);
        holder.pricenow.setTypeface(typeFace2);
        holder.avgOpen.setTypeface(typeFace2);
        holder.stoploss.setTypeface(typeFace2);
        holder.date.setTypeface(typeFace);
        holder.descNum.setTypeface(typeFace);

        // The signal id is shown only when the user preference asks for it; its text is set later
        // in the try block.
        if (AppController.getInstance().getPrefManger().getShowSignalId())
            holder.id.setVisibility(View.VISIBLE);
        else
            holder.id.setVisibility(View.GONE);


        // Icon requests show the gray icon both while loading and on error, and
        // DiskCacheStrategy.ALL keeps both the source data and the decoded resource on disk.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.grayicon)
                .error(R.drawable.grayicon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontTransform();
        // thumbnail(0.7f) first displays a copy at 70% of the target size until the full image
        // arrives; binding Glide to the Activity ties the request to that Activity's lifecycle.
        Glide.with(mContext)
                .load(navDrawerItems.get(position).getIcon())
                .thumbnail(0.7f)
                .apply(requestOptions)
                .into(holder.icon);

        // compareTo is called on the status, so it must be non-null. Only the four exact strings
        // are styled; any other status leaves the result area, alpha and card colour as the row
        // already had them. An active signal gets no result line and full-opacity details, and its
        // percent label is made visible here, though the HOLD checks below may hide it again.
        if (navDrawerItems.get(position).getStatus().compareTo("Active") == 0) {
            holder.resultLayout.setVisibility(View.GONE);
            holder.secondPart.setAlpha(1f);
            holder.percent.setVisibility(View.VISIBLE);
            if (AppController.getInstance().getPrefManger().getIsDarkMode())
                holder.signalcard.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            else
                holder.signalcard.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightestGray));
        } else if (navDrawerItems.get(position).getStatus().compareTo("Inactive") == 0) {
            // Closed without entering: the details are dimmed to 45% and a cancel icon replaces
            // the entry icon. The percent label's visibility is not changed in this branch.
            holder.secondPart.setAlpha(0.45f);
            holder.resultLayout.setVisibility(View.VISIBLE);
            holder.resultText.setText(Lang.t("بدون فعال شدن بسته شد.", "closed without triggering."));
            holder.entryIcon.setImageResource(R.drawable.cancel_round);
            if (AppController.getInstance().getPrefManger().getIsDarkMode())
                holder.signalcard.setCardBackgroundColor(mContext.getResources().getColor(R.color.yellow));
            else
                holder.signalcard.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightestyellow));
        } else if (navDrawerItems.get(position).getStatus().compareTo("Failed") == 0) {
            // Stopped out: the result line places getProfit() unformatted between the two
            // localized fragments. Percent is hidden here, but a step still marked HOLD makes the
            // try block show it again.
            holder.secondPart.setAlpha(0.5f);
            holder.resultLayout.setVisibility(View.VISIBLE);
            holder.percent.setVisibility(View.GONE);
            holder.resultText.setText(Lang.t("با فعال شدن استاپ لاس با ضرر", "stopped out at a loss of") + navDrawerItems.get(position).getProfit() + Lang.t("% بسته شد.", "%."));
            holder.entryIcon.setImageResource(R.drawable.failed_round);
            if (AppController.getInstance().getPrefManger().getIsDarkMode())
                holder.signalcard.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightreddark));
            else
                holder.signalcard.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightred2));
        } else if (navDrawerItems.get(position).getStatus().compareTo("Archived") == 0) {
            // Closed in profit: a success icon is shown. The profit sentence is built only when
            // getProfit() is not the text "null"; otherwise the result line is blanked, so no
            // earlier text stays on a recycled row.
            holder.secondPart.setAlpha(0.5f);
            holder.resultLayout.setVisibility(View.VISIBLE);
            holder.percent.setVisibility(View.GONE);
            holder.entryIcon.setImageResource(R.drawable.success_round);
            if (navDrawerItems.get(position).getProfit().compareTo("null") != 0)
                holder.resultText.setText(Lang.t(" با سود ", " at a profit of ") + navDrawerItems.get(position).getProfit() + Lang.t("% بسته شد.", "%."));
            else
                holder.resultText.setText("");
            if (AppController.getInstance().getPrefManger().getIsDarkMode())
                holder.signalcard.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightgreen2));
            else
                holder.signalcard.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightblue));
        }

        // A member of either the club or VIP does not see the free badge; every other user does.
        if (AppController.getInstance().getPrefManger().getClubMember() || AppController.getInstance().getPrefManger().getVipMember())
            holder.isFreeLayout.setVisibility(View.GONE);
        else
            holder.isFreeLayout.setVisibility(View.VISIBLE);


        // decim is sized by the current price and formats every price on the card except the
        // average open. It uses the device locale's symbols and grouping, so 43250.7 with zero
        // fraction digits reads "43,251" in an English locale.
        DecimalFormat decim = new DecimalFormat();
        // percentFormat rounds to at most two decimals with US symbols because its output is
        // parsed straight back with Double.valueOf; in a locale whose decimal separator is a
        // comma, the formatted text would not parse. For example 12.3456 becomes "12.35" and then
        // the Double 12.35.
        DecimalFormat percentFormat = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
        percentFormat.setMaximumFractionDigits(2);

        // decimSB is sized by the first entry price instead and formats only the average open
        // price.
        DecimalFormat decimSB = new DecimalFormat();

        try {
            // Fraction digits follow step1: above 10 gives 2, between 1 and 10 gives 3, between
            // 0.1 and 1 gives 4, and anything else gives 5. For example, step1 0.25 yields 4
            // digits, so an average of 0.253456 shows as 0.2535.
            if (Double.valueOf(navDrawerItems.get(position).getStep1()) > 10.000d) {
                decimSB.setMaximumFractionDigits(2);
            } else if (Double.valueOf(navDrawerItems.get(position).getStep1()) < 10.000d && Double.valueOf(navDrawerItems.get(position).getStep1()) > 1.000d) {
                decimSB.setMaximumFractionDigits(3);
            } else if (Double.valueOf(navDrawerItems.get(position).getStep1()) < 1.000d && Double.valueOf(navDrawerItems.get(position).getStep1()) > 0.100d) {
                decimSB.setMaximumFractionDigits(4);
            } else {
                decimSB.setMaximumFractionDigits(5);
            }
        } catch (Exception e) {
            // A step1 that does not parse, such as the text "null", throws NumberFormatException
            // and falls back to 2 digits.
            decimSB.setMaximumFractionDigits(2);
        }

        // The current price is parsed outside any try block, so it has to be numeric text here;
        // its magnitude sets decim's precision just below.
        Double price = Double.valueOf(navDrawerItems.get(position).getCurrentPrice());

        // Thresholds: 1000 and up shows whole numbers, 10 to under 1000 shows 2 digits, 1 to under
        // 10 shows 3, 0.1 to under 1 shows 4, and anything smaller, including zero and negatives,
        // shows 5. A price of 0.0345 therefore reads $0.0345.
        if (price >= 1000) {
            decim.setMaximumFractionDigits(0);
        } else if (price >= 10.0000d && price < 1000.000d) {
            decim.setMaximumFractionDigits(2);
        } else if (price >= 1.0000d && price < 10.000d) {
            decim.setMaximumFractionDigits(3);
        } else if (price >= 0.1000d && price < 1.0000d) {
            decim.setMaximumFractionDigits(4);
        } else {
            decim.setMaximumFractionDigits(5);
        }

        try {
            // Parsed first in the try, so a non-numeric step1 jumps straight to the catch before
            // any text in this block is assigned. step1Price is also the base of every average
            // computed below.
            Double step1Price = Double.valueOf(navDrawerItems.get(position).getStep1());

            holder.pricenow.setText("$" + decim.format(price));
            // Each optional price holds the text "null" when absent and then shows as "---". Every
            // present price goes through decim, so entries, targets and the stop loss share the
            // precision of the current price.
            if (navDrawerItems.get(position).getStep1().compareTo("null") == 0)
                holder.entry1.setText("---");
            else
                holder.entry1.setText("$" + decim.format(Double.valueOf(navDrawerItems.get(position).getStep1())));
            if (navDrawerItems.get(position).getStep2().compareTo("null") == 0)
                holder.entry2.setText("---");
            else
                holder.entry2.setText("$" + decim.format(Double.valueOf(navDrawerItems.get(position).getStep2())));
            if (navDrawerItems.get(position).getStep3().compareTo("null") == 0)
                holder.entry3.setText("---");
            else
                holder.entry3.setText("$" + decim.format(Double.valueOf(navDrawerItems.get(position).getStep3())));
            // An exit percent of exactly "100" means a single full exit. Only the middle target
            // slot stays visible, relabelled Exit and showing exit price 1. The other two slots
            // become INVISIBLE rather than GONE, so they keep their space and the row layout does
            // not shift.
            if (navDrawerItems.get(position).getExitPercent1().compareTo("100") == 0) {
                holder.target1.setVisibility(View.INVISIBLE);
                holder.target2.setVisibility(View.VISIBLE);
                holder.target3.setVisibility(View.INVISIBLE);
                holder.target2Text.setText(Lang.t("نقطه خروج:", "Exit:"));
                if (navDrawerItems.get(position).getExitPrice1().compareTo("null") == 0) {
                    holder.target2Price.setText("---");
                } else
                    holder.target2Price.setText("$" + decim.format(Double.valueOf(navDrawerItems.get(position).getExitPrice1())));
            } else {
                // Otherwise all three targets show their own labels and prices. Target 2's label
                // and icon are set back explicitly because a recycled row may still carry the
                // single-exit state.
                holder.target1.setVisibility(View.VISIBLE);
                holder.target2.setVisibility(View.VISIBLE);
                holder.target3.setVisibility(View.VISIBLE);
                holder.target2Icon.setVisibility(View.VISIBLE);
                holder.target2Text.setText(Lang.t("تارگت 2:", "Target 2:"));
                if (navDrawerItems.get(position).getExitPrice1().compareTo("null") == 0) {
                    holder.target1Price.setText("---");
                } else
                    holder.target1Price.setText("$" + decim.format(Double.valueOf(navDrawerItems.get(position).getExitPrice1())));
                if (navDrawerItems.get(position).getExitPrice2().compareTo("null") == 0) {
                    holder.target2Price.setText("---");
                } else
                    holder.target2Price.setText("$" + decim.format(Double.valueOf(navDrawerItems.get(position).getExitPrice2())));
                if (navDrawerItems.get(position).getExitPrice3().compareTo("null") == 0) {
                    holder.target3Price.setText("---");
                } else
                    holder.target3Price.setText("$" + decim.format(Double.valueOf(navDrawerItems.get(position).getExitPrice3())));
            }
            if (navDrawerItems.get(position).getStopLoss().compareTo("null") == 0)
                holder.stoploss.setText("---");
            else
                holder.stoploss.setText("$" + decim.format(Double.valueOf(navDrawerItems.get(position).getStopLoss())));
            // The badge shows the number of comments, so getComments() must be non-null; the same
            // list is handed to the dialog on click.
            holder.descNum.setText("" + navDrawerItems.get(position).getComments().size());
            holder.pair.setText(navDrawerItems.get(position).getSymbol());
            holder.id.setText("ID:" + navDrawerItems.get(position).getId());

            // Only the exact trade type "Future" uses the futures step weights and shows the
            // direction with leverage; for example, side "Short" with leverage "10" reads "Short
            // 10X", while an empty leverage shows the side alone. Every other trade type uses the
            // spot weights and is labelled Spot.
            if (navDrawerItems.get(position).getTradeType().compareTo("Future") == 0) {
                step1Size = AppController.getInstance().getPrefManger().getStep1Percent();
                step2Size = AppController.getInstance().getPrefManger().getStep2Percent();
                step3Size = AppController.getInstance().getPrefManger().getStep3Percent();
                if (navDrawerItems.get(position).getLeverage().compareTo("") == 0)
                    holder.side.setText(navDrawerItems.get(position).getSide());
                else
                    holder.side.setText(navDrawerItems.get(position).getSide() + " " + navDrawerItems.get(position).getLeverage() + "X");
            } else {
                step1Size = AppController.getInstance().getPrefManger().getStep1SpotPercent();
                step2Size = AppController.getInstance().getPrefManger().getStep2SpotPercent();
                step3Size = AppController.getInstance().getPrefManger().getStep3SpotPercent();
                holder.side.setText("Spot");
            }
            if (navDrawerItems.get(position).getLevel().compareTo("") == 0)  // not filled value
                holder.levelLayout.setVisibility(View.GONE);
            else {
                holder.levelLayout.setVisibility(View.VISIBLE);
                // The four tier names all map to the short-term label. An unrecognized non-empty
                // level keeps the layout visible but sets no new text.
                if (navDrawerItems.get(position).getLevel().compareTo("bronze") == 0 ||
                        navDrawerItems.get(position).getLevel().compareTo("silver") == 0 ||
                        navDrawerItems.get(position).getLevel().compareTo("gold") == 0 ||
                        navDrawerItems.get(position).getLevel().compareTo("platinum") == 0) {
                    holder.level.setText(Lang.t("کوتاه مدت", "Short term"));
                } else if (navDrawerItems.get(position).getLevel().compareTo("midterm") == 0) {
                    holder.level.setText(Lang.t("میان مدت", "Mid term"));
                } else if (navDrawerItems.get(position).getLevel().compareTo("longterm") == 0) {
                    holder.level.setText(Lang.t("بلند مدت", "Long term"));
                }
            }


            // A signal counts as short when its side is not "Long" and its trade type is not
            // "Spot". Short signals negate the price change and get the red side badge; all others
            // get the accent badge in the else branch.
            if (navDrawerItems.get(position).getSide().compareTo("Long") != 0 && navDrawerItems.get(position).getTradeType().compareTo("Spot") != 0) {
                // The deepest step whose status is HOLD decides which entries are averaged: step 3
                // averages all three, step 2 the first two, step 1 only the first. Only HOLD
                // counts here, unlike the average open price further down, which also accepts
                // SUCCESS. A HOLD step whose price is "null" fails to parse and ends in the catch.
                if (navDrawerItems.get(position).getStep3Status().compareTo("HOLD") == 0) {
                    Double step3Price = Double.valueOf(navDrawerItems.get(position).getStep3());
                    Double step2Price = Double.valueOf(navDrawerItems.get(position).getStep2());
                    // Weighted average with the preference step sizes as weights. With weights 30,
                    // 30 and 40 and entries 100, 95 and 90: (90·40 + 95·30 + 100·30) / 100 = 94.5.
                    Double avg = ((step3Price * step3Size) + (step2Price * step2Size) + (step1Price * step1Size)) / (step1Size + step2Size + step3Size);
                    // For a short, a falling price is profit. With an average of 94.5 and a price
                    // of 90, -100·(-4.5/94.5) ≈ 4.7619, which is formatted and parsed back as
                    // 4.76.
                    Double percent = Double.valueOf(percentFormat.format(-100 * ((price - avg) / avg)));
                    if (navDrawerItems.get(position).getLeverage().compareTo("") != 0) {
                        // Leverage multiplies the already rounded percent, and the result is
                        // rounded again, so leverage "10" turns 4.76 into 47.6. A leverage string
                        // that is not an integer makes parseInt throw and lands in the catch.
                        percent = Double.valueOf(percentFormat.format(percent * Integer.parseInt(navDrawerItems.get(position).getLeverage())));
                    }
                    holder.percent.setVisibility(View.VISIBLE);
                    // Strictly positive values read as profit in the accent colour. Zero and below
                    // have their sign flipped and read as loss in red.
                    if (percent > 0) {
                        holder.percent.setText(percent + Lang.t("% سود", "% profit"));
                        holder.percent.setTextColor(mContext.getResources().getColor(R.color.colorAccentDark));
                    } else {
                        holder.percent.setText(percent * -1 + Lang.t("% ضرر", "% loss"));
                        holder.percent.setTextColor(mContext.getResources().getColor(R.color.goodred2));
                    }
                } else if (navDrawerItems.get(position).getStep2Status().compareTo("HOLD") == 0) {
                    Double step2Price = Double.valueOf(navDrawerItems.get(position).getStep2());
                    // Two-step weighted average; with equal weights, entries 100 and 80 average to
                    // 90.
                    Double avg = ((step2Price * step2Size) + (step1Price * step1Size)) / (step1Size + step2Size);
                    Double percent = Double.valueOf(percentFormat.format(-100 * ((price - avg) / avg)));
                    if (navDrawerItems.get(position).getLeverage().compareTo("") != 0) {
                        percent = Double.valueOf(percentFormat.format(percent * Integer.parseInt(navDrawerItems.get(position).getLeverage())));
                    }
                    holder.percent.setVisibility(View.VISIBLE);
                    if (percent > 0) {
                        holder.percent.setText(percent + Lang.t("% سود", "% profit"));
                        holder.percent.setTextColor(mContext.getResources().getColor(R.color.colorAccentDark));
                    } else {
                        holder.percent.setText(percent * -1 + Lang.t("% ضرر", "% loss"));
                        holder.percent.setTextColor(mContext.getResources().getColor(R.color.goodred2));
                    }
                } else if (navDrawerItems.get(position).getStep1Status().compareTo("HOLD") == 0) {
                    // With a single filled entry the weight cancels out, so the average equals
                    // step1Price.
                    Double avg = ((step1Price * step1Size)) / step1Size;
                    Double percent = Double.valueOf(percentFormat.format(-100 * ((price - avg) / avg)));
                    if (navDrawerItems.get(position).getLeverage().compareTo("") != 0) {
                        percent = Double.valueOf(percentFormat.format(percent * Integer.parseInt(navDrawerItems.get(position).getLeverage())));
                    }
                    holder.percent.setVisibility(View.VISIBLE);
                    if (percent > 0) {
                        holder.percent.setText(percent + Lang.t("% سود", "% profit"));
                        holder.percent.setTextColor(mContext.getResources().getColor(R.color.colorAccentDark));
                    } else {
                        holder.percent.setText(percent * -1 + Lang.t("% ضرر", "% loss"));
                        holder.percent.setTextColor(mContext.getResources().getColor(R.color.goodred2));
                    }
                } else {
                    // No step is HOLD, so there is no open position to measure and the label is
                    // hidden.
                    holder.percent.setVisibility(View.GONE);
                }
                holder.sideLayout.setBackgroundResource(R.drawable.card_red);
            } else {
                // Long or spot signals use the same step selection and weighting as the short
                // branch, but without the sign flip, so a rising price is profit.
                holder.sideLayout.setBackgroundResource(R.drawable.card_accent_dark);
                if (navDrawerItems.get(position).getStep3Status().compareTo("HOLD") == 0) {
                    Double step3Price = Double.valueOf(navDrawerItems.get(position).getStep3());
                    Double step2Price = Double.valueOf(navDrawerItems.get(position).getStep2());
                    Double avg = ((step3Price * step3Size) + (step2Price * step2Size) + (step1Price * step1Size)) / (step1Size + step2Size + step3Size);

                    Double percent = Double.valueOf(percentFormat.format(100 * ((price - avg) / avg)));
                    if (navDrawerItems.get(position).getLeverage().compareTo("") != 0) {
                        percent = Double.valueOf(percentFormat.format(percent * Integer.parseInt(navDrawerItems.get(position).getLeverage())));
                    }
                    holder.percent.setVisibility(View.VISIBLE);
                    if (percent > 0) {
                        holder.percent.setText(percent + Lang.t("% سود", "% profit"));
                        holder.percent.setTextColor(mContext.getResources().getColor(R.color.colorAccentDark));
                    } else {
                        holder.percent.setText(percent * -1 + Lang.t("% ضرر", "% loss"));
                        holder.percent.setTextColor(mContext.getResources().getColor(R.color.goodred2));
                    }
                } else if (navDrawerItems.get(position).getStep2Status().compareTo("HOLD") == 0) {
                    Double step2Price = Double.valueOf(navDrawerItems.get(position).getStep2());
                    Double avg = ((step2Price * step2Size) + (step1Price * step1Size)) / (step1Size + step2Size);
                    // Example: entries 100 and 80 at equal weights average 90, and a price of 99
                    // gives 100·9/90 = 10, shown as "10.0% profit" because the parsed-back Double
                    // prints with one decimal.
                    Double percent = Double.valueOf(percentFormat.format(100 * ((price - avg) / avg)));
                    if (navDrawerItems.get(position).getLeverage().compareTo("") != 0) {
                        percent = Double.valueOf(percentFormat.format(percent * Integer.parseInt(navDrawerItems.get(position).getLeverage())));
                    }
                    holder.percent.setVisibility(View.VISIBLE);
                    if (percent > 0) {
                        holder.percent.setText(percent + Lang.t("% سود", "% profit"));
                        holder.percent.setTextColor(mContext.getResources().getColor(R.color.colorAccentDark));
                    } else {
                        holder.percent.setText(percent * -1 + Lang.t("% ضرر", "% loss"));
                        holder.percent.setTextColor(mContext.getResources().getColor(R.color.goodred2));
                    }
                } else if (navDrawerItems.get(position).getStep1Status().compareTo("HOLD") == 0) {
                    holder.percent.setVisibility(View.VISIBLE);
                    Double avg = ((step1Price * step1Size)) / step1Size;
                    Double percent = Double.valueOf(percentFormat.format(100 * ((price - avg) / avg)));
                    if (navDrawerItems.get(position).getLeverage().compareTo("") != 0) {
                        percent = Double.valueOf(percentFormat.format(percent * Integer.parseInt(navDrawerItems.get(position).getLeverage())));
                    }
                    if (percent > 0) {
                        holder.percent.setText(percent + Lang.t("% سود", "% profit"));
                        holder.percent.setTextColor(mContext.getResources().getColor(R.color.colorAccentDark));
                    } else {
                        holder.percent.setText(percent * -1 + Lang.t("% ضرر", "% loss"));
                        holder.percent.setTextColor(mContext.getResources().getColor(R.color.goodred2));
                    }
                } else {
                    holder.percent.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Any parse failure in the block ends here, for example a HOLD step whose price is
            // "null" or a non-numeric leverage. The percent label then shows "---" and is made
            // visible, whatever the status branch chose.
            holder.percent.setVisibility(View.VISIBLE);
            holder.percent.setText("---");
        }

        // The click handler uses the position from this bind and opens the messages dialog with
        // that signal's comment list and symbol.
        holder.descLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSignalMessagesDialog dialog = new ShowSignalMessagesDialog(mContext,
                        navDrawerItems.get(position).getComments(),navDrawerItems.get(position).getSymbol());
                dialog.show();
            }
        });

        // These parses run outside any try block, so a step 3 or step 2 of "null" is kept as NaN
        // instead of being parsed.
        Double step3Price = navDrawerItems.get(position).getStep3().compareTo("null") == 0 ? Double.NaN : Double.valueOf(navDrawerItems.get(position).getStep3());
        Double step2Price = navDrawerItems.get(position).getStep2().compareTo("null") == 0 ? Double.NaN : Double.valueOf(navDrawerItems.get(position).getStep2());
        // step1 has no "null" guard, so it must be numeric at this point.
        Double step1Price = Double.valueOf(navDrawerItems.get(position).getStep1());
        Double avgOpen;

        // Entry ticks and the average open price treat a step marked SUCCESS the same as HOLD. The
        // weights are the step-size fields set by the trade-type branch in the try block above.
        if (navDrawerItems.get(position).getStep3Status().compareTo("HOLD") == 0 ||
                navDrawerItems.get(position).getStep3Status().compareTo("SUCCESS") == 0) {
            holder.entry3Status.setImageResource(R.drawable.tick_circle);
            holder.entry2Status.setImageResource(R.drawable.tick_circle);
            holder.entry1Status.setImageResource(R.drawable.tick_circle);
            // A step 3 or step 2 kept as NaN makes the whole average NaN, and DecimalFormat prints
            // NaN with the locale's NaN symbol.
            avgOpen = ((step3Price * step3Size) + (step2Price * step2Size) + (step1Price * step1Size)) / (step1Size + step2Size + step3Size);
            holder.avgOpen.setText("$" + decimSB.format(avgOpen));
        } else if (navDrawerItems.get(position).getStep2Status().compareTo("HOLD") == 0 ||
                navDrawerItems.get(position).getStep2Status().compareTo("SUCCESS") == 0) {
            // Step 2 filled: the first two entries are ticked, the third shows loading, and step 3
            // is left out of the average.
            holder.entry3Status.setImageResource(R.drawable.loading);
            holder.entry2Status.setImageResource(R.drawable.tick_circle);
            holder.entry1Status.setImageResource(R.drawable.tick_circle);
            avgOpen = ((step2Price * step2Size) + (step1Price * step1Size)) / (step1Size + step2Size);
            holder.avgOpen.setText("$" + decimSB.format(avgOpen));
        } else if (navDrawerItems.get(position).getStep1Status().compareTo("HOLD") == 0 ||
                navDrawerItems.get(position).getStep1Status().compareTo("SUCCESS") == 0) {
            // Only step 1 filled: its own price is the average, formatted with decimSB's
            // precision.
            holder.entry3Status.setImageResource(R.drawable.loading);
            holder.entry2Status.setImageResource(R.drawable.loading);
            holder.entry1Status.setImageResource(R.drawable.tick_circle);
            avgOpen = ((step1Price * step1Size)) / step1Size;
            holder.avgOpen.setText("$" + decimSB.format(avgOpen));
        } else {
            // No step filled: the average field shows the localized awaiting-entry label, and all
            // three entries show loading.
            holder.avgOpen.setText(Lang.t("در انتظار ورود", "Awaiting entry"));
            holder.entry1Status.setImageResource(R.drawable.loading);
            holder.entry3Status.setImageResource(R.drawable.loading);
            holder.entry2Status.setImageResource(R.drawable.loading);
        }

        // An exit counts as pending when its status is "ACTIVE" or the text "null"; it then gets
        // the light card, a loading icon and gray text. Any other status counts as reached and
        // gets the dark card, a check icon and white text. The same rule is repeated for targets 2
        // and 3, so all three blocks must change together.
        if (navDrawerItems.get(position).getExit1Status().compareTo("ACTIVE") == 0 ||
                navDrawerItems.get(position).getExit1Status().compareTo("null") == 0) {
            holder.target1.setBackgroundResource(R.drawable.card_accent);
            holder.target1Icon.setImageResource(R.drawable.loading);
            holder.target1Text.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.target1Price.setTextColor(mContext.getResources().getColor(R.color.grayText2));
        } else {
            holder.target1.setBackgroundResource(R.drawable.card_accent_dark);
            holder.target1Icon.setImageResource(R.drawable.ic_check_white_24dp);
            holder.target1Text.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.target1Price.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        if (navDrawerItems.get(position).getExit2Status().compareTo("ACTIVE") == 0 ||
                navDrawerItems.get(position).getExit2Status().compareTo("null") == 0) {
            holder.target2.setBackgroundResource(R.drawable.card_accent);
            holder.target2Icon.setImageResource(R.drawable.loading);
            holder.target2Text.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.target2Price.setTextColor(mContext.getResources().getColor(R.color.grayText2));
        } else {
            holder.target2.setBackgroundResource(R.drawable.card_accent_dark);
            holder.target2Icon.setImageResource(R.drawable.ic_check_white_24dp);
            holder.target2Text.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.target2Price.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        if (navDrawerItems.get(position).getExit3Status().compareTo("ACTIVE") == 0 ||
                navDrawerItems.get(position).getExit3Status().compareTo("null") == 0) {
            holder.target3.setBackgroundResource(R.drawable.card_accent);
            holder.target3Icon.setImageResource(R.drawable.loading);
            holder.target3Text.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.target3Price.setTextColor(mContext.getResources().getColor(R.color.grayText2));
        } else {
            holder.target3.setBackgroundResource(R.drawable.card_accent_dark);
            holder.target3Icon.setImageResource(R.drawable.ic_check_white_24dp);
            holder.target3Text.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.target3Price.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        // Text colours are set on every bind from the current dark-mode preference, so a recycled
        // row always matches it; the Active branch above applies the same preference to the card
        // background.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.pair.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.id.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.date.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.pricenow.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.pricenowText.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.avgText.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.avgOpen.setTextColor(mContext.getResources().getColor(R.color.white));

            holder.entry1Text.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.entry2Text.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.entry3Text.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.resultText.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.entry1.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.entry2.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.entry3.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.stoplossText.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.stoploss.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.pair.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.id.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.date.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.pricenow.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.pricenowText.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.avgText.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.avgOpen.setTextColor(mContext.getResources().getColor(R.color.grayText2));

            holder.entry1Text.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.entry2Text.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.entry3Text.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.resultText.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.entry1.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.entry2.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.entry3.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.stoplossText.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.stoploss.setTextColor(mContext.getResources().getColor(R.color.grayText2));
        }

        // Any failure while formatting the date is swallowed, which leaves the date text
        // unchanged.
        try {
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                // For the "fa" language the timestamp is read as UTC with a yyyy-MM-dd'T'HH:mm
                // pattern. DateFormat.parse reads from the start of the string and ignores any
                // trailing seconds or offset.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = sdf.parse(navDrawerItems.get(position).getDate());
                // The parsed instant is converted to the Persian calendar and printed with the
                // library pattern "j F Y H:i".
                PersianDate pdate = new PersianDate(date);
                PersianDateFormat pdformater1 = new PersianDateFormat("j F Y H:i");
                holder.date.setText(pdformater1.format(pdate));

            } else {
                // Other languages show only the text before the first T, so the time part is
                // dropped; a value that contains no T is shown whole.
                String[] date=navDrawerItems.get(position).getDate().split("T");
                holder.date.setText(""+date[0]);
            }

        } catch (Exception e) {
        }

    }

    /**
     * Reads the size of the shared list directly, so it reflects changes the caller has made to
     * that list.
     */
    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }
}
