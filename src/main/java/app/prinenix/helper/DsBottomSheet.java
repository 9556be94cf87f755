package app.prinenix.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.prinenix.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Centralized factory for {@link BottomSheetDialog} creation.
 */
public final class DsBottomSheet {

    private DsBottomSheet() {}

    /**
     * Builds a BottomSheetDialog with the app's sheet theme. On show, the material bottom-sheet
     * layer ({@code id/design_bottom_sheet}) is made transparent and a {@link ColorDrawable}
     * (zero alpha) is applied to the dialog window, then the caller's show listener runs.
     */
    public static BottomSheetDialog create(@NonNull Context context) {
        return new BottomSheetDialog(context, R.style.ThemeOverlay_Prinenix_BottomSheetDialog) {
            // This field is read when the dialog is actually shown. A listener set at any point
            // before display still runs.
            private DialogInterface.OnShowListener userListener;

            // Keeps the caller's listener so show() can run it after the container is prepared.
            @Override
            public void setOnShowListener(@Nullable DialogInterface.OnShowListener listener) {
                // The listener is not passed to super. The only listener super holds is the
                // wrapper installed in show().
                this.userListener = listener;
            }

            @Override
            public void show() {
                // The wrapper is re-installed on every show(), so transparency is applied on each
                // display. It always runs before the caller's listener, which therefore sees the
                // prepared container.
                super.setOnShowListener(di -> {
                    applyTransparentContainer(this);
                    if (userListener != null) {
                        userListener.onShow(di);
                    }
                });
                super.show();
            }
        };
    }

    /**
     * Makes the {@code design_bottom_sheet} layout, the coordinator and the dialog window
     * backgrounds transparent.
     */
    public static void applyTransparentContainer(@Nullable BottomSheetDialog dialog) {
        // Each view or window that cannot be found is skipped without error.
        if (dialog == null) {
            return;
        }
        FrameLayout sheet = dialog.findViewById(com.smb.glowbutton.R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.setBackgroundResource(android.R.color.transparent);
        }
        View coordinator = dialog.findViewById(com.smb.glowbutton.R.id.coordinator);
        if (coordinator != null) {
            coordinator.setBackgroundColor(Color.TRANSPARENT);
        }
        Window w = dialog.getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
