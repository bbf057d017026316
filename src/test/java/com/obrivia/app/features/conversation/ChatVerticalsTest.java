/*
 * Robolectric tests of the chat keyboard's discover grid in ActivityConversation, run against the
 * in-process broker and local servers. Every test starts with chatAtAPlace, which signs in, stores
 * fixed coordinates, connects, creates the peer Asha, opens the chat with her and taps the search
 * key to show the grid. pick taps a grid cell by its shown name, shown finds an attached fragment
 * with a view, and Broker.await polls until a condition holds. What the app sends is read back
 * from Asha's queue with asha.next(), cards she sends come in through cardShown, and
 * whileServersAreDown makes fetches fail during a block of taps. Each test ends by closing Asha's
 * connection.
 */
package com.obrivia.app.features.conversation;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.bingsearch.FragmentBingSearch;
import com.obrivia.app.features.deals.chat.FragmentCouponDuniyaChat;
import com.obrivia.app.features.food.DineoutBookingActivity;
import com.obrivia.app.features.food.FragmentRestaurantById;
import com.obrivia.app.features.food.chat.FragmentFoodTabChat;
import com.obrivia.app.features.food.chat.FragmentRestaurantChat;
import com.obrivia.app.features.food.chat.RecyclerRestaurantsChat;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryRestaurant;
import com.obrivia.app.models.zomato.reviewmodel.UserReview;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import local.LocalServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat keyboard's discover grid: a vertical opens in the keyboard and a restaurant goes
 * out as a card; the vertical's search finds one to send; "Search" opens the web search
 * on the local stand-in of the search host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "h2000dp")
public class ChatVerticalsTest {

    /**
     * The peer at the other end of the chat, set by chatAtAPlace; tests send cards through it and
     * read from it what the app sent.
     */
    private Broker.Peer asha;
    /**
     * Kept so a test can drive the activity's lifecycle itself, as the paused-details test does
     * with pause and resume.
     */
    private ActivityController<ActivityConversation> screen;

    /**
     * Opens a chat with Asha with the discover grid showing. The order matters: the user is signed
     * in and the dummy coordinates are stored before the activity is built, so anything that reads
     * them during setup sees them.
     */
    private ActivityConversation chatAtAPlace() throws Exception {
        Broker.signIn();
        PreferenceUtils.setDummyLat("12.9780");
        PreferenceUtils.setDummyLon("77.6400");
        Broker.serveBinds(Broker.connect());
        asha = new Broker.Peer("Asha");
        // SENDER_ID and TITLE choose the person the conversation is with;
        // ConversationTest.chatWith builds the same intent.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityConversation.class)
                .putExtra("SENDER_ID", asha.id).putExtra("TITLE", asha.username);
        // setup() takes the activity through create, start and resume, so its views can be looked
        // up at once.
        screen = Robolectric.buildActivity(ActivityConversation.class, open).setup();
        ActivityConversation chat = screen.get();
        // The search key opens the keyboard's grid of verticals that pick looks in.
        Jobs.tap(chat.findViewById(R.id.search));
        return chat;
    }

