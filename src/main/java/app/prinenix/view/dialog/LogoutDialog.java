/*
 * Asks the user to confirm logout. Confirming clears the stored session from the shared preference
 * manager, shows a success toast, restarts MainActivity in a new task and refreshes the guest
 * token. When the Google-login flag is set, Google sign-out runs first and access is revoked
 * before the restart. Declining only closes the dialog.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.GoogleAuthHelper;
import app.prinenix.helper.GuestTokenHelper;
import app.prinenix.view.activity.MainActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class LogoutDialog extends Dialog {

    public Activity c;
    public Dialog d;
    Button yes, no;
    Spinner spinner;
    private TextView maxprice;
    private ArrayList<String> spinnerArray;
    private TextView text;
    RelativeLayout top_layout;
    CardView card_logout;
    /**
     * Built in onCreate and used only in the Google logout path.
     */
    private GoogleSignInClient mGoogleSignInClient;

    public LogoutDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_logout);
        yes = (Button) findViewById(R.id.yes);
        no = (Button) findViewById(R.id.no);

        text = findViewById(R.id.text);
        top_layout = findViewById(R.id.top_layout);
        card_logout = findViewById(R.id.card_logout);
        mGoogleSignInClient = GoogleAuthHelper.createClient(c);
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            card_logout.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            text.setTextColor(c.getResources().getColor(R.color.white));

        } else {
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            card_logout.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            text.setTextColor(c.getResources().getColor(R.color.grayText));
        }
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.getInstance().getPrefManger().getGoogleLogin()) {
                    // Restart happens only after signOut and then revokeAccess complete.
                    // OnCompleteListener fires whether a task succeeds or fails. Because the
                    // listeners are tied to the activity, they are removed if it stops first.
                    mGoogleSignInClient.signOut().addOnCompleteListener(c, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            dismiss();
                            // clearSession runs between the two Google calls and resets the
                            // Google-login flag along with the rest of the session.
                            clearSession();
                            mGoogleSignInClient.revokeAccess().addOnCompleteListener(c, new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    restartAfterLogout();
                                }
                            });
                        }
                    });
                } else {
                    // Without Google sign-in the same steps run at once, in the same order.
                    dismiss();
                    clearSession();
                    restartAfterLogout();
                }

            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Clears the login and Google-login flags and sets the user id, name, tokens, contact fields,
     * referral codes, days-in-a-row count, coin value and image to empty strings.
     */
    private void clearSession() {
        AppController.getInstance().getPrefManger().setGoogleLogout();
        AppController.getInstance().getPrefManger().setLogout();
        AppController.getInstance().getPrefManger().setUserId("");
        AppController.getInstance().getPrefManger().setUserName("");
        AppController.getInstance().getPrefManger().setUserToken("");
        AppController.getInstance().getPrefManger().setRefreshToken("");
        AppController.getInstance().getPrefManger().setMobile("");
        AppController.getInstance().getPrefManger().setUserOwnRefCode("");
        AppController.getInstance().getPrefManger().setEmail("");
        AppController.getInstance().getPrefManger().setUserSetRefCode("");
        AppController.getInstance().getPrefManger().setUserCoinsInUsd("");
        AppController.getInstance().getPrefManger().setUserDaysInRows("");
        AppController.getInstance().getPrefManger().setUserImage("");
    }

    private void restartAfterLogout() {
        Toasty.success(c, R.string.succeslogout).show();
        openFreshMain();
        // The guest token refresh is started but its result is ignored; both callbacks are empty.
        GuestTokenHelper.refresh(new GuestTokenHelper.Callback() {
            @Override
            public void onReady() {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void openFreshMain() {
        // Navigation is skipped if the activity is gone or already finishing. The toast and the
        // guest token refresh still run.
        if (c == null || c.isFinishing()) {
            return;
        }
        Intent intent = new Intent(c, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to screens from
        // the ended session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        c.startActivity(intent);
        c.finish();
    }

}
