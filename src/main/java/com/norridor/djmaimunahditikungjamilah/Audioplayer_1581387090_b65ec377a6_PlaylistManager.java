/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome to the UI through local broadcasts. Each step first records a
 * PlaylistStatus with setStatus, which keeps it in a field for broadcast extras and also persists
 * it in private SharedPreferences, so the static helpers can read it through any ContextWrapper.
 * The static currentPlaylist passes playlists between steps: a successful load or expand stores
 * its result there, and expand and save take their input from it. A cancel request is handled on
 * the main thread in onStartCommand, which flags the running loader or expander so the worker
 * stops.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Service that handles background operations on a playlist.
 * Broadcast Intents are used to inform the UI about events.
 */
public class Audioplayer_1581387090_b65ec377a6_PlaylistManager extends IntentService {

    /**
     * Created in onCreate, and every broadcast method uses it, so no broadcast can be sent before
     * onCreate has run.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Written on the worker thread and read on the main thread in onStartCommand and onDestroy,
     * hence volatile; load and save both assign this field, so it holds whichever of them ran
     * last.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Builder for the expand action, kept in a field so that cancel and onDestroy can reach it
     * from the main thread.
     */
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * In-memory copy of the last value passed to setStatus; the error and not-loaded broadcasts
     * copy it into their extras, so setStatus has to run before each broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel request on the main thread and checked by the worker between steps.
     */
    private volatile boolean cancelled;

    /**
     * Name of the private preference file that holds the status under the STATUS key.
     */
    private static final String PREFS_NAME = "com.sampledev.djmaimunahditikungjamilah" + ".Audioplayer_1581387090_b65ec377a6" + ".PlaylistManager";

    public static String getPrefix() {
        return PREFS_NAME + ".";
    }

    /**
     * Load, expand and save are dispatched in onHandleIntent, while cancel is caught earlier, in
     * onStartCommand.
     */
    private static final String ACTION_LOAD = "com.sampledev.djmaimunahditikungjamilah" + ".Audioplayer_1581387090_b65ec377a6" + ".PlaylistManager"
            + ".action.LOAD";
    private static final String ACTION_EXPAND = "com.sampledev.djmaimunahditikungjamilah" + ".Audioplayer_1581387090_b65ec377a6"
            + ".PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.sampledev.djmaimunahditikungjamilah" + ".Audioplayer_1581387090_b65ec377a6"
            + ".PlaylistManager.action" + ".SAVE";
    private static final String ACTION_CANCEL = "com.sampledev.djmaimunahditikungjamilah" + ".Audioplayer_1581387090_b65ec377a6"
            + ".PlaylistManager.action" + ".CANCEL";

    /**
     * Actions of the local broadcasts sent to the UI; each one gets CATEGORY_DEFAULT, and ERROR
     * and NOT_LOADED also carry the status name in EXTRA_STATUS.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.sampledev.djmaimunahditikungjamilah" + ".Audioplayer_1581387090_b65ec377a6"
            + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.sampledev.djmaimunahditikungjamilah" + ".Audioplayer_1581387090_b65ec377a6"
            + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.sampledev.djmaimunahditikungjamilah" + ".Audioplayer_1581387090_b65ec377a6"
            + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.sampledev.djmaimunahditikungjamilah" + ".Audioplayer_1581387090_b65ec377a6"
            + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.sampledev.djmaimunahditikungjamilah" + ".Audioplayer_1581387090_b65ec377a6"
            + ".PlaylistManager.broadcast" + ".ERROR";

    /**
     * Extra keys use a shorter prefix than the actions, so senders and receivers must use these
     * exact strings.
     */
    private static final String EXTRA_FILENAME = "com.sampledev.djmaimunahditikungjamilah" + ".PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.sampledev.djmaimunahditikungjamilah" + ".PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Resource ids of the four string arrays read during expand; an id missing from the intent
     * reads as 0, which is not a valid resource id, so getStringArray would throw
     * Resources.NotFoundException.
     */
    private static final String EXTRA_FILES_RES_ID = "com.sampledev.djmaimunahditikungjamilah" + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.sampledev.djmaimunahditikungjamilah" + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.sampledev.djmaimunahditikungjamilah" + ".PlaylistManager.extra"
            + ".DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.sampledev.djmaimunahditikungjamilah" + ".PlaylistManager.extra"
            + ".TRACK_TYPES_RES_ID";
    /**
     * Read as a long, and a value of 0 or less turns off the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.sampledev.djmaimunahditikungjamilah" + ".PlaylistManager.extra"
            + ".MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.sampledev.djmaimunahditikungjamilah" + ".PlaylistManager.extra.STATUS";
    /**
     * Honoured only by expand, and only together with a filename that is not empty.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.sampledev.djmaimunahditikungjamilah" + ".PlaylistManager.extra"
            + ".SAVE_AFTER_EXPANDING";


    /**
     * Preference key under which setStatus stores the enum name.
     */
    private static final String STATUS = "STATUS";

