package app.prinenix.helper;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/** Base of activities that follow the stored app language. */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }
}
