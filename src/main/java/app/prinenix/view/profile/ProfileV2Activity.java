/*
 * Hosts the profile screen: the activity wraps its base context with LocaleHelper so resources
 * follow the chosen language, then places a ProfileV2Fragment into profile_v2_host.
 */
package app.prinenix.view.profile;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.prinenix.R;
import app.prinenix.helper.LocaleHelper;

/**
 * Hosts {@link ProfileV2Fragment}.
 */
public class ProfileV2Activity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_v2_host);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.profile_v2_host, new ProfileV2Fragment())
                    .commit();
        }
    }
}
