/*
 * Shows a themed popup with a text line, a remotely loaded image and one button that closes it.
 * The constructor only stores the host activity and the strings. onCreate builds the views, picks
 * dark or light colors from the stored preference and wires the button to dismiss the dialog.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GemVoteHelpDialog extends Dialog {
    public Activity c;
    public Dialog d;
    Button yes, no;
    Spinner spinner;
    private ArrayList<String> spinnerArray;
    String titleText, description;
    private TextView title, maxprice;
    String imageUrl;
    ImageView image;
    CardView card_dark;
    String type;
    RelativeLayout top_layout;
    private boolean darkMode;

    /**
     * Only stores the arguments; no view is touched until onCreate runs when the dialog is first
     * shown.
     */
    public GemVoteHelpDialog(Activity a, String titleText, String description, String imageUrl) {
        super(a);
        this.c = a;
        this.titleText = titleText;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can no longer be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_spinner);
        yes = (Button) findViewById(R.id.yes);
        image = (ImageView) findViewById(R.id.image);
        title = (TextView) findViewById(R.id.title);
        card_dark = (CardView) findViewById(R.id.card_dark);
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        title.setText(description);
        // Glide fetches the URL in the background and fills the view later; binding it to the
        // activity lets the load stop with that activity's lifecycle.
        Glide.with(c).load(imageUrl)
                .into(image);
        // The theme preference is read when the dialog is created, so a later change affects the
        // next dialog built, not this one.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            title.setTextColor(c.getResources().getColor(R.color.white));
        } else {
            card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            title.setTextColor(c.getResources().getColor(R.color.grayText));
        }
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
