/*
 * Connects a secondary challenge row to its layout. The constructor looks up the background image
 * and the title and short-description text views by id and assigns them to the holder's fields. It
 * also routes debounced clicks on the background to the holder's onItemClicked. unbind clears all
 * three fields and the listener, and it may run only once.
 */
package com.obrivia.app.features.landingpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;
import com.obrivia.app.widget.TextViewVegur;

public class ChallengeAdapter$OtherChallengeViewHolder_ViewBinding implements Unbinder {

    private ChallengeAdapter.OtherChallengeViewHolder target;

    private View viewBackground;

    @UiThread

    public ChallengeAdapter$OtherChallengeViewHolder_ViewBinding(final ChallengeAdapter.OtherChallengeViewHolder target, View source) {

        this.target = target;

        View view;
        // The lookup fails if the layout has no view with this id; the description names both the
        // field and the click method, so that failure points at this binding.
        view = Utils.findRequiredView(source, R.id.background, "field 'ivBackground' and method 'onItemClicked'");
        target.ivBackground = Utils.castView(view, R.id.background, "field 'ivBackground'", ImageView.class);
        viewBackground = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClicked();
            }
        });

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextViewVegur.class);
        target.tvShortDescription = Utils.findRequiredViewAsType(source, R.id.short_description, "field 'tvShortDescription'", TextViewVegur.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ChallengeAdapter.OtherChallengeViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBackground = null;
        target.tvTitle = null;
        target.tvShortDescription = null;

        // Removing the listener drops the anonymous class's reference to the holder.
        viewBackground.setOnClickListener(null);
        viewBackground = null;
    }
}
