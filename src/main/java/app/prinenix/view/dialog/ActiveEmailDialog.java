/*
 * Shows the dialog_active layout with no title bar. Its ok button and the back key do the same
 * thing: they send the user to MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finish the host
 * activity c, so the dialog offers no way back into that activity.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.view.activity.MainActivity;

public class ActiveEmailDialog extends Dialog  {

    public Activity c;
    public Dialog d;
    private TextView maxprice;
    private TextView minprice;
    Button ok,cancel;

    public ActiveEmailDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_active);
        ok=(Button)findViewById(R.id.ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(c, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                c.startActivity(intent);
                c.finish();

            }
        });
    }

    /**
     * Back does not just close the dialog; it runs the same navigation as ok.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(c, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(intent);
        c.finish();
    }
}
