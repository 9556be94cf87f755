package app.prinenix.model;

import org.json.JSONObject;

/**
 * An open (or historical) futures position, parsed from the API's camelCase
 * keys. Some values (open date, close type, open order type) may arrive under
 * one of several alias keys.
 */
public class FuturesPosition {
    public int id;
    public String coin = "";
    public String symbol = "";      // defaults to coin
    public String name = "";
    public String image = "";

    public String side = "";        // "Long" | "Short"
    public int leverage;

    public String status = "Open";  // "Open" | "Closed" | "Liquidated"

    public double entryPrice;
    public double markPrice;
    public double closePrice;

    public double amount;           // user-margin (collateral)
    public double margin;
    public double sizeUsd;          // notional size
    // After a partial close `amount` / `margin` hold the REMAINING amount.
    // `marginTotal` is the position's ORIGINAL total margin; it defaults to
    // `margin` when absent.
    public double marginTotal;

    public double liquidationPrice;
    public double unrealizedPnl;    // live gross PnL while Open
    public double realizedPnl;      // settled PnL at close
    public double realizedSoFar;    // realized PnL so far from partial closes
    public double realizedNetSoFar; // realized NET portion of realizedSoFar
    public double closeFeePaid;     // close fee already paid on the partial closes
    public double pnlPercent;       // gross % of margin

    // ── Net PnL / fees ───────────────────────────────────────────────────
    // netUnrealizedPnl / netPnlPercent are the net values shown on the open
    // row; estCloseFee is the estimated close fee. netUnrealizedPnl falls
    // back to unrealizedPnl when the response doesn't carry it
    // (hasNetPnl == false).
    public boolean hasNetPnl;
    public double netUnrealizedPnl;
    public double netPnlPercent;
    public double estCloseFee;

    // ── Open-fee + close-fee breakdown ───────────────────────────────────
    public double fee;
    public double openFee;
    public double closeFee;
    public double fundingFee;       // accumulated funding paid

    // ── Estimated PnL at TP/SL; null if TP/SL not set ────────────────────
    public Double tpEstimatedPnl;
    public Double slEstimatedPnl;

    public Double takeProfit;
    public Double stopLoss;

    public String closeDate = "";
    public String openDate = "";

    /**
     * Last close action that produced this row. Common values:
     * <ul>
     *   <li>"Market" — closed at market, also the default when no type is given</li>
     *   <li>"TP"     — take-profit fired</li>
     *   <li>"SL"     — stop-loss fired</li>
     *   <li>"Liquidated" — position was liquidated</li>
     * </ul>
     */
    public String closeType = "";

    /**
     * Order type used to OPEN the position, read from `openOrderType` or
     * `openType`, defaulting to "Market". Drives the auto-derived open fee
     * label below.
     */
    public String openOrderType = "Market";

    /** "Maker" for limit opens, "Taker" otherwise. */
    public String openFeeLabel = "Taker";
    /** "Maker" for limit closes, "Taker" otherwise. */
    public String closeFeeLabel = "Taker";

    /** True if part of the position has already been closed, i.e. it has
     *  accumulated realizedSoFar from previous partial closes. */
    public boolean isPartiallyClosed() {
        // The small tolerance keeps floating-point leftovers such as 1e-12 from counting as a
        // partial close.
        return Math.abs(realizedSoFar) > 1e-9;
    }

    public boolean isLong() {
        return "Long".equalsIgnoreCase(side);
    }

    /**
     * Current PnL the user sees on the open row (Net).
     * For closed / liquidated rows the settled
     * {@link #realizedPnl} is returned as-is.
     */
    public double pnl() {
        // Any status other than "Open" (case-insensitive), including an empty one, is treated as
        // settled.
        if (!"Open".equalsIgnoreCase(status)) return realizedPnl;
        // Prefer the server-supplied Net value; otherwise gross minus
        // open fee and accumulated funding.
        if (hasNetPnl) return netUnrealizedPnl;
        // The close fee is not subtracted here. For example, unrealized 50, open fee 2 and funding
        // 1 give 47.
        return unrealizedPnl - openFee - fundingFee;
    }

