/*
 * Links FragmentPublicProfile's annotated fields to views under a given root;
 * ButterKnife.bind(this, rootView) in the fragment resolves to this class. The constructor finds
 * each id under source and casts it to the field's type; unbind sets every field back to null.
 */
package com.obrivia.app.features.profile_2.otherprofile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentPublicProfile_ViewBinding implements Unbinder {
    private FragmentPublicProfile target;

    @UiThread
    public FragmentPublicProfile_ViewBinding(FragmentPublicProfile target, View source) {
        this.target = target;

        // Each lookup is required: an id missing from the layout, or a view of the wrong type,
        // fails here with an exception naming the field.
        target.imageProfile = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'imageProfile'", ImageView.class);
        target.statusView = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusView'", TextView.class);
        target.textMedia = Utils.findRequiredViewAsType(source, R.id.text_media, "field 'textMedia'", TextView.class);
        target.blockWrapper = Utils.findRequiredView(source, R.id.block_wrapper, "field 'blockWrapper'");
        target.blockUser = Utils.findRequiredViewAsType(source, R.id.block_user, "field 'blockUser'", TextView.class);
        target.imageViewBlock = Utils.findRequiredViewAsType(source, R.id.user_block, "field 'imageViewBlock'", ImageView.class);
        target.imageViewCutOut = Utils.findRequiredViewAsType(source, R.id.image_profile_cutout, "field 'imageViewCutOut'", ImageView.class);
        target.wrapperPhone = Utils.findRequiredViewAsType(source, R.id.wrapper_phone_number, "field 'wrapperPhone'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        FragmentPublicProfile target = this.target;
        // Clearing target first makes a second unbind call throw instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageProfile = null;
        target.statusView = null;
        target.textMedia = null;
        target.blockWrapper = null;
        target.blockUser = null;
        target.imageViewBlock = null;
        target.imageViewCutOut = null;
        target.wrapperPhone = null;
    }
}
