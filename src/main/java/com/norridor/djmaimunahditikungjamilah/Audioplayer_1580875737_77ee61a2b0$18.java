package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1580875737_77ee61a2b0$18 implements Runnable {
    final Audioplayer_1580875207_000ea5113e audioPlayer;
    final AudioItem item;
    
    Audioplayer_1580875737_77ee61a2b0$18(Audioplayer_1580875207_000ea5113e audioplayer, AudioItem audioitem)
    {
        audioPlayer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Sets the same fields as a null result in the info callback. Here updateControls runs before
        // the fields are set rather than after.
        audioPlayer.removeDialog(3);
       Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(audioPlayer);
       Audioplayer_1580875207_000ea5113e.updateControls(audioPlayer);
       audioPlayer.infoTitle = item.title;
       audioPlayer.infoArtist = "";
       audioPlayer.infoAlbum = "";
       audioPlayer.infoGenre = "";
       audioPlayer.infoComment = "";
       audioPlayer.infoPath = item.path;
       Audioplayer_1580875207_000ea5113e.updateTrackInfo(audioPlayer);
       audioPlayer.trackInfoReady = true;
       audioPlayer.showDialog(2);
    }
}
