package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1580884880_9ed972b52c$17 implements MetadataCallback
{
    final Audioplayer_1580875207_000ea5113e this$0;
    final AudioItem val$item;
    
    Audioplayer_1580884880_9ed972b52c$17(final Audioplayer_1580875207_000ea5113e this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onMetadata(final TrackMetadata trackMetadata) {
        // Null metadata blanks artist, album and genre, so these fields never keep values from the
        // previous track.
        this.this$0.removeDialog(3);
        Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        if (trackMetadata != null) {
            this.this$0.infoArtist = trackMetadata.artist;
            this.this$0.infoAlbum = trackMetadata.album;
            this.this$0.infoGenre = trackMetadata.genre;
        }
        else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoPath = this.val$item.path;
        Audioplayer_1580875207_000ea5113e.updateTrackInfo(this.this$0);
        // trackInfoReady is set only after every info field has been assigned, and before dialog 2
        // is shown.
        this.this$0.trackInfoReady = true;
        Audioplayer_1580875207_000ea5113e.updateControls(this.this$0);
        this.this$0.showDialog(2);
    }
}
