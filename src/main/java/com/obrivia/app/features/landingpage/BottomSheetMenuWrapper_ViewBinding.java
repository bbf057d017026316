/*
 * Fills BottomSheetMenuWrapper's title, subtitle and sheet container fields from the fragment's
 * inflated view, and nulls them on unbind. There is only a constructor taking an explicit root;
 * the wrapper passes its freshly inflated view and keeps the result to unbind in onDestroyView.
 */
package com.obrivia.app.features.landingpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;
import com.obrivia.app.widget.TextViewVegur;

public class BottomSheetMenuWrapper_ViewBinding implements Unbinder {
  private BottomSheetMenuWrapper target;

  @UiThread
  public BottomSheetMenuWrapper_ViewBinding(BottomSheetMenuWrapper target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextViewVegur.class);
    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'tvSubtitle'", TextViewVegur.class);
    target.llBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'llBottomSheet'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomSheetMenuWrapper target = this.target;
    // A second unbind on the same binding throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSubtitle = null;
    target.llBottomSheet = null;
  }
}
