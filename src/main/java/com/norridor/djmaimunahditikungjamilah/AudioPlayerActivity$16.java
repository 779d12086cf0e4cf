package com.norridor.djmaimunahditikungjamilah;

/**
 * Bound to one activity and item; a successful load is forwarded together with that item.
 */
final class AudioPlayerActivity$16 implements AudioLoader.AudioLoadListener {

    @Override
    public final void onLoaded(TrackResult result) {
        Audioplayer_1580875207_000ea5113e.handleTrackResult(this.activity, this.item, result);
    }

    @Override
    public final void onError(String error, int code) {
        // Only these codes keep the message
        if (code == -3 || code == -1) {
            // Other codes leave lastErrorMessage as it was instead of clearing it.
            activity.lastErrorMessage = error;
        }
    }

    final Audioplayer_1580875207_000ea5113e activity;
    final AudioItem item;

    AudioPlayerActivity$16(Audioplayer_1580875207_000ea5113e activity,
                           AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

}
