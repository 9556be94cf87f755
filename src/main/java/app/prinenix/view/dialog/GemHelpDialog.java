/*
 * Shows a short help message in a dialog with a close button and, when the app language is "fa", a
 * help row that opens the SingleNews activity. The title, text and target id come from whichever
 * constructor built the dialog. Empty values fall back to the layout's title, a help text stored
 * in preferences, and a fixed id. The int given to the five-argument constructor picks which of
 * two help-row labels is shown, and whether the text is replaced even when empty.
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
import app.prinenix.helper.Lang;
import app.prinenix.view.activity.SingleNews;

public class GemHelpDialog extends Dialog {
    public Activity c;
    public Dialog d;
    Button cancel, ok;
    LinearLayout top_layout, help;
    CardView card_contain;
    TextView title, text, helptext;
    /**
     * 0 unless the five-argument constructor sets it. Any nonzero value takes the second branch in
     * onCreate.
     */
    int league = 0;
    String titleText = "", desc = "", id = "";
    private TextView maxprice, minprice;

    public GemHelpDialog(Activity a) {
        super(a);
        this.c = a;
    }

    public GemHelpDialog(Activity a, String title, String description, String newsId) {
        super(a);
        this.c = a;
        titleText = title;
        desc = description;
        id = newsId;
    }

    public GemHelpDialog(Activity a, String title, String description, String newsId, int isLeague) {
        super(a);
        this.c = a;
        titleText = title;
        desc = description;
        id = newsId;
        league = isLeague;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gemhelp);
        ok = (Button) findViewById(R.id.ok);
        help = (LinearLayout) findViewById(R.id.help);
        top_layout = (LinearLayout) findViewById(R.id.top_layout);
        card_contain = (CardView) findViewById(R.id.card_contain);
        title = (TextView) findViewById(R.id.title);
        text = (TextView) findViewById(R.id.text);
        helptext = (TextView) findViewById(R.id.helptext);
        // Set first, so this stored text stays whenever no description overrides it.
        text.setText(AppController.getInstance().getPrefManger().getGemHelpText());

        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            this.card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            this.top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            this.title.setTextColor(c.getResources().getColor(R.color.white));
            this.text.setTextColor(c.getResources().getColor(R.color.white));
        } else {
            this.card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            this.top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            this.title.setTextColor(c.getResources().getColor(R.color.grayText));
            this.text.setTextColor(c.getResources().getColor(R.color.grayText));
        }
        // An empty title keeps the title from the layout.
        if (titleText.compareTo("") != 0) {
            this.title.setText(titleText);
        }

        // With league 0 and an empty desc, neither text changes, so helptext keeps its layout
        // label. With a nonzero league and desc "", the text is cleared to "".
        if (league == 0) {
            if (desc.compareTo("") != 0) {
                this.text.setText(desc);
                this.helptext.setText(Lang.t("راهنمای کامل پورتفو", "Full portfolio guide"));
            }
        } else {
            this.text.setText(desc);
            this.helptext.setText(Lang.t("راهنمای کامل لیگ ترید", "Full trading league guide"));
        }

        // Only the exact code "fa" shows the help row. Any other language hides it.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            help.setVisibility(View.VISIBLE);
        } else {
            help.setVisibility(View.GONE);
        }

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before launching the activity, so it is not left showing
                // behind it.
                dismiss();
                Intent myIntent = new Intent(c, SingleNews.class);
                // An empty id falls back to a fixed article id.
                if (id.compareTo("") == 0) {
                    myIntent.putExtra("id", "2298");
                } else {
                    myIntent.putExtra("id", id);
                }
                c.startActivity(myIntent);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

}
