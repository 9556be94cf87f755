// Stand-in for roughike BottomBar: a row of tabs read from a tab XML (<tabs><tab id title icon/>), reporting the selected tab.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

public class BottomBar extends LinearLayout {
    private OnTabSelectListener listener;
    private int current = -1;

    public BottomBar(Context context) {
        super(context);
    }

    /**
     * Reads only bb_tabXmlResource, unlike the library, which also reads styling attributes such
     * as bb_activeTabColor and bb_inActiveTabAlpha.
     */
    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The layout names the tab XML in app:bb_tabXmlResource.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("bb_tabXmlResource".equals(attrs.getAttributeName(i))) {
                setItems(attrs.getAttributeResourceValue(i, 0));
            }
        }
    }

    public void setItems(int xmlRes) {
        removeAllViews();
        current = -1;
        try (XmlResourceParser parser = getResources().getXml(xmlRes)) {
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev != XmlPullParser.START_TAG || !"tab".equals(parser.getName())) continue;
                int id = 0, icon = 0;
                String title = "";
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String name = parser.getAttributeName(i);
                    int res = parser.getAttributeResourceValue(i, 0);
                    if ("id".equals(name)) id = res;
                    else if ("icon".equals(name)) icon = res;
                    else if ("title".equals(name)) title = res != 0 ? getResources().getString(res) : parser.getAttributeValue(i);
                }
                final int position = getChildCount();
                BottomBarTab tab = new BottomBarTab(getContext(), id, title, icon);
                tab.setOnClickListener(v -> selectTabAtPosition(position));
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad BottomBar tab XML", e);
        }
        if (getChildCount() > 0) updateSelected(0);
    }

    private void updateSelected(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            BottomBarTab tab = (BottomBarTab) getChildAt(i);
            // Only the icon dims: every title keeps its colour, so it reads on the bar; the selected one is bold.
            tab.getChildAt(0).setAlpha(i == position ? 1f : 0.6f);
            ((TextView) tab.getChildAt(1)).setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
            tab.setSelected(i == position);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        // Like the library, the listener hears the current tab at once.
        if (listener != null && current >= 0) listener.onTabSelected(getChildAt(current).getId());
    }

    public void selectTabAtPosition(int position) {
        if (position < 0 || position >= getChildCount()) return;
        boolean changed = position != current;
        updateSelected(position);
        if (changed && listener != null) listener.onTabSelected(getChildAt(position).getId());
    }

    public BottomBarTab getCurrentTab() {
        return (BottomBarTab) getChildAt(current);
    }

    public void selectTabWithId(int tabId) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == tabId) selectTabAtPosition(i);
        }
    }

    public int getCurrentTabPosition() {
        return current;
    }
}
