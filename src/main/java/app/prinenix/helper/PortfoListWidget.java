/*
 * Runs a home-screen widget that shows portfolio totals and a scrolling list of the user's assets.
 * A system update or a press of the widget's refresh button queues UpdateService. The job sends
 * one authorised Volley GET, writes the header totals into a RemoteViews it keeps in a field, and
 * parses each asset into a new list that it publishes in the static portfoList. buildUpdate then
 * attaches the list adapter and the click intents to those same views and pushes them to every
 * instance. ListProvider, created by AppWidgetRefreshService, reads portfoList to draw each row,
 * so rows show the latest published list.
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
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.prinenix.R;
import app.prinenix.app.AppController;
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
 * Receives the widget broadcasts. Both the periodic update and the refresh button end in
 * UpdateService.enqueueWork, and they differ only in the refresh flag.
 */
public class PortfoListWidget extends AppWidgetProvider {

    /**
     * Shared by the update job, which replaces it with a fully built list on each response, and
     * by ListProvider, which takes it on each getCount; the list rows show the list taken then.
     */
    private static volatile ArrayList<Crypto> portfoList = new ArrayList<>();

    /**
     * Background job that fetches the portfolio and redraws the widget. Its work finishes
     * asynchronously in the Volley callbacks, not in onHandleWork itself.
     */
    public static class UpdateService extends WidgetUpdateJob {

        public static final int JOB_ID = 2;
        private static final String WOTD_PATTERN = "(?s)\\{\\{wotd\\|(.+?)\\|(.+?)\\|([^#\\|]+).*?\\}\\}";
        /**
         * Last refresh flag passed to enqueueWork. onHandleWork reads it only when the intent
         * carries no "refresh" extra.
         */
        static boolean ref = false;
        /**
         * Widget views for the current response. They are created in onResponse before the totals
         * are written, and buildUpdate adds to and returns this same object, so buildUpdate must
         * run only after onResponse has set it.
         */
        RemoteViews remoteViews = null;
        private double totalUsd = 0;

        /**
         * Queues one fetch. Pass refresh as true when the list rows must be redrawn as well as the
         * header.
         */
        public static void enqueueWork(Context context, Intent intent, boolean refresh) {
            // When WidgetFetchGate.allow returns false, nothing is queued and the static flag
            // keeps its old value.
            if (!WidgetFetchGate.allow(context, "portfolio", refresh)) return;
            // Carried in the intent so each job sees its own flag; the static field is only the
            // fallback when the intent carries none.
            ref = refresh;
            intent.putExtra("refresh", refresh);
            enqueueWork(context, new UpdateService(), intent);
        }

        @Override
        protected void onHandleWork(Intent intent) {
            // Only starts the request. The views are pushed later, from the Volley response
            // callback.
            loadCrypto(this, intent.getBooleanExtra("refresh", ref));
        }

