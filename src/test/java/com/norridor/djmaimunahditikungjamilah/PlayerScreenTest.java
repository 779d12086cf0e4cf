/*
 * Drives the player screen end to end through a StartPlayer host: launch the screen, click or
 * long-press its cells, and poll with runUntil until the expected state shows. Results are read
 * from the screen's views, the static current playlist, the AudioService the host keeps in its
 * services map, and Robolectric's shadows of the media player, dialogs, toasts and notifications.
 * Downloads are served by a local HttpServer that the download helper starts, after it points a
 * track's path at that server. tearDown stops the host and the server and clears the static
 * playlist and the registered cache, so each test starts from the same state.
 */
package com.norridor.djmaimunahditikungjamilah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    /**
     * Byte i holds i * 7 cut to 8 bits, so i = 40 gives 280, stored as 24; the file is not all
     * zeros, so a truncated, shifted or blank cached file would not compare equal.
     */
    private static final byte[] TRACK = new byte[4096];

    static {
        for (int i = 0; i < TRACK.length; i++) TRACK[i] = (byte) (i * 7);
    }

    private final StartPlayer host = new StartPlayer();
    /**
     * Set only by download, so it stays null in tests that download nothing, hence the null check
     * in tearDown.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        host.stop();
        if (server != null) server.stop(0);
        // the next test starts as a new process would: no current playlist, no cache in memory
        Audioplayer_1580875207_000ea5113e_PlaylistManager.setCurrentPlaylist(null);
        AudioCacheService.registerCache("playlist.dat.cache", null);
    }

    /**
     * Waits until the screen shows the three bundled tracks, so later clicks find all three cells.
     */
    private Audioplayer_1580875207_000ea5113e started() throws Exception {
        Audioplayer_1580875207_000ea5113e screen = host.launch();
        host.runUntil(() -> StartPlayer.cells(screen) == 3);
        return screen;
    }

    /**
     * Returns the list held by the static current playlist; tests change the path of these items
     * directly and then click, without reloading anything.
     */
    private static List<AudioItem> tracks() {
        return Audioplayer_1580875207_000ea5113e_PlaylistManager.getCurrentPlaylist().tracks;
    }

    /** Long-presses a cell and picks the context menu's entry with that title. */
    private static void choose(Audioplayer_1580875207_000ea5113e screen, int position, int title) {
        // The long press opens the context menu as an AlertDialog; entries are matched by their
        // displayed text, and an AssertionError names the missing title if none matches.
        StartPlayer.cell(screen, position).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).toString().equals(screen.getString(title))) {
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + screen.getString(title));
    }

    /** Points the item at the test's server, downloads it from the menu and returns the cached file. */
    private String download(Audioplayer_1580875207_000ea5113e screen, int position) throws Exception {
        // Port 0 lets the system choose a free port, read back below when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            // Sends a fixed Content-Length equal to the 4096-byte body.
            exchange.sendResponseHeaders(200, TRACK.length);
            exchange.getResponseBody().write(TRACK);
            exchange.close();
        });
        server.start();
        AudioItem item = tracks().get(position);
        item.path = "http://127.0.0.1:" + server.getAddress().getPort() + "/track" + (position + 1) + ".wav";
        choose(screen, position, R.string.download);
        // The download finishes in the background, so the test polls until the cell's status text
        // reads DOWNLOADED.
        host.runUntil(() -> "DOWNLOADED".equals(StartPlayer.text(StartPlayer.cell(screen, position), R.id.track_status)));
        String cached = screen.audioCache.getFilePath(item.path);
        assertArrayEquals(TRACK, Files.readAllBytes(Paths.get(cached)));
        return cached;
    }

    /**
     * The service and its player exist only after a first play, hence the null checks; the result
     * is true only when the player is playing and its data source is exactly this source.
     */
    private boolean playing(String source) {
        AudioService service = (AudioService) host.services.get(AudioService.class.getName());
        return service != null && service.player != null && service.player.isPlaying()
                && DataSource.toDataSource(source).equals(shadowOf(service.player).getDataSource());
    }

    /**
     * Gives an empty string when the latest dialog is not a showing AlertDialog, so runUntil can
     * poll this before the dialog appears without failing.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing()
                ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : "";
    }

    @Test
    public void firstStartExpandsAndSavesTheBundledTracksAndTheNextStartLoadsThem() throws Exception {
        Audioplayer_1580875207_000ea5113e screen = host.launch();
        // Waits for both the three cells and the SAVED status, so the playlist file is on disk
        // before the restart below.
        host.runUntil(() -> StartPlayer.cells(screen) == 3
                && Audioplayer_1580875207_000ea5113e_PlaylistManager.readStatus(screen) == PlaylistStatus.SAVED);
        Resources res = screen.getResources();
        // Expected text: the playlist title, the idle now-playing line with its Play button, then
        // one line per track, such as "1. <title> | <description> | ".
        StringBuilder expected = new StringBuilder(res.getString(R.string.playlist_title) + "\nNothing playing  [Play]\n");
        for (int i = 0; i < 3; i++) {
            expected.append(i + 1).append(". ").append(res.getStringArray(R.array.playlist_titles)[i]).append(" | ")
                    .append(res.getStringArray(R.array.playlist_descriptions)[i]).append(" | \n");
        }
        assertEquals(expected.toString(), StartPlayer.shows(screen));

        // Stopping the host and clearing the static playlist acts as a restart, so the second
        // launch has to read the saved file, and readStatus then reports FRESH.
        host.stop();
        Audioplayer_1580875207_000ea5113e_PlaylistManager.setCurrentPlaylist(null);
        Audioplayer_1580875207_000ea5113e again = started();
        assertEquals(PlaylistStatus.FRESH, Audioplayer_1580875207_000ea5113e_PlaylistManager.readStatus(again));
        assertEquals(expected.toString(), StartPlayer.shows(again));
    }

    @Test
    public void tapPlaysTheTrackAndADownloadedTrackPlaysFromItsCachedFile() throws Exception {
        Audioplayer_1580875207_000ea5113e screen = started();
        String address = tracks().get(0).path;
        // The shadow media player only prepares sources that have registered media info; this one
        // is 1000 ms long and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), new ShadowMediaPlayer.MediaInfo(1000, 0));
        StartPlayer.cell(screen, 0).performClick();
        host.runUntil(() -> playing(address));
        assertEquals("Now playing: Track 1", StartPlayer.text(screen, R.id.now_playing));
        // The foreground notification carries the track title as its title and the playlist title
        // as its text.
        Notification notification = shadowOf(host.services.get(AudioService.class.getName())).getLastForegroundNotification();
        assertEquals("Track 1", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(screen.getString(R.string.playlist_title), notification.extras.getString(Notification.EXTRA_TEXT));

        // The play/pause button shows the action it will take next: Play while paused, Pause while
        // playing.
        screen.findViewById(R.id.play_pause).performClick();
        host.runUntil(() -> !playing(address));
        assertEquals("Play", StartPlayer.text(screen, R.id.play_pause));
        screen.findViewById(R.id.play_pause).performClick();
        host.runUntil(() -> playing(address));
        assertEquals("Pause", StartPlayer.text(screen, R.id.play_pause));

        String cached = download(screen, 0);
        // After the download, a tap plays the cached local file instead of the URL, so that file
        // path needs its own media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new ShadowMediaPlayer.MediaInfo(1000, 0));
        StartPlayer.cell(screen, 0).performClick();
        host.runUntil(() -> playing(cached));
    }

    @Test
    public void trackInfoShowsTheTagsOrTheItemsOwnFieldsOrTellsTheReadFailed() throws Exception {
        Audioplayer_1580875207_000ea5113e screen = started();
        AudioItem second = tracks().get(1);
        // Track 2 is not downloaded, so the info comes from the item's own fields: its title, an
        // empty artist line, and its path last.
        choose(screen, 1, R.string.track_info);
        String message = dialogMessage();
        assertTrue(message, message.startsWith("Title: Track 2\nArtist: \n") && message.endsWith("Path: " + second.path));

        String cached = download(screen, 0);
        // The shadow retriever returns tags keyed by the cached file's path, so these show only
        // once track 1 has been downloaded.
        ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_ARTIST, "An Artist");
        ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_ALBUM, "An Album");
        ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_GENRE, "A Genre");
        choose(screen, 0, R.string.track_info);
        host.runUntil(() -> dialogMessage().startsWith("Title: Track 1\nArtist: An Artist\nAlbum: An Album\nGenre: A Genre\n"));

        // Makes the retriever throw for that file, so asking for the info again gives the
        // unable-to-get-track-info toast instead of a dialog.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(cached), new IllegalArgumentException());
        choose(screen, 0, R.string.track_info);
        host.runUntil(() -> screen.getString(R.string.unable_to_get_track_info).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTrackThatCannotBeFoundOrPlayedShowsWhyAndNothingPlays() throws Exception {
        Audioplayer_1580875207_000ea5113e screen = started();
        // Three failing cases: a null path is reported as not found by the track title, a missing
        // local file as not found by its path, and an ftp URL as not playable.
        tracks().get(0).path = null;
        tracks().get(1).path = "/no/such/track.wav";
        tracks().get(2).path = "ftp://localhost/track3.wav";
        StartPlayer.cell(screen, 0).performClick();
        assertEquals(screen.getString(R.string.track_not_found, "Track 1"), StartPlayer.text(screen, R.id.now_playing));
        StartPlayer.cell(screen, 1).performClick();
        assertEquals(screen.getString(R.string.track_not_found, "/no/such/track.wav"), StartPlayer.text(screen, R.id.now_playing));
        StartPlayer.cell(screen, 2).performClick();
        assertEquals(screen.getString(R.string.track_not_playable, "ftp://localhost/track3.wav"),
                StartPlayer.text(screen, R.id.now_playing));
        host.runUntil(() -> true);
        // None of the three clicks may start the audio service or enable the play/pause button.
        assertFalse(host.services.containsKey(AudioService.class.getName()));
        assertFalse(screen.findViewById(R.id.play_pause).isEnabled());
    }
}
