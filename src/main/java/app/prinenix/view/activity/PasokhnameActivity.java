/*
 * Shows an answer list in a single-column RecyclerView using the shared list-screen layout,
 * without any network request. onCreate reads optional extras, sets the toolbar title and back
 * button, hides both loaders, wires the retry button and calls getData(true), then applies dark or
 * light colors. getData builds a PasokhnameAdapter over the static SingleVideo.wordItems list as
 * it stands at that moment and attaches it with a new one-column layout manager. The content
 * therefore depends on what was stored in that list before this screen ran.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.BannerModel;
import app.prinenix.model.Review;
import app.prinenix.view.adapter.PasokhnameAdapter;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class PasokhnameActivity extends AppCompatActivity {

    ProgressBar loadmore;
    String viewurl;
    RelativeLayout container;
    Button retry;
    TextView noNetTxt;
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    ImageView toolbarBack;
    Typeface type, fatype;
    LottieAnimationView progressBar;
    Resources res;
    Configuration newConfig;
    RecyclerView recyclerView;
    Locale locale;
    Button downloads;
    PasokhnameAdapter adapter;
    GridLayoutManager mLayoutManager;
    public static Fragment fragment;
    RelativeLayout content;
    private LinearLayout nonet;
    private Toolbar mToolbar;
    TextView toolbarTitle;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    private String contentId;
    private String contentTitle;
    private String contentImage = "";
    private JSONObject obj;
    private String ver;
    private boolean isLogin;
    private ArrayList<BannerModel> bannerList;
    private ArrayList<BannerModel> imageList;
    private ArrayList<Review> viewContentList;
    private String tag = "";
    private final int VISIBLE_THRESHOLD = 1;
    private int currentPage = 1;
    /**
     * Static, so a pageNum extra passed to one instance remains for later ones.
     */
    public static int pageNum = 4;
    boolean loadingMore = false;
    boolean lastpage = false;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // Connectivity is read once here; getData does not check it because it loads no remote
        // data.
        isInternetPresent = (cd = new ConnectionDetector(getApplicationContext())).isConnectingToInternet();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.get("pageNum") != null) {
                pageNum = extras.getInt("pageNum");
            }
            if (extras.get("tag") != null) {
                tag = extras.getString("tag");
            }

            if (extras.get("id") != null) {
                contentId = extras.getString("id");
            }

            if (extras.get("contentTitle") != null) {
                contentTitle = extras.getString("contentTitle");
            }
            Uri data = getIntent().getData();
            if (data != null) {
                Log.d("data come", data.getPath() + "-");
            }
        }
        isLogin = AppController.getInstance().getPrefManger().getLogin();

        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf");
        fatype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf");

        /** Init toolbar title and back button **/
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = (ImageView) mToolbar.findViewById(R.id.toolbar_back);




        // A non-empty tag is used, otherwise contentTitle; the language check right after sets the
        // title again in both cases, so its text is what is shown.
        if (tag.compareTo("") != 0) {
            toolbarTitle.setText(tag);
        } else {
            toolbarTitle.setText(contentTitle);
        }

        // Only the stored language "fa" takes this branch; any other value shows the English text.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            toolbarTitle.setText(Lang.t("پاسخنامه", "Answer key"));
        } else {
            toolbarTitle.setText("Answers");
        }

        /** Click to close this activity and come back latest activity **/
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });





        /** Recycler view **/
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);


        progressBar = (LottieAnimationView) findViewById(R.id.progressBar);
        loadmore = (ProgressBar) findViewById(R.id.loadmore);

                // Both loaders are hidden at once because the list is filled locally and there is
                // nothing to wait for.
                loadmore.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

        nonet = (LinearLayout) findViewById(R.id.nonet);
        retry = (Button) findViewById(R.id.retry);
        noNetTxt = (TextView) findViewById(R.id.nonettext);
        container = (RelativeLayout) findViewById(R.id.container);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry rebuilds the adapter from the current SingleVideo.wordItems, picking up
                // any change to that list since the last build.
                getData(true);
            }
        });




        // The list is shown before the theme colors are applied; those colors only affect the
        // navigation bar and the container background.
        getData(true);

        if(AppController.getInstance().getPrefManger().getIsDarkMode()){
            SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.colorPrimary));
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
        } else {
            SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.white));
            container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so resources resolve in the app's chosen
        // locale.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    /**
     * isNew only controls hiding the no-network panel. The adapter and layout manager are replaced
     * on every call, so the list starts again from the top each time.
     */
    private void getData(final Boolean isNew) {

        if (isNew) {
            nonet.setVisibility(View.GONE);
        }


        // Reads the static SingleVideo.wordItems at call time; this activity never fills or
        // changes that list itself.
        adapter = new PasokhnameAdapter(this,SingleVideo.wordItems);
        mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

    }





}
