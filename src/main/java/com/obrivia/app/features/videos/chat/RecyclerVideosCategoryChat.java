/*
 * Shows a spinner of video category names above one nested RecyclerVideosChat, and picking a
 * category asks that child to fetch the videos for the matching id. The names are the keys of
 * Constants.getTags() and the ids are its values. The spinner position indexes back into the same
 * name list to find the id.
 */
package com.obrivia.app.features.videos.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.common.collect.BiMap;
import com.obrivia.app.R;
import com.obrivia.app.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class RecyclerVideosCategoryChat extends Fragment {

    View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_categories, container, false);

        final Spinner categoriesSpinner = (Spinner) rootView.findViewById(R.id.spinner_video_categories);
        final BiMap<String, String> tagMap = Constants.getTags();
        // Copying the keys into a list fixes their order, so a spinner position in onItemSelected
        // maps back to the same key.
        final List<String> categoryNames = new ArrayList<>(tagMap.keySet());
        final ArrayAdapter<String> categoriesAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_text_view, categoryNames);
        categoriesSpinner.setAdapter(categoriesAdapter);

        // create the fragment where the fetched videos will get added
        Fragment fragment = new RecyclerVideosChat();
        // Added to this fragment's child fragment manager under the tag the spinner listener looks
        // up, so both strings must stay equal. commitAllowingStateLoss does not throw once state
        // is saved.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.content_holder_video_categories, fragment, "RECYCLER_VIDEOS_CHAT")
                .commitAllowingStateLoss();

        // The default selection of position 0, set below, decides which category is loaded first
        // once the spinner reports its selection.
        categoriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The lookup returns null until the replace transaction above has run, and in that
                // case the selection does nothing.
                final Fragment fragment = getChildFragmentManager().findFragmentByTag("RECYCLER_VIDEOS_CHAT");
                if (fragment != null && fragment instanceof RecyclerVideosChat) {
                    final Bundle bundle = new Bundle();
                    // For example, if the chosen name maps to id X, the child receives VIDEOS_TYPE
                    // 100 and categoryId "X"; a null value would become the string "null" through
                    // String.valueOf.
                    bundle.putInt("VIDEOS_TYPE", 100);
                    bundle.putString("categoryId", String.valueOf(tagMap.get(categoryNames.get(position))));
                    ((RecyclerVideosChat) fragment)
                        .fetchYouTubeVideos(bundle,null, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // first default category
        categoriesSpinner.setSelection(0);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
