/*
 * Hosts the earn screen: the base context is wrapped by LocaleHelper before anything else, then a
 * host layout is inflated and an EarnV2Fragment is placed into it.
 */
package app.prinenix.view.earn;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.prinenix.R;
import app.prinenix.helper.LocaleHelper;

/**
 * Earn V2 host. Hosts EarnV2Fragment.
 */
public class EarnV2Activity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_v2_host);
        // Only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment, and replacing it would throw away its restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.earn_v2_host, new EarnV2Fragment())
                    .commit();
        }
    }
}
