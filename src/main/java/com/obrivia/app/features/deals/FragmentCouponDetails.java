/*
 * Shows one coupon Offer that arrives in the fragment arguments: its name, title, description,
 * coupon code and store image, which Glide loads into the image view. Tapping the code copies it
 * to the clipboard. The website button opens WebViewActivity at the offer's share URL. The
 * add-to-chat button wraps the offer in a CategoryDeal inside a Payload, stores that Payload in
 * the static MainApplication.payload field and then starts ActivityLanding. onResume hides the
 * host's toolbar, and also its nav_wrapper when the host is ActivityDiscover; onStop shows both
 * again, so the two calls must stay paired.
 */
package com.obrivia.app.features.deals;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.models.couponduniyasearchnew.Offer;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryDeal;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.webview.WebViewActivity;

public class FragmentCouponDetails extends Fragment {

    /**
     * Layout inflated in onCreateView; views that are not bound by annotation, such as the code
     * text and the website button, are looked up in it.
     */
    View rootView;

    /**
     * These fields are null until ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.txt_coupon_name) TextView couponName;
    @BindView(R.id.txt_coupon_description) TextView couponDescription;
    @BindView(R.id.txt_coupon_full_terms) TextView couponFullTerms;
    @BindView(R.id.coupon_image) ImageView couponImage;
    @BindView(R.id.text_add_to_chat) RelativeLayout addToChat;

    TextView couponCodeView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_coupon_details,container,false);

        // Must run before the setText calls below, or the bound fields are still null and the
        // calls throw.
        ButterKnife.bind(this,rootView);

        // Precondition: the arguments hold a Serializable Offer under "coupon". If they don't,
        // offer is null and the next line throws. The variable is final so the click listeners can
        // capture it.
        final Offer offer = (Offer) getArguments().getSerializable("coupon");
        couponName.setText(offer.getName());
        couponCodeView = (TextView) rootView.findViewById(R.id.txt_get_coupon_code);
        couponDescription.setText(offer.getTitle());
        couponFullTerms.setText(offer.getDescription());
        Glide.with(getContext())
                .load(offer.getStore().getImageUrl())
                .into(couponImage);
        // When the code is null or its string is empty, the view keeps the text from the layout.
        if(offer.getCouponCode() != null && !offer.getCouponCode().toString().equals("")) {
            couponCodeView.setText(String.valueOf(offer.getCouponCode().toString()));
        }
        // Repeats the same null-or-empty check, so tapping the view when there is no code does
        // nothing.
        couponCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(offer.getCouponCode() != null && !offer.getCouponCode().toString().equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("message", String.valueOf(offer.getCouponCode().toString()));
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), R.string.copied, Toast.LENGTH_SHORT).show();
                }
            }
        });

        rootView.findViewById(R.id.go_to_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() returns null once the fragment is detached, so a late click is
                // ignored.
                if(getActivity() != null) {
                    new SingletonCleverTap("Landed on Coupondunia","Discover");
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("WEB_VIEW_URL",offer.getShareUrl());
                    getActivity().startActivity(intent);
                }
            }
        });
        addToChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both lookups fall back to an empty string when nothing is stored.
                    String username = PreferenceUtils.getCurrentUserUsername("");
                    String userId = PreferenceUtils.getCurrentUserId("");
                    // The success rate is joined to "" to turn it into the String argument.
                    CategoryDeal normalOffer = new CategoryDeal(offer.getStore().getImageUrl(),
                            offer.getTitle(), offer.getDescription(),
                            offer.getShareUrl(),offer.getPublicId(), offer.getSuccessRate()+"",
                            "x");
                    // The intent below carries no extras. The Payload is handed on only through
                    // this static field, and each tap overwrites any earlier value.
                    MainApplication.payload = new Payload(14,userId,username, normalOffer, System.currentTimeMillis());
                    Intent chatIntent = new Intent(getActivity(), ActivityLanding.class);
                    startActivity(chatIntent);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }

    /**
     * Assumes the host activity has an R.id.toolbar view; without one, the lookup returns null and
     * setVisibility throws.
     */
    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        if (activity instanceof ActivityDiscover) {
            if (activity.findViewById(R.id.nav_wrapper).getVisibility() == View.VISIBLE) {
                activity.findViewById(R.id.nav_wrapper).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Undoes what onResume did: the toolbar always becomes visible again, and nav_wrapper does too
     * when the host is ActivityDiscover.
     */
    @Override
    public void onStop() {
        super.onStop();
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        Activity activity = getActivity();
        if (activity instanceof ActivityDiscover) {
            if (activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE) {
                activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
            }
        }
    }

}
