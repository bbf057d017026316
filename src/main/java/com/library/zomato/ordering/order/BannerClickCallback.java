/*
 * A single-method callback invoked with the banner the user tapped.
 */
package com.library.zomato.ordering.order;

import com.library.zomato.ordering.data.ZBanner;

/**
 * Hears taps on the list banners.
 */
interface BannerClickCallback {

    void onBannerClick(ZBanner banner);
}
