/*
 * A load listener bound to one activity and item. A loaded result goes to the activity's static
 * handleTrackResult together with both. An error only records its message on the activity.
 */
package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1580879431_f4414ceadb$16 implements AudioLoader.AudioLoadListener
{
    final Audioplayer_1580875207_000ea5113e activity;
    final AudioItem item;
    
    Audioplayer_1580879431_f4414ceadb$16(final Audioplayer_1580875207_000ea5113e activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onLoaded(final TrackResult trackResult) {
        Audioplayer_1580875207_000ea5113e.handleTrackResult(this.activity, this.item, trackResult);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Only codes -3 and -1 store the message; any other code is ignored.
        if (code == -3 || code == -1) {
            this.activity.lastErrorMessage = message;
        }
    }
}
