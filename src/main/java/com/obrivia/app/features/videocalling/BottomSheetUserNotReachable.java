/*
 * Shows a bottom sheet that the user cannot cancel, listing users who could not be reached, and
 * lets the host either redial them or give up. The user list arrives through the fragment
 * arguments. setupDialog inflates the layout, hooks up the two buttons, and copies the list into
 * userDetailList plus a parallel userIdList of ids. The adapter reads userDetailList directly, so
 * updateUser refills both lists and refreshes the rows. Button taps hand userIdList to the
 * RedailListner set through setListner.
 */
package com.obrivia.app.features.videocalling;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.videocall.UserDetailModel;
import com.obrivia.app.utils.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BottomSheetUserNotReachable extends BottomSheetDialogFragment implements View.OnClickListener {

    private View mView;
    private CoordinatorLayout.LayoutParams layoutParams;

    private TextView tvRedial, tvCancel;
    private NotReachableUserAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * These are the rows shown by the adapter, kept the same length and order as userIdList.
     */
    private List<UserDetailModel> userDetailList = new ArrayList<>();
    private List<String> userIdList = new ArrayList<>();
    /**
     * This may stay null, and button taps are then ignored.
     */
    private RedailListner listner;


    /**
     * The list is stored under "data" as a Serializable, so it must be a Serializable List such as
     * ArrayList, or the cast throws.
     */
    public static BottomSheetUserNotReachable newInstance(List<UserDetailModel> modelList) {
        BottomSheetUserNotReachable fragment = new BottomSheetUserNotReachable();
        Bundle args = new Bundle();
        args.putSerializable("data",(Serializable)modelList);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        mView = View.inflate(getContext(), R.layout.bottom_sheet_user_not_reachable, null);
        // Views must be found before listeners are set and before initData, which puts the adapter
        // on recyclerView.
        findViews();
        initListeners();
        dialog.setContentView(mView);
        initData();
        // Back presses and outside touches no longer close the sheet, so the buttons or the host
        // must dismiss it.
        setCancelable(false);
    }

    private void initListeners() {
        tvRedial.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    private void findViews() {
        tvRedial = mView.findViewById(R.id.tv_redial);
        tvCancel = mView.findViewById(R.id.tv_cancel);
        recyclerView = mView.findViewById(R.id.rv_not_reachable_users);
    }

    private void initData() {
        Bundle args = getArguments();
        // This is an unchecked cast of the list stored by newInstance, so the arguments must have
        // been set through it.
        List<UserDetailModel> itemList = (List<UserDetailModel>) args.getSerializable("data");
        for (UserDetailModel list : itemList) {
            userDetailList.add(list);
        }
        // Ids are rebuilt from userDetailList so that index i of both lists describes the same
        // user.
        userIdList.clear();
        for (int i = 0; i < userDetailList.size(); i++) {
            if (userIdList != null && userDetailList != null)
                userIdList.add(userDetailList.get(i).getUserId());
        }
        LinearLayoutManager llm = new LinearLayoutManager(MainApplication.mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        adapter = new NotReachableUserAdapter();
        recyclerView.setAdapter(adapter);
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_redial:
                if (listner != null) {
                    // The live userIdList is passed, not a copy, so a later updateUser changes the
                    // list the listener holds.
                    listner.onRedail(userIdList);
                }
                break;
            case R.id.tv_cancel:
                if (listner != null) {
                    listner.onRedailCancel(userIdList);
                }
                break;
        }
    }

    /**
     * Replaces both lists in step; for example, a list of two users leaves two rows and two ids.
     * adapter is created in initData, so this must not run before setupDialog.
     */
    public void updateUser(List<UserDetailModel> userModelList) {
        Timber.wtf("first"+userModelList.size());
        userDetailList.clear();
        userIdList.clear();
        for (int i = 0; i < userModelList.size(); i++) {
            Timber.wtf("second"+userModelList.size());
            userDetailList.add(userModelList.get(i));
            userIdList.add(userModelList.get(i).getUserId());
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Its two view fields are filled by the matching _ViewBinding class through ButterKnife.bind.
     */
    class NotReachableViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_user_thumb)
        ImageView ivUserThumb;
        @BindView(R.id.tv_user_name)
        TextView tvUserName;

        public NotReachableViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindItem(UserDetailModel userDetailModel) {
            tvUserName.setText(userDetailModel.getUserName());
            // The thumbnail is held as Base64 text and is decoded to a bitmap through Utility on
            // each bind.
            ivUserThumb.setImageBitmap(Utility.getBitmapFromBase64(userDetailModel.getUserThumb()));
        }
    }


    private class NotReachableUserAdapter extends RecyclerView.Adapter<NotReachableViewHolder> {

        NotReachableUserAdapter() {
        }

        @NonNull
        @Override
        public NotReachableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is inflated with the parent for its layout params but not attached, because
            // RecyclerView attaches rows itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_not_reachable_user, parent, false);
            return new NotReachableViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull NotReachableViewHolder holder, int position) {
            holder.bindItem(userDetailList.get(position));
        }

        @Override
        public int getItemCount() {
            return userDetailList.size();
        }
    }

    public void setListner(RedailListner listner) {
        this.listner = listner;
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after the host has saved its
     * state does not throw. An IllegalStateException from the transaction is logged to Crashlytics
     * and the sheet is then not shown.
     */
    @Override
    public void show(FragmentManager fm, String tag) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }catch (IllegalStateException e){
            Crashlytics.logException(e);
        }
    }

    public interface RedailListner {
        public void onRedail(List<String> userId);

        public void onRedailCancel(List<String> userIdList);

    }
}
