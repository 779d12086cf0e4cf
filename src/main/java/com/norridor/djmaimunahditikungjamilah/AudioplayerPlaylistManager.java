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
 * Uses an IntentService to handle loading, expanding and saving a Playlist so
 * those steps are handled one at a time on the worker thread.
 */
public class AudioplayerPlaylistManager extends IntentService {

	/**
	 * Action to load a playlist with the name specified in
	 * PlaylistManager.extra.FILENAME
	 * Also uses extra PlaylistManager.extra.MAX_AGE_MILLISECS to determine the
	 * maximum age that you will accept for this playlist to still be loaded
	 * 
	 * You should use a BroadcastReceiver to receive broadcasts with
	 * broadcast_buffered_playlist_loaded or
	 * broadcast_buffered_playlist_not_loaded to know the results of a load.
	 */
	private static final String action_load_playlist = "com.example.djmaimunahditikungjamilah.Audioplayer_1581396205_411945d79e.PlaylistManager.action.LOAD";

	/**
	 * Action to expand the current playlist with the tracks from the string
	 * array resources given in the res id extras
	 */
	private static final String action_expand_playlist = "com.example.djmaimunahditikungjamilah.Audioplayer_1581396205_411945d79e.PlaylistManager.action.EXPAND";

	/**
	 * Extras used with action_expand_playlist to take the string array
	 * resource ids from your R.arrays and add them as tracks in a new
	 * expanded Playlist that you can then save
	 */
	private static final String extra_files_res_id = "com.example.djmaimunahditikungjamilah.PlaylistManager.extra.FILES_RES_ID";
	private static final String extra_titles_res_id = "com.example.djmaimunahditikungjamilah.PlaylistManager.extra.TITLES_RES_ID";
	private static final String extra_descriptions_res_id = "com.example.djmaimunahditikungjamilah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String extra_track_types_res_id = "com.example.djmaimunahditikungjamilah.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Whether action_expand_playlist saves the expanded playlist to the file
	 * named in PlaylistManager.extra.FILENAME
	 */
	private static final String extra_save_after_expanding = "com.example.djmaimunahditikungjamilah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Action to save the current playlist to a file with a name specified in
	 * the extra PlaylistManager.extra.FILENAME
	 * 
	 * This can then be reloaded by action_load_playlist in the future if
	 * needed
	 */
	private static final String action_save_playlist = "com.example.djmaimunahditikungjamilah.Audioplayer_1581396205_411945d79e.PlaylistManager.action.SAVE";

	/**
	 * Action to cancel a running load or expand
	 */
	private static final String action_cancel_playlist_manager = "com.example.djmaimunahditikungjamilah.Audioplayer_1581396205_411945d79e.PlaylistManager.action.CANCEL";

	/**
	 * A filename used for the LOAD, EXPAND or SAVE action
	 * 
	 * If the file can't load then the broadcast sent for Playlist Not Loaded
	 * includes the Playlist Load Status so it communicates why not
	 */
	private static final String extra_filename = "com.example.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME";

	/**
	 * A time in milliseconds that a LOAD action is willing to accept
	 * 
	 * If the loaded data is older than this PlaylistStatus is set to STALE and
	 * the broadcast is broadcast_buffered_playlist_not_loaded
	 * 
	 * The age is not checked when this value is 0
	 */
	private static final String extra_max_age_millisecs = "com.example.djmaimunahditikungjamilah.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Name of the shared preferences holding the status
	 */
	private static final String prefs_name = "com.example.djmaimunahditikungjamilah.Audioplayer_1581396205_411945d79e.PlaylistManager";

	/**
	 * Common start of every broadcast action name below; getPrefix exposes it so receivers can
	 * match all of them.
	 */
	private final static String prefix = "com.example.djmaimunahditikungjamilah.Audioplayer_1581396205_411945d79e.PlaylistManager.";

