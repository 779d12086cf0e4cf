package com.norridor.djmaimunahditikungjamilah;

/**
 * Told of each status change of an item in an AudioCacheMap.
 */
public interface StatusListener {
    void onStatusChanged(String key, CacheItem.Status status);
}
