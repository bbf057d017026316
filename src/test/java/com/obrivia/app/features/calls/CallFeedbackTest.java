/*
 * Checks the rating activity that follows a call. open() starts it with the extras the call
 * service sends. Each test then sets stars, ticks issues, and submits or cancels, and reads what
 * the local user backend received. Sign-in happens before each test so that any feedback request
 * goes out as that user.
 */
package com.obrivia.app.features.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RatingBar;

import com.obrivia.app.R;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.utils.DialogFeedback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import local.LocalServers;

/** After a call the service opens the rating screen; the rating goes to the backend. */
@RunWith(RobolectricTestRunner.class)
public class CallFeedbackTest {

    private LocalServers servers;

    @Before
    public void setUp() {
        servers = Jobs.servers();
        Jobs.signIn(servers, "Rita", "rita");
    }

    @After
    public void tearDown() {
        Jobs.close();
    }

    /**
     * Builds the activity directly from the intent; the extras carry the room, the call duration
     * in milliseconds, the category and whether this user started the call.
     */
    private DialogFeedback open(String room) {
        // as MqttConnectionManagerService.showFeedbackView starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogFeedback.class)
                .putExtra("ROOM_ID", room).putExtra("CALL_DURATION", 42000L)
                .putExtra("CATEGORY_TYPE", 38).putExtra("IS_INITIATOR", true);
        return Robolectric.buildActivity(DialogFeedback.class, intent).setup().get();
    }

    @Test
    public void lowRatingWithIssuesIsSentWithTheIssueBits() {
        DialogFeedback screen = open("room-low");
        ((RatingBar) screen.findViewById(R.id.rb_feedback)).setRating(1.6f);
        // rounded to 2 stars: the issue list shows; echo (bit 0) and call drop (bit 3) ticked
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.tl_issues_container).getVisibility());
        // The issue checkboxes have ids equal to their bit index, so ids 0 and 3 are the echo and
        // call-drop boxes.
        Jobs.tap(((CheckBox) screen.findViewById(0)));
        Jobs.tap(((CheckBox) screen.findViewById(3)));
        Jobs.tap(screen.findViewById(R.id.tv_submit));
        assertTrue(screen.isFinishing());

        Jobs.await(() -> "Thanks for the feedback".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> got = servers.user.feedbackReceived();
        Map<String, Object> last = got.get(got.size() - 1);
        assertEquals("room-low", last.get("roomId"));
        assertEquals(2.0, (Double) last.get("rating"), 0);
        // reviewId is the issue bitmask: bit 0 plus bit 3 gives 1 + 8 = 9. JSON numbers come back
        // as Double, hence the casts and the zero delta.
        assertEquals(9.0, (Double) last.get("reviewId"), 0);
    }

    @Test
    public void submitWithoutStarsSendsNothingAndCancelCloses() {
        DialogFeedback screen = open("room-none");
        // The count is taken first, so the final check proves that neither the empty submit nor
        // the cancel sent anything.
        int before = servers.user.feedbackReceived().size();
        Jobs.tap(screen.findViewById(R.id.tv_submit));
        assertEquals("Please rate your call.", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
        Jobs.tap(screen.findViewById(R.id.tv_cancel));
        assertTrue(screen.isFinishing());
        assertEquals(before, servers.user.feedbackReceived().size());
    }
}
