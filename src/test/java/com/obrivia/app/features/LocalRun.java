/*
 * A JUnit rule that gives a test the local servers. before() saves the "local.server.url" property
 * and starts the servers or reuses running ones. after() puts the saved value back, or clears the
 * property if it was unset. await() polls a condition while moving the main looper's clock
 * forward, for answers that arrive from request threads.
 */
package com.obrivia.app.features;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import local.LocalServers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in servers for a test ({@code @Rule}; the setting is put back afterwards, the servers keep
 * running for the JVM), and a wait that idles the main looper for RxAndroid callbacks.
 */
public final class LocalRun extends ExternalResource {

    public LocalServers servers;
    /**
     * Holds the property's value from before the test, or null when it was unset.
     */
    private String before;

    @Override
    protected void before() {
        before = System.getProperty("local.server.url");
        servers = LocalServers.ensureStarted();
    }

    @Override
    protected void after() {
        if (before == null) {
            System.clearProperty("local.server.url");
        } else {
            System.setProperty("local.server.url", before);
        }
    }

    /** Runs the main looper until the condition holds (requests run on their own threads). */
    public static void await(BooleanSupplier condition) {
        // The deadline is ten seconds. Each round moves the looper 20 ms forward, checks the
        // condition, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // the clock moves on a little, so layout passes (frame callbacks) run too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for an answer");
    }
}
