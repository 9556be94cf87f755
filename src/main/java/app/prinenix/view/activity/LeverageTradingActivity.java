/*
 * Runs a leverage-trading screen for one trading game, whose id comes from the "tradingGameId"
 * intent extra. On creation it wires the views and tabs, then starts independent Volley loads
 * whose responses replace the position, limit-order and coin lists held in fields. The selected
 * tab sets currentMode, and updateRecycler installs a fresh adapter that reads those shared lists
 * directly. Opening, closing or cancelling goes through dialogs or row buttons into
 * sendPostRequest, whose success callback reruns the full initial load so every list is refreshed.
 * Every request carries the same auth headers and reports failures through one error handler.
 */
package app.prinenix.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.UiToast;
import app.prinenix.model.Crypto;
import app.prinenix.model.TradingLimitOrder;
import app.prinenix.model.TradingPosition;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeverageTradingActivity extends AppCompatActivity {

    private static final String TAG = "LeverageTrading";

    private TextView txtTotalBalance, txtTotalPnlPercent, txtUsedMargin, txtFreeMargin, txtRankLabel, txtAvatar;
    private Button btnNewOrder;
    private TabLayout tabLayout;
    private RecyclerView recyclerMain;

    /**
     * Replaced with a new list whenever a fetch succeeds, never changed in place; the adapters
     * read this field on every count and bind instead of keeping a copy.
     */
    private List<TradingPosition> positions = new ArrayList<>();
    private List<TradingLimitOrder> limitOrders = new ArrayList<>();
    /**
     * Starts empty and is filled only by fetchAllCoins, so opening the coin selector before that
     * response arrives shows an empty list.
     */
    private List<Crypto> allCoins = new ArrayList<>();

    /**
     * Starts at POSITIONS, so a positions response that arrives before any tab is clicked is drawn
     * at once.
     */
    private Mode currentMode = Mode.POSITIONS;
    /**
     * Read once in onCreate and reused by every request; if the extra is absent it stays null, and
     * string concatenation then puts the text "null" into the query strings.
     */
    private String tradingGameId;

    /**
     * HISTORY has no adapter of its own; updateRecycler clears the list when it is selected.
     */
    private enum Mode { POSITIONS, ORDERS, HISTORY }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is attached once, before onCreate, so the locale wrapping must happen
        // here to affect the resources the activity loads.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leverage_trading);
        tradingGameId = getIntent().getStringExtra("tradingGameId");

        // Order matters: setupTabs and setupRecycler use the fields set by initViews, and
        // fetchInitialData writes into those views straight away through fetchPortfolio.
        initViews();
        setupTabs();
        setupRecycler();
        fetchInitialData();
    }

    private void initViews() {
        txtTotalBalance = findViewById(R.id.txtTotalBalance);
        txtTotalPnlPercent = findViewById(R.id.txtTotalPnlPercent);
        txtUsedMargin = findViewById(R.id.txtUsedMargin);
        txtFreeMargin = findViewById(R.id.txtFreeMargin);
        txtRankLabel = findViewById(R.id.txtRankLabel);
        txtAvatar = findViewById(R.id.txtAvatar);
        btnNewOrder = findViewById(R.id.btnNewOrder);
        tabLayout = findViewById(R.id.tabLayout);
        recyclerMain = findViewById(R.id.recyclerMain);

        btnNewOrder.setOnClickListener(v -> showCoinSelector());
    }

    private void setupTabs() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions 0 to 2 map to the three modes; any other position leaves
                // currentMode unchanged, but the adapter is still rebuilt.
                switch (tab.getPosition()) {
                    case 0: currentMode = Mode.POSITIONS; break;
                    case 1: currentMode = Mode.ORDERS; break;
                    case 2: currentMode = Mode.HISTORY; break;
                }
                updateRecycler();
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    private void setupRecycler() {
        recyclerMain.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Three of these calls only queue network requests, so their responses can arrive in any
     * order. This method is also the success callback of every POST, so each change reloads
     * positions, orders and coins together.
     */
    private void fetchInitialData() {
        fetchPortfolio();
        fetchPositions();
        fetchLimitOrders();
        fetchAllCoins();
    }

    private void fetchPortfolio() {
        // Fixed sample values for the portfolio stats
        txtTotalBalance.setText("$12,450.32");
        txtTotalPnlPercent.setText("+2.10%");
        txtUsedMargin.setText("$3,450");
        txtFreeMargin.setText("$8,240");
        txtRankLabel.setText("#42");
    }

    private void fetchPositions() {
        // Only open positions are requested; closed ones drop out of the list on the next reload.
        String url = ServerUrls.URL + "trading-game/positions?tradingGameId=" + tradingGameId + "&status=Open";
        sendGetRequest(url, response -> {
            try {
                JSONArray content = response.getJSONArray("content");
                // The field is swapped for the parsed list, and the view is redrawn only when the
                // positions tab is visible; otherwise the next tab switch picks up the new list.
                positions = new Gson().fromJson(content.toString(), new TypeToken<List<TradingPosition>>(){}.getType());
                if (currentMode == Mode.POSITIONS) updateRecycler();
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing positions", e);
            }
        });
    }

    private void fetchLimitOrders() {
        // Only pending orders are requested, so a cancelled order disappears after the reload that
        // follows the cancel.
        String url = ServerUrls.URL + "trading-game/limit-orders?tradingGameId=" + tradingGameId + "&status=Pending";
        sendGetRequest(url, response -> {
            try {
                JSONArray content = response.getJSONArray("content");
                limitOrders = new Gson().fromJson(content.toString(), new TypeToken<List<TradingLimitOrder>>(){}.getType());
                // Same rule as for positions: redraw only while the orders tab is showing.
                if (currentMode == Mode.ORDERS) updateRecycler();
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing orders", e);
            }
        });
    }

    private void fetchAllCoins() {
        String url = ServerUrls.URL + "crypto/list";
        sendGetRequest(url, response -> {
            try {
                // getString coerces the value to text, so an array under "content" reaches Gson as
                // its JSON string. No redraw is needed because only the coin dialog reads
                // allCoins.
                String content = response.getString("content");
                allCoins = new Gson().fromJson(content, new TypeToken<List<Crypto>>(){}.getType());
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing coins", e);
            }
        });
    }

    /**
     * A new adapter is created on every call, which rebinds all rows and resets the scroll
     * position; null detaches the list for HISTORY.
     */
    private void updateRecycler() {
        if (currentMode == Mode.POSITIONS) {
            recyclerMain.setAdapter(new PositionsAdapter());
        } else if (currentMode == Mode.ORDERS) {
            recyclerMain.setAdapter(new OrdersAdapter());
        } else {
            recyclerMain.setAdapter(null);
        }
    }

    private void showCoinSelector() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_coin_selector);
        // A transparent window background lets the layout's own background show; -1 and -2 are
        // MATCH_PARENT width and WRAP_CONTENT height.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(-1, -2);

        RecyclerView recyclerCoins = dialog.findViewById(R.id.recyclerCoins);
        recyclerCoins.setLayoutManager(new LinearLayoutManager(this));
        // Picking a coin closes this dialog first, then opens the order form for that coin.
        recyclerCoins.setAdapter(new CoinSelectorAdapter(allCoins, crypto -> {
            dialog.dismiss();
            showNewOrderDialog(crypto);
        }));

        dialog.show();
    }

    private void showNewOrderDialog(Crypto crypto) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_order);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(-1, -2);

        TextView txtDialogTitle = dialog.findViewById(R.id.txtDialogTitle);
        txtDialogTitle.setText("Open " + crypto.getSymbol());

        RadioGroup radioOrderType = dialog.findViewById(R.id.radioOrderType);
        EditText editOrderPrice = dialog.findViewById(R.id.editOrderPrice);
        EditText editOrderAmount = dialog.findViewById(R.id.editOrderAmount);
        Button btnSideLong = dialog.findViewById(R.id.btnSideLong);
        Button btnSideShort = dialog.findViewById(R.id.btnSideShort);
        SeekBar seekLeverage = dialog.findViewById(R.id.seekLeverage);
        Button btnConfirmOrder = dialog.findViewById(R.id.btnConfirmOrder);
        ImageButton btnCloseDialog = dialog.findViewById(R.id.btnCloseDialog);

        // A one-element array, because the click lambdas can only capture effectively final locals
        // yet must change the chosen side; it starts as "long".
        final String[] selectedSide = {"long"};

        radioOrderType.setOnCheckedChangeListener((group, checkedId) -> {
            // The price field is shown only for limit orders, since market orders send no target
            // price.
            editOrderPrice.setVisibility(checkedId == R.id.radioLimit ? View.VISIBLE : View.GONE);
        });

        btnSideLong.setOnClickListener(v -> {
            selectedSide[0] = "long";
            // Tinting both buttons on each click keeps only the chosen side highlighted.
            btnSideLong.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
            btnSideShort.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
        });

        btnSideShort.setOnClickListener(v -> {
            selectedSide[0] = "short";
            btnSideShort.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.goodred)));
            btnSideLong.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
        });

        btnConfirmOrder.setOnClickListener(v -> {
            String amountStr = editOrderAmount.getText().toString();
            // The raw SeekBar progress is sent as the leverage, so its range is whatever the
            // layout gives the bar.
            int leverage = seekLeverage.getProgress();
            // Any other checked id, including -1 when nothing is checked, falls through to a
            // market order.
            if (radioOrderType.getCheckedRadioButtonId() == R.id.radioLimit) {
                String priceStr = editOrderPrice.getText().toString();
                // Amount and price are passed on as the typed text, with no parsing here.
                placeLimitOrder(crypto.getShortName(), amountStr, priceStr, leverage, selectedSide[0]);
            } else {
                openMarketPosition(crypto.getShortName(), amountStr, leverage, selectedSide[0]);
            }
            // The dialog closes as soon as the request is queued; the result is reported later by
            // a toast or by handleError.
            dialog.dismiss();
        });

        btnCloseDialog.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    private void openMarketPosition(String coin, String amount, int leverage, String side) {
        String url = ServerUrls.URL + "trading-game/open-position/";
        Map<String, Object> params = new HashMap<>();
        params.put("tradingGameId", tradingGameId);
        params.put("coin", coin);
        params.put("amount", amount);
        params.put("leverage", leverage);
        params.put("side", side);

        // The success message is shown as a toast, and the full reload then brings in the new
        // position.
        sendPostRequest(url, params, "Position Opened", this::fetchInitialData);
    }

    private void placeLimitOrder(String coin, String amount, String targetPrice, int leverage, String orderSide) {
        String url = ServerUrls.URL + "trading-game/limit-order/";
        Map<String, Object> params = new HashMap<>();
        params.put("tradingGameId", tradingGameId);
        params.put("coin", coin);
        params.put("amount", amount);
        params.put("leverage", leverage);
        params.put("orderSide", orderSide);
        params.put("orderType", "Limit");
        params.put("targetPrice", targetPrice);
        // Every limit order from this screen uses order type "Limit" and a 24-hour expiry.
        params.put("expiryHours", 24);

        sendPostRequest(url, params, "Limit Order Placed", this::fetchInitialData);
    }

    /**
     * Called from the close button of a position row with that row's id.
     */
    private void closePosition(int positionId) {
        String url = ServerUrls.URL + "trading-game/close-position/";
        Map<String, Object> params = new HashMap<>();
        params.put("positionId", positionId);

        sendPostRequest(url, params, "Position Closed", this::fetchInitialData);
    }

    /**
     * Called from the cancel button of an order row with that row's id.
     */
    private void cancelLimitOrder(int orderId) {
        String url = ServerUrls.URL + "trading-game/cancel-limit-order/";
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);

        sendPostRequest(url, params, "Order Cancelled", this::fetchInitialData);
    }

    private void sendPostRequest(String url, Map<String, Object> params, String successMsg, Runnable onSuccess) {
        // Values keep their Java types in the JSON body, so leverage and expiryHours go out as
        // numbers while amount and price stay strings.
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, response -> {
            Toast.makeText(this, successMsg, Toast.LENGTH_SHORT).show();
            // onSuccess is optional; every caller in this class passes fetchInitialData.
            if (onSuccess != null) onSuccess.run();
        }, error -> handleError(error)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built fresh for each request, so a token or language change in
                // preferences applies to the next call.
                return getAuthHeaders();
            }
        };
        // All requests go through the shared application queue, and their callbacks run on the
        // main thread, where the views are touched.
        AppController.getInstance().addToRequestQueue(request);
    }

    private void sendGetRequest(String url, Response.Listener<JSONObject> listener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, listener, error -> handleError(error)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getAuthHeaders();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    private Map<String, String> getAuthHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The bearer token and app language come from stored preferences; the language is sent
        // under the header name "local".
        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
        headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
        return headers;
    }

    private void handleError(VolleyError error) {
        String message = "Error occurred";
        NetworkResponse networkResponse = error.networkResponse;
        // Only a server response with a body can carry a message; timeouts and connection failures
        // keep the generic text.
        if (networkResponse != null && error.networkResponse.data != null) {
            try {
                String body = new String(error.networkResponse.data, "utf-8");
                JSONObject errorResponse = new JSONObject(body);
                // The server's "status_text" field becomes the toast text. Any decoding or parsing
                // failure is ignored, so the generic message stays.
                message = errorResponse.optString("status_text", message);
            } catch (Exception ignored) {}
        }
        UiToast.show(this, message, Toast.LENGTH_LONG);
    }

    // Adapters
    private class PositionsAdapter extends RecyclerView.Adapter<PositionsAdapter.VH> {
        /**
         * Each row inflates item_trading_position and is filled from the outer positions list.
         */
        @NonNull @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trading_position, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            TradingPosition pos = positions.get(position);
            holder.txtSymbol.setText(pos.coin.toUpperCase() + "/USDT");
            holder.txtSideLeverage.setText(pos.side + " " + pos.leverage + "x");
            // The sign is written once and the amount made positive, for example -12.5 becomes
            // "-$12.5"; the number uses default double text, not a fixed number of decimals.
            holder.txtPnl.setText((pos.unrealizedPnl >= 0 ? "+" : "-") + "$" + Math.abs(pos.unrealizedPnl));
            // Size uses four decimals, so 0.5 shows as "0.5000". The prices use grouping and two
            // decimals, so 64250.5 shows as "64,250.50" in an English locale.
            holder.txtSize.setText(String.format("%.4f", pos.amount));
            holder.txtEntryPrice.setText(String.format("%,.2f", pos.entryPrice));
            holder.txtMarkPrice.setText(String.format("%,.2f", pos.currentPrice));

            // Captures this row's position, so the button closes that id even after the row is
            // rebound.
            holder.btnClosePosition.setOnClickListener(v -> closePosition(pos.id));
        }

        @Override public int getItemCount() { return positions.size(); }

        class VH extends RecyclerView.ViewHolder {
            TextView txtSymbol, txtSideLeverage, txtPnl, txtPnlPercent, txtSize, txtEntryPrice, txtMarkPrice;
            Button btnClosePosition;
            VH(View v) {
                super(v);
                txtSymbol = v.findViewById(R.id.txtSymbol);
                txtSideLeverage = v.findViewById(R.id.txtSideLeverage);
                txtPnl = v.findViewById(R.id.txtPnl);
                txtPnlPercent = v.findViewById(R.id.txtPnlPercent);
                txtSize = v.findViewById(R.id.txtSize);
                txtEntryPrice = v.findViewById(R.id.txtEntryPrice);
                txtMarkPrice = v.findViewById(R.id.txtMarkPrice);
                btnClosePosition = v.findViewById(R.id.btnClosePosition);
            }
        }
    }

    /**
     * Shows the pending limit orders from the outer limitOrders field, one item_trading_order row
     * each.
     */
    private class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.VH> {
        @NonNull @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trading_order, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            TradingLimitOrder order = limitOrders.get(position);
            holder.txtSymbol.setText(order.coin.toUpperCase() + "/USDT");
            // The side label always has the fixed "Limit " prefix, because this list only holds
            // limit orders.
            holder.txtOrderSideType.setText("Limit " + order.orderSide);
            holder.txtLeverage.setText("Leverage: " + order.leverage + "x");
            holder.txtAmount.setText(order.coin.toUpperCase() + " 0 / " + order.amount);
            holder.txtTargetPrice.setText(String.format("%,.2f", order.targetPrice));

            // Cancelling sends the order id and, on success, reloads all lists.
            holder.btnCancelOrder.setOnClickListener(v -> cancelLimitOrder(order.id));
        }

        @Override public int getItemCount() { return limitOrders.size(); }

        class VH extends RecyclerView.ViewHolder {
            TextView txtSymbol, txtOrderSideType, txtLeverage, txtAmount, txtTargetPrice;
            ImageButton btnCancelOrder;
            VH(View v) {
                super(v);
                txtSymbol = v.findViewById(R.id.txtSymbol);
                txtOrderSideType = v.findViewById(R.id.txtOrderSideType);
                txtLeverage = v.findViewById(R.id.txtLeverage);
                txtAmount = v.findViewById(R.id.txtAmount);
                txtTargetPrice = v.findViewById(R.id.txtTargetPrice);
                btnCancelOrder = v.findViewById(R.id.btnCancelOrder);
            }
        }
    }

    /**
     * Static, so it cannot reach the activity's fields; it keeps the list reference and the
     * selection callback passed to its constructor.
     */
    private static class CoinSelectorAdapter extends RecyclerView.Adapter<CoinSelectorAdapter.VH> {
        /**
         * Called with the tapped coin; showCoinSelector uses it to close the selector and open the
         * order form.
         */
        interface OnSelect { void onSelect(Crypto c); }
        List<Crypto> list;
        OnSelect listener;
        CoinSelectorAdapter(List<Crypto> list, OnSelect listener) {
            this.list = list;
            this.listener = listener;
        }
        @NonNull @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coin_selector, parent, false);
            return new VH(v);
        }
        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            Crypto c = list.get(position);
            holder.txtCoinSymbol.setText(c.getSymbol() + "/USDT");
            holder.txtCoinName.setText(c.getName());
            // The price arrives as a string and is parsed before formatting, so "64250.5" shows as
            // "$64,250.50" in an English locale.
            holder.txtCoinPrice.setText("$" + String.format("%,.2f", Double.parseDouble(c.getPriceUsd())));
            // The whole row is the tap target, and it passes back the coin bound at this position.
            holder.itemView.setOnClickListener(v -> listener.onSelect(c));
        }
        @Override public int getItemCount() { return list.size(); }
        class VH extends RecyclerView.ViewHolder {
            TextView txtCoinSymbol, txtCoinName, txtCoinPrice;
            VH(View v) {
                super(v);
                txtCoinSymbol = v.findViewById(R.id.txtCoinSymbol);
                txtCoinName = v.findViewById(R.id.txtCoinName);
                txtCoinPrice = v.findViewById(R.id.txtCoinPrice);
            }
        }
    }
}
