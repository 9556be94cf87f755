/*
 * Builds a strip of four cards from a JSON array passed to the three-argument constructor, each
 * card holding an icon and a label. That constructor stores the array, inflates one of two layouts
 * chosen by the saved app language, and then calls setupViewItems. setupViewItems looks up the
 * child views, fills them from the array entries, and sizes and colours them. Sizes and colours
 * come from AppController's screen width, its tablet check and the dark-mode preference. All of
 * this is applied once, while the view is being built.
 */
package app.prinenix.view.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends LinearLayout so it can serve as the root that the inflated layout's views are attached
 * to.
 */
public class HighlightComponent extends LinearLayout {

    /**
     * Public, so code holding the component can reach the cards after construction; each is set to
     * 45% of the screen width in setupViewItems.
     */
    public CardView cardConvert, cardWatchlist, cardPredict, cardExchange;
    private TextView portfolioText, watchlistText, predictText, exchangeText;
    ImageView convertimg,watchlistimg,predictimg,sarafiimg;
    ImageView titleImage;
    Context context;
    Activity activity;
    /**
     * Must hold at least four JSONObject entries, read by fixed position; setupViewItems shows
     * which index feeds which card.
     */
    private JSONArray array;

    /**
     * Only stores the context: no layout is inflated and setupViewItems is not called, so every
     * view field stays null for an instance built this way.
     */
    public HighlightComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The context's application object must be AppController, because setupViewItems casts
     * getApplicationContext() to it; activity is used only by the tablet check.
     */
    public HighlightComponent(Context context, Activity activity, JSONArray array) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.array = array;

        // Inflating with attachToRoot true adds the layout's views as children of this component,
        // which is what lets setupViewItems find them with findViewById.
        LayoutInflater inflater = LayoutInflater.from(context);


