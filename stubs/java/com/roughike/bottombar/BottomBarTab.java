// Stand-in for roughike BottomBar's BottomBarTab: one tab, an icon above its title.
package com.roughike.bottombar;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBarTab extends LinearLayout {
    private final String title;

    BottomBarTab(Context context, int id, String title, int icon) {
        super(context);
        this.title = title;
        setId(id);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        ImageView image = new ImageView(context);
        if (icon != 0) image.setImageResource(icon);
        addView(image);
        TextView text = new TextView(context);
        text.setText(title);
        text.setGravity(Gravity.CENTER);
        addView(text);
    }

    public String getTitle() {
        return title;
    }
}
