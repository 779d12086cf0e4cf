/*
 * Metadata callback bound to one AudioItem: it closes dialog 3, cancels the track-info task, fills
 * the activity's info fields from the item and the metadata, marks the track info as ready,
 * refreshes the controls and then shows dialog 2.
 */
package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1581389894_4e469325ed$17
    implements MetadataCallback
{

    @Override
    public final void onMetadata(TrackMetadata trackmetadata)
    {
        outer.removeDialog(3);
        Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(outer);
        // Title and path always come from the item, never from the metadata.
        outer.infoTitle = item.title;
        // A null result still shows the dialog, with empty strings rather than nulls for artist,
        // album and genre.
        if (trackmetadata != null)
        {
            outer.infoArtist = trackmetadata.artist;
            outer.infoAlbum = trackmetadata.album;
            outer.infoGenre = trackmetadata.genre;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoPath = item.path;
        Audioplayer_1580875207_000ea5113e.updateTrackInfo(outer);
        outer.trackInfoReady = true;
        // Runs after trackInfoReady is set, so the controls see the new state.
        Audioplayer_1580875207_000ea5113e.updateControls(outer);
        outer.showDialog(2);
    }

    final Audioplayer_1580875207_000ea5113e outer;
    final AudioItem item;

    Audioplayer_1581389894_4e469325ed$17(Audioplayer_1580875207_000ea5113e activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
