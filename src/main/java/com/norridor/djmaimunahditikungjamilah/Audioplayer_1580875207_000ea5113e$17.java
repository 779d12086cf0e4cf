package com.norridor.djmaimunahditikungjamilah;

/**
 * Fills the track-info fields from the metadata and shows dialog 2.
 */
final class Audioplayer_1580875207_000ea5113e$17 implements MetadataCallback {
    final Audioplayer_1580875207_000ea5113e audioplayer;
    final AudioItem item;
        
    Audioplayer_1580875207_000ea5113e$17(Audioplayer_1580875207_000ea5113e audioplayer, AudioItem item) {
        super();
        this.audioplayer = audioplayer;
        this.item = item;
    }
    
    @Override
    public final void onMetadata(TrackMetadata metadata) {
        // Dialog 3 is removed rather than hidden, so it is rebuilt the next time it is shown.
        this.audioplayer.removeDialog(3);
        Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(this.audioplayer);
        this.audioplayer.infoTitle = this.item.title;
        // Null metadata leaves artist, album and genre empty rather than null. The comment is
        // always cleared.
        if(metadata != null) {
           this.audioplayer.infoArtist = metadata.artist;
           this.audioplayer.infoAlbum = metadata.album;
           this.audioplayer.infoGenre = metadata.genre;
        } else {
           this.audioplayer.infoArtist = "";
           this.audioplayer.infoAlbum = "";
           this.audioplayer.infoGenre = "";
        }

        this.audioplayer.infoComment = "";
        this.audioplayer.infoPath = this.item.path;
        Audioplayer_1580875207_000ea5113e.updateTrackInfo(this.audioplayer);
        this.audioplayer.trackInfoReady = true;
        Audioplayer_1580875207_000ea5113e.updateControls(this.audioplayer);
        this.audioplayer.showDialog(2);
     }
}
