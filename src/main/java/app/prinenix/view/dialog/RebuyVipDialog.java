/*
 * Offers to extend a VIP subscription. onCreate sizes the card to the screen, sets the message and
 * button label from stored preferences and applies theme colours. Pressing OK closes the dialog
 * and opens the VIP support URL in a custom tab. The optional constructor text replaces the stored
 * message, but only in the "fa" language branch.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CustomTabs;

public class RebuyVipDialog extends Dialog {

    public Activity c;
    public Dialog d;
    TextView title;
    Button ok, cancel, getgem;
    /**
     * An empty value means no custom message was given, so onCreate falls back to the stored rebuy
     * text.
     */
    String text="";
    CardView card_contain;
    RelativeLayout top_layout;
    private TextView minprice, maxprice;

    public RebuyVipDialog(Activity a) {
        super(a);
        this.c = a;
    }

    /**
     * Supplies a custom title message, which is used only when the app language is "fa".
     */
    public RebuyVipDialog(Activity a, String text) {
        super(a);
        this.c = a;

        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rebuyvip);
        ok =  findViewById(R.id.ok);

        top_layout =findViewById(R.id.top_layout);
        card_contain = findViewById(R.id.card_contain);
        title = findViewById(R.id.title);
        // The card takes 60% of the screen width on tablets and 85% elsewhere, truncated by the
        // int cast; for example, a 1080 px wide phone gives (int)(1080 × 0.85) = 918 px.
        if (((AppController)c.getApplicationContext()).getIsTablet(c)){
            card_contain.getLayoutParams().width = (int)(((AppController)c.getApplicationContext()).getScreenWidth() * 0.60);

        }else{
            card_contain.getLayoutParams().width = (int)(((AppController)c.getApplicationContext()).getScreenWidth() * 0.85);
        }
        // The English branch always shows a fixed sentence, ignoring both text and the stored
        // rebuy text.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0){
            if (text.compareTo("") == 0) {
                title.setText(AppController.getInstance().getPrefManger().getVipRebuyText());
            }else{
                title.setText(text);
            }
        }else{
            title.setText("Adding Extra time with discount.");
        }
        // The button label comes from preferences in both languages.
        ok.setText(AppController.getInstance().getPrefManger().getVipRebuyButton());
        // Only the title is recoloured because this layout has no separate body text view.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()){
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            title.setTextColor(c.getResources().getColor(R.color.white));

        }else{
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            title.setTextColor(c.getResources().getColor(R.color.grayText));
        }



        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog is dismissed first, then the tab is opened from the activity c, which
                // stays usable after the dialog closes.
                dismiss();
                CustomTabs.openTab(c, AppController.getInstance().getPrefManger().getSupportUrlVip());

            }

        });

    }

}
