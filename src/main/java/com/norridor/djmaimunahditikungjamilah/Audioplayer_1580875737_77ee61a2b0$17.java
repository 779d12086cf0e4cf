/*
 * Metadata callback that closes dialog 3 and cancels the track-info task. It then fills the
 * player's info fields from the item and the metadata, refreshes the info view and controls, marks
 * the track info ready and shows dialog 2.
 */
package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1580875737_77ee61a2b0$17 implements MetadataCallback {

	final Audioplayer_1580875207_000ea5113e audioPlayer;
	final AudioItem item;

	Audioplayer_1580875737_77ee61a2b0$17(Audioplayer_1580875207_000ea5113e audioplayer, AudioItem audioitem)
	{
		audioPlayer = audioplayer;
		item = audioitem;
	}

	@Override
	public final void onMetadata(TrackMetadata info)
	{
		audioPlayer.removeDialog(3);
		Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(audioPlayer);
		audioPlayer.infoTitle = item.title;
		// A null info leaves artist, album and genre as empty strings rather than null.
		if (info != null)
		{
			audioPlayer.infoArtist = info.artist;
			audioPlayer.infoAlbum = info.album;
			audioPlayer.infoGenre = info.genre;

		} else
		{
			audioPlayer.infoArtist = "";
			audioPlayer.infoAlbum = "";
			audioPlayer.infoGenre = "";
		}
		audioPlayer.infoComment = "";
		audioPlayer.infoPath = item.path;
		Audioplayer_1580875207_000ea5113e.updateTrackInfo(audioPlayer);
		audioPlayer.trackInfoReady = true;
		Audioplayer_1580875207_000ea5113e.updateControls(audioPlayer);
		audioPlayer.showDialog(2);
	}
}
