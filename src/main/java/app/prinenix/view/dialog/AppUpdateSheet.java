/*
 * Builds and shows a bottom sheet announcing an app update, filled from AppUpdate's title, note
 * and latest version text. show sets the sheet's cancel rules and calls bind to fill the views and
 * wire the buttons, then forces the sheet fully expanded once it is displayed. In forced mode the
 * sheet cannot be cancelled, dragged or hidden, and its secondary button finishes the activity;
 * otherwise that button just dismisses it.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.helper.AppUpdate;
import app.prinenix.helper.DsBottomSheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

public final class AppUpdateSheet {

    private AppUpdateSheet() {
    }

    /**
     * @param forced  true  -> non-cancelable sheet (hard force update)
     */
    public static void show(Activity activity, boolean forced, Runnable onLater) {
        // A missing or finishing activity gets no sheet, and onLater is not run.
        if (activity == null || activity.isFinishing()) return;

        BottomSheetDialog sheet = DsBottomSheet.create(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.sheet_app_update, null);
        sheet.setContentView(view);

        if (forced) {
            sheet.setCancelable(false);
            sheet.setCanceledOnTouchOutside(false);
            // Returning true for every back key event consumes it, so back never cancels the
            // forced sheet.
            sheet.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        }

        bind(activity, view, sheet, forced);

        sheet.setOnShowListener(d -> {
            View bottom = sheet.findViewById(com.smb.glowbutton.R.id.design_bottom_sheet);
            if (bottom != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottom);
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // Hideable and draggable follow !forced, so a forced sheet stays expanded until
                // one of its buttons acts.
                behavior.setHideable(!forced);
                behavior.setDraggable(!forced);
            }
        });

        if (onLater != null) {
            // Runs after any dismissal: the not-now button, the exit button in forced mode, or a
            // swipe or back in optional mode.
            sheet.setOnDismissListener(d -> onLater.run());
        }

        sheet.show();
    }

    private static void bind(Activity activity, View root, BottomSheetDialog sheet, boolean forced) {
        TextView badge = root.findViewById(R.id.au_badge);
        TextView title = root.findViewById(R.id.au_title);
        TextView body = root.findViewById(R.id.au_body);
        TextView version = root.findViewById(R.id.au_version);
        MaterialButton cta = root.findViewById(R.id.au_cta);
        MaterialButton dismiss = root.findViewById(R.id.au_secondary);
        View handle = root.findViewById(R.id.au_handle);

        badge.setText(activity.getString(forced ? R.string.update_badge_force : R.string.update_badge_optional));

        String featureTitle = AppUpdate.updateTitle();
        // An empty title from AppUpdate falls back to a string resource. The note below likewise
        // falls back to a forced or optional default text, and is otherwise rendered as HTML.
        title.setText(featureTitle.isEmpty() ? activity.getString(R.string.update_title_fallback) : featureTitle);

        String note = AppUpdate.updateText();
        if (note.isEmpty()) {
            body.setText(forced ? R.string.forcenewver : R.string.newver);
        } else {
            body.setText(AppUpdate.html(note));
        }

        String latest = AppUpdate.latestVersionName();
        if (latest.isEmpty()) {
            // GONE removes the version chip from the layout when no version name is known.
            version.setVisibility(View.GONE);
        } else {
            version.setVisibility(View.VISIBLE);
            version.setText(activity.getString(R.string.update_version_chip, latest));
        }

        // INVISIBLE hides the drag handle but keeps its space, so the layout does not shift.
        if (forced && handle != null) handle.setVisibility(View.INVISIBLE);

        cta.setText(R.string.downloadnewversion);
        // Opening the store does not dismiss the sheet, so a forced sheet is still there when the
        // user returns.
        cta.setOnClickListener(v -> AppUpdate.openStore(activity));

        if (forced) {
            dismiss.setText(R.string.update_exit_app);
            dismiss.setOnClickListener(v -> {
                sheet.dismiss();
                activity.finish();
            });
        } else {
            dismiss.setText(R.string.notnow);
            dismiss.setOnClickListener(v -> sheet.dismiss());
        }

    }

}
