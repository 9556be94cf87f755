/*
 * Builds a static help dialog in code: a centred title, a paragraph on earning and spending coins,
 * and a button that dismisses it. Text comes from Lang.t in Persian or English, and colours follow
 * the dark-mode preference.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;

/**
 * First-visit help for the airdrop (earn coins) page: how coins are earned and spent.
 */
public class AirdropHelpDialog extends Dialog {

    /**
     * Owning activity, the context for views and resources.
     */
    private final Activity c;

    public AirdropHelpDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, as Dialog requires, so the layout's own title replaces the
        // window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();
        // 20 dp converted to pixels and truncated; at density 3.0 it is 60 px, with 30 px above
        // and below the body.
        int pad = (int) (20 * c.getResources().getDisplayMetrics().density);
        int textColor = c.getResources().getColor(dark ? R.color.white : R.color.colorPrimary);

        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(c.getResources().getColor(dark ? R.color.darkestGray : R.color.white));

        TextView title = new TextView(c);
        title.setText(Lang.t("ایردراپ چیه؟", "What is the airdrop?"));
        title.setTextSize(18);
        title.setTextColor(textColor);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView body = new TextView(c);
        body.setText(Lang.t("با انجام کارهای روزانه، تماشای ویدیو، پیش‌بینی و دعوت دوستان سکه جمع کن. سکه‌ها را می‌توانی برای جایزه‌ها خرج کنی یا برداشت کنی.",
                "Collect coins by doing daily tasks, watching videos, making predictions and inviting friends. Spend your coins on rewards or withdraw them."));
        body.setTextSize(14);
        body.setTextColor(textColor);
        body.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(body);

        Button ok = new Button(c);
        ok.setText(Lang.t("متوجه شدم", "Got it"));
        // Dismissing is the only action; this dialog records nothing about the help having been
        // seen.
        ok.setOnClickListener(v -> dismiss());
        root.addView(ok);
        setContentView(root);
    }
}
