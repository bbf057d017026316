/*
 * Looks up the views of MyProfileActivity's layout, stores them in the activity's fields, and
 * routes their clicks to the activity's methods. Later it undoes both steps. The constructor
 * searches a root view by resource id, casts each match to its field's type, and gives each
 * clickable view a DebouncingOnClickListener that calls one method on the activity. Each clickable
 * view is also kept in a private field here so that unbind can detach its listener. The binder's
 * target reference is the shared state: unbind clears it first, so the binder works for exactly
 * one bind and one unbind, both on the UI thread.
 */
package com.obrivia.app.features.profile_2.myprofile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;
import com.obrivia.app.widget.TextViewVegur;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds the bound activity plus one reference to each of the 19 views that received a click
 * listener, since unbind needs those views again to remove the listeners.
 */
public class MyProfileActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses a null value to detect that the
     * bindings were already cleared.
     */
    private MyProfileActivity target;

    /**
     * Each listener view field mirrors a view given a listener in the constructor. The last five
     * (addressWrapperView through knowHowView) have no matching activity field, so this binder
     * holds the only reference to them.
     */
    private View statusView;
    private View transactionWrapperView;
    private View profilePicView;
    private View changePictureView;
    private View savePictureView;
    private View cancelPictureView;
    private View submissionsView;
    private View accountView;
    private View notificationView;
    private View moreView;
    private View backButtonView;
    private View circularThumbView;
    private View ivMoreView;
    private View tvFaqView;
    private View addressWrapperView;
    private View defaultWrapperView;
    private View semiPrivateWrapperView;
    private View privateWrapperView;
    private View knowHowView;

    @UiThread
    public MyProfileActivity_ViewBinding(MyProfileActivity target) {
        // Uses the window's decor view as the search root, so lookups cover the whole window. The
        // layout must already be set on the activity, because every lookup below is required and
        // fails when its id is missing.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyProfileActivity_ViewBinding(final MyProfileActivity target, View source) {
        this.target = target;

        // A scratch variable reused for each clickable view, holding the raw View between the
        // lookup and the cast.
        View view;
        // Finds and casts in one call. The quoted description is only used to build the error
        // message when the id is absent or the view has the wrong class.
        target.textViewUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'textViewUsername'", TextView.class);
        // Looks up in two steps (find, then cast) because the same view is needed twice: typed as
        // TextView for the activity field and untyped for statusView and its listener.
        view = Utils.findRequiredView(source, R.id.textView_status, "field 'textViewStatus' and method 'editStatus'");
        target.textViewStatus = Utils.castView(view, R.id.textView_status, "field 'textViewStatus'", TextView.class);
        statusView = view;
        // The debouncing listener swallows a second tap that arrives before the first one is
        // released, so a quick double tap calls editStatus once. Because the listener captures
        // target, it keeps the activity reachable until unbind removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.editStatus();
            }
        });
        target.textViewPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'textViewPhone'", TextView.class);
        // transactionWrapper is declared as a plain View on the activity, so no cast step is
        // needed. The same object is stored both in the activity and in transactionWrapperView.
        view = Utils.findRequiredView(source, R.id.transaction_wrapper, "field 'transactionWrapper' and method 'transactionWrapper'");
        target.transactionWrapper = view;
        transactionWrapperView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.transactionWrapper();
            }
        });
        target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
        // profilePic, changePicture, savePicture and cancelPicture all follow the same find, cast,
        // store, listen pattern; only the id, the field and the called method differ.
        view = Utils.findRequiredView(source, R.id.profile_pic, "field 'profilePic' and method 'openFullProfilePic'");
        target.profilePic = Utils.castView(view, R.id.profile_pic, "field 'profilePic'", ImageView.class);
        profilePicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openFullProfilePic();
            }
        });
        view = Utils.findRequiredView(source, R.id.change_picture, "field 'changePicture' and method 'changePicture'");
        target.changePicture = Utils.castView(view, R.id.change_picture, "field 'changePicture'", ImageView.class);
        changePictureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changePicture();
            }
        });
        view = Utils.findRequiredView(source, R.id.save_picture, "field 'savePicture' and method 'savePicture'");
        target.savePicture = Utils.castView(view, R.id.save_picture, "field 'savePicture'", ImageView.class);
        savePictureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.savePicture();
            }
        });
        // The cancel_picture view calls cancelEdit, not a method named after its field, so
        // renaming either side means changing this call.
        view = Utils.findRequiredView(source, R.id.cancel_picture, "field 'cancelPicture' and method 'cancelEdit'");
        target.cancelPicture = Utils.castView(view, R.id.cancel_picture, "field 'cancelPicture'", ImageView.class);
        cancelPictureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancelEdit();
            }
        });
        // picLoadWrapper and loading are bound as plain Views with no listener, so unbind only has
        // to null their fields.
        target.picLoadWrapper = Utils.findRequiredView(source, R.id.pic_load_wrapper, "field 'picLoadWrapper'");
        target.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");
        view = Utils.findRequiredView(source, R.id.submissions, "field 'submissions' and method 'submissions'");
        target.submissions = Utils.castView(view, R.id.submissions, "field 'submissions'", ImageView.class);
        submissionsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.submissions();
            }
        });
        view = Utils.findRequiredView(source, R.id.account, "field 'account' and method 'account'");
        target.account = Utils.castView(view, R.id.account, "field 'account'", ImageView.class);
        accountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.account();
            }
        });
        view = Utils.findRequiredView(source, R.id.notification, "field 'notification' and method 'notification'");
        target.notification = Utils.castView(view, R.id.notification, "field 'notification'", ImageView.class);
        notificationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.notification();
            }
        });
        view = Utils.findRequiredView(source, R.id.more, "field 'more' and method 'more'");
        target.more = Utils.castView(view, R.id.more, "field 'more'", ImageView.class);
        moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.more();
            }
        });
        // The include ids do not follow the order of the tabs above: include_1 is account,
        // include_2 notification, include_3 more, and include_4 submissions. Swapping ids in the
        // layout would silently swap which container each field controls.
        target.includeAccount = Utils.findRequiredView(source, R.id.include_1, "field 'includeAccount'");
        target.includeNotification = Utils.findRequiredView(source, R.id.include_2, "field 'includeNotification'");
        target.includeMore = Utils.findRequiredView(source, R.id.include_3, "field 'includeMore'");
        target.includeSubmissions = Utils.findRequiredView(source, R.id.include_4, "field 'includeSubmissions'");
        // The three indicator images and three labels have no listeners; clicks for these options
        // go to the separate wrapper views bound near the end.
        target.defaultIndicator = Utils.findRequiredViewAsType(source, R.id.default_indicator, "field 'defaultIndicator'", ImageView.class);
        target.semiPrivateIndicator = Utils.findRequiredViewAsType(source, R.id.semi_private_indicator, "field 'semiPrivateIndicator'", ImageView.class);
        target.privateIndicator = Utils.findRequiredViewAsType(source, R.id.private_indicator, "field 'privateIndicator'", ImageView.class);
        target.textViewDefault = Utils.findRequiredViewAsType(source, R.id.textView_default, "field 'textViewDefault'", TextView.class);
        target.textViewSemiPrivate = Utils.findRequiredViewAsType(source, R.id.textView_semi_private, "field 'textViewSemiPrivate'", TextView.class);
        target.textViewPrivate = Utils.findRequiredViewAsType(source, R.id.textView_private, "field 'textViewPrivate'", TextView.class);
        view = Utils.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'backButton'");
        target.backButton = Utils.castView(view, R.id.back_button, "field 'backButton'", ImageView.class);
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backButton();
            }
        });

        // Casting to TextViewVegur fails with an error if the layout declares a plain TextView
        // under tv_empty_message. The same holds for every TextViewVegur field below.
        target.tvEmptyMessage = Utils.findRequiredViewAsType(source, R.id.tv_empty_message, "field 'tvEmptyMessage'",
                TextViewVegur.class);
        target.tvMiles = Utils.findRequiredViewAsType(source, R.id.tv_miles,
                "field 'tvMiles'", TextViewVegur.class);
        target.ivCrown = Utils.findRequiredViewAsType(source, R.id.iv_crown, "field 'ivCrown'",
                ImageView.class);

        // Only stores the RecyclerView; no adapter or layout manager is set here.
        target.commonRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view,
                "field 'commonRecyclerView'", RecyclerView.class);
        target.tvTitle1 = Utils.findRequiredViewAsType(source, R.id.textView_title1,
                "field 'tvTitle1'", TextViewVegur.class);
        target.tvHeading = Utils.findRequiredViewAsType(source, R.id.textView_heading,
                "field 'tvHeading'", TextViewVegur.class);
        target.tvDiscription = Utils.findRequiredViewAsType(source, R.id.textview_description,
                "field 'tvDiscription'", TextViewVegur.class);
        // The imageview_icon id is bound as a CircleImageView to circularThumb, and its clicks
        // call circularProfile.
        view = Utils.findRequiredView(source, R.id.imageview_icon, "field 'circularThumb' and method 'circularProfile'");
        target.circularThumb = Utils.castView(view, R.id.imageview_icon, "field 'circularThumb'", CircleImageView.class);
        circularThumbView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.circularProfile();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_more, "field 'ivMore' and method 'onMoreClicked'");
        target.ivMore = Utils.castView(view, R.id.iv_more, "field 'ivMore'", ImageView.class);
        ivMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMoreClicked();
            }
        });
        // Binds twelve image fields in all (day1 to day7, week1 to week4, and month), each to the
        // id of the same name, with no click handling.
        target.day1 = Utils.findRequiredViewAsType(source, R.id.day1,
                "field 'day1'", ImageView.class);
        target.day2 = Utils.findRequiredViewAsType(source, R.id.day2,
                "field 'day2'", ImageView.class);
        target.day3 = Utils.findRequiredViewAsType(source, R.id.day3,
                "field 'day3'", ImageView.class);
        target.day4 = Utils.findRequiredViewAsType(source, R.id.day4,
                "field 'day4'", ImageView.class);
        target.day5 = Utils.findRequiredViewAsType(source, R.id.day5,
                "field 'day5'", ImageView.class);
        target.day6 = Utils.findRequiredViewAsType(source, R.id.day6,
                "field 'day6'", ImageView.class);
        target.day7 = Utils.findRequiredViewAsType(source, R.id.day7,
                "field 'day7'", ImageView.class);
        target.week1 = Utils.findRequiredViewAsType(source, R.id.week1,
                "field 'week1'", ImageView.class);
        target.week2 = Utils.findRequiredViewAsType(source, R.id.week2,
                "field 'week2'", ImageView.class);
        target.week3 = Utils.findRequiredViewAsType(source, R.id.week3,
                "field 'week3'", ImageView.class);
        target.week4 = Utils.findRequiredViewAsType(source, R.id.week4,
                "field 'week4'", ImageView.class);
        target.month = Utils.findRequiredViewAsType(source, R.id.month,
                "field 'month'", ImageView.class);
        // The FAQ text view calls the generically named onViewClicked; no other view here routes
        // to that method.
        view = Utils.findRequiredView(source, R.id.tv_faq, "field 'tvFaq' and method 'onViewClicked'");
        target.tvFaq = Utils.castView(view, R.id.tv_faq, "field 'tvFaq'", TextViewVegur.class);
        tvFaqView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.ivUpdateNotify = Utils.findRequiredViewAsType(source, R.id.iv_update_notify,
                "field 'ivUpdateNotify'", ImageView.class);
        // The five views from here on are bound only for their clicks. The description names just
        // the method, and the view is stored only in this binder's field.
        view = Utils.findRequiredView(source, R.id.address_wrapper, "method 'addressWrapper'");
        addressWrapperView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addressWrapper();
            }
        });
        view = Utils.findRequiredView(source, R.id.default_wrapper, "method 'defaultWrapper'");
        defaultWrapperView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.defaultWrapper();
            }
        });
        // The semi_private_wrapper view calls semiPrivate, while its siblings call defaultWrapper
        // and privateWrapper. Each option row therefore maps to its own method.
        view = Utils.findRequiredView(source, R.id.semi_private_wrapper, "method 'semiPrivate'");
        semiPrivateWrapperView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.semiPrivate();
            }
        });
        view = Utils.findRequiredView(source, R.id.private_wrapper, "method 'privateWrapper'");
        privateWrapperView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.privateWrapper();
            }
        });
        // The last binding. If tv_know_how is missing, the constructor throws at this point, after
        // all the earlier fields and listeners have already been set.
        view = Utils.findRequiredView(source, R.id.tv_know_how, "method 'onKnowHowClick'");
        knowHowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onKnowHowClick();
            }
        });
    }

    /**
     * Subclasses that override unbind must call this implementation, or the activity's fields and
     * the view listeners stay in place.
     */
    @Override
    @CallSuper
    public void unbind() {
        MyProfileActivity target = this.target;
        // A second unbind reaches this check with target already null and throws, rather than
        // calling setOnClickListener on view fields that were nulled the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clears the field before any other step, so the binder counts as unbound even if a later
        // step throws.
        this.target = null;

        // Nulls all 49 view fields on the activity, so the activity no longer holds views from its
        // torn-down layout.
        target.textViewUsername = null;
        target.textViewStatus = null;
        target.textViewPhone = null;
        target.transactionWrapper = null;
        target.version = null;
        target.profilePic = null;
        target.changePicture = null;
        target.savePicture = null;
        target.cancelPicture = null;
        target.picLoadWrapper = null;
        target.loading = null;
        target.submissions = null;
        target.account = null;
        target.notification = null;
        target.more = null;
        target.includeAccount = null;
        target.includeNotification = null;
        target.includeMore = null;
        target.includeSubmissions = null;
        target.defaultIndicator = null;
        target.semiPrivateIndicator = null;
        target.privateIndicator = null;
        target.textViewDefault = null;
        target.textViewSemiPrivate = null;
        target.textViewPrivate = null;
        target.backButton = null;
        target.tvEmptyMessage = null;
        target.tvMiles = null;
        target.ivCrown = null;
        target.commonRecyclerView = null;
        target.tvTitle1 = null;
        target.tvHeading = null;
        target.tvDiscription = null;
        target.circularThumb = null;
        target.ivMore = null;
        target.day1 = null;
        target.day2 = null;
        target.day3 = null;
        target.day4 = null;
        target.day5 = null;
        target.day6 = null;
        target.day7 = null;
        target.week1 = null;
        target.week2 = null;
        target.week3 = null;
        target.week4 = null;
        target.month = null;
        target.tvFaq = null;
        target.ivUpdateNotify = null;

        // Removing each listener matters because every listener object captures the activity. A
        // view that outlives the screen would otherwise keep the activity reachable and still
        // route clicks to it.
        statusView.setOnClickListener(null);
        statusView = null;
        transactionWrapperView.setOnClickListener(null);
        transactionWrapperView = null;
        profilePicView.setOnClickListener(null);
        profilePicView = null;
        changePictureView.setOnClickListener(null);
        changePictureView = null;
        savePictureView.setOnClickListener(null);
        savePictureView = null;
        cancelPictureView.setOnClickListener(null);
        cancelPictureView = null;
        submissionsView.setOnClickListener(null);
        submissionsView = null;
        accountView.setOnClickListener(null);
        accountView = null;
        notificationView.setOnClickListener(null);
        notificationView = null;
        moreView.setOnClickListener(null);
        moreView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        circularThumbView.setOnClickListener(null);
        circularThumbView = null;
        ivMoreView.setOnClickListener(null);
        ivMoreView = null;
        tvFaqView.setOnClickListener(null);
        tvFaqView = null;
        // For these five views, this is the only place their listeners are detached, since the
        // activity has no field for them.
        addressWrapperView.setOnClickListener(null);
        addressWrapperView = null;
        defaultWrapperView.setOnClickListener(null);
        defaultWrapperView = null;
        semiPrivateWrapperView.setOnClickListener(null);
        semiPrivateWrapperView = null;
        privateWrapperView.setOnClickListener(null);
        privateWrapperView = null;
        knowHowView.setOnClickListener(null);
        knowHowView = null;
    }
}
