/*
 * Pages through three fixed tutorial images. instantiateItem inflates teleport_tutorial_item, puts
 * the drawable for that position into its image view, adds the page to the container and returns
 * the view itself as the page key. isViewFromObject and destroyItem depend on that key being the
 * view.
 */
package com.obrivia.app.features.landingpage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrivia.app.R;

public class TeleportTutorialPagerAdapter extends PagerAdapter {

    /**
     * The order of entries sets the page order, and the array length sets the page count.
     */
    private static final int tutorialTipResources[] = {
            R.drawable.img_teletip_1,
            R.drawable.img_teletip_2,
            R.drawable.img_teletip_3,
    };

    private final LayoutInflater mLayoutInflater;

    TeleportTutorialPagerAdapter(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return tutorialTipResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated without attaching, so that it is added to the container exactly
        // once, by addView below.
        View itemView = mLayoutInflater.inflate(R.layout.teleport_tutorial_item, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_tutorial_tip);
        // The position must be in 0..2; any other value throws ArrayIndexOutOfBoundsException.
        imageView.setImageResource(tutorialTipResources[position]);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the page view, so it can be cast and removed
        // directly.
        container.removeView((View) object);
    }
}
