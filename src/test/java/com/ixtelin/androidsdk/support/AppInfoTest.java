/*
 * Checks that AppInfo.collect, given the Robolectric application, marks itself initialized and
 * that toJson reports the platform as android together with the package name, version name and app
 * label taken from the test app's manifest and resources.
 */
package com.ixtelin.androidsdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
    @Test
    public void collectsTheAppFromItsManifestAndResources() {
        AppInfo info = new AppInfo();
        info.collect(RuntimeEnvironment.getApplication());
        assertTrue(info.isInitialized());
        JSONObject json = info.toJson();
        assertEquals("android", json.optString("platform"));
        assertEquals("com.obrivia.app", json.optString("bundle_id"));
        assertEquals("2.0.169", json.optString("app_version"));
        // The expected name is read from the same string resource rather than written out, so the
        // assertion follows whatever that resource holds.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.obrivia.app.R.string.app_name), json.optString("app_name"));
    }
}
