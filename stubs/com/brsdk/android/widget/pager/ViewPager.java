/*
 * Stand-in for the game SDK's pager, which no registry serves: hands on to the support
 * library's ViewPager.
 */
package com.brsdk.android.widget.pager;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // Each call replaces the previous listener, unlike the support library, which keeps all.
        setOnPageChangeListener(listener);
    }
}
