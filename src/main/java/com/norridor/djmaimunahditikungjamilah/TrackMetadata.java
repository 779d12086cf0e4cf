package com.norridor.djmaimunahditikungjamilah;

/**
 * The tags read from a track's file.
 */
final class TrackMetadata {
    String title;
    String artist;
    String album;
    String genre;
}
