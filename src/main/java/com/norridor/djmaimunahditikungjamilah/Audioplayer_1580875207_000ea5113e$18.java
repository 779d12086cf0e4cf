package com.norridor.djmaimunahditikungjamilah;

/**
 * Fallback for when no metadata is available: only the item's title and path are filled in, and
 * the other fields are blanked so values from an earlier track do not show.
 */
final class Audioplayer_1580875207_000ea5113e$18 implements Runnable {
    final Audioplayer_1580875207_000ea5113e audioplayer;
    final AudioItem item;
        
    Audioplayer_1580875207_000ea5113e$18(Audioplayer_1580875207_000ea5113e audioplayer, AudioItem item) {
        super();
        this.audioplayer = audioplayer;
        this.item = item;
    }
    
     @Override
     public final void run() {
        this.audioplayer.removeDialog(3);
        Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(this.audioplayer);
        Audioplayer_1580875207_000ea5113e.updateControls(this.audioplayer);
        this.audioplayer.infoTitle = this.item.title;
        this.audioplayer.infoArtist = "";
        this.audioplayer.infoAlbum = "";
        this.audioplayer.infoGenre = "";
        this.audioplayer.infoComment = "";
        this.audioplayer.infoPath = this.item.path;
        Audioplayer_1580875207_000ea5113e.updateTrackInfo(this.audioplayer);
        this.audioplayer.trackInfoReady = true;
        this.audioplayer.showDialog(2);
     }
}
