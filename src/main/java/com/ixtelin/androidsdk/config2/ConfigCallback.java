/*
 * Receives the previous and current screen info when a condition changes.
 */
package com.ixtelin.androidsdk.config2;

import com.ixtelin.androidsdk.events.ScreenInfo;

public interface ConfigCallback {

    void onConditionChanged(ScreenInfo prevScreenInfo, ScreenInfo currScreenInfo);

}
