/*
 * Shows a bottom sheet listing the strings passed in under the "deals" argument, one per row. A
 * done button removes the sheet through the host activity's fragment manager.
 */
package com.obrivia.app.features.food;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obrivia.app.R;

import java.util.ArrayList;

public class FragmentViewDealsOnZomatoRest extends BottomSheetDialogFragment {

	private static final String TAG = "FragmentViewDealsOn";

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View v=  inflater.inflate(R.layout.fragment_bottom_sheet_select_package, container, false);
		View btnDone = v.findViewById(R.id.btn_done);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commitAllowingStateLoss lets the removal go through even if the activity has
				// already saved its state, where a plain commit would throw.
				getActivity().getSupportFragmentManager().beginTransaction().remove(FragmentViewDealsOnZomatoRest.this).commitAllowingStateLoss();
			}
		});
		Bundle arguments = getArguments();
		// Callers must supply arguments holding a string list under "deals"; getArguments() is
		// dereferenced without a null check.
		ArrayList<String> deals = arguments.getStringArrayList("deals");
		ListView listView = (ListView) v.findViewById(R.id.packages_list);
		// ArrayAdapter renders each string with the platform's single-line list item layout, in
		// list order.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
				deals);
		listView.setAdapter(arrayAdapter);
		return v;
	}


}
