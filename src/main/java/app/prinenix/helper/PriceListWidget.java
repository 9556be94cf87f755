/*
 * Shows a home-screen widget listing coins from the server, sorted by rank, each with its price
 * and 24-hour change. A system update or the widget's refresh button passes a gate and queues a
 * background job. The job sends an authorised GET request, parses each entry into a Crypto and
 * publishes the result to the static cryptoList. It then either tells the list view its data
 * changed or rebuilds and applies the whole widget layout. The list factory draws rows from that
 * same static list, so rows only appear after a response has been parsed in this process.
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
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of App Widget functionality.
 */
public class PriceListWidget extends AppWidgetProvider {


    /**
     * This list is shared between the job's network callback and the list factory in the same
     * process. Each parsed response swaps in a new, fully built list. getCount takes the list this
     * field holds at that moment, and getViewAt reads the list getCount took.
     */
    private static volatile ArrayList<Crypto> cryptoList=new ArrayList<>();

    /**
     * The given appWidgetIds are not used. Queuing with refresh false makes the job rebuild the
     * full layout through buildUpdate and apply it to every instance of this provider.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        UpdateService.enqueueWork(context, new Intent(),false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive passes the standard widget broadcasts, such as update, on to onUpdate
        // and the other callbacks above. The custom action is checked only after that.
        super.onReceive(context, intent);
        // UPDATE_LIST is the action buildUpdate puts on the refresh button's broadcast, and the
        // match ignores case. Queuing with refresh true tells the job to reload only the list
        // data, not rebuild the layout.
        if (intent.getAction().equalsIgnoreCase("UPDATE_LIST")) {
            UpdateService.enqueueWork(context, new Intent(),true);
        }
        Log.e("onReceive","onReceive");
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * onHandleWork only starts the network request. Parsing, publishing cryptoList and updating
     * the widget all happen later, in the Volley response callback.
     */
    public static class UpdateService extends WidgetUpdateJob {
        public static final int JOB_ID = 0x01;

        private static final String WOTD_PATTERN = "(?s)\\{\\{wotd\\|(.+?)\\|(.+?)\\|([^#\\|]+).*?\\}\\}";
        RemoteViews remoteViews=null;
        static boolean ref=false;

        public static void enqueueWork(Context context, Intent work,boolean refresh) {
            // WidgetFetchGate decides, from the key "watchlist" and the refresh flag, whether this
            // request goes ahead. When it refuses, this method does nothing more.
            if (!WidgetFetchGate.allow(context, "watchlist", refresh)) {
                return;
            }
            // Each job's own flag travels in its intent; the static copy, the value the most recent
            // accepted enqueueWork call stored, is only the fallback when the intent carries none.
            // When the gate refuses, the call returns before touching either.
            ref=refresh;
            work.putExtra("refresh", refresh);
            // A new UpdateService is handed over with the intent that now carries the refresh
            // extra.
            enqueueWork(context, new UpdateService(), work);
        }

        @Override
        protected void onHandleWork(Intent work) {
            loadCrypto(this, work.getBooleanExtra("refresh", ref));
        }

