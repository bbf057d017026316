/*
 * Lets at most one helper message, inline or in-app, be scheduled while another is marked active.
 * initialize creates both managers and registers them with the context, and it must run before
 * either show method, because the managers are null until then. Each show method checks the two
 * active flags under a shared lock. It then either schedules the message or reports
 * RTA_MSG_SHOW_FAILED to the controller. The show methods never set the flags; only
 * setMessageActive changes them, through the strings IN_APP and IN_LINE.
 */
package com.ixtelin.androidsdk.events;

import android.content.Context;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.config2.UIConfig;
import com.ixtelin.androidsdk.coachmark.InLineMessageManager;
import com.ixtelin.androidsdk.inappmessaging.InAppManager;
import com.ixtelin.androidsdk.inappmessaging.layout.LayoutConfig;

public class HelperMessageDisplay {

    /**
     * Shared by both show methods, so their check-then-schedule steps cannot interleave with each
     * other.
     */
    private final Object lock = new Object();
    private boolean inLineActive;
    private boolean inAppActive;
    private InAppManager inAppManager;
    private InLineMessageManager inLineManager;

    public void initialize(Context context) {
        inAppManager = new InAppManager();
        inAppManager.register(context);
        inLineManager = new InLineMessageManager();
        inLineManager.register(context);
    }


    public void showInLineMessage(UIConfig uiConfig) {
        synchronized (lock) {
            // Either flag blocks both kinds: an active in-app message also stops an inline one,
            // and the reverse.
            if (!inLineActive && !inAppActive) {
                inLineManager.scheduleMessage(uiConfig);
            } else {
                ApxController.getInstance()
                        .reportError("RTA_MSG_SHOW_FAILED",
                                new Exception("A helper message is already being shown"));
            }
        }
    }


    public void showInAppMessage(LayoutConfig layoutConfig) {
        synchronized (lock) {
            if (!inLineActive && !inAppActive) {
                inAppManager.scheduleShow(layoutConfig);
            } else {
                ApxController.getInstance()
                        .reportError("RTA_MSG_SHOW_FAILED",
                                new Exception("A helper message is already being shown"));
            }
        }
    }

    public void setMessageActive(String type, boolean enabled) {
        // Any other type string is ignored; a null type throws, as a switch on a String does.
        switch (type) {
            case "IN_APP":
                inAppActive = enabled;
                break;
            case "IN_LINE":
                inLineActive = enabled;
                break;
            default:
                break;
        }
    }
}
