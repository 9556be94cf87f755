package app.prinenix.view.fragment;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Content;
import app.prinenix.view.adapter.SearchNewsAdapter;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    ArrayList<Content> searchList;
    public static EditText searchEdittext;
    private static final String TAG = HomeFragment.class.getSimpleName();
    public int currentPage = 1;
    private SearchNewsAdapter searchAdapter;
    public static RelativeLayout searchLayout;
    public static boolean isSearchOpen;
    ImageView closeSearch;
    RelativeLayout content;
    ProgressBar smallprogress;

    /**
     * Static, so any screen can request a reload that runs on the next resume of this fragment.
     */
    public static boolean refreshData = false;


    /**
     * Disabled steppers get the border tint on both buttons and muted text. Null views are
     * skipped, and any styling failure is swallowed.
     */
    private void applyStep(View plus, View minus, TextView value, boolean enabled) {
        try {
            boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();

            // Theme-aware colors
            int accentColor = getResources().getColor(R.color.ds_brand);
            int borderDark = getResources().getColor(dark ? R.color.colorPrimaryLight : R.color.ds_border);
            int textPrimary = getResources().getColor(dark ? R.color.white : R.color.ds_text_primary);
            int textMuted = getResources().getColor(dark ? R.color.whitee : R.color.ds_text_secondary);


            // Colors for enabled / disabled state
            ColorStateList tint = ColorStateList.valueOf(!enabled ? borderDark : accentColor);

            if (plus != null) {
                plus.setBackgroundTintList(tint);


            }
            if (minus != null) {
                minus.setBackgroundTintList(tint);

            }

            // Text color
            if (value != null) {
                value.setTextColor(!enabled ? textMuted : textPrimary);
            }
        } catch (Exception ignored) {
            // Do not crash app from UI styling
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // - Resuming HomeFragment
        Log.d(TAG, "ONd RESUME" + currentPage);


        applyHomeHeroTheme();

        refreshHomeHero();
        // The flag is consumed once: it is reset before reloading, so one request to refresh
        // causes one reload on the next resume.
        if (refreshData) {
            refreshData = false;
            getData(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // - Pausing HomeFragment
        Log.d(TAG, "ONd Pause" + currentPage);
        cancelHeroTimers();
    }

    @Override
    public void onStop() {
        super.onStop();
        // - Stopping HomeFragment
    }

    @Override
    public void onStart() {
        super.onStart();
        // - Starting HomeFragment
        Log.d(TAG, "ONd start" + currentPage);
    }

    /**
     * Order matters: "&amp;" is decoded last. So "&amp;quot;" becomes "&quot;" and not a quote.
     * The title must not be null.
     */
    public String replaceProblematicChar(String title) {
        return title.replaceAll("&quot;", "\"")
                .replaceAll("&cedil;", ",")
                .replaceAll("&#61;", "=")
                .replaceAll("&amp;", "&");
    }

    /**
     * The first argument is the search text, not a URL. It is URL-encoded and then replaced by the
     * full request URL. Only the first page of up to 10 results is ever requested. If encoding
     * throws, the keyword stays "" and the request still goes out.
     */
    public final void getSearchCoin(String url, final boolean showProgress) {
        String search = "";
        try {
            search = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url = ServerUrls.URL + "news?keywords=" + search + "&limit=10&pageId=" + 1;

        if (showProgress)
            smallprogress.setVisibility(View.VISIBLE);

        Log.d("url ", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("see response", " -- " + response);
                        smallprogress.setVisibility(View.GONE);
                        closeSearch.setVisibility(View.VISIBLE);


                        // Results replace the previous search rather than append to it, because
                        // the list is cleared before parsing.
                        searchList.clear();
                        JSONArray jArray;
                        try {
                            jArray = response.getJSONArray("content");
                            if (jArray.toString().compareTo("0") == 0)
                                Log.d("Nothing", "noth");

                            else if (jArray.length() > 0) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    // A bad entry is skipped without dropping the rest. An entry
                                    // missing id, title or image throws here and is skipped; the
                                    // flags, level and tags are optional.
                                    try {
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        Content c = new Content();
                                        ArrayList<String> arrayList = new ArrayList<>();
                                        c.setId((jObj.getString("id")));
                                        c.setTitle(jObj.getString("title"));
                                        if (jObj.has("isVip"))
                                            c.setVip(jObj.getBoolean("isVip"));
                                        if (jObj.has("isClub"))
                                            c.setClub(jObj.getBoolean("isClub"));
                                        if (jObj.has("hasVipSubscription"))
                                            c.setHasVipSubscription(jObj.getBoolean("hasVipSubscription"));
                                        if (jObj.has("level"))
                                            c.setLevel(
                                                    jObj.getString("level"));
                                        if (jObj.has("tags")) {

                                            for (int li = 0; li < jObj.getJSONArray("tags").length(); li++) {
                                                arrayList.add(jObj.getJSONArray("tags").getString(li));

                                            }

                                            c.setTags(arrayList);
                                        }
                                        c.setFeaturedImageUrl(jObj.getString("image"));

                                        searchList.add(c);

                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                    }
                                }
                                Log.d("search size", searchList.size() + " - ");
                                // The result panel opens and the adapter is notified only when at
                                // least one entry parsed. An empty result closes the panel
                                // instead.
                                if (searchList.size() > 0) {
                                    searchLayout.setVisibility(View.VISIBLE);
                                    isSearchOpen = true;
                                    searchAdapter.notifyDataSetChanged();
                                } else {
                                    searchLayout.setVisibility(View.GONE);
                                    isSearchOpen = false;
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress indicator

                VolleyLog.d("see response", "Error: " + error.getMessage());


                // On failure the close button is hidden, so no empty panel can be dismissed.
                smallprogress.setVisibility(View.GONE);
                closeSearch.setVisibility(View.GONE);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();



                // A logged-in user sends their own token; otherwise the app-level token is used.
                // Every request also carries the app language in "local".
                if (AppController.getInstance().getPrefManger().getLogin())
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                else
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }


        };

        AppController.getInstance().addToRequestQueue(request);


    }

    /**
     * Null values are replaced by "" in place, and the same map is returned. Replacing the value
     * of an existing key is not a structural change, so the iteration is not broken.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = (Map.Entry<String, String>) it.next();
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * The manufacturer is dropped when the model already starts with it (case-sensitive). For
     * example, manufacturer "acme" with model "acme X1" gives "Acme X1", and with model "X1" it
     * also gives "Acme X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    // Upper-cases the first letter of every word
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] chars = s.toCharArray();
        String result = "";
        boolean capitalizeNext = true;
        for (char c : chars) {
            // Non-letters keep the capitalize flag set, so the first letter after them is raised:
            // "3d printer" becomes "3D Printer". An empty or null string is returned unchanged.
            if (capitalizeNext && Character.isLetter(c)) {
                result = result + Character.toUpperCase(c);
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                result = result + c;
            }
        }
        return result;
    }


    /**
     * Only "expand" opens the view; any other value collapses it. A view that has not been laid
     * out has height 0 and appears or disappears without sliding.
     */
    public void expandOrCollapse(final View mExpndView, String value) {

        TranslateAnimation anim = null;

        if (value.equals("expand")) {
            RotateAnimation rotateAnim = new RotateAnimation(360.0f, 180.0f, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setDuration(400);
            rotateAnim.setFillAfter(true);
            anim = new TranslateAnimation(0.0f, 0.0f, -mExpndView.getHeight(), 0.0f);
            // The view must be visible before the animation starts, or the slide from -height
            // would not be seen.
            mExpndView.setVisibility(View.VISIBLE);
            // The keyboard is forced open 500 ms later, after the 200 ms slide has finished.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }, 500);
            searchEdittext.requestFocus();
            HomeFragment.isSearchOpen = true;
        } else {


            RotateAnimation rotateAnim = new RotateAnimation(180.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setDuration(400);
            rotateAnim.setFillAfter(true);
            anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -mExpndView.getHeight());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mExpndView.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdittext.getWindowToken(), 0);
                    HomeFragment.isSearchOpen = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        anim.setDuration(200);
        anim.setInterpolator(new AccelerateInterpolator(0.3f));
        mExpndView.startAnimation(anim);

    }


    /**
     * Keeps the ad card visible only after a banner has loaded, and hides it again on failure.
     */
    private class UnityBannerListener implements BannerView.IListener {

        CardView cardView;

        public UnityBannerListener(CardView cardView) {
            this.cardView = cardView;
        }

        public void onBannerLoaded(BannerView bannerView) {
            cardView.setVisibility(View.VISIBLE);

        }

        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
            Log.d("unityAd", "Banner Error " + errorInfo.errorMessage);
            cardView.setVisibility(View.GONE);
        }

        public void onBannerClick(BannerView bannerView) {
        }

        public void onBannerLeftApplication(BannerView bannerView) {
        }

        public void onBannerShown(BannerView bannerView) {

        }
    }

    private AdColonyAdViewListener listener;

    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses are reported from the detector callback, since they are not a
                    // single tap.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The tap is detected while intercepting but never consumed, so the list still scrolls
            // and its children still receive the events.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {

                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // False keeps the list's own touch handling.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    public interface IListener {
        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);

        void onBannerLoaded(BannerView bannerView);
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
