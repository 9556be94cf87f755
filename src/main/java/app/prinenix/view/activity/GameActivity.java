/*
 * Shows the screen for a game that has started, built entirely in code: a title, the prize kind,
 * an optional sponsor block and a note that results come later, followed by a history button and a
 * back button. The game id, prize type and sponsor name, photo and link come from the launching
 * intent. The history button passes the id on to SingleGameHistory and closes this screen. Colours
 * follow the dark-mode setting, read once in onCreate, and every text comes from Lang.t in Persian
 * or English.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;

import com.bumptech.glide.Glide;

/**
 * Opened by SingleGame when a game the user joined has started (extras id, gamePrizeType,
 * sponsorPhoto, sponsorName, sponsorLink). It shows the running game with its sponsor and prize
 * kind, and leads to the game's history page, where the result and winners appear.
 */
public class GameActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity uses it, so resources
        // are read through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        // Any missing extra is null. id is final because the history button's listener captures
        // it.
        final String id = in.getStringExtra("id");
        String prizeType = in.getStringExtra("gamePrizeType");
        String sponsorPhoto = in.getStringExtra("sponsorPhoto");
        String sponsorName = in.getStringExtra("sponsorName");
        final String sponsorLink = in.getStringExtra("sponsorLink");

        boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();
        int color = getResources().getColor(dark ? R.color.white : R.color.colorPrimary);
        // Converts 24 dp to pixels; at density 2.0 this is 48 px. The sponsor photo below is three
        // times this, 72 dp square.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(getResources().getColor(dark ? R.color.darkestGray : R.color.white));

        TextView title = new TextView(this);
        title.setText(Lang.t("بازی شروع شد!", "The game has started!"));
        title.setTextSize(22);
        title.setTextColor(color);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView prize = new TextView(this);
        prize.setText(Lang.t("نوع جایزه: ", "Prize: ") + prizeLabel(prizeType));
        prize.setTextColor(color);
        prize.setGravity(Gravity.CENTER);
        prize.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(prize);

        // The sponsor block appears only for a non-empty name, and the literal text "null" counts
        // as missing.
        if (sponsorName != null && !sponsorName.isEmpty() && !"null".equals(sponsorName)) {
            ImageView photo = new ImageView(this);
            int size = pad * 3;
            root.addView(photo, new LinearLayout.LayoutParams(size, size));
            // The photo view is added even without a URL, so the block keeps its layout; Glide
            // loads an image only when a URL is present.
            if (sponsorPhoto != null && !sponsorPhoto.isEmpty()) Glide.with(this).load(sponsorPhoto).into(photo);
            TextView sponsor = new TextView(this);
            sponsor.setText(Lang.t("حامی بازی: ", "Sponsor: ") + sponsorName);
            sponsor.setTextColor(color);
            sponsor.setGravity(Gravity.CENTER);
            root.addView(sponsor);
            // The name and the photo both open the link in a custom tab, but only when the link is
            // set and is not the text "null".
            if (sponsorLink != null && !sponsorLink.isEmpty() && !"null".equals(sponsorLink)) {
                sponsor.setOnClickListener(v -> CustomTabs.openTab(GameActivity.this, sponsorLink));
                photo.setOnClickListener(v -> CustomTabs.openTab(GameActivity.this, sponsorLink));
            }
        }

        TextView note = new TextView(this);
        note.setText(Lang.t("نتیجه و برندگان پس از پایان بازی در تاریخچه بازی اعلام می‌شود.",
                "The result and the winners are announced in the game history when the game ends."));
        note.setTextColor(color);
        note.setGravity(Gravity.CENTER);
        note.setPadding(0, pad, 0, pad);
        root.addView(note);

        Button history = new Button(this);
        history.setText(Lang.t("تاریخچه بازی", "Game history"));
        // Calls finish after starting the history screen, so Back from the history screen does not
        // return here.
        history.setOnClickListener(v -> {
            Intent i = new Intent(GameActivity.this, SingleGameHistory.class);
            i.putExtra("id", id);
            startActivity(i);
            finish();
        });
        root.addView(history);

        Button close = new Button(this);
        close.setText(Lang.t("بازگشت", "Back"));
        close.setOnClickListener(v -> finish());
        root.addView(close);
        setContentView(root);
    }

    /**
     * Maps the two known prize types to localized labels. Any other value is shown as sent, and
     * null becomes empty text, so the prize line never reads "null".
     */
    private static String prizeLabel(String type) {
        if ("Coins".equals(type)) return Lang.t("کوین", "Coins");
        if ("Gems".equals(type)) return Lang.t("جم", "Gems");
        return type == null ? "" : type;
    }
}
