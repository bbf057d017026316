/*
 * Checks the address search screen used by discover's location header: typing a name lists
 * matching places, and tapping one finishes the screen with RESULT_OK and the place's latitude and
 * longitude as string extras.
 */
package com.obrivia.app.features.discover;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.features.address.ShowSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class DiscoverLocationTest {

    /** The discover location header's search: typed text gives places, a tap returns the place's point. */
    @Test
    public void typedPlaceIsPickedWithItsPoint() {
        final ShowSearchActivity search = Robolectric.buildActivity(ShowSearchActivity.class, new Intent()).setup().get();
        LocalRun.await(() -> true);
        ((EditText) search.findViewById(R.id.enter_address_edit_text)).setText("Gateway");
        final RecyclerView places = (RecyclerView) search.findViewById(R.id.show_search_recycler);
        // Places load asynchronously after the text changes, so the wait holds until at least one
        // row is shown.
        LocalRun.await(() -> places.getChildCount() > 0);
        assertEquals("Gateway of India",
                ((TextView) places.getChildAt(0).findViewById(R.id.autoCompleteItem)).getText().toString());

        // Tapping the row's wrapper, not its text, is what picks the place. The coordinates are
        // then compared as strings, so their exact formatting matters.
        places.getChildAt(0).findViewById(R.id.autoCompleteItem_wrapper).performClick();
        ShadowActivity shadow = shadowOf(search);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("18.922", shadow.getResultIntent().getStringExtra("latitude"));
        assertEquals("72.8347", shadow.getResultIntent().getStringExtra("longitude"));
    }
}
