package com.ixtelin.androidsdk.timing;

/**
 * A component ticked by the SDK's {@link PeriodicTicker}. It adds nothing to {@link Listener}.
 */
public interface TickListener extends Listener {
}
