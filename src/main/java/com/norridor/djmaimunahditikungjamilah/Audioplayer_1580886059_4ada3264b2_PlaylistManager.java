/*
 * Runs playlist work as a queued background service: LOAD, EXPAND and SAVE intents are handled one
 * at a time on a worker thread in onHandleIntent, while CANCEL is acted on at once in
 * onStartCommand on the main thread by flagging and cancelling the current loader and builder.
 * Each step records a PlaylistStatus both in a field and in SharedPreferences, so the static
 * readStatus and isBusy helpers can query progress from any ContextWrapper. Outcomes go out as
 * local broadcasts whose actions and extras are built from the constants below. Loaded or expanded
 * playlists are kept in a static field that EXPAND and SAVE then read, so a LOAD or a
 * setLoadedPlaylist call must come first.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1580886059_4ada3264b2_PlaylistManager extends IntentService {
    /**
     * Static so it outlives each service instance; set by setLoadedPlaylist and by the loaded and
     * expanded broadcasts, and read by EXPAND and SAVE.
     */
    private static Playlist loadedPlaylist;
    /**
     * These four are written on the worker thread in onHandleIntent and read or changed on the
     * main thread in onStartCommand and onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    /**
     * Doubles as the SharedPreferences file name and as the base of the action names, so
     * ACTION_LOAD is this string followed by ".action.LOAD".
     */
    private static final String PREFS_KEY = "com.exampleapps.djmaimunahditikungjamilah.Audioplayer_1580886059_4ada3264b2.PlaylistManager";
    private static final String PREFIX = PREFS_KEY + ".";
    private static final String ACTION_BROADCAST_PREFIX = PREFIX + "broadcast.";
    private static final String STATUS_KEY = "STATUS";
    protected static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    protected static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    protected static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    protected static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";
    /**
     * Built separately from PREFS_KEY, so extra keys do not share PREFIX.
     */
    private static final String EXTRA_PREFIX = "com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.";
    protected static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    protected static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    protected static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    protected static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    protected static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    protected static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    protected static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String ACTION_PREFIX = PREFIX + "action.";
    protected static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
    protected static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
    protected static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
    /** Milliseconds in a day, to be used as default for
     * {@link #EXTRA_MAX_AGE_MILLISECS} */
    private static final long ONE_DAY_IN_MILLISECS = 24 * 60 * 60 * 1000;
    /**
     * Assigned in onCreate, which runs before any onHandleIntent; every broadcast helper relies on
     * it.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1580886059_4ada3264b2_PlaylistManager() {
        // The name is handed to IntentService for its worker thread.
        super("Audioplayer_1580886059_4ada3264b2_PlaylistManager");
    }

    /** Creates an Intent with the LOAD action and a maximum age of 0. */
    static Intent createLoadIntent(Context context, String playlistName) {
        // Naming this class makes the intent start this service; the zero max age set below
        // switches off the staleness check in loadPlaylist, which only applies when the age is
        // above zero.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1580886059_4ada3264b2_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads the named playlist and returns a Playlist object representing it.
     *
     * @param playlistName
     *            The name of the playlist to load.
     * @param maxAgeMillis
     *            The maximum age, in milliseconds, of a saved playlist that can
     *            be loaded. If a saved playlist is older than this, it is
     *            considered "stale", the {@link PlaylistStatus#STALE} status is
     *            set and null is returned.
     *
     * @return The Playlist object representing the loaded playlist, or null if
     *         there was an error.
     */
    private Playlist loadPlaylist(String playlistName, long maxAgeMillis) {
        Playlist playlist = null;
        // Kept in the field so a CANCEL or onDestroy on the main thread can mark this loader
        // cancelled while it reads.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            PlaylistStatus newStatus = PlaylistStatus.UNKNOWN;
            try {
                // Taken before the read, so the time spent loading is not counted in the age.
                long now = System.currentTimeMillis();
                // Read the saved playlist file.
                loader.load(this, playlistName);
                // Check if the loader was cancelled or failed.
                if (loader.hasFailed()) newStatus = PlaylistStatus.ERROR_LOADING;
                // A cancelled or failed load skips the age test; for a cancel, newStatus stays
                // UNKNOWN.
                if (!loader.isCancelled()
                        && !loader.hasFailed()) {
                    long timestamp = loader.timestamp;
                    long age = now - timestamp;
                    // With the default max age of 86,400,000 ms and a file stamped 90,000,000 ms
                    // before now, the age exceeds the limit and the result is STALE; a stamp later
                    // than now gives a negative age and is STALE too.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        // Saved playlist is too old.
                        newStatus = PlaylistStatus.STALE;
                    } else {
                        // The saved playlist is fresh, so load it and hand it
                        // to AudioService.
                        playlist = loader.getPlaylist(this);
                        // FRESH is stored here directly because newStatus stays UNKNOWN on this
                        // path, so the update below does not overwrite it.
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // Set the status to NOT_FOUND.
                newStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
            }
            // UNKNOWN means "leave the status alone". If the loader was cancelled, the status
            // stays as the caller left it (LOADING).
            if (newStatus != PlaylistStatus.UNKNOWN) {
                // Update the status and store it to SharedPreferences.
                setStatus(newStatus);
            }
        }
        return playlist;
    }

    /**
     * Reads the playlist-loading status from SharedPreferences and converts it
     * to a corresponding PlaylistStatus enum value.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        // Returned as is when the preferences hold no status yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(
                PREFS_KEY, Context.MODE_PRIVATE);
        String valueFromPreferences = null;
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            valueFromPreferences = prefs.getString(STATUS_KEY,
                    PlaylistStatus.UNKNOWN.name());
            // A stored string that names no PlaylistStatus constant makes valueOf throw
            // IllegalArgumentException.
            status = PlaylistStatus.valueOf(valueFromPreferences);
        }
        return status;
    }

    /** Returns the common prefix for PlaylistManager public constants. */
    public static String getPrefix() {
        return PREFIX;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        // Installs the playlist that a later EXPAND or SAVE request works on.
        loadedPlaylist = playlist;
    }

    /**
     * Saves the specified Playlist under the given <code>filename</code>.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // An empty or missing filename is reported as ERROR_SAVING with no file written.
        if (playlist == null || filename == null || "".equals(filename)) {
            // NULL value passed.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Stored in the field so that onDestroy can see it; onDestroy leaves it alone while the
        // status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
            // Returning here keeps the error status and broadcast below for the IOException path
            // only.
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus newStatus) {
        // The field feeds the status extra of the broadcasts, while the stored copy serves
        // readStatus, so both are updated together.
        status = newStatus;
        storeStatus(STATUS_KEY, newStatus);
    }

    private void broadcastPlaylistSaved(String playlistName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, playlistName);
        broadcastManager.sendBroadcast(intent);
    }

    private void storeStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences prefs = getSharedPreferences(PREFS_KEY,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                // commit writes synchronously, so a readStatus call that follows sees the new
                // value.
                editor.commit();
            }
        }
    }

    private void broadcastError(String playlistName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends whatever status is current, so callers set the status before calling this.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (playlistName != null)
            intent.putExtra(EXTRA_FILENAME, playlistName);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        // Reads the stored status, so it reflects the last setStatus of any instance of this
        // service.
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isBusyLoading(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        // EXPANDING counts as busy for loading and for saving alike, matching an EXPAND that can
        // end in a save.
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isBusySaving(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only loads and expansions are cancelled when the
        // service is torn down.
        if (status != PlaylistStatus.SAVING) {
        if (loader != null && (loader.isRunning() || loader.isPending())) {
            // Cancellation works by setting the loader state directly, which isCancelled then
            // reports.
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored before the name is checked, so LOADING is stored even for a request that
                // ends at once in ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String playlistName = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, a saved playlist older than one day counts as stale.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        ONE_DAY_IN_MILLISECS);
                if (playlistName != null && !"".equals(playlistName)) {
                    Playlist playlist = loadPlaylist(playlistName, maxAgeMillis);
                    // A cancel can come from the CANCEL flag or from the loader or builder having
                    // been marked cancelled on the main thread during the load.
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        // The task was cancelled. Set the CANCELLED_LOADING
                        // status and exit.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistName, null);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(playlistName, playlist);
                    } else {
                        // Covers stale, not-found and failed loads, plus a cancelled loader that
                        // the check above missed; the status extra tells receivers which.
                        broadcastPlaylistNotLoaded(playlistName);
                    }
                } else {
                    // NULL value passed. Just generate an error & quit.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once so the rest of the expansion works on one playlist even if the static
                // field changes.
                Playlist playlist = loadedPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns the save off; a missing one still requests it, and
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // A CANCEL that arrived earlier stops the expansion before any resources are
                    // read.
                    if (cancelled) {
                        // The task was cancelled. Set the CANCELLED_EXPANDING
                        // status and exit.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Kept in the field so CANCEL or onDestroy can stop the build from the
                            // main thread.
                            expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                            if (expander != null) {
                                // The four resource IDs come from the request extras and default
                                // to 0 when missing; the arrays are handed to addTracks together.
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] types = res.getStringArray(typesResId);
                                Playlist.PlaylistBuilder builder = expander;
                                // Copies the loaded playlist's metadata so the expanded playlist
                                // keeps it alongside the new tracks.
                                builder.description = playlist.description;
                                builder.author = playlist.author;
                                builder.category = playlist.category;
                                builder.artwork = playlist.artwork;
                                expandedPlaylist = builder.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }
                    // Checked after the build because a cancel can land while it runs, and a
                    // cancelled build is not reported as a success.
                    if (expander != null && expander.isCancelled()) {
                        // The task was cancelled. Set the CANCELLED_EXPANDING
                        // status and exit.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // AudioService gets the expanded playlist before listeners hear of it, and
                        // the broadcast also replaces the static playlist, before any save starts.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastPlaylistExpanded(expandedPlaylist);
                        if (saveAfterExpanding) {
                        	savePlaylist(expandedPlaylist, filename);
                        }                       
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no loaded playlist there is no ID to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
            	// Saves whatever playlist is held statically, so it writes the last loaded or
            	// expanded one.
            	savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    private void broadcastPlaylistLoaded(String playlistName, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Receivers of this broadcast can call getLoadedPlaylist and get this playlist.
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, playlistName);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String playlistName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the reason, such as STALE, NOT_FOUND or ERROR_LOADING, as set in loadPlaylist.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, playlistName);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Later EXPAND or SAVE requests then work on the expanded playlist.
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
            	// Once set, this flag stays true for this instance, so any LOAD or EXPAND still
            	// queued reports cancellation.
            	cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the service to stop once queued work is done; onDestroy then cancels
                // anything still running.
                this.stopSelf();
            }
        }
        // The superclass queues every intent, CANCEL included, which then reaches onHandleIntent
        // and does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }
}
