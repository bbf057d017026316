/*
 * Shows a spinner of category names and a nested RecyclerVideos list below it, and reloads that
 * list whenever a category is picked. The names are the keys of the BiMap from
 * Constants.getTags(). A picked position goes to its name, then to the name's mapped value, which
 * is passed as "categoryId" with VIDEOS_TYPE 100 to the child's fetchYouTubeVideos. The child is
 * looked up by the tag "RECYCLER_VIDEOS", so the tag used when adding it and the tag used when
 * finding it must stay the same.
 */
package com.obrivia.app.features.videos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.common.collect.BiMap;
import com.obrivia.app.R;
import com.obrivia.app.mqtt.NetworkUtil;
import com.obrivia.app.utils.Constants;

import java.util.ArrayList;

public class FragmentVideoCategories extends Fragment {

    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        new NetworkUtil();
        rootView = inflater.inflate(R.layout.fragment_video_categories, container, false);
        Spinner categoriesSpiiner = rootView.findViewById(R.id.spinner_video_categories);
        final BiMap<String, String> categoryMap = Constants.getTags();
        // The key list is built once, so spinner position i and categoriesArrayList.get(i) always
        // name the same category, and the map turns that name back into its id.
        final ArrayList<String> categoriesArrayList = new ArrayList<>(categoryMap.keySet());
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, categoriesArrayList);
        categoriesSpiiner.setAdapter(arrayAdapter);
        RecyclerVideos recyclerVideos = new RecyclerVideos();
        FragmentManager fragmentManager = getChildFragmentManager();
        // commitAllowingStateLoss only schedules the transaction, so the child may not be attached
        // yet when the first selection arrives; the null check in the listener covers that case.
        fragmentManager.beginTransaction()
                .replace(R.id.content_holder_video_categories, recyclerVideos, "RECYCLER_VIDEOS")
                .commitAllowingStateLoss();
        categoriesSpiiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Fragment videoCategories = getChildFragmentManager().findFragmentByTag("RECYCLER_VIDEOS");
                if(videoCategories != null && videoCategories instanceof RecyclerVideos){
                    Bundle videoCategoriesArgs = new Bundle();
                    videoCategoriesArgs.putInt("VIDEOS_TYPE", 100);
                    videoCategoriesArgs.putString("categoryId", String.valueOf(categoryMap.get(categoriesArrayList.get(i))));
                    ((RecyclerVideos)videoCategories).fetchYouTubeVideos(videoCategoriesArgs, null, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Selecting index 0 makes the first category load as soon as the spinner reports its
        // selection.
        categoriesSpiiner.setSelection(0);
        return rootView;
    }
}
