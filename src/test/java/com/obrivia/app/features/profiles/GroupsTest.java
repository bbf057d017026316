/*
 * Sends the same create-group request the landing screen builds once a group has been chosen in
 * the menu. The test class is its own presenter callback, and every answer it receives is appended
 * to a list. A test can then wait for the next answer in order. Success must hand back the very
 * payload object that was sent, and the backend must hold the name followed by the members.
 */
package com.obrivia.app.features.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.obrivia.app.features.Jobs;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.GroupCreate;
import com.obrivia.app.presenter.GroupRequestsPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import local.LocalServers;
import local.user.UserBackend;

/**
 * A new group, through the request the new-group menu's host sends: the group is created with its
 * members, and the payload comes back to be published.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest implements GroupRequestsPresenter.ToGroupUpdated {

    private LocalServers servers;
    private UserBackend.User me;
    /**
     * Callback answers are kept in arrival order: either the payload itself or the marker strings
     * "updated" and "failed".
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        servers = Jobs.servers();
        me = Jobs.signIn(servers, "Gia", "gia");
    }

    @After
    public void tearDown() {
        Jobs.close();
    }

    /**
     * Records the list's size before waiting, so only an answer that arrives after the call
     * counts. For example, with 0 answers it waits for a size of 1 and returns index 0.
     */
    private Object next() {
        int seen = answers.size();
        Jobs.await(() -> answers.size() > seen);
        return answers.get(seen);
    }

    @Test
    public void aGroupIsCreatedWithItsMembers() throws Exception {
        UserBackend.User bo = servers.user.addUser("+919833300001", "Bo", "bo" + System.nanoTime());
        String groupId = "g" + System.nanoTime();
        String ids = me.id + "," + bo.id;
        String names = me.username + "," + bo.username;

        // ActivityLanding, after FragmentMenuCreateGroup: category 3, the group's random id
        Payload create = new Payload(3, groupId, me.id, me.username,
                new GroupCreate("Trip", ids, names, "", ""), System.currentTimeMillis());
        new GroupRequestsPresenter().updateGroup(create, true, me.token, groupId, "Trip", ids, names, "", "",
                me.id, me.username, this);
        // assertSame requires the very payload object that was passed in, not an equal copy.
        assertSame(create, next());
        // The backend's group list is the name, then the member ids in the order of the
        // comma-separated ids string.
        assertEquals(Arrays.asList("Trip", me.id, bo.id), servers.user.groupOf(groupId));
    }

    @Override
    public void onGroupUpdated(Payload payload, boolean isGroupCreated) {
        // A null payload is stored as "updated", so it can still be told apart from a real payload
        // or from "failed".
        answers.add(payload == null ? "updated" : payload);
    }

    @Override
    public void onGroupUpdateFailed() {
        answers.add("failed");
    }
}
