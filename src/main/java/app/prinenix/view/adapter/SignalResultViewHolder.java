/*
 * Binds a group header of an expandable list from one title string holding a name, a percentage
 * and a date separated by "@@", and rotates an arrow when the group opens or closes. The
 * constructor fixes the font and theme colors once per holder, reading the dark-mode preference at
 * creation time, while setGroupTitle recolors only the percentage on each bind. The expand and
 * collapse overrides each start a 300 ms rotation of the arrow in opposite directions.
 */
package app.prinenix.view.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.expandablerecyclerview.models.ExpandableGroup;
import app.prinenix.expandablerecyclerview.viewholders.GroupViewHolder;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class SignalResultViewHolder extends GroupViewHolder {

    private TextView signals,signalText ,percentText ,percent,date;
    private ImageView arrow, icon;

    public SignalResultViewHolder(View itemView) {
        super(itemView);
        signals = itemView.findViewById(R.id.name);
        signalText = itemView.findViewById(R.id.signalText);
        percentText = itemView.findViewById(R.id.percentText);
        percent = itemView.findViewById(R.id.percent);
        date = itemView.findViewById(R.id.date);
        arrow = (ImageView) itemView.findViewById(R.id.list_item_genre_arrow);
        // Loaded once per holder; only the date, percentage and name views get this font, while
        // signalText and percentText keep the layout's.
        Typeface tf = Typeface.createFromAsset(itemView.getContext().getAssets(),
                "fonts/DanaFaNum.ttf");
        date.setTypeface(tf);
        percent.setTypeface(tf);
        signals.setTypeface(tf);

        if (AppController.getInstance().getPrefManger().getIsDarkMode()){
            date.setTextColor(itemView.getResources().getColor(R.color.white));
            signalText.setTextColor(itemView.getResources().getColor(R.color.white));
            percentText.setTextColor(itemView.getResources().getColor(R.color.white));
            signals.setTextColor(itemView.getResources().getColor(R.color.white));

        }else {
            date.setTextColor(itemView.getResources().getColor(R.color.colorPrimary));
            signalText.setTextColor(itemView.getResources().getColor(R.color.grayText2));
            percentText.setTextColor(itemView.getResources().getColor(R.color.grayText2));
            signals.setTextColor(itemView.getResources().getColor(R.color.grayText2));

        }
    }

    public void setGroupTitle(ExpandableGroup group) {
        // Title is "name@@percent@@date"
        String[] split = group.getTitle().split("@@");
        if (split.length > 0) {
            signals.setText("" +  split[0]);

            // Shows at most three fraction digits, so "12.34567" appears as 12.346% under the
            // default half-even rounding; text that does not parse is shown as written with the
            // percent sign appended.
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(3);
            try {
                percent.setText(df.format(Double.parseDouble(split[1])) + "%");
            } catch (Exception e) {
                percent.setText(split[1] + "%");
            }
            // The value is parsed again for coloring: any positive value gets the accent color,
            // while zero, negatives and unparsable text, treated as 0, get the red color.
            double percentValue;
            try {
                percentValue = Double.parseDouble(split[1]);
            } catch (NumberFormatException e) {
                percentValue = 0;
            }
            if (percentValue > 0) {
                percent.setTextColor(itemView.getResources().getColor(R.color.colorAccent2));
            } else {
                percent.setTextColor(itemView.getResources().getColor(R.color.lightreddark));

            }
            try {

                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                    // The date part must match yyyy-MM-dd; it is parsed as midnight UTC of that
                    // day and shown in the Persian calendar as day, month name and year.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                    Date azanDate = simpleDateFormat.parse(split[2]);

                    PersianDate persianDate = new PersianDate(azanDate);
                    PersianDateFormat pdformater2 = new PersianDateFormat("j F Y");
                    date.setText(pdformater2.format(persianDate));

                } else {

                    // On any failure the date view is cleared.
                    date.setText("" + split[2]);
                }


            } catch (Exception e) {
                // Reached on any date parse failure or a title with fewer than three parts,
                // leaving the date view empty.
                date.setText("");
            }
        }
    }

    @Override
    public void expand() {
        animateExpand();
    }

    @Override
    public void collapse() {
        animateCollapse();
    }

    private void animateExpand() {
        // Turns the arrow from 360 to 180 degrees around its center; setFillAfter keeps it at the
        // end angle after the 300 ms run instead of snapping back.
        RotateAnimation rotate =
                new RotateAnimation(360, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.setAnimation(rotate);
    }

    private void animateCollapse() {
        // The reverse turn, 180 back to 360 degrees, so expand and collapse calls alternate the
        // arrow between its two orientations.
        RotateAnimation rotate =
                new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.setAnimation(rotate);
    }

}
