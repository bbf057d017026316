/*
 * Shows cab products in a horizontal list, lets the user pick one, and drives booking and ride
 * tracking through a presenter. setPickUpDrop asks the presenter for products, and the
 * availability callback rebuilds the shared cabs list. The later price and time callbacks patch
 * fares, surge multipliers and ETAs into the same entries, matched by product id. A row click
 * records the selected product and may open a surge notice; the booking method then checks the
 * locations and the selection before opening the booking form. getRideDetails polls for the booked
 * ride and, once details arrive, stores them and opens the ride screen.
 */
package com.obrivia.app.features.cabs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.RecyclerCabsAdapterData;
import com.obrivia.app.models.cabridebookingcareem.CareemPriceEstimate;
import com.obrivia.app.models.cabridebookingcareem.CareemPriceEstimateAvailabilityData;
import com.obrivia.app.models.cabridebookingcareem.CareemProductEstimate;
import com.obrivia.app.models.cabridebookingcareem.CareemRideAvailabilityData;
import com.obrivia.app.models.cabridebookingcareem.CareemTimeEstimateAvailabilityData;
import com.obrivia.app.models.cabridebookingcareem.CareemTrackRideDetails;
import com.obrivia.app.models.jugnoo.ridebooking.RideBooking;
import com.obrivia.app.presenter.CareemRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Fragment} that lists Careem cab products horizontally and handles booking and ride tracking.
 */

public class FragmentCareemCabs extends Fragment implements CareemRequestsPresenter.CareemPresenterToCareemCabsView, CareemRequestsPresenter.CareemPresenterTrackRide {

    View rootView;

    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    RecyclerCabsAdapter adapter;
    private TextView textViewCareemNoCabs;

    /**
     * Set by the host through setProgressListener; the callbacks dereference it without a null
     * check, so it must be set before any request starts.
     */
    public FragmentCabsTab.ToFragmentCabsTabsProgress progressListener;
    CareemRequestsPresenter presenter;

    Double pickupLatitudeCache = null;
    Double pickupLongitudeCache = null;
    Double dropLatitudeCache = null;
    Double dropLongitudeCache = null;
    String selectedProductId = null;
    String selectedDisplayName = null;
    /**
     * Adapter position of the highlighted row, or -1 when no row is selected; bindItem greys every
     * row except this one.
     */
    int selectedIndex = -1;
    private List<RecyclerCabsAdapterData> recyclerCabsAdapterDataList = new ArrayList<>();
    private static final String TAG = "FragmentCareemCabs";
    Double pickUpLatitude = null;
    Double pickUpLongitude = null;
    Double dropLatitude = null;
    Double dropLongitude = null;
    /**
     * The one list behind the adapter: extractData replaces its contents, the price and time
     * callbacks edit its entries in place, and getItemCount reads its size.
     */
    List<RecyclerCabsAdapterData> cabs = new ArrayList<>();
    private FragmentCabsTab.ToFragmentCabsTabsButtonColor mListener;
    private RideBooking mRideBooking;
    /**
     * Last clicked position, kept so hideButton can redraw that row after clearing the selection.
     */
    private int mPosition;
    private final String  UPCOMING= "UPCOMING";
    /**
     * Milliseconds that getRideDetails waits before its first tracking request.
     */
    private final int TRACK_DELAY=10000;
    /**
     * Static, so every instance shares one value; each row click resets it to null and sets it
     * again only for a row that has a surge value.
     */
    public static String careemSurchargeToken = null;

