/*
 * Runs load, expand and save requests for a single shared playlist one at a time on the
 * IntentService worker thread, and reports each outcome with a local broadcast. A load reads a
 * file through Playlist.PlaylistLoader and, on success, stores the result in the static
 * currentPlaylist. An expand then rebuilds that playlist from string-array resources, and a save
 * writes currentPlaylist to a file. Each status change is kept in a field and also committed to
 * SharedPreferences, so static helpers such as isLoading can query it from any ContextWrapper.
 * ACTION_CANCEL is acted on in onStartCommand on the main thread by flagging the running loader
 * and expander, which onHandleIntent checks afterwards.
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
 * <p>An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.</p>
 */

public class Audioplayer_1580875737_77ee61a2b0_PlaylistManager extends IntentService  {

    /**
     * Besides prefixing action and broadcast names, PACKAGE_PREFIX is the name of the
     * SharedPreferences file that holds the status; extra keys use the separate EXTRA_PREFIX.
     */
    private final static String PACKAGE_PREFIX = "com.example.djmaimunahditikungjamilah.Audioplayer_1580875737_77ee61a2b0.PlaylistManager";
    private final static String EXTRA_PREFIX = "com.example.djmaimunahditikungjamilah.PlaylistManager";
    public static final String ACTION_LOAD = PACKAGE_PREFIX + ".action.LOAD";
    public static final String ACTION_SAVE = PACKAGE_PREFIX + ".action.SAVE";
    public static final String ACTION_CANCEL = PACKAGE_PREFIX + ".action.CANCEL";
    public static final String ACTION_EXPAND = PACKAGE_PREFIX + ".action.EXPAND";
    public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX + ".broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX + ".broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = PACKAGE_PREFIX + ".broadcast.ERROR";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    /**
     * setStatus stores status.name() under this key and readStatus turns it back into an enum with
     * valueOf.
     */
    private static final String PREF_PLAYLIST_MANAGER_STATUS_KEY = "STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";

