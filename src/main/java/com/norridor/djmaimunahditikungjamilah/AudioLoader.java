package com.norridor.djmaimunahditikungjamilah;

/**
 * Resolves a playlist item to something AudioService can play.
 */
final class AudioLoader {

    interface AudioLoadListener {
        void onLoaded(TrackResult result);

        void onError(String message, int code);
    }
}
