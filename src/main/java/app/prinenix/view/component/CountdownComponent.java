/*
 * Shows a countdown to a contest start time, plus an optional image, on a card that leads to the
 * game list. The constructor picks the Persian or English layout from the app language and wires
 * the card click. setTextContent parses two server timestamps, replaces any running CountDownTimer
 * and formats each tick through ToReadableString. The timer is kept in cT, so a new call or
 * detaching the view cancels the previous timer. Near the end, every tick sets
 * NewHomeFragment.refreshData.
 */
package app.prinenix.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.CountDownTimer;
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
import app.prinenix.view.activity.GameListActivity;
import app.prinenix.view.dialog.LoginDialog;
import app.prinenix.view.fragment.NewHomeFragment;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DurationFieldType;
import org.joda.time.Period;

public class CountdownComponent extends LinearLayout {

    Activity activity;
    private TextView countdown, subtitle;
    ImageView titleImage;
    CardView cardTitle;
    Typeface blacktype;
    private CountDownTimer cT;

    public CountdownComponent(Context context, Activity activ, int id) {
        super(context);
        activity = activ;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            inflater.inflate(R.layout.component_countdown, this, true);
        } else {
            inflater.inflate(R.layout.component_countdown_en, this, true);
        }
        setupViewItems();
    }

    public CountdownComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupViewItems() {
        countdown = (TextView) findViewById(R.id.countdown);
        subtitle = (TextView) findViewById(R.id.subtitle);
        titleImage = (ImageView) findViewById(R.id.image);
        cardTitle = (CardView) findViewById(R.id.cardTitle);
        blacktype = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/goodNumBold.ttf");
        countdown.setTypeface(typeface);
        subtitle.setTypeface(blacktype);

        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            cardTitle.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            countdown.setTextColor(getResources().getColor(R.color.white));
            subtitle.setTextColor(getResources().getColor(R.color.white));
        } else {
            cardTitle.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            countdown.setTextColor(getResources().getColor(R.color.grayText));
            subtitle.setTextColor(getResources().getColor(R.color.grayText));
        }


        // Logged-in users go straight to GameListActivity; everyone else gets a LoginDialog whose
        // message matches the app language.
        cardTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    Intent intent = new Intent(activity, GameListActivity.class);
                    activity.startActivity(intent);
                } else {
                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                        new LoginDialog(activity, Lang.t("برای شرکت در مسابقات باید وارد حساب کاربری خود بشوید.در صورتی که حساب کاربری ندارید یک حساب به رایگان بسازید.", "Sign in to take part in the contests. If you don't have an account yet, creating one is free.")).show();
                    } else {
                        new LoginDialog(activity, "To participate in games, you must log in to your account. If you do not have an account, create an account for free.").show();
                    }
                }
            }
        });
    }

    public void setTextContent(final String endtime, final String tcurrent, final String imgUrl) {
        try {
            // Both timestamps are read as UTC with no zone suffix, so their difference depends
            // only on the two strings and not on the device time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Both dates start at the device's current time; if a parse fails, that date keeps
            // this value.
            final Date eDate = new Date();
            Date currentDate = new Date();

            try {
                eDate.setTime(sdf.parse(endtime).getTime());
                currentDate.setTime(sdf.parse(tcurrent).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Example: an end time 90 minutes after the current time gives 5,400,000 ms. A zero or
            // negative difference makes CountDownTimer go straight to onFinish.
            final long diff = eDate.getTime() - currentDate.getTime();

            // Cancelling the old timer first keeps two timers from writing to the same TextView
            // when this method is called again.
            if (cT != null) {
                cT.cancel();
            }
            cT = new CountDownTimer(diff, 1000) {
                public void onTick(long millisUntilFinished) {
                    Period mPeriod = new Period(millisUntilFinished);
                    countdown.setText(ToReadableString(mPeriod));
                    // Below 200,000 ms (3 min 20 s), every tick sets NewHomeFragment.refreshData
                    // to true again.
                    if (millisUntilFinished < 200000) {
                        try {
                            NewHomeFragment.refreshData = true;
                        } catch (Exception e) {

                        }
                    }
                }

                // The finished state swaps the numeral font for the bold text font, shows a fixed
                // message at size 18 and hides the subtitle.
                public void onFinish() {
                    countdown.setTypeface(blacktype);
                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                        countdown.setText(Lang.t("مسابقه شروع شد.", "The contest has started."));
                    } else {
                        countdown.setText("Game started.");
                    }
                    countdown.setTextSize(18);
                    subtitle.setVisibility(GONE);
                }
            }.start();


            // An empty imgUrl hides the image view; any other value is loaded with Glide.
            if (imgUrl.compareTo("") != 0) {
                titleImage.setVisibility(VISIBLE);
                Glide.with(getContext())
                        .load(imgUrl)
                        .thumbnail(1.0f)
                        .into(titleImage);
            } else {
                titleImage.setVisibility(GONE);
            }

        } catch (Exception e) {

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops ticks from updating a view that has left the window.
        if (cT != null) {
            cT.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * A Period built from raw milliseconds fills only hours, minutes, seconds and millis, so hours
     * can exceed 24 and days are derived here. Example: 93,784,000 ms is 26 h 3 min 4 s, which
     * gives 1, the day label from Lang.t, a line break, then "02 : 03 : 04". Another example:
     * 307,000 ms gives "05 : 07", because a zero hour part is dropped while zero minutes or
     * seconds print as "00".
     */
    private String ToReadableString(Period period) {
        StringBuilder humanReadable = new StringBuilder();

        int hours = period.get(DurationFieldType.hours());
        int minutes = period.getMinutes();
        int seconds = period.getSeconds();

        int days = (hours / 24);

        hours = hours % 24;

        if (days > 0) {
            humanReadable.append("  " + days + Lang.t(" روز و", "d and") + "\n ");
        } else {
            humanReadable.append(" ");
        }

        if (hours > 0) {
            if (hours < 10) {
                humanReadable.append("0" + hours + " : ");
            } else {
                humanReadable.append(hours + " : ");
            }
        }

        if (minutes > 0) {
            if (minutes < 10) {
                humanReadable.append("0" + minutes + " : ");
            } else {
                humanReadable.append(minutes + " : ");
            }
        } else {
            humanReadable.append("00 : ");
        }

        if (seconds > 0) {
            if (seconds < 10) {
                humanReadable.append("0" + seconds);
            } else {
                humanReadable.append("" + seconds);
            }
        } else {
            humanReadable.append("00");
        }

        // trim removes the leading spaces added by the day or no-day prefix.
        String data = humanReadable.toString().trim();
        if (data.endsWith(",")) data = data.substring(0, data.length() - 1);

        return data;
    }

}
