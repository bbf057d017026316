/*
 * Shows the same emoji keyboard, but nested through the child fragment manager. It forwards emoji
 * and backspace clicks unchanged to its parent fragment. The parent must implement both listener
 * interfaces, or the casts throw ClassCastException.
 */
package com.obrivia.app.features.conversation.emojis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrivia.app.R;

import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

public class RecyclerEmoGIF_2 extends Fragment implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        rootView =  inflater.inflate(R.layout.fragment_2, container, false);

        setEmojiconFragment(false);

        return rootView;
    }


    private void setEmojiconFragment(boolean useSystemDefault) {
        // With the child fragment manager, R.id.emojicons must be inside this fragment's own
        // fragment_2 layout. The panel is then created and destroyed together with this fragment.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault))
                .commitAllowingStateLoss();
    }

    /**
     * The panel of DialogMessageDetailsNew: its parent fragment, the dialog, types into the reply
     * or edit field.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        ((EmojiconsFragment.OnEmojiconBackspaceClickedListener) getParentFragment()).onEmojiconBackspaceClicked(v);
    }

    /**
     * getParentFragment() returns null when this fragment is not nested, and the call would then
     * throw NullPointerException.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        ((EmojiconGridFragment.OnEmojiconClickedListener) getParentFragment()).onEmojiconClicked(emojicon);
    }
}
