package com.norridor.djmaimunahditikungjamilah;

/**
 * Track loader callback tied to one item and its player.
 */
final class Audioplayer_1580875207_000ea5113e$16 implements AudioLoader.AudioLoadListener {
    final Audioplayer_1580875207_000ea5113e audioplayer;
    final AudioItem item;
        
    Audioplayer_1580875207_000ea5113e$16(Audioplayer_1580875207_000ea5113e audioplayer, AudioItem item) {
        super();
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackResult result) {
        Audioplayer_1580875207_000ea5113e.handleTrackResult(this.audioplayer, this.item, result);
    }

    @Override
    public final void onError(String message, int playError) {
        // Only error codes -3 and -1 store the message for later; every other code is dropped
        // here.
        if (playError == -3 || playError == -1) {
            this.audioplayer.lastErrorMessage = message;
        }

    }
}
