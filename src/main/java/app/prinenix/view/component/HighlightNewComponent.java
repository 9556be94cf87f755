/*
 * Builds a set of six cards from a JSON array given to the three-argument constructor, each card
 * an icon with a label inside a container layout. The constructor stores the array, inflates the
 * component layout into itself and calls setupViewItems. setupViewItems looks up the views and
 * binds array entries by fixed position. It then sizes and colours everything from AppController's
 * screen width, its tablet check and the saved dark-mode flag. The six containers are public
 * alongside the cards, giving code that holds the component handles on both after construction.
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
 * Extends LinearLayout so the inflated layout can attach its views directly under this component.
 */
public class HighlightNewComponent extends LinearLayout {

    /**
     * Each card is set to 22% of the screen width and coloured by the dark-mode flag; the cards
     * are public so that outside code can reach them.
     */
    public CardView cardConvert, cardPredict, cardPortfo, cardExchange,cardLeague,cardOverview;
    private TextView convertText,predictText, exchangesText,portfolioText,overviewText,leagueText;
    ImageView convertimg,predictimg,exchangesImg,portfolioImg,overviewImg,leagueImg;
    ImageView titleImage;
    /**
     * Container views looked up by id; each is widened to 27% of the screen width, against 22% for
     * each card.
     */
    public LinearLayout portfolio,predict,overview,exchanges,convert,league;
    Context context;
    Activity activity;
    /**
     * Read by position in setupViewItems and must hold at least six JSONObject entries, indexes 0
     * to 5.
     */
    private JSONArray array;

    /**
     * Only keeps the context; with no inflation and no setupViewItems call, every view field stays
     * null, including the public cards and containers.
     */
    public HighlightNewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The context's application object must be AppController, since setupViewItems casts
     * getApplicationContext() to it for every size; activity is passed only to getIsTablet.
     */
    public HighlightNewComponent(Context context, Activity activity, JSONArray array) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.array = array;

