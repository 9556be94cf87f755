/*
 * Presents the announcement from WelcomeAnnouncement as a bottom sheet created by DsBottomSheet
 * and filled from an inflated layout. Empty fields hide their views, and the body is rendered as
 * HTML. The call-to-action button dismisses the sheet, then opens the destination when one exists.
 * The optional Runnable lets callers chain the next step after the sheet, whether or not the sheet
 * appeared.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.WelcomeAnnouncement;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * The server's welcome announcement (WelcomeAnnouncement holds it) as a bottom sheet: optional
 * image, tag, title, HTML body, a button that opens its destination and a close button. It is
 * marked seen when shown.
 */
public final class WelcomeAnnouncementSheet {

    private WelcomeAnnouncementSheet() {
    }

    public static void show(Activity activity) {
        show(activity, null);
    }

    /** Shows the sheet when WelcomeAnnouncement.shouldShow(); onDismissed runs once either way. */
    public static void show(final Activity activity, final Runnable onDismissed) {
        // A missing or finishing activity, or nothing to show, still runs onDismissed, so callers
        // waiting on it carry on.
        if (activity == null || activity.isFinishing() || !WelcomeAnnouncement.shouldShow()) {
            if (onDismissed != null) onDismissed.run();
            return;
        }
        // Marked seen as soon as the checks pass, before any view is built.
        WelcomeAnnouncement.markSeen();

        final BottomSheetDialog dialog = DsBottomSheet.create(activity);
        View v = LayoutInflater.from(activity).inflate(R.layout.sheet_welcome_announcement, null);
        dialog.setContentView(v);

        MaterialCardView imageCard = v.findViewById(R.id.wa_image_card);
        ImageView image = v.findViewById(R.id.wa_image);
        TextView tag = v.findViewById(R.id.wa_tag);
        TextView title = v.findViewById(R.id.wa_title);
        TextView body = v.findViewById(R.id.wa_body);
        MaterialButton cta = v.findViewById(R.id.wa_cta);
        MaterialButton close = v.findViewById(R.id.wa_close);

        String img = safe(WelcomeAnnouncement.image());
        if (img.isEmpty()) {
            imageCard.setVisibility(View.GONE);
        } else {
            imageCard.setVisibility(View.VISIBLE);
            // Glide ties the load to the activity's lifecycle and crops the image to fill the
            // card.
            Glide.with(activity).load(img).apply(RequestOptions.centerCropTransform()).into(image);
        }
        show(tag, WelcomeAnnouncement.tag(), false);
        show(title, WelcomeAnnouncement.title(), false);
        show(body, WelcomeAnnouncement.body(), true);

        close.setText(WelcomeAnnouncement.closeText());
        close.setOnClickListener(x -> dialog.dismiss());
        cta.setText(WelcomeAnnouncement.buttonText());
        // Read once while the sheet is built, so the button's behaviour is fixed for this showing.
        final boolean go = WelcomeAnnouncement.hasDestination();
        cta.setOnClickListener(x -> {
            dialog.dismiss();
            if (go) WelcomeAnnouncement.openDestination(activity);
        });
        // Without a destination the call-to-action button only dismisses, so the close button
        // would duplicate it and is hidden.
        if (!go) close.setVisibility(View.GONE);

        // The buttons and a back press all end in a dismiss, and each runs this listener, so
        // onDismissed runs once per shown sheet.
        dialog.setOnDismissListener(d -> {
            if (onDismissed != null) onDismissed.run();
        });
        dialog.show();
    }

    /**
     * Null or blank text hides the view. For example "  " trims to empty, and the TextView becomes
     * GONE without its text being changed.
     */
    private static void show(TextView view, String text, boolean html) {
        String t = safe(text);
        view.setVisibility(t.isEmpty() ? View.GONE : View.VISIBLE);
        if (!t.isEmpty()) view.setText(html ? Html.fromHtml(t) : t);
    }

    private static String safe(String s) {
        // Maps null to an empty string and trims, so callers can test emptiness with isEmpty
        // alone.
        return s == null ? "" : s.trim();
    }
}
