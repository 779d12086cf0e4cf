/*
 * Load listener bound to one player and one item. On success it passes the result to the player's
 * handleTrackResult. On error it stores the message only when the code is -3 or -1.
 */
package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1580875737_77ee61a2b0$16 implements AudioLoader.AudioLoadListener {
    final Audioplayer_1580875207_000ea5113e audioPlayer;
    final AudioItem item;
    
    Audioplayer_1580875737_77ee61a2b0$16(Audioplayer_1580875207_000ea5113e audioplayer, AudioItem audioitem)
    {
        audioPlayer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onLoaded(TrackResult result)
    {
        Audioplayer_1580875207_000ea5113e.handleTrackResult(audioPlayer, item, result);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Any other error code is ignored, leaving lastErrorMessage unchanged.
        if (code == -3 || code == -1)
            audioPlayer.lastErrorMessage = message;
    }
}
