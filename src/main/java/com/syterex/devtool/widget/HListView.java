/*
 * Horizontal strip that shows one child view per adapter item, side by side, and rebuilds all of
 * its children whenever the adapter reports a change.
 */
package com.syterex.devtool.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：每项一个子视图，并排显示，随数据变化刷新
 */
public class HListView extends HorizontalScrollView {
    private final LinearLayout row;
    private ListAdapter adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // HorizontalScrollView accepts only one direct child, so the items go into this row, whose
        // default orientation is horizontal.
        addView(row = new LinearLayout(context));
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // The adapter must not be null; once the observer is registered, each data-set change
        // calls refresh.
        adapter.registerDataSetObserver(observer);
        refresh();
    }

    private void refresh() {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh view for each item, so
            // no views are recycled.
            row.addView(adapter.getView(i, null, row));
        }
    }
}
