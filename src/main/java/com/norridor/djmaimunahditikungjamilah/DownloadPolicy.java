package com.norridor.djmaimunahditikungjamilah;

import android.os.Environment;

/**
 * Whether tracks may be downloaded into (or deleted from) the audio cache.
 */
final class DownloadPolicy {

    private DownloadPolicy() {
    }

    /** The cache files live on external storage, so it must be mounted. */
    static boolean isAllowed() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
