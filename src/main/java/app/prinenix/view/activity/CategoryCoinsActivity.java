/*
 * Opens a screen of coins for one category. It reads a category id and title from the intent and
 * closes at once when the id is missing or blank. Otherwise it shows the title in the toolbar and
 * hosts AllCoinsPriceFragment built for that id in categoryCoinsContainer.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.prinenix.R;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.view.fragment.AllCoinsPriceFragment;

public class CategoryCoinsActivity extends AppCompatActivity {

    /**
     * Intent extra keys. Callers put the category's id and title under these names, and onCreate
     * reads them back.
     */
    public static final String EXTRA_CATEGORY_ID = "categoryId";
    public static final String EXTRA_CATEGORY_TITLE = "categoryTitle";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_coins);

        String categoryId = getIntent().getStringExtra(EXTRA_CATEGORY_ID);
        String categoryTitle = getIntent().getStringExtra(EXTRA_CATEGORY_TITLE);
        // An id that is null or only spaces, such as "  ", trims to empty. The screen then
        // finishes before any view is set up.
        if (categoryId == null || categoryId.trim().isEmpty()) {
            finish();
            return;
        }

        TextView title = findViewById(R.id.toolbarTitle);
        ImageView back = findViewById(R.id.toolbarBack);
        // A missing or blank title falls back to the coin_category_title string.
        title.setText(categoryTitle == null || categoryTitle.trim().isEmpty()
                ? getString(R.string.coin_category_title) : categoryTitle);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The fragment is added only on a fresh start. After recreation, the fragment manager
        // restores the one already present.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.categoryCoinsContainer, AllCoinsPriceFragment.newCategoryInstance(categoryId))
                    .commit();
        }
    }
}