	/**
	 * Broadcast sent after a successful expand action with the id of the
	 * expanded playlist, which is kept as the current playlist
	 */
	public static final String broadcast_buffered_playlist_expanded = prefix + "broadcast.PLAYLIST_EXPANDED";

	/**
	 * Broadcast sent from PlaylistManager after a successful load action
	 */
	public static final String broadcast_buffered_playlist_loaded = prefix + "broadcast.PLAYLIST_LOADED";

	/**
	 * Broadcast sent from PlaylistManager after an unsuccessful load of a
	 * playlist This broadcasts whatever is in PlaylistManager's status
	 * variable as the reason for not loading
	 */
	public static final String broadcast_buffered_playlist_not_loaded = prefix + "broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * Broadcast sent from PlaylistManager after the playlist has been saved to
	 * a file
	 */
	public static final String broadcast_buffered_playlist_saved = prefix + "broadcast.PLAYLIST_SAVED";

	/**
	 * Broadcast sent with the current status when an action failed or was
	 * cancelled
	 */
	public static final String broadcast_buffered_error = prefix + "broadcast.ERROR";

	/**
	 * A status used when sending state change broadcasts
	 */
	public static final String extra_broadcast_buffered_status = "com.example.djmaimunahditikungjamilah.PlaylistManager.extra.STATUS";

	/**
	 * The id of the playlist a broadcast is about
	 */
	public static final String extra_broadcast_buffered_playlist_id = "com.example.djmaimunahditikungjamilah.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * The file name a broadcast is about
	 */
	public static final String extra_broadcast_buffered_filename = "com.example.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME";

	/**
	 * Static, so the playlist outlives each service instance for as long as the process lives;
	 * expand and save both start from it.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder builder;
	/**
	 * Set only by a cancel in onStartCommand and never cleared, so every later load or expand
	 * handled by this instance reports as cancelled.
	 */
	private volatile boolean cancelled;

	public AudioplayerPlaylistManager() {
		// Name given to the worker thread.
		super("Audioplayer_1581396205_411945d79e_PlaylistManager");
	}

	/**
	 * A max age of 0 turns the age check off, unlike the one-day default used when the extra is
	 * absent.
	 */
	static Intent createLoadIntent(final Context context,
			final String filename) {
		final Intent loadIntent = new Intent(action_load_playlist, null,
				context, AudioplayerPlaylistManager.class);
		loadIntent.putExtra(extra_filename, filename);
		loadIntent.putExtra(extra_max_age_millisecs, 0L);
		return loadIntent;
	}

	/**
	 * Returns null when the file is not found, stale, cancelled, failed or unreadable; the status
	 * tells which. On cancel the status is not changed here.
	 */
	private Playlist loadPlaylist(final String filename,
			final long maxAgeMillis) {
		Playlist buffer = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before opening, so age counts from the start of the load. A
				// timestamp in the future (age < 0) also counts as stale.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (loader.isCancelled() || loader.hasFailed()) {
					// Nothing is loaded
				} else {
					final long age = now - loader.timestamp;
					if (maxAgeMillis > 0
							&& ((age < 0) || (age > maxAgeMillis))) {
						// Older than the accepted maximum age
						setStatus(PlaylistStatus.STALE);
					} else {
						buffer = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// Hand the loaded playlist to AudioService
						AudioService.onPlaylistLoaded(buffer);
					}
					// Expanding of the loaded buffer occurs in a separate
					// PlaylistManager call
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return buffer;
	}

	/**
	 * Reads the persisted status, so it works from any context, even when the service is not
	 * running. Stored values come only from putStatus as enum names, and valueOf throws for any
	 * other string.
	 */
	static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
		final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		PlaylistStatus status = defaultStatus;
		final SharedPreferences prefs = contextWrapper
				.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS",
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	public static String getPrefix() {
		return prefix;
	}

