/*
 * A dialog that sizes its main layout to a share of the screen width, sets a bold asset font and
 * dark-mode or light colours on its text views, and checks the user's stored gem count each time
 * the signup view is tapped. When that count is 110 or less, it opens a NotEnoughGemDialog with a
 * message picked by Lang.t.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;

public class DeleteLeaugeTransactionDialog extends Dialog {

    public Activity c;
    public Dialog d;

    Button btnLogin;

    TextView btnSignup;
    TextView title;
    TextView price;
    TextView priceText;
    LinearLayout mainLayout;



    private Typeface fatype;

    private String androidId;
    private int versionCode;
    private String version;

    private String txt = "";

    private ProgressDialog pDialog;

    ConnectionDetector cd;

    /**
     * Stores the activity in c, which onCreate needs for assets, resources, the application
     * context and child dialogs; txt keeps its empty default.
     */
    public DeleteLeaugeTransactionDialog(Activity activity) {
        super(activity);
        this.c = activity;

    }

    /**
     * Same as the one-argument constructor, but also stores the given text in txt.
     */
    public DeleteLeaugeTransactionDialog(Activity activity, String txt) {
        super(activity);
        this.c = activity;
        this.txt = txt;
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete_league);

        cd  = new ConnectionDetector(c);

        btnSignup = (TextView) findViewById(R.id.btnSignup);
        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.price);
        priceText = (TextView) findViewById(R.id.priceText);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);


        // The width is a fraction of AppController's screen width, cut down to an int. For
        // example, with a width of 1000 px, a tablet gets 600 and a phone gets 850.
        if (((AppController) c.getApplicationContext()).getIsTablet(c)) {
            mainLayout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.60);

        } else {
            mainLayout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.85);
        }

        // The font is loaded from assets on each onCreate and is applied to the three text views,
        // not to btnSignup.
        this.fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans_bold.ttf");
        title.setTypeface(fatype);
        price.setTypeface(fatype);
        priceText.setTypeface(fatype);

        pDialog = new ProgressDialog(c);

        // The dark-mode preference is read once here, so changing it while the dialog is open does
        // not recolour it.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            mainLayout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            title.setTextColor(c.getResources().getColor(R.color.white));
            priceText.setTextColor(c.getResources().getColor(R.color.white));
            price.setTextColor(c.getResources().getColor(R.color.white));

        }else {
            mainLayout.setBackgroundColor(c.getResources().getColor(R.color.white));
            title.setTextColor(c.getResources().getColor(R.color.grayText));
            priceText.setTextColor(c.getResources().getColor(R.color.grayText));
            price.setTextColor(c.getResources().getColor(R.color.grayText));

        }

            btnSignup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Gems are read from preferences as a string on every click, and
                    // Integer.parseInt throws NumberFormatException if that value is not a whole
                    // number.
                    int gem = Integer.parseInt(AppController.getInstance().getPrefManger().getUserGems());

                    // The check is strictly greater than, so 111 gems passes and 110 gems opens
                    // the warning.
                    if (gem > 110) {
                        // Enough gems: nothing to do here.
                    } else {
                        // Lang.t is given a Persian and an English version of the message.
                        new NotEnoughGemDialog(c, Lang.t("\u0645\u0642\u062f\u0631 \u062c\u0645 \u06a9\u0627\u0641\u06cc \u0628\u0631\u0627\u06cc \u0627\u0641\u0632\u0627\u06cc\u0634 \u0645\u0648\u062c\u0648\u062f\u06cc \u062f\u0631 \u0644\u06cc\u06af \u062a\u0631\u06cc\u062f \u0631\u0627 \u0646\u062f\u0627\u0631\u06cc\u062f. \u067e\u0633 \u0627\u0632 \u0627\u0641\u0632\u0627\u06cc\u0634 \u0645\u0648\u062c\u0648\u062f\u06cc \u062e\u0648\u062f \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0642\u062f\u0627\u0645 \u06a9\u0646\u06cc\u062f.", "You don't have enough gems to top up in the trading league. Top up and try again.")).show();
                    }
                }
            });

    }

}
