/*
 * Declares a single no-argument callback for code to run when an action fires.
 */
package com.ixtelin.androidsdk.inappmessaging.layout;

public interface ActionCallback {
    void execute();
}
