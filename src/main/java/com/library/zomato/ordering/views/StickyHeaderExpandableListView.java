/*
 * Pins a copy of the current group's header over the top of an expandable list.
 * updateStickyHeader, given the first visible row, asks the wrapping ExpandStateTrackingAdapter
 * for that group's view, measures it to the list's inner width and lays it out at the origin.
 * dispatchDraw then paints it at pinnedTop after the rows. A touch that starts inside the painted
 * header is taken from the list and fed to a gesture detector. The pressed look, release and group
 * click are posted as runnables built with this view.
 */
package com.library.zomato.ordering.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the group being scrolled through pinned at its
 * top (below stickyTop + headerOffset). A tap on the pinned header acts like a tap on the group.
 */
public class StickyHeaderExpandableListView extends ExpandableListView {

    View headerView;
    /**
     * -1 means no group is bound. It is always reset together with headerView.
     */
    int headerGroupPosition = -1;
    ExpandableListView.OnGroupClickListener onGroupClickListener;
    /**
     * The caller's listener is only stored here, because the list's real scroll listener slot is
     * filled once in the constructor.
     */
    AbsListView.OnScrollListener onScrollListener;
    boolean stickyHeaderEnabled = true;
    /**
     * Set by setAdapter, and null while there is no adapter.
     */
    ExpandStateTrackingAdapter trackingAdapter;

    private int headerOffset;
    private int stickyTop;
    /**
     * Set on ACTION_DOWN and cleared on up or cancel, so every event of a gesture that began on
     * the header takes the same route.
     */
    private boolean headerTouched;
    private final GestureDetector gestureDetector;

    public StickyHeaderExpandableListView(Context context) {
        this(context, null);
    }

    public StickyHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super is called directly because the override below only stores the listener. The list's
        // own slot therefore always keeps the sticky listener.
        super.setOnScrollListener(new StickyScrollListener(this));
        gestureDetector = new GestureDetector(context, new LongPressListener(this));
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
        onGroupClickListener = listener;
        super.setOnGroupClickListener(listener);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        if (adapter == null) {
            trackingAdapter = null;
            super.setAdapter((ExpandableListAdapter) null);
        } else {
            // An adapter that is already a tracking wrapper is used as is rather than wrapped a
            // second time.
            trackingAdapter = adapter instanceof ExpandStateTrackingAdapter ? (ExpandStateTrackingAdapter) adapter : new ExpandStateTrackingAdapter(adapter);
            super.setAdapter(trackingAdapter);
        }
        // The old header came from the old adapter, so it is dropped and rebuilt by the next
        // updateStickyHeader call.
        headerView = null;
        headerGroupPosition = -1;
    }

    public void setStickyHeaderEnabled(boolean enabled) {
        stickyHeaderEnabled = enabled;
        invalidate();
    }

    /** Space above the pinned header taken by views drawn over the list (e.g. a collapsing header). */
    public void setHeaderOffset(int offset) {
        headerOffset = offset;
        invalidate();
    }

    /** The top at which the header is pinned (e.g. below a toolbar drawn over the list). */
    public void setStickyTop(int top) {
        stickyTop = top;
        invalidate();
    }

    private int pinnedTop() {
        // Negative sums are clamped. For example, stickyTop 10 with headerOffset -30 pins the
        // header at 0.
        return Math.max(0, stickyTop + headerOffset);
    }

    /** Rebinds the pinned header to the group of the first visible row. */
    void updateStickyHeader(int firstVisibleItem) {
        // A header or footer row gives a null packed type, and an empty or shrunken adapter gives
        // an out-of-range group. Either way the pinned header is cleared.
        long packed = getExpandableListPosition(firstVisibleItem);
        int group = getPackedPositionGroup(packed);
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL || group < 0 || trackingAdapter == null
                || group >= trackingAdapter.getGroupCount()) {
            headerView = null;
            headerGroupPosition = -1;
            invalidate();
            return;
        }
        // The group view is rebuilt only when the group changes. The old headerView goes in as
        // convertView, so the adapter may reuse it.
        if (group != headerGroupPosition || headerView == null) {
            headerGroupPosition = group;
            headerView = trackingAdapter.getGroupView(group, trackingAdapter.isGroupExpanded(group), headerView, this);
            if (headerView != null) {
                int width = getWidth() - getPaddingLeft() - getPaddingRight();
                // Before the first layout getWidth is 0, so the width is clamped to 0 rather than
                // going negative by the padding. Height is unbounded, so the header takes its
                // natural height.
                headerView.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            }
        }
        invalidate();
    }

    /** Gives the pinned header the list's pressed look before it is shown pressed. */
    void prepareHeaderPressed() {
        if (headerView != null) {
            headerView.refreshDrawableState();
        }
    }

    private boolean headerShown() {
        return stickyHeaderEnabled && headerView != null && headerView.getVisibility() == VISIBLE;
    }

    private boolean isInHeader(MotionEvent event) {
        // Both bounds are inclusive and use the header's laid-out height. x is not checked, so a
        // touch anywhere across the width in that band counts.
        return headerShown() && event.getY() >= pinnedTop() && event.getY() <= pinnedTop() + headerView.getHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows, so the header covers whatever row sits under it.
        super.dispatchDraw(canvas);
        if (headerShown()) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), pinnedTop());
            headerView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Claiming ACTION_DOWN here keeps the views of the row underneath from getting the touch.
        // The rest of the gesture then arrives at onTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isInHeader(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            headerTouched = isInHeader(event);
        }
        if (headerTouched) {
            gestureDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Posted rather than run at once, so these actions run on the view's queue
                    // after the current event has been handled.
                    post(new ShowPressedRunnable(this));
                    break;
                case MotionEvent.ACTION_UP:
                    post(new HidePressedRunnable(this));
                    // The click fires only when the finger is lifted while still inside the
                    // header. Releasing elsewhere only clears the pressed look.
                    if (isInHeader(event)) {
                        post(new GroupClickRunnable(this));
                    }
                    headerTouched = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    post(new HidePressedRunnable(this));
                    headerTouched = false;
                    break;
                default:
                    break;
            }
            // Every event of a header gesture is consumed, so the list never scrolls from it.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
