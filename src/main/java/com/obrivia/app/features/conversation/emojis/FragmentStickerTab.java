/*
 * Shows a sticker picker with one tab per sticker pack. It asks StickerRequestPresenter for
 * sticker data, and the presenter answers through onStickerDataReceived or onStickerDataError. On
 * success, each sticker's Base64 select and deselect image strings are copied into two parallel
 * arrays. afterDataReceived then builds a ViewPager with one RecylcerSticker page per entry and
 * gives each tab an image decoded from those strings. A page-change listener keeps the current tab
 * on its selected image at full opacity and the other tabs on their deselected images at half
 * opacity.
 */
package com.obrivia.app.features.conversation.emojis;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.models.sticker.StickerDatum;
import com.obrivia.app.models.sticker.StickerSearchResult;
import com.obrivia.app.presenter.StickerRequestPresenter;

public class FragmentStickerTab extends Fragment implements StickerRequestPresenter.StickerPresenterView {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private StickerRequestPresenter presenter;
    private ProgressBar progressBarSticker;
    private TextView textViewErrorMsg;
    ImageView searchButton;
    /**
     * Parallel arrays indexed by tab position: their shared length is the page count. They stay
     * null until a non-empty response arrives, so the adapter is only created after they are
     * filled.
     */
    String[] selectedIcons, deselectedIcons;
    View rootView;
    /**
     * Kept so that every page fragment receives the whole datum along with its own position.
     */
    private StickerDatum mStickerDatum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sticker_tab, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        searchButton = (ImageView) rootView.findViewById(R.id.button_search);
        progressBarSticker = (ProgressBar) rootView.findViewById(R.id.progressbar_sticker);
        textViewErrorMsg = (TextView) rootView.findViewById(R.id.textView_error_msg);
        // Stays visible until one of the presenter callbacks hides it.
        progressBarSticker.setVisibility(View.VISIBLE);
        // The cast means this fragment must be hosted by ActivityConversation.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityConversation)getActivity()).startVerticalSearch(6);
            }
        });

        presenter = new StickerRequestPresenter();
        // Passes this fragment as the callback view. A new request is made each time the view is
        // created.
        presenter.getStickerDataFromApi(this);

        return rootView;
    }

    @Override
    public void onStickerDataReceived(StickerDatum stickerDatum) {
        // A null datum and an empty sticker list both end in the "no data found" message. The null
        // check comes first, so getSticker() is never called on null.
        if (stickerDatum != null && stickerDatum.getSticker().size() > 0) {
            mStickerDatum = stickerDatum;
            int size = stickerDatum.getSticker().size();
            selectedIcons = new String[size];
            deselectedIcons = new String[size];
            // With 3 stickers, both arrays get length 3, and index i holds sticker i's select and
            // deselect strings.
            for (int i = 0; i < size; i++) {
                selectedIcons[i] = stickerDatum.getSticker().get(i).getStickerSelect();
                deselectedIcons[i] = stickerDatum.getSticker().get(i).getStickerDeselect();
            }
            afterDataReceived();
        } else {
            progressBarSticker.setVisibility(View.GONE);
            textViewErrorMsg.setVisibility(View.VISIBLE);
            textViewErrorMsg.setText(getString(R.string.sticker_no_data_found));
        }
    }

    @Override
    public void onStickerDataError(String error) {
        // The error text from the presenter is not shown; a fixed message from resources is used
        // instead.
        progressBarSticker.setVisibility(View.GONE);
        textViewErrorMsg.setVisibility(View.VISIBLE);
        textViewErrorMsg.setText(getString(R.string.wishlist_error_msg));
    }

    /**
     * Sets up the TabLayout and ViewPager once the sticker data has arrived.
     */
    public void afterDataReceived() {
        progressBarSticker.setVisibility(View.GONE);
        // The child fragment manager keeps the page fragments scoped to this fragment.
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        // setupWithViewPager creates one tab per adapter page. getCount returns
        // selectedIcons.length, so getTabAt(i) exists for each i in the loop below.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < selectedIcons.length; i++) {
            tabLayout.getTabAt(i).setCustomView(R.layout.tab_sticker_title);
            // The cast relies on the tab_sticker_title layout inflating to an ImageView.
            ImageView imageView = (ImageView) (tabLayout.getTabAt(i).getCustomView());
            byte[] imageAsBytes = Base64.decode(deselectedIcons[i], Base64.DEFAULT);
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
            // Page 0 is the current page at first, so every other tab is dimmed to half opacity.
            if (i != 0)
                imageView.setAlpha((float) 0.5);
        }

        // Redraws tab 0 with its selected image, replacing the deselected image the loop gave it.
        ImageView viewAtZero = (ImageView) (tabLayout.getTabAt(0).getCustomView());
        byte[] imageAtZero = Base64.decode(selectedIcons[0], Base64.DEFAULT);
        viewAtZero.setImageBitmap(BitmapFactory.decodeByteArray(imageAtZero, 0, imageAtZero.length));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Decodes every tab's Base64 image again on each selection. For position 2 of 4
                // tabs, tab 2 gets its selected image and tabs 0, 1 and 3 get their deselected
                // images.
                for (int i = 0; i < selectedIcons.length; i++) {
                    ImageView viewAtPos = (ImageView) (tabLayout.getTabAt(i).getCustomView());
                    if (i == position) {
                        byte[] imageAtPos = Base64.decode(selectedIcons[i], Base64.DEFAULT);
                        viewAtPos.setImageBitmap(BitmapFactory.decodeByteArray(imageAtPos, 0, imageAtPos.length));
                    } else {
                        byte[] imageAsBytes = Base64.decode(deselectedIcons[i], Base64.DEFAULT);
                        viewAtPos.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
                    }
                }

                // Alpha is set in a second pass over getTabCount(), which matches the icon count.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    tabLayout.getTabAt(i).getCustomView().setAlpha(i == position ? (float) 1.0 : (float) 0.5);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    class FragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        public FragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Return the Fragment associated with a specified position.
         *
         * @param position
         */
        @Override
        public Fragment getItem(int position) {
            // Builds a new page fragment on each call. The page's position and the shared datum
            // are passed as arguments.
            RecylcerSticker recylcerHomeArtCollection = new RecylcerSticker();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            if (mStickerDatum != null) {
                bundle.putSerializable("stickerDatum", mStickerDatum);
            } else {
                bundle.putSerializable("stickerDatum", null);
            }
            recylcerHomeArtCollection.setArguments(bundle);
            return recylcerHomeArtCollection;
        }

        /**
         * Return the number of views available.
         */
        @Override
        public int getCount() {
            return selectedIcons.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the raw select string as the title. The visible tab content comes from the
            // custom image views set in afterDataReceived.
            return selectedIcons[position];
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the saved states of the page fragments are not kept with the
            // ViewPager.
            return null;
        }
    }

    class AnimatePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // At position 0 the scale is 1.0, at ±1 it is 0.5, and at ±0.5 it is 0.75. The factor
            // is |1-|p|| / 2 + 0.5.
            float pos = Math.abs(position);
            // Scales the page down as it moves away from the centre.
            float scale = Math.abs(pos - 1f);
            page.setScaleX((float) (scale / 2 + 0.5));
            page.setScaleY((float) (scale / 2 + 0.5));

        }
    }

    /**
     * Search results are not handled in this fragment.
     */
    @Override
    public void onStickerSearchDataReceived(StickerSearchResult stickerSearchResult) {

    }
}
