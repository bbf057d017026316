/*
 * Shows every video view in a full-screen RecyclerView grid. initViewContainer orders the users
 * with sort, works out columns and rows, gives both to one reused GridVideoViewAdapter, and
 * installs a fresh GridLayoutManager on every call. The adapter sizes each tile to the container
 * height divided by the row count, so once the container has been measured the tiles fill it
 * without scrolling. Holders read mEventListener only when they are created, so
 * setItemEventHandler should come before initViewContainer.
 */
package com.obrivia.app.agora.openvcall.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;

import com.obrivia.app.agora.propeller.UserStatusData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The full-screen grid of video tiles: one tile fills the screen, two are stacked, up to four
 * make two columns, more make three. The local user comes first, the others in uid order.
 */
public class GridVideoViewContainer extends RecyclerView {

    private VideoViewEventListener mEventListener;

    private GridVideoViewAdapter mGridVideoViewAdapter;

    public GridVideoViewContainer(Context context) {
        super(context);
    }

    public GridVideoViewContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GridVideoViewContainer(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemEventHandler(VideoViewEventListener listener) {
        this.mEventListener = listener;
    }

    /**
     * Shows one tile per entry of uids. localUid is the uid shown first.
     */
    public void initViewContainer(Context context, int localUid, HashMap<Integer, TextureView> uids) {
        List<UserStatusData> users = sort(localUid, uids);
        int count = users.size();
        // For example, 5 tiles give 3 columns and (5+2)/3 = 2 rows, and 3 tiles give 2 columns and
        // 2 rows; an empty map gives 0 rows, which setUsers raises to 1.
        int columns = count <= 2 ? 1 : (count <= 4 ? 2 : 3);
        int rows = (count + columns - 1) / columns;

        // The adapter is created once and kept, so later calls only swap its list and refresh it.
        if (mGridVideoViewAdapter == null) {
            mGridVideoViewAdapter = new GridVideoViewAdapter();
        }
        mGridVideoViewAdapter.setUsers(users, rows);

        setHasFixedSize(true);
        setLayoutManager(new GridLayoutManager(context, columns, VERTICAL, false));
        // Setting the same adapter again is avoided; notifyDataSetChanged rebinds every tile so it
        // picks up the new order and row height.
        if (getAdapter() != mGridVideoViewAdapter) {
            setAdapter(mGridVideoViewAdapter);
        } else {
            mGridVideoViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts the entry whose key equals localUid first, then the other keys in ascending signed int
     * order, so HashMap iteration order never shows in the result. Keys are unboxed for the ==
     * test, so equal values always match. If no key equals localUid, the list is just the sorted
     * others; the dock calls this with 0 to put the local preview first.
     */
    static List<UserStatusData> sort(int localUid, HashMap<Integer, TextureView> uids) {
        List<UserStatusData> users = new ArrayList<>();
        List<Integer> others = new ArrayList<>();
        for (Map.Entry<Integer, TextureView> entry : uids.entrySet()) {
            if (entry.getKey() == localUid) {
                users.add(new UserStatusData(entry.getKey(), entry.getValue()));
            } else {
                others.add(entry.getKey());
            }
        }
        java.util.Collections.sort(others);
        for (Integer uid : others) {
            users.add(new UserStatusData(uid, uids.get(uid)));
        }
        return users;
    }

    private class GridVideoViewAdapter extends RecyclerView.Adapter<VideoUserStatusHolder> {

        private List<UserStatusData> mUsers = new ArrayList<>();

        private int mRows = 1;

        void setUsers(List<UserStatusData> users, int rows) {
            mUsers = users;
            // Raised to at least 1, so the height divisions in the holder methods never divide by
            // zero.
            mRows = Math.max(rows, 1);
        }

        @Override
        public VideoUserStatusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Before the first layout the height is 0, so the tile falls back to MATCH_PARENT;
            // onBindViewHolder sets the real height once it is known.
            int height = GridVideoViewContainer.this.getHeight();
            int tileHeight = height > 0 ? height / mRows : ViewGroup.LayoutParams.MATCH_PARENT;
            return new VideoUserStatusHolder(VideoUserStatusHolder.newContainer(parent, ViewGroup.LayoutParams.MATCH_PARENT, tileHeight), mEventListener);
        }

        @Override
        public void onBindViewHolder(VideoUserStatusHolder holder, int position) {
            int height = GridVideoViewContainer.this.getHeight();
            if (height > 0) {
                // Recycled holders are resized as well, since their height matched the row count
                // when they were created; for example, a 1200 px container with 2 rows gives 600
                // px tiles.
                holder.itemView.getLayoutParams().height = height / mRows;
            }
            holder.bind(mUsers.get(position));
        }

        @Override
        public int getItemCount() {
            return mUsers.size();
        }
    }
}
