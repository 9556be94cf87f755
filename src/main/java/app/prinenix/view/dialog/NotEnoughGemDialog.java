/*
 * Keeps a Dialog-style API but shows NotEnoughGemsSheet instead. show() is overridden, so this
 * dialog's own window never appears, and blank text falls back to the sheet's default message.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;

public class NotEnoughGemDialog extends Dialog {

    private final Activity activity;
    private final String text;

    public NotEnoughGemDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.text = "";
    }

    public NotEnoughGemDialog(Activity activity, String text) {
        super(activity);

        this.activity = activity;

        // Null becomes an empty string so that trim() in show() cannot hit null.
        this.text = text == null ? "" : text;
    }

    @Override
    public void show() {
        if (text.trim().isEmpty()) {
            NotEnoughGemsSheet.show(activity);
        } else {
            NotEnoughGemsSheet.show(activity, text);
        }
    }
}