    public FragmentCareemCabs() {
        // required empty constructor
    }


    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                                 @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recycler_cabs, container, false);
        // Must run before mRecyclerView is used, because the binding is what fills that field.
        ButterKnife.bind(this, rootView);
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        wrapContentLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(wrapContentLinearLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(true);
        adapter = new RecyclerCabsAdapter();
        mRecyclerView.setAdapter(adapter);

        // The presenter exists only from this point, so setPickUpDrop and the tracking calls need
        // onCreateView to have run first.
        presenter = new com.obrivia.app.presenter.CareemRequestsPresenter();

        textViewCareemNoCabs = (TextView) rootView.findViewById(R.id.textview_jugnoo_no_auto_msg);

        return rootView;
    }

    /**
     * Sets the callback used to tell the parent tabs about cab selection.
     *
     * @param listener the listener to notify
     */
    public void setmListener(FragmentCabsTab.ToFragmentCabsTabsButtonColor listener) {
        mListener = listener;
    }


    @Override
    public void onRideAvailabilityDataReceived(CareemRideAvailabilityData careemRideAvailabilityData) {
        // Entries created here start with no ETA and no surge until the time and price callbacks
        // fill them in.
        extractData(careemRideAvailabilityData);
    }

    @Override
    public void onErrorRideDataReceived() {
        progressListener.setVisibility(View.GONE);
    }

    @Override
    public void onPriceAvailabilityDataReceived(CareemPriceEstimateAvailabilityData careemPriceEstimateAvailabilityData) {

        // Each estimate is matched to list entries by comparing its product id, as a string, with
        // the stored id; an estimate with no matching entry changes nothing, and a null or empty
        // list skips the refresh.
        if(careemPriceEstimateAvailabilityData!=null && careemPriceEstimateAvailabilityData.getPriceEstimateList()!=null
                && careemPriceEstimateAvailabilityData.getPriceEstimateList().size()>0){
            for(CareemPriceEstimate priceEstimate : careemPriceEstimateAvailabilityData.getPriceEstimateList()){
                for (int i=0;i<cabs.size();i++) {
                    if(String.valueOf(priceEstimate.getProductId()).equals(cabs.get(i).getProductId())){
                        // The estimate text replaces the "currency base" fare that extractData
                        // set.
                        if(priceEstimate.getPriceEstimate()!=null) cabs.get(i).setBaseFare(priceEstimate.getPriceEstimate().getEstimate());
                        if(priceEstimate.getPriceEstimate()!=null && priceEstimate.getPriceEstimate().getSurge()!=null) {
                            // The multiplier is stored as text, and the row click parses it back
                            // with Float.parseFloat to build the surge notice.
                            cabs.get(i).setSurchargeValue(String.valueOf(priceEstimate.getPriceEstimate().getSurge().getMultiplier()));
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onErrorTimeDataReceived() {
        progressListener.setVisibility(View.GONE);
    }

    @Override
    public void onErrorPriceDataReceived() {
        progressListener.setVisibility(View.GONE);
    }

    @Override
    public void onTimeAvailabilityDataReceived(CareemTimeEstimateAvailabilityData careemTimeEstimateAvailabilityData) {
        // Progress is hidden on any time result, whether or not it holds products.
        progressListener.setVisibility(View.GONE);

        if(careemTimeEstimateAvailabilityData!=null && careemTimeEstimateAvailabilityData.getCareemProductList()!=null
                && careemTimeEstimateAvailabilityData.getCareemProductList().size()>0){
            for(CareemProductEstimate productEstimate : careemTimeEstimateAvailabilityData.getCareemProductList()){
                for (int i=0;i<cabs.size();i++) {
                    if(String.valueOf(productEstimate.getProductId()).equals(cabs.get(i).getProductId())){
                        // Integer division by 60 gives the whole number shown with the " min"
                        // suffix, e.g. 150 becomes 2 and 59 becomes 0.
                        int eta = productEstimate.getEta()/60;
                        cabs.get(i).setEta(eta);
                    }
                }
            }
            adapter.notifyDataSetChanged();

        }
    }

    private void extractData(CareemRideAvailabilityData careemRideAvailabilityData) {


        // Clearing before refilling keeps products from an earlier location out of the list.
        cabs.clear();

        for (int i = 0; i < careemRideAvailabilityData.getCareemProductList().size(); i++) {
            RecyclerCabsAdapterData recyclerCabsAdapterData = new RecyclerCabsAdapterData();
            recyclerCabsAdapterData.setProductId(String.valueOf(careemRideAvailabilityData.getCareemProductList().get(i).getProductId()));
            recyclerCabsAdapterData.setApiType("Careem");
            recyclerCabsAdapterData.setDisplayName(careemRideAvailabilityData.getCareemProductList().get(i).getDisplayName());
            // Fare text is the currency code and the base price joined by a space, e.g. code "USD"
            // and base 10 give "USD 10".
            recyclerCabsAdapterData.setBaseFare(careemRideAvailabilityData.getCareemProductList().get(i).getPriceDetails().getCurrencyCode()+" "+careemRideAvailabilityData.getCareemProductList().get(i).getPriceDetails().getBaseNow());
            // -1 marks an unknown ETA, which the row shows as "NA" until the time callback
            // replaces it.
            recyclerCabsAdapterData.setEta(-1);
            // A null surcharge means a click on this row opens no surge notice.
            recyclerCabsAdapterData.setSurchargeValue(null);
            cabs.add(recyclerCabsAdapterData);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Null arguments keep the previously stored value, so a caller can update only the pickup or
     * only the drop; a request goes out only once both pickup coordinates are known.
     */
    public void setPickUpDrop(Double pickUpLatitude, Double pickUpLongitude, Double dropLatitude, Double dropLongitude) {

        if(pickUpLatitude!=null){
            this.pickUpLatitude=pickUpLatitude;
        }
        if(pickUpLongitude!=null){
            this.pickUpLongitude=pickUpLongitude;
        }
        if(dropLatitude!=null){
            this.dropLatitude=dropLatitude;
        }
        if(dropLongitude!=null){
            this.dropLongitude=dropLongitude;
        }


        if(this.pickUpLatitude!=null && this.pickUpLongitude!=null){


            progressListener.setVisibility(View.VISIBLE);

            // The request uses the stored fields, not the arguments as passed; String.valueOf
            // turns a drop that is still null into "null".
            presenter.getCareemRideAvailabilityDataFromApi(this, String.valueOf(this.pickUpLatitude),String.valueOf(this.pickUpLongitude),
                    String.valueOf(this.dropLatitude), String.valueOf(this.dropLongitude));
        }

    }

    /**
     * Sets the listener that shows or hides the progress indicator.
     */
    public void setProgressListener(FragmentCabsTab.ToFragmentCabsTabsProgress progressListenerFromActivity) {
        this.progressListener = progressListenerFromActivity;
    }


    /**
     * Unlike setPickUpDrop, this overwrites all four stored coordinates, nulls included, so a
     * later list refresh also uses these values.
     */
    public void careemRideBooking(Double pickUpLat, Double pickUpLng, Double dropLat, Double dropLng){
        pickUpLatitude = pickUpLat;
        pickUpLongitude = pickUpLng;
        dropLatitude = dropLat;
        dropLongitude = dropLng;

        // A drop coordinate of exactly 0.0 counts as missing, which matches the 0.0 the row click
        // passes for an unset drop. The locations are checked before the product selection, and
        // this branch leaves the progress indicator as it was.
        if((pickUpLatitude == null)
                || (pickUpLongitude == null)
                || (dropLatitude == null || dropLatitude == 0.0)
                || (dropLongitude == null || dropLongitude == 0.0)){
            Log.e(TAG,"bookCab: Something is null");
               Toast.makeText(getContext(), getContext().getString(R.string.where_are_we_going_again_enter_location), Toast.LENGTH_SHORT).show();

        } else if(selectedProductId == null){
            progressListener.setVisibility(View.GONE);

            Toast.makeText(getContext(), getString(R.string.select_the_cab_first), Toast.LENGTH_SHORT).show();
        }else {
            progressListener.setVisibility(View.VISIBLE);
            // The form is built only while the activity is alive; if the activity is finishing,
            // the progress indicator stays visible.
            if(getActivity()!=null && !getActivity().isFinishing()) {
              // parseInt expects the selected id to be the decimal text that extractData stored,
              // and the form receives this fragment back as its callback.
              new  DialogCareemBookingForm(getActivity(), pickUpLatitude, pickUpLongitude, dropLatitude, dropLongitude, Integer.parseInt(selectedProductId), this);
            }
        }

    }


    /**
     * Clears the highlight and passes the given status to the parent tabs for both the selection
     * state and the share panel; redrawing mPosition lets bindItem grey that row again.
     */
    public void hideButton(boolean status) {
        mListener.isAnyGotSelected(status);
        mListener.showSharePanel(status);
        selectedIndex = -1;
        adapter.notifyItemChanged(mPosition);
    }

    public void getRideDetails() {
        Toast.makeText(getActivity(), getString(R.string.ride_details_are_on_their_way), Toast.LENGTH_LONG).show();
        progressListener.setVisibility(View.VISIBLE);
        // The first tracking request is posted on the calling thread's looper after TRACK_DELAY
        // (10 s); its reply arrives in onSuccessTrackRide or onErrorTrackRide.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.getCareemTrackRideFromApi(FragmentCareemCabs.this);
            }
        },TRACK_DELAY);
    }

    @Override
    public void onSuccessTrackRide(CareemTrackRideDetails careemTrackRideDetails) {
        // A null reply counts as "not ready": progress stays visible and the request is posted
        // again after 2 s, and this repeats for as long as the replies stay null.
        if (careemTrackRideDetails != null){
            progressListener.setVisibility(View.GONE);
            // Code 401 only shows the reply's message; nothing is stored and no screen opens.
            if (careemTrackRideDetails.getCode()==401){
                showAlertDialogBox(careemTrackRideDetails.getMessage());
            }else {
                // The details are saved as JSON before the activity check, so they are stored even
                // when no screen can open.
                PreferenceUtils.setCareemCabDetails(new Gson().toJson(careemTrackRideDetails, CareemTrackRideDetails.class));

                if (getActivity() == null) return;
                FragmentTransaction FT_action = getActivity().getSupportFragmentManager().beginTransaction();
                FT_action.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);

                Fragment fragment = new RideBookedFragment();

                Bundle bundle = new Bundle();
                bundle.putSerializable("bookingData",careemTrackRideDetails);
                bundle.putString("from","careem_tag");
                fragment.setArguments(bundle);
                FT_action.add(R.id.frame_action, fragment);
                FT_action.addToBackStack(null);
                // commitAllowingStateLoss lets the transaction go through after the activity has
                // saved its state, where commit would throw.
                FT_action.commitAllowingStateLoss();
            }
        } else{
            // no details yet: ask again shortly
            progressListener.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.getCareemTrackRideFromApi(FragmentCareemCabs.this);
                }
            },2000);

        }

    }

    @Override
    public void onErrorTrackRide() {
        progressListener.setVisibility(View.GONE);
        // The application context is used here, so the toast still shows when this fragment is
        // detached.
        Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.something_went_wrong_msg));

    }

    public void showAlertDialogBox(String msg){
        // Skips the dialog when the fragment is detached, since the builder needs an activity.
        if (getActivity()!= null) {
            new AlertDialog.Builder(getActivity()).setMessage(msg).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            }).create().show();
        }
    }

    /**
     * The binding fills this row holder's fields in its constructor. The holder registers itself
     * as the wrapper's click listener, but onBindViewHolder replaces that listener for every bound
     * row.
     */
    class CabsViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        List<String> displayNames;
        List<String> baseFares;
        List<String> etas;

        @BindView(R.id.wrapper) View mView;
        @BindView(R.id.cab_category) TextView mTextViewCabCategory;
        @BindView(R.id.cab_rate) TextView mTextViewCabRate;
        @BindView(R.id.cab_eta) TextView mTextViewCabEta;
        @BindView(R.id.cab_brand) ImageView mCabBrandImage;
        @BindView(R.id.cab_shadow) View mViewCabShadow;
        @BindView(R.id.cab_eta_unit) TextView mViewCabEtaUnit;

        public CabsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }

        private Bundle getDataFromView(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("Category", String.valueOf(((TextView)view.findViewById(R.id.cab_category)).getText()));
            bundle.putString("Rate", String.valueOf(((TextView)view.findViewById(R.id.cab_rate)).getText()));
            bundle.putString("Eta", String.valueOf(((TextView)view.findViewById(R.id.cab_eta)).getText()));
            return bundle;
        }

        /**
         * Rebuilds the three display lists from the whole cabs list on every call, so index i of
         * each list matches entry i of cabs, e.g. an ETA of 4 becomes "4 min".
         */
        private void extractData(List<RecyclerCabsAdapterData> cabs) {
            displayNames = new ArrayList<>();
            baseFares = new ArrayList<>();
            etas = new ArrayList<>();

            for(int i=0; i<cabs.size(); i++) {
                RecyclerCabsAdapterData recyclerCabsAdapterData = cabs.get(i);
                displayNames.add(recyclerCabsAdapterData.getDisplayName());
                if(recyclerCabsAdapterData.getEta()==-1){
                    etas.add("NA");
                } else {
                    etas.add(String.valueOf(+recyclerCabsAdapterData.getEta())+" min");
                }
                baseFares.add(recyclerCabsAdapterData.getBaseFare());
            }
        }

        /**
         * Reads the display lists by position, so the position must lie within cabs; fare and ETA
         * strings go through Html.fromHtml, so any markup in them is rendered. Only unselected
         * rows are reset to grey, and the selected row keeps the colours the click handler gave
         * it.
         */
        public void bindItem(int position) {
            Log.i(TAG, "CabsViewHolder: "+(cabs ==null));
            if(cabs !=null)
                extractData(cabs);
            mTextViewCabCategory.setText(displayNames.get(position));
            if(baseFares.get(position) !=null)
                mTextViewCabRate.setText(Html.fromHtml(baseFares.get(position)));
            if(etas.get(position) !=null)
                mTextViewCabEta.setText(Html.fromHtml(etas.get(position)));

            // Every row gets the same image, and only its tint changes with the selection.
            mCabBrandImage.setImageResource(R.drawable.ic_lux_ola);

            if(position!= selectedIndex) {
                mCabBrandImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey));
                mTextViewCabRate.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
                mTextViewCabCategory.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
                mViewCabShadow.setVisibility(View.INVISIBLE);
                mTextViewCabEta.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
            }
        }
    }

    class RecyclerCabsAdapter extends RecyclerView.Adapter<CabsViewHolder> {

        @Override
        public CabsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.card_cab_nearby_2, parent, false);
            viewHolder = new CabsViewHolder(view);

            return (CabsViewHolder) viewHolder;
        }

        @Override
        public void onBindViewHolder(CabsViewHolder holder, int position) {
            CabsViewHolder cabsViewHolder = holder;
            cabsViewHolder.bindItem(position);
            // The position is captured at bind time, and the click listener below keeps using this
            // value until the row is bound again.
            final int finalPosition = holder.getAdapterPosition();
            cabsViewHolder.bindItem(finalPosition);

            // Replaces the Html-rendered fare from bindItem with the raw fare text.
            cabsViewHolder.mTextViewCabRate.setText(cabs.get(holder.getAdapterPosition()).getBaseFare());

            cabsViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectedDisplayName = cabs.get(finalPosition).getDisplayName();
                    selectedProductId = cabs.get(finalPosition).getProductId();


                    mPosition = finalPosition;


                    careemSurchargeToken = null;

                    // Clicking the selected row again deselects it and tells the parent that no
                    // cab is chosen, while selectedProductId and the display name keep this row's
                    // values.
                    if(selectedIndex == finalPosition){
                        selectedIndex = -1;
                        notifyItemChanged(finalPosition);
                        mListener.isAnyGotSelected(false);
                        mListener.showSharePanel(false);
                    } else {
                        if(selectedIndex != finalPosition &&
                                cabs.get(holder.getAdapterPosition()).getSurchargeValue()!=null) {
                            float surgeFactor = Float.parseFloat(cabs.get(finalPosition).getSurchargeValue());

                            careemSurchargeToken = cabs.get(finalPosition).getCareemSurchargeToken();

                            if(getActivity()!=null && !getActivity().isFinishing()){
                                // A drop not set yet goes to the surge notice as 0.0, 0.0, which
                                // careemRideBooking reads as "not set".
                                new DialogSurchargeCabs(getActivity(), surgeFactor, FragmentCareemCabs.this
                                        ,new LatLng(pickUpLatitude, pickUpLongitude),
                                        new LatLng(dropLatitude != null ? dropLatitude : 0.0, dropLongitude != null ? dropLongitude : 0.0),false);

                            }


                        }

                        // The highlight is applied to this holder directly rather than through a
                        // rebind: the image is tinted and lifted, the shadow widens, and the texts
                        // turn black.
                        cabsViewHolder.mCabBrandImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.theme));

                        Animation mTranslateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.lift_up);
                        Animation mScaleAnimationX = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_x_up);

                        cabsViewHolder.mCabBrandImage.startAnimation(mTranslateAnimation);
                        cabsViewHolder.mViewCabShadow.startAnimation(mScaleAnimationX);

                        cabsViewHolder.mTextViewCabCategory.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        cabsViewHolder.mTextViewCabEta.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        cabsViewHolder.mTextViewCabRate.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        cabsViewHolder.mViewCabEtaUnit.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));

                        mListener.isAnyGotSelected(true);
                        // Redraws the previously selected row first so bindItem greys it, then
                        // records the new index; with no earlier selection the redraw gets -1.
                        notifyItemChanged(selectedIndex);
                        selectedIndex = finalPosition;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return cabs.size();
        }

    }

}
