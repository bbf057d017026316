/*
 * Runs a three-page onboarding pager whose pages each own two background layers that slide
 * diagonally in opposite directions as pages scroll. The page-change listener records the selected
 * page in currentPage, highlights one of three dots and swaps the next and done buttons. The next
 * and done click handlers read currentPage to decide what to do. The page transformer reads each
 * page's tag to pick its layer pair and offsets that pair in proportion to the page's scroll
 * position. Done on the last page opens RegistrationActivity in a fresh task.
 */
package com.obrivia.app.features.onBoarding;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.obrivia.app.R;
import com.obrivia.app.ui.onboarding.RegistrationActivity;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.widget.ViewPagerCustomDuration;

public class OnboardingActivity extends AppCompatActivity {


    ViewPagerCustomDuration viewPager;
    Context context;

    /**
     * Layer fields are named by page then layer: bgLayer21 is page index 1, first layer. Each pair
     * moves in mirrored directions.
     */
    View bgLayer11;
    View bgLayer12;

    View bgLayer21;
    View bgLayer22;

    View bgLayer31;
    View bgLayer32;

    /**
     * Starts at 0 to match the pager's first item; only onPageSelected changes it afterwards.
     */
    int currentPage =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        context = this;


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        viewPager = (ViewPagerCustomDuration)findViewById(R.id.view_pager);
        FragmentStatePagerAdapter adapterViewPager = new FragmentStatePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapterViewPager);
        // A limit of 2 with three pages keeps every page attached, so the transformer keeps
        // receiving all three pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(true,new AnimatePageTransformer());
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setScrollDurationFactor(3.0);

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // There is no branch for page 2, so next does nothing on the last page, where it
                // is also hidden.
                if(currentPage==0){
                    viewPager.setCurrentItem(1, true);
                }else if(currentPage==1){
                    viewPager.setCurrentItem(2, true);
                }

            }
        });

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The guard keeps done inert on earlier pages even though it is already hidden
                // there.
                if(currentPage==2)
                {
                    //CT
                    new SingletonCleverTap("Onboarding Screen", "Click");
                    PreferenceUtils.setOnBoardingVisited(true);
                    Intent intRegistration = new Intent(OnboardingActivity.this, RegistrationActivity.class);
                    // NEW_TASK with CLEAR_TASK drops this activity from the back stack, so back
                    // from registration does not return to onboarding.
                    intRegistration.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intRegistration);
                }

            }
        });

        bgLayer11 = findViewById(R.id.bg_layer_11);
        bgLayer12 = findViewById(R.id.bg_layer_12);

        bgLayer21 = findViewById(R.id.bg_layer_21);
        bgLayer22 = findViewById(R.id.bg_layer_22);

        bgLayer31 = findViewById(R.id.bg_layer_31);
        bgLayer32 = findViewById(R.id.bg_layer_32);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // These offsets match what the transformer sets at position 1 for a full-screen page: x =
        // -1·width, y = 1·height. Layers of pages 1 and 2 therefore already sit off-screen
        // diagonally before those pages are scrolled in.
        bgLayer21.setTranslationX(-width);
        bgLayer21.setTranslationY(height);

        bgLayer22.setTranslationX(width);
        bgLayer22.setTranslationY(-height);

        bgLayer31.setTranslationX(-width);
        bgLayer31.setTranslationY(height);

        bgLayer32.setTranslationX(width);
        bgLayer32.setTranslationY(-height);

    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Resets all three dots, then selects one. Any position outside 0–2 leaves every dot
        // unselected and the buttons unchanged.
        @Override
        public void onPageSelected(int position) {

            ((ImageView) findViewById(R.id.dot_one)).setImageResource(R.drawable.onboarding_dot_unselected);
            ((ImageView) findViewById(R.id.dot_two)).setImageResource(R.drawable.onboarding_dot_unselected);
            ((ImageView) findViewById(R.id.dot_three)).setImageResource(R.drawable.onboarding_dot_unselected);

            currentPage=position;
            switch (position){
                case 0:
                    ((ImageView) findViewById(R.id.dot_one)).setImageResource(R.drawable.onboarding_dot_selected);
                    findViewById(R.id.next).setVisibility(View.VISIBLE);
                    findViewById(R.id.done).setVisibility(View.GONE);

                    break;
                case 1:
                    ((ImageView) findViewById(R.id.dot_two)).setImageResource(R.drawable.onboarding_dot_selected);
                    findViewById(R.id.next).setVisibility(View.VISIBLE);
                    findViewById(R.id.done).setVisibility(View.GONE);

                    break;
                case 2:
                    ((ImageView) findViewById(R.id.dot_three)).setImageResource(R.drawable.onboarding_dot_selected);
                    findViewById(R.id.next).setVisibility(View.GONE);
                    findViewById(R.id.done).setVisibility(View.VISIBLE);
                    break;
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    class FragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        FragmentStatePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Fixed at three, so getItem's null branch is never reached by the pager.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new FragmentOne();
            } else if (position == 1) {
                return new FragmentTwo();
            } else if (position == 2) {
                return new FragmentThree();
            } else {
                return null;
            }
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no fragment state for the pages across activity recreation.
            return null;
        }
    }


    class AnimatePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // Each page's root view must carry a tag of 0, 1 or 2. A missing tag becomes "null"
            // and makes parseInt throw NumberFormatException.
            int pageIndex = Integer.parseInt(String.valueOf(view.getTag()));
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();
            switch (pageIndex) {
                case 0:
                    // Page 0 only moves its layers while leaving to the left (position -1 to 0).
                    // Example: at -0.5 on a 1080×1920 page, bgLayer11 moves to (540, -960) and
                    // bgLayer12 to (-540, 960).
                    if (position >= -1 && position <= 0) {
                        bgLayer11.setTranslationX(-position * pageWidth);
                        bgLayer11.setTranslationY(pageHeight * position);

                        bgLayer12.setTranslationX(pageWidth * position);
                        bgLayer12.setTranslationY(-position * pageHeight);

                    }

                    break;
                case 1:
                    // Pages 1 and 2 also respond to positive positions, so their layers slide in
                    // from the diagonal offsets while the page approaches from the right. At
                    // position 0 both layers rest at (0, 0). Below -1 they keep their last value.
                    if (position >= -1) {

                        bgLayer21.setTranslationX(-position * pageWidth);
                        bgLayer21.setTranslationY(pageHeight * position);

                        bgLayer22.setTranslationX(pageWidth * position);
                        bgLayer22.setTranslationY(-position * pageHeight);

                    }
                    break;
                case 2:
                    if (position >= -1) {
                        bgLayer31.setTranslationX(-position * pageWidth);
                        bgLayer31.setTranslationY(pageHeight * position);

                        bgLayer32.setTranslationX(pageWidth * position);
                        bgLayer32.setTranslationY(-position * pageHeight);

                    }
                    break;
            }

        }
    }


}
