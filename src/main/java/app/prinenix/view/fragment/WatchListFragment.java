/*
 * Shows the signed-in user's bookmarked coins as a sortable, paged list, loading each page as JSON
 * from the coin-bookmark endpoint and turning each row into a Crypto for PriceListAdapter.
 * onCreateView binds and styles the header views, applies an optional gainers or losers preset,
 * wires the three sort columns and the scroll pager, then loads page one; onResume repeats the
 * preset, the wiring and the load. The six sort flags, pageId, loadingMore, lastpage and
 * loadGeneration are shared by the click handlers, the scroll listener and both response
 * callbacks. getData reads the flags to build its sort URL. Signed-out users see only a card that
 * opens the profile tab.
 */
package app.prinenix.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ListLoadingUi;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;
import app.prinenix.view.adapter.PriceListAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the refresh listener so that a pull-down reloads page one through onRefresh;
 * onCreateView registers the fragment itself on the SwipeRefreshLayout.
 */
public class WatchListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Built when a first page arrives without reuse, and reused after that. It holds the same list
     * object as cryptoArrayList, so reloads and later pages reach the screen by clearing or
     * appending to that list and then calling notifyDataSetChanged.
     */
    private PriceListAdapter priceListAdapter;
    RecyclerView recyclerPrice;
    TextView priceText, changeText, volText;
    LinearLayout changeLayout, priceLayout, volLayout;
    /**
     * Backing rows for the adapter. A first-page load without reuse replaces it with a new list; a
     * reused load clears it in place so that the adapter keeps pointing at it.
     */
    ArrayList<Crypto> cryptoArrayList;
    /**
     * One-shot preset from the arguments. The first time isGainer or isLosers is seen, it selects
     * a change sort and is then reset to an empty string, so a later onResume keeps the user's own
     * choice.
     */
    private String priceStatus = "";

    /**
     * Sort state for the price column. Together with the change and market cap flags below, the
     * click handlers and the preset keep at most one of the six true; when all are false, getData
     * falls back to rank-asc.
     */
    boolean isPriceUp = false;
    boolean isPriceDown = false;

    boolean isChangeUp = false;
    boolean isChangeDown = false;
    ImageView changeDown, changeUp, priceUp, priceDown, volUp, volDown;
    /**
     * Market cap column flags. In getData, isVolUp sends rank-desc, while isVolDown falls through
     * to the default rank-asc branch.
     */
    boolean isVolUp = false;
    boolean isVolDown = false;
    ConnectionDetector cd;


    /**
     * Set once the first adapter is built, so the divider decoration is added only once.
     * RecyclerView keeps every decoration it is given, so adding one per reload would stack the
     * dividers.
     */
    boolean onceLoad = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page number for the next request. Each first-page load resets it to 1, the scroll listener
     * bumps it, and the error handler rolls it back when a later page fails.
     */
    int pageId = 1;
    /**
     * True while a later page is in flight. The scroll listener will not request another page
     * until a non-empty page or an error clears it.
     */
    boolean loadingMore = false;
    /**
     * Set when a page comes back with an empty content array. It stops the scroll listener from
     * paging further until the next first-page load resets it.
     */
    boolean lastpage = false;
    /**
     * Incremented by every first-page load. Each request captures the value, and any reply
     * carrying an older value is dropped, so a slow earlier response cannot overwrite a newer sort
     * or refresh.
     */
    private int loadGeneration = 0;
    GridLayoutManager mLayoutManager;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * How many positions before the end the last visible item may be when the next page is
     * requested.
     */
    private final int VISIBLE_THRESHOLD = 1;
    LottieAnimationView progressBar;
    CardView progressBarMore;
    /**
     * Header view handed to PriceListAdapter.withHeader when the first adapter is built; it is
     * brought to the front of its parent right after inflation.
     */
    private View pricesScrollHeader;
    /**
     * Placeholder row that ListLoadingUi shows while a first page loads; either callback hides it.
     */
    private View listLoadingRow;
    LinearLayout nothing;
    CardView cardLogout;

    View headerFixed ;
    View volcard;
    View pricecard;
    View changecard;

    TextView description;
    View main_container;
    LinearLayout linear_container;
    String descTxt;


    /**
     * Factory with an empty status, so no gainers or losers preset applies and the list opens with
     * the market cap column highlighted, which requests rank-asc.
     */
    public static WatchListFragment newInstance() {
        WatchListFragment fragment = new WatchListFragment();
        Bundle args = new Bundle();
        args.putString("status", "");

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory that carries a preset. isGainer opens sorted by 24h change descending and isLosers
     * by change ascending; any other text leaves the default sort.
     */
    public static WatchListFragment newInstance(String whichOne) {
        WatchListFragment fragment = new WatchListFragment();
        Bundle args = new Bundle();
        args.putString("status", whichOne);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor, which the fragment framework needs to re-create the fragment; the
     * arguments reach it through the factories' bundle.
     */
    public WatchListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both factories always put a status string, so the arguments bundle and this key are
        // expected to be present.
        priceStatus = getArguments().getString("status");

        View rootView = inflater.inflate(R.layout.fragment_recyclerprice, container, false);
        if (rootView != null) {

            recyclerPrice = rootView.findViewById(R.id.recycler_price);
            pricesScrollHeader = rootView.findViewById(R.id.pricesScrollHeader);
            listLoadingRow = rootView.findViewById(R.id.listLoadingRow);
            if (pricesScrollHeader != null) {
                pricesScrollHeader.bringToFront();
            }
            volText = rootView.findViewById(R.id.volText);
            priceText = rootView.findViewById(R.id.priceText);
            changeText = rootView.findViewById(R.id.changeText);
            progressBar = rootView.findViewById(R.id.progressBar);
            progressBarMore = rootView.findViewById(R.id.progressBar2);
            changeLayout = rootView.findViewById(R.id.changeLayout);
            priceLayout = rootView.findViewById(R.id.priceLayout);
            volLayout = rootView.findViewById(R.id.volLayout);
            volDown = rootView.findViewById(R.id.volDown);
            changeDown = rootView.findViewById(R.id.changeDown);
            changeUp = rootView.findViewById(R.id.changeUp);
            priceDown = rootView.findViewById(R.id.priceDown);
            priceUp = rootView.findViewById(R.id.priceUp);
            volUp = rootView.findViewById(R.id.volUp);
            nothing = rootView.findViewById(R.id.nothing);
            cardLogout = rootView.findViewById(R.id.card_logout);

            headerFixed = rootView.findViewById(R.id.header_fixed);
            volcard = rootView.findViewById(R.id.volcard);
            pricecard = rootView.findViewById(R.id.pricecard);
            changecard = rootView.findViewById(R.id.changecard);
            main_container = rootView.findViewById(R.id.main_container);
            linear_container = rootView.findViewById(R.id.linear_container);

            // Hide the fixed header if the layout has one
            View oldHeader = rootView.findViewById(R.id.pricesHeader);
            if (oldHeader != null) oldHeader.setVisibility(View.GONE);
            // The portfolio card and the category and filter rows are the all-coins list's; nothing here fills them.
            for (int id : new int[]{R.id.cardPortfolio, R.id.categoryRow, R.id.cryptoFilterRow})
                rootView.findViewById(id).setVisibility(View.GONE);

            // Used only by onRefresh, to check for a connection before reloading.
            cd = new ConnectionDetector(getContext());
            swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);

            swipeRefreshLayout.setOnRefreshListener(this);
            // Two typefaces are loaded from assets: the Persian bold face is used when the app
            // language is fa, and the DIN face otherwise.
            Typeface eng = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINMedium.ttf");
            Typeface fa = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
            // compareTo(...) == 0 is an exact string match. When the language is Persian, the
            // labels go through Lang.t and use the Persian face.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                priceText.setText(Lang.t("قیمت", "Price"));
                changeText.setText(Lang.t("نوسان", "Change"));
                if (volText != null) volText.setText(Lang.t("ارزش بازار", "Market cap"));

                priceText.setTypeface(fa);
                changeText.setTypeface(fa);
                if (volText != null) volText.setTypeface(fa);
            } else {
                priceText.setText("Price");
                changeText.setText("Change");
                // volText may be absent from the layout, so each use is null-checked. In English,
                // ellipsizing is turned off so the full label shows.
                if (volText != null) {
                    volText.setText("Market cap");
                    volText.setEllipsize(null);
                }

                priceText.setTypeface(eng);
                changeText.setTypeface(eng);
                if (volText != null) volText.setTypeface(eng);
            }

            // The coin column label follows the same language and typeface rule as the sort
            // labels.
            TextView coinColLabel = rootView.findViewById(R.id.coinColLabel);
            if (coinColLabel != null) {
                boolean fa2 = AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0;
                coinColLabel.setText(fa2 ? Lang.t("ارز", "Coin") : "Coin");
                coinColLabel.setTypeface(fa2 ? fa : eng);
            }

            // The two theme branches differ only in the container background colour; the chip
            // backgrounds and the tertiary label colour are the same. paintSortLabels later
            // recolours the label of the active column.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                headerFixed.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                main_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                linear_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                changecard.setBackgroundResource(R.drawable.ds_sort_chip);
                pricecard.setBackgroundResource(R.drawable.ds_sort_chip);
                if (volcard != null) volcard.setBackgroundResource(R.drawable.ds_sort_chip);
                changeText.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
                priceText.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
                if (volText != null)
                    volText.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
            } else {
                headerFixed.setBackgroundColor(getResources().getColor(R.color.ds_surface));
                main_container.setBackgroundColor(getResources().getColor(R.color.ds_surface));
                linear_container.setBackgroundColor(getResources().getColor(R.color.ds_surface));
                changecard.setBackgroundResource(R.drawable.ds_sort_chip);
                pricecard.setBackgroundResource(R.drawable.ds_sort_chip);
                if (volcard != null) volcard.setBackgroundResource(R.drawable.ds_sort_chip);
                changeText.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
                priceText.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
                if (volText != null)
                    volText.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
            }


            // When signed in, this branch applies the preset, picks the default sort, wires the
            // columns and the scroll pager, and starts the first load. When signed out, no request
            // is made.
            if (AppController.getInstance().getPrefManger().getLogin()) {
                cardLogout.setVisibility(View.GONE);
                Log.d("priceStatus", priceStatus + " -");

                // The preset changes the flags only when the status is non-empty and matches one
                // of the two known values. In either case, it greys the price and market cap
                // arrows and lights one change arrow.
                if (priceStatus != null) {
                    if (priceStatus.compareTo("") != 0) {
                        if (priceStatus.compareTo("isGainer") == 0) {
                            priceUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                            priceDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                            isPriceDown = false;
                            isPriceUp = false;

                            volUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                            volDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                            isVolUp = false;
                            isVolDown = false;

                            changeUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                            changeDown.setImageResource(R.drawable.ic_arrow_drop_down_accent_24dp);
                            isChangeUp = false;
                            isChangeDown = true;
                            // Clearing the status makes the preset one-shot, so onResume does not
                            // force the change sort again after the user picks another column.
                            priceStatus = "";
                        } else if (priceStatus.compareTo("isLosers") == 0) {
                            priceUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                            priceDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                            isPriceDown = false;
                            isPriceUp = false;

                            volUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                            volDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                            isVolUp = false;
                            isVolDown = false;

                            changeUp.setImageResource(R.drawable.ic_arrow_drop_up_accent_24dp);
                            changeDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                            isChangeUp = true;
                            isChangeDown = false;
                            priceStatus = "";
                        }
                    }
                }

                // With no preset applied, the market cap column starts highlighted as descending.
                // isVolDown maps to the rank-asc URL in getData, the same URL as no sort at all.
                if (!isChangeUp && !isChangeDown && !isPriceUp && !isPriceDown) {
                    isVolDown = true;
                    if (volDown != null) volDown.setImageResource(R.drawable.ic_arrow_drop_down_accent_24dp);
                }
                paintSortLabels();
                // Full first load without adapter reuse: the list is emptied and the recycler
                // hidden until the reply arrives.
                getData(true);


                // The price column cycles from none to descending, then ascending, then none
                // again, and each tap clears the other two columns. For example, a first tap with
                // both price flags false takes the last branch, sets isPriceDown, and getData then
                // requests sort=price-desc.
                priceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        volUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        volDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);

                        isVolUp = false;
                        isVolDown = false;

                        changeUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        changeDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);

                        isChangeUp = false;
                        isChangeDown = false;

                        if (isPriceDown) {
                            priceUp.setImageResource(R.drawable.ic_arrow_drop_up_accent_24dp);
                            priceDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                            isPriceUp = true;
                            isPriceDown = false;

                        } else if (isPriceUp) {
                            priceUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                            priceDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                            isPriceDown = false;
                            isPriceUp = false;
                        } else {
                            priceUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                            priceDown.setImageResource(R.drawable.ic_arrow_drop_down_accent_24dp);
                            isPriceDown = true;
                            isPriceUp = false;

                        }

                        paintSortLabels();
                        // skipSkeleton is true, so once an adapter exists the old rows stay on
                        // screen until the re-sorted page replaces them.
                        getData(true, true);
                    }
                });
                // The change column cycles like the price column: descending (change24-desc), then
                // ascending (change24-asc), then off, which falls back to rank-asc.
                changeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        priceUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        priceDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);

                        isPriceDown = false;
                        isPriceUp = false;

                        volUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        volDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                        isVolUp = false;
                        isVolDown = false;

                        if (isChangeDown) {
                            changeUp.setImageResource(R.drawable.ic_arrow_drop_up_accent_24dp);
                            changeDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                            isChangeUp = true;
                            isChangeDown = false;


                        } else if (isChangeUp) {
                            changeUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                            changeDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                            isChangeUp = false;
                            isChangeDown = false;

                        } else {
                            changeUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                            changeDown.setImageResource(R.drawable.ic_arrow_drop_down_accent_24dp);
                            isChangeUp = false;
                            isChangeDown = true;

                        }
                        paintSortLabels();
                        getData(true, true);
                    }
                });
                // The market cap column has no off state and toggles between descending and
                // ascending. A tap while isVolDown is set switches to isVolUp, which getData sends
                // as rank-desc.
                if (volcard != null) volcard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        priceUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        priceDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);

                        isPriceDown = false;
                        isPriceUp = false;

                        changeUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        changeDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                        isChangeUp = false;
                        isChangeDown = false;

                        if (isVolDown) {
                            volUp.setImageResource(R.drawable.ic_arrow_drop_up_accent_24dp);
                            volDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                            isVolUp = true;
                            isVolDown = false;

                        } else {
                            volUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                            volDown.setImageResource(R.drawable.ic_arrow_drop_down_accent_24dp);
                            isVolUp = false;
                            isVolDown = true;

                        }

                        paintSortLabels();
                        getData(true, true);
                    }
                });

                // Pages are triggered from scroll events. mLayoutManager is assigned when the
                // first non-empty page builds the adapter.
                recyclerPrice.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = mLayoutManager.getItemCount();
                        pastVisiblesItems = mLayoutManager.findLastVisibleItemPosition();
                        if (!loadingMore && !lastpage) {
                            // With VISIBLE_THRESHOLD at 1, the next page is requested once the
                            // last item is on screen. For example, with 20 items and the last
                            // visible position at 19, 20 <= 19 + 1 holds. loadingMore blocks
                            // repeat requests until a non-empty page or an error comes back, and
                            // lastpage stops paging after an empty page.
                            if (totalItemCount <= (pastVisiblesItems + VISIBLE_THRESHOLD)) {
                                loadingMore = true;
                                // The page number is bumped before the request so that getData
                                // puts it in the URL; the error handler undoes this if the page
                                // fails.
                                pageId = pageId + 1;
                                getData(false);
                                Log.d("Current select", pageId + " - ");
                            }
                        }
                    }
                });
            } else {
                // Signed-out state: the empty view and the spinner are hidden and the login card
                // is shown, with no request made.
                nothing.setVisibility(View.GONE);
                cardLogout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }


            cardLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Profile tab, where the user signs in.
                    HomeNavigator.open(getActivity(), "profile");
                }
            });
        }

        return rootView;
    }

    // Highlights the label of the active sort column (white in dark mode,
    // primary text color otherwise); inactive labels use the tertiary text color.
    private void paintSortLabels() {
        // Returns without changing anything when the label views are not bound.
        if (priceText == null || changeText == null) return;
        int inactive = getResources().getColor(R.color.ds_text_tertiary);
        boolean darkMode = AppController.getInstance().getPrefManger().getIsDarkMode();
        int active = getResources().getColor(darkMode ? R.color.white : R.color.ds_text_primary);
        // Because at most one column has a flag set, at most one label gets the active colour;
        // when all flags are false, every label stays tertiary.
        boolean priceOn = isPriceUp || isPriceDown;
        boolean changeOn = isChangeUp || isChangeDown;
        boolean volOn = isVolUp || isVolDown;
        priceText.setTextColor(priceOn ? active : inactive);
        changeText.setTextColor(changeOn ? active : inactive);
        if (volText != null) volText.setTextColor(volOn ? active : inactive);
    }

    /**
     * Repeats the signed-in setup each time the fragment resumes: it applies any unused preset,
     * reloads page one, and rebinds the column listeners and a scroll listener. The first resume
     * after onCreateView issues a second load, and loadGeneration makes the reply to the earlier
     * one ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppController.getInstance().getPrefManger().getLogin()) {
            cardLogout.setVisibility(View.GONE);
            Log.d("priceStatus", priceStatus + " -");
            if (priceStatus != null) {
                if (priceStatus.compareTo("") != 0) {

                    if (priceStatus.compareTo("isGainer") == 0) {
                        priceUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        priceDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                        isPriceDown = false;
                        isPriceUp = false;

                        volUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        volDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                        isVolUp = false;
                        isVolDown = false;

                        changeUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        changeDown.setImageResource(R.drawable.ic_arrow_drop_down_accent_24dp);
                        isChangeUp = false;
                        isChangeDown = true;
                        priceStatus = "";
                    } else if (priceStatus.compareTo("isLosers") == 0) {
                        priceUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        priceDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                        isPriceDown = false;
                        isPriceUp = false;

                        volUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        volDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                        isVolUp = false;
                        isVolDown = false;

                        changeUp.setImageResource(R.drawable.ic_arrow_drop_up_accent_24dp);
                        changeDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                        isChangeUp = true;
                        isChangeDown = false;
                        priceStatus = "";
                    }
                }
            }
            // On a return visit an adapter already exists, so the reload keeps the current rows
            // visible and refreshes them in place. On the first resume no adapter exists yet, so a
            // fresh list is built.
            getData(true, priceListAdapter != null);

            // setOnClickListener replaces the handler set in onCreateView, so each column keeps
            // one handler, with the same cycle as before.
            priceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    volUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                    volDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);

                    isVolUp = false;
                    isVolDown = false;

                    changeUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                    changeDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);

                    isChangeUp = false;
                    isChangeDown = false;

                    if (isPriceDown) {
                        priceUp.setImageResource(R.drawable.ic_arrow_drop_up_accent_24dp);
                        priceDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                        isPriceUp = true;
                        isPriceDown = false;

                    } else if (isPriceUp) {
                        priceUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        priceDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                        isPriceDown = false;
                        isPriceUp = false;
                    } else {
                        priceUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        priceDown.setImageResource(R.drawable.ic_arrow_drop_down_accent_24dp);
                        isPriceDown = true;
                        isPriceUp = false;
                    }

                    paintSortLabels();
                    getData(true, true);
                }
            });
            changeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    priceUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                    priceDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);

                    isPriceDown = false;
                    isPriceUp = false;

                    volUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                    volDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                    isVolUp = false;
                    isVolDown = false;

                    if (isChangeDown) {
                        changeUp.setImageResource(R.drawable.ic_arrow_drop_up_accent_24dp);
                        changeDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                        isChangeUp = true;
                        isChangeDown = false;


                    } else if (isChangeUp) {
                        changeUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        changeDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                        isChangeUp = false;
                        isChangeDown = false;

                    } else {
                        changeUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        changeDown.setImageResource(R.drawable.ic_arrow_drop_down_accent_24dp);
                        isChangeUp = false;
                        isChangeDown = true;

                    }
                    paintSortLabels();
                    getData(true, true);
                }
            });
            if (volcard != null) volcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    priceUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                    priceDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);

                    isPriceDown = false;
                    isPriceUp = false;

                    changeUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                    changeDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                    isChangeUp = false;
                    isChangeDown = false;
                    if (isVolDown) {
                        volUp.setImageResource(R.drawable.ic_arrow_drop_up_accent_24dp);
                        volDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                        isVolUp = true;
                        isVolDown = false;

                    } else {
                        volUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        volDown.setImageResource(R.drawable.ic_arrow_drop_down_accent_24dp);
                        isVolUp = false;
                        isVolDown = true;

                    }

                    paintSortLabels();
                    getData(true, true);
                }
            });
            recyclerPrice.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findLastVisibleItemPosition();
                    if (!loadingMore && !lastpage) {
                        if (totalItemCount <= (pastVisiblesItems + VISIBLE_THRESHOLD)) {
                            loadingMore = true;
                            pageId = pageId + 1;
                            getData(false);
                            Log.d("Current select", pageId + " - ");
                        }

                    }
                }
            });

        } else {
            // Signed out on resume: the list stays hidden and the login card is shown, as in
            // onCreateView.
            nothing.setVisibility(View.GONE);
            cardLogout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only logs the visibility change; loading is driven by onCreateView, onResume, refresh,
     * sorting and scrolling.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.d("isVisibleToUser", isVisibleToUser + " -");
    }


    /**
     * Shorthand for a load that never reuses the adapter, so a first page loaded this way always
     * starts from a new, hidden list.
     */
    private void getData(final boolean fisrt) {
        getData(fisrt, false);
    }

    /**
     * Loads one page. When fisrt is true, it loads page one: it bumps loadGeneration, resets
     * paging and shows the loading row. When false, it loads the next page and appends it. The
     * sort is chosen from the flags in this order: change down, change up, price down, price up,
     * market cap up, then the rank-asc default.
     */
    private void getData(final boolean fisrt, boolean skipSkeleton) {
        paintSortLabels();
        // Reuse requires that the caller asked for it, that this is a first-page load, and that an
        // adapter and a list already exist. Otherwise, a new list is created and the recycler
        // hidden, and the adapter built on reply will hold that list.
        final boolean reuseAdapter = skipSkeleton && fisrt && priceListAdapter != null && cryptoArrayList != null;
        if (fisrt) {
            loadGeneration++;
            pageId = 1;
            lastpage = false;
            loadingMore = false;
            ListLoadingUi.show(listLoadingRow);
            // Page one relies on the loading row, so both spinners are hidden; a later page shows
            // only the smaller progressBarMore card.
            progressBar.setVisibility(View.GONE);
            progressBarMore.setVisibility(View.GONE);
            if (reuseAdapter) {
                recyclerPrice.setVisibility(View.VISIBLE);
            } else {
                cryptoArrayList = new ArrayList<>();
                recyclerPrice.setVisibility(View.GONE);
            }
        } else {
            progressBarMore.setVisibility(View.VISIBLE);
        }
        // Captured so that the callbacks can tell whether a newer first-page load has started
        // since this request was sent.
        final int gen = loadGeneration;
        String mUrl = "";
        // The currency query parameter is read from preferences when the request is built, so a
        // change made in SettingDialog applies to the reload it triggers.
        if (isChangeDown) {
            mUrl = ServerUrls.URL + "users/coin-bookmark?sort=change24-desc&pageId=" + pageId + "&currency=" + AppController.getInstance().getPrefManger().getMainCryptoCurrency();
        } else if (isChangeUp) {
            mUrl = ServerUrls.URL + "users/coin-bookmark?sort=change24-asc&pageId=" + pageId + "&currency=" + AppController.getInstance().getPrefManger().getMainCryptoCurrency();
        } else if (isPriceDown) {
            mUrl = ServerUrls.URL + "users/coin-bookmark?sort=price-desc&pageId=" + pageId + "&currency=" + AppController.getInstance().getPrefManger().getMainCryptoCurrency();
        } else if (isPriceUp) {
            mUrl = ServerUrls.URL + "users/coin-bookmark?sort=price-asc&pageId=" + pageId + "&currency=" + AppController.getInstance().getPrefManger().getMainCryptoCurrency();
        } else if (isVolUp) {
            mUrl = ServerUrls.URL + "users/coin-bookmark?sort=rank-desc&pageId=" + pageId + "&currency=" + AppController.getInstance().getPrefManger().getMainCryptoCurrency();
        } else {
            mUrl = ServerUrls.URL + "users/coin-bookmark?sort=rank-asc&pageId=" + pageId + "&currency=" + AppController.getInstance().getPrefManger().getMainCryptoCurrency();
        }

        Log.d("limiturl", mUrl);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, mUrl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // A stale reply from before the latest first-page load is ignored entirely,
                // including its loading-UI changes; the newer request's callbacks handle those.
                if (gen != loadGeneration) return;
                Log.d("see data", response.toString());
                ListLoadingUi.hide(listLoadingRow);
                progressBar.setVisibility(View.GONE);
                if (progressBarMore != null)
                    progressBarMore.setVisibility(View.GONE);
                recyclerPrice.setVisibility(View.VISIBLE);

                // Any current reply ends a pull-to-refresh, whether or not it holds rows.
                swipeRefreshLayout.setRefreshing(false);

                if (response.toString().compareTo("[{}]") != 0) {
                    // Rows are cleared only when the reply arrives, so a reused list keeps showing
                    // the previous rows while the request is in flight.
                    if (fisrt) {
                        if (reuseAdapter) {
                            cryptoArrayList.clear();
                        } else {
                            cryptoArrayList = new ArrayList<>();
                        }
                    }
                    try {

                        // A reply without a content array throws here and is caught by the outer
                        // catch, so no rows are added from it.
                        JSONArray jsonContentArray = response.getJSONArray("content");
                        if (jsonContentArray.length() > 0) {

                            for (int i = 0; i < jsonContentArray.length(); i++) {
                                // Each row has its own try block, so a row missing any field read
                                // with getString is dropped while the rest of the page is still
                                // added.
                                try {


                                    JSONObject mObject = jsonContentArray.getJSONObject(i);
                                    final Crypto crypto = new Crypto();
                                    crypto.setShortName((mObject.getString("short_name")));
                                    crypto.setRank((mObject.getString("rank")));
                                    crypto.setSymbol((mObject.getString("symbol")));
                                    crypto.setIcon((mObject.getString("image")));
                                    crypto.setName((mObject.getString("name")));
                                    crypto.setSupply((mObject.getString("circulatingSupply")));
                                    // The supply limits are optional; a missing one is stored as
                                    // the text null, the same placeholder used below for a missing
                                    // nameFa.
                                    crypto.setTotalSupply(mObject.optString("totalSupply", "null"));
                                    crypto.setMaxSupply(mObject.optString("maxSupply", "null"));
                                    crypto.setMarketCapUsd((mObject.getString("marketCapUsd")));
                                    crypto.setVolumeUsd24Hr((mObject.getString("volumeUsd24Hr")));
                                    crypto.setPriceUsd((mObject.getString("priceUsd")));
                                    crypto.setHigh24hUsd((mObject.getString("high24hUsd")));
                                    crypto.setLow24hUsd((mObject.getString("low24hUsd")));
                                    crypto.setChangePercent24HrUsd((mObject.getString("changePercent24HrUsd")));
                                    crypto.setChangePercent1HrUsd((mObject.getString("changePercent1HrUsd")));
                                    crypto.setChangePercent7dUsd((mObject.getString("changePercent7dUsd")));
                                    // The first present, non-null key among sparkline,
                                    // sparkline_7d and sparkline_7d_usd is used; if none is
                                    // present, the sparkline is left unset.
                                    if (mObject.has("sparkline") && !mObject.isNull("sparkline")) {
                                        crypto.setSparkline(readSparklineField(mObject, "sparkline"));
                                    } else if (mObject.has("sparkline_7d") && !mObject.isNull("sparkline_7d")) {
                                        crypto.setSparkline(readSparklineField(mObject, "sparkline_7d"));
                                    } else if (mObject.has("sparkline_7d_usd") && !mObject.isNull("sparkline_7d_usd")) {
                                        crypto.setSparkline(readSparklineField(mObject, "sparkline_7d_usd"));
                                    }
                                    crypto.setAth((mObject.getString("ath")));
                                    crypto.setAthDate((mObject.getString("athDate")));
                                    crypto.setAthChangePercentage((mObject.getString("athChangePercentage")));
                                    // Every row comes from the coin-bookmark endpoint, so each one
                                    // is marked as a favourite.
                                    crypto.setIsFavorite(true);
                                    // The links and the vote and prediction flags are optional.
                                    // Each is copied only when its key exists, and an absent key
                                    // leaves that Crypto value untouched.
                                    if (mObject.has("website")) {
                                        crypto.setWebsite((mObject.getString("website")));
                                    }
                                    if (mObject.has("twitter")) {
                                        crypto.setTwitter((mObject.getString("twitter")));
                                    }

                                    if (mObject.has("telegram")) {
                                        crypto.setTelegram((mObject.getString("telegram")));
                                    }

                                    if (mObject.has("isSelectedForVote")) {
                                        crypto.setPredictable((mObject.getBoolean("isSelectedForVote")));

                                    }
                                    if (mObject.has("isPredictable")) {
                                        crypto.setTimeToPredict((mObject.getBoolean("isPredictable")));

                                    }
                                    if (mObject.has("isUserVoted")) {
                                        crypto.setVotedAleardy((mObject.getBoolean("isUserVoted")));

                                    }

                                    if (mObject.has("isHourlyPredictable")) {
                                        crypto.setHourlyPredictable((mObject.getBoolean("isHourlyPredictable")));

                                    }
                                    if (mObject.has("isSelectedForHourlyVote")) {
                                        crypto.setSelectedForHourlyVote((mObject.getBoolean("isSelectedForHourlyVote")));

                                    }

                                    if (mObject.has("isUserHourlyVoted")) {
                                        crypto.setUserHourlyVoted((mObject.getBoolean("isUserHourlyVoted")));

                                    }
                                    if (mObject.has("currentHourlyVote")) {
                                        crypto.setCurrentHourlyVote((mObject.getString("currentHourlyVote")));

                                    }

                                    if (mObject.has("descriptionFa")) {
                                        crypto.setDescriptionFa((mObject.getString("descriptionFa")));
                                    }
                                    if (mObject.has("descriptionEn")) {
                                        crypto.setDescriptionEn((mObject.getString("descriptionEn")));
                                    }
                                    if (mObject.has("nameFa")) {
                                        crypto.setNameFa(mObject.getString("nameFa"));
                                    } else {
                                        crypto.setNameFa("null");
                                    }
                                    cryptoArrayList.add(crypto);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            // First page with rows: the empty view is hidden, and then either the
                            // reused adapter is refreshed and the list jumps back to the top, or a
                            // new adapter is built with a one-column grid layout manager and the
                            // header wrapper.
                            if (fisrt) {
                                if (nothing != null) nothing.setVisibility(View.GONE);
                                try {

                                    if (reuseAdapter) {
                                        priceListAdapter.notifyDataSetChanged();
                                        recyclerPrice.scrollToPosition(0);
                                    } else {
                                        priceListAdapter = new PriceListAdapter(getActivity(), cryptoArrayList);
                                        mLayoutManager = new GridLayoutManager(getActivity(), 1);
                                        recyclerPrice.setLayoutManager(mLayoutManager);

                                        if (!onceLoad) {
                                            DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getActivity(),
                                                    DividerItemDecoration.VERTICAL);
                                            // The divider drawable follows the dark-mode
                                            // preference in effect when the first adapter is
                                            // built.
                                            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                                                mDividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.dark_devider));
                                            } else {
                                                mDividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.light_devider));
                                            }
                                            recyclerPrice.addItemDecoration(mDividerItemDecoration);
                                        }
                                        onceLoad = true;
                                        // The recycler is given the adapter that
                                        // PriceListAdapter.withHeader returns for
                                        // pricesScrollHeader. The notifyDataSetChanged calls
                                        // elsewhere go to the inner priceListAdapter.
                                        recyclerPrice.setAdapter(PriceListAdapter.withHeader(pricesScrollHeader, priceListAdapter));
                                        recyclerPrice.setNestedScrollingEnabled(true);
                                    }
                                } catch (Exception e) {

                                }

                            } else {
                                // Later page: its rows were appended to the list the adapter
                                // already holds, so a change notification shows them after the
                                // existing rows.
                                priceListAdapter.notifyDataSetChanged();
                                progressBarMore.setVisibility(View.GONE);
                                recyclerPrice.requestLayout();
                                // A non-empty later page clears loadingMore, which reopens
                                // the scroll trigger for the page after it.
                                lastpage = false;
                                loadingMore = false;
                                Log.d("edame", " darad");
                            }
                        } else {
                            // An empty first page shows the empty view and stops paging; with a
                            // reused adapter, the notification removes the rows cleared above.
                            if (fisrt) {
                                lastpage = true;
                                if (nothing != null) {
                                    nothing.setVisibility(View.VISIBLE);
                                }
                                progressBarMore.setVisibility(View.GONE);
                                if (reuseAdapter) priceListAdapter.notifyDataSetChanged();
                            } else {
                                // An empty later page marks the end of the list: lastpage is set
                                // and loadingMore stays true, so the scroll listener stops
                                // requesting pages.
                                lastpage = true;
                                progressBarMore.setVisibility(View.GONE);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                ListLoadingUi.hide(listLoadingRow);
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if (progressBarMore != null)
                    progressBarMore.setVisibility(View.GONE);
                // Only a failed later page from the current generation is rolled back. For
                // example, a failed page 3 returns pageId to 2 and clears loadingMore, so the next
                // scroll to the end requests page 3 again. A failed first page leaves paging as
                // getData reset it.
                if (!fisrt && gen == loadGeneration) {
                    pageId = pageId - 1;
                    loadingMore = false;
                }

            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Signed-in users send their user token as a bearer token, and others send the
                // app-level token from preferences; the local header carries the app language
                // code.
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }


            @Override
            protected Map<String, String> getParams() {
                // Builds an empty map and runs it through checkParams before returning it.
                Map<String, String> MyStrings = new HashMap<>();

                MyStrings = checkParams(MyStrings);
                return MyStrings;

            }

        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);


    }

    /**
     * Replaces null values with empty strings in the given map and returns that same map. Putting
     * to an existing key only changes its value, so doing it while iterating a HashMap entry set
     * is not a structural change.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page one and keeps the current rows visible if an adapter
        // exists. When offline, it shows a no-network toast and stops the spinner here, because no
        // callback will.
        if (cd.isConnectingToInternet()) {

            getData(true, priceListAdapter != null);

        } else {
            Toast.makeText(getActivity().getApplicationContext(), this.getResources().getString(R.string.nonet), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    // The sparkline may arrive as a JSON array of numbers or as a string;
    // either shape is stored as a comma-separated "a,b,c" string.
    private static String readSparklineField(JSONObject object, String key) {
        try {
            Object value = object.get(key);
            if (value == null || value == JSONObject.NULL) return null;
            // Nulls inside the array are skipped and each number is appended as a double, so [1.5,
            // null, 2] becomes 1.5,2.0; an array with no numbers yields null.
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    if (array.isNull(i)) continue;
                    if (builder.length() > 0) builder.append(',');
                    builder.append(array.optDouble(i));
                }
                return builder.length() > 0 ? builder.toString() : null;
            }
            // Any other value is used as its trimmed text; an empty string, or the word null in
            // any letter case, gives null.
            String text = String.valueOf(value).trim();
            if (text.length() == 0 || "null".equalsIgnoreCase(text)) return null;
            return text;
        } catch (Exception ignored) {
            return null;
        }
    }


    /**
     * Currency picker dialog created as an inner class of this fragment, so choosing a currency
     * saves it and reloads this fragment's first page through getData(true).
     */
    public class SettingDialog extends Dialog {
        private ArrayList<String> spinnerArray;
        /**
         * Activity used as the context for the spinner adapter.
         */
        public Activity c;
        public Dialog d;
        Button ok;
        Spinner spinner;
        Button cancel;

        private TextView minprice;
        private TextView maxprice;

        public SettingDialog(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_setting);
            // Spinner positions 0, 1 and 2 are USD, BTC and ETH, matching the lowercase codes
            // stored in preferences.
            spinnerArray = new ArrayList<>();
            spinnerArray.add("USD");
            spinnerArray.add("BTC");
            spinnerArray.add("ETH");
            ok = findViewById(R.id.ok);
            spinner = (Spinner) findViewById(R.id.spinner);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(c, R.layout.simple_item, spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);
            // The current currency preselects its position; an unknown code leaves the spinner on
            // its default first item.
            if (AppController.getInstance().getPrefManger().getMainCryptoCurrency().compareTo("usd") == 0) {
                spinner.setSelection(0);
            } else if (AppController.getInstance().getPrefManger().getMainCryptoCurrency().compareTo("btc") == 0) {
                spinner.setSelection(1);
            } else if (AppController.getInstance().getPrefManger().getMainCryptoCurrency().compareTo("eth") == 0) {
                spinner.setSelection(2);
            }
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // The spinner reports its starting selection once on first layout; that is not a choice.
                private boolean initialSelection = true;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (initialSelection) {
                        initialSelection = false;
                        return;
                    }
                    // For example, picking position 1 stores btc, reloads page one with
                    // currency=btc in the URL, and then closes the dialog.
                    if (position == 0) {
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("usd");
                        getData(true);
                        dismiss();
                    } else if (position == 1) {
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("btc");
                        getData(true);
                        dismiss();

                    } else if (position == 2) {
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("eth");
                        getData(true);
                        dismiss();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // OK only closes the dialog, because a choice is already saved when it is picked.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }


    }
}
