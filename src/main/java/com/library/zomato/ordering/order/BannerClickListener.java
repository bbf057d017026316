package com.library.zomato.ordering.order;

import com.library.zomato.ordering.data.ZBanner;
import com.library.zomato.ordering.utils.Analytics;

import java.util.HashMap;

/**
 * Records a banner click, with the locality name when known, then opens the banner's resolved
 * target.
 */
class BannerClickListener implements BannerClickCallback {

    final SearchRestaurantFragment owner;

    BannerClickListener(SearchRestaurantFragment aSearchRestaurantFragment) {
        owner = aSearchRestaurantFragment;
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
