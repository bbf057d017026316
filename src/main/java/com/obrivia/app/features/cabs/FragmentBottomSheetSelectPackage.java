/*
 * Shows a bottom sheet with three fixed rental packages and, when one is tapped, opens
 * FragmentBottomSheetSelectCategory for it. The Category received under the "category" argument is
 * passed on unchanged, together with the package id for the tapped row, so the next sheet can list
 * sub-categories with that package's fares.
 */
package com.obrivia.app.features.cabs;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obrivia.app.R;
import com.obrivia.app.models.rideavailabilityprodola.Category;

import java.util.ArrayList;

public class FragmentBottomSheetSelectPackage extends BottomSheetDialogFragment {

    private static final String TAG = "FragmentBottomSheet";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view  = inflater.inflate(R.layout.fragment_bottom_sheet_select_package,
                container, false);

        Bundle bundle = getArguments();

        // The category is only forwarded, not read here; the log line records whether it arrived
        // as null.
        final Category category = (Category) bundle.getSerializable("category");
        Log.e(TAG, "onCreateView: " + (category == null));

        // Row labels; their order must match the position-to-package-id switch in the click
        // listener.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("2 hrs 30 km");
        arrayList.add("4 hrs 40 km");
        arrayList.add("8 hrs 80 km");

        ListView listView = view.findViewById(R.id.packages_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FragmentBottomSheetSelectCategory fragmentBottomSheetSelectCategory =
                        new FragmentBottomSheetSelectCategory();

                Bundle args = new Bundle();
                args.putSerializable("category", category);

                // Maps row position to package id: 0 to 2H_30K, 1 to 4H_40K, 2 to 8H_80K; the list
                // has three rows, so no other position occurs.
                switch (position){

                    case 0:

                        args.putString("package_name", "2H_30K");

                        break;
                    case 1:

                        args.putString("package_name", "4H_40K");

                        break;
                    case 2:

                        args.putString("package_name", "8H_80K");

                        break;
                }

                fragmentBottomSheetSelectCategory.setArguments(args);
                // Shown through this fragment's fragment manager; this sheet is not dismissed
                // here.
                fragmentBottomSheetSelectCategory.show(getFragmentManager(),
                        "tag");
            }
        });

        listView.setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1, arrayList));

        return view;
    }
}
