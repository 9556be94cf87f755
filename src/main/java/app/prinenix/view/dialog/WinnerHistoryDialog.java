/*
 * Builds a dialog in code for one league held in a Content object. It shows the title, a
 * date-range line, and then either a scrolling list of winners through WinnerHistoryAdapter or a
 * centred notice when there are none. A Close button ends the layout, and colours follow the
 * dark-mode preference.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.model.Content;
import app.prinenix.model.Friend;
import app.prinenix.view.adapter.WinnerHistoryAdapter;

import java.util.ArrayList;

/**
 * The winners of one past league: its title and dates, then the winner rows.
 */
public class WinnerHistoryDialog extends Dialog {

    private final Activity c;
    /**
     * League whose title, dates and friends fill the dialog; onCreate reads it directly, so it
     * must not be null.
     */
    private final Content league;

    public WinnerHistoryDialog(Activity a, Content league) {
        super(a);
        this.c = a;
        this.league = league;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();
        // 16 dp in pixels; the empty notice uses it as padding above and below.
        int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
        int textColor = c.getResources().getColor(dark ? R.color.white : R.color.colorPrimary);

        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(c.getResources().getColor(dark ? R.color.darkestGray : R.color.white));

        TextView title = new TextView(c);
        title.setText(league.getTitle());
        title.setTextSize(18);
        title.setTextColor(textColor);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        // LeagueHistoryActivity keeps the start date in publishDate and the end date in subtitle.
        TextView dates = new TextView(c);
        dates.setText(league.getPublishDate() + " - " + league.getSubtitle());
        dates.setTextColor(textColor);
        dates.setGravity(Gravity.CENTER);
        root.addView(dates);

        // A null friends list is treated as empty, so the notice appears instead of a blank list.
        ArrayList<Friend> winners = league.friends != null ? league.friends : new ArrayList<Friend>();
        if (winners.isEmpty()) {
            TextView none = new TextView(c);
            none.setText(Lang.t("برنده‌ای ثبت نشده است.", "No winners recorded."));
            none.setTextColor(textColor);
            none.setGravity(Gravity.CENTER);
            none.setPadding(0, pad, 0, pad);
            root.addView(none);
        } else {
            // The RecyclerView is built only when there is at least one winner.
            RecyclerView list = new RecyclerView(c);
            list.setLayoutManager(new LinearLayoutManager(c));
            list.setAdapter(new WinnerHistoryAdapter(c, winners));
            // The list gets a fixed height of half the screen, so a long list scrolls inside it
            // and leaves room for the Close button; on a 2000 px tall screen that is 1000 px.
            root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (c.getResources().getDisplayMetrics().heightPixels * 0.5f)));
        }

        Button close = new Button(c);
        close.setText(Lang.t("بستن", "Close"));
        close.setOnClickListener(v -> dismiss());
        root.addView(close);
        setContentView(root);
    }
}
