package com.obrivia.app.features.profiles;

import static org.junit.Assert.assertEquals;

import com.obrivia.app.R;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.models.profile.UserProfile;
import com.obrivia.app.presenter.UserRequestsPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import local.LocalServers;
import local.user.UserBackend;

/**
 * PRF-10 through the request the username search makes (FragmentMenuSearchUsername,
 * DialogSearchUsername): a member is found by username; an unknown one gives the not-found text.
 */
@RunWith(RobolectricTestRunner.class)
public class UsersTest implements UserRequestsPresenter.ToGetProfile, UserRequestsPresenter.ToBlockUser {

    private LocalServers servers;
    private UserBackend.User me;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        servers = Jobs.servers();
        me = Jobs.signIn(servers, "Mia", "mia");
    }

    @After
    public void tearDown() {
        Jobs.close();
    }

    private Object next() {
        int seen = answers.size();
        Jobs.await(() -> answers.size() > seen);
        return answers.get(seen);
    }

    @Test
    public void aMemberIsFoundByUsername() throws Exception {
        UserBackend.User zed = servers.user.addUser("+919822200001", "Zed", "zed" + System.nanoTime());
        UserRequestsPresenter presenter = new UserRequestsPresenter();

        presenter.getUserByUsername(me.token, zed.username, this);
        UserProfile found = ((ArrayList<UserProfile>) next()).get(0);
        assertEquals(zed.id, found.getId());
    }

    @Test
    public void unknownUsernameGivesTheNotFoundText() throws Exception {
        new UserRequestsPresenter().getUserByUsername(me.token, "nobody-" + System.nanoTime(), this);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Imaginary_friend_username_not_found),
                next());
    }

    @Override
    public void onProfileReceived(ArrayList<UserProfile> profileDetails) {
        answers.add(profileDetails);
    }

    @Override
    public void onProfileError(String msg) {
        answers.add(msg);
    }

    @Override
    public void onBlockSuccess() {
        answers.add("blocked");
    }

    @Override
    public void onBlockError() {
        answers.add("block error");
    }
}