        // attachToRoot true makes the inflated views children of this component, which the
        // findViewById calls in setupViewItems rely on.
        LayoutInflater inflater = LayoutInflater.from(context);


        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0){
            inflater.inflate(R.layout.component_tophighlightnew, this, true);
        }else{
            inflater.inflate(R.layout.component_tophighlightnew, this, true);
        }

        // Called last, so that the children exist before any lookup.
        setupViewItems();
    }

    /**
     * Order is lookups first, then JSON binding, font, sizes and colours. Each later step calls
     * methods on the looked-up views, so an id absent from the layout surfaces as a
     * NullPointerException thrown out of the constructor.
     */
    private void setupViewItems() {
        convertText = findViewById(R.id.convertText);
        predictText = findViewById(R.id.predictText);
        exchangesText = findViewById(R.id.exchangesText);
        portfolioText = findViewById(R.id.portfolioText);
        overviewText = findViewById(R.id.overviewText);
        leagueText = findViewById(R.id.leagueText);
        convertimg = findViewById(R.id.convertImg);
        exchangesImg = findViewById(R.id.exchangesImg);
        predictimg = findViewById(R.id.predictImg);
        overviewImg = findViewById(R.id.overviewImg);
        portfolioImg = findViewById(R.id.portfolioImg);
        leagueImg = findViewById(R.id.leagueImg);
        cardConvert = findViewById(R.id.cardConvert);
        cardExchange = findViewById(R.id.cardExchanges);
        cardPredict = findViewById(R.id.cardPredict);
        cardPortfo = findViewById(R.id.cardPortfolio);
        cardOverview = findViewById(R.id.cardOverview);
        cardLeague = findViewById(R.id.cardLeague);

        // These ids name the container views, separate from the card ids above; only the size step
        // uses them.
        portfolio = findViewById(R.id.portfolio);
        predict = findViewById(R.id.predict);
        overview = findViewById(R.id.overview);
        league = findViewById(R.id.league);
        exchanges = findViewById(R.id.exchanges);
        convert = findViewById(R.id.convert);



        // All six entries are read before anything loads, so an array shorter than six throws
        // JSONException at the first missing index and no icon or label is set. The catch prints
        // the exception and setup still continues, leaving the layout defaults in place. The casts
        // assume every entry is a JSONObject, and a ClassCastException is not caught here.
        try {
            JSONObject img = (JSONObject) array.get(0);
            JSONObject img1 = (JSONObject) array.get(1);
            JSONObject img2 = (JSONObject) array.get(2);
            JSONObject img4 = (JSONObject) array.get(4);
            JSONObject img3 = (JSONObject) array.get(3);
            JSONObject img5 = (JSONObject) array.get(5);

            // Index to card: 0 predict, 1 portfolio, 2 overview, 3 exchanges, 4 league, 5 convert;
            // each entry supplies the icon from "image" and the label from "nameFa".
            String imgUrl = img.getString("image");
            Glide.with(context).load(imgUrl).thumbnail(1.0f).into(predictimg);
            String img1Url = img1.getString("image");
            Glide.with(context).load(img1Url).thumbnail(1.0f).into(portfolioImg);
            String img3Url = img3.getString("image");
            Glide.with(context).load(img3Url).thumbnail(1.0f).into(exchangesImg);
            String img2Url = img2.getString("image");
            Glide.with(context).load(img2Url).thumbnail(1.0f).into(overviewImg);
            String img4Url = img4.getString("image");
            Glide.with(context).load(img4Url).thumbnail(1.0f).into(leagueImg);
            String img5Url = img5.getString("image");
            Glide.with(context).load(img5Url).thumbnail(1.0f).into(convertimg);

            // Labels are set only after all six image loads have been started. A missing "nameFa"
            // key therefore stops label binding partway, while every icon request is already under
            // way, and the labels set before the failing key keep their new text.
            predictText.setText(img.getString("nameFa"));
            convertText.setText(img5.getString("nameFa"));
            exchangesText.setText(img3.getString("nameFa"));
            overviewText.setText(img2.getString("nameFa"));
            leagueText.setText(img4.getString("nameFa"));
            portfolioText.setText(img1.getString("nameFa"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One asset font is created and shared by all six labels; this step runs even when JSON
        // binding failed.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/isans_bold.ttf");
        convertText.setTypeface(typeface);
        portfolioText.setTypeface(typeface);
        predictText.setTypeface(typeface);
        exchangesText.setTypeface(typeface);
        overviewText.setTypeface(typeface);
        leagueText.setTypeface(typeface);

        // With a screen width of 1080, 0.22 gives 237.6, and the int cast truncates it to 237 for
        // each card. The params are edited in place, which takes effect because the constructor
        // runs before the first layout pass.
        cardConvert.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.22);
        cardPredict.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.22);
        cardOverview.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.22);
        cardExchange.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.22);
        cardPortfo.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.22);
        cardLeague.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.22);

        // The tablet check changes only the icon size: containers get 27% of the width in both
        // branches, 291.6 truncated to 291 for a width of 1080.
        if (((AppController) context.getApplicationContext()).getIsTablet(activity)) {
            convert.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.27);
            exchanges.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.27);
            portfolio.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.27);
            overview.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.27);
            predict.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.27);
            league.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.27);

            // Tablet icons are square at 10% of the screen width, 108 for a width of 1080.
            convertimg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.10);
            convertimg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.10);
            predictimg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.10);
            predictimg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.10);
            exchangesImg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.10);
            exchangesImg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.10);
            leagueImg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.10);
            leagueImg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.10);
            overviewImg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.10);
            overviewImg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.10);
            portfolioImg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.10);
            portfolioImg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.10);
        } else {
            convert.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.27);
            exchanges.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.27);
            portfolio.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.27);
            overview.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.27);
            predict.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.27);
            league.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.27);

            // Phone icons are square at 13%, 140.4 truncated to 140 for a width of 1080, larger
            // than the 108 used on tablets.
            convertimg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.13);
            convertimg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.13);
            predictimg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.13);
            predictimg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.13);
            leagueImg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.13);
            leagueImg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.13);
            overviewImg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.13);
            overviewImg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.13);
            exchangesImg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.13);
            exchangesImg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.13);
            portfolioImg.getLayoutParams().width = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.13);
            portfolioImg.getLayoutParams().height = (int) (((AppController) context.getApplicationContext()).getScreenWidth() * 0.13);
        }


        // The dark-mode flag is read once here. When it is set, all six cards take colorPrimary
        // and all six labels white; otherwise the cards take whitee and the labels grayText.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            cardConvert.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardPredict.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardPortfo.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardExchange.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardOverview.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardLeague.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));

            convertText.setTextColor(getResources().getColor(R.color.white));
            portfolioText.setTextColor(getResources().getColor(R.color.white));
            predictText.setTextColor(getResources().getColor(R.color.white));
            exchangesText.setTextColor(getResources().getColor(R.color.white));
            leagueText.setTextColor(getResources().getColor(R.color.white));
            overviewText.setTextColor(getResources().getColor(R.color.white));

        } else {
            cardConvert.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            cardPredict.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            cardPortfo.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            cardExchange.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            cardOverview.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            cardLeague.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            convertText.setTextColor(getResources().getColor(R.color.grayText));
            portfolioText.setTextColor(getResources().getColor(R.color.grayText));
            predictText.setTextColor(getResources().getColor(R.color.grayText));
            exchangesText.setTextColor(getResources().getColor(R.color.grayText));
            leagueText.setTextColor(getResources().getColor(R.color.grayText));
            overviewText.setTextColor(getResources().getColor(R.color.grayText));
        }
    }

    /* Section Item Functions */
    public void setTextContent(String category, String title, String image){
        // A non-empty image string makes titleImage visible and loads the image into it with
        // Glide, while an empty string hides it. Any exception, such as the NullPointerException
        // from a null image, is dropped without logging.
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
