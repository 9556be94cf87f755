package app.prinenix.view.dialog;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.Lang;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * First-time welcome / help announcement, shown as a Material BottomSheet.
 * The image is optional (its card is hidden when empty).
 *
 * shouldShow() is exposed separately from show() so callers can check
 * whether the help sheet will open before showing it.
 */
public final class FirstTimeHelpSheet {

    private FirstTimeHelpSheet() {}

    /** True when the help sheet will actually be shown (per prefs + locale + set-once flag). */
    public static boolean shouldShow() {
        // If the app controller or its preferences are unavailable, the sheet is simply not shown.
        PrefManager p;
        try {
            p = AppController.getInstance().getPrefManger();
        } catch (Throwable ignored) { return false; }
        // English users never see the sheet; a pending request is used up by marking it seen, so a
        // later switch of language will not bring it back.
        if (Lang.isEn()) {
            if (p.getPendingFirstTimeHelp() && !p.getFirst()) p.storeFirstTime();
            return false;
        }
        if (p.getFirst()) return false;                       // already seen once
        if (!p.getPendingFirstTimeHelp()) return false;       // nothing requested
        // A pending flag alone is not enough to show the sheet; blank or whitespace-only text
        // means there is nothing to show.
        String t = p.getFirstTimeHelpText();
        return t != null && t.trim().length() > 0;
    }

    /** Marks the help as seen so it is never shown again. */
    private static void markSeen() {
        // Failures are ignored, so the sheet still opens, but it may open again next time.
        try { AppController.getInstance().getPrefManger().storeFirstTime(); } catch (Throwable ignored) {}
    }

    /**
     * Shows the help sheet (if shouldShow()), then runs {@code onDismissed}.
     * If the sheet is not shown, or the activity is not in a usable state,
     * {@code onDismissed} runs immediately.
     */
    public static void show(Activity activity, Runnable onDismissed) {
        // onDismissed runs exactly once on every path, either right away here or from the dismiss
        // listener.
        if (activity == null || activity.isFinishing()) {
            if (onDismissed != null) onDismissed.run();
            return;
        }
        if (!shouldShow()) {
            if (onDismissed != null) onDismissed.run();
            return;
        }
        // Mark the help as seen now that the sheet is actually going to be shown.
        markSeen();

        BottomSheetDialog dialog = DsBottomSheet.create(activity);
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.sheet_welcome_announcement, null);
        dialog.setContentView(v);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        bind(activity, v, dialog);

        // Open the sheet fully expanded, skipping the collapsed state.
        dialog.setOnShowListener(di -> {
            // If the sheet container is not found, the sheet opens in its default state.
            View sheet = dialog.findViewById(com.smb.glowbutton.R.id.design_bottom_sheet);
            if (sheet != null) {
                BottomSheetBehavior<View> bsb = BottomSheetBehavior.from(sheet);
                bsb.setSkipCollapsed(true);
                bsb.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        // Cancel, a touch outside, the Close button and the call-to-action all end in dismiss, so
        // each path reaches onDismissed.
        dialog.setOnDismissListener(di -> { if (onDismissed != null) onDismissed.run(); });
        dialog.show();
    }

    private static void bind(Activity activity, View root, BottomSheetDialog dialog) {
        PrefManager p = AppController.getInstance().getPrefManger();

        MaterialCardView imageCard = root.findViewById(R.id.wa_image_card);
        ImageView image = root.findViewById(R.id.wa_image);
        TextView tag = root.findViewById(R.id.wa_tag);
        TextView title = root.findViewById(R.id.wa_title);
        TextView body = root.findViewById(R.id.wa_body);
        MaterialButton cta = root.findViewById(R.id.wa_cta);
        MaterialButton close = root.findViewById(R.id.wa_close);

        // No badge on this one; the welcome title is the header.
        tag.setVisibility(View.GONE);

        // ── Optional image: hidden when none is set. ──
        String img = p.getFirstTimeHelpImage();
        if (img != null && !img.trim().isEmpty()) {
            imageCard.setVisibility(View.VISIBLE);
            Glide.with(activity).load(img).apply(RequestOptions.centerCropTransform()).into(image);
        } else {
            imageCard.setVisibility(View.GONE);
        }

        // ── Text: fixed welcome header, body rendered from HTML. ──
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.welcometocoingram);

        String text = p.getFirstTimeHelpText();
        if (text != null && !text.trim().isEmpty()) {
            body.setVisibility(View.VISIBLE);
            // The body text is treated as HTML markup, not plain text.
            body.setText(Html.fromHtml(text));
        } else {
            body.setVisibility(View.GONE);
        }

        // ── Buttons: Cancel always; "take a look" only when an id exists. ──
        close.setText(R.string.cancell);
        close.setOnClickListener(v -> dialog.dismiss());

        String id = p.getFirstTimeHelpId();
        // Whitespace-only ids hide the button, and the id is trimmed before it is used below.
        if (id != null && !id.trim().isEmpty()) {
            cta.setVisibility(View.VISIBLE);
            cta.setText(Lang.t("ببینم", "Take a look"));
            cta.setOnClickListener(v -> {
                // Dismissing here also fires onDismissed through the dismiss listener, in addition
                // to the navigation.
                dialog.dismiss();
                HomeNavigator.open(activity, "news", id.trim(), "");
            });
        } else {
            cta.setVisibility(View.GONE);
        }
    }
}
