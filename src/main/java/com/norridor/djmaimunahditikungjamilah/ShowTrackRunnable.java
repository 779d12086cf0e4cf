/*
 * Shows the track dialog for an AudioItem using only its path and description, blanking title,
 * artist and album, after removing dialog 3 and cancelling any pending track-info task; it then
 * refreshes the info, marks it ready and shows dialog 2.
 */
package com.norridor.djmaimunahditikungjamilah;

/** Runnable that shows the track dialog without any metadata. */
final class ShowTrackRunnable implements Runnable {
	final Audioplayer_1580875207_000ea5113e outer;
    final AudioItem item;

    ShowTrackRunnable(Audioplayer_1580875207_000ea5113e activity, final AudioItem item) {
      outer = activity;
      this.item = item;
    }

    @Override
    public final void run() {
      outer.removeDialog(3);
      Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(outer);
      Audioplayer_1580875207_000ea5113e.updateControls(outer);
      outer.infoPath = item.path;
      outer.infoTitle = "";
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoComment = "";
      outer.infoComment = item.description;
      Audioplayer_1580875207_000ea5113e.updateTrackInfo(outer);
      outer.trackInfoReady = true;
      outer.showDialog(2);
    }
}
