/*
 * Stand-in for the game SDK's pager adapter, which no registry serves: the support library's.
 */
package com.brsdk.android.widget.pager;

public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
