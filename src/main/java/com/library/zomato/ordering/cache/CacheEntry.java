/*
 * Immutable record of one cached answer as CacheStore reads and writes it; each field matches a
 * column of the cache table. The URL is the key, so storing another entry with the same URL
 * replaces the row. getData returns the stored array itself, so a caller that changes it changes
 * this entry too.
 */
package com.library.zomato.ordering.cache;

/**
 * One cached answer: the serialised object stored for a URL.
 */
public class CacheEntry {

    private final String url;
    private final String type;
    private final int maxAge;
    private final long timestamp;
    private final int expiry;
    private final byte[] data;

    /**
     * @param timestamp when the answer was stored, in milliseconds
     * @param expiry    seconds the entry stays current, or -1 for no expiry
     */
    public CacheEntry(String url, String type, int maxAge, long timestamp, int expiry, byte[] data) {
        this.url = url;
        this.type = type;
        this.maxAge = maxAge;
        this.timestamp = timestamp;
        this.expiry = expiry;
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getExpiry() {
        return expiry;
    }

    public byte[] getData() {
        return data;
    }
}
