/*
 * Connects a current-challenge row to its layout. The constructor finds the required image view by
 * id, stores it in the holder's ivPrimaryChallengeImage field and sends debounced clicks on it to
 * the holder's onItemClicked. unbind reverses this once, clearing the field and the listener, and
 * throws if it is called a second time.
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

public class ChallengeAdapter$CurrentChallengeViewHolder_ViewBinding implements Unbinder {

    /**
     * Set by the constructor and nulled by unbind; a null value marks the bindings as already
     * cleared.
     */
    private ChallengeAdapter.CurrentChallengeViewHolder target;

    /**
     * Kept only so unbind can remove the click listener it installed.
     */
    private View viewPrimaryChallengeImage;

    @UiThread

    public ChallengeAdapter$CurrentChallengeViewHolder_ViewBinding(final ChallengeAdapter.CurrentChallengeViewHolder target, View source) {

        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.primary_challenge_image, "field 'ivPrimaryChallengeImage' and method 'onItemClicked'");
        target.ivPrimaryChallengeImage = Utils.castView(view, R.id.primary_challenge_image, "field 'ivPrimaryChallengeImage'", ImageView.class);
        viewPrimaryChallengeImage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClicked();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        ChallengeAdapter.CurrentChallengeViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPrimaryChallengeImage = null;

        viewPrimaryChallengeImage.setOnClickListener(null);
        viewPrimaryChallengeImage = null;
    }
}
