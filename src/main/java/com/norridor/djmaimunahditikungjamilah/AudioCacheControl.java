/*
 * Lets a bound client choose which cache file is current, start, cancel and delete downloads by
 * source URI, and look up an item's state, file path and storage path by key.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.app.PendingIntent;

/**
 * What a client bound to {@link AudioCacheService} calls.
 */
public interface AudioCacheControl {
    /**
     * The player screen calls this on connect with its playlist file name plus ".cache".
     */
    void setCurrentFile(String name);

    boolean requestDownloadDefault(String fromUri);

    boolean requestDownload(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    void cancelDownload(String fromUri);

    boolean deleteItem(String fromUri);

    CacheItem getItem(String key);

    boolean isDownloaded(String key);

    boolean isCached(String key);

    String getFilePath(String key);

    String getStoragePath(String key);

    String getCacheDirectory();

    void loadIfNotFound(String filename);
}
