/*
 * Shows one coupon offer from the fragment arguments and lets the user copy its code, open its
 * page in a web view, or send it into the current conversation. onCreateView reads the Offer,
 * fills the bound views, and copies the fields a chat message needs into instance strings that the
 * add-to-chat listener reads later. Sending binds MqttConnectionManagerService; once connected, it
 * stores, broadcasts and publishes the message to ActivityConversation.toId, then unbinds and pops
 * this fragment off the back stack. When hosted in ActivityDiscover, onResume hides the toolbar
 * and nav wrapper and onStop shows them again.
 */
package com.obrivia.app.features.deals.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.obrivia.app.R;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.models.couponduniyasearchnew.Offer;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryDeal;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.webview.WebViewActivity;

public class FragmentCouponDetailsChat extends Fragment {
    View rootView;
    @BindView(R.id.txt_coupon_name)TextView couponName;
    @BindView(R.id.txt_coupon_description)TextView couponDescription;
    @BindView(R.id.txt_coupon_full_terms)TextView couponFullTerms;
    @BindView(R.id.coupon_image)ImageView couponImage;
    @BindView(R.id.txt_get_coupon_code)TextView couponCode;
    /**
     * Message fields are captured from the offer in onCreateView, and the add-to-chat click reads
     * these rather than the Offer; extraInfo is always set to an empty string here.
     */
    String publicId,imageUrl,title,description,shareUrl,successRate,extraInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupon_details, container, false);
        // Binding must run before the setText calls below, because it fills the view fields they
        // use.
        ButterKnife.bind(this, rootView);
        Bundle bundle = this.getArguments();
        // The arguments must hold a serializable Offer under "coupon", since it and its store are
        // dereferenced below with no null check.
        final Offer offer = (Offer) bundle.getSerializable("coupon");
        couponName.setText(offer.getName());
        couponDescription.setText(offer.getTitle());
        couponFullTerms.setText(offer.getDescription());
        Glide.with(getContext()).load(offer.getStore().getImageUrl()).into(couponImage);

        publicId = offer.getPublicId();
        imageUrl = offer.getStore().getImageUrl();
        title = offer.getTitle();
        description = offer.getDescription();
        shareUrl = offer.getShareUrl();
        // Concatenation turns the success rate into text, e.g. 85 becomes "85".
        successRate = offer.getSuccessRate()+"";
        extraInfo ="";

        rootView.findViewById(R.id.text_add_to_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty string is the default, so a missing user id or name reads as "" and the
                // check below stops the send.
                String userName = PreferenceUtils.getCurrentUserUsername("");
                String userId = PreferenceUtils.getCurrentUserId("");

                // Only logged-in users can share a deal
                if(userId.equals("") || userName.equals("")){
                    return;
                }

                // The ternary turns a null or empty extraInfo into "".
                CategoryDeal dealPayload = new CategoryDeal(imageUrl, title, description, shareUrl, publicId,successRate,(extraInfo != null && !extraInfo.isEmpty())?extraInfo :"");
                // This timestamp is replaced with the connection time once the service connects.
                final Payload payload = new Payload(14, userId, userName, dealPayload, System.currentTimeMillis());

                Intent intent = new Intent(getActivity(), MqttConnectionManagerService.class);
                // With flags 0 (no BIND_AUTO_CREATE), the connection callback only arrives once
                // the service is running.
                getActivity().bindService(intent, new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder)service).getService();

                        // Restamped here so the message carries the time it is actually handed to
                        // the service.
                        payload.time = System.currentTimeMillis();
                        String currentUserId = PreferenceUtils.getCurrentUserId(null);
                        String currentUserName = PreferenceUtils.getCurrentUserUsername(null);

                        // For a target id starting with "group", the group id becomes the sender
                        // and the current user goes into memberId and name; direct chats keep the
                        // id and name set at construction.
                        if(ActivityConversation.toId.startsWith("group")) {
                            payload.senderId = ActivityConversation.toId;
                            payload.memberId = currentUserId;
                            payload.name = currentUserName;
                        }

                        // The payload is first saved for the target conversation, then broadcast
                        // to the UI as "MESSAGE_UPDATE", and only then published to the same
                        // target id.
                        mqttConnectionManagerService.saveVerticalToDb(payload,true, ActivityConversation.toId);
                        mqttConnectionManagerService.broadcastToUi(payload,"MESSAGE_UPDATE");
                        mqttConnectionManagerService.publishMessage(ActivityConversation.toId,payload);
                        // Unbinding inside the callback ties each binding to exactly one send; the
                        // back-stack pop then returns to the previous screen.
                        getActivity().unbindService(this);

                        getActivity().getSupportFragmentManager().popBackStack();

                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }, 0);
            }
        });
        // The code is shown only when it is non-null with non-empty text; otherwise the view keeps
        // its layout text.
        if(offer.getCouponCode()!=null && !offer.getCouponCode().toString().equals("")) {
            couponCode.setText(offer.getCouponCode().toString());
        }
        couponCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same check as above, so tapping an offer without a code copies nothing and
                // shows no toast.
                if(offer.getCouponCode()!=null && !offer.getCouponCode().toString().equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("message", offer.getCouponCode().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), getString(R.string.copied), Toast.LENGTH_SHORT).show();
                }
            }
        });
        rootView.findViewById(R.id.go_to_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != getActivity()) {
                    // Constructs SingletonCleverTap with these two strings before the page is
                    // opened.
                    new SingletonCleverTap("Landed on Coupondunia","Discover");

                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // WebViewActivity receives the offer's share URL under the "WEB_VIEW_URL"
                    // extra.
                    intent.putExtra("WEB_VIEW_URL", offer.getShareUrl());
                    startActivity(intent);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // The bars are hidden only if the nav wrapper is currently visible, which leaves onStop a
        // matching condition to undo.
        if(activity instanceof ActivityDiscover && activity.findViewById(R.id.nav_wrapper).getVisibility() == View.VISIBLE) {
            getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
            activity.findViewById(R.id.nav_wrapper).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Activity activity = getActivity();
        // The bars are restored only while the nav wrapper is still gone; in any host other than
        // ActivityDiscover, both onResume and onStop do nothing.
        if(activity instanceof ActivityDiscover && activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE) {
            getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
        }
    }

}
