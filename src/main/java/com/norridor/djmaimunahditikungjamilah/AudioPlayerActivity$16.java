package com.norridor.djmaimunahditikungjamilah;

/**
 * Bound to one activity and item; a successful load is forwarded together with that item.
 */
final class AudioPlayerActivity$16 implements TrackLoader.Listener {

    @Override
    public final void onLoaded(TrackResult result) {
        AudioPlayerActivity.access$3300(this.activity, this.item, result);
    }

    @Override
    public final void onError(String error, int code) {
        // Only these codes keep the message
        if (code == -3 || code == -1) {
            // Other codes leave lastError as it was instead of clearing it.
            activity.lastError = error;
        }
    }

    final AudioPlayerActivity activity;
    final AudioItem item;

    AudioPlayerActivity$16(AudioPlayerActivity activity,
                           AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

}
