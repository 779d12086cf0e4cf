package com.norridor.djmaimunahditikungjamilah;

import android.app.Activity;

/**
 * The player screen: the track grid, the now-playing line and the play control.
 */
public class Audioplayer_1580875207_000ea5113e extends Activity {

    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    boolean trackInfoReady;

    /** Plays a track that AudioLoader has resolved. */
    static void access$3300(Audioplayer_1580875207_000ea5113e activity, AudioItem item, TrackResult result) {
    }

    /** Stops the pending tag read and its progress. */
    static void access$5300(Audioplayer_1580875207_000ea5113e activity) {
    }

    /** Puts the info fields into the info dialog's text. */
    static void access$5100(Audioplayer_1580875207_000ea5113e activity) {
    }

    /** Refreshes the player controls. */
    static void access$5500(Audioplayer_1580875207_000ea5113e activity) {
    }
}
