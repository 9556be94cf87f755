/*
 * Shows a subscription dialog. onCreate fills its texts and an image slider from a JSON string
 * cached in preferences, sizes and themes the layout, then calls getData. getData fetches
 * club/subscriptions and maps each row of the reply's "content" array to a Gem. The list is shown
 * one per row in a RecyclerView through RecyclerBuyClubAdapter. The progress bar is hidden on both
 * success and error, and the auth header uses the user token when logged in, else another stored
 * token.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Gem;
import app.prinenix.view.adapter.RecyclerBuyClubAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.potyvideo.slider.library.Animations.DescriptionAnimation;
import com.potyvideo.slider.library.SliderLayout;
import com.potyvideo.slider.library.SliderTypes.BaseSliderView;
import com.potyvideo.slider.library.SliderTypes.DefaultSliderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinVipDialog extends Dialog {
    public Activity c;
    public Dialog d;
    Button ok;
    CardView card_contain,cardBanner;
    TextView title,subtitle,howbuy;
    LinearLayout top_layout,gocoins,help;
    ProgressBar progressBar;
    /**
     * Replaced on each response, and the adapter is built from the list after it is filled.
     */
    private ArrayList<Gem> gemList;
    private TextView minprice;
    private TextView maxprice;
    RecyclerView recyclerPrice;
    SliderLayout sliderShow;

    /**
     * Views are created later in onCreate; the constructor only keeps the activity for resources
     * and context.
     */
    public JoinVipDialog(Activity activity) {
        super(activity);
        this.c = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_joinvip);
        ok  = (Button) findViewById(R.id.ok);
        top_layout  = (LinearLayout) findViewById(R.id.top_layout);
        card_contain  = (CardView) findViewById(R.id.card_contain);
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        howbuy = findViewById(R.id.howbuy);
        recyclerPrice= findViewById(R.id.recycler_price);
        progressBar = findViewById(R.id.progressBar);
        sliderShow = findViewById(R.id.slider);
        cardBanner = findViewById(R.id.card_banner);

        // The slider height is 26.8% of the screen width, truncated; a 1080-pixel width gives 1080
        // * 0.268 = 289.44, so 289.
        sliderShow.getLayoutParams().height = (int) (((AppController)c.getApplicationContext()).getScreenWidth() * 0.268);

        // Any missing key or parse error drops the rest of this block silently; for example, a
        // missing "howbuy" leaves the slider empty even if the titles were set.
        if (AppController.getInstance().getPrefManger().getCoinClubJson().length()>0){

            try {
                JSONObject jsonObject= new JSONObject(AppController.getInstance().getPrefManger().getCoinClubJson());
                title.setText(jsonObject.getString("title"));
                subtitle.setText(jsonObject.getString("subtitle"));
                howbuy.setText(jsonObject.getString("howbuy"));

                // A comma-separated list of image sources, one slide each; "a,b" gives two slides,
                // and their click listeners do nothing.
                String[] messageParts = jsonObject.getString("imagess").split(",");
                for (int i = 0; i < messageParts.length; i++) {
                    DefaultSliderView defaultSliderView = new DefaultSliderView(c.getApplicationContext());
                    defaultSliderView
                            .image(messageParts[i])
                            .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {

                                }
                            });
                    sliderShow.addSlider(defaultSliderView);
                }

                // Auto-cycling starts before the 5500 ms interval is set, so the interval applies
                // to the running cycle.
                sliderShow.setCustomAnimation(new DescriptionAnimation());
                sliderShow.startAutoCycle();
                sliderShow.setDuration(5500);


            }catch (Exception e){
            }

        }

        // Tablets get 75% of the screen width, phones 92%; a 1080-pixel phone gives 993.6,
        // truncated to 993.
        if (((AppController)c.getApplicationContext()).getIsTablet(c)){
            top_layout.getLayoutParams().width = (int) (((AppController)c.getApplicationContext()).getScreenWidth() * 0.75);
        }else {
            top_layout.getLayoutParams().width = (int) (((AppController)c.getApplicationContext()).getScreenWidth() * 0.92);
        }

        if (AppController.getInstance().getPrefManger().getIsDarkMode()){
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            title.setTextColor(c.getResources().getColor(R.color.white));
            subtitle.setTextColor(c.getResources().getColor(R.color.white));
            howbuy.setTextColor(c.getResources().getColor(R.color.white));


        }else {
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            title.setTextColor(c.getResources().getColor(R.color.grayText));
            subtitle.setTextColor(c.getResources().getColor(R.color.grayText));
            howbuy.setTextColor(c.getResources().getColor(R.color.grayText));

        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Called on every onCreate, so each time the dialog is built it refetches the list.
        getData();

    }

    private void getData() {
        String GET_URL = ServerUrls.URL + "club/subscriptions";


        // GET with a null body; authentication and language go only in the headers.
        JsonObjectRequest newsGet = new JsonObjectRequest(
                Request.Method.GET,
                GET_URL,
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("seesubs",response.toString());

                        progressBar.setVisibility(View.GONE);
                        gemList = new ArrayList<>();

                        if (response.toString().compareTo("[{}]")!=0) {
                            try {
                                // A missing "content" array throws into the outer catch, leaving
                                // the RecyclerView without an adapter.
                                JSONArray jsonArray= response.getJSONArray("content");
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    // Each row has its own try, so a row lacking id, title or icon
                                    // is skipped while the other rows are kept; the other fields
                                    // are set only when present.
                                    try {
                                        JSONObject jsonrow= jsonArray.getJSONObject(j);
                                        Gem gem= new Gem();
                                        gem.setId(jsonrow.getString("id"));
                                        gem.setTitle(jsonrow.getString("title"));
                                        if (jsonrow.has("description")) gem.setDescription(jsonrow.getString("description"));
                                        gem.setImage(jsonrow.getString("icon"));
                                        if (jsonrow.has("price")) gem.setPrice(jsonrow.getString("price"));
                                        if (jsonrow.has("newPrice")) gem.setNewPrice(jsonrow.getString("newPrice"));
                                        if (jsonrow.has("priceType")) gem.setType(jsonrow.getString("priceType"));
                                        if (jsonrow.has("discountText")) gem.setDiscount(jsonrow.getString("discountText"));
                                        if (jsonrow.has("buyLink")) gem.setLink(jsonrow.getString("buyLink"));
                                        if (jsonrow.has("sku")) gem.setSku(jsonrow.getString("sku"));

                                        gemList.add(gem);


                                    } catch (Exception e) {
                                    }
                                }

                                RecyclerBuyClubAdapter adapter = new RecyclerBuyClubAdapter(c, gemList);
                                // A span count of 1 lays out one item per row.
                                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(c, 1);
                                recyclerPrice.setLayoutManager(layoutManager);
                                recyclerPrice.setAdapter(adapter);

                            } catch (Exception e) {}

                        }


                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("see lesson", "Error: " + error);
                        // Errors are only logged and the spinner hidden; no retry is made and the
                        // list stays empty.
                        progressBar.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Logged-in users send their user token; otherwise the other stored token is sent,
                // so the request always carries a bearer header.
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                }else {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                }
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }
        };


        // Queued on the app's shared Volley queue; the callbacks run on the main thread and update
        // views directly.
        AppController.getInstance().addToRequestQueue(newsGet);

    }


}
