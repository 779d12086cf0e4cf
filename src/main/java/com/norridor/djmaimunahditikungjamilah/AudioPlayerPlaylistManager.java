/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one intent at a
 * time, and reports each outcome through local broadcasts. Every phase change goes through
 * setStatus, which keeps the status in a field and in private SharedPreferences, so getStatus and
 * the is-helpers can read it from any context. The loaded or expanded playlist sits in a static
 * field that later EXPAND and SAVE intents read, so a LOAD has to succeed before an EXPAND can
 * work. CANCEL is caught in onStartCommand on the main thread, which flags the running loader or
 * builder and stops the service.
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

public class AudioPlayerPlaylistManager extends IntentService {

    public AudioPlayerPlaylistManager() {
        // The string names the IntentService worker thread.
        super("Audioplayer_1580876532_e0a6bda38e_PlaylistManager");
    }

    /**
     * All action and broadcast names, and the preferences file name, derive from this prefix; it
     * ends in a dot, which getStatus and saveStatus strip.
     */
    public static String getActionPrefix() {
        return "com.acmestudio.djmaimunahditikungjamilah.Audioplayer_1580876532_e0a6bda38e.PlaylistManager.";
    }

    /**
     * Holds whatever the last successful LOAD or EXPAND, or setCurrentPlaylist, stored; it is null
     * before any of them.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the persisted status, not the instance field, so they work from any
     * ContextWrapper even when no service instance exists.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN if the key was never written; otherwise the stored constant name is parsed
     * back with valueOf.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences =
                wrapper.getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().length() - 1), Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Max age 0 turns off the staleness check in loadPlaylist; a LOAD intent without this extra
     * would default to one day.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(AudioPlayerPlaylistManager.getActionPrefix() + "action.LOAD", null, context,
                AudioPlayerPlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, filename);
        intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
        return intent;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException ends in ERROR_SAVING and an
     * error broadcast carrying the filename; success sets SAVED and sends PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The save loader goes into the same field the load path uses, which is why onDestroy
            // spares it while the status is SAVING.
            this.playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }

            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        // The field feeds the STATUS extra of broadcasts and onDestroy; the persisted copy feeds
        // getStatus, so both are set together.
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void sendSavedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME_EXTRA, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPreferences =
                this.getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().length() - 1), Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so getStatus sees the new value as soon as this
                // returns.
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is the current field value, so callers set the status first; filename and
     * playlist id are added only when non-null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS_EXTRA, this.status.name());
        if (filename != null) {
            intent.putExtra(FILENAME_EXTRA, filename);
        }

        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        }

        this.broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this in-process manager, so it has to exist before any
        // intent is handled.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader still pending or running is marked CANCELLED unless a save is under way; an
        // expansion still pending or running is cancelled.
        if (status != PlaylistStatus.SAVING && this.playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            this.playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                // LOADING is stored before the filename is checked, so getStatus reports loading
                // even for a request that fails at once.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(FILENAME_EXTRA);
                // Without the extra the default is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
                final long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, 1000 * 60 * 60 * 24);
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.sendErrorBroadcast(filename, null);
                    return;
                }

                final Playlist playlist = this.loadPlaylist(filename, maxAgeMillisecs);
                // Any cancellation, whether the CANCEL flag, a cancelled loader or a cancelled
                // builder left on this instance, reports CANCELLED_LOADING instead of a result.
                if (!this.cancelled && (this.playlistLoader == null || !this.playlistLoader.isCancelled()) &&
                        (this.playlistExpander == null || !this.playlistExpander.isCancelled())) {
                    // A null result here means the STATUS extra holds the reason loadPlaylist set,
                    // such as STALE, NOT_FOUND or ERROR_LOADING.
                    if (playlist == null) {
                        Intent intent1 = new Intent();
                        intent1.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                        intent1.addCategory(Intent.CATEGORY_DEFAULT);
                        intent1.putExtra(STATUS_EXTRA, this.status.name());
                        intent1.putExtra(FILENAME_EXTRA, filename);
                        this.broadcastManager.sendBroadcast(intent1);
                        return;
                    }

                    if (playlist != null) {
                        Intent intent1 = new Intent();
                        intent1.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                        intent1.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced before the broadcast goes out, so a
                        // receiver calling getCurrentPlaylist gets this one.
                        currentPlaylist = playlist;
                        intent1.putExtra(FILENAME_EXTRA, filename);
                        intent1.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
                        this.broadcastManager.sendBroadcast(intent1);
                    }
                    return;
                } else {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.sendErrorBroadcast(filename, null);
                    return;
                }
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.sendErrorBroadcast(null, null);
                    return;
                }
                // The id is captured first so the cancel and error broadcasts below can name the
                // playlist even when no expansion is produced.
                String currentPlaylistID = playlist.id;

                int audioFilesResourceId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                int titlesResourceId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                int descriptionsResourceId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                int trackTypesResourceId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
                String filename = intent.getStringExtra(FILENAME_EXTRA);
                // A save follows only if the flag is true and the filename is not empty; a null
                // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
                Playlist expanded = null;
                if (this.cancelled) {
                    // Reported here, and the expand ends
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.sendErrorBroadcast(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources resources = this.getResources();
                    if (resources != null) {
                        // The builder is stored in the field so CANCEL or onDestroy can cancel it
                        // while addTracks runs; only id, title, description, category, author and
                        // artwork come from the current playlist, and the tracks come from the
                        // resources.
                        this.playlistExpander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                        if (this.playlistExpander != null) {
                            String[] audioFiles = resources.getStringArray(audioFilesResourceId);
                            String[] titles = resources.getStringArray(titlesResourceId);
                            String[] descriptions = resources.getStringArray(descriptionsResourceId);
                            String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                            Playlist.PlaylistBuilder expander = this.playlistExpander;
                            expander.description = playlist.description;
                            expander.category = playlist.category;
                            expander.author = playlist.author;
                            expander.artwork = playlist.artwork;
                            expanded = expander
                                    .addTracks(audioFiles, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }

                // A builder cancelled during the build wins over its result, even if build
                // returned a playlist.
                if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.sendErrorBroadcast(null, currentPlaylistID);
                    return;
                }

                // On success AudioService.onPlaylistExpanded is called first, then the static
                // playlist is replaced and PLAYLIST_EXPANDED sent; a requested save comes after
                // and sends its own broadcast.
                if (expanded != null) {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent intent1 = new Intent();
                        intent1.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                        intent1.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expanded;
                        intent1.putExtra(PLAYLIST_ID_EXTRA, expanded.id);
                        this.broadcastManager.sendBroadcast(intent1);
                    }

                    if (saveAfterExpanding) {
                        this.savePlaylist(expanded, filename);
                        return;
                    }
                } else {
                    // A null expansion, for example when getResources returned null, reports
                    // ERROR_EXPANDING with the original id.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.sendErrorBroadcast(null, currentPlaylistID);
                    return;
                }

                return;
            } else {
                if ((getActionPrefix() + "action.SAVE").equals(action)) {
                    // Saves whatever the static playlist holds; if it is null, savePlaylist
                    // reports ERROR_SAVING.
                    setStatus(PlaylistStatus.SAVING);
                    savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME_EXTRA));
                    return;
                } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                    // Cancellation is handled in onStartCommand
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread, so unlike onHandleIntent it can act while a queued job is
        // still running; the volatile fields carry the flags to the worker.
        if (intent != null) {
            if ((getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
                this.cancelled = true;
                if (this.playlistLoader != null) {
                    this.playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }

                if (this.playlistExpander != null) {
                    this.playlistExpander.cancel();
                }

                // stopSelf ends the service, and onDestroy then cancels again whatever is still
                // pending or running; the CANCEL intent itself is still queued by super and does
                // nothing in onHandleIntent.
                this.stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null when cancelled, failed, stale, missing or unreadable. A cancelled read sets
     * no status, so LOADING remains.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // A new loader goes into the field before reading, so CANCEL can reach it during load.
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (this.playlistLoader != null) {
            try {
                // The time is taken before the read. With a one-day maximum, a timestamp
                // 90,000,000 ms old gives diff 90,000,000 > 86,400,000 and so STALE, while a
                // timestamp after now gives a negative diff and is also STALE; a maximum of 0 or
                // less accepts any timestamp.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // A failed read stores ERROR_LOADING here and returns null through the else branch
                // below.
                if (playlistLoader.hasFailed()) this.setStatus(PlaylistStatus.ERROR_LOADING);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long diff = now - this.playlistLoader.timestamp;
                    // A positive maximum age rejects playlists that are too old or dated in the future
                    if (maxAgeMillisecs > 0 && (diff < 0 || diff > maxAgeMillisecs)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return null;
                    } else {
                        Playlist temp = playlistLoader.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(temp);
                        return temp;
                    }
                } else {
                    return null;
                }
            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Extra keys use their own prefix, separate from the one that getActionPrefix returns for
     * actions and broadcasts.
     */
    private static final String EXTRA_PREFIX = "com.acmestudio.djmaimunahditikungjamilah.PlaylistManager.extra.";
    private static final String FILENAME_EXTRA = EXTRA_PREFIX + "FILENAME";
    private static final String MAX_AGE_MILLISECS_EXTRA = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String STATUS_EXTRA = EXTRA_PREFIX + "STATUS";
    private static final String PLAYLIST_ID_EXTRA = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String FILES_RES_ID_EXTRA = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String TITLES_RES_ID_EXTRA = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID_EXTRA = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID_EXTRA = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING_EXTRA = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Static, so it outlives a service instance and is shared between the worker thread and the
     * static accessors.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the worker thread and read by onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Also serves the save path; onStartCommand and onDestroy set its state from the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    /**
     * Only ever set to true, so once CANCEL arrives it stays set for the rest of this instance.
     */
    private volatile boolean cancelled;
}
