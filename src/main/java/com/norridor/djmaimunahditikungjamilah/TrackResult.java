package com.norridor.djmaimunahditikungjamilah;

/**
 * A track that AudioLoader has resolved and that can be played.
 */
final class TrackResult {
    /** The cached file or the address that AudioService hands to MediaPlayer. */
    final String path;

    TrackResult(String path) {
        this.path = path;
    }
}