    /**
     * Percent value the user sees on the open row (Net). For closed /
     * liquidated rows the settled {@link #pnlPercent} is returned.
     */
    public double pnlPercentDisplay() {
        if (!"Open".equalsIgnoreCase(status)) return pnlPercent;
        if (hasNetPnl) return netPnlPercent;
        // The original margin is used, so the percent after a partial close stays relative to the
        // full position. For example, pnl 30 on a marginTotal of 200 gives 15%. When both margins
        // are 0 the gross pnlPercent is returned, which avoids dividing by zero.
        double mt = marginTotal > 0 ? marginTotal : margin;
        if (mt > 0) return pnl() / mt * 100.0;
        return pnlPercent;
    }

    /**
     * Equity-PnL for summing across many positions. Open rows contribute
     * their live gross unrealizedPnl; closed/liquidated rows their
     * realizedPnl.
     */
    public double equityPnl() {
        // Open rows add gross PnL with no fees deducted, unlike pnl().
        return "Open".equalsIgnoreCase(status) ? unrealizedPnl : realizedPnl;
    }

    /**
     * PnL of an OPEN row excluding the partial-close realized-so-far, so a
     * partially-closed position doesn't double-count.
     * For closed/liquidated rows returns the final realized value.
     */
    public double openNetPnl() {
        if (!"Open".equalsIgnoreCase(status)) return realizedPnl;
        // For example, pnl() of 80 with 30 realized so far gives 50 still open.
        return pnl() - realizedSoFar;
    }