        // Only a saved language of exactly "fa" picks the Persian layout; any other value,
        // including another letter case, gets the English layout, which must declare the same view
        // ids.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0){
            inflater.inflate(R.layout.component_tophighlight, this, true);
        }else{
            inflater.inflate(R.layout.component_tophighlight_en, this, true);
        }

        // Runs last, because every lookup in setupViewItems depends on the children already being
        // inflated.
        setupViewItems();
    }

    /**
     * Order is lookups, JSON binding, font, sizes, then colours; the later steps call methods on
     * every looked-up view, so an id missing from either layout makes a NullPointerException
     * escape the constructor.
     */
    private void setupViewItems() {
        portfolioText = findViewById(R.id.convertText);
        watchlistText = findViewById(R.id.watchlistText);
        predictText = findViewById(R.id.predictText);
        exchangeText = findViewById(R.id.sarafiText);
        convertimg = findViewById(R.id.convert);
        sarafiimg = findViewById(R.id.sarafi);
        predictimg = findViewById(R.id.predictimg);
        watchlistimg = findViewById(R.id.watchlist);
        cardConvert = findViewById(R.id.cardConvert);
        cardExchange = findViewById(R.id.cardSarafi);
        cardPredict = findViewById(R.id.cardPredict);
        cardWatchlist = findViewById(R.id.cardWatchlist);



        // All four entries are fetched before any image loads, so a shorter array throws
        // JSONException here and every icon and label keeps its layout default. The exception is
        // caught and printed, and setup continues with font, sizes and colours. A null array, or
        // an element that is not a JSONObject, throws an exception this catch does not handle.
        try {
            JSONObject img = (JSONObject) array.get(0);
            JSONObject img1 = (JSONObject) array.get(1);
            JSONObject img2 = (JSONObject) array.get(2);
            JSONObject img3 = (JSONObject) array.get(3);

            // Entry 0 feeds the predict icon and label, entry 1 the sarafi icon and the exchange
            // label, entry 2 the watchlist icon and label, and entry 3 only the portfolio label.
            String imgUrl = img.getString("image");
            Glide.with(context).load(imgUrl).thumbnail(1.0f).into(predictimg);
            String img1Url = img1.getString("image");
            Glide.with(context).load(img1Url).thumbnail(1.0f).into(sarafiimg);
            String img2Url = img2.getString("image");
            Glide.with(context).load(img2Url).thumbnail(1.0f).into(watchlistimg);
            // The convert icon is loaded from a fixed address instead of from the array.
            String img3Url = "https://cdn.cryptoapp.example/images/newprofit.png";
            Glide.with(context).load(img3Url).thumbnail(1.0f).into(convertimg);

            // Every label is read from the "nameFa" key whichever layout was inflated; a missing
            // key throws JSONException and skips the labels after it.
            predictText.setText(img.getString("nameFa"));
            portfolioText.setText(img3.getString("nameFa"));
            exchangeText.setText(img1.getString("nameFa"));
            watchlistText.setText(img2.getString("nameFa"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One font is created from the app assets and shared by all four labels.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/isans_bold.ttf");
        portfolioText.setTypeface(typeface);
        watchlistText.setTypeface(typeface);
        predictText.setTypeface(typeface);
        exchangeText.setTypeface(typeface);

        // Sizes are fractions of AppController's screen width, truncated by the int cast; with a
        // width of 1080, each card becomes 486 wide. This runs in the constructor, before the
        // first layout pass, so editing the params in place takes effect.
        cardConvert.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.45);
        cardPredict.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.45);
        cardWatchlist.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.45);
        cardExchange.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.45);

        // Icons are square: on a tablet they are 6% of the screen width (64.8, truncated to 64,
        // for a width of 1080); otherwise they are 11% (118.8, truncated to 118).
        if (((AppController) context.getApplicationContext()).getIsTablet(activity)) {
            convertimg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.06);
            convertimg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.06);
            predictimg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.06);
            predictimg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.06);
            sarafiimg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.06);
            sarafiimg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.06);
            watchlistimg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.06);
            watchlistimg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.06);
        } else {
            convertimg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.11);
            convertimg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.11);
            predictimg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.11);
            predictimg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.11);
            sarafiimg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.11);
            sarafiimg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.11);
            watchlistimg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.11);
            watchlistimg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.11);
        }

        // Each label gets a quarter of the screen width, 270 for a width of 1080, inside a card of
        // 486.
        exchangeText.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.25);
        predictText.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.25);
        watchlistText.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.25);
        portfolioText.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.25);


        // When the dark-mode flag is set, cards take colorPrimary and labels white; otherwise
        // cards take whitee and labels grayText.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            cardConvert.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardPredict.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardWatchlist.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardExchange.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            portfolioText.setTextColor(getResources().getColor(R.color.white));
            watchlistText.setTextColor(getResources().getColor(R.color.white));
            predictText.setTextColor(getResources().getColor(R.color.white));
            exchangeText.setTextColor(getResources().getColor(R.color.white));
        } else {
            cardConvert.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            cardPredict.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            cardWatchlist.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            cardExchange.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            portfolioText.setTextColor(getResources().getColor(R.color.grayText));
            watchlistText.setTextColor(getResources().getColor(R.color.grayText));
            predictText.setTextColor(getResources().getColor(R.color.grayText));
            exchangeText.setTextColor(getResources().getColor(R.color.grayText));
        }
    }

    /* Section Item Functions */
    public void setTextContent(String category, String title, String image){
        // A non-empty image string makes titleImage visible and loads the image into it with
        // Glide; an empty string hides it. Any exception is swallowed, including the
        // NullPointerException from a null image.
        try {
            if(image.compareTo("") != 0){
                titleImage.setVisibility(VISIBLE);
                Glide.with(getContext()).load(image).thumbnail(1.0f).into(titleImage);
            }else{
                titleImage.setVisibility(GONE);
            }
        } catch (Exception ignored) { }
    }
}
