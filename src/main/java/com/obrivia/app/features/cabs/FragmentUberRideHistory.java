/*
 * Lists past rides passed to the fragment as a serializable "history" argument, or shows an
 * empty-list message when there are none. The adapter inflates one of two item layouts by view
 * type, and each holder looks up its four text views once and fills them from a YourRidesData when
 * bound.
 */
package com.obrivia.app.features.cabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentUberRideHistory extends Fragment {
    private static final int TYPE_ONGOING = 1;

    private List<YourRidesData> ridesDatas = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_rides, container, false);
        // The fragment needs arguments holding a non-null list under "history"; without one, the
        // size check below throws. The cast is unchecked, so the element type is not verified
        // here.
        ridesDatas = (List<YourRidesData>) getArguments().getSerializable("history");
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        TextView emptyTextView = (TextView) view.findViewById(R.id.textview_empty_list_msg);
        // With no rides, no adapter is set and the empty message is shown instead.
        if (ridesDatas.size() != 0) {
            // The layout manager is given the application context kept in MainApplication.
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(MainApplication.mContext));
            recyclerView.setAdapter(new RecyclerRideAdapter(ridesDatas));
        }else {
            emptyTextView.setVisibility(View.VISIBLE);
            emptyTextView.setText("No history available!!");
        }
        return view;
    }


    /**
     * Holder for the item_your_rides layout; it finds its views once so that binding only sets
     * text.
     */
    class RideViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView rideDetailsView;
        TextView startPointView;
        TextView endPointView;

        RideViewHolder(View itemView) {
            super(itemView);
            Log.e(">> n reideView holder", "----");
            timeView = (TextView) itemView.findViewById(R.id.txt_ride_time);
            rideDetailsView = (TextView) itemView.findViewById(R.id.txt_ride_details);
            startPointView = (TextView) itemView.findViewById(R.id.txt_starting_point);
            endPointView = (TextView) itemView.findViewById(R.id.txt_ending_point);

        }

        /**
         * Reads YourRidesData's private fields directly, which Java allows because both are nested
         * in the same outer class.
         */
        public void bindItem(YourRidesData yourRidesData) {

            Log.e(">> n binditem ", "----");
            rideDetailsView.setText(yourRidesData.rideDetails);
            timeView.setText(yourRidesData.time);
            startPointView.setText(yourRidesData.startAddress);
            endPointView.setText(yourRidesData.endAddress);

        }
    }
    public class RecyclerRideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<YourRidesData> rides;

        public RecyclerRideAdapter(List<YourRidesData> rides) {
            this.rides = rides;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Only view type TYPE_ONGOING gets the cancel layout. The adapter does not override
            // getItemViewType, whose default is 0, so items get RideViewHolder.
            if (viewType == TYPE_ONGOING) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ride_cancel, parent, false);
                return new CancelViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_your_rides, parent, false);
                return new RideViewHolder(view);
            }
        }

        /**
         * The cast requires every holder to be a RideViewHolder, which holds while
         * onCreateViewHolder only builds that type.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((RideViewHolder) holder).bindItem(rides.get(position));
        }


        /**
         * The count is read from the fragment's ridesDatas, the same list passed to this adapter
         * in onCreateView, so the two agree while that field is not reassigned.
         */
        @Override
        public int getItemCount() {
            return ridesDatas.size();
        }
    }
    /**
     * Holder for the item_ride_cancel layout, with the same four text views as RideViewHolder; its
     * ride details come through the getter.
     */
    class CancelViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView rideDetailsView;
        TextView startPointView;
        TextView endPointView;

        CancelViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.txt_ride_time);
            rideDetailsView = (TextView) itemView.findViewById(R.id.txt_ride_details);
            startPointView = (TextView) itemView.findViewById(R.id.txt_starting_point);
            endPointView = (TextView) itemView.findViewById(R.id.txt_ending_point);

        }

        public void bindItem(YourRidesData yourRidesData) {

            rideDetailsView.setText(yourRidesData.getRideDetails());
            timeView.setText(yourRidesData.time);
            startPointView.setText(yourRidesData.startAddress);
            endPointView.setText(yourRidesData.endAddress);
        }
    }
    /**
     * Plain data holder for one ride row; only time, details and the two addresses are shown by
     * the holders.
     */
    private class YourRidesData {
        private String rideType;
        private String time;

        public String getBookingId() {
            return bookingId;
        }

        public void setBookingId(String bookingId) {
            this.bookingId = bookingId;
        }

        public String getBookingStatus() {
            return bookingStatus;
        }

        public void setBookingStatus(String bookingStatus) {
            this.bookingStatus = bookingStatus;
        }

        private String bookingId;
        private String bookingStatus;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getRideType() {
            return rideType;
        }

        public void setRideType(String rideType) {
            this.rideType = rideType;
        }

        public String getStartAddress() {
            return startAddress;
        }

        public void setStartAddress(String startAddress) {
            this.startAddress = startAddress;
        }

        public String getEndAddress() {
            return endAddress;
        }

        public void setEndAddress(String endAddress) {
            this.endAddress = endAddress;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        private String startAddress;
        private String endAddress;
        private String money;

        public String getRideDetails() {
            return rideDetails;
        }

        public void setRideDetails(String rideDetails) {
            this.rideDetails = rideDetails;
        }

        private String rideDetails;

    }
}
