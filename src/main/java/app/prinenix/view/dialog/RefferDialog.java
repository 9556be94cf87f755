/*
 * Greets a user who arrived through an invitation and leads them to sign up. The stored app
 * language selects both the layout and the sign-up path. The stored referrer mode decides whether
 * an invitation line naming user is shown. The complete button carries user into the Signup
 * activity for "fa", or starts Google sign-in otherwise.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.GoogleAuthHelper;
import app.prinenix.view.activity.Signup;

public class RefferDialog extends Dialog {

    public Activity c;
    public Dialog d;
    private Typeface fatype;

    Button ok, okcode, okpassword;
    /**
     * Passed by the caller, shown in the invitation line and forwarded to Signup under the extra
     * key "reffer".
     */
    String user;
    TextView text,text2;
    private TextView minprice, maxprice;

    Spinner spinner;

    public RefferDialog(Activity a,String user) {
        super(a);
        this.c = a;
        this.user = user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0){
            setContentView(R.layout.dialog_reffer);
        }else{
            setContentView(R.layout.dialog_reffer_en);
        }

        text = findViewById(R.id.text);
        text2 = findViewById(R.id.text2);
        okcode = findViewById(R.id.complete);
        // Only mode "1" shows the invitation line; any other mode hides it.
        if (AppController.getInstance().getPrefManger().getReferrerMode().compareTo("1") == 0) {
            text.setVisibility(View.VISIBLE);
            // The parts are joined with no added separators, so any spacing around user must
            // already be in the two string resources.
            text.setText(c.getString(R.string.invitedbyfriends) + user + c.getString(R.string.entertoapp));
        }else{
            text.setVisibility(View.GONE);
        }
        // This text is set in every referrer mode, including when the invitation line is hidden.
        text2.setText(AppController.getInstance().getPrefManger().getReferrerText());
        fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");

        // The complete button is the only click handler registered here.
        okcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The language is read again at click time, so the sign-up path follows the
                // preference current at the moment of the click.
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0){
                    dismiss();

                    Intent intent = new Intent(c,Signup.class);
                    intent.putExtra("reffer",user);
                    c.startActivity(intent);
                }else{
                    dismiss();
                    GoogleAuthHelper.startSignIn(c);
                }
            }

        });


    }


}
