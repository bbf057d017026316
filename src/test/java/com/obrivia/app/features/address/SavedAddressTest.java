/*
 * Drives AddAddressActivity through its views to save, edit, validate and delete addresses. It
 * checks the toasts and the JSON list that PreferenceUtils.getAddressList holds. Each test signs
 * in a new user and closes the database afterwards. open() starts the map at a fixed point and
 * waits for PhoneGeocoder to name it. save() enters one address and returns once the screen
 * finishes. The saves fill the list that the edit and delete steps then work on.
 */
package com.obrivia.app.features.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrivia.app.R;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.utils.PreferenceUtils;

import host.PhoneGeocoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** My profile's address row opens the address screen; a picked place is saved, then edited. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class SavedAddressTest {

    @Before
    public void setUp() {
        // servers() has to run first, because signIn writes preferences through the context it
        // sets.
        Jobs.signIn(Jobs.servers(), "Ana", "ana");
    }

    @After
    public void tearDown() {
        Jobs.close();
    }

    private AddAddressActivity open(Intent intent) {
        // the map starts at the phone's last place and names the pin's place as its camera settles
        PreferenceUtils.setDummyLat("12.9757");
        PreferenceUtils.setDummyLon("77.6055");
        AddAddressActivity screen = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
        TextView place = screen.findViewById(R.id.address_from_api);
        // Taps start only after the geocoder's name for this point is shown.
        Jobs.await(() -> place.getText().toString().equals("MG Road, Bengaluru, Karnataka, India"));
        return screen;
    }

    private static JsonArray saved() {
        // "[]" is the default when nothing has been saved, so saved() gives an empty array instead
        // of failing to parse.
        return new JsonParser().parse(PreferenceUtils.getAddressList("[]")).getAsJsonArray();
    }

    @Test
    public void homeAddressIsSavedThenEditedOnTheServer() {
        // as MyProfileActivity.addressWrapper starts it: no "TAG", so a new address
        save(R.id.home_address_profile, "Flat 4", "");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.address_saved), ShadowToast.getTextOfLatestToast());
        JsonObject home = saved().get(0).getAsJsonObject();
        // The first stored entry is this address, typed HOME by the home button.
        assertEquals("HOME", home.get("typeOfAddress").getAsString());

        // edit, as the saved-addresses list starts it
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class)
                .putExtra("TAG", AddAddressActivity.TAG).putExtra("address", home.get("address").getAsString())
                .putExtra("landmark", "").putExtra("addressId", home.get("id").getAsString());
        AddAddressActivity editing = open(edit);
        // Only the type changes, from home to work.
        Jobs.tap(editing.findViewById(R.id.work_address_profile));
        Jobs.tap(editing.findViewById(R.id.add_address_btn_profile));
        // The list is read only after the screen has finished, once the update is done.
        Jobs.await(editing::isFinishing);
        JsonArray after = saved();
        assertEquals("the same address, updated, not a second one", 1, after.size());
        assertEquals("WORK", after.get(0).getAsJsonObject().get("typeOfAddress").getAsString());
    }

    @Test
    public void saveNeedsATypeAndOtherNeedsAName() {
        AddAddressActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class));
        // With no type chosen, save only shows a toast and the screen stays open.
        Jobs.tap(screen.findViewById(R.id.add_address_btn_profile));
        assertEquals(screen.getString(R.string.which_address_again_choose_one_), ShadowToast.getTextOfLatestToast());
        // Choosing Other without giving it a name is refused as well, with its own toast.
        Jobs.tap(screen.findViewById(R.id.other_address_profile));
        Jobs.tap(screen.findViewById(R.id.add_address_btn_profile));
        assertEquals(screen.getString(R.string.Does_this_others_address_have_a_name), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The button stays clickable after both refusals, so the user can try again.
        assertTrue(screen.findViewById(R.id.add_address_btn_profile).isClickable());
    }

    /** An address saved as the user saves it: the type tapped, the flat and the landmark typed. */
    private void save(int type, String flat, String landmark) {
        AddAddressActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class));
        // type is the view id of the home, work or other button.
        Jobs.tap(screen.findViewById(type));
        ((EditText) screen.findViewById(R.id.local_address)).setText(flat);
        ((EditText) screen.findViewById(R.id.landmark_profile)).setText(landmark);
        Jobs.tap(screen.findViewById(R.id.add_address_btn_profile));
        Jobs.await(screen::isFinishing);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void deletingAnAddressShowsTheNextOneWithItsLandmark() {
        save(R.id.home_address_profile, "Flat 4", "");
        save(R.id.work_address_profile, "Desk 9", "Near the clock tower");
        assertEquals(2, saved().size());
        AddAddressActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class));
        RecyclerView rows = screen.findViewById(R.id.recycler_address);
        Jobs.await(() -> rows.getChildCount() == 2);
        // The home address has an empty landmark, so its landmark line is hidden.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.textview_landmark).getVisibility());

        // the home address deleted: the work address moves up, its landmark shown
        Jobs.tap(rows.getChildAt(0).findViewById(R.id.imagebutton_delete));
        // First the delete's toast is awaited, then the list shrinking to one row.
        Jobs.await(() -> "Delete successful!".equals(ShadowToast.getTextOfLatestToast()));
        Jobs.await(() -> rows.getChildCount() == 1);
        TextView landmark = rows.getChildAt(0).findViewById(R.id.textview_landmark);
        // The row now at position 0 must show the work address's landmark and make it visible.
        assertEquals("Near the clock tower", landmark.getText().toString());
        assertEquals(View.VISIBLE, landmark.getVisibility());
        assertEquals(1, saved().size());
    }
}
