/*
 * Shows a rules dialog whose title and body come from stored preferences, coloured for dark or
 * light mode. A help row, shown only when the app language is "fa", opens SignalNewsActivity, and
 * OK closes the dialog.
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
import app.prinenix.view.activity.SignalNewsActivity;

public class VipRulesDialog extends Dialog {

    public Activity c;
    public Dialog d;
    Button ok;
    TextView title,text;
    private TextView minprice;
    private TextView maxprice;
    LinearLayout top_layout;
    LinearLayout gocoins;
    LinearLayout help;
    CardView card_contain;

    public VipRulesDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before the layout is set, which the window requires.
        setContentView(R.layout.dialog_viprule);
        ok = (Button) findViewById(R.id.ok);
        help = (LinearLayout) findViewById(R.id.help);
        top_layout = (LinearLayout) findViewById(R.id.top_layout);
        card_contain = (CardView) findViewById(R.id.card_contain);
        title = (TextView) findViewById(R.id.title);
        text = (TextView) findViewById(R.id.text);

        // Dark mode paints the card and header dark grey with white text; otherwise they are white
        // with grey text.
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

        // Title and body are read from preferences on each creation, so they show whatever was
        // last stored there.
        title.setText(AppController.getInstance().getPrefManger().getClubHelpTitle());
        text.setText(AppController.getInstance().getPrefManger().getClubHelpText());

        // The language must be exactly "fa" for the help row to appear; any other value, including
        // "FA", hides it.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            help.setVisibility(View.VISIBLE);
        } else {
            help.setVisibility(View.GONE);
        }

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent( c, SignalNewsActivity.class);
                // The "id" extra is passed as the string "7768".
                intent.putExtra("id","7768");
                c.startActivity (intent);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }
}
