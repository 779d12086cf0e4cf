/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread,
 * started through intents whose action names the request, and reports each outcome as a local
 * broadcast. A load reads a file through Playlist.PlaylistLoader, checks its age against a maximum
 * and makes the result the current playlist. An expand rebuilds the current playlist with tracks
 * from four string-array resources and may then save it, while a save writes the current playlist
 * to a named file. The current playlist sits in a static field shared by every instance and by the
 * static getter and setter. Each status change is also written to private shared preferences, so
 * other components can query progress through the static read helpers, and a cancel intent is
 * caught in onStartCommand on the main thread.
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

public class Audioplayer_1580874836_4f11496352_PlaylistManager extends IntentService {
	/**
	 * Last status set by setStatus; volatile because onDestroy reads it on the main thread while
	 * the worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private static final String ACTION_PREFIX = "com.sampledev.audioapp.Audioplayer_1580874836_4f11496352.PlaylistManager.";
    /**
     * Extra keys use a prefix distinct from ACTION_PREFIX, so getActionPrefix cannot be used to
     * form them.
     */
    private static final String EXTRA_PREFIX = "com.sampledev.audioapp.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Receivers register for these actions with the local broadcast manager; each is sent with
     * CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX 
        + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX
        + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX
        + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX
        + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX
        + "broadcast.ERROR";

    /**
     * Drops the trailing dot of ACTION_PREFIX, so the preferences file is named after the action
     * namespace without the separator.
     */
    private static final String SHARED_PREFS_NAME = ACTION_PREFIX.substring(0, 
            ACTION_PREFIX.length() - 1);
    private static final String STATUS = "STATUS";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    /**
     * Carries PlaylistStatus.name() on error and not-loaded broadcasts.
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    // Max age of playlists in milliseconds
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
        + "extra.MAX_AGE_MILLISECS";
    // By default playlists aren't stale less than 1 day old
    private static final long DEFAULT_MAX_AGE = 1000L * 60 * 60 * 24;

    /**
     * The four resource-ID extras each name a string array read in the expand branch.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
        + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX 
        + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
        + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX 
        + "extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when the expand intent also carries a filename that is not empty.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
        + "extra.SAVE_AFTER_EXPANDING";
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so the playlist outlives any one service instance and is shared with the static
     * accessors; successful loads and expands replace it.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile; each load or save replaces the loader.
     */
    private volatile Playlist.PlaylistLoader store;
    private volatile Playlist.PlaylistBuilder expander;

    // Set once a cancel request has been received
    private volatile boolean cancelled;

    public Audioplayer_1580874836_4f11496352_PlaylistManager() {
		super(Audioplayer_1580874836_4f11496352_PlaylistManager.class.getSimpleName());
	}

    /**
     * Builds an explicit intent for this service; started with it, the service queues a load whose
     * result arrives as a PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR broadcast.
     */
    static Intent buildLoadIntent(Context context, final String filename) {
        Intent result = new Intent(ACTION_LOAD, null, context, 
                Audioplayer_1580874836_4f11496352_PlaylistManager.class);

        // The file to load
        result.putExtra(EXTRA_FILENAME, filename); 

        // A max age of 0 disables the staleness check
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return result;
    }

	@Override
	public void onCreate() {
		super.onCreate();
        // Must be set before any intent is handled, since every broadcast helper uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
        // A loader used for saving is left alone so a write in progress is not marked cancelled;
        // otherwise a pending or running load is marked CANCELLED directly on its state field.
        if ((status != PlaylistStatus.SAVING) && (store != null) 
                && ((store.isPending()) || (store.isRunning()))) {
            store.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
            expander.cancel();
        }

        super.onDestroy();
	}