    /**
     * Missing numeric keys become 0, except leverage, which becomes 1. A missing status makes the
     * row count as open.
     */
    public static FuturesPosition fromJson(JSONObject o) {
        FuturesPosition p = new FuturesPosition();
        p.id = o.optInt("id");
        p.coin = o.optString("coin", "");
        p.symbol = o.optString("symbol", p.coin);
        p.name = o.optString("name", "");
        p.image = o.isNull("image") ? "" : o.optString("image", "");

        p.side = o.optString("side", "");
        p.leverage = o.optInt("leverage", 1);

        p.status = o.optString("status", "Open");

        p.entryPrice = o.optDouble("entryPrice", 0);
        p.markPrice = o.optDouble("markPrice", 0);
        p.closePrice = o.optDouble("closePrice", 0);

        p.amount = o.optDouble("amount", 0);
        p.margin = o.optDouble("margin", 0);
        p.sizeUsd = o.optDouble("sizeUsd", 0);
        p.liquidationPrice = o.optDouble("liquidationPrice", 0);

        p.unrealizedPnl = o.optDouble("unrealizedPnl", 0);
        p.realizedPnl = o.optDouble("realizedPnl", 0);
        p.realizedSoFar = o.optDouble("realizedSoFar", 0);
        // When absent, the net realized amount equals the gross realizedSoFar, which assumes no
        // fees.
        p.realizedNetSoFar = o.optDouble("realizedNetSoFar", p.realizedSoFar);
        p.closeFeePaid = o.optDouble("closeFeePaid", 0);
        // Original pre-partial-close total margin. Falls back to the current
        // `margin` for non-partial positions (the two are equal).
        p.marginTotal = o.optDouble("marginTotal", p.margin);
        p.pnlPercent = o.optDouble("pnlPercent", 0);

        // ── Net PnL / estimated fees ─────────────────────────────────
        // hasNetPnl lets us fall back to gross + known fees on responses
        // that don't carry the Net* keys.
        p.hasNetPnl = o.has("netUnrealizedPnl") && !o.isNull("netUnrealizedPnl");
        // The fallback to gross only fills the field. pnl() still checks hasNetPnl before using
        // it.
        p.netUnrealizedPnl = o.optDouble("netUnrealizedPnl", p.unrealizedPnl);
        p.netPnlPercent = o.optDouble("netPnlPercent", p.pnlPercent);
        p.estCloseFee = o.optDouble("estCloseFee", 0);

        p.fee = o.optDouble("fee", 0);
        p.openFee = o.optDouble("openFee", 0);
        p.closeFee = o.optDouble("closeFee", 0);
        p.fundingFee = o.optDouble("fundingFee", 0);

        // tpEstimatedPnl / slEstimatedPnl stay null when absent.
        if (o.has("tpEstimatedPnl") && !o.isNull("tpEstimatedPnl"))
            p.tpEstimatedPnl = o.optDouble("tpEstimatedPnl");
        if (o.has("slEstimatedPnl") && !o.isNull("slEstimatedPnl"))
            p.slEstimatedPnl = o.optDouble("slEstimatedPnl");

        if (o.has("takeProfit") && !o.isNull("takeProfit"))
            p.takeProfit = o.optDouble("takeProfit");
        if (o.has("stopLoss") && !o.isNull("stopLoss"))
            p.stopLoss = o.optDouble("stopLoss");

        p.closeDate = o.optString("closeDate", "");
        // The open date may arrive under any of these keys; take the first
        // non-empty one.
        p.openDate = firstNonEmpty(o, "openDate", "createdAt", "dateCreated", "openedAt");

        // closeType accepts the same kind of fallback keys; liquidated rows
        // without a type are labelled "Liquidated".
        p.closeType = firstNonEmpty(o, "closeType", "closeReason", "exitType");
        // The order matters. The alias keys win first, then the status check, then "Market". Doing
        // the "Market" default first would label liquidated rows "Market".
        if (p.closeType.isEmpty() && "Liquidated".equalsIgnoreCase(p.status)) {
            p.closeType = "Liquidated";
        }
        // Fallback to "Market" when the row lacks any close hint.
        if (p.closeType.isEmpty()) p.closeType = "Market";

        // openOrderType drives the open fee label; defaults to "Market".
        p.openOrderType = firstNonEmpty(o, "openOrderType", "openType");
        if (p.openOrderType.isEmpty()) p.openOrderType = "Market";

        // Use the fee labels from the response when present; otherwise
        // derive them from the order types: limit orders are "Maker",
        // everything else "Taker".
        p.openFeeLabel = o.optString("openFeeLabel", "");
        p.closeFeeLabel = o.optString("closeFeeLabel", "");
        if (p.openFeeLabel.isEmpty()) {
            // Only "Limit" (case-insensitive) gives "Maker". "Market" and any unknown type give
            // "Taker".
            p.openFeeLabel = "Limit".equalsIgnoreCase(p.openOrderType) ? "Maker" : "Taker";
        }
        if (p.closeFeeLabel.isEmpty()) {
            // Whatever the close type, every value other than "Limit" ends as "Taker".
            String ct = p.closeType == null ? "" : p.closeType;
            if ("Limit".equalsIgnoreCase(ct)) p.closeFeeLabel = "Maker";
            else if ("Liquidated".equalsIgnoreCase(ct) || "TP".equalsIgnoreCase(ct)
                   || "SL".equalsIgnoreCase(ct)        || "Market".equalsIgnoreCase(ct))
                p.closeFeeLabel = "Taker";
            else p.closeFeeLabel = "Taker";
        }

        return p;
    }

    /**
     * Returns the first non-empty (trimmed) value among `keys`, or
     * an empty string. Used by {@link #fromJson} to walk multiple
     * field aliases.
     */
    private static String firstNonEmpty(JSONObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k) && !o.isNull(k)) {
                // Values are trimmed, so a whitespace-only value is skipped and the next alias is
                // tried. Keys are checked in the order given.
                String v = o.optString(k, "").trim();
                if (!v.isEmpty()) return v;
            }
        }
        return "";
    }
}
