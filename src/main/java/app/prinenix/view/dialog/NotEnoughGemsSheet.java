/*
 * A static-only helper that shows a bottom sheet telling the user they lack gems, with a button to
 * get more and a close button. The shorter show overloads and showForCost all pass through the
 * three-argument show. That method inflates the layout, fills each view it finds and shows the
 * sheet. openGemsStore is the default target of the get-gems button.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.GemIcon;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.PulseCopy;
import app.prinenix.view.gems.GemsV2Activity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class NotEnoughGemsSheet {

    private NotEnoughGemsSheet() {
    }

    public static void show(Activity activity) {
        show(activity, null, null);
    }

    public static void show(Activity activity, String message) {
        show(activity, message, null);
    }


    /**
     * Builds a message from the price and the balance, naming the item when one is given, then
     * shows it with the default store action.
     */
    public static void showForCost(Activity activity,
                                   String itemNameFa,
                                   double costGems,
                                   double availableGems) {
        if (activity == null) {
            return;
        }
        // The shortfall never goes negative: a cost of 150 with 40 available gives 110, while 200
        // available gives 0.
        double missing = Math.max(0d, costGems - availableGems);
        String msg;
        if (itemNameFa != null && !itemNameFa.trim().isEmpty()) {
            // The first text formats amounts with PersianNum.faGrouped. The English text rounds
            // them with Math.round, so 149.6 shows as 150.
            msg = PulseCopy.t(
                "برای «" + itemNameFa + "» به "
                    + PersianNum.faGrouped(costGems)
                    + " جم نیاز داری — "
                    + PersianNum.faGrouped(missing)
                    + " جم کم داری.",
                "You need " + Math.round(costGems) + " gems for \""
                    + itemNameFa + "\" — short by " + Math.round(missing) + ".");
        } else {
            msg = PulseCopy.t(
                "به "
                    + PersianNum.faGrouped(costGems)
                    + " جم نیاز داری — "
                    + PersianNum.faGrouped(missing)
                    + " جم کم داری.",
                "You need " + Math.round(costGems) + " gems — short by "
                    + Math.round(missing) + ".");
        }
        show(activity, msg, null);
    }

    public static void show(Activity activity, String message, Runnable onGoToStore) {
        // A null or finishing activity gets no sheet and no error.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        View content = LayoutInflater.from(activity)
            .inflate(R.layout.sheet_gems_not_enough, null);

        BottomSheetDialog dialog = DsBottomSheet.create(activity);
        dialog.setContentView(content);

        ImageView icon = content.findViewById(R.id.gne_icon);
        // Each view is null-checked, so a layout that lacks one of these ids still shows the sheet
        // with its remaining parts.
        if (icon != null) {
            GemIcon.bind(icon, 44);
        }

        TextView title = content.findViewById(R.id.gne_title);
        if (title != null) {
            title.setText(PulseCopy.t("جم کافی نیست", "Not enough gems"));
        }

        TextView sub = content.findViewById(R.id.gne_sub);
        if (sub != null) {
            // A null or blank message falls back to the built-in default text.
            if (message == null || message.trim().isEmpty()) {
                sub.setText(
                    PulseCopy.t(
                        "\u062c\u0645 \u06a9\u0627\u0641\u06cc \u0646\u062f\u0627\u0631\u06cc. \u0645\u06cc\u200c\u062a\u0648\u0646\u06cc \u0627\u0632 \u0635\u0641\u062d\u0647\u0654 \u062c\u0645\u060c \u0631\u0627\u06cc\u06af\u0627\u0646 \u062f\u0631\u06cc\u0627\u0641\u062a \u06a9\u0646\u06cc \u06cc\u0627 \u0628\u0633\u062a\u0647 \u0628\u062e\u0631\u06cc.",
                        "You don't have enough gems. Get free gems or buy a pack from the Gems page."
                    )
                );
            } else {
                sub.setText(message);
            }
        }

        TextView get = content.findViewById(R.id.gne_get);
        if (get != null) {
            get.setText(PulseCopy.t("دریافت جم رایگان یا خرید بسته", "Get free gems or buy a pack"));
            get.setOnClickListener(v -> {
                // The sheet is dismissed before navigating. A supplied onGoToStore replaces the
                // default action of opening the gems store.
                dialog.dismiss();
                if (onGoToStore != null) {
                    onGoToStore.run();
                } else {
                    openGemsStore(activity);
                }
            });
        }

        TextView close = content.findViewById(R.id.gne_close);
        if (close != null) {
            close.setText(PulseCopy.t("بستن", "Close"));
            close.setOnClickListener(v -> dialog.dismiss());
        }

        dialog.show();
    }

    public static void openGemsStore(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            // If starting the activity by class fails, a second attempt names the same activity by
            // its class-name string. A failure there is ignored, and nothing opens.
            activity.startActivity(new Intent(activity, GemsV2Activity.class));
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setClassName(activity, "app.prinenix.view.gems.GemsV2Activity");
                activity.startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }
}