        /**
         * The ref parameter shadows the static field, so the callbacks below use the value this
         * job was started with.
         */
        private void loadCrypto(final Context context, final boolean ref) {

            // Asks the server for assets in descending order, so the widget lists them in the
            // server's order with no sorting here.
            String url = ServerUrls.URL + "portfolio/assets/?sort=desc";

            // Each response builds a fresh list and fresh views. Without a response, for example
            // on a network error, the widget and portfoList stay as they were.
            JsonObjectRequest upReq = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject content) {

                            Log.d("see data", content.toString());
                            if (content.toString().compareTo("[{}]") != 0) {

                                // Built apart and published whole, so an empty assets array
                                // leaves this list empty and the widget still gets its views.
                                ArrayList<Crypto> list = new ArrayList<>();
                                totalUsd = 0;

                                // The header shows USD with at most two decimals and the toman
                                // total with none. For example, 1234.567 shows as "$1,234.57"
                                // under a locale with comma grouping.
                                DecimalFormat priceFormat = new DecimalFormat();
                                priceFormat.setMaximumFractionDigits(2);

                                DecimalFormat pnlFormat = new DecimalFormat();
                                pnlFormat.setMaximumFractionDigits(0);

                                try {
                                    // Any missing "content" or "assets" key throws here. The outer
                                    // catch then skips the push, but portfoList is still replaced
                                    // after the catch.
                                    JSONObject main = content.getJSONObject("content");
                                    JSONArray response = content.getJSONObject("content").getJSONArray("assets");

                                    remoteViews = new RemoteViews(
                                            context.getPackageName(), R.layout.widget_portfo_list);

                                    // With no assets the totals are not set, but the views are
                                    // still pushed, so the widget shows its empty view.
                                    if (response.length() > 0) {
                                        // The rate is stored before the toman total is computed,
                                        // so a response that carries dollarPrice uses its own
                                        // rate. Without it, the previously stored rate is used.
                                        if (main.has("dollarPrice")) {
                                            AppController.getInstance().getPrefManger().setDollarPrice(main.getInt("dollarPrice"));
                                        }
                                        if (main.has("totalAmountUsd")) {
                                            remoteViews.setTextViewText(R.id.currentValue, "$" + priceFormat.format(main.getDouble("totalAmountUsd")));
                                            double totalAmountUsd = main.getDouble("totalAmountUsd");
                                            // The toman value is the USD total times the stored
                                            // integer rate. For example, 12.5 × 50000 = 625000,
                                            // shown with no decimals and the suffix chosen by
                                            // Lang.t.
                                            double totalToman = totalAmountUsd * AppController.getInstance().getPrefManger().getDollarPrice();
                                            remoteViews.setTextViewText(R.id.currentValueToman, pnlFormat.format(totalToman) + Lang.t(" تومان", " IRT"));
                                        }
                                        // The benefit row is made visible only when the response
                                        // has "benefits". Otherwise it keeps the visibility set in
                                        // the layout.
                                        if (main.has("benefits")) {
                                            remoteViews.setViewVisibility(R.id.benefitValueLayout, View.VISIBLE);
                                            remoteViews.setTextViewText(R.id.totalBenefit, "$" + priceFormat.format(main.getDouble("benefits")));
                                            // Only a strictly positive benefit gets the up colour.
                                            // Zero and losses both get the down colour.
                                            if (main.getDouble("benefits") > 0) {
                                                remoteViews.setTextColor(R.id.totalBenefit, getResources().getColor(R.color.ds_up));
                                            } else {
                                                remoteViews.setTextColor(R.id.totalBenefit, getResources().getColor(R.color.ds_down));
                                            }
                                        }

                                        // Each asset is parsed inside its own try. One with a
                                        // missing coin, coinSymbol, coinImage or coinName, or with
                                        // coinPriceUsd but no totalAmountCoin, is dropped while
                                        // the rest are kept.
                                        for (int i = 0; i < response.length(); i++) {
                                            try {
                                                Crypto crypto = new Crypto();

                                                JSONObject object = response.getJSONObject(i);
                                                crypto.setShortName(object.getString("coin"));
                                                crypto.setSymbol(object.getString("coinSymbol"));
                                                crypto.setIcon(object.getString("coinImage"));
                                                crypto.setName(object.getString("coinName"));
                                                if (object.has("coinPriceUsd")) {
                                                    crypto.setPriceUsd(object.getString("coinPriceUsd"));
                                                    totalUsd = totalUsd + (object.getDouble("coinPriceUsd") * object.getDouble("totalAmountCoin"));
                                                }
                                                if (object.has("totalAmountCoin")) {
                                                    crypto.setTotalAmountCoin(object.getString("totalAmountCoin"));
                                                }
                                                if (object.has("currentValueUsd")) {
                                                    crypto.setCurrentValueUsd(object.getString("currentValueUsd"));
                                                }
                                                if (object.has("benefit")) {
                                                    crypto.setBenefit(object.getString("benefit"));
                                                }
                                                if (object.has("benefitPercent")) {
                                                    crypto.setBenefitPercent(object.getString("benefitPercent"));
                                                }
                                                if (object.has("sumBuysUsd")) {
                                                    crypto.setSumBuysUsd(object.getString("sumBuysUsd"));
                                                }
                                                if (object.has("sumSellsUsd")) {
                                                    crypto.setSumSellsUsd(object.getString("sumSellsUsd"));
                                                }
                                                if (object.has("avgPriceUsd")) {
                                                    crypto.setAvgPriceUsd(object.getString("avgPriceUsd"));
                                                }
                                                // An asset is added only after every field it has
                                                // has been copied, so the list never holds a
                                                // half-filled Crypto.
                                                list.add(crypto);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                        // Published before buildUpdate, so the adapter and
                                        // getCount see this response's rows.
                                        portfoList = list;

                                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                                        // On a refresh, the list's data is first marked as changed
                                        // so the factory re-queries getCount and getViewAt. A
                                        // plain update only replaces the views.
                                        if (ref) {
                                            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, PortfoListWidget.class));
                                            //Trigger data update to handle the list widgets and force a data refresh
                                            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.portfoListView);
                                            //Now update all widgets
                                            final RemoteViews remoteViews = buildUpdate(context);
                                            // Updating by ComponentName pushes the same views to
                                            // every placed instance of this widget.
                                            appWidgetManager.updateAppWidget(new ComponentName(context, PortfoListWidget.class), remoteViews);
                                        } else {
                                            //Now update all widgets
                                            final RemoteViews remoteViews = buildUpdate(context);
                                            appWidgetManager.updateAppWidget(new ComponentName(context, PortfoListWidget.class), remoteViews);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs after the catch too, so a response that failed partway
                                // still publishes whatever assets were parsed before the failure.
                                portfoList = list;
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors are only logged. No views are pushed, so the widget keeps
                            // showing its previous data.
                            VolleyLog.d("see lesson", "Error: " + error.getMessage());
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // A logged-in user sends their own token. Otherwise the stored general token
                    // is sent.
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    // Sends the app language in the "local" header.
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };

            // The request runs on Volley's queue, and onResponse runs later on Volley's delivery
            // thread.
            AppController.getInstance().addToRequestQueue(upReq);
        }

        /**
         * Adds the list adapter, the empty view and all click handlers to the views created in
         * onResponse, and returns that same object.
         */
        RemoteViews buildUpdate(Context context) {

            Log.d("widgetbuild", "start");

            // The adapter and click handlers are set for an empty list too, so its empty view
            // and refresh button work.
            if (portfoList.size() > 0) {

                Log.d("cryptosize", "bigger than 1");
            }

                // create the intent to show the widget
                final Intent intentService = new Intent(context.getApplicationContext(), AppWidgetRefreshService.class);

                // Fixed extra read back by AppWidgetRefreshService and ListProvider as the widget
                // id.
                intentService.putExtra("appWidgetId", 2);
                // Putting the intent's own URI in its data makes the extras part of the intent's
                // identity, so the system does not treat intents with different extras as equal.
                intentService.setData(Uri.parse(intentService.toUri(Intent.URI_INTENT_SCHEME)));

                // Rows come from AppWidgetRefreshService, which creates ListProvider to read
                // portfoList.
                remoteViews.setRemoteAdapter(R.id.portfoListView, intentService);
                remoteViews.setEmptyView(R.id.portfoListView, R.id.empty_view);

                // Tapping the header opens the app through WidgetUi.openType with the "portfolio"
                // type.
                remoteViews.setOnClickPendingIntent(R.id.start_app, WidgetUi.openType(context, "portfolio", null, 3900));

                Intent refreshIntent = new Intent(context, PortfoListWidget.class);
                refreshIntent.setAction("UPDATE_PORTFO");
                PendingIntent refreshPendingIntent;
                // Android 12 and later require an explicit mutability flag on every PendingIntent.
                // Request code 0 makes each build reuse the same refresh broadcast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    refreshPendingIntent = PendingIntent
                            .getBroadcast(context,
                                    0,
                                    refreshIntent,
                                    PendingIntent.FLAG_MUTABLE
                            );
                } else {
                    refreshPendingIntent = PendingIntent
                            .getBroadcast(context,
                                    0,
                                    refreshIntent,
                                    PendingIntent.FLAG_IMMUTABLE
                            );
                }
                remoteViews.setOnClickPendingIntent(R.id.refresh, refreshPendingIntent);

                // use the current time as request code so this pending intent
                // template is distinct from previously cached ones
                int nonce = (int) (System.currentTimeMillis() & 0xfffffff);
                Intent newintent = new Intent(context, Splash.class);
                newintent.setAction(Intent.ACTION_SEND);
                newintent.setType("text/plain");
                PendingIntent press;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // The row template must be mutable on Android 12 and later, so each row's
                    // fill-in intent can add its extras when tapped.
                    press = PendingIntent.getActivity(context, nonce + 10, newintent, PendingIntent.FLAG_MUTABLE);
                } else {
                    press = PendingIntent.getActivity(context, nonce + 10, newintent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // Each row tap merges its fill-in intent into this template and opens Splash with
                // ACTION_SEND and type text/plain.
                remoteViews.setPendingIntentTemplate(R.id.portfoListView, press);

            return remoteViews;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A system update redraws only the header and views, without forcing the list data to
        // reload.
        UpdateService.enqueueWork(context, new Intent(), false);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns system update broadcasts into onUpdate, so this method adds
        // handling only for the button's action.
        super.onReceive(context, intent);

        // The "Refresh" button broadcasts UPDATE_PORTFO; reload the widget with a data refresh
        if (intent.getAction().equalsIgnoreCase("UPDATE_PORTFO")) {
            // Unlike onUpdate, the button asks for a refresh, which makes the job mark the list
            // data as changed.
            UpdateService.enqueueWork(context, new Intent(), true);
        } 
        Log.e("onReceive", "onReceive");
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    /**
     * Service the widget binds to for its list rows. It returns a new ListProvider on each bind.
     */
    public static class AppWidgetRefreshService extends RemoteViewsService {

        @Override
        public RemoteViewsFactory onGetViewFactory(Intent intent) {
            int appWidgetId = intent.getIntExtra("appWidgetId",
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            // Uses the application context so the provider does not keep this service as its
            // context.
            return (new ListProvider(this.getApplicationContext(),
                    intent));
        }

        /**
         * the bridge between listview and datasource
         */
        public class ListProvider implements RemoteViewsService.RemoteViewsFactory {
            private int appWidgetId;

            private Context context;

            /**
             * Starts as the list published at construction time. getCount replaces it on each data
             * query.
             */
            private ArrayList<Crypto> items = portfoList;

            public ListProvider(Context context, Intent intent) {
                this.context = context;
                appWidgetId = intent.getIntExtra("appWidgetId",
                        AppWidgetManager.INVALID_APPWIDGET_ID);
                Log.d("notelist", portfoList.size() + " ---");

            }

            @Override
            public int getCount() {
                
                // Takes the current published list once per query. getViewAt then indexes this
                // snapshot, which stays the same even if the job publishes a newer list meanwhile.
                items = portfoList;
                return items.size();
            }

            @Override
            public RemoteViews getViewAt(final int position) {

                Log.d("getviewat", position + " - " + items.get(position));
                RemoteViews remoteView = new RemoteViews(
                        context.getPackageName(), R.layout.portfo_widget_item);

                final Crypto crypto = items.get(position);

                remoteView.setTextViewText(R.id.name, crypto.getName());
                remoteView.setTextViewText(R.id.symbol, crypto.getSymbol().toUpperCase());
                // Amount and symbol are joined with no space, for example "0.5BTC".
                remoteView.setTextViewText(R.id.holdingCount, crypto.getTotalAmountCoin() + crypto.getSymbol().toUpperCase());
                remoteView.setTextViewText(R.id.holdingValue, "$" + (crypto.getCurrentValueUsd()));

                DecimalFormat format1 = new DecimalFormat();

                // Prices whose text is "null" show "---" instead of being parsed.
                if (crypto.getPriceUsd().compareTo("null") != 0) {
                    double priceD = Double.parseDouble(crypto.getPriceUsd());

                    // Smaller prices get more decimals. For example, 75 gets 1 digit, 0.5 gets 3
                    // and 0.005 gets 4. The bounds are strict, so a price exactly on one, such as
                    // 200 or 1, matches no band and falls through to the last branch with nine
                    // digits.
                    if (priceD > 200) {
                        format1.setMaximumFractionDigits(0);
                    } else if (priceD < 200 && priceD > 50) {
                        format1.setMaximumFractionDigits(1);
                    } else if (priceD < 50 && priceD > 1) {
                        format1.setMaximumFractionDigits(2);
                    } else if (priceD < 1 && priceD > 0.01) {
                        format1.setMaximumFractionDigits(3);
                    } else if (priceD < 0.01 && priceD > 0.001) {
                        format1.setMaximumFractionDigits(4);
                    } else if (priceD < 0.001 && priceD > 0.0001) {
                        format1.setMaximumFractionDigits(5);
                    } else if (priceD < 0.0001 && priceD > 0.00001) {
                        format1.setMaximumFractionDigits(6);
                    } else if (priceD < 0.00001 && priceD > 0.000001) {
                        format1.setMaximumFractionDigits(7);
                    } else if (priceD < 0.000001 && priceD > 0.0000001) {
                        format1.setMaximumFractionDigits(8);
                    } else {
                        format1.setMaximumFractionDigits(9);
                    }
                    remoteView.setTextViewText(R.id.price, "$" + format1.format(priceD));
                } else {
                    remoteView.setTextViewText(R.id.price, "---");

                }

                // Only benefitPercent is checked for "null", and benefit is parsed alongside it.
                if (crypto.getBenefitPercent().compareTo("null") != 0) {
                    double profit = Double.parseDouble(crypto.getBenefitPercent());
                    double price = Double.parseDouble(crypto.getBenefit());
                    DecimalFormat format = new DecimalFormat();
                    format.setMaximumFractionDigits(0);
                    // Both values are shown with no decimals. A positive percent gets a "+" and
                    // the up pill, for example 12.6 shows as "+13%". Zero or negative values show
                    // as formatted, with the down pill.
                    if (profit > 0) {
                        remoteView.setTextViewText(R.id.benefitValue, "$" + format.format(price));
                        remoteView.setInt(R.id.benefitValueLayout, "setBackgroundResource", R.drawable.ds_bg_pill_up);
                        remoteView.setTextViewText(R.id.benefitPercent, "+" + format.format(profit) + "%");
                        remoteView.setTextColor(R.id.benefitPercent, getResources().getColor(R.color.ds_up));
                        remoteView.setTextColor(R.id.benefitValue, getResources().getColor(R.color.ds_up));
                    } else {
                        remoteView.setTextViewText(R.id.benefitValue, "$" + format.format(price));
                        remoteView.setInt(R.id.benefitValueLayout, "setBackgroundResource", R.drawable.ds_bg_pill_down);
                        remoteView.setTextViewText(R.id.benefitPercent, format.format(profit) + "%");
                        remoteView.setTextColor(R.id.benefitPercent, getResources().getColor(R.color.ds_down));
                        remoteView.setTextColor(R.id.benefitValue, getResources().getColor(R.color.ds_down));
                    }
                } else {
                    remoteView.setTextViewText(R.id.benefitPercent, "---");
                }
                // Loads the coin icon at 70×70 as a bitmap, because RemoteViews cannot load remote
                // images itself.
                FutureTarget<Bitmap> futureTarget = Glide.with(context.getApplicationContext())
                        .asBitmap()
                        .load(crypto.getIcon())
                        .submit(70, 70);
                Bitmap bitmap = null;
                try {
                    // getViewAt runs on the factory's binder thread, so blocking is allowed here.
                    // The wait is capped at one second per row.
                    bitmap = futureTarget.get(1, TimeUnit.SECONDS);
                    remoteView.setImageViewBitmap(R.id.icon, bitmap);
                } catch (Exception exception) {
                    // On a timeout or failure, the request is cleared and the icon is left as the
                    // layout default.
                    try {
                        Glide.with(context.getApplicationContext())
                                .clear(futureTarget);
                    } catch (Exception ignored) {
                    }
                }

                // Set the fill-in intent for clicks on this item
                final Intent fillInIntent = new Intent();
                final Bundle extras = new Bundle();
                // The tapped asset travels to Splash as a serialized Crypto.
                extras.putSerializable("item", crypto);
                Log.e("widgetsize", items.size() + " -");
                // The row count sent with each tap is the size of the snapshot taken in getCount.
                extras.putInt("size", items.size());
                fillInIntent.putExtras(extras);
                // Only taps on the text area open the app with this item.
                remoteView.setOnClickFillInIntent(R.id.textLayout, fillInIntent);

                return remoteView;
            }

            private String abbreviate(String text, int maxLength) {
                text = text.substring(0, Math.min(maxLength, text.length()));
                text.replace('\n', ' ');

                return text;
            }

            @Override
            public RemoteViews getLoadingView() {
                // You can create a custom loading view (for instance when getViewAt() is slow.) If you
                // return null here, you will get the default loading view.
                return null;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public long getItemId(int position) {
                // Ids are row positions and are marked unstable, so the host does not try to match
                // rows across data changes.
                return position;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public void onCreate() {
                // In onCreate() you setup any connections / cursors to your data source. Heavy lifting,
                // for example downloading or creating content etc, should be deferred to onDataSetChanged()
                // or getViewAt(). Taking more than 20 seconds in this call will result in an ANR.
            }

            @Override
            public void onDataSetChanged() {

            }

            @Override
            public void onDestroy() {

            }

        }
    }

    /**
     * Replaces null values with empty strings in the given map and returns the same map.
     */
    private static Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

}
