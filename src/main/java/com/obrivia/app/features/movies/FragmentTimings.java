/*
 * Lists the venues and show times for one movie from a JSON list of Venue passed in the arguments
 * along with the movie id. The parsed list is kept whole in allVenues, and toFilterString, called
 * from the parent tab, installs a new adapter over either all venues or the case-insensitive name
 * matches. Each card fills a fixed set of time views in its FlowLayout, coloring future shows
 * green and past ones grey. Tapping a green time opens a booking URL built from the movie, venue,
 * time and session, while a grey time shows a toast instead.
 */
package com.obrivia.app.features.movies;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.models.bookmyshow.movietiming.Venue;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

public class FragmentTimings extends Fragment implements FragmentTimingsTab.TimingsTabsToTimings {

    private static final String TAG = "FragmentTimings";

    RecyclerView recyclerView;
    View rootView;

    private Gson gson;
    private String movieId;

    /**
     * Gson needs this TypeToken to keep the Venue element type of the list, which erasure would
     * otherwise drop.
     */
    Type venueListType = new TypeToken<List<Venue>>() {}.getType();
    List<Venue> allVenues = new ArrayList<Venue>();  // For search
    List<Venue> filteredVenues = new ArrayList<Venue>();
    RecyclerTimingsAdapter adapter;

    /**
     * The four %s slots are filled in order with movieId, the venue code, Utility.getBookTime of
     * the show time, and the session id.
     */
    String bookingUrlFormat = "http://in.bookmyshow.com/go/?srid=MUMBAI&eid=%s&cid=%s&did=%s&sid=%s&ety=MT&ac=&mob=N&ref=YOUR_REFERRAL_ID&camp=exampleappbms&cont=selectShowtime&med=exampleapp";

    public FragmentTimings() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recycler_no_padding, container, false);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        // Arguments are required: getArguments() is used without a null check and must hold the
        // movie id and timings JSON under these keys.
        Bundle args = getArguments();

        movieId = args.getString("BOOKMYSHOW_MOVIE_ID");
        String timings = args.getString("BOOKMYSHOW_MOVIE_TIMINGS");
        List<Venue> venues = gson.fromJson(timings, venueListType);
        // Both lists are cleared and refilled from the parsed list, while the first adapter is
        // given the parsed list itself.
        allVenues.clear();
        filteredVenues.clear();
        allVenues.addAll(venues);
        filteredVenues.addAll(venues);

        adapter = new RecyclerTimingsAdapter(venues);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
    }

    @Override
    public void toFilterString(String searchString) {
        filteredVenues.clear();
        if (searchString.length() == 0) {
            adapter = new RecyclerTimingsAdapter(allVenues);
            recyclerView.setAdapter(adapter);
        } else {
            for (int i = 0; i < allVenues.size(); i++) {
                if(allVenues.get(i).getVenueName().toLowerCase().contains(searchString.toLowerCase())){
                    filteredVenues.add(allVenues.get(i));
                }
            }
            adapter = new RecyclerTimingsAdapter(filteredVenues);
            recyclerView.setAdapter(adapter);
        }
    }

    class TimingsViewHolder extends RecyclerView.ViewHolder {
        TextView theaterName;
        FlowLayout timingsLayout;

        public TimingsViewHolder(View itemView) {
            super(itemView);
            theaterName = (TextView) itemView.findViewById(R.id.theater_name);
            timingsLayout = (FlowLayout) itemView.findViewById(R.id.flow_layout);
        }

        /**
         * Holders are recycled, so each bind resets visibility, color, text and listener on every
         * child it uses. Only min(timings, children) times appear: 3 timings over 8 children fill
         * children 0 to 2 and hide 3 to 7.
         */
        public void bindItem(final Venue venue) {
            theaterName.setText(venue.getVenueName());
            // The timings layout has a certain number of fixed views defined in the layout, and possibly gone
            int lastIndex = -1;
            for (int i = 0; i < venue.getTiming().size() && i < timingsLayout.getChildCount(); i++) {
                final TextView timeTextView = (TextView) timingsLayout.getChildAt(i);
                // The session time is parsed as epoch milliseconds so it can be compared with
                // System.currentTimeMillis(); a non-numeric value throws NumberFormatException.
                final long timing = Long.parseLong(venue.getTiming().get(i).getSessionDtmRealShow());
                long currentTime = System.currentTimeMillis();
                timeTextView.setVisibility(View.VISIBLE);
                // The color chosen here also decides bookability at click time, so a show that
                // passes while its card is on screen stays green until the card is bound again.
                if (timing > currentTime) {
                    timeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_green));
                } else {
                    timeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
                }
                timeTextView.setText(Utility.getShowTime(timing));
                // Fixed copy of i for the listener, which reads the session id of the same timing.
                final int finalI = i;
                timeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String theaterCode = venue.getVenueCode();
                        String showTime = Utility.getBookTime(timing);
                        String sessionId = venue.getTiming().get(finalI).getSessionLngSessionId();
                        String urlToOpen = String.format(bookingUrlFormat, movieId, theaterCode, showTime, sessionId);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(urlToOpen));
                        // Checks the view's current color against green instead of comparing the
                        // time again.
                        if(timeTextView.getCurrentTextColor() == ContextCompat.getColor(getContext(), R.color.color_green)){
                            startActivity(i);
                        }else{
                            Toast.makeText(getContext(), getString(R.string.this_movie_has_met_its_the_end_at_the_BO), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                lastIndex = i;
            }
            // Hides the children left over after the last filled one. With no timings, lastIndex
            // stays -1, so hiding starts at child 0.
            for (int j = lastIndex + 1; j < timingsLayout.getChildCount(); j++) {
                View view = timingsLayout.getChildAt(j);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    class RecyclerTimingsAdapter extends RecyclerView.Adapter<TimingsViewHolder> {

        List<Venue> venues;

        RecyclerTimingsAdapter(List<Venue> venues) {
            this.venues = venues;
        }

        @Override
        public TimingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.card_timing, parent, false);
            return new TimingsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TimingsViewHolder holder, int position) {
            holder.bindItem(venues.get(position));
        }

        @Override
        public int getItemCount() {
            return venues.size();
        }
    }

    public Locale getCurrentLocale(){
        // On API 24 and later this takes the first entry of the configured locale list; older
        // versions read the single deprecated locale field.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
            return getResources().getConfiguration().getLocales().get(0);
        } else{
            //noinspection deprecation
            return getResources().getConfiguration().locale;
        }
    }

}
