/*
 * Embeds the emojicon library's emoji keyboard and forwards its clicks to the hosting
 * ActivityLanding. Creating the view inflates the layout and swaps an EmojiconsFragment into the
 * activity's container. Emoji taps pass the emojicon to emojiKeyboard, and backspace passes null.
 * The host must be an ActivityLanding, or the casts throw ClassCastException.
 */
package com.obrivia.app.features.conversation.emojis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrivia.app.R;
import com.obrivia.app.features.landingpage.ActivityLanding;

import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

public class RecyclerEmoGIF extends Fragment implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        rootView =  inflater.inflate(R.layout.fragment, container, false);

        // false is passed to EmojiconsFragment.newInstance as useSystemDefault.
        setEmojiconFragment(false);

        return rootView;
    }


    /**
     * This replaces R.id.emojicons in the activity's fragment manager. The container must
     * therefore exist in the activity's view hierarchy.
     */
    private void setEmojiconFragment(boolean useSystemDefault) {
        // commitAllowingStateLoss does not throw when the activity's state is already saved, but
        // the replacement can then be lost on restore.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault))
                .commitAllowingStateLoss();
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // A null argument is how emojiKeyboard is told that backspace was pressed.
        ActivityLanding landingActivity = (ActivityLanding) getActivity();
        landingActivity.emojiKeyboard(null);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        ActivityLanding landingActivity = (ActivityLanding) getActivity();
        landingActivity.emojiKeyboard(emojicon);
    }

}
