/*
 * Tests the playlist manager service on its own, with no screen. Each request is an explicit
 * intent that start() passes to the running service, and each result is a local broadcast that the
 * receiver appends to received, where next() waits for it. setUp clears the static current
 * playlist and AudioService.playlist, then registers the receiver before the service is created so
 * no broadcast is missed. The tests cover the load, save, expand and cancel actions, checking
 * status extras, the stored PlaylistStatus and which playlist AudioService ends up holding.
 */
package com.norridor.djmaimunahditikungjamilah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The program's playlist manager, started with intents and heard through its local broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefixes for action names, broadcast actions and extra keys; the extra prefix has no
     * class-name segment, unlike the other two.
     */
    private static final String ACTION = "com.example.audioplayer.Audioplayer_1580875207_000ea5113e.PlaylistManager.action.";
    private static final String BROADCAST = "com.example.audioplayer.Audioplayer_1580875207_000ea5113e.PlaylistManager.broadcast.";
    private static final String EXTRA = "com.example.audioplayer.PlaylistManager.extra.";

    private Application app;
    private ServiceController<Audioplayer_1580875207_000ea5113e_PlaylistManager> service;
    /**
     * Increases by one per start, so the first command gets start id 1 and every later command
     * gets a new id.
     */
    private int startId;
    /**
     * Filled by the receiver on the main thread and drained oldest first by next().
     */
    private final List<Intent> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Audioplayer_1580875207_000ea5113e_PlaylistManager.setCurrentPlaylist(null);
        AudioService.playlist = null;
        IntentFilter filter = new IntentFilter();
        // The five broadcast actions the tests listen for; a broadcast with any other action is
        // not recorded.
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(BROADCAST + name);
        }
        // A filter matches only intents whose categories it all contains, so adding DEFAULT lets
        // broadcasts that carry that category match as well.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // create() runs only onCreate; every command arrives later through start().
        service = Robolectric.buildService(Audioplayer_1580875207_000ea5113e_PlaylistManager.class).create();
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        service.destroy();
    }

    private static Intent intent(String action) {
        // An explicit intent naming the manager class, with the action prefix plus the given name,
        // such as ACTION + "SAVE".
        return new Intent(ACTION + action, null, RuntimeEnvironment.getApplication(), Audioplayer_1580875207_000ea5113e_PlaylistManager.class);
    }

    private static Intent expandIntent(String filename) {
        // Expands the four bundled resource arrays into the current playlist and then saves it to
        // the file, so two broadcasts follow, EXPANDED and then SAVED.
        return intent("EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.playlist_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.playlist_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                .putExtra(EXTRA + "FILENAME", filename)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    /** Hands the intent to the running manager as startService does. */
    private void start(Intent intent) {
        service.withIntent(intent).startCommand(0, ++startId);
    }

    /** Waits for the manager's next broadcast (its worker thread sends it) and returns it. */
    private Intent next() throws InterruptedException {
        // Local broadcasts are delivered only when the main looper runs, so each round idles it
        // and then sleeps 10 ms; 1000 rounds give the 10 s limit in the message.
        for (int i = 0; i < 1000 && received.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (received.isEmpty()) {
                Thread.sleep(10);
            }
        }
        assertTrue("no broadcast within 10 s", !received.isEmpty());
        return received.remove(0);
    }

    private void assertBroadcast(String name, String status, Intent broadcast) {
        assertEquals(BROADCAST + name, broadcast.getAction());
        assertEquals(status, broadcast.getStringExtra(EXTRA + "STATUS"));
    }

    /**
     * Picks one field from every track: 0 path, 1 title, 2 description, 3 track type; with which =
     * 1 and three tracks it returns their three titles in order.
     */
    private static String[] field(List<AudioItem> tracks, int which) {
        String[] values = new String[tracks.size()];
        for (int i = 0; i < values.length; i++) {
            AudioItem track = tracks.get(i);
            values[i] = new String[] {track.path, track.title, track.description, track.trackType}[which];
        }
        return values;
    }

    @Test
    public void expandsSavesAndLoadsTheBundledPlaylist() throws Exception {
        String filename = app.getString(R.string.playlist_filename);
        start(Audioplayer_1580875207_000ea5113e_PlaylistManager.createLoadIntent(app, filename));
        // No file has been saved yet, so the first load reports NOT_FOUND.
        assertBroadcast("PLAYLIST_NOT_LOADED", "NOT_FOUND", next());

        Playlist.PlaylistBuilder current = new Playlist.PlaylistBuilder(app.getString(R.string.playlist_id), app.getString(R.string.playlist_title));
        // The repeat mode and autoPlay set on the current playlist must survive the expand, save
        // and load round trip, as the last checks show.
        current.repeatMode = "all";
        current.autoPlay = true;
        Audioplayer_1580875207_000ea5113e_PlaylistManager.setCurrentPlaylist(current.build());
        start(expandIntent(filename));
        Intent expanded = next();
        assertEquals(BROADCAST + "PLAYLIST_EXPANDED", expanded.getAction());
        assertEquals("bundled", expanded.getStringExtra(EXTRA + "PLAYLIST_ID"));
        // The expanded playlist is handed to AudioService as well as set as current.
        assertEquals(Audioplayer_1580875207_000ea5113e_PlaylistManager.getCurrentPlaylist(), AudioService.playlist);
        Intent saved = next();
        assertEquals(BROADCAST + "PLAYLIST_SAVED", saved.getAction());
        assertEquals(filename, saved.getStringExtra(EXTRA + "FILENAME"));
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1580875207_000ea5113e_PlaylistManager.readStatus(app));

        // Clearing the current playlist makes the next load come from the saved file, which leaves
        // the status FRESH.
        Audioplayer_1580875207_000ea5113e_PlaylistManager.setCurrentPlaylist(null);
        start(Audioplayer_1580875207_000ea5113e_PlaylistManager.createLoadIntent(app, filename));
        Intent loaded = next();
        assertEquals(BROADCAST + "PLAYLIST_LOADED", loaded.getAction());
        assertEquals("bundled", loaded.getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals(PlaylistStatus.FRESH, Audioplayer_1580875207_000ea5113e_PlaylistManager.readStatus(app));

        Playlist playlist = AudioService.playlist;
        assertEquals(playlist, Audioplayer_1580875207_000ea5113e_PlaylistManager.getCurrentPlaylist());
        assertEquals(Arrays.asList("bundled", "Bundled tracks", "all", true), Arrays.asList(playlist.id, playlist.title, playlist.repeatMode, playlist.autoPlay));
        Resources resources = app.getResources();
        assertArrayEquals(new String[] {"http://localhost:8765/track1.wav", "http://localhost:8765/track2.wav", "http://localhost:8765/track3.wav"}, field(playlist.tracks, 0));
        assertArrayEquals(resources.getStringArray(R.array.playlist_titles), field(playlist.tracks, 1));
        assertArrayEquals(resources.getStringArray(R.array.playlist_descriptions), field(playlist.tracks, 2));
        assertArrayEquals(resources.getStringArray(R.array.playlist_track_types), field(playlist.tracks, 3));
    }

    @Test
    public void reportsStaleUnreadableAndInvalidRequests() throws Exception {
        Audioplayer_1580875207_000ea5113e_PlaylistManager.setCurrentPlaylist(new Playlist.PlaylistBuilder("old", "Old").build());
        // Saving the small "old" playlist gives a file whose age the next load checks.
        start(intent("SAVE").putExtra(EXTRA + "FILENAME", "old.dat"));
        assertEquals(BROADCAST + "PLAYLIST_SAVED", next().getAction());
        // Waiting 20 ms makes the file older than the 10 ms maximum age passed below, so the load
        // reports STALE.
        Thread.sleep(20);
        start(intent("LOAD").putExtra(EXTRA + "FILENAME", "old.dat").putExtra(EXTRA + "MAX_AGE_MILLISECS", 10L));
        assertBroadcast("PLAYLIST_NOT_LOADED", "STALE", next());

        // A file that is not a saved playlist makes the load fail with ERROR_LOADING.
        try (FileOutputStream out = app.openFileOutput("bad.dat", Context.MODE_PRIVATE)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        start(Audioplayer_1580875207_000ea5113e_PlaylistManager.createLoadIntent(app, "bad.dat"));
        assertBroadcast("PLAYLIST_NOT_LOADED", "ERROR_LOADING", next());

        // An empty filename makes the save fail, reported through the ERROR broadcast with
        // ERROR_SAVING.
        start(intent("SAVE").putExtra(EXTRA + "FILENAME", ""));
        assertBroadcast("ERROR", "ERROR_SAVING", next());

        // With no current playlist the expand fails with ERROR_EXPANDING and AudioService gets no
        // playlist.
        Audioplayer_1580875207_000ea5113e_PlaylistManager.setCurrentPlaylist(null);
        start(expandIntent("playlist.dat"));
        assertBroadcast("ERROR", "ERROR_EXPANDING", next());
        assertNull(AudioService.playlist);
    }

    @Test
    public void cancelStopsARunningLoad() throws Exception {
        // A saved playlist large enough that loading it takes a while.
        String[] many = new String[1000000];
        Arrays.fill(many, "track");
        // A million tracks, each with every field set to "track", saved directly through the
        // loader.
        new Playlist.PlaylistLoader(new Playlist.PlaylistBuilder("big", "Big").addTracks(many, many, many, many).build()).save(app, "big.dat");

        start(Audioplayer_1580875207_000ea5113e_PlaylistManager.createLoadIntent(app, "big.dat"));
        // Polls for the LOADING status for up to about one second, 1000 rounds of 1 ms.
        for (int i = 0; i < 1000 && Audioplayer_1580875207_000ea5113e_PlaylistManager.readStatus(app) != PlaylistStatus.LOADING; i++) {
            Thread.sleep(1);
        }
        Thread.sleep(50); // the worker makes its loader right after it stores LOADING
        // The cancel arrives while the load is still running, so the manager reports
        // CANCELLED_LOADING, stores that status and hands AudioService no playlist.
        start(intent("CANCEL"));
        assertBroadcast("ERROR", "CANCELLED_LOADING", next());
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Audioplayer_1580875207_000ea5113e_PlaylistManager.readStatus(app));
        assertNull(AudioService.playlist);
    }
}
