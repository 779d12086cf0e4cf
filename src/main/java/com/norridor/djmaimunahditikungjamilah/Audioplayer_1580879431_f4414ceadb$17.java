package com.norridor.djmaimunahditikungjamilah;

/**
 * Fills the activity's track-info fields from metadata and then shows dialog 2.
 */
final class Audioplayer_1580879431_f4414ceadb$17 implements MetadataCallback
{
    final Audioplayer_1580879431_f4414ceadb activity;
    final AudioItem item;
    
    Audioplayer_1580879431_f4414ceadb$17(final Audioplayer_1580879431_f4414ceadb activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onMetadata(final TrackMetadata trackMetadata) {
        this.activity.removeDialog(3);
        Audioplayer_1580879431_f4414ceadb.access$5300(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        // Null metadata leaves artist, album and genre as empty strings, never null.
        if (trackMetadata != null) {
            this.activity.trackInfoArtist = trackMetadata.artist;
            this.activity.trackInfoAlbum = trackMetadata.album;
            this.activity.trackInfoGenre = trackMetadata.genre;
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoGenre = "";
        }
        this.activity.trackInfoComment = "";
        this.activity.trackInfoUrl = this.item.url;
        Audioplayer_1580879431_f4414ceadb.access$5100(this.activity);
        // Set only after every field is filled, and just before showDialog(2), so the dialog never
        // reads a partly filled set.
        this.activity.trackInfoReady = true;
        Audioplayer_1580879431_f4414ceadb.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
