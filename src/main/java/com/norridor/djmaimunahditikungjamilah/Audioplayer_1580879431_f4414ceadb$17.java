/*
 * A metadata callback that closes dialog 3 and cancels the activity's track-info task. It then
 * fills the activity's info fields from the item's title and path and the metadata, refreshes the
 * track info, marks it ready, updates the controls and shows dialog 2.
 */
package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1580879431_f4414ceadb$17 implements MetadataCallback
{
    final Audioplayer_1580875207_000ea5113e activity;
    final AudioItem item;
    
    Audioplayer_1580879431_f4414ceadb$17(final Audioplayer_1580875207_000ea5113e activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onMetadata(final TrackMetadata trackMetadata) {
        this.activity.removeDialog(3);
        Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(this.activity);
        this.activity.infoTitle = this.item.title;
        // With null metadata the artist, album and genre become empty strings, not null; the
        // comment field is blank in both cases.
        if (trackMetadata != null) {
            this.activity.infoArtist = trackMetadata.artist;
            this.activity.infoAlbum = trackMetadata.album;
            this.activity.infoGenre = trackMetadata.genre;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        Audioplayer_1580875207_000ea5113e.updateTrackInfo(this.activity);
        // The ready flag is set before updateControls and showDialog(2) run.
        this.activity.trackInfoReady = true;
        Audioplayer_1580875207_000ea5113e.updateControls(this.activity);
        this.activity.showDialog(2);
    }
}
