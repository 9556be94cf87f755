/*
 * A vertical column is built in code holding a title row, which has a text and an optional icon,
 * and a RecyclerView below it. setTextContent fills the title and shows or hides the icon, and
 * setRecyclerView attaches the adapter with a horizontal layout. The language is read at
 * construction and again in setRecyclerView, so title alignment and child order are fixed for each
 * instance.
 */
package app.prinenix.view.component;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.view.adapter.WideSliderAdapter;

import com.bumptech.glide.Glide;

/**
 * A titled section with a horizontal row of wide banners. The views are built in code inside one
 * vertical column, so the orientation callers set on the component itself does not matter.
 */
public class WideSliderComponent extends LinearLayout {

    private final TextView titleTxt;
    private final ImageView titleIcon;
    private final RecyclerView recyclerView;

    public WideSliderComponent(Activity activity) {
        super(activity);
        float d = getResources().getDisplayMetrics().density;
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(VERTICAL);
        // Weight 1 lets the single column fill the component along whichever orientation the
        // caller set.
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        LinearLayout titleRow = new LinearLayout(activity);
        // The title sits on the right in Farsi and on the left in English.
        titleRow.setGravity(Gravity.CENTER_VERTICAL | (Lang.isFa() ? Gravity.RIGHT : Gravity.LEFT));
        int pad = (int) (12 * d);
        titleRow.setPadding(pad, pad / 2, pad, pad / 2);
        titleIcon = new ImageView(activity);
        // The icon stays hidden until setTextContent receives an image URL.
        titleIcon.setVisibility(GONE);
        titleTxt = new TextView(activity);
        titleTxt.setTextSize(16);
        // The title colour follows dark mode as it stands when the component is built.
        titleTxt.setTextColor(getResources().getColor(AppController.getInstance().getPrefManger().getIsDarkMode()
                ? R.color.whitee : R.color.grayText2));
        int icon = (int) (24 * d);
        LayoutParams iconLp = new LayoutParams(icon, icon);
        iconLp.setMargins(pad / 2, 0, pad / 2, 0);
        // Child order depends on the language: Farsi adds the text and then the icon, English adds
        // the icon and then the text.
        if (Lang.isFa()) {
            titleRow.addView(titleTxt);
            titleRow.addView(titleIcon, iconLp);
        } else {
            titleRow.addView(titleIcon, iconLp);
            titleRow.addView(titleTxt);
        }
        column.addView(titleRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        recyclerView = new RecyclerView(activity);
        column.addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setTextContent(String title, String imageUrl) {
        titleTxt.setText(title);
        // A null or empty URL hides the icon, so a later call without an image also hides an icon
        // loaded earlier.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            titleIcon.setVisibility(VISIBLE);
            Glide.with(getContext()).load(imageUrl).into(titleIcon);
        } else {
            titleIcon.setVisibility(GONE);
        }
    }

    /** A horizontal row; in Persian it starts from the right. */
    public void setRecyclerView(WideSliderAdapter adapter) {
        // The third argument, reverseLayout, is true in Farsi, so the first item is placed at the
        // right end of the row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, Lang.isFa()));
        recyclerView.setAdapter(adapter);
        // Turning off nested scrolling keeps the row out of the nested scrolling of an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
    }
}
