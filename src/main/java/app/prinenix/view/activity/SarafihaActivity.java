/*
 * Fetches the list of coins offered on exchanges from the server's exchanges/coins endpoint and
 * shows them as a horizontal row of chips; the detail panel below is a SarafihaFragment for the
 * selected coin. onCreate binds the views, applies the dark or light colours and then starts the
 * request, so the response callbacks can rely on progressBar and recyclerNames already being set.
 * The response fills cryptoList and sorts it with sortExchangeCoins. The chip adapter and its
 * click handler both read that shared list. The adapter's row_index marks which chip is
 * highlighted, and each chip click swaps the fragment in frame_info through replaceFragment2.
 */
package app.prinenix.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.StatusBarHelper;
import app.prinenix.model.Crypto;
import app.prinenix.view.dialog.CustomProgressDialog;
import app.prinenix.view.dialog.HelpDialog;
import app.prinenix.view.fragment.SarafihaFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.roughike.bottombar.BottomBar;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SarafihaActivity extends AppCompatActivity {
    public static int pageNum = 4;
    public static int versioncode;
    Crypto crypto;
    ConnectionDetector cd;
    private Toolbar mToolbar;
    Locale locale;
    Typeface fatype;
    Typeface typeBold;
    private boolean isLogin;
    Typeface typeMed;
    public ImageView toolbarBack;
    public ImageView toolbarFav;
    private TextView toolbarTitle;
    private String cryptoId = "";
    TextView usdText;
    TextView toman;
    EditText usdAmount;
    EditText coinAmount;
    TextView coinName;
    ImageView coingecko;
    LinearLayout usdAmountLayout;
    LinearLayout coinAmountLayout;
    Configuration newConfig;
    Resources res;
    double firstCoinPrice;
    double secondCoinPrice;
    LinearLayout proLayout;
    double result;
    CardView card_toolbarhelp;
    ImageView change;
    double exchangeRate;
    Date date;
    SimpleDateFormat sdf;
    private Typeface blacktype;
    FloatingActionButton fab;
    String formattedDate;
    LinearLayout main_container;
    private CustomProgressDialog pDialog;
    public static BottomBar bottomBar;
    NestedScrollView content;
    RecyclerView recyclerNames ;
    private ArrayList<Crypto> cryptoList;
    private boolean gettingCoinData = false;
    private LottieAnimationView progressBar;
    private String olduser;
    public static Fragment fragment ;
    private FragmentManager fragmentManager;
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, because every view
        // lookup and listener in this method depends on it.
        setContentView(R.layout.activity_sarafi);
        Ltr.mirror(findViewById(android.R.id.content));
        progressBar = (LottieAnimationView) findViewById(R.id.progressBar);
        fatype = Typeface.createFromAsset(getAssets(), "fonts/isans.ttf");
        blacktype = Typeface.createFromAsset(getAssets(), "fonts/isans_bold.ttf");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarBack = (ImageView) mToolbar.findViewById(R.id.toolbar_back);
        toolbarTitle = (TextView) mToolbar.findViewById((R.id.toolbar_title));
        toolbarTitle.setText(Lang.t("قیمت ارزها در صرافی ها", "Coin prices across exchanges"));
        recyclerNames = (RecyclerView) findViewById(R.id.recycler_names);
        main_container = findViewById(R.id.main_container);
        card_toolbarhelp = (CardView) findViewById(R.id.card_toolbarhelp);
        card_toolbarhelp.setVisibility(View.VISIBLE);
        card_toolbarhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpDialog dialog = new HelpDialog(SarafihaActivity.this,
                        Lang.t("راهنمای قیمت صرافی ها", "Exchange price guide"), true);
                dialog.show();
            }
        });

        // The theme preference is read once here, so a dark-mode change only shows after the
        // activity is recreated. The chips read the preference again on every bind instead.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            main_container.setBackgroundColor(getResources().getColor(R.color.ds_status_bar_dark));
            recyclerNames.setBackgroundColor(getResources().getColor(R.color.home_dark_surface));
        } else {
            main_container.setBackgroundColor(getResources().getColor(R.color.ds_cream));
            recyclerNames.setBackgroundColor(getResources().getColor(R.color.home_light_surface));
        }
        // Any failure while styling the status bar is swallowed, so the screen still opens with
        // the default status bar.
        try {
            StatusBarHelper.apply(this);
        } catch (Exception e) {
        }

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Started last, after every view the callbacks touch has been bound. The progress bar
        // stays visible until either the success or the error listener hides it.
        gettingExchangeCoins();

    }

    /**
     * Builds a GET request whose success listener parses the "content" array into Crypto items,
     * sorts them and fills the chip row. The request is added to the app-wide queue, so the
     * listeners run later on the main thread.
     */
    private void gettingExchangeCoins() {
        String url = ServerUrls.URL + "exchanges/coins";
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e("exchangesdata", response.toString());
                progressBar.setVisibility(View.GONE);

                // Parsing only proceeds when the serialized body is not the text "[{}]". A missing
                // "content" key throws JSONException and leaves the chip row and fragment
                // untouched.
                if (response.toString().compareTo("[{}]") != 0) {
                    try {
                        JSONArray mainJsonArray = response.getJSONArray("content");

                        // A fresh list replaces any earlier one, and the chip click handler reads
                        // this same field, so the adapter and the handler stay in step.
                        cryptoList = new ArrayList<>();
                        // With an empty array nothing is bound and no fragment is shown; only the
                        // progress bar is hidden.
                        if (mainJsonArray.length() > 0) {
                            for (int i = 0; i < mainJsonArray.length(); i++) {
                                // A malformed item, such as one missing "coin" or "nameFa", is
                                // skipped on its own while the rest of the array is still loaded.
                                try {
                                    JSONObject obj = mainJsonArray.getJSONObject(i);
                                    Crypto movie = new Crypto();
                                    movie.setShortName(obj.getString("coin"));
                                    movie.setIcon(obj.getString("image"));
                                    movie.setName(obj.getString("nameEn"));
                                    movie.setNameFa(obj.getString("nameFa"));
                                    cryptoList.add(movie);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }

                            sortExchangeCoins(cryptoList);

                            HorizontalTitlesAdapter mAdapter = new HorizontalTitlesAdapter(SarafihaActivity.this, cryptoList);
                            // The third argument, reverseLayout true, makes the first
                            // (highest-priority) coin sit at the end edge of the row, which is
                            // where the row starts reading in right-to-left order.
                            LinearLayoutManager layoutManager = new LinearLayoutManager(SarafihaActivity.this, LinearLayoutManager.HORIZONTAL, true);
                            recyclerNames.setVisibility(View.VISIBLE);
                            recyclerNames.setLayoutManager(layoutManager);
                            recyclerNames.setAdapter(mAdapter);

                            // The first coin after sorting is loaded automatically. This matches
                            // the adapter's row_index, whose default of 0 highlights that same
                            // first chip.
                            if (!cryptoList.isEmpty()) {
                                replaceFragment2(SarafihaFragment.newInstance(cryptoList.get(0).getShortName()));
                            }


                        }


                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }


                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error only the spinner is hidden. The chip row keeps its
                // layout visibility, and no retry is made.
                VolleyLog.d("see lesson", "Error: " + error.getMessage());

                progressBar.setVisibility(View.GONE);
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Logged-in users send their own user token as a Bearer credential, and everyone
                // else sends the general app token. The "local" header carries the app language so
                // the server can localise names.
                HashMap<String, String> headers = new HashMap<String, String>();
                if (AppController.getInstance().getPrefManger().getLogin()) {

                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger()
                            .getUserToken());


                } else {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger()
                            .getToken());
                }
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params = checkParams(params);
                return params;
            }

        };


        AppController.getInstance().addToRequestQueue(jsonObjectRequest);


    }

    /**
     * Replaces every null value with an empty string in place and returns the same map. In a
     * HashMap, put on an existing key only swaps the value, so the loop can write while iterating.
     * An empty map is returned unchanged.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Lists with fewer than two entries, or a null list, are already in order and are left alone.
     */
    private void sortExchangeCoins(ArrayList<Crypto> list) {
        if (list == null || list.size() < 2) {
            return;
        }

        // The array position is the sort rank, so tether (0) comes first, then bitcoin (1), and so
        // on up to fantom (16).
        final String[] priorityCoins = new String[]{
                "tether", "bitcoin", "ethereum", "binancecoin", "solana", "ripple",
                "dogecoin", "cardano", "tron", "litecoin", "polkadot", "chainlink",
                "shiba-inu", "avalanche-2", "cosmos", "uniswap", "fantom"
        };

        // Orders coins by priority rank and breaks ties by short name. For example, "bitcoin"
        // (rank 1) comes before "aave" (rank 400). Two unlisted coins, "zcash" and "aave", both
        // rank 400 and then fall back to a case-sensitive comparison, which puts "aave" first.
        Collections.sort(list, new Comparator<Crypto>() {
            @Override
            public int compare(Crypto a, Crypto b) {
                int aIndex = indexOfCoin(priorityCoins, a.getShortName());
                int bIndex = indexOfCoin(priorityCoins, b.getShortName());
                if (aIndex != bIndex) {
                    return Integer.compare(aIndex, bIndex);
                }
                return a.getShortName().compareTo(b.getShortName());
            }
        });
    }

    /**
     * Returns the position of shortName in priorityCoins, compared without regard to case, so
     * "Tether" still ranks 0. Unknown names get 400 so they sort after all 17 listed coins. A null
     * name gets 500 so it sorts after the unknown names.
     */
    private int indexOfCoin(String[] priorityCoins, String shortName) {
        if (shortName == null) {
            return 500;
        }

        for (int i = 0; i < priorityCoins.length; i++) {
            if (priorityCoins[i].equalsIgnoreCase(shortName)) {
                return i;
            }
        }

        return 400;
    }

    /**
     * Binds one chip per coin and tracks the highlighted chip in row_index. Tapping a chip loads
     * that coin's fragment and rebinds every chip so only the tapped one looks active.
     */
    public class HorizontalTitlesAdapter extends RecyclerView.Adapter<HorizontalTitlesAdapter.MyViewHolder> {
        boolean finishing = false;
        private Activity mContext;
        ArrayList<Crypto> navDrawerItems;
        ImageLoader imageLoader;
        int size = 0;
        String isimage;
        private int row_index;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public ImageView thumbnail;
            public LinearLayout titleLayout;

            public MyViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title);
                titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);

            }
        }


        public HorizontalTitlesAdapter(Activity mContext, ArrayList<Crypto> navDrawerItems) {
            this.mContext = mContext;
            this.navDrawerItems = navDrawerItems;

        }

        /**
         * Same as the two-argument constructor but also stores a size value.
         */
        public HorizontalTitlesAdapter(Activity mContext, ArrayList<Crypto> navDrawerItems, int size) {
            this.mContext = mContext;
            this.navDrawerItems = navDrawerItems;
            this.size = size;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.title_item, parent, false);


            return new MyViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Uses the Persian name when the app language is Persian and the English name
            // otherwise. The check below falls back to the English name whenever the Persian one
            // is null, empty or the literal text "null", which is what org.json's getString gives
            // for a JSON null.
            String name = Lang.isFa() ? navDrawerItems.get(position).getNameFa() : navDrawerItems.get(position).getName();

            if (name == null || name.length() == 0 || "null".equals(name)) {
                name = navDrawerItems.get(position).getName();
            }

            // Setting it to the view
            holder.title.setText(name);


            holder.title.setTypeface(blacktype);

            // position is captured when the chip is bound. The handler looks the coin up in the
            // activity's cryptoList, which is the same list this adapter was built with.
            holder.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                   replaceFragment2(SarafihaFragment.newInstance(cryptoList.get(position).getShortName())) ;

                    row_index = position;
                    // A full rebind is needed because the previously active chip must also be
                    // redrawn with the inactive style, not just the tapped one.
                    notifyDataSetChanged();


                }
            });


            if (row_index == position) {
                holder.titleLayout.setBackgroundResource(R.drawable.ds_exchange_chip_active);
                holder.title.setTextColor(mContext.getResources().getColor(R.color.white));


            } else {
                // A corner radius of 999 is far larger than the chip height, so the rounded ends
                // meet and the chip becomes a pill. The surface and text colours follow the
                // dark-mode preference, which is read on each bind.
                GradientDrawable layoutBackground = new GradientDrawable();
                layoutBackground.setCornerRadius(999);
                boolean darkMode = AppController.getInstance().getPrefManger().getIsDarkMode();
                layoutBackground.setColor(mContext.getResources().getColor(
                        darkMode ? R.color.home_dark_surface_strong : R.color.home_light_surface_strong));
                holder.titleLayout.setBackground(layoutBackground);
                holder.title.setTextColor(mContext.getResources().getColor(
                        darkMode ? R.color.home_dark_text : R.color.ds_text_primary));
            }
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the list given to the constructor, so it equals the
            // number of parsed coins.
            return navDrawerItems.size();
        }
    }

    /**
     * Replaces whatever fragment is in frame_container.
     */
    public void replaceFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            // commitAllowingStateLoss lets a late network callback commit after the activity state
            // has been saved instead of throwing. The cost is that the change can be lost if the
            // activity is then restored.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    /**
     * Same as replaceFragment, but targets frame_info, the panel below the chips that holds each
     * coin's exchange prices. Each call replaces the previous coin's fragment rather than stacking
     * it, and nothing is added to the back stack.
     */
    public void replaceFragment2(Fragment fragment) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_info, fragment);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped by LocaleHelper before the activity is set up, so resources
        // and layouts inflated in onCreate use the locale it provides.
        super.attachBaseContext(LocaleHelper.wrapForActivity(base));
    }

    /**
     * Ties a banner's outcome to the container passed in: the container is shown once the banner
     * loads, and it is hidden with the error logged if loading fails. Clicks, leaving the app and
     * being shown need no action.
     */
    private class UnityBannerListener implements BannerView.IListener {

        LinearLayout adLinear;

        public UnityBannerListener(LinearLayout LinearLayout) {
            this.adLinear = LinearLayout;
        }

        @Override
        public void onBannerLoaded(BannerView bannerView) {

            adLinear.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
            Log.d("SupportTest", "Banner Error " + errorInfo.errorMessage);
            adLinear.setVisibility(View.GONE);
        }

        @Override
        public void onBannerClick(BannerView bannerView) {
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
        }

        @Override
        public void onBannerShown(BannerView bannerView) {
        }
    }


}
