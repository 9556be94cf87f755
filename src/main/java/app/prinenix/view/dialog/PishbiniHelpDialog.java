/*
 * Shows a help dialog for the prediction feature, styled for dark or light mode, with an OK button
 * and two links that depend on the app language. For Persian it shows a help link to a news item
 * and a link to the daily prediction screen. All other languages hide both links.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.view.activity.SingleNews;

public class PishbiniHelpDialog extends Dialog {

    public Activity c;
    public Dialog d;
    Button ok, cancel;
    TextView title, text;
    CardView card_contain;
    LinearLayout top_layout, help, gocoins;
    private TextView minprice;
    private TextView maxprice;

    public PishbiniHelpDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pishbini);

        ok = (Button) findViewById(R.id.ok);
        help = (LinearLayout) findViewById(R.id.help);
        gocoins = (LinearLayout) findViewById(R.id.gocoins);
        top_layout = (LinearLayout) findViewById(R.id.top_layout);
        card_contain = (CardView) findViewById(R.id.card_contain);
        title = (TextView) findViewById(R.id.title);
        text = (TextView) findViewById(R.id.text);

        // Dark mode uses a dark card with white title and text; light mode uses a white card with
        // gray text.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {

            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            title.setTextColor(c.getResources().getColor(R.color.white));
            text.setTextColor(c.getResources().getColor(R.color.white));
        } else {
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            title.setTextColor(c.getResources().getColor(R.color.grayText));
            text.setTextColor(c.getResources().getColor(R.color.grayText));
        }

        // Only the exact language code "fa" shows the two extra links.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            help.setVisibility(View.VISIBLE);
            gocoins.setVisibility(View.VISIBLE);
        } else {
            help.setVisibility(View.GONE);
            gocoins.setVisibility(View.GONE);
        }

        // The help link opens news item 778 without dismissing, so the dialog stays open behind
        // the article.
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(c, SingleNews.class);
                intent.putExtra("id", "778");
                c.startActivity(intent);
            }
        });

        // This link closes the dialog first, then opens the activity class that
        // HomeNavigator.dailyPredictActivity() returns.
        gocoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                Intent intent = new Intent(c, HomeNavigator.dailyPredictActivity());
                c.startActivity(intent);
            }
        });

        // OK only closes the dialog; the back key also closes it through the default Dialog
        // behavior.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
