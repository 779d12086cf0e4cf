/*
 * Metadata callback for a single AudioItem that fills the activity's track-info fields and shows
 * dialog 2. It first removes dialog 3 and cancels the track-info task, then takes title and path
 * from the item and artist, album and genre from the metadata, using empty strings when the
 * metadata is null. After that it refreshes the info view, sets trackInfoReady and updates the
 * controls.
 */
package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1580884880_9ed972b52c$17 implements MetadataCallback
{
    final Audioplayer_1580875207_000ea5113e activity;
    final AudioItem item;
    
    Audioplayer_1580884880_9ed972b52c$17(final Audioplayer_1580875207_000ea5113e activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onMetadata(final TrackMetadata trackMetadata) {
        this.activity.removeDialog(3);
        Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(this.activity);
        this.activity.infoTitle = this.item.title;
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
        this.activity.trackInfoReady = true;
        Audioplayer_1580875207_000ea5113e.updateControls(this.activity);
        this.activity.showDialog(2);
    }
}
