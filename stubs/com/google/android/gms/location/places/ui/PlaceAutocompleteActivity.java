// Stand-in for com.google.android.gms.location.places.ui.PlaceAutocompleteActivity (play-services-places 16): searches PlaceList.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceList;

import java.util.ArrayList;
import java.util.List;

/**
 * A search box over the known places (in the country asked for, if any). Picking one ends the
 * screen with RESULT_OK and the place; going back ends it with RESULT_CANCELED.
 */
public class PlaceAutocompleteActivity extends Activity {

    private final List<PlaceList.Entry> matches = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode extra is never read, so fullscreen and overlay look the same here.
        country = getIntent().getStringExtra(PlaceAutocomplete.EXTRA_COUNTRY);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(this);
        search.setHint("Search");
        search.setSingleLine(true);
        ListView list = new ListView(this);
        root.addView(search, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(matches.get(position));
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showMatches(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showMatches(String text) {
        matches.clear();
        // Matches come from the fixed PlaceList on every keystroke, on the main thread, instead of
        // from the online predictions the real screen shows.
        matches.addAll(PlaceList.search(text, country));
        adapter.clear();
        for (Place place : matches) {
            adapter.add(place.getAddress().toString());
        }
        adapter.notifyDataSetChanged();
    }

    private void choose(Place place) {
        Intent data = new Intent();
        data.putExtra(PlaceAutocomplete.EXTRA_PLACE_ID, place.getId());
        setResult(RESULT_OK, data);
        finish();
    }
}
