/*
 * Supplies the pages of a banner carousel for a ViewPager, one page per ZBanner in the list. Each
 * page is inflated once per position and tagged with that position, so instantiateItem finds and
 * rebinds an existing page instead of inflating another. Binding fills the title, the subtitle,
 * the optional button text and the serves text. It also attaches a BannerClickListener when the
 * banner has a link and loads the banner image through the shared ImageLoader. destroyItem clears
 * the image and removes the page.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.MenuItem2;
import com.library.zomato.ordering.data.ZBanner;
import com.library.zomato.ordering.imaging.ImageConfig;
import com.library.zomato.ordering.imaging.ImageLoader;
import com.library.zomato.ordering.ui.ToolbarHelper;
import com.library.zomato.ordering.ui.ZTextView;
import com.library.zomato.ordering.utils.OrderUtils;
import com.library.zomato.ordering.views.RoundedImageView;

import java.util.ArrayList;

class BannerPagerAdapter extends PagerAdapter {

  private Context context;
  ArrayList<ZBanner> banners;
  BannerClickCallback listener;
  private ImageLoader imageLoader;

  @Override
  public float getPageWidth(final int position) {
    // With two or more banners each page takes 70% of the pager width, which leaves 30% for the
    // next page to show at the edge.
    return (getCount() == 1) ? 1f : 0.7f;
  }

  public BannerPagerAdapter(Context context, BannerClickCallback listener, ArrayList<ZBanner> banners) {
    this.banners = banners;
    this.context = context;
    this.listener = listener;
  }

  public BannerPagerAdapter(Context context, BannerClickCallback listener, ArrayList<ZBanner> banners, OrderSDK orderSdk, ImageConfig imageConfig, Activity activity) {
    this.banners = banners;
    this.context = context;
    this.listener = listener;
    // One ImageLoader is built per adapter and used for every page's banner image.
    imageLoader = new ImageLoader(orderSdk, imageConfig, activity);
  }

  @Override
  public int getCount() {
    return banners.size();
  }

  @Override
  public boolean isViewFromObject(View arg0, Object arg1) {
    // instantiateItem returns the page view itself as the key, so an identity comparison is
    // enough.
    return arg0 == arg1;
  }

  @Override
  public Object instantiateItem(ViewGroup container, final int position) {
    LinearLayout v;
    boolean newView = false;
    // The position is boxed to an Integer tag, and findViewWithTag matches by equals, so position
    // 2 finds the page tagged 2.
    if (container.findViewWithTag(position) == null) {
      v = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ordering_banner_pager_item, container, false);
      v.setTag(position);
      newView = true;
    } else {
      v = (LinearLayout) container.findViewWithTag(position);
    }

    final ZBanner banner = banners.get(position);

    if (banner != null) {
      RoundedImageView ivBannerImage = (RoundedImageView) v.findViewById(R.id.banner_image);
      TextView tvBannerHeader = (TextView) v.findViewById(R.id.banner_title);
      TextView tvBannerSubHeader = (TextView) v.findViewById(R.id.banner_subtitle);
      View buttonTextContainer = v.findViewById(R.id.button_text_container);

      if (banner.getButtonText() != null && !banner.getButtonText().isEmpty()) {
        TextView buttonText = (TextView) v.findViewById(R.id.button_text);
        buttonText.setText(banner.getButtonText());
        buttonTextContainer.setVisibility(View.VISIBLE);
      } else {
        buttonTextContainer.setVisibility(View.GONE);
      }

      MenuItem2 item = banner.getMenuItem();

      // Type "express_item" selects the price-based subtitle, and any other type gets the serves
      // text.
      if (banner.getType().equals("express_item")) {
        bindExpressItem(v, item);
      } else {
        bindServesText(v, banner);
      }

      tvBannerHeader.setText(banner.getTitle());

      String subHeader = "";
      if (banner.getType().equals("express_item")) {
        if (banner.getMenuItem() != null) {
          subHeader = OrderUtils.formatPrice(
              banner.getMenuItem().getCurrency(),
              banner.getMenuItem().getPrice(),
              banner.getMenuItem().getCurrencySuffix()
          );
        }
        // Without a menu item the line becomes " • " followed by the subtitle.
        subHeader = subHeader + " • " + banner.getSubtitle();
      } else {
        subHeader = banner.getSubtitle();
      }

      // A null subtitle, or one made only of spaces, hides the subtitle view.
      if (subHeader != null && subHeader.trim().length() > 0) {
        tvBannerSubHeader.setText(subHeader);
        tvBannerSubHeader.setVisibility(View.VISIBLE);
      } else {
        tvBannerSubHeader.setVisibility(View.GONE);
      }

      // Padding, height and corner styling are applied only when the page was just inflated, and
      // reused pages keep them.
      if (newView) {
        int margin_small = (int) (context.getResources().getDimension(R.dimen.padding_tiny));
        int margin_normal = (int) (context.getResources().getDimension(R.dimen.padding_small));
        tvBannerHeader.setPadding(margin_normal, margin_normal, 0, 0);
        tvBannerSubHeader.setPadding(margin_normal, 0, 0, margin_small);

        int deviceWidth = ToolbarHelper.getDeviceWidth(context);

        // The image height is a quarter of the device width, for example 270 px on a screen 1080
        // px wide.
        ivBannerImage.setLayoutHeight(deviceWidth / 4);

        ivBannerImage.getLayoutParams().height = deviceWidth / 4;
        ivBannerImage.setOval(false);
        ivBannerImage.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.ordersdk_corner_radius));
        ivBannerImage.setType(2);
        // The image's String tag cannot match the Integer position tag that instantiateItem
        // searches for.
        ivBannerImage.setTag("");

      }

      if (banner.getLink() != null && banner.getLink().trim().length() > 0) {
        v.setOnClickListener(new BannerClickListener(this, banner));
      }

      String imageUrl = banner.getImageUrl();
      if (imageUrl != null && imageUrl.trim().length() > 0) {

        ivBannerImage.setTag(imageUrl);
        loadImage(
            imageUrl,
            null,
            ivBannerImage,
            "photos",
            ivBannerImage.getWidth(),
            ivBannerImage.getHeight(),
            false
        );
      }
      // The page is added only when the container holds no page with this tag, so a reused page is
      // not added twice, and a null banner leaves the inflated view unattached.
      if (container.findViewWithTag(position) == null) {
        container.addView(v);
      }
    }
    return v;
  }

  private void bindServesText(LinearLayout v, ZBanner banner) {
    v.findViewById(R.id.non_veg_or_veg_icon).setVisibility(View.GONE);

    ZTextView tvServes = (ZTextView) v.findViewById(R.id.serves_text);
    // Non-empty serves text is shown on a green background with white text, and otherwise the
    // container is hidden.
    if (banner.getServesText() != null && !banner.getServesText().isEmpty()) {
      tvServes.setText(banner.getServesText());
      v.findViewById(R.id.serves_text_container).setVisibility(View.VISIBLE);
      v.findViewById(R.id.serves_text_container).setBackgroundColor(context.getResources().getColor(R.color.color_green_feedback));
      tvServes.setTextColor(context.getResources().getColor(R.color.color_white));



    } else {
      v.findViewById(R.id.serves_text_container).setVisibility(View.GONE);
    }
  }

  private void bindExpressItem(LinearLayout v, MenuItem2 item) {

  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {

    ImageView imageView = (ImageView) ((View) object).findViewById(R.id.banner_image);
    // The bitmap reference is dropped before the page leaves the container.
    imageView.setImageBitmap(null);
    container.removeView((View) object);
  }

  private void loadImage(String imageUrl, Bitmap bm, ImageView ivAvatar, String section, int width, int height, boolean animate) {
    imageLoader.loadImage(imageUrl, bm, ivAvatar, section, width, height, animate);
  }

}
