/*
 * Inflates the same fragment_groupon layout that FragmentGroupon uses and binds only its
 * recycler_featured list through ButterKnife. It also keeps a reference to the ActivityDiscover
 * host it is attached to. No adapter is set on the list in the code shown here.
 */
package com.obrivia.app.features.groupon;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrivia.app.R;
import com.obrivia.app.features.discover.ActivityDiscover;

public class FragmentGrouponFeatured extends Fragment {

    private static final String TAG = "FragmentDealFeatured";

    ActivityDiscover discoverActivity;
    private View mView;

    @BindView(R.id.recycler_featured)
    RecyclerView featuredRecycler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any host other than ActivityDiscover throws ClassCastException here.
        discoverActivity = (ActivityDiscover) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_groupon, container, false);
        // Fills featuredRecycler through FragmentGrouponFeatured_ViewBinding. This fails at once
        // if the layout has no RecyclerView with that id.
        ButterKnife.bind(this, mView);
        return mView;
    }

    class RecyclerFeaturedAdapter extends RecyclerView.Adapter<RecyclerFeaturedAdapter.FeaturedViewHolder> {

        @Override
        public FeaturedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindViewHolder(FeaturedViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 0;
        }

        class FeaturedViewHolder extends RecyclerView.ViewHolder {
            public FeaturedViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