    /**
     * Created in onCreate; every result and error goes out through it as an in-process local
     * broadcast.
     */
    private LocalBroadcastManager broadcaster;
	/**
	 * volatile because onStartCommand and onDestroy run on the main thread and touch these while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;

	/**
	 * Only ever set to true, by ACTION_CANCEL, so later LOAD and EXPAND intents handled by the
	 * same instance also end as cancelled.
	 */
	private volatile boolean cancelled;
    /**
     * broadcastError and the NOT_LOADED broadcast report this value as EXTRA_STATUS, so it must be
     * set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it survives between service instances: a successful load or expand replaces it,
     * SAVE writes it, and other classes read and set it through the static accessors.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1580875737_77ee61a2b0_PlaylistManager() {
        super("Audioplayer_1580875737_77ee61a2b0_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist; a LOAD intent without this
     * extra falls back to 86400000 ms, which is 24 hours.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1580875737_77ee61a2b0_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

	@Override
    public void onCreate() {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents are handled one after another on the worker thread; an unknown action does
        // nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is committed first, so isLoading called from elsewhere returns true
                // while the file is being read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                // With a missing filename the error broadcast carries no EXTRA_FILENAME, because
                // broadcastError skips null values.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // When a cancel stopped the load, loadPlaylist returns null with the status still
                // LOADING; this check relabels that as CANCELLED_LOADING before the null branch
                // below can report it.
                if (cancelled
                        || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Here status is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist. Receivers
                // tell these apart by EXTRA_STATUS.
                if (playlist == null) {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(notLoadedIntent);
                    return;
                }

                if (playlist != null) {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced only on success, so after a failed load the earlier playlist stays
                    // available to EXPAND and SAVE.
                    currentPlaylist = playlist;
                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                    // Only the id is broadcast; receivers reach the Playlist object itself through
                    // getCurrentPlaylist.
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcaster.sendBroadcast(loadedIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Works on a local copy of the static field, so a setCurrentPlaylist call during
                // the build does not change which playlist is being expanded.
                Playlist originalPlaylist = currentPlaylist;

                // EXPAND needs a playlist that was already loaded or set through
                // setCurrentPlaylist.
                if (originalPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Taken before building, so cancel and error broadcasts carry the id of the
                // playlist the request was made for.
                String requestId = originalPlaylist.id;
                // The caller must supply all four array resource ids; any that are missing read as
                // 0.
                int filesResId =
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                // Only the empty string disables saving here; a null filename gets past this check
                // and is then rejected by savePlaylist with ERROR_SAVING.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean savePlaylist = false;
                if (!"".equals(filename)) {
                    savePlaylist =
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }

                // Checked before any resources are read, so an earlier cancel skips the build
                // entirely.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalPlaylist.id);
                    return;
                } else {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The new playlist keeps the original id, title, description, category,
                        // author and artwork, while its tracks come from the four resource arrays.
                        expander = new Playlist.PlaylistBuilder(originalPlaylist.id,
                                originalPlaylist.title);

                        if (expander != null) {
                            String[] fileNames = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.description = originalPlaylist.description;
                            expander.category = originalPlaylist.category;
                            expander.author = originalPlaylist.author;
                            expander.artwork = originalPlaylist.artwork;
                            playlist = expander.addTracks(fileNames, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Checked after build because onStartCommand can call expander.cancel() from the
                // main thread while the build runs.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, requestId);
                    return;
                }

                if (playlist != null) {
                    // AudioService gets the playlist before the EXPANDED broadcast goes out, so
                    // receivers of that broadcast act on a service that already holds it.
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is given the expanded playlist.
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Once replaced, a later SAVE writes the expanded playlist rather than the
                        // loaded one.
                        currentPlaylist = playlist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(expandedIntent);
                    }

                    // Saving here moves the status on from EXPANDED to SAVED or ERROR_SAVING, and
                    // a SAVED broadcast follows the EXPANDED one.
                    if (savePlaylist) {
                        savePlaylist(playlist, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, requestId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // SAVE writes whatever playlist is current; with none, savePlaylist sets
                // ERROR_SAVING and broadcasts an error.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Reads the committed copy rather than the field, so it works from outside the service; it
     * returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        android.content.SharedPreferences prefs =
                wrapper.getSharedPreferences(PACKAGE_PREFIX, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_PLAYLIST_MANAGER_STATUS_KEY)) {
                status = PlaylistStatus.valueOf(
                        prefs.getString(PREF_PLAYLIST_MANAGER_STATUS_KEY,
                                PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving.
     */
    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.LOADING
                    || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.SAVING
                    || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Every status change goes through here, so the field and the stored copy stay in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_PLAYLIST_MANAGER_STATUS_KEY, status);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * A null playlist or a null or empty filename ends the call with ERROR_SAVING and an error
     * broadcast carrying that filename.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // The wrapping loader goes into the shared field, so a cancel in onStartCommand can reach
        // it; onDestroy leaves it alone while the status is SAVING.
        this.loader = new Playlist.PlaylistLoader(playlist);

        if (loader == null) {
            return;
        }
        try {
            loader.save(this, fileName);
            // SAVED is committed before the broadcast, so a receiver calling readStatus already
            // sees it.
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

	/**
	 * Returns the playlist only if the load was not cancelled, did not fail and is fresh enough.
	 * Otherwise it returns null with status ERROR_LOADING, STALE or NOT_FOUND, or with the status
	 * left at LOADING after a cancel.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		this.loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }

		try {
            // The time is taken before the load, so the time spent reading does not count towards
            // the playlist's age.
            long timeNow = System.currentTimeMillis();
			loader.load(this, fileName);
            if (loader.isCancelled()) {
                return null;
            }
            if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
            // For example, with timeNow 1,000,000 and timestamp 900,000 the age is 100,000: fresh
            // under a max age of 86,400,000, stale under 50,000. A timestamp in the future gives a
            // negative age and is also treated as stale.
            long age = timeNow - loader.timestamp;
            // Consider negative ages to be invalid.

            if (maxAgeMillis > 0) {
                if (age < 0 || age > maxAgeMillis) {
                    setStatus(PlaylistStatus.STALE);

                    return null;
                }
            }
            Playlist playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
			// AudioService is told first; onHandleIntent then stores the playlist and sends the
			// LOADED broadcast.
			AudioService.onPlaylistLoaded(playlist);

			return playlist;
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return null;
	}

    private void saveStatus(String statusPreferenceKey, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                PACKAGE_PREFIX, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(statusPreferenceKey, status.name());
                // commit() writes synchronously, so the new status is stored before the broadcast
                // that follows it.
                editor.commit();
            }
        }
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The status sent is whatever the field holds, so callers set it with setStatus first.
     */
    private void broadcastError(String filename, String requestId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (requestId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, requestId);
        }
        broadcaster.sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = 
						Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is not flagged as cancelled, so a save in progress
        // is left to finish.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state =
					Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns the same text as PACKAGE_PREFIX followed by a dot, which begins every ACTION_ and
     * BROADCAST_ constant.
     */
    public static String getActionPrefix() {
        return "com.example.djmaimunahditikungjamilah.Audioplayer_1580875737_77ee61a2b0.PlaylistManager" + ".";
    }
}
