package com.obrivia.app.features.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

/** PRF-15: my profile's address row opens the address screen; a picked place is saved, then edited. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class SavedAddressTest {

    @Before
    public void setUp() {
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
        Jobs.await(() -> place.getText().toString().equals("MG Road, Bengaluru, Karnataka, India"));
        return screen;
    }

    private static JsonArray saved() {
        return new JsonParser().parse(PreferenceUtils.getAddressList("[]")).getAsJsonArray();
    }

    @Test
    public void homeAddressIsSavedThenEditedOnTheServer() {
        // as MyProfileActivity.addressWrapper starts it: no "TAG", so a new address
        AddAddressActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class));
        Jobs.tap(screen.findViewById(R.id.home_address_profile));
        ((EditText) screen.findViewById(R.id.local_address)).setText("Flat 4");
        Jobs.tap(screen.findViewById(R.id.add_address_btn_profile));
        Jobs.await(screen::isFinishing);
        assertEquals(screen.getString(R.string.address_saved), ShadowToast.getTextOfLatestToast());
        JsonObject home = saved().get(0).getAsJsonObject();
        assertEquals("HOME", home.get("typeOfAddress").getAsString());

        // edit, as the saved-addresses list starts it
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class)
                .putExtra("TAG", AddAddressActivity.TAG).putExtra("address", home.get("address").getAsString())
                .putExtra("landmark", "").putExtra("addressId", home.get("id").getAsString());
        AddAddressActivity editing = open(edit);
        Jobs.tap(editing.findViewById(R.id.work_address_profile));
        Jobs.tap(editing.findViewById(R.id.add_address_btn_profile));
        Jobs.await(editing::isFinishing);
        JsonArray after = saved();
        assertEquals("the same address, updated, not a second one", 1, after.size());
        assertEquals("WORK", after.get(0).getAsJsonObject().get("typeOfAddress").getAsString());
    }

    @Test
    public void saveNeedsATypeAndOtherNeedsAName() {
        AddAddressActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class));
        Jobs.tap(screen.findViewById(R.id.add_address_btn_profile));
        assertEquals(screen.getString(R.string.which_address_again_choose_one_), ShadowToast.getTextOfLatestToast());
        Jobs.tap(screen.findViewById(R.id.other_address_profile));
        Jobs.tap(screen.findViewById(R.id.add_address_btn_profile));
        assertEquals(screen.getString(R.string.Does_this_others_address_have_a_name), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.add_address_btn_profile).isClickable());
    }
}
