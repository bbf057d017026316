/*
 * Builds a grid of tappable feature tiles, called verticals, for the chat input area, and opens
 * the chosen feature when a tile is tapped. onCreateView first fills the adapter from a JSON list
 * kept in preferences. When that yields no tile, it falls back to a raw JSON resource. Both paths
 * parse into Vertical objects and pass through populateVerticals, which keeps only the
 * availability entries for the current country code and counts them in numberOfVerticals. The
 * column count is fixed from that count once, so the adapter must exist before either loader runs.
 * Tiles are placed by their 1-based priority, and a tap either swaps a fragment in with a
 * back-stack entry or starts a separate activity.
 */
package com.obrivia.app.features.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.features.bingsearch.FragmentBingSearch;
import com.obrivia.app.features.cabs.CabActivity;
import com.obrivia.app.features.deals.chat.FragmentCouponDuniyaChat;
import com.obrivia.app.features.food.chat.FragmentFoodTabChat;
import com.obrivia.app.features.groupon.chat.FragmentGrouponChat;
import com.obrivia.app.features.movies.chat.FragmentMoviesTabChat;
import com.obrivia.app.features.videos.chat.FragmentVideosTabChat;
import com.obrivia.app.models.countrywiselocation.CustomVertical;
import com.obrivia.app.models.countrywiselocation.Vertical;
import com.obrivia.app.presenter.CountryLocationRequestPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInputSearchNew extends Fragment implements CountryLocationRequestPresenter.ToFragmentCountryWiseLocation {

    /**
     * Incremented once per tile added by populateVerticals, and reset in onCreateView, which reads
     * it to choose the fallback and size the grid.
     */
    public int numberOfVerticals = 0;
    int columnCount;
    RecyclerAdapterKeyboard keyboardAdapter;
    /**
     * Highest adapter position that setAnimation has already handled; -1 means none yet, so
     * position 0 qualifies.
     */
    private int lastPosition = -1;
    /**
     * Set only from inside the delayed runnable, so the hide-then-reveal path is taken by every
     * call made before that first runnable has run.
     */
    private boolean hasAnimatedOnce = false;

    View rootView;

    /**
     * Replaced by the parsed list whenever stored or local JSON is read; starts as an empty list
     * on each onCreateView.
     */
    ArrayList<Vertical> verticals;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_input_search_new, container, false);
        verticals = new ArrayList<>();
        // Resetting here matters because the view can be recreated while the fragment instance
        // survives; a carried-over count could skip the local fallback and skew the column count.
        numberOfVerticals = 0;

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_keyboard);

        // Created before the loaders because populateVerticals adds each tile straight into this
        // adapter.
        keyboardAdapter = new RecyclerAdapterKeyboard(getContext());
        recyclerView.setAdapter(keyboardAdapter);

        getFloVerticalJson();

        // The count, not the list, decides the fallback: stored JSON that is missing and stored
        // JSON with no entry for the current country both leave it at zero and trigger the local
        // file.
        if (numberOfVerticals == 0){
            getFloVerticalJsonLocal();
        }

        // One column per tile up to three, and never fewer than one: 0 tiles give 1 column, 2
        // tiles give 2, and 5 tiles give 3. Tiles added later by onCountryWiseLocationDataReceived
        // do not change this.
        columnCount = numberOfVerticals <= 3 ? Math.max(numberOfVerticals, 1) : 3;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),
                columnCount);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        return rootView;
    }

    /**
     * Reads the raw flo_vertical resource as UTF-8 text and parses it into the vertical list; a
     * read, decode or close failure finishes the host activity.
     */
    private void getFloVerticalJsonLocal() {

        String json = "";
        InputStream inputStream = getResources().openRawResource(R.raw.flo_vertical);
        try {

            Writer writer = new StringWriter();
            // The stream is copied 1024 chars at a time until read returns -1, so a resource of
            // any length is read whole.
            char[] buffer = new char[1024];
            Reader reader=new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            try {
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
                json = writer.toString();
            } catch (IOException e) {
                e.printStackTrace();
                getActivity().finish();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            getActivity().finish();
        } finally {
            // Closing in finally releases the resource stream whether reading succeeded or threw.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                getActivity().finish();
            }
        }

        // Empty text, for example after a read error, leaves the previous list in place instead of
        // passing Gson an empty string.
        if(!json.equals("")){
            verticals = new Gson().fromJson(json, new TypeToken<ArrayList<Vertical>>(){}.getType());
        }

        // A null list, for example from JSON text that is the literal null, leaves nothing to
        // show, so the activity is closed.
        if (verticals != null) {
            populateVerticals(verticals);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Loads the vertical list cached in preferences and adds the tiles that match the current
     * country.
     */
    public void getFloVerticalJson() {
        String content = PreferenceUtils.getFloVerticalJsonObject("");

        if (!content.equals("")) {
            verticals = new Gson().fromJson(content, new TypeToken<ArrayList<Vertical>>() {
            }.getType());


        }


        // With empty stored content, the list is still the empty one from onCreateView, so this
        // adds nothing.
        if (verticals != null) {
            populateVerticals(verticals);
        }

    }

    @Override
    public void onCountryWiseLocationDataReceived(List<Vertical> verticalList) {
        populateVerticals(verticalList);
    }

    /**
     * Adds one tile per availability entry whose country matches the stored country code, ignoring
     * case, so "in" matches "IN". A vertical listed twice for that country gets two tiles. Names
     * outside the six known ones get no image id set here.
     */
    private void populateVerticals(List<Vertical> verticalList) {
        for (Vertical vertical : verticalList) {
            for (int j = 0; j < vertical.getVAvailability().size(); j++) {
                if (vertical.getVAvailability().get(j).getVCountry()
                        .equalsIgnoreCase(PreferenceUtils.getCountryCode("IN"))) {

                    CustomVertical customVertical = new CustomVertical();
                    customVertical.setvCountry(vertical.getVAvailability().get(j).getVCountry());
                    customVertical.setvName(vertical.getVName());
                    customVertical.setvPriority(vertical.getVAvailability().get(j).getVPriority());
                    switch (vertical.getVName()) {
                        case "movie":
                            customVertical.setImageId(R.drawable.ic_svg_ticket);
                            break;
                        case "search":
                            customVertical.setImageId(R.drawable.ic_svg_websearch);
                            break;
                        case "video":
                            customVertical.setImageId(R.drawable.ic_svg_youtube);
                            break;
                        case "cab":
                            customVertical.setImageId(R.drawable.ic_svg_cab);
                            break;
                        case "food":
                            customVertical.setImageId(R.drawable.ic_svg_food);
                            break;
                        case "deals":
                            customVertical.setImageId(R.drawable.ic_svg_deals);
                            break;
                    }
                    // The count grows with each added tile, and onCreateView tests it for the
                    // local fallback and the column count.
                    numberOfVerticals++;
                    keyboardAdapter.addVertical(customVertical);
                }
            }
        }


    }

    /**
     * Keeps tiles in insertion order but displays them by priority: position p shows the item
     * whose priority is p + 1.
     */
    public class RecyclerAdapterKeyboard extends RecyclerView.Adapter<RecyclerAdapterKeyboard.ViewHolder> {
        List<CustomVertical> items = new ArrayList<>();

        private LayoutInflater mInflater;


        public RecyclerAdapterKeyboard(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        void addVertical(CustomVertical item) {
            items.add(item);
            // Each add triggers a full rebind, so every visible position is looked up again by
            // priority.
            notifyDataSetChanged();
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.single_navigation_item_keyboard, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // These defaults are used when no item has priority position + 1, so a gap in
            // priorities shows a Food tile with the food_chat icon.
            int resId = R.drawable.food_chat;
            String vName = "Food";
            // Scans every item instead of indexing by position, and a later item wins a shared
            // priority. Example: items added with priorities 2, 1, 3 show the second item at
            // position 0.
            for (int i = 0; i < items.size(); i++) {

                if (position + 1 == items.get(i).getvPriority()) {
                    resId = items.get(i).getImageId();
                    vName = items.get(i).getvName();
                }
            }
            // Capitalises only the first letter, so "movie" becomes "Movie".
            vName = vName.substring(0, 1).toUpperCase() + vName.substring(1);
            holder.iconView.setImageResource(resId);
            holder.nameView.setText(vName);
            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            // Clears any running entry animation so a recycled view does not resume it mid-way.
            holder.resetAnimation();
        }

        /**
         * Shows the entry animation for a newly reached item, delayed once.
         */
        private void setAnimation(final View itemView, int position) {

            // Skips positions at or below the last handled one, such as rows scrolled back into
            // view, and skips when the fragment has no activity.
            if (position <= lastPosition || getActivity() == null) {
                return;
            }
            else {

                // The item is hidden, then shown with the slow animation 200 ms later. The
                // activity is checked again inside because the fragment may have been detached
                // during the delay.
                if (!hasAnimatedOnce) {
                    itemView.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {

                                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_recycler_slow);
                                itemView.setVisibility(View.VISIBLE);
                                itemView.startAnimation(animation);

                                hasAnimatedOnce = true;
                            }
                        }
                    }, 200);
                }

                // Recorded at once, before the delayed reveal runs, so the same position is never
                // scheduled twice.
                lastPosition = position;

            }


        }

        /**
         * The root view is kept so resetAnimation can clear its animation; clicks go to the
         * wrapper.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView nameView;
            View wrapperView, rootView;


            public ViewHolder(View view) {
                super(view);
                iconView = (ImageView) view.findViewById(R.id.vertical_icon);
                nameView = (TextView) view.findViewById(R.id.vertical_name);
                wrapperView = view.findViewById(R.id.vertical_wrapper);
                rootView = view;
            }

            /**
             * The item for this position is looked up again on each tap, using the same priority
             * rule as onBindViewHolder.
             */
            public void bindItem(final int position) {
                wrapperView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            // Queued transactions are run first so the new one starts from the
                            // current fragment state.
                            getActivity().getSupportFragmentManager().executePendingTransactions();

                            v.getId();

                            FragmentTransaction transaction = getActivity()
                                    .getSupportFragmentManager()
                                    .beginTransaction();
                            // These slide animations apply to every destination; the search case
                            // sets the same ones again before its own commit.
                            transaction.setCustomAnimations(
                                    R.anim.slide_in_content,
                                    R.anim.slide_out_content
                            );
                            // Stays 0 when no item has priority position + 1, so a tap on an
                            // unmatched tile opens the first item added.
                            int arrayPosition = 0;
                            for (int i = 0; i < items.size(); i++) {

                                if (position + 1 == items.get(i).getvPriority()) {
                                    arrayPosition = i;
                                }

                            }


                            String vName = items.get(arrayPosition).getvName();
                            String vCountry = items.get(arrayPosition).getvCountry();

                            // Each case constructs a SingletonCleverTap labelled for the tile,
                            // then picks a destination. A name that matches no case leaves the
                            // transaction empty, and it is still committed below.
                            switch (vName) {
                                case "video":
                                    new SingletonCleverTap("Discover domain", "Keyboard  video");
                                    transaction.replace(R.id.input_fragment, new FragmentVideosTabChat());
                                    break;
                                case "food":
                                    new SingletonCleverTap("Discover domain", "Keyboard Food");
                                    transaction.replace(R.id.input_fragment, new FragmentFoodTabChat());
                                    break;
                                case "cab":
                                    new SingletonCleverTap("Discover domain", "Keyboard Cab");
                                    // The cab tile starts a separate activity with COMING_FROM
                                    // set, and returns without committing the open transaction.
                                    Intent intent = new Intent(getActivity(),CabActivity.class);
                                    intent.putExtra("COMING_FROM", true);
                                    startActivity(intent);
                                    return;
                                case "search":
                                    new SingletonCleverTap("Discover domain", "Keyboard Search");
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("Accessed", "CHAT");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    transaction.setCustomAnimations(
                                            R.anim.slide_in_content,
                                            R.anim.slide_out_content
                                    );
                                    // Search replaces content_holder rather than input_fragment
                                    // and commits here, bypassing the shared commit below.
                                    transaction.replace(R.id.content_holder, new FragmentBingSearch());
                                    transaction.addToBackStack(null);
                                    transaction.commitAllowingStateLoss();
                                    return;
                                case "movie":
                                    new SingletonCleverTap("Discover domain", "Keyboard Movie");
                                    transaction.replace(R.id.input_fragment, new FragmentMoviesTabChat());
                                    break;
                                case "deals":
                                    // Uses an exact, case-sensitive comparison: "IN" opens one
                                    // deals chat, and every other country opens the other.
                                    if (vCountry.equals("IN")) {
                                        new SingletonCleverTap("Discover domain", "Keyboard  deal");
                                        transaction.replace(R.id.input_fragment, new FragmentCouponDuniyaChat());
                                        break;
                                    } else {
                                        new SingletonCleverTap("Discover domain", "Keyboard  deal");
                                        transaction.replace(R.id.input_fragment, new FragmentGrouponChat());
                                        break;
                                    }
                            }

                            // The back-stack entry lets Back return to the earlier fragment.
                            // commitAllowingStateLoss lets the commit run even after state is
                            // saved, in which case it may be lost on restore.
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    }
                });
            }

            void resetAnimation() {
                rootView.clearAnimation();
            }
        }
    }
}
