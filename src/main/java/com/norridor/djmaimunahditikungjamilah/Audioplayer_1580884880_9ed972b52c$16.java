/*
 * Listener for a single AudioItem that routes an audio load outcome back to the player activity: a
 * TrackResult goes to the activity's static handleTrackResult along with the captured item, and an
 * error message is kept in lastErrorMessage only for some codes.
 */
package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1580884880_9ed972b52c$16 implements AudioLoader.AudioLoadListener
{
    final Audioplayer_1580875207_000ea5113e activity;
    final AudioItem item;
    
    Audioplayer_1580884880_9ed972b52c$16(final Audioplayer_1580875207_000ea5113e activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onLoaded(final TrackResult trackResult) {
        Audioplayer_1580875207_000ea5113e.handleTrackResult(this.activity, this.item, trackResult);
    }
    
    @Override
    public final void onError(final String error, final int code) {
        // Only codes -3 and -1 are stored in lastErrorMessage. Any other error code is dropped without
        // notice.
        if (code == -3 || code == -1) {
            this.activity.lastErrorMessage = error;
        }
    }
}
