package com.obrivia.app.features.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.profile_2.myprofile.MyProfileActivity;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import local.LocalServers;
import local.user.UserBackend;

/** PRF-1: the home's profile button opens my profile; a new status is saved on the backend. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    private LocalServers servers;
    private UserBackend.User me;

    @Before
    public void setUp() {
        servers = Jobs.servers();
        me = Jobs.signIn(servers, "Pia", "pia");
    }

    @After
    public void tearDown() {
        Jobs.close();
    }

    @Test
    public void statusIsEditedAndSaved() {
        MyProfileActivity screen = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class)).setup().get();
        // the binding puts editStatus on the status text
        Jobs.tap(screen.findViewById(R.id.textView_status));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_status)).setText("  Out hiking  ");
        Jobs.tap(dialog.findViewById(R.id.save_status));
        Jobs.await(() -> !dialog.isShowing());
        assertEquals("Out hiking", ((TextView) screen.findViewById(R.id.textView_status)).getText().toString());
        assertEquals("Out hiking", servers.user.userByToken(me.token).status);
        assertEquals("Out hiking", PreferenceUtils.getCurrentUserStatus(""));
    }
}
