/*
 * Home-screen widget that lists up to ten top-ranked coins, each with its price, 24-hour change
 * and icon. Both a scheduled widget update and a tap on the refresh button enqueue an
 * UpdateService job. That job fetches the ranked list over Volley, parses it into a new list and
 * publishes it in the shared static cryptoList. A scheduled update rebuilds the whole widget
 * through buildUpdate, while a refresh only tells the existing list view that its data changed.
 * The list rows come from AppWidgetRefreshService, whose ListProvider reads cryptoList when asked
 * for its count and then renders each coin.
 */
package app.prinenix.helper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.Splash;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopCoinListWidget extends AppWidgetProvider {

    /**
     * The update job swaps in a new, fully built list for each parsed response. getCount takes
     * the list this field holds at that moment, and getViewAt reads the list getCount took.
     */
    private static volatile ArrayList<Crypto> cryptoList = new ArrayList<Crypto>();
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // System update broadcasts pass false, so the response handler rebuilds the full
        // RemoteViews instead of only refreshing the list data.
        UpdateService.enqueueWork(context, new Intent (), false);
    }


    @Override
    public void onEnabled (Context context) {
    }

    @Override
    public void onDisabled (Context context) {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns standard widget broadcasts, such as the update broadcast, into
        // calls to onUpdate and the other callbacks, so it must run as well as the custom action
        // check below.
        super.onReceive(context, intent);

        // "UPDATE_LIST" is the action the refresh button's broadcast carries, as set in
        // buildUpdate. It enqueues with true, so only the list data is reloaded.
        if (intent.getAction().equalsIgnoreCase("UPDATE_LIST")) {

             UpdateService.enqueueWork(context, new Intent (), true);

        }
        Log.e("onReceive", "onReceive");
    }
    /**
     * Background job, run through WidgetUpdateJob, that does one fetch-and-publish pass for each
     * intent enqueued.
     */
    public static  class UpdateService extends WidgetUpdateJob {
        public static final int JOB_ID = 3;


        /**
         * Each job's own flag travels in its intent; this static copy, the value the most recent
         * enqueueWork call stored, is only the fallback when the intent carries none.
         */
        static boolean ref;
        private static final String WOTD_PATTERN =
                "(?s)\\{\\{wotd\\|(.+?)\\|(.+?)\\|([^#\\|]+).*?\\}\\}";

        RemoteViews remoteViews = null;



        public static void enqueueWork (Context context, Intent intent, boolean _ref) {
            // WidgetFetchGate.allow is given the "topcoins" key and the refresh flag. When it
            // returns false, nothing is stored and no job is enqueued.
            if (!WidgetFetchGate.allow(context, "topcoins", _ref)) return;
            ref      = _ref;
            // The extra is set before enqueuing because the job only sees this intent, and
            // onHandleWork reads the flag from it.
            intent.putExtra("refresh", _ref);


            enqueueWork(context, new UpdateService(), intent);
        }

        @Override
        protected void onHandleWork(Intent intent) {
            loadCrypto(this, intent.getBooleanExtra("refresh", ref));
        }






        /**
         * Builds and queues one GET for the first page of coins sorted by ascending rank. The rest
         * of the work happens in the Volley callbacks, so this method returns before any data
         * arrives. The ref argument decides how the widget is updated once the response is parsed.
         */
        private void loadCrypto(Context context, boolean ref) {
            String url = ServerUrls.URL +"chart-list?sort=rank-asc&pageId=1";
            JsonObjectRequest cryptoRequest;
            cryptoRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                        Log.d("seewidget", response.toString());


                        // A response whose text is exactly "[{}]" is ignored completely, leaving
                        // both the list and the widget as they were.
                        if (response.toString().compareTo("[{}]")==0) {

                        } else {



                            // A fresh list is started for each response, so coins from an earlier
                            // fetch never carry over. If "content" is missing, the shown list is
                            // left as it was and the widget isn't touched.
                            ArrayList<Crypto> newList = new ArrayList<>();


                            try {
                                JSONArray jsonArray = response.getJSONArray("content");
                                // An empty "content" array is treated like a missing one:
                                // cryptoList keeps its old coins and neither update path runs.
                                if (jsonArray.length() > 0) {
                                    // At most the first ten entries are read. getJSONObject throws
                                    // JSONException for an index past the end, and the inner catch
                                    // absorbs it, so a shorter array simply yields fewer coins;
                                    // six entries give at most six.
                                    for (int i = 0; i < 10; i++) {
                                        try {

                                            JSONObject obj = jsonArray.getJSONObject(i);
                                            PrefManager pref = AppController.getInstance().getPrefManger();


                                            // Coins that the preferences mark unavailable by short
                                            // name are skipped without freeing another slot, so
                                            // one skipped coin among ten entries leaves nine.
                                            if (pref.isUnavailableCoin(obj.optString("short_name", ""))) {
                                                continue;
                                            }

                                            Crypto crypto = new Crypto();
                                            // Each field read with getString is required: if it is
                                            // absent, getString throws, the inner catch drops only
                                            // this coin, and the loop moves on. A JSON null comes
                                            // back as the text "null", which getViewAt checks for
                                            // on price and 24-hour change. totalSupply and
                                            // maxSupply default to that same text when absent.
                                            crypto.setShortName(obj.getString("short_name"));
                                            crypto.setRank(obj.getString("rank"));
                                            crypto.setSymbol(obj.getString("symbol"));
                                            crypto.setIcon(obj.getString("image"));
                                            crypto.setName(obj.getString("name"));
                                            crypto.setSupply(obj.getString("circulatingSupply"));
                                            crypto.setTotalSupply(obj.optString("totalSupply", "null"));
                                            crypto.setMaxSupply(obj.optString("maxSupply", "null"));
                                            crypto.setMarketCapUsd(obj.getString("marketCapUsd"));
                                            crypto.setVolumeUsd24Hr(obj.getString("volumeUsd24Hr"));
                                            crypto.setPriceUsd(obj.getString("priceUsd"));
                                            crypto.setHigh24hUsd(obj.getString("high24hUsd"));
                                            crypto.setLow24hUsd(obj.getString("low24hUsd"));
                                            crypto.setChangePercent24HrUsd(obj.getString("changePercent24HrUsd"));
                                            crypto.setChangePercent1HrUsd(obj.getString("changePercent1HrUsd"));
                                            crypto.setChangePercent7dUsd(obj.getString("changePercent7dUsd"));
                                            crypto.setAth(obj.getString("ath"));
                                            crypto.setAthDate(obj.getString("athDate"));
                                            crypto.setAthChangePercentage(obj.getString("athChangePercentage"));
                                            crypto.setIsFavorite(true);
                                            // Optional fields are read only when present, so
                                            // absent ones keep whatever value Crypto already
                                            // holds.
                                            if (obj.has("website")) {
                                                crypto.setWebsite(obj.getString("website"));
                                            }
                                            if (obj.has("twitter")) {
                                                crypto.setTwitter(obj.getString("twitter"));
                                            }
                                            if (obj.has("telegram")) {
                                                crypto.setTelegram(obj.getString("telegram"));
                                            }

                                            // Boolean keys feed setters with other names, for
                                            // example isSelectedForVote into setPredictable and
                                            // isPredictable into setTimeToPredict. A value that is
                                            // neither a boolean nor the text true or false makes
                                            // getBoolean throw, which drops the coin.
                                            if (obj.has("isSelectedForVote")) {
                                                crypto.setPredictable(obj.getBoolean("isSelectedForVote"));
                                            }

                                            if (obj.has("isPredictable")) {
                                                crypto.setTimeToPredict(obj.getBoolean("isPredictable"));
                                            }
                                            if (obj.has("isUserVoted")) {
                                                crypto.setVotedAleardy(obj.getBoolean("isUserVoted"));
                                            }

                                            if (obj.has("isHourlyPredictable")) {
                                                crypto.setHourlyPredictable(obj.getBoolean("isHourlyPredictable"));
                                            }
                                            if (obj.has("isSelectedForHourlyVote")) {
                                                crypto.setSelectedForHourlyVote(obj.getBoolean("isSelectedForHourlyVote"));
                                            }


                                            if (obj.has("isUserHourlyVoted")) {
                                                crypto.setUserHourlyVoted(obj.getBoolean("isUserHourlyVoted"));
                                            }
                                            if (obj.has("currentHourlyVote")) {
                                                crypto.setCurrentHourlyVote(obj.getString("currentHourlyVote"));
                                            }
                                            if (obj.has("descriptionFa")) {
                                                crypto.setDescriptionFa(obj.getString("descriptionFa"));
                                            }
                                            if (obj.has("descriptionEn")) {
                                                crypto.setDescriptionEn(obj.getString("descriptionEn"));
                                            }
                                            newList.add(crypto);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Swapping the reference in one write means readers see either
                                    // the whole old list or the whole new one. This runs whenever
                                    // "content" was non-empty, even if every entry was dropped.
                                    cryptoList = newList;
                                    Log.d("cryptoList",cryptoList.size()+" --");
                                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                                    // Refresh path: notifying a data change on noteListView makes
                                    // each instance's factory reload and re-read cryptoList in
                                    // getCount, without rebuilding the widget layout.
                                    if (ref == true) {


                                        ComponentName smallWidget =  new ComponentName(context, TopCoinListWidget.class);
                                        int[] smallWidgetIds = appWidgetManager.getAppWidgetIds(smallWidget);


                                        appWidgetManager.notifyAppWidgetViewDataChanged(smallWidgetIds,R.id.noteListView);
                                    } else {
                                    // Scheduled path: a complete RemoteViews is built and applied,
                                    // through the ComponentName overload, to every instance of
                                    // this provider.
                                    RemoteViews updateViews = buildUpdate(context);

                                        ComponentName smallWidget = new ComponentName(context, TopCoinListWidget.class);
                                        appWidgetManager.updateAppWidget(smallWidget, updateViews);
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
                    // Failures are only logged, and the widget keeps its previous list.
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                }
            }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Authorization uses the user token when logged in and the other stored token
                    // otherwise. The "local" header carries the app language.
                    HashMap<String, String> headers = new HashMap<String, String>();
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
                    // The map starts empty and stays empty, so checkParams has nothing to replace.
                    Map<String, String> params = new HashMap<String, String>();



                    return checkParams(params);
                }

            };

            // The request goes to the app's shared Volley queue, and its callbacks run later.
            AppController.getInstance().addToRequestQueue(cryptoRequest);


        }


        /**
         * Builds the full widget layout from scratch, but only when cryptoList holds coins. With
         * an empty list it builds nothing and returns the remoteViews field as it stands, which is
         * null unless an earlier call on this object set it.
         */
        RemoteViews buildUpdate(Context context) {

            Log.d("widgetbuild", "start");

            if (cryptoList.size() > 0) {
                Log.d("cryptosize", "bigger than 1");
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_note_list);
                // The adapter intent names the service that supplies the rows. Putting the
                // intent's own URI into its data makes its extras part of its identity, because
                // intents that differ only in extras compare as equal.
                Intent adapter = new Intent(context.getApplicationContext(), AppWidgetRefreshService.class );
                adapter.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
                adapter.setData( Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)) );

                remoteViews.setRemoteAdapter(R.id.noteListView, adapter);

                // Set empty view for ListView
                remoteViews.setEmptyView(R.id.noteListView, R.id.empty_view);


                // The header's start_app area opens the app through the PendingIntent that
                // WidgetUi.openType returns.
                remoteViews.setOnClickPendingIntent(R.id.start_app, WidgetUi.openType(context, "prices", null, 2900));

                remoteViews.setTextViewText(R.id.title, getString(R.string.topcoins));
                // The refresh button sends a broadcast back to this provider with "UPDATE_LIST",
                // which onReceive turns into a refresh job. Request code 0 with the same intent
                // means one PendingIntent is reused across builds.
                Intent intent = new Intent(context, TopCoinListWidget.class);
                intent.setAction("UPDATE_LIST");
                PendingIntent pendingUpdateIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, intent,  PendingIntent.FLAG_MUTABLE);
                } else {
                     pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, intent,  PendingIntent.FLAG_IMMUTABLE);
                }
                remoteViews.setOnClickPendingIntent(R.id.refresh, pendingUpdateIntent);
                // Keeps only the low 28 bits of the clock, so the value is non-negative and cannot
                // overflow when 10 is added. For example, millis 0x18F2A3B4C5D give 0xA3B4C5D. The
                // request code therefore differs from build to build, so each build gets a
                // distinct PendingIntent.
                int clockCode = (int) (System.currentTimeMillis() & 0xfffffffL);


                // Template for row clicks: each row's fill-in intent adds its coin's "id" extra to
                // this Splash intent. On Android 12 and later the template has to be mutable so
                // that the fill-in extras can be merged into it.
                Intent shareIntent = new Intent(context, Splash.class);
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                PendingIntent sharePendingIntent = PendingIntent.getActivity(context, clockCode +10 , shareIntent,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                                : PendingIntent.FLAG_UPDATE_CURRENT);
                // add the share intent to the list view items
                remoteViews.setPendingIntentTemplate( R.id.noteListView, sharePendingIntent );

            }
            return remoteViews;
        }

}



    /**
     * Supplies the row factory for the list view; the adapter intent built in buildUpdate points
     * at this service.
     */
    public static class AppWidgetRefreshService extends RemoteViewsService {


        @Override
        public RemoteViewsFactory onGetViewFactory(Intent intent) {

            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            // Each call returns a new factory that uses the application context for layouts and
            // image loading.
            return (new ListProvider( this.getApplicationContext(), intent ));
        }

        public class ListProvider implements RemoteViewsService.RemoteViewsFactory {

            private Context context = null;
            private int appWidgetId;
            /**
             * Starts with the list current at construction; getCount replaces it.
             */
            private ArrayList<Crypto> items = cryptoList;

            public ListProvider( Context context, Intent intent ) {
                this.context = context;
                appWidgetId = intent.getIntExtra( AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
                Log.d("notelist", cryptoList.size()+" ---");

            }

            @Override
            public void onCreate() {
            }

            @Override
            public void onDataSetChanged() {

            }

            @Override
            public int getCount() {
                items = cryptoList;
                return items.size();
            }

            /**
             * Renders one coin row: name, upper-cased symbol, price, icon, 24-hour change and the
             * click fill-in. The factory runs this off the main thread, which lets the icon load
             * below block.
             */
            @Override
            public RemoteViews getViewAt(int position) {
                Log.d("getviewat", position+" - "+items.get(position));
                RemoteViews remoteView = new RemoteViews(
                        context.getPackageName(), R.layout.price_widget_item);
                Crypto note = items.get(position);

                remoteView.setTextViewText( R.id.name, note.getName());


                remoteView.setTextViewText(R.id.symbol,note.getSymbol().toUpperCase());

                // Show more fraction digits the smaller the price is
                DecimalFormat df = new DecimalFormat();
                // Only the literal text "null" counts as a missing price and shows "---"; any
                // other text is parsed as a double.
                if (note.getPriceUsd().compareTo("null")!=0) {
                    double price = Double.parseDouble(note.getPriceUsd());
                    // 1234.5678 is above 200, so it gets no fraction digits and shows as "$1,235"
                    // in a locale using commas. 0.004567 falls between 0.001 and 0.01, so four
                    // digits give "$0.0046". A price that fits no earlier band, such as one below
                    // 0.0000001, gets nine.
                    if (price > 200) {
                        df.setMaximumFractionDigits(0);
                    } else if (price < 200 && price > 50) {
                        df.setMaximumFractionDigits(1);
                    } else if (price < 50 && price > 1) {
                        df.setMaximumFractionDigits(2);

                    } else if (price < 1 && price > 0.01) {
                        df.setMaximumFractionDigits(3);
                    } else if (price < 0.01 && price > 0.001) {
                        df.setMaximumFractionDigits(4);
                    } else if (price < 0.001 && price > 0.0001) {
                        df.setMaximumFractionDigits(5);
                    } else if (price < 0.0001 && price > 0.00001) {
                        df.setMaximumFractionDigits(6);
                    } else if (price < 0.00001 && price > 0.000001) {
                        df.setMaximumFractionDigits(7);
                    } else if (price < 0.000001 && price > 0.0000001) {
                        df.setMaximumFractionDigits(8);
                    } else {
                        df.setMaximumFractionDigits(9);
                    }

                    remoteView.setTextViewText(R.id.price,  "$"+df.format(price));
                } else {


                    remoteView.setTextViewText(R.id.price, "---");
                }
                // Loads the icon synchronously as a 70 by 70 bitmap, waiting at most one second.
                FutureTarget<Bitmap> bitmapTarget = Glide.with(context.getApplicationContext())
                        .asBitmap()
                        .load(note.getIcon())
                        .submit(70, 70);
                try {
                    Bitmap bitmap = bitmapTarget.get(1, TimeUnit.SECONDS);
                    remoteView.setImageViewBitmap(R.id.icon, bitmap);
                } catch (Exception e) {
                    try {
                        Glide.with(context.getApplicationContext()).clear(bitmapTarget);
                    }catch (Exception ee) {

                    }

                }

                // The same "null" rule as the price applies here. A positive change gets an up
                // arrow, a "+" and the up color. Zero or negative gets the down arrow and color,
                // with the minus sign already in the formatted number. With two fraction digits,
                // 3.456 shows "+3.46%" and -1.2 shows "-1.2%".
                if (note.getChangePercent24HrUsd().compareTo("null") !=0) {




                    double price = Double.parseDouble(note.getChangePercent24HrUsd());
                    DecimalFormat df2 = new DecimalFormat();
                    df2.setMaximumFractionDigits(2);

                    if (price > 0) {
                        remoteView.setImageViewResource(R.id.arrow,R.drawable.up_arrow);
                        remoteView.setTextViewText(R.id.percent,"+"+df2.format(price)+"%");
                        remoteView.setTextColor(R.id.percent,getResources().getColor(R.color.ds_up));
                    } else {
                        remoteView.setImageViewResource(R.id.arrow,R.drawable.down_arrow);
                        remoteView.setTextViewText(R.id.percent,df2.format(price)+"%");
                        remoteView.setTextColor(R.id.percent,getResources().getColor(R.color.ds_down));
                    }
                } else {
                    remoteView.setTextViewText(R.id.percent,"---");
                }

                // When the row's textlayout is tapped, the "id" extra (the coin's short name) is
                // merged into the Splash template set in buildUpdate.
                Intent fillInIntent = new Intent();

                Bundle extras = new Bundle();
                extras.putString("id", note.getShortName());
                fillInIntent.putExtras(extras);

                // Attach fillIntent to the item layout
                remoteView.setOnClickFillInIntent(R.id.textlayout, fillInIntent );

                return( remoteView );
            }
            /**
             * Cuts text to at most max characters. Math.min keeps substring in range when the text
             * is shorter than max.
             */
            private String abbreviate( String text, int max)
            {
                int len = Math.min( max, text.length());
                text = text.substring(0, len);
                text.replace('\n', ' ');

                return( text );
            }

            @Override
            public RemoteViews getLoadingView() {

                // Returning null leaves the list view to use its default loading view.
                return null;
            }

            @Override
            public int getViewTypeCount() {
                // Every row uses the single price_widget_item layout.
                return( 1 );
            }

            @Override
            public long getItemId(int position) {
                // Row ids are positions, and a new fetch can put a different coin at the same
                // position, which matches hasStableIds returning false.
                return position;
            }

            @Override
            public boolean hasStableIds() {

                return( false );
            }

            @Override
            public void onDestroy() {

            }

        }
    }




    /**
     * Replaces each null value with an empty string in place and returns the same map. Changing
     * the value of an existing key is not a structural change to the HashMap that getParams
     * passes, so this iteration does not throw ConcurrentModificationException.
     */
    private static Map<String, String> checkParams(Map<String, String> map) {
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }
}
