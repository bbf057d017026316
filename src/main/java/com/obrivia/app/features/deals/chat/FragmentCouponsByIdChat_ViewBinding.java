/*
 * Looks up the fragment's six required views by id in its inflated root, assigns them to its
 * @BindView fields, and nulls them on unbind. The fragment relies on this constructor having run,
 * through ButterKnife.bind in onCreateView, before touching the grid, the header views, the
 * progress bar or the close button.
 */
package com.obrivia.app.features.deals.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentCouponsByIdChat_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; the check in unbind relies on this.
   */
  private FragmentCouponsByIdChat target;

  @UiThread
  public FragmentCouponsByIdChat_ViewBinding(FragmentCouponsByIdChat target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws, with the quoted field name in the message.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_coupons_by_id, "field 'mRecycler'", RecyclerView.class);
    target.textViewCategoryName = Utils.findRequiredViewAsType(source, R.id.deal_category_name, "field 'textViewCategoryName'", TextView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.deal_offer_count, "field 'count'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.deal_categories_thumb, "field 'icon'", ImageView.class);
    target.progressBarCouponId = Utils.findRequiredViewAsType(source, R.id.progressbar_coupon_id_chat, "field 'progressBarCouponId'", ProgressBar.class);
    target.closeFragment = Utils.findRequiredView(source, R.id.deal_category_offers_close, "field 'closeFragment'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCouponsByIdChat target = this.target;
    // Unbinding a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.textViewCategoryName = null;
    target.count = null;
    target.icon = null;
    target.progressBarCouponId = null;
    target.closeFragment = null;
  }
}
