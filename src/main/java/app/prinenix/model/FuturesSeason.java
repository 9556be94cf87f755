/*
 * Holds one leaderboard season, built by fromJson from a JSON object: scalars get empty-string
 * defaults and each winners entry becomes a FuturesRankRow.
 */
package app.prinenix.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One leaderboard season.
 */
public class FuturesSeason {
    public int id;
    public String title = "";
    public String image = "";
    public String dateStart = "";
    public String dateEnd = "";
    /** Winner rows of the season; empty when the response has none. */
    public List<FuturesRankRow> winners = new ArrayList<>();

    public static FuturesSeason fromJson(JSONObject o) {
        FuturesSeason s = new FuturesSeason();
        s.id = o.optInt("id");
        s.title = o.optString("title", "");
        // A JSON null or a missing image both become an empty string rather than a null field.
        s.image = o.isNull("image") ? "" : o.optString("image", "");
        s.dateStart = o.optString("dateStart", "");
        s.dateEnd = o.optString("dateEnd", "");
        // A missing or non-array winners value leaves the list empty; otherwise rows are appended
        // in array order.
        JSONArray array = o.optJSONArray("winners");
        if (array != null) {
            for (int i = 0; i < array.length(); i++)
                s.winners.add(FuturesRankRow.fromJson(array.optJSONObject(i)));
        }
        return s;
    }
}
