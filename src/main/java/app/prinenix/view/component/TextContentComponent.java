/*
 * Shows a plain text card with a bold title, an HTML-rendered body and an optional image, with no
 * click handling. The constructor inflates a Persian or English layout by the language preference.
 * setupViewItems then binds the views and applies the asset font and dark-mode colors.
 * setTextContent fills the card and can be called again to replace its content.
 */
package app.prinenix.view.component;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;

import com.bumptech.glide.Glide;

public class TextContentComponent extends LinearLayout {
    private TextView titleTxt, subtitle;
    ImageView titleImage;
    CardView cardTitle;

    /**
     * Nothing is inflated here, so the view fields stay null and setTextContent needs the
     * context-only constructor.
     */
    public TextContentComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextContentComponent(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only "fa" uses component_textcontent; any other language falls back to
        // component_textcontent_en, the same layout TextContent2Component uses outside Persian.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            inflater.inflate(R.layout.component_textcontent, this, true);
        } else {
            inflater.inflate(R.layout.component_textcontent_en, this, true);
        }
        setupViewItems();
    }

    private void setupViewItems() {
        titleTxt = findViewById(R.id.titletext);
        subtitle = findViewById(R.id.subtitle);
        titleImage = findViewById(R.id.imageTitle);
        cardTitle = findViewById(R.id.cardTitle);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
        titleTxt.setTypeface(tf);

        // Dark mode gives a colorPrimary title card with white texts; light mode a lightestGray
        // card with grayText.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            cardTitle.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            titleTxt.setTextColor(getResources().getColor(R.color.white));
            subtitle.setTextColor(getResources().getColor(R.color.white));

        } else {
            cardTitle.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            titleTxt.setTextColor(getResources().getColor(R.color.grayText));
            subtitle.setTextColor(getResources().getColor(R.color.grayText));

        }
    }

    public void setTextContent(String title, String content, String image) {
        // Any exception is dropped; for example a null image throws at compareTo after title and
        // body are already set, leaving the image as it was.
        try {
            titleTxt.setText(title);
            // Html.fromHtml converts the content's markup into styled text before it is shown.
            subtitle.setText(Html.fromHtml(content));
            // An empty string hides the image; any other value shows it and starts an asynchronous
            // Glide load.
            if (image.compareTo("") != 0) {
                titleImage.setVisibility(VISIBLE);
                Glide.with(getContext()).load(image).thumbnail(1f).into(titleImage);
            } else {
                titleImage.setVisibility(GONE);
            }
        } catch (Exception e) {

        }
    }

}
