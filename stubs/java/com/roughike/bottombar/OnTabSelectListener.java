// Stand-in for roughike BottomBar's OnTabSelectListener: told the id of the selected tab.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
