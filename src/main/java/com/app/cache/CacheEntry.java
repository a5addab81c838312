package com.app.cache;

/**
 * The header of a cached image file: the key it was stored under and when it expires.
 */
public class CacheEntry {
    public String fileName;
    public String key;
    public long expiresAt;
}
