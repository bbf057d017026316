/*
 * Starts, once per JVM, an HTTP server on an OS-chosen loopback port serving the ordering API,
 * static maps and a terms page under their own path prefixes, and points local.server.url at it.
 * await pumps the main looper in 20 ms steps of looper time until a condition holds, so tests can
 * wait on work done on background threads. The server sits in a static field and is never stopped.
 */
package com.library.zomato.ordering;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import local.ordering.OrderingServer;
import local.ordering.StaticMapServer;
import local.ordering.TermsPage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ordering library's stand-in server on an ephemeral loopback port (one per test JVM), and a
 * wait for the library's background work.
 */
public final class OrderingServerRule {

    private static OrderingServer server;

    private OrderingServerRule() {
    }

    public static synchronized OrderingServer start() throws IOException {
        if (server == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server = new OrderingServer();
            http.createContext(OrderingServer.PREFIX, server);
            http.createContext(StaticMapServer.PREFIX, new StaticMapServer());
            http.createContext(TermsPage.PREFIX, new TermsPage());
            // Daemon threads let the JVM exit while the server still runs, and the cached pool
            // lets several requests be handled at once.
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "ordering-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            // Set only on the first start; later calls return the same server without touching the
            // property.
            System.setProperty("local.server.url", "http://127.0.0.1:" + http.getAddress().getPort());
        }
        return server;
    }

    /** Runs the main looper until the condition holds (background tasks finish on their own threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Each step advances the looper clock 20 ms and runs the tasks due, then sleeps 5 ms
            // of real time for the background threads.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling goes on until the deadline; while the
                // flag is set each later sleep returns at once.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for the ordering library");
    }
}
