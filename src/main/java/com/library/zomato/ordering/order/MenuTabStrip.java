/*
 * Horizontally scrolling row of text tabs bound to a ViewPager. setViewPager stores the pager and
 * rebuilds the tabs from its adapter's page titles. A tap on a tab moves the pager to that page,
 * and selectTab colours the chosen tab and scrolls to it. The strip is empty until a pager with an
 * adapter is set, and notifyDataSetChanged must be called again whenever the adapter's pages
 * change.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;

/**
 * The category tabs above the menu pages: one tab per page title; a tap shows that page and the
 * selected tab follows the pager.
 */
public class MenuTabStrip extends HorizontalScrollView {

    /**
     * The only child of the scroll view. It holds the tabs in page order, so a child's index
     * equals its page index.
     */
    private final LinearLayout tabs;
    private ViewPager pager;

    public MenuTabStrip(Context context) {
        this(context, null);
    }

    public MenuTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        notifyDataSetChanged();
    }

    public int getTabCount() {
        return tabs.getChildCount();
    }

    public TextView getTab(int position) {
        // Returns null for a position that has no tab.
        return (TextView) tabs.getChildAt(position);
    }

    /** Rebuilds the tabs from the pager's page titles. */
    public void notifyDataSetChanged() {
        // Old tabs are removed first, so an unset pager or adapter leaves the strip empty.
        tabs.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int padding = (int) getResources().getDimension(R.dimen.padding_regular);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Copied into a final local so that each tab's click listener keeps its own page
            // index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // Vertical padding is half the horizontal padding; a 16px dimension gives 16 left and
            // right and 8 top and bottom.
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position, true);
                }
            });
            tabs.addView(tab);
        }
        // Every rebuild highlights the pager's current page.
        selectTab(pager.getCurrentItem());
    }

    public void selectTab(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            // Every tab is reset, so an out-of-range position such as -1 leaves no tab selected.
            tab.setSelected(i == position);
            tab.setTextColor(getResources().getColor(i == position ? R.color.color_red : R.color.color_textview_subtext));
        }
        if (position >= 0 && position < tabs.getChildCount()) {
            // Scrolls until the tab's left edge sits at the strip's left edge; an out-of-range
            // position skips the scroll.
            smoothScrollTo(tabs.getChildAt(position).getLeft(), 0);
        }
    }
}
