package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1580884880_9ed972b52c$16 implements AudioLoader.AudioLoadListener
{
    final Audioplayer_1580875207_000ea5113e this$0;
    final AudioItem val$item;
    
    Audioplayer_1580884880_9ed972b52c$16(final Audioplayer_1580875207_000ea5113e this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onLoaded(final TrackResult trackResult) {
        Audioplayer_1580875207_000ea5113e.handleTrackResult(this.this$0, this.val$item, trackResult);
    }
    
    @Override
    public final void onError(final String error, final int code) {
        // Only codes -3 and -1 are stored in lastErrorMessage. Any other error code is dropped without
        // notice.
        if (code == -3 || code == -1) {
            this.this$0.lastErrorMessage = error;
        }
    }
}
