/*
 * Fallback that shows dialog 2 for one AudioItem with only its title and path filled in, leaving
 * artist, album, genre and comment empty.
 */
package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1581389894_4e469325ed$18
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(outer);
        // Here updateControls runs before the fields are filled and before trackInfoReady is set,
        // unlike the metadata callback.
        Audioplayer_1580875207_000ea5113e.updateControls(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoPath = item.path;
        Audioplayer_1580875207_000ea5113e.updateTrackInfo(outer);
        // Set just before the dialog opens, after the controls were refreshed while it still held
        // its earlier value.
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }

    final Audioplayer_1580875207_000ea5113e outer;
    final AudioItem item;

    Audioplayer_1581389894_4e469325ed$18(Audioplayer_1580875207_000ea5113e activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