        /**
         * Queues the request and returns at once. The final ref parameter is captured by the
         * callback, so each response acts on the flag of the job that sent it, not on the static
         * field.
         */
        private void loadCrypto(final Context context, final boolean ref) {
                // Asks for the first page, sorted by rank ascending. The main currency from
                // preferences is appended to the query as it is.
                String url = ServerUrls.URL+"users/coin-bookmark?sort=rank-asc&pageId=1&currency=" + AppController.getInstance().getPrefManger().getMainCryptoCurrency();

                JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("seewidget",response.toString());
                                // The body is processed only when its text is not exactly "[{}]".
                                // Otherwise nothing is published and the widget is left as it was.
                                if(response.toString().compareTo("[{}]")!=0){
                                    // A new list is built apart and published whole. If
                                    // "content" is missing, the catch below is reached, the empty
                                    // list is published and the widget is not notified.
                                    ArrayList<Crypto> newList = new ArrayList<>();

                                    try {
                                        // getJSONArray also throws when "content" exists but is
                                        // not an array, which leads to the same outer catch.
                                        JSONArray a = response.getJSONArray("content");
                                        // An empty content array publishes an empty cryptoList and
                                        // still updates the widget, which then shows its empty view.
                                        if(a.length()>0){
                                            for (int i = 0; i < a.length(); i++) {
                                                // Each coin has its own try. A missing required
                                                // field or a bad value drops only that coin, and the
                                                // loop goes on with the next.
                                                try {
                                                    JSONObject obj = a.getJSONObject(i);
                                                    PrefManager pref = AppController.getInstance().getPrefManger();
                                                    // Coins that preferences mark as unavailable are
                                                    // left out. optString defaults to "", so an entry
                                                    // without short_name is checked as "".
                                                    if(pref.isUnavailableCoin(obj.optString("short_name",""))){
                                                        continue;
                                                    }
                                                    Crypto crypto = new Crypto();
                                                    // getString throws for an absent key. A JSON null
                                                    // becomes the string "null", which getViewAt treats
                                                    // as no value for price and change.
                                                    crypto.setShortName(obj.getString("short_name"));
                                                    crypto.setRank(obj.getString("rank"));
                                                    crypto.setSymbol(obj.getString("symbol"));
                                                    crypto.setIcon(obj.getString("image"));
                                                    crypto.setName(obj.getString("name"));
                                                    crypto.setSupply(obj.getString("circulatingSupply"));
                                                    // Total and max supply are optional. They fall back
                                                    // to the same "null" text that the required fields
                                                    // get from a JSON null.
                                                    crypto.setTotalSupply(obj.optString("totalSupply","null"));
                                                    crypto.setMaxSupply(obj.optString("maxSupply","null"));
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

                                                    // Every coin parsed from this response is marked as
                                                    // a favorite.
                                                    crypto.setIsFavorite(true);
                                                    // Optional keys are read only when present, so a
                                                    // missing key leaves the Crypto's own default. A
                                                    // value getBoolean cannot read as a boolean throws
                                                    // and drops the coin.
                                                    if(obj.has("website"))
                                                        crypto.setWebsite(obj.getString("website"));
                                                    if(obj.has("twitter"))
                                                        crypto.setTwitter(obj.getString("twitter"));
                                                    if(obj.has("telegram"))
                                                        crypto.setTelegram(obj.getString("telegram"));
                                                    if(obj.has("isSelectedForVote"))
                                                        crypto.setPredictable(obj.getBoolean("isSelectedForVote"));
                                                    if(obj.has("isPredictable"))
                                                        crypto.setTimeToPredict(obj.getBoolean("isPredictable"));
                                                    if(obj.has("isUserVoted"))
                                                        crypto.setVotedAleardy(obj.getBoolean("isUserVoted"));
                                                    if(obj.has("isHourlyPredictable"))
                                                        crypto.setHourlyPredictable(obj.getBoolean("isHourlyPredictable"));
                                                    if(obj.has("isSelectedForHourlyVote"))
                                                        crypto.setSelectedForHourlyVote(obj.getBoolean("isSelectedForHourlyVote"));
                                                    if(obj.has("isUserHourlyVoted"))
                                                        crypto.setUserHourlyVoted(obj.getBoolean("isUserHourlyVoted"));
                                                    if(obj.has("currentHourlyVote"))
                                                        crypto.setCurrentHourlyVote(obj.getString("currentHourlyVote"));
                                                    if(obj.has("descriptionFa"))
                                                        crypto.setDescriptionFa(obj.getString("descriptionFa"));
                                                    if(obj.has("descriptionEn"))
                                                        crypto.setDescriptionEn(obj.getString("descriptionEn"));


                                                    newList.add(crypto);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }
                                            // The list is published only after the loop has
                                            // finished, so a reader sees either the old list or
                                            // the new one, never a half-filled one.
                                            cryptoList = newList;
                                            Log.d("cryptoList",cryptoList.size()+" --");


                                            // With ref true, for example after a tap on refresh,
                                            // every instance of this provider has its list view
                                            // notified, and the factory then reads the new list in
                                            // getCount. With ref false, the whole layout is
                                            // rebuilt and pushed to all instances.
                                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                                            if(ref){
                                                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(context, PriceListWidget.class)), R.id.noteListView);
                                            }else{
                                                RemoteViews views = buildUpdate(context);
                                                appWidgetManager.updateAppWidget(new ComponentName(context, PriceListWidget.class), views);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    cryptoList = newList;
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only logs. cryptoList and the widget keep whatever they
                        // showed before.
                        VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    }
                }) {


                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Headers are built anew for each request. The bearer token is the user
                        // token when logged in and the general token otherwise, and "local"
                        // carries the app language.
                        Map<String, String> headers = new HashMap<String, String>();
                        if(AppController.getInstance().getPrefManger().getLogin())
                            headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                        else
                            headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                        headers.put("local",AppController.getInstance().getPrefManger().getAppLang());
                        return headers;
                    }


                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();



                        // The map starts empty, so checkParams returns it unchanged.
                        return checkParams(params);
                    }


                };
                AppController.getInstance().addToRequestQueue(req);



        }

        /**
         * Builds the full widget layout, stores it in the remoteViews field and returns it. Each
         * call replaces the stored views, and cryptoList is read here only for the log.
         */
        RemoteViews buildUpdate(Context context) {
            Log.d("widgetbuild","start");
            // The views are built for an empty list too, so its empty view and refresh button
            // are set up.
            if(cryptoList.size()>0){
                Log.d("cryptosize","bigger than 1");
            }
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_note_list);

                // Binds the list view to AppWidgetRefreshService. The widget id extra is fixed at
                // 1 rather than the id of a real instance.
                Intent adapter = new Intent(context.getApplicationContext(), AppWidgetRefreshService.class);
                adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
                // Intent equality compares data but ignores extras. Encoding the intent itself as
                // its data URI makes the extras count, so the system does not treat it as an
                // earlier adapter intent.
                adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
                remoteViews.setRemoteAdapter(R.id.noteListView, adapter);

                // empty_view is shown whenever the adapter reports a count of 0.
                remoteViews.setEmptyView(R.id.noteListView, R.id.empty_view);

                remoteViews.setOnClickPendingIntent(R.id.start_app, WidgetUi.openType(context, "watchlist", null, 1900));

                // The refresh button broadcasts UPDATE_LIST back to this provider, and onReceive
                // queues a job with refresh true.
                Intent updateIntent = new Intent(context, PriceListWidget.class);
                updateIntent.setAction("UPDATE_LIST");

                // Request code 0 and an identical intent give the same broadcast PendingIntent on
                // every rebuild.
                PendingIntent pendingIntent = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S?
                        PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_MUTABLE):
                        PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.refresh, pendingIntent);

                // Template intent that list item clicks fill in to open the app
                int id = (int) (System.currentTimeMillis() & 0xfffffff);
                // id keeps the low 28 bits of the current time, so it is never negative. Adding 10
                // still fits an int, since the largest value is 268435455 + 10. The request code
                // therefore usually differs between builds.
                Intent startActivityIntent = new Intent(context, Splash.class);
                startActivityIntent.setAction(Intent.ACTION_SEND);
                startActivityIntent.setType("text/plain");
                PendingIntent startActivityPendingIntent;
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
                    startActivityPendingIntent = PendingIntent.getActivity(context, id+10, startActivityIntent, PendingIntent.FLAG_MUTABLE);
                else
                    startActivityPendingIntent = PendingIntent.getActivity(context, id+10, startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Each row's fill-in intent completes this template. Tapping a row opens Splash
                // with action SEND, type text/plain and an "id" extra holding that coin's short
                // name.
                remoteViews.setPendingIntentTemplate(R.id.noteListView, startActivityPendingIntent);






            return remoteViews;
        }
    }

    /**
     * Supplies the factory that turns cryptoList into rows for the widget's list view.
     */
    public static class AppWidgetRefreshService extends RemoteViewsService {
        @Override
        public RemoteViewsFactory onGetViewFactory(Intent intent) {
            int appWidgetId=intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // The factory gets the application context and the adapter intent built in
            // buildUpdate.
            return(new ListProvider(this.getApplicationContext(), intent));
        }

        public class ListProvider implements  RemoteViewsFactory {
            private int appWidgetId;
            private Context context=null;
            /**
             * Starts with the list held at construction. getCount replaces it with the current
             * one.
             */
            private ArrayList<Crypto> items = cryptoList;

            public ListProvider(Context context, Intent intent) {

                this.context=context;
                appWidgetId=intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
                // The rows come from the list getCount takes from the shared static field.
                Log.d("notelist",cryptoList.size()+" ---");
            }

            @Override
            public void onCreate() {
            }

            @Override
            public void onDataSetChanged() {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public int getCount() {

                // The count reflects the shared list at the moment of the call. getViewAt reads
                // this same list even if the field is replaced in between.
                items = cryptoList;
                return items.size();
            }

            @Override
            public RemoteViews getViewAt(final int position) {
                // position must be below the count getCount last returned. That count came from
                // this same items list, so the index stays in range even if cryptoList is swapped
                // meanwhile.
                Log.d("getviewat",position+" - "+items.get(position));

                RemoteViews row=new RemoteViews(context.getPackageName(),
                        R.layout.price_widget_item);
                Crypto crypto = items.get(position);
                row.setTextViewText(R.id.name,crypto.getName());
                row.setTextViewText(R.id.symbol,crypto.getSymbol().toUpperCase());
                DecimalFormat df=new DecimalFormat();
                // A "null" price shows "---". Otherwise fewer decimals are kept for larger prices:
                // 250 shows as "$250", and 0.0234 falls in the 3-digit band and shows as "$0.023".
                if(crypto.getPriceUsd().compareTo("null")!=0){
                    double price=Double.parseDouble(crypto.getPriceUsd());
                    if(price>200){
                        df.setMaximumFractionDigits(0);
                    }else if(price<200 && price>50){
                        df.setMaximumFractionDigits(1);
                    }else if(price<50 && price>1){
                        df.setMaximumFractionDigits(2);
                    }else if(price<1 && price>0.01){
                        df.setMaximumFractionDigits(3);
                    }else if(price<0.01 && price>0.001){
                        df.setMaximumFractionDigits(4);
                    }else if(price<0.001 && price>0.0001){
                        df.setMaximumFractionDigits(5);
                    }else if(price<0.0001 && price>0.00001){
                        df.setMaximumFractionDigits(6);
                    }else if(price<0.00001 && price>0.000001){
                        df.setMaximumFractionDigits(7);
                    }else if(price<0.000001 && price>0.0000001){
                        df.setMaximumFractionDigits(8);
                    }else{
                        df.setMaximumFractionDigits(9);
                    }

                    row.setTextViewText(R.id.price,"$"+df.format(price));
                }else{
                    row.setTextViewText(R.id.price,"---");
                }

                // Requests a 70x70 bitmap of the coin icon and waits up to one second, blocking
                // the factory thread while it loads.
                FutureTarget<Bitmap> future=Glide.with(context.getApplicationContext())
                        .asBitmap()
                        .load(crypto.getIcon())
                        .submit(70,70);

                try {
                    Bitmap bitmap = future.get(1, TimeUnit.SECONDS);
                    row.setImageViewBitmap(R.id.icon,bitmap);
                } catch (Exception ex) {
                    try{
                        Glide.with(context.getApplicationContext()).clear(future);
                    }catch (Exception ex2){

                    }

                }

                // A "null" change shows "---". Otherwise two decimals are kept: 1.2345 shows
                // "+1.23%" with the up arrow and color.
                if(crypto.getChangePercent24HrUsd().compareTo("null")!=0){
                    double changePercent=Double.parseDouble(crypto.getChangePercent24HrUsd());
                    DecimalFormat df2=new DecimalFormat();
                    df2.setMaximumFractionDigits(2);
                    // A change of exactly 0 takes the else branch, so it shows "0%" with the down
                    // arrow and down color.
                    if(changePercent>0.0){
                        row.setImageViewResource(R.id.arrow,R.drawable.up_arrow);
                        row.setTextViewText(R.id.percent,"+"+df2.format(changePercent)+"%");
                        row.setTextColor(R.id.percent,getResources().getColor(R.color.ds_up));
                    }else{
                        row.setImageViewResource(R.id.arrow,R.drawable.down_arrow);
                        row.setTextViewText(R.id.percent,df2.format(changePercent)+"%");
                        row.setTextColor(R.id.percent,getResources().getColor(R.color.ds_down));
                    }

                }else{
                    row.setTextViewText(R.id.percent,"---");
                }


                // The fill-in intent carries only the coin's short name under "id". The rest of
                // the intent comes from the template set in buildUpdate.
                Intent i = new Intent();
                Bundle extras = new Bundle();

                extras.putString("id",crypto.getShortName());
                i.putExtras(extras);

                // Only taps on textlayout fire the row intent.
                row.setOnClickFillInIntent(R.id.textlayout, i);

                return row;
            }

            /**
             * Cuts the text to at most maxlength characters, then turns newlines into spaces. For
             * example ("ab\ncd", 3) gives "ab ", and a shorter source is kept whole.
             */
            private String abbreviate(String source, int maxlength) {
                String result= source.substring(0, Math.min(maxlength, source.length()));

                result=result.replace('\n', ' ');

                return(result);
            }

            @Override
            public RemoteViews getLoadingView() {
                // Returning null lets the host use its default loading view.
                return(null);
            }

            @Override
            public int getViewTypeCount() {
                // Every row uses the one price_widget_item layout.
                return(1);
            }

            @Override
            public long getItemId(int position) {
                // Ids are just positions. With hasStableIds false, the host does not carry them
                // across data changes.
                return(position);
            }

            @Override
            public boolean hasStableIds() {
                return(false);
            }
        }
    }

    /**
     * Replaces each null value with "" in place and returns the same map. Putting a new value for
     * an existing key is not a structural change to a HashMap, so changing it during iteration
     * does not throw.
     */
    private static Map<String, String> checkParams(Map<String, String> params) {
        for(Map.Entry<String, String> entry : params.entrySet()) {
            if(entry.getValue()==null){
                params.put(entry.getKey(), "");
            }
        }

        return params;
    }
}
