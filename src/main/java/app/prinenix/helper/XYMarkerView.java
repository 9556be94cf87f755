/*
 * Builds the tooltip text for a highlighted point on an MPAndroidChart line-style chart. The
 * entry's x value indexes the date labels in xVal, and its y value is the price shown.
 * refreshContent picks fraction digits from the price size, then parses the label with a pattern
 * chosen by days. When the app language is "fa" it converts the label to a Persian-calendar date,
 * and it lays the text out by the stored currency setting. getOffset places the marker above and
 * to the left of the point.
 */
package app.prinenix.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.app.AppController;

import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class XYMarkerView extends MarkerView implements IMarker {

    /**
     * Date labels, one per chart x index.
     */
    private final ArrayList<String> xVal;
    private TextView tvContent;
    private Typeface fatype;
    private MPPointF mOffset;
    /**
     * Rebuilt on every refreshContent so digit limits never carry over between highlights.
     */
    DecimalFormat df;
    /**
     * Range key that picks the label pattern; "1" when the three-argument constructor is used.
     */
    String days = "1";
    String dateShow;

    public XYMarkerView(Context context, int layoutResource, ArrayList<String> xVal) {
        super(context, layoutResource);
        // this markerview only displays a textview
        this.xVal = xVal;

        Log.d("XYMarkerView", "Constructor called");
        // Requires a TextView with id tvContent in the layout, or setTypeface throws on null.
        tvContent = (TextView) findViewById(R.id.tvContent);
        fatype = Typeface.createFromAsset(context.getAssets(), "fonts/isans.ttf");
        tvContent.setTypeface(fatype);

    }

    public XYMarkerView(Context context, int layoutResource, ArrayList<String> xVal, String days) {
        super(context, layoutResource);
        // this markerview only displays a textview
        this.xVal = xVal;
        this.days = days;
        Log.d("XYMarkerView", "Constructor called");
        tvContent = (TextView) findViewById(R.id.tvContent);
        fatype = Typeface.createFromAsset(context.getAssets(), "fonts/isans.ttf");
        tvContent.setTypeface(fatype);

    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        df = new DecimalFormat();
        // The truncated entry x selects the label; for example, x 7.0 reads xVal.get(7).
        int index = (int) e.getX();
        // Fraction digits grow as the price shrinks; for example, 3.14159265 gets 3 digits and
        // shows as 3.142.
        if (e.getY() > 100) {
            df.setMaximumFractionDigits(2);
        } else if (e.getY() < 100 && e.getY() > 1) {
            df.setMaximumFractionDigits(3);

        } else if (e.getY() < 1 && e.getY() > .01) {
            df.setMaximumFractionDigits(4);

        } else if (e.getY() < .01 && e.getY() > .001) {
            df.setMaximumFractionDigits(5);

        } else if (e.getY() < .001 && e.getY() > .0001) {
            df.setMaximumFractionDigits(6);

        } else if (e.getY() < .0001 && e.getY() > .00001) {
            df.setMaximumFractionDigits(7);

        } else if (e.getY() < .0001 && e.getY() > .000001) {
            df.setMaximumFractionDigits(8);

        } else {
            df.setMaximumFractionDigits(9);
        }


        SimpleDateFormat sdf;
        PersianDate pDate;
        PersianDateFormat pDateFormat;
        try {
            // Defaults kept when days matches none of the keys below.
            sdf = new SimpleDateFormat("MM-dd HH:mm");
            pDateFormat = new PersianDateFormat("j F H:i");

            if (days.compareTo("1") == 0) {
                sdf = new SimpleDateFormat("MM-dd HH:mm");
                pDateFormat = new PersianDateFormat("j F H:i");
            } else if (days.compareTo("7") == 0) {
                sdf = new SimpleDateFormat("MM-dd HH:mm");
                pDateFormat = new PersianDateFormat("j F H:i");
            } else if (days.compareTo("30") == 0) {
                sdf = new SimpleDateFormat("MM-dd HH:mm");
                pDateFormat = new PersianDateFormat("j F H:i");
            } else if (days.compareTo("90") == 0) {
                // Keys 90, 365 and max expect labels that include a year.
                sdf = new SimpleDateFormat("yyy-MM-dd");
                pDateFormat = new PersianDateFormat("j F Y");
            } else if (days.compareTo("365") == 0) {
                sdf = new SimpleDateFormat("yyy-MM-dd");
                pDateFormat = new PersianDateFormat("j F Y");
            } else if (days.compareTo("max") == 0) {
                sdf = new SimpleDateFormat("yyy-MM-dd");
                pDateFormat = new PersianDateFormat("j F Y");
            }
            Date d = null;
            if (sdf.toPattern().indexOf('y') < 0) {
                // Labels without a year take the year that puts them closest to now.
                int year = Calendar.getInstance().get(Calendar.YEAR);
                long now = System.currentTimeMillis();
                SimpleDateFormat ysdf = new SimpleDateFormat("yyyy-" + sdf.toPattern());
                // Each of last, this and next year is tried; for example, on 5 January 2024 the
                // label "12-30 10:00" yields 2023-12-30, six days away, which beats 2024 and 2025.
                for (int y = year - 1; y <= year + 1; y++) {
                    Date c = ysdf.parse(y + "-" + xVal.get(index));
                    // The strict comparison keeps the earlier year on a tie.
                    if (d == null || Math.abs(c.getTime() - now) < Math.abs(d.getTime() - now)) {
                        d = c;
                    }
                }
            } else {
                d = sdf.parse(xVal.get(index));
            }
            pDate = new PersianDate(d);
            // Only the fa language shows the Persian-calendar date; other languages show the label
            // unchanged.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                this.dateShow = pDateFormat.format(pDate);
            } else {
                this.dateShow = xVal.get(index);
            }

        } catch (Exception eee) {
            // Any parse failure, including one inside the year loop, falls back to the raw label.
            this.dateShow = xVal.get(index);
        }


        String text = "";
        // A currency key other than usd, btc, eth or irr leaves the marker text empty.
        if (AppController.getInstance().getPrefManger().getSingleCryptoCurrency().compareTo("usd") == 0) {
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                // In Persian the price comes first, then the into string, with the date on the
                // next line.
                text = "$" + df.format(e.getY()) + " " + getContext().getString(R.string.into) + "\n" + dateShow;
            } else {
                text = "$" + df.format(e.getY()) + " in " + "\n" + dateShow;
            }
        } else if (AppController.getInstance().getPrefManger().getSingleCryptoCurrency().compareTo("btc") == 0) {
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                text = "฿" + df.format(e.getY()) + "\n" + getContext().getString(R.string.into) + dateShow;
            } else {
                text = "฿" + df.format(e.getY()) + "\n in " + dateShow;
            }
        } else if (AppController.getInstance().getPrefManger().getSingleCryptoCurrency().compareTo("eth") == 0) {
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                text = "Ξ" + df.format(e.getY()) + "\n" + getContext().getString(R.string.into) + dateShow;
            } else {
                text = "Ξ" + df.format(e.getY()) + "\n in " + dateShow;
            }
        } else if (AppController.getInstance().getPrefManger().getSingleCryptoCurrency().compareTo("irr") == 0) {
            // irr uses one layout for every language, with the unit text passed through Lang.t.
            text = df.format(e.getY()) + Lang.t(" تومان ", " IRT ") + "\n" + getContext().getString(R.string.into) + dateShow;
        }
        tvContent.setText(text);

        // Must follow setText because MarkerView's refreshContent measures and lays out the view
        // to fit the new text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        if (mOffset == null) {
            // Centres the marker 60 px left of the point and lifts it its height plus 60 px; for
            // example, a 200 by 100 view gets (-160, -160). The value is fixed after the first
            // call.
            mOffset = new MPPointF(-(getWidth() / 2) - 60, -getHeight() - 60);
        }
        return mOffset;
    }


}
