/*
 * Holds one row of trade history, copied field by field from server JSON with no arithmetic.
 * Helpers classify the row and pass Persian and English labels for its type and order type to
 * Lang.t. When keys are missing, numbers default to 0 and strings to "".
 */
package app.prinenix.model;

import app.prinenix.helper.Lang;

import org.json.JSONObject;

/**
 * یک ردیفِ «تاریخچهٔ معاملات» (Fill) — اعداد از سرور می‌آیند؛
 * این کلاس چیزی محاسبه نمی‌کند.
 */
public class FuturesFill {

    public String type = "";       // "Open"|"Increase"|"Close"|"Liquidation"
    public String orderType = "";  // "Market"|"Limit"|"TP"|"SL"|"Liquidated"
    public String feeRole = "";
    public double price;
    /** حجمِ قرارداد */
    public double amount;
    public double notionalUsd;
    public double marginDelta;
    public double fee;
    public double fundingFee;
    public double grossPnl;
    public double netPnl;
    public double openFeeShare;
    public double balanceDelta;
    public String date = "";


    /**
     * Liquidations count as closes, and the comparison ignores case.
     */
    public boolean isClose() {
        return "Close".equalsIgnoreCase(type) || "Liquidation".equalsIgnoreCase(type);
    }

    public static FuturesFill fromJson(JSONObject d) {
        // d must be non-null, since every field is read from it directly.
        FuturesFill f = new FuturesFill();
        f.type = d.optString("type", "");
        f.orderType = d.optString("orderType", "");
        // isNull makes both a missing feeRole and an explicit JSON null give "".
        f.feeRole = d.isNull("feeRole") ? "" : d.optString("feeRole", "");
        f.price = d.optDouble("price", 0);
        f.amount = d.optDouble("amount", 0);
        f.notionalUsd = d.optDouble("notionalUsd", 0);
        f.marginDelta = d.optDouble("marginDelta", 0);
        f.fee = d.optDouble("fee", 0);
        f.fundingFee = d.optDouble("fundingFee", 0);
        f.grossPnl = d.optDouble("grossPnl", 0);
        f.netPnl = d.optDouble("netPnl", 0);
        f.openFeeShare = d.optDouble("openFeeShare", 0);
        f.balanceDelta = d.optDouble("balanceDelta", 0);
        f.date = d.optString("date", "");
        return f;
    }

    public String typeFa() {
        if ("Open".equalsIgnoreCase(type)) return Lang.t("باز شدن", "Open");
        if ("Increase".equalsIgnoreCase(type)) return Lang.t("افزایش حجم", "Size increase");
        if ("Liquidation".equalsIgnoreCase(type)) return Lang.t("لیکویید", "Liquidation");
        // Any type other than Open, Increase or Liquidation, including "" or an unknown value, is
        // labelled as a close.
        return Lang.t("بستن", "Close");
    }

    public String orderTypeFa() {
        // Null-safe and trimmed, so " tp " still matches TP.
        String t = orderType == null ? "" : orderType.trim();
        if (t.equalsIgnoreCase("Limit")) return Lang.t("لیمیت", "Limit");
        if (t.equalsIgnoreCase("TP")) return Lang.t("حد سود", "Take profit");
        if (t.equalsIgnoreCase("SL")) return Lang.t("حد ضرر", "Stop loss");
        if (t.equalsIgnoreCase("Liquidated")) return Lang.t("لیکویید", "Liquidation");
        // Market is the fallback for "Market", for "" and for any unrecognised order type.
        return Lang.t("مارکت", "Market");
    }
}
