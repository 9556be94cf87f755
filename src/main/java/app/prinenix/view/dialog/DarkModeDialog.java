/*
 * Lets the user choose between light and dark mode through a switch in a title-less dialog.
 * onCreate colors the card, header, title and switch from the stored dark-mode preference and
 * seeds the darkMode field from it. The switch listener only updates that field and the switch
 * label. Tapping yes saves the field and dismisses the dialog; when the value differs from what
 * was stored, it also asks DsTheme to apply the change to the host activity.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.DsTheme;
import app.prinenix.helper.Lang;

import java.util.ArrayList;

public class DarkModeDialog extends Dialog {

    public Activity c;
    public Dialog d;
    private ArrayList<String> spinnerArray;
    Spinner spinner;
    Button yes,no;
    private TextView title;
    Switch switch1;
    RelativeLayout top_layout;
    CardView card_dark;

    /**
     * Holds the pending choice; onCreate and the switch listener write it, and only the yes
     * handler reads it.
     */
    private boolean darkMode;

    private TextView maxprice;

    public DarkModeDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_darkmode);
        yes = (Button) findViewById(R.id.yes);
        switch1=(Switch)findViewById(R.id.switch1);
        title=(TextView)findViewById(R.id.title);
        card_dark=(CardView)findViewById(R.id.card_dark);
        top_layout=(RelativeLayout)findViewById(R.id.top_layout);

        // compareTo(...)==0 is plain string equality with "fa"; any other language gets the fixed
        // English title.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
            title.setText(Lang.t("فعال سازی حالت تیره(دارک مود)", "Turn on dark mode"));
        }else{
            title.setText("Dark mode activation");
        }

        if(AppController.getInstance().getPrefManger().getIsDarkMode()){
            card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            title.setTextColor(c.getResources().getColor(R.color.white));
            switch1.setTextColor(c.getResources().getColor(R.color.white));
            switch1.setText(c.getResources().getString(R.string.darkmode));
            // setChecked runs before the listener is attached, so this initial state does not pass
            // through the listener; the label is set directly above instead.
            switch1.setChecked(true);
            darkMode=true;
        }else {
            card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            title.setTextColor(c.getResources().getColor(R.color.grayText));
            switch1.setTextColor(c.getResources().getColor(R.color.grayText));
            switch1.setText(c.getString(R.string.lightmode));
            switch1.setChecked(false);
            darkMode=false;
        }


        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling changes only the label and darkMode; the dialog colors keep the stored
                // mode, and nothing is saved until yes.
                if(isChecked){
                    switch1.setText(c.getResources().getString(R.string.darkmode));
                    darkMode=true;
                }else {
                    switch1.setText(c.getResources().getString(R.string.lightmode));
                    darkMode=false;
                }
            }
        });



        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The stored value is read before it is overwritten, so the comparison below can
                // tell whether the mode really changed.
                boolean prevValue = AppController.getInstance().getPrefManger().getIsDarkMode();

                // Save new preference
                AppController.getInstance().getPrefManger().setIsDarkMode(darkMode);
                // A failed dismiss is ignored, so the theme change below still runs.
                try { dismiss(); } catch (Exception ignored) {}

                // Apply the theme change only when the mode actually changed
                if (prevValue != darkMode && c instanceof AppCompatActivity) {
                    // A host that is not an AppCompatActivity still gets the saved preference but
                    // no immediate theme change. Closing the dialog any other way, such as with
                    // back, saves nothing.
                    DsTheme.applyThemeChange((AppCompatActivity) c);
                }

            }
        });




    }


}
