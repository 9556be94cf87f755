/*
 * Shows a web page whose address arrives in the url extra, inside a WebView that is also held in a
 * public static field. onCreate checks connectivity first and only then configures and loads the
 * page through initWebView; with no connection it hides the WebView and shows a toast. A
 * WebViewClient hides the progress bar once a page finishes, and the WebView's state is saved into
 * and restored from the instance state bundle.
 */
package app.prinenix.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.prinenix.R;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;

public class TradingViewActivity extends AppCompatActivity {
    /**
     * Shared by every instance of this activity; onDestroy clears it only while it still points at
     * this instance's view.
     */
    public static WebView webView;
    private Toolbar toolbar;
    private Typeface type;
    ProgressBar progressbar;
    final Handler handler = new Handler();
    TextView hamrahTxt;
    TextView phone;
    /**
     * Stays empty when the url extra is missing, and that empty address is what initWebView loads.
     */
    private String url = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.get("url") != null) {
                url = b.getString("url");
            }

        }

        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressbar = findViewById(R.id.progressbar);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ImageView toolbarBack = (ImageView) toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.setTitle("");
        toolbarTitle.setText(Lang.t("نمودار پیشرفته","Advanced chart"));


        webView = (WebView) findViewById(R.id.webview);
        //status check
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active connection the WebView is hidden and the page is not loaded.
        // The progress bar is hidden and the user is told that there is no connection.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            webView.setVisibility(View.VISIBLE);
            initWebView(url);
        } else {
            webView.setVisibility(View.GONE);
            progressbar.setVisibility(View.GONE);
            Toast.makeText(this, Lang.t("به اینترنت متصل نیستید .", "You're not connected to the internet."), Toast.LENGTH_LONG).show();
        }

        // Installed after loading has started, replacing the WebView's client; its only job is
        // hiding the progress bar when a page finishes. In the no-connection branch it is still
        // installed even though nothing is loaded.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressbar.setVisibility(View.GONE);
            }

        });
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps an older instance being destroyed from clearing a newer
        // instance's WebView that is already stored in the static field.
        if (webView != null && webView == findViewById(R.id.webview)) {
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of stepping back through the WebView's page history.
        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // -------------------------------- WebView start --------------------------------
    private class MyWebViewClient extends WebViewClient {

        private Activity activity = null;

        public MyWebViewClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading any address containing newP; every
            // other address loads inside the WebView.
            if (url.indexOf("newP") != (-1)) {
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
        }
    }
    //###################################      MYWebChromeClient      ###################################
    private class MYWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Shows the page's alert text in a native dialog and confirms the JavaScript result at
            // once, so the script continues without waiting for the dialog to close; returning
            // true tells the WebView the alert was handled.
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setCancelable(true)
                    .show();
            result.confirm();
            return true;
        }
    }

    private void initWebView(String url) {

        // Keep file URLs from reaching other origins or local files
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        // Set transparent background
        webView.setBackgroundColor(0x00000000);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setClickable(false);
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);

        // Hide scroll bars
        webView.getSettings().setUseWideViewPort(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // Enable JS alert dialogs
        webView.setWebChromeClient(new MYWebChromeClient());

        // Load the url into the webView
        webView.loadUrl(url);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
    }

    //Save and restore WebView state
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the WebView's back/forward list into the bundle so onRestoreInstanceState can
        // rebuild it after the activity is recreated.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        webView.restoreState(savedInstanceState);
    }

    // -------------------------------- WebView end --------------------------------

    private void isConnected() {
        //check status

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs once on the handler, 10 seconds (10 × 1000 ms) after isConnected posts it,
                // and reads the active network at that moment.
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    activeNetwork.isConnected();
                }
            }
        }, 10 * 1000);
    }
}
