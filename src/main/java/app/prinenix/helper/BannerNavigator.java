/*
 * Sends a tapped banner to its destination. The slide type id, normalized first, selects one of
 * three routes: opening the external URL through CustomTabs.openTab, starting one of several
 * in-app screens with the banner's id, title or string as extras, or opening the league tab
 * through HomeNavigator.
 */
package app.prinenix.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.prinenix.model.BannerModel;
import app.prinenix.view.activity.LandingActivity;
import app.prinenix.view.activity.ListActivity;
import app.prinenix.view.activity.SignalNewsActivity;
import app.prinenix.view.activity.SingleNews;

public final class BannerNavigator {

    private BannerNavigator() {
    }

    /**
     * Opens the target of a banner according to its slide type id.
     */
    public static void open(Activity activity, BannerModel item) {
        // A null activity or item, an empty type, or a type with no branch here such as 6 does
        // nothing.
        if (activity == null || item == null) {
            return;
        }
        String typeId = normalizeType(item.getSlideTypeId());
        if (TextUtils.isEmpty(typeId)) {
            return;
        }

        if ("1".equals(typeId)) {
            CustomTabs.openTab(activity, item.getExternalUrl());
            return;
        }

        if ("2".equals(typeId)) {
            Intent intent = new Intent(activity, SingleNews.class);
            intent.putExtra("id", item.getInternalId());
            intent.putExtra("title", item.getTitle());
            activity.startActivity(intent);
            return;
        }

        if ("3".equals(typeId)) {
            Intent intent = new Intent(activity, ListActivity.class);
            intent.putExtra("contentId", item.getInternalId());
            intent.putExtra("contentTitle", item.getTitle());
            // The tag extra is added only when the string is non-empty. Type 4 instead always
            // sends its string, as "" when it is null.
            if (item.getInternalString() != null && item.getInternalString().length() > 0) {
                intent.putExtra("tag", item.getInternalString());
            }
            activity.startActivity(intent);
            return;
        }

        if ("4".equals(typeId)) {
            Intent intent = new Intent(activity, LandingActivity.class);
            intent.putExtra("id", item.getInternalId());
            intent.putExtra("title", item.getTitle());
            intent.putExtra("string", item.getInternalString() != null ? item.getInternalString() : "");
            activity.startActivity(intent);
            return;
        }

        // The League tab.
        if ("5".equals(typeId)) {
            HomeNavigator.open(activity, "league");
            return;
        }

        if ("7".equals(typeId)) {
            // Sends id and title under the same keys as type 2, but to a different screen.
            Intent intent = new Intent(activity, SignalNewsActivity.class);
            intent.putExtra("id", item.getInternalId());
            intent.putExtra("title", item.getTitle());
            activity.startActivity(intent);
        }
    }

    /**
     * Trims whitespace and one trailing ".0", so " 3.0 " becomes "3" and matches the type checks;
     * null becomes empty.
     */
    private static String normalizeType(String raw) {
        if (raw == null) {
            return "";
        }
        String v = raw.trim();
        if (v.endsWith(".0")) {
            v = v.substring(0, v.length() - 2);
        }
        return v;
    }
}
