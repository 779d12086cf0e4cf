package com.norridor.djmaimunahditikungjamilah;

/**
 * Shows track info with only title and URL, all metadata fields empty. Unlike the metadata path,
 * access$5500 runs before the fields are filled.
 */
final class Audioplayer_1580879431_f4414ceadb$18 implements Runnable
{
    final Audioplayer_1580879431_f4414ceadb activity;
    final AudioItem item;
    
    Audioplayer_1580879431_f4414ceadb$18(final Audioplayer_1580879431_f4414ceadb activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1580879431_f4414ceadb.access$5300(this.activity);
        Audioplayer_1580879431_f4414ceadb.access$5500(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoGenre = "";
        this.activity.trackInfoComment = "";
        this.activity.trackInfoUrl = this.item.url;
        Audioplayer_1580879431_f4414ceadb.access$5100(this.activity);
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
