package com.norridor.djmaimunahditikungjamilah;

/**
 * A track that AudioLoader has resolved and that can be played.
 */
final class TrackResult {
}
