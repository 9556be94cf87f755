/*
 * Builds a titled dialog in code whose body depends on the referrer code read through
 * getUserSetRefCode. A real value is shown with an OK button. Otherwise a single-line field and a
 * Save button let the user enter one. Colours follow the dark-mode preference, and the activity
 * passed in supplies the views, resources and toast.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.Lang;

/**
 * Referral code of the inviter. When the account already has one it is only shown; otherwise the
 * typed code is kept as the stored referrer, which registration sends as referrerCode.
 */
public class AddRefferalCodeDialog extends Dialog {

    /**
     * Owning activity, used as the context for every view, resource lookup and toast in the
     * dialog.
     */
    private final Activity c;

    public AddRefferalCodeDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as Dialog requires, so the window has no system title
        // and the TextView below acts as the title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final PrefManager pref = AppController.getInstance().getPrefManger();
        boolean dark = pref.getIsDarkMode();
        // Twenty density-independent pixels converted to device pixels and truncated: at density
        // 2.0 this is 40, and half of it (20) spaces the code line.
        int pad = (int) (20 * c.getResources().getDisplayMetrics().density);
        int textColor = c.getResources().getColor(dark ? R.color.white : R.color.colorPrimary);

        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(c.getResources().getColor(dark ? R.color.darkestGray : R.color.white));

        TextView title = new TextView(c);
        title.setText(Lang.t("کد معرف", "Referral code"));
        title.setTextSize(18);
        title.setTextColor(textColor);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        String set = pref.getUserSetRefCode();
        // A null, an empty or a literal "null" string all count as no code, so any of them leads
        // to the editable branch.
        if (set != null && !set.isEmpty() && !"null".equals(set)) {
            TextView code = new TextView(c);
            code.setText(Lang.t("کد معرف شما: ", "Your referrer's code: ") + set);
            code.setTextColor(textColor);
            code.setPadding(0, pad / 2, 0, pad / 2);
            root.addView(code);
            Button ok = new Button(c);
            ok.setText(Lang.t("باشه", "OK"));
            ok.setOnClickListener(v -> dismiss());
            root.addView(ok);
        } else {
            final EditText input = new EditText(c);
            input.setHint(Lang.t("کد معرف را وارد کنید", "Enter the referral code"));
            input.setSingleLine(true);
            root.addView(input);
            Button save = new Button(c);
            save.setText(Lang.t("ثبت", "Save"));
            save.setOnClickListener(v -> {
                // Surrounding spaces are dropped, so input of only spaces fails the empty check
                // and is never stored.
                String typed = input.getText().toString().trim();
                if (typed.isEmpty()) {
                    input.setError(Lang.t("کد را وارد کنید", "Enter a code"));
                    return;
                }
                // The trimmed text is stored through setRefferName, and the dialog closes; it
                // stays open only when validation fails.
                pref.setRefferName(typed);
                Toast.makeText(c, Lang.t("کد معرف ثبت شد.", "Referral code saved."), Toast.LENGTH_SHORT).show();
                dismiss();
            });
            root.addView(save);
        }
        setContentView(root);
    }
}
