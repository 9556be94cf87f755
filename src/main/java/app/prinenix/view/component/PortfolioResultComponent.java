/*
 * Builds a text card with a bold title, an HTML-formatted subtitle and an optional image. The
 * constructor inflates the Persian or English layout by app language, then setupViewItems binds
 * the views and applies the font and dark-mode colors. setTextContent fills in the content
 * afterwards.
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

public class PortfolioResultComponent extends LinearLayout {

    private TextView titleTxt,subtitle;
    ImageView titleImage;
    CardView cardTitle;


    private void setupViewItems() {

        titleTxt= (TextView) findViewById(R.id.titletext);
        subtitle= (TextView) findViewById(R.id.subtitle);
        titleImage=(ImageView)findViewById(R.id.imageTitle);
        cardTitle=(CardView)findViewById(R.id.cardTitle);

        Typeface blacktype = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
        titleTxt.setTypeface(blacktype);

        // Dark mode uses colorPrimary for the card background with white text; otherwise the
        // background is lightestGray with grayText.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()){
            cardTitle.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            titleTxt.setTextColor(getResources().getColor(R.color.white));
            subtitle.setTextColor(getResources().getColor(R.color.white));
        }else{
            cardTitle.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            titleTxt.setTextColor(getResources().getColor(R.color.grayText));
            subtitle.setTextColor(getResources().getColor(R.color.grayText));
        }
    }

    /**
     * Title and subtitle are set before the image check, so they stay set even if the image step
     * fails. The subtitle goes through Html.fromHtml, so its tags render as formatting. An empty
     * URL hides the image. A null URL throws NullPointerException from compareTo, and like any
     * exception here it is swallowed, leaving the image view as it was.
     */
    public void setTextContent(String title,String subtitle,String image)
    {
        try {
            titleTxt.setText(title);
            this.subtitle.setText(Html.fromHtml(subtitle));
            if(image.compareTo("")!=0)
            {
                titleImage.setVisibility(VISIBLE);
                Glide.with(getContext()).load(image).thumbnail(1).into(titleImage);
            }
            else
                titleImage.setVisibility(GONE);
        }
        catch (Exception e)
        {
        }

    }

   public PortfolioResultComponent(Context context) {
       super(context);


        LayoutInflater li = LayoutInflater.from(context);
       // Only an exact "fa" selects component_textcontent; any other language uses
       // component_textcontent_en. Both layouts must define the ids bound in setupViewItems.
       if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0)
           li.inflate(R.layout.component_textcontent, this, true);
       else
           li.inflate(R.layout.component_textcontent_en, this, true);

        setupViewItems();
    }

    /**
     * XML constructor; it skips inflation and binding, so a later setTextContent fails inside its
     * try and changes nothing.
     */
    public PortfolioResultComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}
