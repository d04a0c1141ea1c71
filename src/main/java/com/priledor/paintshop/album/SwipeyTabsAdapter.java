/*
 * Supplies a tab count, a TextView per position, and tab ids.
 */
package com.priledor.paintshop.album;

import android.widget.TextView;

public interface SwipeyTabsAdapter {
    int getCount();
    TextView getTab(int position, SwipeyTabs root);
    int getTabId(int position);
}
