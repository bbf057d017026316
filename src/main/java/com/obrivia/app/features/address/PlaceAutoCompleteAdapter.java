/*
 * Supplies rows for a RecyclerView of addresses, either a list given by the caller or Google
 * Places autocomplete predictions for typed text. getFilter runs getAutocomplete on the filter's
 * worker thread and publishResults swaps the list on the UI thread. Each prediction becomes a new
 * AddressModel whose text is set at once, while its coordinates are filled in later by a
 * getPlaceById callback. A tapped row is copied into a fresh AddressModel and handed to the
 * context, which must implement PlaceAutoCompleteInterface.
 */
package com.obrivia.app.features.address;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obrivia.app.R;
import com.obrivia.app.models.address.AddressModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class PlaceAutoCompleteAdapter extends RecyclerView.Adapter<PlaceAutoCompleteAdapter.PlaceViewHolder> implements Filterable {

    /**
     * Starts as the caller's list and is replaced by a new list after each filter pass, so later
     * caller edits to the original list no longer reach the adapter.
     */
    private ArrayList<AddressModel> mResultList;
    private Context mContext;
    private int layout;
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;
    private PlaceAutoCompleteInterface mListener;
    private AddressModel addressModel;

    PlaceAutoCompleteAdapter(Context context, int resource, GoogleApiClient googleApiClient,
                                    LatLngBounds bounds, AutocompleteFilter filter, ArrayList<AddressModel> list) {
        mContext = context;
        layout = resource;
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
        // The context doubles as the click listener; a context that does not implement
        // PlaceAutoCompleteInterface makes this cast throw ClassCastException.
        mListener = (PlaceAutoCompleteInterface) mContext;
        mResultList = list;
        addressModel = new AddressModel();
    }

    /**
     * Empties the current list and then appends the new entries; the list already held is kept
     * as it is. The caller is responsible for calling notifyDataSetChanged.
     */
    void replaceResults(ArrayList<AddressModel> list) {
        // Passing the list the adapter already holds leaves it untouched, since clearing it would
        // also empty the source before addAll. After a filter has swapped in its own list, the
        // same call copies the given entries into that list.
        if (mResultList != list) {
            if (mResultList != null && mResultList.size() > 0) {
                mResultList.clear();
            }
            mResultList.addAll(list);
        }
    }

    public void setBounds(LatLngBounds bounds) {
        mBounds = bounds;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // performFiltering runs on the Filter's worker thread, which keeps the blocking
                // await in getAutocomplete off the UI thread; the list shown is only replaced in
                // publishResults. A null constraint leaves count at 0 and the list unchanged. A
                // failed look-up gives an empty list.
                if (constraint != null) {
                    ArrayList<AddressModel> resultList = getAutocomplete(constraint);
                    if (resultList == null) {
                        resultList = new ArrayList<>();
                    }
                    filterResults.values = resultList;
                    filterResults.count = resultList.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread.
                if (results != null && results.values != null) {
                    // Takes the worker-built list itself rather than copying it; publishResults
                    // skips the swap when values is null.
                    mResultList = (ArrayList<AddressModel>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
        return filter;
    }

    private ArrayList<AddressModel> getAutocomplete(CharSequence constraint) {

        ArrayList<AddressModel> resultList = null;

        // Returns null without a connected client, and on a failed look-up.
        if (mGoogleApiClient.isConnected()) {

            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter);

            // Blocks up to 60 seconds for the predictions, which is why this is called only from
            // performFiltering.
            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(60, TimeUnit.SECONDS);

            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                // The prediction buffer holds resources until released, so it is released both on
                // failure and after the loop.
                autocompletePredictions.release();
                return null;
            }

            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            resultList = new ArrayList<>(autocompletePredictions.getCount());
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();

                String primaryText = prediction.getPrimaryText(new CharacterStyle() {
                    @Override
                    public void updateDrawState(TextPaint tp) {
                    }
                }).toString();

                String secondaryText = prediction.getSecondaryText(new CharacterStyle() {
                    @Override
                    public void updateDrawState(TextPaint tp) {
                    }
                }).toString();

                // one model per prediction, so entries don't share address and coordinates
                final AddressModel placeModel = new AddressModel();

                String fullText = prediction.getFullText(new CharacterStyle() {
                    @Override
                    public void updateDrawState(TextPaint tp) {}
                }).toString();
                // The full prediction text becomes the address, which onBindViewHolder later
                // splits at commas for display.
                placeModel.setAddress(fullText);

                PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient,
                        prediction.getPlaceId());

                // Runs after this method has already returned the list, so a row can be shown or
                // tapped before its latitude and longitude are set.
                placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(PlaceBuffer places) {
                        try {
                            if (places.getStatus().isSuccess()) {
                                // The first place in the buffer is used; a failed status leaves
                                // the model's coordinates unset, and any exception is printed and
                                // swallowed.
                                Place place = places.get(0);
                                LatLng latLng = place.getLatLng();
                                placeModel.setLat(String.valueOf(latLng.latitude));
                                placeModel.setLon(String.valueOf(latLng.longitude));
                            }
                            places.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                resultList.add(placeModel);
            }
            autocompletePredictions.release();
        }
        return resultList;
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = mInflater.inflate(layout, parent, false);
        PlaceViewHolder pvh = new PlaceViewHolder(convertView);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final PlaceViewHolder holder, final int position) {
        // Entries with an id show their type with the address beneath. Other entries split the
        // address at commas: "A, B, C" shows "A" over "B", and later parts are not shown. Text
        // without a comma fills the first line and blanks the second.
        if (mResultList.get(position).getId() != null){
            holder.primaryText.setText(mResultList.get(position).getTypeOfAddress());
            holder.secondaryText.setText(mResultList.get(position).getAddress().trim());
        }else {
            if (mResultList.get(position).getAddress().contains(",")){
                holder.primaryText.setText(mResultList.get(position).getAddress().split(",")[0].trim());
                holder.secondaryText.setText(mResultList.get(position).getAddress().split(",")[1].trim());
            }else {
                holder.primaryText.setText(mResultList.get(position).getAddress().trim());
                holder.secondaryText.setText("");
            }
        }

        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current adapter position at click time, so the tapped row is
                // used even if the list changed after binding.
                if (mResultList.size() > 0) {
                    AddressModel addressModel = new AddressModel();
                    addressModel.setAddress(mResultList.get(holder.getAdapterPosition()).getAddress());
                    addressModel.setLat(mResultList.get(holder.getAdapterPosition()).getLat());
                    addressModel.setLon(mResultList.get(holder.getAdapterPosition()).getLon());
                    mListener.onPlaceClick(addressModel);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of throwing.
        return (mResultList != null) ? mResultList.size() : 0;
    }

    public AddressModel getItem(int position) {
        return mResultList.get(position);
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder {
        LinearLayout wrapper;
        TextView primaryText;
        TextView secondaryText;

        PlaceViewHolder(View itemView) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.autoCompleteItem_wrapper);
            primaryText = itemView.findViewById(R.id.autoCompleteItem);
            secondaryText = itemView.findViewById(R.id.autoCompleteItem_secondary);
        }
    }

    public class PlaceAutocomplete {
        public CharSequence description;

        @Override
        public String toString() {
            return description.toString();
        }
    }

    public interface PlaceAutoCompleteInterface {
        void onPlaceClick(AddressModel addressModel);
    }
}
