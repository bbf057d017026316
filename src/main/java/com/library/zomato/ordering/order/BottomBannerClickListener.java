/*
 * Banner callback that has the search fragment resolve the tapped banner's destination and then
 * open it.
 */
package com.library.zomato.ordering.order;

import com.library.zomato.ordering.data.ZBanner;

/**
 * A banner below the list header: opens its link (or target) as a deep link.
 */
class BottomBannerClickListener implements BannerClickCallback {

    final SearchRestaurantFragment fragment;

    BottomBannerClickListener(SearchRestaurantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBannerClick(ZBanner banner) {
        // A link made only of whitespace counts as missing, so the target is used instead; a
        // usable link is passed untrimmed.
        String target = banner.getLink() != null && banner.getLink().trim().length() > 0 ? banner.getLink() : banner.getTarget();
        fragment.openBannerTarget(fragment.resolveBannerTarget(target));
    }
}