	@Override
    protected void onHandleIntent(android.content.Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Status is stored before the filename is checked, so an empty name moves LOADING
                // straight to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename 
                    = intent.getStringExtra(EXTRA_FILENAME);
                // An intent without this extra uses DEFAULT_MAX_AGE, 86,400,000 ms;
                // buildLoadIntent always sets it.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
                        DEFAULT_MAX_AGE);
                handleLoad(filename, maxAge);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Reads the static field once so a concurrent setCurrentPlaylist cannot change
                // which playlist this run expands.
                final Playlist playlist = currentPlaylist; 
                if (playlist == null) {
                    // Nothing to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = playlist.id;
                Playlist result = null;

                // Each ID defaults to 0 when its extra is absent, so the caller must supply all
                // four arrays.
                final int filesResId = intent
                    .getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent
                    .getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent
                    .getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent
                    .getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename 
                    = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes the empty-string test; with the flag set, savePlaylist
                // then reports ERROR_SAVING.
                final boolean saveAfterExpanding = ((!"".equals(filename))
                        && (intent.getBooleanExtra(
                                EXTRA_SAVE_AFTER_EXPANDING, false)));
                // A cancel leaves this flag set for the life of the instance, so every later
                // expand on it stops here.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else {
                    final Resources res = getResources();
                    if (res != null) {
                        // The builder takes id and title; author, artwork, description and
                        // category are copied below, so the result keeps the original metadata
                        // with the resource tracks.
                        expander = new Playlist
                            .PlaylistBuilder(playlist.id, playlist.title);
                        if (expander != null) {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);
                            expander.author = playlist.author;
                            expander.artwork = playlist.artwork;
                            expander.description = playlist.description;
                            expander.category = playlist.category;
                            result = expander.addTracks(files, titles, 
                                    descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel arriving through onStartCommand during addTracks or build is detected
                // here and wins over a built result.
                if ((expander != null) && (expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (result != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(result);
                    if (result != null) {
                        Intent notification = new Intent();
                        notification.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        notification.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = result; 
                        notification.putExtra(EXTRA_PLAYLIST_ID, result.id);
                        broadcastManager.sendBroadcast(notification);
                    }

                    // Saving runs synchronously on this worker thread, so its SAVED or error
                    // broadcast follows the EXPANDED one.
                    if (saveAfterExpanding) {
                        savePlaylist(result, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever the static current playlist holds; if none was loaded or set,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, 
                    intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while the
        // worker thread is still inside an earlier load or expand.
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            if (store != null) {
                store.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still queued here; onHandleIntent does nothing for it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Errors are reported with the filename but no playlist id, even when a playlist is present.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        if ((playlist == null) || (playlistFilename == null) 
            || ("".equals(playlistFilename))) {
            // Don't have a playlist or filename
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Replaces the shared loader, so a cancel arriving during the write targets this save.
        store = new Playlist.PlaylistLoader(playlist);
        if (store != null) {
            try {
                // Write the playlist to the file
                store.save(this, playlistFilename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(playlistFilename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(playlistFilename, null);
            }
        }
    }

    /**
     * Reads the status persisted by writeStatus from any component's context and returns UNKNOWN
     * when nothing was stored. Values round-trip through name() and valueOf, so renaming an enum
     * constant makes an older stored value throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Default to unknown status
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = contextWrapper.getSharedPreferences(
                SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS)) {
                result = PlaylistStatus.valueOf(prefs.getString(STATUS,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * Updates both the field and the stored copy; must run before any broadcast, since
     * broadcastError and the not-loaded broadcast read the field.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Persist the status so it can be read through readStatus
        writeStatus(STATUS, status);
    }

    private void writeStatus(String key, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(
                SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the stored status is updated before the
                // broadcast that follows it is sent.
                editor.commit();
            }
        }
    }

    public static String getActionPrefix() {
        return Audioplayer_1580874836_4f11496352_PlaylistManager.ACTION_PREFIX;
    }

    /**
     * Turns the outcome of loadPlaylist into one broadcast: ERROR for cancellation or an empty
     * name, PLAYLIST_LOADED with filename and id, or PLAYLIST_NOT_LOADED with the status
     * loadPlaylist set.
     */
    private void handleLoad(String filename, long maxAge) {
        if ((filename == null) || ("".equals(filename))) {
            // No file to load
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
            return;
        }
        final Playlist playlist = loadPlaylist(filename, maxAge);
        // Cancellation is checked first, so a playlist read before the cancel is discarded and the
        // current playlist kept.
        if ((cancelled)
                || ((store != null) && (store.isCancelled())) 
                || ((expander != null) && (expander.isCancelled()))) {
            // Update the UI to indicate loading was cancelled
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
        } else if (playlist != null) {
            // Update the UI to indicate the playlist has been loaded 
            if (playlist != null) {
                Intent notification = new Intent();
                notification.setAction(BROADCAST_PLAYLIST_LOADED);
                notification.addCategory(Intent.CATEGORY_DEFAULT);
                // The loaded playlist becomes the one later expand and save requests act on.
                Audioplayer_1580874836_4f11496352_PlaylistManager.setCurrentPlaylist(playlist);
                notification.putExtra(EXTRA_FILENAME, filename);
                notification.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(notification);
            }
        } else { 
            // Playlist loading didn't fail because it was cancelled 
            Intent notification = new Intent();
            notification.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            notification.addCategory(Intent.CATEGORY_DEFAULT);
            // This is STALE, NOT_FOUND or ERROR_LOADING.
            notification.putExtra(EXTRA_STATUS, status.name());
            notification.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(notification);
        }
    }

    private void broadcastPlaylistSaved(String playlistFilename) {
        Intent notification = new Intent();
        notification.setAction(BROADCAST_PLAYLIST_SAVED);
        notification.addCategory(Intent.CATEGORY_DEFAULT);
        notification.putExtra(EXTRA_FILENAME, playlistFilename);
        broadcastManager.sendBroadcast(notification);
    }

    /**
     * The status extra comes from the field, so callers set the status first; filename and id are
     * added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent notification = new Intent();
        notification.setAction(BROADCAST_ERROR);
        notification.addCategory(Intent.CATEGORY_DEFAULT);
        notification.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            notification.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            notification.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(notification);
    }
    
    /**
     * Returns a playlist only when the file loads without cancel or failure and its age passes the
     * maxAge check, else null with the status telling why. Example: maxAge 86,400,000 and a
     * timestamp 3,600,000 ms before now give age 3,600,000, so FRESH; a timestamp two days old
     * gives 172,800,000, so STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        store = new Playlist.PlaylistLoader();
        Playlist result = null;
        if (store != null) {
            try {
                // Taken before the load so reading time does not count towards the age; a
                // timestamp later than now gives a negative age, which is STALE unless maxAge is 0
                // or less.
                final long now = System.currentTimeMillis();
                store.load(this, filename);
                if (store.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                // A cancelled load leaves the status at LOADING here; handleLoad then sets
                // CANCELLED_LOADING.
                if ((!store.isCancelled()) && (!store.hasFailed())) {
                    final long lastModified = store.timestamp;
                    long age = now - lastModified;
                    if ((maxAge <= 0L) || ((age >= 0L) && (age <= maxAge))) {
                        result = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) { 
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1580874836_4f11496352_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status, so callers need no reference to the running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) 
            || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) 
            || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }
}
