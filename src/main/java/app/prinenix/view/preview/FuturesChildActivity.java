/*
 * Screen that shows one of two futures fragments in a single container, chosen by the EXTRA_SCREEN
 * string, with a matching localized title and a back button that finishes the activity.
 */
package app.prinenix.view.preview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.helper.DsTheme;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;

/**
 * Child screen that hosts a full-featured futures “child” fragment:
 * {@link #EXTRA_SCREEN} = "market" (open a new trade) or "history".
 */
public class FuturesChildActivity extends AppCompatActivity {

    public static final String EXTRA_SCREEN = "screen";

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so the app's chosen locale applies before any resources are
        // loaded.
        super.attachBaseContext(LocaleHelper.wrapForActivity(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so that the stored theme is in place when the layout is
        // inflated.
        DsTheme.applyLocalFromPref(this); // اعمال تم تیره/روشن ذخیره‌شده
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_futures_child);

        String screen = getIntent().getStringExtra(EXTRA_SCREEN);
        // Any value other than "market", including a missing extra, opens history.
        boolean market = "market".equals(screen);

        TextView title = findViewById(R.id.child_title);
        title.setText(market ? Lang.t("باز کردن معامله جدید", "Open a new trade")
                : Lang.t("تاریخچه\u200cی معاملات", "Trade history"));
        findViewById(R.id.child_back).setOnClickListener(v -> finish());

        Fragment fragment = market ? new MarketPreviewFragment() : new HistoryPreviewFragment();

        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the previous fragment and the one built above is not used.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.child_container, fragment)
                    .commit();
        }
    }
}
