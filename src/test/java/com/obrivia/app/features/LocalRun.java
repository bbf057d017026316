package com.obrivia.app.features;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import local.LocalServers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in servers for a test ({@code @Rule}; the setting is cleared afterwards, the servers keep
 * running for the JVM), and a wait that idles the main looper for RxAndroid callbacks.
 */
public final class LocalRun extends ExternalResource {

    public LocalServers servers;

    @Override
    protected void before() {
        servers = LocalServers.ensureStarted();
    }

    @Override
    protected void after() {
        System.clearProperty("local.server.url");
    }

    /** Runs the main looper until the condition holds (requests run on their own threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for an answer");
    }
}
