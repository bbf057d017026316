/*
 * Wraps another ExpandableListAdapter and forwards every data, id, observer and view call to it,
 * while recording which groups are expanded so that a sticky-header list can ask later. The
 * expanded flag for a group position has three writers: each getGroupView call stores the
 * isExpanded value the list passes in, and onGroupExpanded and onGroupCollapsed store true or
 * false. Before the wrapped adapter fills a group view, a recycled view that was hidden for the
 * header is made visible again.
 */
package com.library.zomato.ordering.views;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

import com.library.zomato.ordering.R;

public class ExpandStateTrackingAdapter extends BaseExpandableListAdapter {

	/**
	 * A {@link SparseBooleanArray} representing the current expanded state
	 * of the group views. Index of each item corresponds to the index of its
	 * respective group views. True means the group is expanded.
	 */
    private final SparseBooleanArray expandedGroups = new SparseBooleanArray();

	/**
	 * {@link ExpandableListAdapter} being wrapped for function calls. All data access 
	 * and management is passed through to the wrapped class.
	 */
	private final ExpandableListAdapter wrappedAdapter;
    
	/**
	 * Constructor
	 * @param paramListAdapter
	 */
	public ExpandStateTrackingAdapter(final ExpandableListAdapter paramListAdapter) {
		super();
		// The wrapped adapter is stored as given, and every forwarding method below dereferences
		// it, so it must not be null.
		this.wrappedAdapter = paramListAdapter;
	}
	
	@Override
	public void registerDataSetObserver(final DataSetObserver observer) {
		// Observers are registered on the wrapped adapter, not on this one, so they are told of
		// changes when the wrapped adapter reports them.
		wrappedAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(final DataSetObserver observer) {
		wrappedAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getGroupCount() {
		return wrappedAdapter.getGroupCount();
	}

	@Override
	public int getChildrenCount(final int groupPosition) {
		return wrappedAdapter.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(final int groupPosition) {
		return wrappedAdapter.getGroup(groupPosition);
	}

	@Override
	public Object getChild(final int groupPosition, final int childPosition) {
		return wrappedAdapter.getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(final int groupPosition) {
		return wrappedAdapter.getGroupId(groupPosition);
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		return wrappedAdapter.getChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return wrappedAdapter.hasStableIds();
	}

	@Override
	public View getGroupView(final int groupPosition, 
			final boolean isExpanded, final View convertView,
			final ViewGroup parent) {
		// If this convertView was used to hide a previous header item, restore its visibility.
        if (convertView != null) {
            // Only a Boolean true under this id triggers the restore, so a view with no tag or any
            // other tag keeps its current visibility.
            final Object tag = convertView.getTag(R.id.sticky_header_list_tag_changed_visibility);
            if (tag instanceof Boolean && ((Boolean) tag)) {
                convertView.setVisibility(View.VISIBLE);
            }
            // Clearing the tag makes the restore happen once per hiding, so the next reuse of this
            // view does not reset its visibility again.
            convertView.setTag(R.id.sticky_header_list_tag_changed_visibility, null);
        }

        // Keep track of the most recent expanded state given for each group view.
        expandedGroups.put(groupPosition, isExpanded);

		// The convertView is handed on after any restore, so the wrapped adapter may reuse it as a
		// visible view.
		return wrappedAdapter.getGroupView(groupPosition, 
				isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, 
			final boolean isLastChild, final View convertView, 
			final ViewGroup parent) {
		return wrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, 
				convertView, parent);
	}

	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition) {
		return wrappedAdapter.isChildSelectable(groupPosition, childPosition);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrappedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEmpty() {
		return wrappedAdapter.isEmpty();
	}

	/**
	 * Together with getGroupView, these two callbacks are the only writers to expandedGroups;
	 * entries are keyed by position and are never removed in this class.
	 */
	@Override
    public void onGroupExpanded(final int groupPosition){
        // Keep track of group expanded state.
        expandedGroups.put(groupPosition, true);

        wrappedAdapter.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(final int groupPosition){
        // Keep track of group collapsed state.
        expandedGroups.put(groupPosition, false);

        wrappedAdapter.onGroupCollapsed(groupPosition);
    }

    @Override
	public long getCombinedGroupId(final long groupId) {
		return wrappedAdapter.getCombinedGroupId(groupId);
	}

	@Override
	public long getCombinedChildId(final long groupId, final long childId) {
		return wrappedAdapter.getCombinedChildId(groupId, childId);
	}

    /**
     * Check if the group with the given index is currently expanded (visible)
     * by the user.
     *
     * @param groupPosition
     * @return
     */
    public boolean isGroupExpanded(final int groupPosition) {
        // SparseBooleanArray returns false for keys never stored, so a group that was never drawn,
        // expanded or collapsed reads as collapsed; after onGroupExpanded(3) and then
        // onGroupCollapsed(3), position 3 reads false.
        final Boolean result = expandedGroups.get(groupPosition);
        return (result != null) ? result : false;
    }    
	
	/**
	 * The wrapped adapter is cast to BaseExpandableListAdapter here, so wrapping any other
	 * ExpandableListAdapter makes this call throw ClassCastException.
	 */
	@Override
	public void notifyDataSetChanged() {
		// The wrapped adapter is notified first, then this adapter's observers.
        ((BaseExpandableListAdapter) wrappedAdapter).notifyDataSetChanged();
        // Call parent's notifyDataSetChanged()
        super.notifyDataSetChanged();
	}
		
}
