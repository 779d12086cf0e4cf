/*
 * Runs playlist work on an IntentService worker thread, one intent at a time, driven by the LOAD,
 * EXPAND, SAVE and CANCEL actions. Each step records a PlaylistStatus both in the status field and
 * in private SharedPreferences, so the static helpers such as readStatus and isLoadingOrExpanding
 * can check progress from any ContextWrapper without a service instance. Results go out as local
 * broadcasts (PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED, PLAYLIST_SAVED, ERROR). The
 * static loadedPlaylist carries the playlist from one intent to the next, so EXPAND and SAVE need
 * a prior successful LOAD or a call to setLoadedPlaylist. CANCEL is caught in onStartCommand on
 * the main thread, which flags the cancelled field and the current loader and expander for the
 * worker to notice.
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

public class Audioplayer_1580884238_1e28f29abd_PlaylistManager extends IntentService
{
    /**
     * Last status passed to setStatus, starting as UNKNOWN; volatile because onDestroy reads it on
     * the main thread while the worker writes it.
     */
    private volatile PlaylistStatus status;
    /**
     * Replaced by each load and each save; onStartCommand and onDestroy read it from the main
     * thread to mark it CANCELLED.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Builder for the current EXPAND; kept in a field so a CANCEL can call cancel() on it from the
     * main thread.
     */
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set by a CANCEL intent and not cleared anywhere in this class, so every later LOAD or EXPAND
     * handled by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Static, so it outlives each service instance; written by a successful LOAD or EXPAND and by
     * setLoadedPlaylist, and read by EXPAND and SAVE.
     */
    private static Playlist loadedPlaylist;
    
    public Audioplayer_1580884238_1e28f29abd_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1580884238_1e28f29abd_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }
    
    /**
     * Builds an explicit LOAD intent for this service with a max age of 0, which makes
     * loadPlaylist skip the staleness check so a file of any age is accepted.
     */
    static Intent newLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent("com.norridor.djmaimunahditikungjamilah.Audioplayer_1580884238_1e28f29abd.PlaylistManager.action.LOAD", null, context, Audioplayer_1580884238_1e28f29abd_PlaylistManager.class);
        intent.putExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed. A cancelled
     * loader sets no status here, so the status stays LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        // A fresh loader per call, published to the field before loading so a CANCEL arriving
        // mid-load can mark it.
        this.loader = new Playlist.PlaylistLoader();
        final Playlist.PlaylistLoader currentLoader = this.loader;
        Playlist playlist = null;
        if (currentLoader != null) {
            PlaylistStatus playlistStatus;
            try {
                // Taken before load so age is measured from the start of the call; with
                // loader.timestamp 90000000 ms earlier and maxAge 86400000, age exceeds maxAge and
                // the result is STALE and null.
                final long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, filename);
                // A failed load sets ERROR_LOADING here and skips the next block, so null is
                // returned.
                if (this.loader.hasFailed()) this.setStatus(PlaylistStatus.ERROR_LOADING);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    final long age = currentTimeMillis - this.loader.timestamp;
                    // A positive max age rejects files that are too old or dated in the future
                    if (maxAge > 0L && (age < 0L || age > maxAge)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    // FRESH is stored before AudioService is told about the new playlist.
                    playlist = this.loader.getPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
                return playlist;
            }
            catch (FileNotFoundException ex) {
                playlistStatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                playlistStatus = PlaylistStatus.ERROR_LOADING;
            }
            this.setStatus(playlistStatus);
        }
        return playlist;
    }
    
    /**
     * Reads the same preferences file and STATUS key that saveStatus writes; a missing key gives
     * UNKNOWN, and valueOf throws IllegalArgumentException if the stored text is not a constant
     * name.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.norridor.djmaimunahditikungjamilah.Audioplayer_1580884238_1e28f29abd.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            return PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return PlaylistStatus.UNKNOWN;
    }
    
    /**
     * Shared prefix of every action and broadcast name used by this service, for callers that
     * match on those names.
     */
    public static String getActionPrefix() {
        return "com.norridor.djmaimunahditikungjamilah.Audioplayer_1580884238_1e28f29abd.PlaylistManager.";
    }
    
    /**
     * Seeds the shared playlist that EXPAND and SAVE use, without a LOAD.
     */
    static void setLoadedPlaylist(final Playlist loadedPlaylist) {
        Audioplayer_1580884238_1e28f29abd_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }
    
    /**
     * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and an ERROR
     * broadcast, as does an IOException from save. Success stores SAVED, then sends
     * PLAYLIST_SAVED.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            // The save loader also replaces this.loader; because the status is SAVING, onDestroy
            // leaves it running.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }
    
    /**
     * The field is set before the preference write, so a broadcastError that follows sees the new
     * status.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.saveStatus("STATUS", status);
    }
    
    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.norridor.djmaimunahditikungjamilah.Audioplayer_1580884238_1e28f29abd.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME", filename);
        this.localBroadcastManager.sendBroadcast(intent);
    }
    
    /**
     * commit writes synchronously, so once setStatus returns, readStatus in another component sees
     * the new value.
     */
    private void saveStatus(final String key, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.norridor.djmaimunahditikungjamilah.Audioplayer_1580884238_1e28f29abd.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                edit.commit();
            }
        }
    }
    
    /**
     * The STATUS extra is read from the field, so callers set the failing status first; receivers
     * use it to tell the kind of error apart.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.norridor.djmaimunahditikungjamilah.Audioplayer_1580884238_1e28f29abd.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.localBroadcastManager.sendBroadcast(intent);
    }
    
    static Playlist getLoadedPlaylist() {
        return Audioplayer_1580884238_1e28f29abd_PlaylistManager.loadedPlaylist;
    }
    
    /**
     * All three checks read the stored status, not the field, so they work without a service
     * instance.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled, since every broadcast goes through it.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // Marks an unfinished loader as cancelled unless a save is under way, and cancels an
        // unfinished expander.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.norridor.djmaimunahditikungjamilah.Audioplayer_1580884238_1e28f29abd.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename check so readers see this load as started
                // at once.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME");
                // Without the extra, the max age defaults to 86400000 ms, that is 24 hours.
                final long maxAge = intent.getLongExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }
                final Playlist loaded = this.loadPlaylist(filename, maxAge);
                // loadPlaylist returns null for a cancelled loader without setting a status, so
                // CANCELLED_LOADING is stored here. A cancelled expander left from an earlier
                // EXPAND on this instance also counts.
                if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }
                if (loaded != null) {
                    if (loaded != null) {
                        final Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.norridor.djmaimunahditikungjamilah.Audioplayer_1580884238_1e28f29abd.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static is set before the broadcast, so receivers calling
                        // getLoadedPlaylist get this playlist.
                        Audioplayer_1580884238_1e28f29abd_PlaylistManager.loadedPlaylist = loaded;
                        loadedIntent.putExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME", filename);
                        loadedIntent.putExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                        this.localBroadcastManager.sendBroadcast(loadedIntent);
                    }
                    return;
                }
                // Reached when the load gave null without a cancel; the STATUS extra carries
                // whatever loadPlaylist left, such as STALE or NOT_FOUND.
                final Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction("com.norridor.djmaimunahditikungjamilah.Audioplayer_1580884238_1e28f29abd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                notLoadedIntent.putExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.STATUS", this.status.name());
                notLoadedIntent.putExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME", filename);
                this.localBroadcastManager.sendBroadcast(notLoadedIntent);
            }
            else if ("com.norridor.djmaimunahditikungjamilah.Audioplayer_1580884238_1e28f29abd.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND builds a new playlist from the shared one plus tracks taken from four
                // string-array resources.
                this.setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = Audioplayer_1580884238_1e28f29abd_PlaylistManager.loadedPlaylist;
                if (playlist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
                final String playlistId = playlist.id;
                // Each id must name a string-array; getStringArray throws
                // Resources.NotFoundException for one that does not resolve, such as the default
                // 0.
                final int filesResId = intent.getIntExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME");
                boolean saveAfter = false;
                // A null filename passes this test, and its later save then fails with
                // ERROR_SAVING; an empty one disables saving.
                if (!"".equals(filename)) {
                    saveAfter = intent.getBooleanExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                }
                Playlist expanded;
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlist.id);
                    expanded = null;
                    return;
                }
                else if (playlist != null) {
                    final Resources resources = this.getResources();
                    if (resources != null) {
                        // The new builder copies id and title, then source, mode, options and
                        // extras, from the loaded playlist before the four parallel arrays add the
                        // tracks.
                        this.expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                        if (this.expander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            final Playlist.PlaylistBuilder currentExpander = this.expander;
                            currentExpander.source = playlist.source;
                            currentExpander.mode = playlist.mode;
                            currentExpander.options = playlist.options;
                            currentExpander.extras = playlist.extras;
                            expanded = currentExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                        else {
                            expanded = null;
                        }
                    }
                    else {
                        expanded = null;
                    }
                }
                else {
                    expanded = null;
                }
                // Cancellation is checked before the null result, so a cancelled build reports
                // CANCELLED_EXPANDING rather than ERROR_EXPANDING.
                if (this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
                if (expanded == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
                // AudioService gets the expanded playlist before the broadcast goes out and before
                // the static is replaced.
                this.setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expanded);
                if (expanded != null) {
                    final Intent expandedIntent = new Intent();
                    expandedIntent.setAction("com.norridor.djmaimunahditikungjamilah.Audioplayer_1580884238_1e28f29abd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replacing the shared playlist makes a later SAVE write the expanded version.
                    Audioplayer_1580884238_1e28f29abd_PlaylistManager.loadedPlaylist = expanded;
                    expandedIntent.putExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                    this.localBroadcastManager.sendBroadcast(expandedIntent);
                }
                if (saveAfter) {
                    // The save runs on the same worker call, so the status moves on to SAVING and
                    // then to SAVED or ERROR_SAVING.
                    this.savePlaylist(expanded, filename);
                }
            }
            else if ("com.norridor.djmaimunahditikungjamilah.Audioplayer_1580884238_1e28f29abd.PlaylistManager.action.SAVE".equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // SAVE writes whatever playlist is currently shared.
                this.savePlaylist(Audioplayer_1580884238_1e28f29abd_PlaylistManager.loadedPlaylist, intent.getStringExtra("com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.norridor.djmaimunahditikungjamilah.Audioplayer_1580884238_1e28f29abd.PlaylistManager.action.CANCEL".equals(action)) {}
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Cancel is handled here because onHandleIntent runs only after the current work is done
        if (intent != null && "com.norridor.djmaimunahditikungjamilah.Audioplayer_1580884238_1e28f29abd.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        // The CANCEL intent is still passed on and queued, which is why onHandleIntent has an
        // empty branch for it.
        return super.onStartCommand(intent, flags, startId);
    }
}
