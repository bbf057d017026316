/*
 * Base runnable for monitors; its run only writes a debug line, and subclasses override it.
 */
package com.ixtelin.androidsdk.monitor;

import com.ixtelin.androidsdk.support.DebugLog;

public class SuperMonitor implements Runnable
{

    @Override
    public void run() {

        DebugLog.debug("SUPERMonitor", "run: ");

    }
}
