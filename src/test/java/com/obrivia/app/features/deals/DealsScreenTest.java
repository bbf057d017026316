/*
 * Drives the deals screens of ActivityDiscover against the local servers from LocalRun. The first
 * test enters through deep-link extras straight to the categories. It opens the first category,
 * checks the header, copies a code and shares the offer to the chats. The second test starts from
 * plain discover on a phone-sized screen, opens the menu, taps the deals tile and checks that the
 * first offer and its code are fully on screen before copying the code. list() returns null while
 * a RecyclerView is absent, so each wait checks for null before reading it.
 */
package com.obrivia.app.features.deals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "h2000dp")
public class DealsScreenTest {

    @Rule
    public final LocalRun local = new LocalRun();

    /** The deals link opens the categories; a category shows its offers; a code is copied and an offer shared to the chats. */
    @Test
    public void categoryOffersCopyACodeAndShareAnOffer() {
        // The token is set before the activity is built so its deal requests carry it.
        PreferenceUtils.setCurrentUserToken("j11-deals");
        // These extras open discover directly on the deals categories instead of the tile grid.
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class,
                new Intent().putExtra("From deep link", true).putExtra("TYPE", "coupondunia")).setup().get();
        // The null check comes first because the categories list may not be inflated yet, and the
        // wait holds until it has at least one row.
        LocalRun.await(() -> list(discover, R.id.recycler_categories) != null
                && list(discover, R.id.recycler_categories).getChildCount() > 0);
        View category = list(discover, R.id.recycler_categories).getChildAt(0);
        String name = ((TextView) category.findViewById(R.id.deal_category_name)).getText().toString();
        category.performClick();
        LocalRun.await(() -> list(discover, R.id.recycler_coupons_by_id) != null
                && list(discover, R.id.recycler_coupons_by_id).getChildCount() > 0);
        // After entering a category, the screen's header must show the tapped category's name.
        assertEquals(name, ((TextView) discover.findViewById(R.id.deal_category_name)).getText().toString());

        View offer = list(discover, R.id.recycler_coupons_by_id).getChildAt(0);
        TextView getCode = (TextView) offer.findViewById(R.id.txt_action_get_code);
        // The clipboard must then hold exactly the text shown on the get-code button.
        getCode.performClick();
        ClipboardManager clipboard = (ClipboardManager) discover.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(getCode.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Adding to chat sets a category-14 payload on MainApplication.payload and starts
        // ActivityLanding, which is read from the shadow's started intents.
        offer.findViewById(R.id.text_view_add_to_chat).performClick();
        assertEquals(14, MainApplication.payload.getCategory());
        assertEquals(ActivityLanding.class.getName(), shadowOf(discover).getNextStartedActivity().getComponent().getClassName());
    }

    /** From discover's deals tile on a phone: the menu opened shows the tile; a category's first offer shows with its code, which is copied. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dealsTileOnAPhoneShowsACategorysFirstOfferAndItsCode() throws InterruptedException {
        PreferenceUtils.setCurrentUserToken("j11-deals");
        // With the country set to IN, the grid's fourth tile (index 3) must be the deals tile.
        PreferenceUtils.setCountryCode("IN");
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class, new Intent()).setup().get();
        Jobs.tap(discover.findViewById(R.id.dummy_menu_button));
        // Runs the main looper's work due within one second so the menu opened by the tap finishes
        // settling.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // a tile takes taps 400 ms after it is shown
        Thread.sleep(450);
        View deals = list(discover, R.id.recycler).getChildAt(3);
        assertEquals("deals", ((TextView) deals.findViewById(R.id.vertical_name)).getText().toString());
        // getGlobalVisibleRect returns true only if part of the tile lies on screen.
        assertTrue(deals.getGlobalVisibleRect(new Rect()));
        Jobs.tap(deals.findViewById(R.id.icon));
        LocalRun.await(() -> list(discover, R.id.recycler_categories) != null
                && list(discover, R.id.recycler_categories).getChildCount() > 0);
        Jobs.tap(list(discover, R.id.recycler_categories).getChildAt(0));
        // isShown is also required, so the first offer must be visible, not just created.
        LocalRun.await(() -> list(discover, R.id.recycler_coupons_by_id) != null
                && list(discover, R.id.recycler_coupons_by_id).getChildCount() > 0
                && list(discover, R.id.recycler_coupons_by_id).getChildAt(0).isShown());
        View offer = list(discover, R.id.recycler_coupons_by_id).getChildAt(0);
        TextView getCode = (TextView) offer.findViewById(R.id.txt_action_get_code);
        for (View view : new View[]{offer.findViewById(R.id.txt_coupon_name), getCode}) {
            Jobs.assertSeen(view);
            Rect shown = new Rect();
            // The visible rectangle's height must match the view's height, so a view clipped at
            // the screen's edge fails.
            assertTrue(view + " on the screen", view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
        }
        Jobs.tap(getCode);
        ClipboardManager clipboard = (ClipboardManager) discover.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(getCode.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static RecyclerView list(ActivityDiscover discover, int id) {
        return (RecyclerView) discover.findViewById(id);
    }
}
