package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.data.ZBanner;
import com.library.zomato.ordering.utils.Analytics;

import java.util.HashMap;

/**
 * Records a banner click, with the locality name when known, then opens the banner's resolved
 * target. As a banner page's click listener it hands the page's banner to the pager's callback.
 */
class BannerClickListener implements BannerClickCallback, View.OnClickListener {

    final SearchRestaurantFragment owner;
    final BannerPagerAdapter adapter;
    final ZBanner pageBanner;

    BannerClickListener(SearchRestaurantFragment aSearchRestaurantFragment) {
        owner = aSearchRestaurantFragment;
        adapter = null;
        pageBanner = null;
    }

    BannerClickListener(BannerPagerAdapter adapter, ZBanner banner) {
        owner = null;
        this.adapter = adapter;
        pageBanner = banner;
    }

    @Override
    public void onClick(View v) {
        if (adapter != null && adapter.listener != null) {
            adapter.listener.onBannerClick(pageBanner);
        }
    }

    @Override
    public void onBannerClick(ZBanner banner) {
        // Any analytics failure is swallowed so the banner still opens.
        try {
            HashMap<String, Object> props = new HashMap<String, Object>();
            if (owner.location != null && owner.location.getLocality() != null) {
                props.put("location", owner.location.getLocality().getName());
            }
            Analytics.trackEvent("ZomatoClickBanner", "clickStream", props);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        owner.openBannerTarget(owner.resolveBannerTarget(banner.getTarget()));
    }
}