	/**
	 * Replaces the playlist that later expand and save actions work on.
	 */
	static void setCurrentPlaylist(final Playlist currentPlaylist) {
		AudioplayerPlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * A null playlist, a null filename or an empty filename reports ERROR_SAVING without writing
	 * anything.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		boolean needToBroadcastError = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// SAVING is already set when the loader is replaced, so onDestroy leaves this write
			// running.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (final IOException e) {
					e.printStackTrace();
					needToBroadcastError = true;
				}
			}
		} else {
			needToBroadcastError = true;
		}
		if (needToBroadcastError) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}

	private void broadcastSaved(final String filename) {
		final Intent stateChangeIntent = new Intent();
		stateChangeIntent.setAction(broadcast_buffered_playlist_saved);
		stateChangeIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// extra_filename and extra_broadcast_buffered_filename are the same string, so receivers
		// can read either one.
		stateChangeIntent.putExtra(extra_filename, filename);
		broadcastManager.sendBroadcast(stateChangeIntent);
	}

	private void putStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(prefs_name,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString(key, status.name());
				// commit writes synchronously on the worker thread, so getStatus sees the new
				// value once setStatus returns.
				prefsEdit.commit();
			}
		}
	}

	/**
	 * The status is read at send time, so callers set it before calling this.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction(broadcast_buffered_error);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(extra_broadcast_buffered_status, status.name());
		if (filename != null) {
			// Useful for actions saving to or loading from to know when they
			// have failed for a particular file
			errorIntent.putExtra(extra_broadcast_buffered_filename, filename);
		}
		if (playlistId != null) {
			// Useful for actions expanding to know when they have failed for
			// a particular playlistId
			errorIntent.putExtra(extra_broadcast_buffered_playlist_id,
					playlistId);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}

	/**
	 * Null until a load or expand succeeds or setCurrentPlaylist is called.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Convenience method so you can create a getter for other activities to
	 * know when a playlist is actively expanding
	 */
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Convenience method so you can create a getter for other activities to
	 * know when a playlist is actively expanding or loading
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Convenience method so you can create a getter for other activities to
	 * know when a playlist is actively saving or expanding
	 */
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Use a local broadcast manager to make sure your broadcasts don't
		// escape this app
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader is cancelled only when not saving; a started or building builder is always
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
			}
		}
		if (builder != null) {
			if (builder.isPending() || builder.isRunning()) {
				builder.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// IntentService hands intents here one at a time on its worker thread.
		if (intent != null) {
			final String action = intent.getAction();
			if (action_load_playlist.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(extra_filename);
				// Defaults to one day when the extra is missing
				long maxAgeMillis = intent.getLongExtra(
						extra_max_age_millisecs,
						86400000L);
				// 86400000 ms is 24 × 60 × 60 × 1000, one day.
				if (filename != null && !"".equals(filename)) {
					final Playlist loadedPlaylist = loadPlaylist(filename,
							maxAgeMillis);
					// Checked after the load, so a cancel that arrives during it discards any
					// loaded playlist. The result is reported through the error broadcast, not the
					// not-loaded one. A cancelled builder counts too.
					if (cancelled
							|| (loader != null && loader.isCancelled() || (builder != null && builder
									.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								final Intent loadedIntent = new Intent();
								loadedIntent.setAction(broadcast_buffered_playlist_loaded);
								loadedIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before sending, so a receiver calling getCurrentPlaylist
								// already sees the loaded playlist.
								currentPlaylist = loadedPlaylist;
								loadedIntent.putExtra(extra_filename, filename);
								loadedIntent
										.putExtra(
												extra_broadcast_buffered_playlist_id,
												loadedPlaylist.id);
								broadcastManager.sendBroadcast(loadedIntent);
							}
						} else {
							// The status here is STALE, NOT_FOUND or ERROR_LOADING. It is
							// ERROR_LOADING too when the loader itself reported failure.
							final Intent notLoadedIntent = new Intent();
							// The filename received is sent back in the NOT
							// LOADED broadcast to know what file not loaded
							// with the status as why
							notLoadedIntent
									.setAction(broadcast_buffered_playlist_not_loaded);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notLoadedIntent.putExtra(
									extra_broadcast_buffered_status,
									status.name());
							notLoadedIntent.putExtra(extra_filename, filename);
							broadcastManager.sendBroadcast(notLoadedIntent);
						}
					}

				} else {
					// Load filename was null or empty
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (action_expand_playlist.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Works on a snapshot, so a setCurrentPlaylist made during the expand does not
				// change what is expanded.
				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;
					// Each id defaults to 0 when its extra is missing. getStringArray throws
					// Resources.NotFoundException for 0 or an unknown id, and nothing here catches
					// it.
					final int filesResId = intent.getIntExtra(extra_files_res_id, 0);
					final int titlesResId = intent.getIntExtra(extra_titles_res_id, 0);
					final int descriptionsResId = intent.getIntExtra(
							extra_descriptions_res_id, 0);
					final int trackTypesResId = intent.getIntExtra(extra_track_types_res_id, 0);
					final String expandToFilename = intent
							.getStringExtra(extra_filename);
					// A missing filename extra is null, and "".equals(null) is false, so it counts
					// as provided. savePlaylist then rejects it with ERROR_SAVING.
					final boolean expandToFilenameProvided = (!"".equals(expandToFilename));
					// Save after expanding if it expanded properly
					final boolean saveAfterExpanding = (expandToFilenameProvided && intent.getBooleanExtra(
							extra_save_after_expanding, false));
					Playlist buffer = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						final Resources resources = getResources();
						if (resources != null) {
							// The expanded playlist keeps the original id and title.
							builder = new Playlist.PlaylistBuilder(
									playlist.id, playlist.title);
							if (builder != null) {
								final String[] filenames = resources
										.getStringArray(filesResId);
								final String[] titles = resources
										.getStringArray(titlesResId);
								final String[] descriptions = resources
										.getStringArray(descriptionsResId);
								final String[] trackTypes = resources
										.getStringArray(trackTypesResId);
								// Copy the remaining properties of the playlist
								builder.description = playlist.description;
								builder.author = playlist.author;
								builder.artwork = playlist.artwork;
								builder.category = playlist.category;
								// Add the tracks from the array resources
								buffer = builder
										.addTracks(filenames, titles, descriptions,
												trackTypes).build();
							}
						}
					}
					// The builder may have been cancelled while expanding
					if (builder != null && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (buffer != null) {
							// AudioService is handed the expanded playlist. It reaches others
							// through currentPlaylist and the broadcast.
							setStatus(PlaylistStatus.EXPANDED);
							// Tell AudioService that the playlist was expanded
							AudioService.onPlaylistExpanded(buffer);
							if (buffer != null) {
								// Keep the expanded playlist so an activity can
								// pick it up with getCurrentPlaylist() in case
								// the broadcast is missed
								final Intent expandedIntent = new Intent();
								expandedIntent
										.setAction(broadcast_buffered_playlist_expanded);
								expandedIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = buffer;
								expandedIntent
										.putExtra(
												extra_broadcast_buffered_playlist_id,
												buffer.id);
								broadcastManager.sendBroadcast(expandedIntent);
							}
							// The save runs after the expanded broadcast. A failed save leaves the
							// expansion in place and ends with status ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(buffer, expandToFilename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					// There is no current playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (action_save_playlist.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
						intent.getStringExtra(extra_filename));
			} else if (action_cancel_playlist_manager.equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Runs on the main thread before the intent is queued, so the flags reach a load or
			// expand already running. The intent still goes to super and is queued; onHandleIntent
			// ignores it.
			if (action_cancel_playlist_manager.equals(action)) {
				// The cancel action is handled here, before it is queued, so
				// it can stop a running load or expand
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				// With no start id, this stops the service regardless of other queued intents.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