    /** Taps the grid cell of a vertical (its shown name). */
    private static void pick(ActivityConversation chat, String vertical) {
        // Robolectric lays nothing out by itself, so the grid is measured and laid out by hand to
        // create its cells. Only cells that fit in the 1080 by 600 area become children, so a
        // vertical placed further down is reported as missing.
        RecyclerView grid = chat.findViewById(R.id.recycler_keyboard);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 600);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // The shown name must match exactly, including case.
            if (((TextView) cell.findViewById(R.id.vertical_name)).getText().toString().equals(vertical)) {
                // The tap goes to the cell's vertical_wrapper, not to the cell view itself.
                Jobs.tap(cell.findViewById(R.id.vertical_wrapper));
                return;
            }
        }
        throw new AssertionError("no cell " + vertical);
    }

    private static <T extends Fragment> T shown(ActivityConversation chat, Class<T> type) {
        return shown(chat.getSupportFragmentManager(), type);
    }

    /**
     * Returns the first fragment of the given type in this manager whose view exists, or null.
     * Fragments not yet created or already torn down have no view and are skipped, and nested
     * fragments are not searched, which is why callers pass a tab fragment's child manager.
     */
    private static <T extends Fragment> T shown(FragmentManager fragments, Class<T> type) {
        for (Fragment f : fragments.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Sends the first card of a list and returns the name on it. */
    private static String sendFirst(RecyclerView list) throws Exception {
        // The list fills asynchronously, so it waits for at least one item, then lays the list out
        // in a 2000 by 1200 area so the first card exists as a child.
        Broker.await("restaurants", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 2000, 1200);
        View card = list.getChildAt(0);
        Jobs.tap(card.findViewById(R.id.restaurant_send));
        // The name is read from the same card view that was tapped, so it is the name of the
        // restaurant that went out.
        return ((TextView) card.findViewById(R.id.restaurant_name)).getText().toString();
    }

    @Test
    public void keyboardFoodSharesARestaurantCard() throws Exception {
        ActivityConversation chat = chatAtAPlace();
        pick(chat, "Food");
        // Two waits are needed: first the food tabs fragment, then the restaurants fragment inside
        // its child manager.
        Broker.await("food tabs", () -> shown(chat, FragmentFoodTabChat.class) != null);
        FragmentManager tabs = shown(chat, FragmentFoodTabChat.class).getChildFragmentManager();
        Broker.await("restaurants tab", () -> shown(tabs, RecyclerRestaurantsChat.class) != null);
        String name = sendFirst((RecyclerView) shown(tabs, RecyclerRestaurantsChat.class).getView().findViewById(R.id.recycler_view));

        // Category 10 carries a CategoryRestaurant, and its name must be the one on the tapped
        // card.
        Payload card = asha.next();
        assertEquals(10, card.category);
        assertEquals(name, ((CategoryRestaurant) card.data).getName());
        asha.close();
    }

    @Test
    public void searchInTheChatSendsAFoundRestaurant() throws Exception {
        ActivityConversation chat = chatAtAPlace();
        pick(chat, "Food");
        Broker.await("food tabs", () -> shown(chat, FragmentFoodTabChat.class) != null);
        // The food tab's search button opens FragmentVerticalSearch, which is looked up at once
        // without waiting.
        Jobs.tap(shown(chat, FragmentFoodTabChat.class).getView().findViewById(R.id.button_search));
        View search = shown(chat, FragmentVerticalSearch.class).getView();
        ((TextView) search.findViewById(R.id.editText_search)).setText("cafe");
        Jobs.tap(search.findViewById(R.id.button_search));
        String name = sendFirst((RecyclerView) search.findViewById(R.id.recycler_view));
        // The found restaurant must have "cafe" in its name, ignoring case, or be "Bean There";
        // the name is the assertion message, so a failure shows it.
        assertTrue(name, name.toLowerCase().contains("cafe") || name.equals("Bean There"));

        Payload card = asha.next();
        assertEquals(10, card.category);
        assertEquals(name, ((CategoryRestaurant) card.data).getName());
        asha.close();
    }

    /** The keyboard's restaurant page shows a review over 200 characters only by its closing blank lines in full. */
    @Test
    public void keyboardRestaurantShowsAReviewLongOnlyByItsBlankLinesInFull() throws Exception {
        ActivityConversation chat = chatAtAPlace();
        pick(chat, "Food");
        Broker.await("food tabs", () -> shown(chat, FragmentFoodTabChat.class) != null);
        FragmentManager tabs = shown(chat, FragmentFoodTabChat.class).getChildFragmentManager();
        Broker.await("restaurants tab", () -> shown(tabs, RecyclerRestaurantsChat.class) != null);
        RecyclerView list = shown(tabs, RecyclerRestaurantsChat.class).getView().findViewById(R.id.recycler_view);
        Broker.await("restaurants", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 2000, 1200);
        // Tapping restaurant_wrapper, the card body rather than its send button, opens
        // FragmentRestaurantChat.
        Jobs.tap(list.getChildAt(0).findViewById(R.id.restaurant_wrapper));

        // The crafted review is given to the page directly through sendReviews rather than
        // fetched.
        shown(chat, FragmentRestaurantChat.class).sendReviews(reviewLongByBlankLines());
        assertShownInFull((RecyclerView) shown(chat, FragmentRestaurantChat.class).getView().findViewById(R.id.recycler_reviews));
        asha.close();
    }

    /** A restaurant card's page shows a review over 200 characters only by its closing blank lines in full. */
    @Test
    public void aRestaurantCardsPageShowsAReviewLongOnlyByItsBlankLinesInFull() throws Exception {
        ActivityConversation chat = chatAtAPlace();
        // Asha sends a TYPE_ZOMATO card for "Bean There" with a non-zero id.
        RecyclerView messages = cardShown(chat,
                new CategoryRestaurant(18330003, "", "Bean There", "Bangalore", "Cafe", 1, 0, "Rs. 500", "", "4.2", "TYPE_ZOMATO"));
        // Tapping the card's row opens its FragmentRestaurantById page.
        Jobs.tap(messages.getChildAt(0));
        RecyclerView reviews = shown(chat, FragmentRestaurantById.class).getView().findViewById(R.id.recycler_reviews);
        // Waits for the fetched reviews to be listed before the crafted one is given to the page.
        Broker.await("reviews", () -> reviews.getAdapter() != null && reviews.getAdapter().getItemCount() > 0);

        shown(chat, FragmentRestaurantById.class).sendReviews(reviewLongByBlankLines());
        assertShownInFull(reviews);
        asha.close();
    }

    /**
     * Six "Lovely food. " of 13 characters make 78, then seven more and a final "Lovely food."
     * make 103, for 181 visible characters; the 20 newlines bring it to 201, so only the blank
     * lines push it past 200.
     */
    private static final String LONG_BY_BLANK_LINES = "Lovely food. Lovely food. Lovely food. Lovely food. Lovely food. Lovely food. "
            + "Lovely food. Lovely food. Lovely food. Lovely food. Lovely food. Lovely food. Lovely food. Lovely food."
            + "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n";

    /** A review of 181 characters and 20 blank lines, as the review server sends it. */
    private static List<UserReview> reviewLongByBlankLines() {
        // Gson.toJson quotes the text and escapes its newlines, so the review goes through the
        // same JSON parsing into UserReview as a server answer would, with a rating of 4 and a
        // user name.
        return Collections.singletonList(new Gson().fromJson("{\"review\": {\"rating\": 4, \"review_text\": "
                + new Gson().toJson(LONG_BY_BLANK_LINES) + ", \"user\": {\"name\": \"Ravi\"}}}", UserReview.class));
    }

    /** The list's last row shows the review in full, without "read more". */
    private static void assertShownInFull(RecyclerView reviews) {
        // Laying the list out 4000 high lets every row be created, and the count check proves it,
        // so the last child is the last review.
        reviews.measure(0, 0);
        reviews.layout(0, 0, 1080, 4000);
        assertEquals(reviews.getAdapter().getItemCount(), reviews.getChildCount());
        View row = reviews.getChildAt(reviews.getChildCount() - 1);
        // Both sides are trimmed, so trailing blank lines the page drops don't matter; only the
        // visible text must be complete.
        assertEquals(LONG_BY_BLANK_LINES.trim(), ((TextView) row.findViewById(R.id.text_review)).getText().toString().trim());
        // No "read more" link may show, since the text is already in full.
        assertEquals(View.GONE, row.findViewById(R.id.text_read_more).getVisibility());
    }

    /** A restaurant card without an id, tapped in the chat, leaves its page at once and the chat stays. */
    @Test
    public void aRestaurantCardWithoutAnIdLeavesItsPageForTheChat() throws Exception {
        ActivityConversation chat = chatAtAPlace();
        // The card has id 0; it is sent to the signed-in user as a category 10 payload.
        asha.send(PreferenceUtils.getCurrentUserId(""), new Payload(10, asha.id, asha.username,
                new CategoryRestaurant(0, "", "Corner Cafe", "Bangalore", "Cafe", 0, 0, "Rs. 400", "", "4.0", "TYPE_ZOMATO"),
                System.currentTimeMillis()));
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        // Expects the card to be the chat's only message.
        Broker.await("card shown", () -> messages.getAdapter().getItemCount() == 1);
        messages.measure(0, 0);
        messages.layout(0, 0, 1080, 1600);
        Jobs.tap(messages.getChildAt(0));

        // Once tapped, no restaurant page may be showing and the back stack must be empty, so the
        // page was left and the chat is still on top.
        assertEquals(null, shown(chat, FragmentRestaurantById.class));
        assertEquals(0, chat.getSupportFragmentManager().getBackStackEntryCount());
        asha.close();
    }

    /** A Dineout table from the keyboard's deals: "book table" opens its booking while its details can't be fetched. */
    @Test
    public void keyboardDineoutBooksATableBeforeItsDetailsArrive() throws Exception {
        ActivityConversation chat = chatAtAPlace();
        pick(chat, "Deals");
        Broker.await("deal tabs", () -> shown(chat, FragmentCouponDuniyaChat.class) != null);
        Fragment deals = shown(chat, FragmentCouponDuniyaChat.class);
        ((ViewPager) deals.getView().findViewById(R.id.viewPager)).setCurrentItem(1);
        Broker.await("dineout tab", () -> shown(deals.getChildFragmentManager(), RecyclerRestaurantsChat.class) != null);
        RecyclerView list = shown(deals.getChildFragmentManager(), RecyclerRestaurantsChat.class).getView().findViewById(R.id.recycler_view);
        Broker.await("tables", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 2000, 1200);
        View card = list.getChildAt(0);
        // The first table listed by the local server is "Andhra Spice".
        assertEquals("Andhra Spice", ((TextView) card.findViewById(R.id.restaurant_name)).getText().toString());

        // The page is opened and "book table" tapped while fetches fail, so the booking has to
        // start from what the list card already held.
        whileServersAreDown(() -> {
            Jobs.tap(card.findViewById(R.id.restaurant_wrapper));
            Jobs.tap(shown(chat, FragmentRestaurantChat.class).getView().findViewById(R.id.btn_book_table));
        });
        // Robolectric records each started activity; getNextStartedActivity returns the oldest one
        // not yet taken, or null.
        Intent booking = shadowOf(chat).getNextStartedActivity();
        assertEquals(DineoutBookingActivity.class.getName(), booking.getComponent().getClassName());
        // The booking gets rest_id "4103" although the details were never fetched.
        assertEquals("4103", booking.getStringExtra("rest_id"));
        asha.close();
    }

    /** A Dineout card tapped in the chat: its page's "menu" waits for the details, which can't be fetched. */
    @Test
    public void aDineoutCardsPageMenuWaitsForItsDetails() throws Exception {
        ActivityConversation chat = chatAtAPlace();
        RecyclerView messages = dineoutCardShown(chat);
        whileServersAreDown(() -> {
            Jobs.tap(messages.getChildAt(0));
            Jobs.tap(shown(chat, FragmentRestaurantById.class).getView().findViewById(R.id.text_view_menu));
        });
        // The menu tap starts no activity while the details are missing.
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
        asha.close();
    }

    /** A Dineout card's page: "deals" waits for the details, which can't be fetched. */
    @Test
    public void aDineoutCardsPageDealsWaitForItsDetails() throws Exception {
        ActivityConversation chat = chatAtAPlace();
        RecyclerView messages = dineoutCardShown(chat);
        whileServersAreDown(() -> {
            Jobs.tap(messages.getChildAt(0));
            Jobs.tap(shown(chat, FragmentRestaurantById.class).getView().findViewById(R.id.view_deals_zomato));
        });
        // No fragment tagged "deals" is added while the details are missing.
        assertEquals(null, chat.getSupportFragmentManager().findFragmentByTag("deals"));
        asha.close();
    }

    /** A restaurant card's page: "read more" reviews waits for the restaurant, which can't be fetched. */
    @Test
    public void aRestaurantCardsPageReadMoreWaitsForTheRestaurant() throws Exception {
        ActivityConversation chat = chatAtAPlace();
        RecyclerView messages = cardShown(chat,
                new CategoryRestaurant(18, "", "Corner Cafe", "Bangalore", "Cafe", 0, 0, "Rs. 400", "", "4.0", "TYPE_ZOMATO"));
        whileServersAreDown(() -> {
            Jobs.tap(messages.getChildAt(0));
            Jobs.tap(shown(chat, FragmentRestaurantById.class).getView().findViewById(R.id.text_read_more_reviews));
        });
        // After "read more" the restaurant page is still showing; it neither closed nor moved on.
        assertTrue(shown(chat, FragmentRestaurantById.class) != null);
        asha.close();
    }

    /** A Dineout card's page left before its details arrive: the details, come late, start no picture slideshow. */
    @Test
    public void aDineoutCardsPageLeftBeforeItsDetailsFlipsNoPictures() throws Exception {
        ActivityConversation chat = chatAtAPlace();
        // tapped and left again before the main loop takes the details' answer
        TextView count = dineoutPagesImageCount(chat);
        // Back is pressed and the pending pop is applied at once, so the page is gone before the
        // details are handled.
        chat.onBackPressed();
        chat.getSupportFragmentManager().executePendingTransactions();
        assertEquals(null, shown(chat, FragmentRestaurantById.class));

        // The details still reach the page's views, which shows they were handled after it was
        // left.
        Broker.await("details", () -> "1/2".equals(count.getText().toString()));
        // Lets 2.5 seconds of real time pass and then drains the main looper; the count must still
        // read 1/2, so no picture changed.
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();
        assertEquals("1/2", count.getText().toString());
        asha.close();
    }

    /** A Dineout card's page whose details arrive while the chat is paused: back in the chat, its pictures flip. */
    @Test
    public void aDineoutCardsPageWhoseDetailsArriveWhilePausedFlipsPicturesOnResume() throws Exception {
        ActivityConversation chat = chatAtAPlace();
        // tapped, and the chat paused before the main loop takes the details' answer
        TextView count = dineoutPagesImageCount(chat);
        // The chat is paused before the main looper handles the details, which then arrive while
        // it is paused.
        screen.pause();
        Broker.await("details", () -> "1/2".equals(count.getText().toString()));

        // After resuming, the count must move on from 1/2 to 2/2.
        screen.resume();
        Broker.await("next picture", () -> "2/2".equals(count.getText().toString()));
        asha.close();
    }

    /** Taps a Dineout card and gives its page's picture count, before the main loop takes the details' answer. */
    private TextView dineoutPagesImageCount(ActivityConversation chat) throws Exception {
        // The looper is drained before the tap, so work left over from showing the card doesn't
        // run later. performClick and executePendingTransactions then show the page without
        // draining the looper again, so the details' answer is still waiting.
        RecyclerView messages = dineoutCardShown(chat);
        ShadowLooper.idleMainLooper();
        messages.getChildAt(0).performClick();
        chat.getSupportFragmentManager().executePendingTransactions();
        return shown(chat, FragmentRestaurantById.class).getView().findViewById(R.id.text_image_count);
    }

    /** Runs the taps while no server can be reached, so the page's details never arrive. */
    private static void whileServersAreDown(Runnable taps) {
        // The current address is saved and restored in finally, so a failing tap doesn't leave
        // later steps pointing at the dead address.
        String server = System.getProperty("local.server.url");
        // Port 1 on the loopback address, where no server answers, so every fetch made during the
        // taps fails.
        System.setProperty("local.server.url", "http://127.0.0.1:1");
        try {
            taps.run();
        } finally {
            System.setProperty("local.server.url", server);
        }
    }

    /** Asha sends a Dineout table as a card; the chat shows it, laid out. */
    private RecyclerView dineoutCardShown(ActivityConversation chat) throws Exception {
        // A TYPE_DINEOUT card for "Bamboo Bowl" with id 4101.
        return cardShown(chat, new CategoryRestaurant(4101, "", "Bamboo Bowl", "Bangalore", "Asian", 0, 1, "Rs. 1800", "", "4.4", "TYPE_DINEOUT"));
    }

    /** Asha sends a restaurant as a card; the chat shows it, laid out. */
    private RecyclerView cardShown(ActivityConversation chat, CategoryRestaurant restaurant) throws Exception {
        // The card goes to the signed-in user as a category 10 payload.
        asha.send(PreferenceUtils.getCurrentUserId(""), new Payload(10, asha.id, asha.username, restaurant,
                System.currentTimeMillis()));
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        // Waits for the card to be the only message, so it assumes the chat started empty.
        Broker.await("card shown", () -> messages.getAdapter().getItemCount() == 1);
        // Laid out 1080 by 1600 so the card's row exists as child 0 for the caller to tap.
        messages.measure(0, 0);
        messages.layout(0, 0, 1080, 1600);
        return messages;
    }

    @Test
    public void webSearchLoadsTheResultsFromTheLocalSearchHost() throws Exception {
        ActivityConversation chat = chatAtAPlace();
        pick(chat, "Search");
        // The search page is looked up without waiting, so picking "Search" must show it at once.
        View page = shown(chat, FragmentBingSearch.class).getView();
        ((TextView) page.findViewById(R.id.edit_text_search)).setText("pasta recipes");
        Jobs.tap(page.findViewById(R.id.btn_search));

        WebView web = page.findViewById(R.id.web_view_bing);
        // Robolectric's WebView loads nothing; it only records the last URL it was asked to load.
        String url = shadowOf(web).getLastLoadedUrl();
        // The query goes to the local server's base URL followed by the search host's path, with
        // the space in "pasta recipes" encoded as %20.
        assertEquals(LocalServers.ensureStarted().url + "/www.bing.com/search?q=pasta%20recipes", url);
        String html;
        // Fetches the same URL over HTTP to check that the local server answers it with search
        // results.
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the Scanner return the whole stream as one token.
            html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        assertTrue(html, html.contains("Easy pasta recipes"));
        // the page shows once loaded (its header taken off)
        assertEquals(View.INVISIBLE, web.getVisibility());
        // onPageFinished is called by hand because the shadow WebView never finishes a load
        // itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
        asha.close();
    }
}
