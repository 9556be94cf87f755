/*
 * Shows an indeterminate spinner as a dialog's whole content, with no title and a transparent
 * window background, so only the wheel appears over the screen.
 */
package app.prinenix.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/** A borderless, untitled dialog holding only a spinning progress wheel. */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(getContext()));
        // getWindow() can return null, so the background is cleared only when a window exists.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
