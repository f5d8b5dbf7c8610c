// Stand-in for the PullToRefresh library (not served by any registry): a pull-to-refresh ListView, inflated from layouts.
// Like the library's list, it holds the pull indicator as the list's header row, so the list's own rows start at
// position 1 (the app's item clicks subtract it).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // The header here is an empty view; the library's header holds its loading indicator,
        // likewise at position 0.
        listView.addHeaderView(new View(context), null, false);
        return listView;
    }
}
