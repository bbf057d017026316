/*
 * Shows a bottom sheet listing the sub-categories of one Category for a chosen rental package, and
 * posts the user's pick on the default EventBus. onCreateView reads the category and package id
 * from the fragment arguments, gives the sub-categories to CategoryAdapter, and on a row click
 * sends a FragmentOlaCabs.PackageBookingModel carrying the sub-category id and the package id. The
 * adapter reads the fragment's packageName to find, for each row, the fare of the matching
 * package.
 */
package com.obrivia.app.features.cabs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.models.rideavailabilityprodola.Category;
import com.obrivia.app.models.rideavailabilityprodola.Package;
import com.obrivia.app.models.rideavailabilityprodola.SubCategory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FragmentBottomSheetSelectCategory extends BottomSheetDialogFragment {

    private static final String TAG = "FragmentBottomCategory";
    /**
     * Package id used both in the posted booking model and to pick the fare shown in each row; set
     * in onCreateView before the adapter draws any row.
     */
    String packageName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_bottom_sheet_select_category,
                container, false);

        // Fallback value; the package_name argument read a few lines below replaces it.
        packageName = "2H_30K";

        Bundle bundle = getArguments();
        // The arguments must carry the Category under "category" and the package id under
        // "package_name"; FragmentBottomSheetSelectPackage puts both before showing this sheet.
        final Category category = (Category) bundle.getSerializable("category");
        packageName = bundle.getString("package_name");

        ListView listView = rootView.findViewById(R.id.categories_list);
        // Rows follow the order of category.getSubCategories(), so the click position below
        // indexes the same list.
        listView.setAdapter(new CategoryAdapter(getContext(),
                R.layout.item_rental_categories, category.getSubCategories()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FragmentOlaCabs.PackageBookingModel model =
                        new FragmentOlaCabs.PackageBookingModel();

                // Position maps straight to the list the adapter was built from, e.g. a tap on the
                // third row sends the id of element 2.
                model.subCategory = category.getSubCategories()
                        .get(position)
                        .getId();

                model.packageId = packageName;

                // Posted on the default bus; any subscriber registered for PackageBookingModel at
                // that moment receives it.
                EventBus.getDefault().post(model);
            }
        });

        return rootView;
    }


    /**
     * Row adapter for sub-categories: each row shows the name, the ETA, the price for the current
     * packageName and an icon picked from the display name.
     */
    private class CategoryAdapter extends ArrayAdapter<SubCategory>{

        List<SubCategory> subCategories;

        public CategoryAdapter(Context context, int resource, List<SubCategory> objects) {
            super(context, resource, objects);
            this.subCategories = objects;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused when given, so every view below is reset on each call: the
            // price, ETA visibility and image are set on all branches.
            if (convertView == null) {

                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_rental_categories,
                        parent, false);
            }

            /*
             * registering views here
             */
            TextView txtCategoryName = convertView.findViewById(R.id.txt_category_name);
            ImageView imageCategory = convertView.findViewById(R.id.image_category);
            TextView txtEta = convertView.findViewById(R.id.txt_eta);
            TextView txtPrice = convertView.findViewById(R.id.txt_price);

            // Placeholder meaning no fare found yet; the check after the loop swaps it for "Not
            // Available" when no package matched.
            txtPrice.setText("?1?");

            // Linear scan of this sub-category's packages; the first whose id equals packageName
            // wins. Example: packages [4H_40K, 2H_30K] with packageName 2H_30K match at i = 1 and
            // show "Rs. " followed by that package's base fare.
            for(int i = 0; i < getItem(position).getPackages().size(); i++){

                Package aPackage = getItem(position).getPackages().get(i);

                Log.e(TAG, "getView: " + aPackage.getPackageId() + " " + packageName);

                if(aPackage.getPackageId().equals(packageName)){

                    txtPrice.setText("Rs. " + aPackage.getBaseFare());
                    break;
                }
            }

            if (txtPrice.getText().toString().equals("?1?")){

                txtPrice.setText("Not Available");
            }

            txtCategoryName.setText(getItem(position).getDisplayName());

            // An ETA of -1 hides the ETA text; any other value is shown in minutes, e.g. 5 becomes
            // "5 min".
            if (getItem(position).getEta() == -1) {

                txtEta.setVisibility(View.GONE);
            } else {

                txtEta.setVisibility(View.VISIBLE);
                txtEta.setText(getItem(position).getEta() + " min");
            }

            /*
             * set image of category
             */
            String category = getItem(position).getDisplayName().toLowerCase();

            if (category.equals("micro")) {

                imageCategory.setImageResource(R.drawable.ic_micro_ola);
            } else if (category.equals("mini")) {

                imageCategory.setImageResource(R.drawable.ic_mini_ola);
            } else if (category.equals("kaalipeeli")) {

                imageCategory.setImageResource(R.drawable.ic_kaalipeeli_ola);
            } else if (category.equals("lux")) {

                imageCategory.setImageResource(R.drawable.ic_lux_ola);
            } else if (category.equals("prime")) {

                imageCategory.setImageResource(R.drawable.ic_prime_ola);
            } else if (category.equals("share")) {

                imageCategory.setImageResource(R.drawable.ic_share_ola);
            } else if (category.equals("prime sedan") || category.equals("sedan")) {
                imageCategory.setImageResource(R.drawable.ic_sedan_ola);
            } else {

                imageCategory.setImageResource(R.drawable.cab_unselected);
            }

            return convertView;
        }
    }
}