    /**
     * Playlist shared between callers and the worker thread: broadcastPlaylistLoaded and
     * broadcastPlaylistExpanded store their playlist here, and expand and save read their input
     * from it.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1581387090_b65ec377a6_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1581387090_b65ec377a6_PlaylistManager");
    }

    /**
     * Builds a load request with a max age of 0, so loadPlaylist accepts the saved playlist
     * however old its timestamp is; without this extra the one-day default would apply.
     */
    static Intent createLoadIntent(Context context, final String filename) {

        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581387090_b65ec377a6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the persisted status rather than asking a service instance, so it works from any
     * ContextWrapper.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus readStatus = readStatus(ctx);
        return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus readStatus = readStatus(ctx);
        return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Falls back to UNKNOWN when no status has been stored; a stored string that matches no enum
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN
                    .name()));
        }
        return status;
    }

    /**
     * commit writes on the calling thread, which is the worker for every setStatus call in
     * onHandleIntent; its boolean result is ignored.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                edit.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is not flagged, so a save keeps running; otherwise
        // a pending or running loader is marked CANCELLED, and the expander is cancelled whatever
        // the status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Caught here on the main thread because onHandleIntent handles intents one at a time,
            // so a queued cancel would only run after the work it is meant to stop. The intent
            // still goes to super and is queued, but onHandleIntent has no branch for it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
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
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // An empty or missing filename fails before any loader is created, and a null name
                // adds no filename extra to the error.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // This check runs after loadPlaylist returns: a cancel request or a cancelled
                    // loader or expander outranks the result, so the status becomes
                    // CANCELLED_LOADING and an error is sent even if a playlist came back.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // A null result carries the reason loadPlaylist left in status, such as
                        // STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastPlaylistNotLoaded(filename);
                    } else {
                        broadcastPlaylistLoaded(playlist, filename);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Reads the shared playlist once, so the rest of this branch works on a single
                // snapshot even if currentPlaylist changes meanwhile.
                Playlist source = currentPlaylist;
                Playlist expanded = null;
                String sourceId = null;
                if (source != null) {
                    sourceId = source.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // For a null filename equals returns false, so the flag alone decides;
                    // savePlaylist then rejects the null name with ERROR_SAVING.
                    boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    } else if (source != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder takes only the id and the title, so description, author,
                            // version and tags are copied over below; tags is assigned by
                            // reference.
                            expander = new Playlist.PlaylistBuilder(source.id, source.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] names = resources.getStringArray(titlesResId);
                                String[] descs = resources.getStringArray(descriptionsResId);
                                String[] types = resources.getStringArray(trackTypesResId);
                                expander.description = source.description;
                                expander.author = source.author;
                                expander.version = source.version;
                                expander.tags = source.tags;
                                expanded = expander.addTracks(files, names, descs, types).build();
                            }
                        }
                    }
                    // A cancel raised while the builder ran outranks its result, as in the load
                    // branch.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourceId);
                    } else if (expanded != null) {
                        // Status comes first so that isExpanding already returns false for
                        // receivers, then AudioService is told, then the broadcast, which also
                        // stores the result as currentPlaylist; the optional save runs last and
                        // moves the status on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        broadcastPlaylistExpanded(expanded);
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourceId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, and the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current at this moment, such as the last one loaded
                // or expanded.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
        }
    }

    /**
     * Rejects a null playlist and a null or empty filename before a loader is created. The new
     * loader goes into the shared field, so onStartCommand can flag it, while onDestroy leaves it
     * alone because the status is SAVING.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Returns a playlist only when the load succeeded and is recent enough; every other outcome
     * returns null with its reason in status, except a cancelled loader, which leaves the status
     * at LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the load, so the time spent loading does not count toward the
                // file's age.
                long t1 = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long t2 = loader.timestamp;
                    long diff = t1 - t2;
                    // Example: with maxAge 86400000 and a timestamp 3600000 ms before t1, diff is
                    // 3600000 and the result is FRESH; a timestamp later than t1 gives a negative
                    // diff and is STALE unless maxAge is 0 or less.
                    if (maxAge <= 0L || (diff >= 0L && diff <= maxAge)) {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told here, before the caller checks for a cancel and
                        // sends its broadcast.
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

    private void broadcastPlaylistLoaded(Playlist playlist, final String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Side effect: the loaded playlist becomes the shared current one, the input for later
            // expand and save requests.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Filename and id are added only when they are not null, so receivers must allow either extra
     * to be absent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Updates both the field read by broadcast extras and the persisted copy read by the static
     * helpers; both have to change before the matching broadcast is sent.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

}
