/*
 * Fallback for a single AudioItem that shows dialog 2 with only the item's title and path, with
 * artist, album, genre and comment left empty. Unlike the metadata callback, it calls
 * updateControls before trackInfoReady becomes true, so the controls are refreshed while that flag
 * still holds its earlier value.
 */
package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1580884880_9ed972b52c$18 implements Runnable
{
    final Audioplayer_1580875207_000ea5113e activity;
    final AudioItem item;
    
    Audioplayer_1580884880_9ed972b52c$18(final Audioplayer_1580875207_000ea5113e activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(this.activity);
        Audioplayer_1580875207_000ea5113e.updateControls(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        Audioplayer_1580875207_000ea5113e.updateTrackInfo(this.activity);
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
