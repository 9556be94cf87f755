/*
 * Shows a promotional dialog with a title, a prize amount, an optional exclusivity tag, an image,
 * and a main button whose action depends on typeId. The constructor only stores values. onCreate
 * binds them to the layout with bundled fonts and sizes the card from the screen width. Clicking
 * either the main button or the close button runs the typeId action where one applies, then closes
 * the dialog.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CustomTabs;
import app.prinenix.view.activity.MainActivity;

import com.bumptech.glide.Glide;

public class MessageWithBigImageDialog extends Dialog implements View.OnClickListener {

    private Activity context;
    private String title;
    private String subtitle;
    private String prizeAmount;
    private String imageUrl;
    private String buttonText;
    private boolean isExclusive;
    private String exclusiveRegion;
    private String typeId,link;

    private TextView tvTitle;
    private TextView tvSubtitle;
    private TextView tvPrize;
    private TextView tvExclusive;
    private ImageView ivPromoImage;
    private Button btnJoinNow;
    private ImageView btnClose;
    private LinearLayout container;
    private CheckBox cbNoReminders;

    public MessageWithBigImageDialog(Activity context,
                           String title,
                           String prizeAmount,
                           String imageUrl,
                           String buttonText,
                           boolean isExclusive,
                           String exclusiveRegion,
                           String typeId,
                           String link) {
        super(context);
        this.context = context;
        this.title = title;
        this.prizeAmount = prizeAmount;
        this.imageUrl = imageUrl;
        this.buttonText = buttonText;
        this.isExclusive = isExclusive;
        this.exclusiveRegion = exclusiveRegion;
        this.typeId = typeId;
        this.link = link;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_futures_promotion);

        tvTitle = findViewById(R.id.tv_promo_title);
        tvSubtitle = findViewById(R.id.tv_promo_subtitle);
        tvPrize = findViewById(R.id.tv_prize_amount);
        tvExclusive = findViewById(R.id.tv_exclusive_tag);
        ivPromoImage = findViewById(R.id.iv_promo_image);
        btnJoinNow = findViewById(R.id.btn_join_now);
        btnClose = findViewById(R.id.btn_close);
        container = findViewById(R.id.container);

        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/isans_bold.ttf");
        Typeface regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/isans.ttf");

        tvTitle.setTypeface(boldFont);
        tvSubtitle.setTypeface(regularFont);
        tvPrize.setTypeface(boldFont);
        tvExclusive.setTypeface(regularFont);
        btnJoinNow.setTypeface(boldFont);

        tvTitle.setText(title);
        tvSubtitle.setText(subtitle);
        tvPrize.setText(prizeAmount);
        
        // The tag appears only when the promotion is exclusive and a non-empty region is given;
        // otherwise it is removed from the layout.
        if (isExclusive && exclusiveRegion != null && !exclusiveRegion.isEmpty()) {
            tvExclusive.setVisibility(View.VISIBLE);
            tvExclusive.setText(exclusiveRegion);
        } else {
            tvExclusive.setVisibility(View.GONE);
        }

        // With a null or empty URL nothing is loaded, and the image view keeps whatever the layout
        // gives it.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Glide.with(context).load(imageUrl).into(ivPromoImage);
        }

        btnJoinNow.setText(buttonText);

        // The card width is 70% of the screen width on tablets and 90% elsewhere, so a 1080 px
        // phone gives 972 px.
        if (((AppController) context.getApplicationContext()).getIsTablet(context)) {
            container.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.7);
        } else {
            container.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.9);
        }

        btnJoinNow.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_join_now) {
            // Type 11 opens the link in a browser tab. Type 12 switches MainActivity's bottom
            // pager and bottom bar to tab 1 and stores the now-current fragment in MainActivity's
            // static field. Other types only dismiss.
            if(typeId.compareTo("11") == 0){
                dismiss();
                CustomTabs.openTab(getContext(), link);
            }else if(typeId.compareTo("12") == 0){
                // These static MainActivity members must already be set, so type 12 depends on
                // MainActivity having been created.
                MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
                MainActivity.bottomBar.selectTabAtPosition(1);
                MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
            }

            // This runs for every typeId, so the dialog closes even when the type matches no
            // branch.
            dismiss();
        } else if (v.getId() == R.id.btn_close) {

            dismiss();
        }
    }
}
