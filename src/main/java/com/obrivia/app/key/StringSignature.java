/*
 * Glide cache key whose identity is a single long version: signatures with equal versions are
 * equal, and the version feeds Glide's disk cache digest.
 */
package com.obrivia.app.key;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class StringSignature implements Key {
    private long currentVersion;

    public StringSignature(long version){
        currentVersion = version;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof StringSignature) {
            StringSignature other = (StringSignature) o;
            return currentVersion == other.currentVersion;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The digest gets 32 bytes: the version, big-endian, in the first eight, then zeros.
        messageDigest.update(ByteBuffer.allocate(32).putLong(currentVersion).array());
    }
}
