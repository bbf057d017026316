/*
 * Shows the images listed in the IMAGE_URLS intent extra in a ViewPager, one Glide-loaded
 * ImageView per entry, starting at the first page. Unlike the food gallery, it does not filter
 * entries and offers no zoom, sharing or page counter.
 */
package com.obrivia.app.features.food.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obrivia.app.R;
import com.obrivia.app.mqtt.MqttConnectionManagerService;

import java.util.ArrayList;

public class ViewPagerActivity extends AppCompatActivity
{

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        ButterKnife.bind(this);
        // Starts the MQTT connection service on each creation, as the food gallery does.
        startService(new Intent(this, MqttConnectionManagerService.class));
        Intent intent = getIntent();

        ArrayList<String> imageUrls = intent.getStringArrayListExtra("IMAGE_URLS");

        // The list is used as given: every entry becomes a page and is passed straight to Glide.
        ImagesPagerAdapter adapter = new ImagesPagerAdapter(imageUrls);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    class ImagesPagerAdapter extends PagerAdapter
    {
        ArrayList<String> imageUrls;
        int defaultIndex = 1;

        ImagesPagerAdapter(ArrayList<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Each page is a bare ImageView created in code; Glide shows the placeholder until the
            // image arrives.
            ImageView imageView = new ImageView(container.getContext());
            Glide.with(container.getContext())
                    .load(imageUrls.get(position))
                    .apply(
                            new RequestOptions().placeholder(R.drawable.placeholder)
                    )
                    .into(imageView);

            container.addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast matches instantiateItem, which always returns an ImageView.
            container.removeView((ImageView) object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
