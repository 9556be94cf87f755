package app.prinenix.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.model.Crypto;
import app.prinenix.view.dialog.MessageShow;

/**
 * The coin page that every caller opens (extras "id" or "item", or an app.prinenix.price://<id>
 * link). SingleCryptoNew holds the page; this adds what the overview fragment asks of its host:
 * the compact price in the toolbar, the buy promo bar and the page container.
 */
public class SingleCrypto extends SingleCryptoNew {

    /** Root of the page, recoloured by SarafihaFragment. */
    public static View main_container;

    private TextView toolbarPrice;
    private TextView promoBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A passed coin is shown by loading it again by its short name, the path the page builds
        // its tabs on.
        Crypto item = (Crypto) getIntent().getSerializableExtra("item");
        if (item != null && getIntent().getStringExtra("id") == null) {
            getIntent().removeExtra("item");
            getIntent().putExtra("id", item.getShortName());
        }
        // A bare app.prinenix.price://<id> link has no extras, and the page reads the link only
        // beside other extras: the id is passed on as the "id" extra.
        if (item == null && getIntent().getExtras() == null && getIntent().getData() != null) {
            getIntent().putExtra("id", getIntent().getData().getHost());
        }
        super.onCreate(savedInstanceState);
        ViewGroup content = findViewById(android.R.id.content);
        main_container = content.getChildCount() > 0 ? content.getChildAt(0) : content;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarPrice = new TextView(this);
        toolbarPrice.setTextSize(13);
        toolbarPrice.setVisibility(View.GONE);
        toolbar.addView(toolbarPrice, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Shows "price change" in the toolbar once the price header has scrolled away. */
    public void setToolbarPriceCompact(boolean compact, String price, String change, boolean up) {
        if (toolbarPrice == null) return;
        if (!compact || price == null || price.isEmpty()) {
            toolbarPrice.setVisibility(View.GONE);
            return;
        }
        toolbarPrice.setText(change == null || change.isEmpty() ? price : price + "  " + change);
        toolbarPrice.setTextColor(getResources().getColor(up ? R.color.ds_up : R.color.ds_down));
        toolbarPrice.setVisibility(View.VISIBLE);
    }

    /**
     * A bar at the foot of the page with the remote buy-button text; a tap opens the same buy
     * message as the price list's buy button.
     */
    public void bindCoinPromoBar(Crypto crypto) {
        final PrefManager pref = AppController.getInstance().getPrefManger();
        String text = pref.getBuyButtonText();
        if (text == null || text.isEmpty()) {
            hideCoinPromoBar();
            return;
        }
        if (promoBar == null) {
            promoBar = new TextView(this);
            int pad = (int) (14 * getResources().getDisplayMetrics().density);
            promoBar.setPadding(pad, pad, pad, pad);
            promoBar.setGravity(Gravity.CENTER);
            promoBar.setTextColor(Color.WHITE);
            promoBar.setBackgroundColor(getResources().getColor(R.color.ds_up));
            FrameLayout content = findViewById(android.R.id.content);
            content.addView(promoBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        String name = crypto != null && crypto.getName() != null ? crypto.getName() : "";
        promoBar.setText(name.isEmpty() ? text : text + " " + name);
        promoBar.setOnClickListener(v -> new MessageShow(SingleCrypto.this, "", "1",
                pref.getBuyButtonDesc(), pref.getBuyButtonLink(), pref.getBuyButtonText(), pref.getBuyButtonImage()).show());
        promoBar.setVisibility(View.VISIBLE);
    }

    public void hideCoinPromoBar() {
        if (promoBar != null) promoBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (main_container != null && main_container.getContext() == this) main_container = null;
        super.onDestroy();
    }
}
