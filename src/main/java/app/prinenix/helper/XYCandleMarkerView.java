/*
 * Builds the tooltip text shown when a point on an MPAndroidChart candle chart is highlighted. The
 * chart calls refreshContent with the highlighted entry. The entry's x value becomes an index into
 * both the date labels in xVal and the candles in cVal, so both lists must follow the entries' x
 * order. The price gets more fraction digits the smaller it is. The label is parsed with a pattern
 * chosen by days and shown as a Persian-calendar date when the app language is "fa". The text
 * layout depends on the stored currency setting, and getOffset places the marker up and to the
 * left of the point.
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
import com.github.mikephil.charting.data.CandleEntry;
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

public class XYCandleMarkerView extends MarkerView implements IMarker {

    /**
     * Date labels, one per chart x index, either shown raw or parsed in refreshContent.
     */
    private final ArrayList<String> xVal;
    /**
     * Candles in the same index order as xVal; only the Persian usd text reads them.
     */
    private final ArrayList<CandleEntry> cVal;
    private TextView tvContent;
    private Typeface fatype;
    /**
     * Computed on the first getOffset call and kept from then on.
     */
    private MPPointF mOffset;
    /**
     * Replaced with a fresh formatter on every refreshContent, so no digit limit carries over from
     * an earlier highlight.
     */
    DecimalFormat df;
    /**
     * Range key that picks the label pattern; the first constructor keeps "1", which means labels
     * with no year.
     */
    String days = "1";
    /**
     * Date text built by the latest refreshContent, or the raw label when conversion is skipped or
     * fails.
     */
    String dateShow;

    public XYCandleMarkerView(Context context, int layoutResource, ArrayList<String> xVal, ArrayList<CandleEntry> cVal) {
        super(context, layoutResource);
        // this markerview only displays a textview
        this.xVal = xVal;
        this.cVal = cVal;
        Log.d("XYMarkerView", "Constructor called");
        // The layout must contain a TextView with id tvContent; otherwise findViewById returns
        // null and setTypeface throws.
        tvContent = (TextView) findViewById(R.id.tvContent);
        fatype = Typeface.createFromAsset(context.getAssets(), "fonts/isans.ttf");
        tvContent.setTypeface(fatype);


    }

    public XYCandleMarkerView(Context context, int layoutResource, ArrayList<String> xVal, ArrayList<CandleEntry> cVal , String days) {
        super(context, layoutResource);
        // this markerview only displays a textview
        this.xVal = xVal;
        this.cVal = cVal;
        // Only "1", "7", "30", "90", "365" and "max" change the pattern; any other value keeps the
        // month-day-time default.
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
        // Entry x is truncated to an index; for example, x 12.0 reads xVal.get(12) and
        // cVal.get(12).
        int index = (int) e.getX();
        // Smaller prices get more fraction digits so their significant digits stay visible; for
        // example, 250.12345 shows as 250.12 and 0.0512345 as 0.0512.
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
                // Longer ranges use labels that carry a year, and the Persian date drops the time.
                sdf = new SimpleDateFormat("yyy-MM-dd");
                pDateFormat = new PersianDateFormat("j F Y");
            } else if (days.compareTo("365") == 0) {
                sdf = new SimpleDateFormat("yyy-MM-dd");
                pDateFormat = new PersianDateFormat("j F Y");
            } else if (days.compareTo("max") == 0) {
                sdf = new SimpleDateFormat("yyy-MM-dd");
                pDateFormat = new PersianDateFormat("j F Y");
            }
            Date d;
            if (sdf.toPattern().indexOf('y') < 0) {
                // Labels without a year are read in the current year, or the year before when
                // their month is still ahead of the current one.
                Calendar now = Calendar.getInstance();
                int year = now.get(Calendar.YEAR);
                // The label's first two characters must be the month; for example, in March the
                // label "11-20 14:00" gives 11 > 3, so it is read as last year's November.
                if (Integer.parseInt(xVal.get(index).substring(0, 2)) > now.get(Calendar.MONTH) + 1) {
                    year--;
                }
                // Adding the year to both the pattern and the text lets SimpleDateFormat parse a
                // full date such as "2023-11-20 14:00".
                d = new SimpleDateFormat("yyyy-" + sdf.toPattern()).parse(year + "-" + xVal.get(index));
            } else {
                d = sdf.parse(xVal.get(index));
            }
            pDate = new PersianDate(d);
            // Only the fa language shows the converted Persian-calendar date; other languages show
            // the label as supplied.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                this.dateShow = pDateFormat.format(pDate);
            } else {
                this.dateShow = xVal.get(index);
            }

        } catch (Exception eee) {
            // Any parse, number or substring failure above falls back to the raw label.
            this.dateShow = xVal.get(index);
        }


        String text = "";
        // The layout follows the stored currency key; a key other than usd, btc, eth or irr leaves
        // the marker text empty.
        if (AppController.getInstance().getPrefManger().getSingleCryptoCurrency().compareTo("usd") == 0) {
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                // The Persian usd view lists the open, close, high and low of the candle at the
                // same index, followed by the into string and the date.
                text = Lang.t("شروع: $", "Open: $") + df.format(cVal.get(index).getOpen()) + "\n" +
                        Lang.t("پایان: $", "Close: $") + df.format(cVal.get(index).getClose()) + "\n" +
                        Lang.t("بالا ترین: $", "High: $") + df.format(cVal.get(index).getHigh()) + "\n" +
                        Lang.t("پایین ترین: $", "Low: $") + df.format(cVal.get(index).getLow()) + "\n" +
                        getContext().getString(R.string.into) + " " + dateShow;
            } else {
                // Other languages show only the entry's y value, not the candle fields.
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
            // irr uses one layout for every language, with its unit text passed through Lang.t.
            text = df.format(e.getY()) + Lang.t(" تومان ", " IRT ") + "\n" + getContext().getString(R.string.into) + dateShow;
        }
        tvContent.setText(text);

        // Runs after setText because MarkerView's refreshContent measures and lays out the view,
        // sizing it to the new text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        if (mOffset == null) {
            // Shifts the marker left by half its width plus 60 px and up by its height plus 70 px;
            // for example, a 200 by 100 view gets (-160, -170). Because the value is cached, size
            // changes after the first call do not move it.
            mOffset = new MPPointF(-(getWidth() / 2) - 60, -getHeight() - 70);
        }
        return mOffset;
    }


}
