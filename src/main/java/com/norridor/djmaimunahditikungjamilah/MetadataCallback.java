package com.norridor.djmaimunahditikungjamilah;

/**
 * Receives a track's tags once they are read, or null when the track has none.
 */
interface MetadataCallback {
    void onMetadata(TrackMetadata metadata);
}
