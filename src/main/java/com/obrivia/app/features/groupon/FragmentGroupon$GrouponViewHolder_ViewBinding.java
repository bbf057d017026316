/*
 * Connects a FragmentGroupon.GrouponViewHolder to the views of one list row. The constructor finds
 * each required child of the row by resource id and stores it in the holder's fields, and unbind
 * drops those references again. The quoted field names only describe a view that cannot be found
 * or has the wrong type.
 */
package com.obrivia.app.features.groupon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentGroupon$GrouponViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields get filled; unbind sets it to null, which is how a second unbind is
     * detected.
     */
    private FragmentGroupon.GrouponViewHolder target;

    @UiThread
    public FragmentGroupon$GrouponViewHolder_ViewBinding(FragmentGroupon.GrouponViewHolder target, View source) {
        this.target = target;

        // grouponWrapper is declared as a plain View, so this is the only lookup with no type
        // check.
        target.grouponWrapper = Utils.findRequiredView(source, R.id.groupon_wrapper, "field 'grouponWrapper'");
        target.mImageViewGroupon = Utils.findRequiredViewAsType(source, R.id.coupon_image, "field 'mImageViewGroupon'", ImageView.class);
        target.grouponTitle = Utils.findRequiredViewAsType(source, R.id.title_groupon, "field 'grouponTitle'", TextView.class);
        target.addToChat = Utils.findRequiredViewAsType(source, R.id.add_to_chat_groupon, "field 'addToChat'", RelativeLayout.class);
        target.priceGroupon = Utils.findRequiredViewAsType(source, R.id.groupon_price, "field 'priceGroupon'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.txt_coupon_description, "field 'description'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FragmentGroupon.GrouponViewHolder target = this.target;
        // A second call fails here instead of clearing the fields of a holder that was already
        // released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.grouponWrapper = null;
        target.mImageViewGroupon = null;
        target.grouponTitle = null;
        target.addToChat = null;
        target.priceGroupon = null;
        target.description = null;
    }
}
