/*
 * Shows the result of a prize draw: the type string picks an image and a message, and titleText is
 * inserted into the message for the vip, gem and coin results. When the stored language is "fa"
 * the text goes through Lang.t; otherwise fixed English strings are used. A type outside the four
 * known values leaves the layout's default image and text. Colours follow the dark-mode
 * preference, and the single button closes the dialog.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;

import java.util.ArrayList;

public class SpinnerResultDialog extends Dialog {
    /*
    *
    *    use for showing result of wheel
     */
    public Activity c;
    public Dialog d;
    Button yes,no;
    Spinner spinner;
    ImageView image;
    RelativeLayout top_layout;
    CardView card_dark;

    private TextView maxprice;

    private TextView title;
    String type="",titleText="";

    private ArrayList<String> spinnerArray;

    private boolean darkMode;

    /**
     * titleText is the prize label put into the message. type must be exactly "nothing", "vip",
     * "gem" or "coin" to change the image and text.
     */
    public SpinnerResultDialog(Activity a,String titleText, String type) {
        super(a);
        this.c = a;
        this.titleText=titleText;
        this.type=type;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_spinner);
        yes = (Button)findViewById(R.id.yes);
        image = (ImageView)findViewById(R.id.image);
        title=(TextView)findViewById(R.id.title);
        card_dark=(CardView) findViewById(R.id.card_dark);
        top_layout=(RelativeLayout) findViewById(R.id.top_layout);
        // compareTo is case-sensitive, so a type such as "VIP" matches no branch.
        if (type.compareTo("nothing")==0){
            image.setImageResource(R.drawable.open_box);
            // Lang.t is used only when the stored language is "fa"; any other language gets the
            // literal English strings in the else branch.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                title.setText(Lang.t("متاسفانه چیزی برنده نشدی. امیدواریم دفعه بعد جایزه خوبی برنده شی.","No luck this time. Better luck on the next spin."));
                yes.setText(Lang.t("باشه","OK"));
            }
            else {
                title.setText("Unfortunately, you didn't win anything. We hope you have a good prize next time.");
                yes.setText("Ok");
            }

        }
        else if (type.compareTo("vip")==0){
            image.setImageResource(R.drawable.vip);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                title.setText(Lang.t("تبریک! برنده اشتراک ","Congratulations! You won a ")+titleText+ Lang.t(" شدی.", " subscription."));
                yes.setText(Lang.t("ایول","Nice"));
            }
            else {
                // For example, titleText "one month" gives "Congratulations! You won one month
                // subscription."
                title.setText("Congratulations! You won " + titleText + " subscription.");
                yes.setText("Nice");
            }

        }
        else if (type.compareTo("gem")==0){
            image.setImageResource(R.drawable.gem);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                title.setText(Lang.t("تبریک! برنده ","Congratulations! You won ")+titleText+ Lang.t(" شدی. ",". "));
                yes.setText(Lang.t("ایول","Nice"));
            }
            else {
                // For example, titleText "50 gems" gives "Congratulations! You won  50 gems", with
                // no text after the label.
                title.setText("Congratulations! You won  " + titleText);
                yes.setText("Nice");
            }

        }
        else if (type.compareTo("coin")==0){
            image.setImageResource(R.drawable.coin_logo);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                title.setText(Lang.t("تبریک! برنده ","Congratulations! You won ")+titleText+ Lang.t(" شدی. ",". "));
                yes.setText(Lang.t("ایول","Nice"));
            }
            else {
                title.setText("Congratulations! You won  " + titleText);
                yes.setText("Nice");
            }

        }
        // Both the card and the top layout take the background colour, so the image area matches
        // the card in either mode.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            title.setTextColor(c.getResources().getColor(R.color.white));
        } else {
            card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            title.setTextColor(c.getResources().getColor(R.color.grayText));
        }
        // This is the only button wired here, and it just dismisses the dialog without a callback.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
