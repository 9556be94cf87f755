/*
 * Shows a themed help popup whose heading is the caller's string and whose body is HTML help text
 * stored in the app's preferences. The isSarafi flag, set only through the three-argument
 * constructor, chooses which of two stored texts fills the body. onCreate does all the view work,
 * and the single button dismisses the dialog.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;

public class HelpDialog extends Dialog {
    public Activity c;
    public Dialog d;
    LinearLayout help;
    Button ok, cancel;
    private TextView minprice, maxprice;
    TextView title, text;
    String s;
    LinearLayout top_layout;
    CardView card_contain;
    boolean isSarafi = false;

    /**
     * Leaves isSarafi at false, so a dialog built this way shows the rank help text.
     */
    public HelpDialog(Activity a, String s) {
        super(a);
        this.c = a;
        this.s = s;
    }

    /**
     * Passing true here is the only way to get the sarafi help text; passing false behaves like
     * the two-argument constructor.
     */
    public HelpDialog(Activity a, String s, boolean isSarafi) {
        super(a);
        this.c = a;
        this.s = s;
        this.isSarafi = isSarafi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_help);
        ok = (Button) findViewById(R.id.ok);
        top_layout = (LinearLayout) findViewById(R.id.top_layout);
        card_contain = (CardView) findViewById(R.id.card_contain);
        title = (TextView) findViewById(R.id.title);
        text = (TextView) findViewById(R.id.text);
        title.setText(s);
        if (isSarafi) {
            // Html.fromHtml renders the stored markup as styled text, so formatting tags in the
            // preference appear as formatting rather than as raw characters.
            text.setText(Html.fromHtml(AppController.getInstance().getPrefManger().getSarafiHelpText()));
        } else {
            text.setText(Html.fromHtml(AppController.getInstance().getPrefManger().getRankHelpText()));
        }
        // The dark branch colors the card, header and both text views; keeping the two branches
        // touching the same views stops a dialog from mixing themes.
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
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
