/*
 * Fills the search sheet's view fields from the inflated layout and clears them again on unbind.
 * The constructor looks up each view by id and casts it to the field's type. unbind sets every
 * field to null and drops the target, so a second call throws.
 */
package com.obrivia.app.features.landingpage.obselete;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.obrivia.app.R;
import com.obrivia.app.widget.EditTextVegur;
import com.obrivia.app.widget.TextViewVegur;

public class BottomSheetSearchUsername_ViewBinding implements Unbinder {
    private BottomSheetSearchUsername target;

    /**
     * findRequiredViewAsType throws when the id is missing or the view has a different type; the
     * quoted field name is used in that error.
     */
    @UiThread
    public BottomSheetSearchUsername_ViewBinding(BottomSheetSearchUsername target, View source) {
        this.target = target;

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", CircularProgressView.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
        target.contactUsername = Utils.findRequiredViewAsType(source, R.id.contact_username, "field 'contactUsername'", TextViewVegur.class);
        target.cardContact = Utils.findRequiredViewAsType(source, R.id.card_contact, "field 'cardContact'", RelativeLayout.class);
        target.editTextSearch = Utils.findRequiredViewAsType(source, R.id.edittext_search, "field 'editTextSearch'", EditTextVegur.class);
        target.textViewNoResultFound = Utils.findRequiredViewAsType(source, R.id.textView_no_result_found, "field 'textViewNoResultFound'", TextViewVegur.class);
    }

    /**
     * The target is cleared before the fields, so this only works once. Afterwards the fragment's
     * null checks treat the views as gone.
     */
    @Override
    @CallSuper
    public void unbind() {
        BottomSheetSearchUsername target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
        target.avatar = null;
        target.contactUsername = null;
        target.cardContact = null;
        target.editTextSearch = null;
        target.textViewNoResultFound = null;
    }
}
