/*
 * An IntentService that loads, expands and saves playlists on its worker thread, one queued intent
 * at a time, and reports each outcome as a local broadcast. Each action writes a PlaylistStatus
 * both to a volatile field and to a private SharedPreferences file, so the static isLoading,
 * isSaving and isExpanding helpers can read progress from any context without an instance. The
 * loaded or expanded playlist is kept in a static field shared through getCurrentPlaylist and
 * setCurrentPlaylist; expanding and saving both read that field, so a load or a setCurrentPlaylist
 * call must come first. Cancellation arrives through onStartCommand on the main thread, which sets
 * a flag and marks the active loader or builder cancelled before stopping the service.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.norridor.djmaimunahditikungjamilah.Playlist.PlaylistBuilder;
import com.norridor.djmaimunahditikungjamilah.Playlist.PlaylistLoader;
import com.norridor.djmaimunahditikungjamilah.Playlist.PlaylistLoader.LoadState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1580884880_9ed972b52c_PlaylistManager extends IntentService {
	
	/**
	 * Name of the private preferences file that holds the status under KEY_STATUS, so it outlives
	 * the service instance.
	 */
	private static final String PREF_FILENAME = "com.example.musicplayer.Audioplayer_1580884880_9ed972b52c.PlaylistManager";
	/**
	 * Prefix for actions and broadcasts; getActionPrefix exposes it so receivers can match these
	 * broadcasts.
	 */
	private static final String PREFIX = "com.example.musicplayer.Audioplayer_1580884880_9ed972b52c.PlaylistManager.";
	// extras use a shorter prefix than actions and broadcasts
	private static final String EXTRA_PREFIX = "com.example.musicplayer.PlaylistManager.";
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPAND = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_ERROR_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	/**
	 * This resolves to the same key string as EXTRA_PLAYLIST_FILENAME, and EXTRA_ERROR_PLAYLIST_ID
	 * matches EXTRA_PLAYLIST_ID, so receivers read filename and id with one key on error and
	 * success broadcasts alike.
	 */
	private static final String EXTRA_ERROR_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_PLAYLIST_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_ERROR_STATUS = EXTRA_PREFIX + "extra.STATUS";
	/**
	 * Used when a load intent carries no max-age extra: 24 * 60 * 60 * 1000 = 86,400,000 ms, which
	 * fits in an int before widening.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 1 day 
	
	private static final String KEY_STATUS = "STATUS";
	
	/**
	 * Static, so it is shared by every service instance and by callers; set only after a
	 * successful load or expand.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onDestroy and onStartCommand read it on the main thread while
	 * onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel intent and never reset, so every later intent handled by this instance
	 * is treated as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Kept in fields so a cancel or onDestroy on the main thread can reach the job running on the
	 * worker thread.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistBuilder builder;
	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1580884880_9ed972b52c_PlaylistManager () {
		super("Audioplayer_1580884880_9ed972b52c_PlaylistManager");
	}
	
	static boolean isExpanding (ContextWrapper wrapper) {
		return getStatus(wrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading (ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		// EXPANDING counts as loading here and as saving in isSaving, even when no save follows
		// the expand.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving (ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns UNKNOWN when the key is absent; the stored text is always written with name(), so
	 * valueOf maps it back to the same constant.
	 */
	static PlaylistStatus getStatus (ContextWrapper wrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(KEY_STATUS)) {
				String statusString = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(statusString);
			}
		}
		return result;
	}
	
	static Playlist getCurrentPlaylist () {
		return currentPlaylist;
	}

	static void setCurrentPlaylist (Playlist playlist) {
		currentPlaylist = playlist;
	}

	public static String getActionPrefix () {
		return PREFIX;
	}
	
	/**
	 * A null or empty filename makes onHandleIntent set ERROR_LOADING and broadcast an error.
	 */
	static Intent createLoadIntent (Context context, String filename) {
		Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1580884880_9ed972b52c_PlaylistManager.class);
		result.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		// a maximum age of 0 disables the age check
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}
	
	/**
	 * Returns null whenever the load is cancelled, fails, throws or finds stale data; the status
	 * is set to say which of these happened.
	 */
	private Playlist loadPlaylist (String filename, long maxAgeMillisecs) {
		Playlist result = null;
		loader = new PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load so the load time itself does not add to the age. Example:
				// maxAge 86,400,000 and a timestamp 90,000,000 ms before now gives STALE and a
				// null result.
				long timeNow = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = timeNow - loader.timestamp;
					// A negative age (timestamp after timeNow) also counts as STALE unless maxAge
					// is 0 or less.
					if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist here, before onHandleIntent sends the
						// loaded broadcast.
						AudioService.onPlaylistLoaded(result);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException, its superclass, so a missing file gets its own
				// NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	private void setStatus (PlaylistStatus status) {
		this.status = status;
		putStatus(KEY_STATUS, status);
	}
	
	private void broadcastError (String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends whatever status was set just before the call, so each caller sets the status
		// first.
		broadcast.putExtra(EXTRA_ERROR_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_ERROR_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_ERROR_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
	
	private void broadcastSaved (String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}
	
	private void putStatus (String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so a getStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}
	
	@Override
	public void onCreate () {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy () {
		// A running save is left to finish; savePlaylist reuses the loader field, so the SAVING
		// check is what keeps a save from being cancelled here.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = LoadState.CANCELLED;
		}
		if (builder != null && (builder.isPending() || builder.isRunning())) {
			builder.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * A null playlist or a null or empty filename falls through to ERROR_SAVING and an error
	 * broadcast carrying that filename.
	 */
	private void savePlaylist (Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// Returning here skips the error tail, which runs only when the arguments are
				// invalid or save throws.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation wins even if the load returned a playlist.
					if (cancelled || ((loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					}
					else {
						// The status extra (STALE, NOT_FOUND or ERROR_LOADING) tells receivers why
						// no playlist came back.
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_ERROR_STATUS, status.name());
						broadcast.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				// Builds a new playlist with currentPlaylist's id, title and metadata plus tracks
				// from four string-array resources named by the extras.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;
					Resources res = getResources();
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
					// An empty filename turns saving off; a null one passes this check, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPAND, false);
					// A cancel seen before building skips the build and returns with
					// CANCELLED_EXPANDING.
					if (cancelled) {
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					else if (playlist != null && res != null) {
						builder = new PlaylistBuilder(playlist.id, playlist.title);
						if (builder != null) {
							String[] trackFiles = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							builder.description = playlist.description;
							builder.author = playlist.author;
							builder.artwork = playlist.artwork;
							builder.category = playlist.category;
							// The four arrays go to addTracks together, after the original
							// metadata is copied onto the builder.
							Playlist expandedPlaylist = builder.addTracks(trackFiles, titles, descriptions, trackTypes).build();
							playlist = expandedPlaylist;
						}
						else {
							playlist = null;
						}
					}
					else {
						playlist = null;
					}
					// A builder cancelled during build takes precedence over the playlist it
					// returned.
					if (builder != null && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist. currentPlaylist switches to
						// the expanded one only below.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						if (saveAfterExpand) {
							// Runs after the expanded broadcast, so the status moves from EXPANDED
							// to SAVING and then SAVED or ERROR_SAVING.
							savePlaylist(playlist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// No current playlist to expand, so the error carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// With no current playlist, savePlaylist ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_PLAYLIST_FILENAME));
			}
		}
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = LoadState.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
