// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid 17): tokens are made here, no Firebase host.
package com.google.firebase.iid;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * Hands out this app instance's registration token. With no Firebase server the token is made
 * locally, once per process: the same value every time it is asked for, like a real token
 * between refreshes.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * The token for the app's default sender.
     */
    public synchronized String getToken() {
        // This stub makes the token on the device and never returns null; the real getToken() can
        // return null until a token has been fetched from the server.
        if (token == null) {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            StringBuilder builder = new StringBuilder("local:");
            for (byte b : bytes) {
                builder.append(String.format("%02x", b));
            }
            token = builder.toString();
        }
        return token;
    }

    /**
     * The token for a given sender and scope. The real call blocks on the network and throws
     * IOException when it fails; here there is one token for every sender.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || scope == null) {
            throw new IOException("INVALID_PARAMETERS");
        }
        return getToken();
    }
}
