/*
 * Main landing menu: each tile tap opens a matching sheet or location flow on the host
 * ActivityLanding and, for most tiles, reports a title, subtitle and toolbar background through
 * two listeners. Both listeners must be set through their setters, or every tap is ignored.
 * Arguments holding "message" and "vertical" make onCreateView open a screen at once through
 * deeplinkIntent. The host is cast to ActivityLanding throughout, so it must be one.
 */
package com.obrivia.app.features.landingpage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obrivia.app.R;
import com.obrivia.app.utils.SingletonCleverTap;

public class FragmentMenuMain extends Fragment {

    @BindView(R.id.discover) LinearLayout discover;
    @BindView(R.id.username) LinearLayout username;
    @BindView(R.id.chat) LinearLayout chat;
    @BindView(R.id.secret) LinearLayout secret;
    @BindView(R.id.group) LinearLayout group;
    @BindView(R.id.invite) LinearLayout invite;
    @BindView(R.id.logs) LinearLayout logs;
    Unbinder unbinder;
    private OnFragmentClickListener onFragmentClickListener;
    private OnToolbarBackgroundChangedListener onToolbarBackgroundChangedListener;
    /**
     * Kept from onAttach and cast to ActivityLanding in the click handler to reach the host's
     * sheets.
     */
    private Context fragmentContext;

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        this.fragmentContext = c;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_menu_main, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views when the view
        // hierarchy goes away.
        unbinder = ButterKnife.bind(this, rootView);

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            String notificationType = bundle.getString("message");
            String location = bundle.getString("vertical");
            // Runs only when "message" is present; "vertical" may be null and is passed on
            // unchanged.
            if (notificationType != null) {
                deeplinkIntent(notificationType, location);
            }
        }
        return rootView;
    }

    public void setOnFragmentClickListener(OnFragmentClickListener onFragmentClickListener){
        this.onFragmentClickListener = onFragmentClickListener;
    }

    public void setOnToolbarBackgroundChangedListener(OnToolbarBackgroundChangedListener onToolbarBackgroundChangedListener){
        this.onToolbarBackgroundChangedListener = onToolbarBackgroundChangedListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.discover, R.id.username, R.id.chat, R.id.secret,
            R.id.invite, R.id.logs,
            R.id.group})
    public void onViewClicked(View view) {
        // Both listeners are required, so a tap before either is set does nothing at all.
        if(onFragmentClickListener == null || onToolbarBackgroundChangedListener==null){
            return;
        }
        switch (view.getId()) {
            // Discover passes an empty location and false, unlike the deeplink path, which passes
            // the received location and true; it fires no title or background callback.
            case R.id.discover:
                new SingletonCleverTap("Discover clicked","Main Discover ");
                new SingletonCleverTap("Discover domain","Main Discover Food");
                ((ActivityLanding) fragmentContext).isFloda = false;

                ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corners_top_2);
                ((ActivityLanding)getActivity()).getLocations("", false);
                break;
            case R.id.username:
                ((ActivityLanding) fragmentContext).bottomSheetSearchUsername();
                final Drawable usernameBackground = ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corners_top_3);
                onFragmentClickListener.onFragmentClick(
                        "Username",
                        "Search for friends by their username");
                onToolbarBackgroundChangedListener.onBackgroundChanged(usernameBackground);
                break;
            // The number passed to bottomSheetContact picks the sheet: chat uses 1, secret uses 2
            // and invite uses 3, and deeplinkIntent uses the same numbers.
            case R.id.chat:
                new SingletonCleverTap("Chats Tab accessed","Clicked");
                ((ActivityLanding) fragmentContext).bottomSheetContact(1);
                final Drawable chatBackground = ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corners_top_2);
                onFragmentClickListener.onFragmentClick(
                        "Chat",
                        "Tap, Type & Quillo away");
                onToolbarBackgroundChangedListener.onBackgroundChanged(chatBackground);
                break;
            case R.id.secret:
                ((ActivityLanding) fragmentContext).bottomSheetContact(2);
                final Drawable secretBackground = ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corners_toast);
                onFragmentClickListener.onFragmentClick(
                        "Secret",
                        "Messages are digitally burnt after sending");
                onToolbarBackgroundChangedListener.onBackgroundChanged(secretBackground);
                break;

            // Opens the same create-group sheet as the "created group" deeplink, shown with the
            // title "Tribe".
            case R.id.group:
                ((ActivityLanding) fragmentContext).bottomSheetCreateGroup();
                final Drawable groupBackground = ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corners_top_4);
                onFragmentClickListener.onFragmentClick(
                        "Tribe",
                        "Start a group chat or a gossip sesh");
                onToolbarBackgroundChangedListener.onBackgroundChanged(groupBackground);
                break;
            case R.id.invite:
                new SingletonCleverTap("Invite Tab accessed","Clicked");
                final Drawable inviteBackground = ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corners_top_2);
                ((ActivityLanding) fragmentContext).bottomSheetContact(3);
                onFragmentClickListener.onFragmentClick(
                        "Invite",
                        "Bring your friends to Quillo");
                onToolbarBackgroundChangedListener.onBackgroundChanged(inviteBackground);
                break;
            // Logs opens the call-log sheet; like the other tiles it fetches its drawable before
            // reporting title and background.
            case R.id.logs:
                final Drawable logsBackground = ContextCompat.getDrawable(getActivity(),
                        R.drawable.rounded_corners_top_5);
                ((ActivityLanding) fragmentContext).bottomSheetCallLog();
                onFragmentClickListener.onFragmentClick(
                        "Logs",
                        "See what you've been upto");
                onToolbarBackgroundChangedListener.onBackgroundChanged(logsBackground);
                break;

        }
    }



    /**
     * Receives the title and subtitle shown for the tapped tile.
     */
    public interface OnFragmentClickListener {
        void onFragmentClick(String title, String subtitle);
    }

    /**
     * Receives the drawable to use as the toolbar background for the tapped tile.
     */
    public interface OnToolbarBackgroundChangedListener {
        void onBackgroundChanged(final Drawable toolbarBackground);
    }


    /**
     * Maps a notification type to a screen on the host; any type other than the four listed is
     * ignored. The host is taken from getActivity rather than fragmentContext.
     */
    private void deeplinkIntent(final String notificationType, String location) {
        switch (notificationType) {
            case "created group": {
                ((ActivityLanding) getActivity()).bottomSheetCreateGroup();
                break;

            }
            case "contact": {
                ((ActivityLanding) getActivity()).bottomSheetContact(1);
                break;
            }
            case "invite": {
                ((ActivityLanding) getActivity()).bottomSheetContact(3);
                break;

            }
            case "discover": {
                ((ActivityLanding) getActivity()).getLocations(location, true);
                break;
            }
        }
    }
}
