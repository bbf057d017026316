/*
 * Calls the conference presenter directly, with the test class itself as every callback interface,
 * against local servers. Each success callback appends its response to answers, and each error
 * callback increments failures. next() waits for one answer past the current count and fails if an
 * error arrived instead, so requests must be made and read one at a time, in order. The first test
 * walks connect, Agora id lookup, status, disconnect and status again. The second sends an unknown
 * room and expects only errors.
 */
package com.obrivia.app.features.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obrivia.app.features.Jobs;
import com.obrivia.app.models.calls.ConferenceCallConnectRequest;
import com.obrivia.app.models.calls.ConferenceCallConnectResponseObject;
import com.obrivia.app.models.calls.ConferenceCallStatusResponseObject;
import com.obrivia.app.models.calls.ConferenceDisconnectRequest;
import com.obrivia.app.models.calls.ConferenceDisconnectResponseObject;
import com.obrivia.app.models.calls.GetUserRequest;
import com.obrivia.app.models.calls.GetUserResponseObject;
import com.obrivia.app.models.videocall.UserDetailModel;
import com.obrivia.app.presenter.ConferenceCallRequestPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import local.LocalServers;
import local.user.UserBackend;

/**
 * Calls through the call endpoints the conference screens and the video service use: the
 * caller connects a room with its callees, each remote Agora id resolves to a member, and
 * hanging up ends the ringing.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceCallTest implements ConferenceCallRequestPresenter.ConferenceCallConnectInterface,
        ConferenceCallRequestPresenter.GetUserDetailInterface,
        ConferenceCallRequestPresenter.ConferenceCallDisconnectInterface,
        ConferenceCallRequestPresenter.ConferenceCallStatusInterface {

    private LocalServers servers;
    /**
     * Responses in arrival order; next() reads them by index, and nothing is ever removed.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * The callee list handed back with the connect success, kept so the test can check the
     * presenter passes the caller's own list object through.
     */
    private List<UserDetailModel> pairedList;
    private int failures;

    @Before
    public void setUp() {
        servers = Jobs.servers();
    }

    @After
    public void tearDown() {
        Jobs.close();
    }

    /**
     * The count is recorded before waiting: with two answers already in, it waits for a third and
     * returns answers.get(2) cast to type, which throws ClassCastException on a different response
     * type.
     */
    private <T> T next(Class<T> type) {
        int seen = answers.size();
        Jobs.await(() -> answers.size() > seen || failures > 0);
        assertEquals("no error answer", 0, failures);
        return type.cast(answers.get(seen));
    }

    @Test
    public void groupAudioCallConnectsResolvesMembersAndHangsUp() {
        UserBackend.User b = servers.user.addUser("+919811100001", "Bela", "bela" + System.nanoTime());
        UserBackend.User c = servers.user.addUser("+919811100002", "Chen", "chen" + System.nanoTime());
        UserBackend.User me = Jobs.signIn(servers, "Ann", "ann");
        ConferenceCallRequestPresenter presenter = new ConferenceCallRequestPresenter();

        List<UserDetailModel> callees = new ArrayList<>();
        // Only b is in the paired list while both b and c are invited, so the list is checked by
        // identity and the count of remote ids against the invite array.
        callees.add(new UserDetailModel(b.name, b.id, ""));
        String room = me.id + "_" + System.currentTimeMillis();
        // category 38 = audio call, as AudioConferenceCallingActivity sends it
        presenter.conferenceConnect(this, new ConferenceCallConnectRequest(new String[]{b.id, c.id}, 38,
                me.username, System.currentTimeMillis(), room), callees);
        ConferenceCallConnectResponseObject connected = next(ConferenceCallConnectResponseObject.class);
        assertEquals(room, connected.getRoomId());
        assertSame(callees, pairedList);
        // One remote Agora id per invited callee; index 1 is expected to resolve to c.
        assertEquals(2, connected.getRemoteAgoraId().length);

        presenter.getUserDetail(this, new GetUserRequest(room, connected.getRemoteAgoraId()[1]));
        GetUserResponseObject who = next(GetUserResponseObject.class);
        assertEquals(c.id, who.getId());
        assertEquals(c.username, who.getUsername());

        // getRinging reads 1 before the hang-up and 0 after the caller disconnects.
        presenter.checkStatus(this, room);
        assertEquals(1, next(ConferenceCallStatusResponseObject.class).getRinging());
        presenter.disconnect(this, new ConferenceDisconnectRequest(room, me.id));
        assertNotNull(next(ConferenceDisconnectResponseObject.class));
        presenter.checkStatus(this, room);
        assertEquals(0, next(ConferenceCallStatusResponseObject.class).getRinging());
    }

    @Test
    public void unknownRoomAndUnknownAgoraIdAnswerErrors() {
        Jobs.signIn(servers, "Ann", "ann");
        ConferenceCallRequestPresenter presenter = new ConferenceCallRequestPresenter();
        // Both requests name a room the backend never created, so each must end in its error
        // callback; failures is awaited at 1 and then at 2 so that each error is counted
        // separately.
        presenter.getUserDetail(this, new GetUserRequest("no-such-room", 1));
        Jobs.await(() -> failures == 1);
        presenter.disconnect(this, new ConferenceDisconnectRequest("no-such-room", "x"));
        Jobs.await(() -> failures == 2);
        assertTrue(answers.isEmpty());
    }

    @Override
    public void onCallConnectSuccess(ConferenceCallConnectResponseObject responseObject, List<UserDetailModel> list) {
        // The list argument is kept beside the response for the identity check in the first test.
        pairedList = list;
        answers.add(responseObject);
    }

    @Override
    public void onCallConnectError() {
        failures++;
    }

    @Override
    public void onGetUserDetailSuccess(GetUserResponseObject responseObject, int agoraId) {
        answers.add(responseObject);
    }

    @Override
    public void onGetUserDetailError() {
        failures++;
    }

    @Override
    public void onCallDisconnectSuccess(ConferenceDisconnectResponseObject responseObject) {
        answers.add(responseObject);
    }

    @Override
    public void onCallDisconnectError() {
        failures++;
    }

    @Override
    public void onCallStatusSuccess(ConferenceCallStatusResponseObject responseObject) {
        answers.add(responseObject);
    }

    @Override
    public void onCallStatusError() {
        failures++;
    }
}
