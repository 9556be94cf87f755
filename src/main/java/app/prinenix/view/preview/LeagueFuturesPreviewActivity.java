/*
 * Opens LeagueFuturesFragment as a full screen of its own, using the locale and theme stored in
 * preferences.
 */
package app.prinenix.view.preview;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.prinenix.R;
import app.prinenix.helper.DsTheme;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.view.fragment.LeagueFuturesFragment;

/**
 * Hosts LeagueFuturesFragment as a standalone screen.
 */
public class LeagueFuturesPreviewActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the activity's resources use the locale chosen through
        // LocaleHelper.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the theme is in place before any view is inflated.
        DsTheme.applyLocalFromPref(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_league_futures_host);
        // On recreation the fragment manager restores the existing fragment, so adding another one
        // would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.league_futures_container, new LeagueFuturesFragment());
            ft.commit();
        }
    }
}
