package com.norridor.djmaimunahditikungjamilah;

/**
 * One track of the audio cache: its download status and progress, its index, whether its file is
 * downloaded, its mime type and the path its file is stored at.
 */
public class CacheItem {

    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public Status status = Status.READY;
    public int progress;
    public int index;
    public boolean downloaded;
    public String mimeType;
    public String path;

    /** An item that is in no cache: READY and not downloaded. */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
