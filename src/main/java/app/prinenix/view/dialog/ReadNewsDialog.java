/*
 * Shows a help dialog about reading news whose wording lives entirely in the layout. onCreate
 * picks one of two layouts by app language, finds the shared views and applies dark or light
 * colours to them. The OK button closes the dialog.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;

public class ReadNewsDialog extends Dialog {

    public Activity c;
    public Dialog d;
    TextView title;
    Button ok, cancel;
    TextView text;
    CardView card_contain;
    LinearLayout top_layout;
    private TextView minprice, maxprice;

    public ReadNewsDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, or Android refuses the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both layouts must define top_layout, card_contain, ok, title and text, because
        // findViewById returns null for a missing id and the colour calls below would then throw.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0){
            setContentView(R.layout.dialog_readnews);
        }else{
            setContentView(R.layout.dialog_readnews_en);
        }
        top_layout = findViewById(R.id.top_layout);
        card_contain = findViewById(R.id.card_contain);
        ok = findViewById(R.id.ok);
        title = findViewById(R.id.title);
        text = findViewById(R.id.text);

        // No text is set in code, so only colours change here: darkestGray with white text in dark
        // mode, and white with grayText otherwise.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()){
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            title.setTextColor(c.getResources().getColor(R.color.white));
            text.setTextColor(c.getResources().getColor(R.color.white));


        }else{
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            title.setTextColor(c.getResources().getColor(R.color.grayText));
            text.setTextColor(c.getResources().getColor(R.color.grayText));
        }


        // OK only dismisses the dialog.
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }

        });

    }

}
