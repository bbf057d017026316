/*
 * Opens the in-app browser directly with an intent and checks two cases. With a page address, the
 * WebView loads exactly that address and has JavaScript turned on. With only a blank, the screen
 * finishes.
 */
package com.obrivia.app.features.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obrivia.app.R;
import com.obrivia.app.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page opened from a card or a profile shows in the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Builds the intent the browser reads. The address goes under the extra key WEB_VIEW_URL,
     * which is the key the screen looks up.
     */
    private static Intent page(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("WEB_VIEW_URL", url);
    }

    @Test
    public void thePageOfTheExtraIsLoaded() {
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class,
                page("http://127.0.0.1:1/help/teleport")).setup().get();
        WebView web = screen.findViewById(R.id.web_view);
        // getLastLoadedUrl reports the string handed to loadUrl unchanged, so this compares the
        // extra as it was passed.
        assertEquals("http://127.0.0.1:1/help/teleport", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void withoutAnAddressTheScreenCloses() {
        // A single space counts as no address: the screen finishes during setup instead of loading
        // anything.
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, page(" ")).setup().get();
        assertTrue(screen.isFinishing());
    }
}
