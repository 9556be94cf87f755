/*
 * Drives a home-screen widget that shows the user's futures-league equity, gain, rank and up to
 * four open positions. Widget events (periodic update, the refresh broadcast, resizing) go to
 * UpdateService. When the fetch gate allows, it runs load in the background: load fetches the
 * league config, then that game's positions, writes the results into static fields on the
 * provider, and publishes. buildUpdate reads only those static fields, so any caller can redraw
 * from the last fetched data without a network call. A failed fetch leaves the previous field
 * values in place.
 */
package app.prinenix.helper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.model.FuturesConfig;
import app.prinenix.model.FuturesPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LeaguePositionsWidget extends AppWidgetProvider {

    /**
     * The header refresh button sends this action through bindHeader, and onReceive treats it as a
     * user-initiated fetch.
     */
    public static final String ACTION_REFRESH = "app.prinenix.LEAGUE_WIDGET_REFRESH";

    /**
     * Must equal the length of each id array below; index i in every array refers to the same row
     * slot.
     */
    private static final int MAX_ROWS = 4;

    private static final int[] ROW_IDS = {
            R.id.league_row_0, R.id.league_row_1, R.id.league_row_2, R.id.league_row_3
    };
    private static final int[] STRIPE_IDS = {
            R.id.league_stripe_0, R.id.league_stripe_1, R.id.league_stripe_2, R.id.league_stripe_3
    };
    private static final int[] SYMBOL_IDS = {
            R.id.league_symbol_0, R.id.league_symbol_1, R.id.league_symbol_2, R.id.league_symbol_3
    };
    private static final int[] SIDE_IDS = {
            R.id.league_side_0, R.id.league_side_1, R.id.league_side_2, R.id.league_side_3
    };
    private static final int[] LEV_IDS = {
            R.id.league_leverage_0, R.id.league_leverage_1,
            R.id.league_leverage_2, R.id.league_leverage_3
    };
    private static final int[] ENTRY_IDS = {
            R.id.league_entry_0, R.id.league_entry_1, R.id.league_entry_2, R.id.league_entry_3
    };
    private static final int[] PNL_IDS = {
            R.id.league_pnl_0, R.id.league_pnl_1, R.id.league_pnl_2, R.id.league_pnl_3
    };
    private static final int[] PCT_IDS = {
            R.id.league_pct_0, R.id.league_pct_1, R.id.league_pct_2, R.id.league_pct_3
    };

    /**
     * Cached widget state shared between the background job and buildUpdate; the dash is the
     * placeholder before any data arrives, and these initial values return whenever the process
     * restarts.
     */
    static final ArrayList<FuturesPosition> positions = new ArrayList<>();
    static String equityLabel = "—";
    static String gainLabel = "—";
    static String rankLabel = "—";
    static double gainValue = 0;
    /**
     * An empty value means buildUpdate leaves empty_view's layout text unchanged.
     */
    static String emptyMessage = "";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // When the gate refuses a fetch, the widget is still redrawn from the cached fields, so a
        // newly placed widget is not left blank.
        if (!UpdateService.enqueueWork(context, new Intent(), false)) {
            UpdateService.republish(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first keeps the standard widget broadcasts dispatching to onUpdate and
        // onAppWidgetOptionsChanged.
        super.onReceive(context, intent);
        if (intent != null && ACTION_REFRESH.equals(intent.getAction())) {
            // A refresh tap counts as user-initiated; the returned flag is not checked here, so a
            // refused refresh triggers no redraw.
            UpdateService.enqueueWork(context, new Intent(), true);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        try {
            // A resize only redraws from cached state and starts no fetch; any failure is
            // swallowed.
            appWidgetManager.updateAppWidget(appWidgetId, UpdateService.buildUpdate(context));
        } catch (Throwable ignored) {
        }
    }

    public static class UpdateService extends WidgetUpdateJob {

        /**
         * Hands the userInitiated flag from enqueueWork to onHandleWork; every successful enqueue
         * overwrites it, so a queued job reads whatever value was set last.
         */
        static boolean refreshOnly;

        public static boolean enqueueWork(Context context, Intent work, boolean userInitiated) {
            // If the gate refuses, the method returns false before touching refreshOnly, which
            // lets onUpdate fall back to republish.
            if (!WidgetFetchGate.allow(context, "league", userInitiated)) {
                return false;
            }
            refreshOnly = userInitiated;
            enqueueWork(context, new UpdateService(), work);
            return true;
        }

        /**
         * Builds a fresh RemoteViews for each widget id, whereas publish builds one and shares it
         * across all ids.
         */
        static void republish(Context context) {
            try {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] ids = appWidgetManager.getAppWidgetIds(
                        new ComponentName(context, LeaguePositionsWidget.class));
                if (ids != null) {
                    for (int id : ids) {
                        appWidgetManager.updateAppWidget(id, buildUpdate(context));
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        @Override
        protected void onHandleWork(Intent intent) {
            load(this, refreshOnly);
        }

        private void load(final Context context, boolean isRefresh) {
            // When logged out, every cached value is reset so a previous user's figures are not
            // left on screen, and the empty list makes the login prompt visible.
            if (!AppController.getInstance().getPrefManger().getLogin()) {
                positions.clear();
                equityLabel = "—";
                gainLabel = "—";
                rankLabel = "—";
                gainValue = 0;
                emptyMessage = context.getString(R.string.widget_login_needed);
                publish(context);
                return;
            }

            // The calls run in sequence because the positions request needs the gameId from the
            // config.
            FuturesApi.getConfig(new FuturesApi.Callback<FuturesConfig>() {
                @Override
                public void onSuccess(FuturesConfig cfg) {
                    // With no game id there is nothing to list; the rows are cleared but the
                    // summary labels keep their earlier values.
                    if (cfg == null || cfg.gameId == null || cfg.gameId.length() == 0) {
                        positions.clear();
                        emptyMessage = context.getString(R.string.widget_no_positions);
                        publish(context);
                        return;
                    }

                    // The summary labels are set before positions are requested, so they are
                    // published even if the positions call fails.
                    equityLabel = formatUsdField(cfg.currentUsd);
                    // gainValue falls back to 0 when it cannot be parsed; buildUpdate also uses it
                    // to pick the gain colour.
                    gainValue = HomeFormat.toDouble(cfg.gainPercent, 0);
                    gainLabel = FuturesFormat.percentDisplay(gainValue);
                    rankLabel = formatRank(cfg.userRank);

                    FuturesApi.getPositions(cfg.gameId, false,
                            new FuturesApi.Callback<List<FuturesPosition>>() {
                                @Override
                                public void onSuccess(List<FuturesPosition> list) {
                                    positions.clear();
                                    if (list != null) {
                                        for (FuturesPosition p : list) {
                                            // Null and non-"Open" entries (case-insensitive) are
                                            // skipped before the size check, so they take no slot;
                                            // a list of one Closed entry followed by five Open
                                            // ones yields the first four Open ones.
                                            if (p == null || !"Open".equalsIgnoreCase(p.status)) {
                                                continue;
                                            }
                                            if (positions.size() >= MAX_ROWS) {
                                                break;
                                            }
                                            positions.add(p);
                                        }
                                    }
                                    // This is set even when rows exist; buildUpdate then hides
                                    // empty_view, so the text only shows once the list is empty.
                                    emptyMessage = context.getString(R.string.widget_no_positions);
                                    publish(context);
                                }

                                @Override
                                public void onError(String message) {
                                    // On failure the rows from the previous fetch stay visible;
                                    // the message is only set when there is nothing to show.
                                    if (positions.isEmpty()) {
                                        emptyMessage = context.getString(R.string.widget_no_positions);
                                    }
                                    publish(context);
                                }
                            });
                }

                @Override
                public void onError(String message) {
                    // A message that was already chosen, such as the login or no-positions text,
                    // is kept; widget_empty is used only when none was set.
                    if (positions.isEmpty()
                            && (emptyMessage == null || emptyMessage.length() == 0)) {
                        emptyMessage = context.getString(R.string.widget_empty);
                    }
                    publish(context);
                }
            });
        }

        /**
         * A digits-only rank after trimming, e.g. " 12 " → "12", becomes "#" plus PersianNum.fa of
         * it; any other non-empty text, such as "30+", gets the fixed 30+ label from Lang.t, and
         * null or empty gives the dash.
         */
        private static String formatRank(String raw) {
            if (raw == null || raw.length() == 0) return "—";
            String trimmed = raw.trim();
            if (trimmed.matches("\\d+")) return "#" + PersianNum.fa(trimmed);
            return Lang.t("#۳۰+", "#30+");
        }

        /**
         * Numeric input is formatted with usd2; non-numeric text is shown as it is with a single
         * leading "$", so "N/A" becomes "$N/A" and "$5k" stays unchanged.
         */
        private String formatUsdField(String raw) {
            double v = HomeFormat.toDouble(raw, Double.NaN);
            if (!Double.isNaN(v)) {
                return "$" + FuturesFormat.usd2(v);
            }
            if (raw == null || raw.length() == 0) return "—";
            return raw.startsWith("$") ? raw : "$" + raw;
        }

        /**
         * A build failure drops this update and the widgets keep their earlier content; a failure
         * for one id does not stop the others.
         */
        private void publish(Context context) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, LeaguePositionsWidget.class));
            if (ids == null) return;
            RemoteViews widgetView;
            try {
                widgetView = buildUpdate(context);
            } catch (Throwable ignored) {
                return;
            }
            for (int appWidgetId : ids) {
                try {
                    appWidgetManager.updateAppWidget(appWidgetId, widgetView);
                } catch (Throwable ignored) {
                }
            }
        }

        /**
         * Depends only on the static fields and resources; every slot's visibility is set
         * explicitly each time, so the result does not depend on layout defaults.
         */
        static RemoteViews buildUpdate(Context context) {
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_league);
            WidgetUi.bindHeader(widgetView, context, LeaguePositionsWidget.class,
                    ACTION_REFRESH, 4300, "league", null);
            widgetView.setInt(R.id.refresh, "setColorFilter",
                    WidgetUi.color(context, R.color.widget_refresh_icon));

            widgetView.setTextViewText(R.id.league_equity, equityLabel);
            widgetView.setTextViewText(R.id.league_gain, gainLabel);
            widgetView.setTextViewText(R.id.league_rank, rankLabel);
            widgetView.setTextColor(R.id.league_gain, WidgetUi.changeColor(context, gainValue));

            // A blank message keeps the layout's default empty text.
            if (emptyMessage != null && emptyMessage.length() > 0) {
                widgetView.setTextViewText(R.id.empty_view, emptyMessage);
            }

            PendingIntent openLeague =
                    WidgetUi.openType(context, "league", null, 4310);
            widgetView.setOnClickPendingIntent(R.id.league_summary, openLeague);
            widgetView.setOnClickPendingIntent(R.id.empty_view, openLeague);
            widgetView.setOnClickPendingIntent(R.id.league_positions, openLeague);
            widgetView.setOnClickPendingIntent(R.id.start_app, openLeague);

            boolean hasPositions = !positions.isEmpty();
            widgetView.setViewVisibility(R.id.empty_view,
                    hasPositions ? android.view.View.GONE : android.view.View.VISIBLE);
            widgetView.setViewVisibility(R.id.league_positions,
                    hasPositions ? android.view.View.VISIBLE : android.view.View.GONE);

            // load never stores more than MAX_ROWS, but the min still keeps every array index in
            // range.
            int shownRows = Math.min(positions.size(), MAX_ROWS);
            for (int i = 0; i < MAX_ROWS; i++) {
                if (i < shownRows) {
                    widgetView.setViewVisibility(ROW_IDS[i], android.view.View.VISIBLE);
                    // A row whose binding throws is hidden, together with anything already set in
                    // that slot, instead of failing the whole widget.
                    try {
                        bindRow(context, widgetView, i, positions.get(i));
                    } catch (Throwable ignored) {
                        widgetView.setViewVisibility(ROW_IDS[i], android.view.View.GONE);
                    }
                } else {
                    widgetView.setViewVisibility(ROW_IDS[i], android.view.View.GONE);
                }
            }

            return widgetView;
        }

        private static void bindRow(Context context, RemoteViews widgetView, int index,
                                    FuturesPosition p) {
            // Throwing here makes buildUpdate hide the slot; index must be below MAX_ROWS for the
            // id arrays.
            if (p == null) throw new IllegalArgumentException("position");

            // symbol is preferred and coin is the fallback when symbol is null or empty;
            // upper-casing with Locale.US keeps the device locale from changing letters, such as
            // the Turkish dotless i.
            String sym = p.symbol != null && p.symbol.length() > 0 ? p.symbol : p.coin;
            widgetView.setTextViewText(SYMBOL_IDS[index],
                    sym != null ? sym.toUpperCase(Locale.US) : "—");

            boolean isLong = p.isLong();
            widgetView.setTextViewText(SIDE_IDS[index],
                    context.getString(isLong ? R.string.widget_long : R.string.widget_short));
            widgetView.setTextColor(SIDE_IDS[index],
                    WidgetUi.color(context, isLong ? R.color.ds_up : R.color.ds_down));

            // An integer leverage of 10 shows as "10x".
            widgetView.setTextViewText(LEV_IDS[index], p.leverage + "x");
            widgetView.setTextViewText(ENTRY_IDS[index],
                    FuturesFormat.price(p.entryPrice) + " → " + FuturesFormat.price(p.markPrice));

            double pnl = p.pnl();
            double pct = p.pnlPercentDisplay();
            // One colour, taken from the sign of pnl rather than the percentage, is used for both
            // the amount and the percent.
            int pnlColor = WidgetUi.changeColor(context, pnl);

            widgetView.setTextViewText(PNL_IDS[index], FuturesFormat.signedUsd(pnl));
            widgetView.setTextViewText(PCT_IDS[index], FuturesFormat.percentDisplay(pct));
            widgetView.setTextColor(PNL_IDS[index], pnlColor);
            widgetView.setTextColor(PCT_IDS[index], pnlColor);
            // A pnl of exactly zero gets the up stripe.
            widgetView.setInt(STRIPE_IDS[index], "setBackgroundResource",
                    pnl >= 0 ? R.drawable.ds_bg_widget_stripe_up
                            : R.drawable.ds_bg_widget_stripe_down);

            // Each row opens the same league screen; the last argument grows with the slot, e.g.
            // 4402 for row 2.
            widgetView.setOnClickPendingIntent(ROW_IDS[index],
                    WidgetUi.openType(context, "league", null, 4400 + index));
        }
    }
}
