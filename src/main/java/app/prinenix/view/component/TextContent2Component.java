/*
 * Shows a text card with a bold title, an HTML body with tappable links, an optional image, a
 * "more info" link and a glowing join button. The constructor inflates a Persian or English layout
 * by language preference. setupViewItems then binds the views, wires the button and applies the
 * font and dark-mode colors. setTextContent fills the card and points the "more info" link at
 * SignalNewsActivity for the given id.
 */
package app.prinenix.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.view.activity.SignalNewsActivity;
import app.prinenix.view.dialog.JoinVipDialog;
import app.prinenix.view.dialog.LoginDialog;

import com.bumptech.glide.Glide;
import com.smb.glowbutton.GlowButton;

public class TextContent2Component extends LinearLayout {
    private TextView titleTxt, subtitle, moreInfo;
    ImageView titleImage;
    Activity activity;
    GlowButton glowButton;

    /**
     * Only superclass setup runs: views stay unbound and activity stays null, so setTextContent
     * needs the other constructor.
     */
    public TextContent2Component(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextContent2Component(Context context, Activity acti) {
        super(context);
        activity = acti;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Exactly "fa" selects component_textcontent2; every other language, not only "en", gets
        // component_textcontent_en.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            inflater.inflate(R.layout.component_textcontent2, this, true);
        } else {
            inflater.inflate(R.layout.component_textcontent_en, this, true);
        }
        setupViewItems();
    }

    private void setupViewItems() {
        titleTxt = findViewById(R.id.titletext);
        moreInfo = findViewById(R.id.moreInfo);
        subtitle = findViewById(R.id.subtitle);
        titleImage = findViewById(R.id.imageTitle);
        glowButton = findViewById(R.id.joinClubGlow);
        glowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login flag is read on each tap, so logging in after the card was built
                // changes which dialog opens.
                if(AppController.getInstance().getPrefManger().getLogin()) {
                    new JoinVipDialog(activity).show();
                }else{
                    new LoginDialog(activity).show();
                }
            }
        });
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");

        titleTxt.setTypeface(tf);

        // Dark mode makes both title and body white; otherwise both use grayText.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            titleTxt.setTextColor(getResources().getColor(R.color.white));

            subtitle.setTextColor(getResources().getColor(R.color.white));

        } else {
            titleTxt.setTextColor(getResources().getColor(R.color.grayText));
            subtitle.setTextColor(getResources().getColor(R.color.grayText));

        }
    }

    public void setTextContent(String title, String content, String image, String id) {
        // Any exception in this block is dropped silently; the listener below is registered
        // outside it, so the link is still wired when filling the card failed.
        try {
            titleTxt.setText(title);
            // Html.fromHtml turns the content's markup into styled text, and LinkMovementMethod on
            // the next line lets taps on its links be handled.
            subtitle.setText(Html.fromHtml(content));
            subtitle.setMovementMethod(LinkMovementMethod.getInstance());
            // An empty string hides the image; a null image throws here and is caught below, after
            // title and body are already set, leaving the image visibility as it was.
            if (image.compareTo("") != 0) {
                titleImage.setVisibility(VISIBLE);
                Glide.with(getContext()).load(image).thumbnail(1f).into(titleImage);
            } else {
                titleImage.setVisibility(GONE);
            }
        } catch (Exception e) {

        }
        // Each call replaces the previous listener, so the link opens the id from the latest
        // setTextContent call, passed under the "id" extra.
        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, SignalNewsActivity.class);
                i.putExtra("id", id);
                activity.startActivity(i);
            }
        });
    }

}
