/*
 * Feeds the dock of small tiles. setUsers orders the uid map with GridVideoViewContainer.sort,
 * which puts key 0 first, and drops the user now shown large; both the constructor and
 * notifyUiChanged go through it. Every tile gets the same fixed size, worked out once from the
 * screen width. mLocalUid is used only to tell when the large user is the local one, whose tile
 * sits under key 0.
 */
package com.obrivia.app.agora.openvcall.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.ViewGroup;

import com.obrivia.app.agora.propeller.UserStatusData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The dock of small tiles shown while one user is large: every user except the large one
 * (exceptedUid). Key 0 of the map is the local preview, which stands for localUid.
 */
public class SmallVideoViewAdapter extends RecyclerView.Adapter<VideoUserStatusHolder> {

    private final VideoViewEventListener mListener;

    private final int mItemWidth;

    private final int mItemHeight;

    private int mLocalUid;

    private int mExceptedUid;

    private final List<UserStatusData> mUsers = new ArrayList<>();

    public SmallVideoViewAdapter(Context context, int localUid, int exceptedUid, HashMap<Integer, TextureView> uids, VideoViewEventListener listener) {
        mListener = listener;
        mLocalUid = localUid;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // a portrait tile, a quarter of the screen wide
        mItemWidth = metrics.widthPixels / 4;
        // For example, a 1080 px wide screen gives tiles 270 px wide and 360 px high.
        mItemHeight = mItemWidth * 4 / 3;

        setUsers(uids, exceptedUid);
    }

    /**
     * Takes effect only at the next setUsers; the current list is not rebuilt until
     * notifyUiChanged.
     */
    public void setLocalUid(int uid) {
        mLocalUid = uid;
    }

    public int getExceptedUid() {
        return mExceptedUid;
    }

    /**
     * Rebuilds the dock from uids without exceptedUid. status and volume, when given, are per-uid
     * states the tiles do not show.
     */
    public void notifyUiChanged(HashMap<Integer, TextureView> uids, int exceptedUid, HashMap<Integer, Integer> status, HashMap<Integer, Integer> volume) {
        setUsers(uids, exceptedUid);
        // A full refresh, because both the set of users and their order may have changed.
        notifyDataSetChanged();
    }

    private void setUsers(HashMap<Integer, TextureView> uids, int exceptedUid) {
        mExceptedUid = exceptedUid;
        mUsers.clear();
        for (UserStatusData user : GridVideoViewContainer.sort(0, uids)) {
            // A tile is dropped if its uid is exceptedUid, or if it is the local preview (key 0)
            // while the large user is localUid; with localUid 42 and exceptedUid 42, the key-0
            // tile is dropped.
            boolean isLarge = user.mUid == exceptedUid || (user.mUid == 0 && exceptedUid == mLocalUid);
            if (!isLarge) {
                mUsers.add(user);
            }
        }
    }

    @Override
    public VideoUserStatusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoUserStatusHolder(VideoUserStatusHolder.newContainer(parent, mItemWidth, mItemHeight), mListener);
    }

    @Override
    public void onBindViewHolder(VideoUserStatusHolder holder, int position) {
        holder.bind(mUsers.get(position));
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    @Override
    public long getItemId(int position) {
        // stable ids: the uid, unsigned
        return mUsers.get(position).mUid & 0xFFFFFFFFL;
    }
}
