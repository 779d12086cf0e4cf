package com.norridor.djmaimunahditikungjamilah;

/**
 * Listener bound to one AudioItem; the load result is passed to handleTrackResult together with that
 * item.
 */
final class Audioplayer_1581389894_4e469325ed$16
    implements AudioLoader.AudioLoadListener
{

    @Override
    public final void onLoaded(TrackResult trackresult)
    {
        Audioplayer_1580875207_000ea5113e.handleTrackResult(outer, item, trackresult);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 overwrite lastErrorMessage; all other status codes are ignored.
        if (code == -3 || code == -1)
        {
            outer.lastErrorMessage = message;
        }
    }

    final Audioplayer_1580875207_000ea5113e outer;
    final AudioItem item;

    Audioplayer_1581389894_4e469325ed$16(Audioplayer_1580875207_000ea5113e activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
