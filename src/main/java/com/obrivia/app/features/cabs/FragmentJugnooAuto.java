/*
 * Shows nearby autos as a horizontal list of cards, lets the user pick one, and opens the
 * booked-ride screen when a booking result arrives. Callers pass pickup and drop points to
 * setPickUpDrop, which asks JugnooRequestsPresenter for drivers. Replies come back through
 * onJugnooRideAvailabilityDataReceived, which refills the row list, and
 * onJugnooRideEstimateReceived, which writes a fare range into every row. The adapter and the
 * fragment share recyclerCabsAdapterDataList and the selection fields, and row clicks report
 * selection to the listener given to setmListener. onCreateView must run first, since it creates
 * the presenter, adapter and views the other methods use.
 */
package com.obrivia.app.features.cabs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrivia.app.R;
import com.obrivia.app.models.RecyclerCabsAdapterData;
import com.obrivia.app.models.jugnoo.fareestimation.FareEstimation;
import com.obrivia.app.models.jugnoo.finddriver.FindDriver;
import com.obrivia.app.models.jugnoo.ridebooking.RideBooking;
import com.obrivia.app.presenter.JugnooRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FragmentJugnooAuto extends Fragment implements JugnooRequestsPresenter.JugnooBookingTo, JugnooRequestsPresenter.JugnooPresenterToRecyclerCabsView {

    private static final String TAG = "FragmentJugnooAuto";
    View rootView;
    JugnooRequestsPresenter presenter;
    RecyclerCabsAdapter adapter;
    /**
     * Last non-null coordinates received by setPickUpDrop; a null argument leaves the earlier
     * value in place.
     */
    Double pickUpLatitude = null;
    Double pickUpLongitude = null;
    Double dropLatitude = null;
    Double dropLongitude = null;
    /**
     * Product id and display name of the most recently clicked row, set in the row click handler.
     */
    String selectedProductId = null;
    String selectedDisplayName = null;
    /**
     * Index of the highlighted row, or -1 when none is selected; bindItem greys every row whose
     * position differs from it.
     */
    int selectedPosition = -1;
    private RideBooking mRideBooking;
    private FragmentCabsTab.ToFragmentCabsTabsButtonColor mListener;
    /**
     * Position of the last clicked row, used by hideButton to rebind that row after the selection
     * is cleared.
     */
    private int mPosition = 0;
    /**
     * One list shared by reference with the adapter, so changing it here and calling a notify
     * method is how rows are updated.
     */
    private List<RecyclerCabsAdapterData> recyclerCabsAdapterDataList = new ArrayList<>();
    private ProgressBar progressBarJugnooBooking;
    private TextView textViewJugnooNoAuto;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recycler_cabs, container, false);
        ButterKnife.bind(this, rootView);
        // A horizontal layout manager makes the cards scroll sideways as a strip.
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager
                = new WrapContentLinearLayoutManager(getActivity());
        wrapContentLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(wrapContentLinearLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(true);
        adapter = new FragmentJugnooAuto.RecyclerCabsAdapter(recyclerCabsAdapterDataList);
        mRecyclerView.setAdapter(adapter);
        // The presenter is created only here, so setPickUpDrop and bookRide throw a
        // NullPointerException if called before the view exists.
        presenter = new JugnooRequestsPresenter();

        // Looked up by hand rather than bound, and keeps its layout visibility until a driver
        // result arrives.
        textViewJugnooNoAuto = (TextView) rootView.findViewById(R.id.textview_jugnoo_no_auto_msg);
        return rootView;
    }

    /**
     * Must be set before any row is clicked or hideButton is called, since both use it without a
     * null check.
     */
    public void setmListener(FragmentCabsTab.ToFragmentCabsTabsButtonColor mListener) {
        this.mListener = mListener;
    }



    public void setPickUpDrop(Double pickUpLatitude, Double pickUpLongitude, Double dropLatitude, Double dropLongitude) {

        if (pickUpLatitude != null) {
            this.pickUpLatitude = pickUpLatitude;
        }
        if (pickUpLongitude != null) {
            this.pickUpLongitude = pickUpLongitude;
        }
        if (dropLatitude != null) {
            this.dropLatitude = dropLatitude;
        }
        if (dropLongitude != null) {
            this.dropLongitude = dropLongitude;
        }

        // The request uses the arguments, not the stored fields, so it runs only when this call
        // itself carries a pickup point; a null drop value goes through String.valueOf and is sent
        // as the text "null".
        if (pickUpLatitude != null && pickUpLongitude != null) {
            presenter.getJugnooAutoDriverAvailabilityDataFromApi(FragmentJugnooAuto.this, String.valueOf(pickUpLatitude), String.valueOf(pickUpLongitude), String.valueOf(dropLatitude), String.valueOf(dropLongitude));

        }
    }

    public void bookRide(double latitude, double longitude, String productId, String displayName) {

        // The user token is sent with the Bearer prefix and only the coordinates go to the
        // presenter; the reply comes back through onBooking.
        presenter.getJugnooAutoRequestBookingDataFromApi("Bearer " + PreferenceUtils.getCurrentUserToken(""), FragmentJugnooAuto.this, String.valueOf(latitude), String.valueOf(longitude));


    }


    @Override
    public void onJugnooRideAvailabilityDataReceived(FindDriver findDriver) {
        Log.e(TAG, "onJugnooRideAvailabilityDataReceived: ");
        // A non-empty driver list hides the no-auto message and replaces the rows: extractData
        // clears the shared list before its result is added back, so addAll leaves one row per
        // driver.
        if (findDriver.getDrivers().size() != 0) {
            if (textViewJugnooNoAuto.getVisibility() == View.VISIBLE) {
                textViewJugnooNoAuto.setVisibility(View.GONE);
            }
            recyclerCabsAdapterDataList.addAll(extractData(findDriver));
            adapter.notifyDataSetChanged();
        } else {
            //no cabs available
            textViewJugnooNoAuto.setVisibility(View.VISIBLE);
            // With no drivers the message is shown and the list is left as it was.
            textViewJugnooNoAuto.setText(getResources().getString(R.string.no_auto_available_try_a_cab));
        }
    }

    @Override
    public void onJugnooRideEstimateReceived(FareEstimation fareEstimation) {
        // The same fare range goes into every row: for a minimum of 40 and a maximum of 60 each
        // base fare becomes "₹40-60", and each row is notified on its own so only that view
        // rebinds.
        for (int i = 0; i < recyclerCabsAdapterDataList.size(); i++) {
            recyclerCabsAdapterDataList.get(i).setBaseFare("₹" + fareEstimation.getFare().getMinFare() + "-" + fareEstimation.getFare().getMaxFare());
            adapter.notifyItemChanged(i);
        }

    }

    //send driver availability data to recycler array to show on cabs recyclerview;
    private List<RecyclerCabsAdapterData> extractData(FindDriver findDriver) {
        // Clearing here empties the list the adapter shows; the caller must add the returned rows
        // back, as onJugnooRideAvailabilityDataReceived does.
        recyclerCabsAdapterDataList.clear();
        List<RecyclerCabsAdapterData> recyclerCabsAdapterData = new ArrayList<>();
        for (int i = 0; i < findDriver.getDrivers().size(); i++) {
            RecyclerCabsAdapterData recyclerCabsAdapterData1 = new RecyclerCabsAdapterData();
            recyclerCabsAdapterData1.setApiType("jugnoo_api");
            recyclerCabsAdapterData1.setDisplayName("Auto");
            // split takes a regular expression, so the dot is quoted to split on a literal point;
            // a distance printed as 1234.56 becomes "1234", dropping the fraction without
            // rounding.
            recyclerCabsAdapterData1.setDriverDistance(String.valueOf(findDriver.getDrivers().get(i).getDriverDistance()).split(Pattern.quote("."))[0]);
            recyclerCabsAdapterData.add(recyclerCabsAdapterData1);
        }
        return recyclerCabsAdapterData;
    }

    public void sendBroadcastJugnoo(int engagementId) {
        // Sent through LocalBroadcastManager, so only receivers in this app process registered for
        // the engagementIdJugnoo action get the engagement id.
        Intent updateFragmentBooking = new Intent("engagementIdJugnoo");
        updateFragmentBooking.putExtra("engagementId", engagementId);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(updateFragmentBooking);
    }

    @Override
    public void onBooking(RideBooking rideBooking) {

        // The booking event is recorded before the null check, so it is logged even when the
        // response carries no ride.
        new SingletonCleverTap("Cab Booked", "JUGNOO");

        // Without a ride there is no engagement id or driver to show, so nothing else happens.
        if (rideBooking == null || rideBooking.getRide() == null) {
            return;
        }
        sendBroadcastJugnoo(rideBooking.getRide().getEngagementId());


        mRideBooking = rideBooking;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);
        RideBookedFragment rideBookedFragment = new RideBookedFragment();
        // The engagement id is stored in preferences as text and also passed as ride_id to the
        // booked-ride screen.
        PreferenceUtils.setJugnooEstimateId(String.valueOf(rideBooking.getRide().getEngagementId()));
        Bundle bundle = new Bundle();
        bundle.putSerializable("from", "jugnoo_tag");
        bundle.putString("driver_name", rideBooking.getRide().getDriverName());
        bundle.putString("driver_phone", rideBooking.getRide().getDriverPhone());
        bundle.putString("cab_number", rideBooking.getRide().getDriverCarNo());
        bundle.putString("cab_type", "Auto");
        bundle.putString("driver_image", rideBooking.getRide().getDriverImage());
        bundle.putDouble("driver_rating", rideBooking.getRide().getDriverRating());
        bundle.putString("ride_id", String.valueOf(rideBooking.getRide().getEngagementId()));
        rideBookedFragment.setArguments(bundle);
        // The booked-ride screen is added over the frame_action container and put on the back
        // stack, so back returns here; commitAllowingStateLoss lets the commit go ahead even after
        // the activity has saved its state, at the cost that the transaction may not be restored.
        ft.add(R.id.frame_action, rideBookedFragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public void hideButton(boolean value) {
        // Tells the listener the new state, then clears the local selection and rebinds the last
        // clicked row so bindItem greys it.
        mListener.isAnyGotSelected(value);
        mListener.showSharePanel(value);
        selectedPosition = -1;
        adapter.notifyItemChanged(mPosition);
    }

    /**
     * Holds one cab card; its text lists are rebuilt from the current data each time a row is
     * bound.
     */
    class CabsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Prefix put before every fare in extractData.
         */
        public static final String RUPEE_UNICODE = "₹";


        @BindView(R.id.cab_category)
        TextView mTextViewCabCategory;

        @BindView(R.id.cab_rate)
        TextView mTextViewCabRate;

        @BindView(R.id.cab_eta)
        TextView mTextViewCabEta;

        @BindView(R.id.cab_brand)
        ImageView mCabBrandImage;

        @BindView(R.id.cab_shadow)
        View mViewCabShadow;

        @BindView(R.id.wrapper)
        View mView;

        @BindView(R.id.cab_eta_unit)
        TextView mViewCabEtaUnit;


        /**
         * Built in extractData from a data list; displayNames and fares get one entry per row, and
         * bindItem reads them by adapter position.
         */
        List<String> displayNames;
        List<String> fares;
        List<String> etaValues;
        List<String> etaUnits;

        /**
         * Provide a reference to the views for each data item
         * Complex data items may need more than one view per item, and
         * you provide access to all the views for a data item in a view holder
         *
         * @param view View of the recycler view we created in [RecyclerView.Adapter.onCreateViewHolder] function
         */
        public CabsViewHolder(View view, List<RecyclerCabsAdapterData> rideAvailabilityData) {
            super(view);

            ButterKnife.bind(this, view);

            mView.setOnClickListener(this);

            Log.i(TAG, "CabsViewHolder: " + (rideAvailabilityData == null));
            // With a null list the text lists stay unset until bindItem rebuilds them.
            if (rideAvailabilityData != null) {
                extractData(rideAvailabilityData);
            }

        }

        private void extractData(List<RecyclerCabsAdapterData> rideAvailabilityData) {

            Log.i(TAG, "extractData: " + rideAvailabilityData.size());

            displayNames = new ArrayList<>();
            fares = new ArrayList<>();
            etaValues = new ArrayList<>();
            etaUnits = new ArrayList<>();

            for (int i = 0; i < rideAvailabilityData.size(); i++) {
                RecyclerCabsAdapterData rideAvailability = rideAvailabilityData.get(i);   // Outer loop object

                displayNames.add(rideAvailability.getDisplayName());
                // An eta of -1 shows "NA"; otherwise the value shown is the driver distance in
                // metres.
                if (rideAvailability.getEta() == -1) {
                    etaValues.add("NA");
                } else {
                    try {
                        // Distances over 999 metres are shown in kilometres: 1500 gives 1500 /
                        // 1000.0 = 1.5, shown as "1.5" kms, while 850 stays "850" meters.
                        if (Integer.parseInt(rideAvailability.getDriverDistance()) > 999) {
                            etaValues.add(String.valueOf("" + (float) Integer.parseInt(rideAvailability.getDriverDistance()) / 1000.0));
                            etaUnits.add("kms");
                        } else {
                            etaValues.add(String.valueOf(rideAvailability.getDriverDistance()));
                            etaUnits.add("meters");
                        }
                    } catch (NumberFormatException e) {
                        etaValues.add("");
                        etaUnits.add("");
                        e.printStackTrace();
                    }
                }

                fares.add(RUPEE_UNICODE + " " + rideAvailability.getBaseFare());
            }
        }

        public void bindItem(final int position) {
            // The lists are rebuilt from the fragment's whole shared list on every bind, then the
            // entry at this position is read, so the position must lie within that list.
            extractData(recyclerCabsAdapterDataList);
            mTextViewCabCategory.setText(displayNames.get(position));
            mTextViewCabRate.setText(Html.fromHtml(fares.get(position)));
            mTextViewCabEta.setText(Html.fromHtml(etaValues.get(position)));
            mCabBrandImage.setImageResource(R.drawable.ic_auto);
            mViewCabEtaUnit.setVisibility(View.VISIBLE);
            mViewCabEtaUnit.setText(Html.fromHtml(etaUnits.get(position)));
            // Only rows other than the selected one are restyled here; the selected row's colours
            // and animations are applied in the click handler in onBindViewHolder.
            if (position != selectedPosition) {
                mCabBrandImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey));
                mTextViewCabRate.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
                mTextViewCabCategory.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
                mViewCabShadow.setVisibility(View.INVISIBLE);
                mTextViewCabEta.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
                mViewCabEtaUnit.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
            }
        }

        /**
         * Row clicks are handled by the listener set in onBindViewHolder, which replaces this one
         * on the same view.
         */
        @Override
        public void onClick(View v) {
        }

        /**
         * Reads the category, rate and eta text a row view currently shows into a bundle under the
         * keys Category, Rate and Eta.
         */
        private Bundle getDataFromView(View view) {

            Bundle bundle = new Bundle();
            TextView textView = (TextView) view.findViewById(R.id.cab_category);
            bundle.putString("Category", String.valueOf(textView.getText()));

            textView = (TextView) view.findViewById(R.id.cab_rate);
            bundle.putString("Rate", String.valueOf(textView.getText()));


            textView = (TextView) view.findViewById(R.id.cab_eta);
            bundle.putString("Eta", String.valueOf(textView.getText()));
            return bundle;
        }
    }

    class RecyclerCabsAdapter extends RecyclerView.Adapter<CabsViewHolder> {

        /**
         * The fragment's shared list, held by reference, so rows added or cleared there show here
         * after a notify call.
         */
        private List<RecyclerCabsAdapterData> mRideAvailabilityData;

        /**
         * Initialize the dataset of the Adapter.
         *
         * @param mRideAvailabilityData List of [RecyclerCabsAdapterData] models containing data about cab availability
         */
        public RecyclerCabsAdapter(List<RecyclerCabsAdapterData> mRideAvailabilityData) {
            this.mRideAvailabilityData = mRideAvailabilityData;
        }

        /**
         * To add in previous data (List<[RecyclerCabsAdapterData]>)
         *
         * @param mRideAvailability List of [RecyclerCabsAdapterData] models containing data about cab availability
         */
        public void addData(List<RecyclerCabsAdapterData> mRideAvailability) {
            // Appends to the shared list rather than replacing it, then redraws every row.
            mRideAvailabilityData.addAll(mRideAvailability);
            notifyDataSetChanged();
        }

        /**
         * Create new views (invoked by the layout manager)
         */
        @Override
        public CabsViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_cab_nearby_2, parent, false);
            return new CabsViewHolder(view, mRideAvailabilityData);
        }

        /**
         * Replace the contents of a view (invoked by the layout manager)
         */
        @Override
        public void onBindViewHolder(final CabsViewHolder holder, final int position) {
            // Get element from your dataset at this position and replace the
            // contents of the view with that element
            holder.bindItem(position);
            // The position captured here is what the click handler below uses on every click until
            // this row is bound again.
            final int adapterPosition = holder.getAdapterPosition();
            holder.bindItem(adapterPosition);
            // Replaces the rate text set by bindItem with the row's base fare as stored, so after
            // an estimate a row reads like "₹40-60".
            holder.mTextViewCabRate.setText(mRideAvailabilityData.get(holder.getAdapterPosition()).getBaseFare());
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedDisplayName = mRideAvailabilityData.get(adapterPosition)
                            .getDisplayName();
                    selectedProductId = mRideAvailabilityData.get(adapterPosition).getProductId();
                    mPosition = adapterPosition;
                    // Clicking the selected row again deselects it: the row rebinds grey and the
                    // listener is told nothing is selected.
                    if (selectedPosition == adapterPosition) {
                        selectedPosition = -1;
                        notifyItemChanged(adapterPosition);
                        mListener.isAnyGotSelected(false);
                        mListener.showSharePanel(false);
                    } else {
                        //Apply when item is selected from recycler
                        holder.mCabBrandImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.theme));
                        holder.mCabBrandImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.lift_up));
                        holder.mViewCabShadow.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_x_up));
                        holder.mTextViewCabCategory.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        holder.mTextViewCabEta.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        holder.mTextViewCabRate.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        holder.mViewCabEtaUnit.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        mListener.isAnyGotSelected(true);
                        // The previous selection is notified before selectedPosition changes, so
                        // that row rebinds as unselected; with row 0 selected and row 2 clicked,
                        // row 0 turns grey and row 2 keeps the highlight set just above.
                        notifyItemChanged(selectedPosition);
                        selectedPosition = adapterPosition;
                    }
                }
            });
        }

        /**
         * Returns the size(number of items) of mRideAvailabilityData (array list)
         *
         * @return mRideAvailabilityData(array list) size in int
         */
        @Override
        public int getItemCount() {
            return mRideAvailabilityData.size();
        }

    }


}
