/*
 * Loads, expands and saves a playlist on the IntentService worker thread, handling one queued
 * intent at a time. onHandleIntent dispatches on the intent action, and each step records its
 * progress through setStatus both in the volatile status field and in SharedPreferences, where
 * readStatus and the is… helpers read it. Results leave as local broadcasts for loaded, not
 * loaded, expanded, saved or error, tagged with a filename, playlist id or status. A loaded or
 * expanded playlist is kept in the static currentPlaylist, which EXPAND and SAVE read, so a LOAD
 * or setCurrentPlaylist must come first. CANCEL is acted on in onStartCommand, which flags the
 * running loader and builder.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.norridor.djmaimunahditikungjamilah.Playlist.PlaylistBuilder;
import com.norridor.djmaimunahditikungjamilah.Playlist.PlaylistLoader;
import com.norridor.djmaimunahditikungjamilah.Playlist.PlaylistLoader.LoadState;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class Audioplayer_Service_PlaylistManager extends IntentService {
	private static final String PREFIX = "com.example.djmaimunahditikungjamilah.Audioplayer_1580879431_f4414ceadb.PlaylistManager.";
	private static final String PREFS_NAME = "com.example.djmaimunahditikungjamilah.Audioplayer_1580879431_f4414ceadb.PlaylistManager";
	/**
	 * Extra keys use this prefix, while actions and broadcasts use PREFIX, so senders must build
	 * each key from the matching constant.
	 */
	private static final String EXTRA_PREFIX = "com.example.djmaimunahditikungjamilah.PlaylistManager.";
	private static final String STATUS_KEY = "STATUS";
	private static final String EXTRA_KEY_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	private static final String ACTION_PLAYLIST_SAVED = PREFIX
			+ "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_LOADED = PREFIX
			+ "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_ERROR = PREFIX + "broadcast.ERROR";
	private static final String EXTRA_KEY_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_KEY_FILES_RES_ID = EXTRA_PREFIX
			+ "extra.FILES_RES_ID";
	private static final String EXTRA_KEY_TITLES_RES_ID = EXTRA_PREFIX
			+ "extra.TITLES_RES_ID";
	private static final String EXTRA_KEY_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_KEY_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_KEY_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_KEY_PLAYLIST_ID = EXTRA_PREFIX
			+ "extra.PLAYLIST_ID";
	private static final String EXTRA_KEY_STATUS = EXTRA_PREFIX + "extra.STATUS";
	/**
	 * Volatile because onStartCommand and onDestroy read these fields on the main thread while
	 * onHandleIntent writes them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistLoader loader;
	private volatile PlaylistBuilder builder;
	/**
	 * Set by a CANCEL intent; nothing in this class clears it, so it holds for the rest of this
	 * service instance's life.
	 */
	private volatile boolean cancelled;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * A max age of 0 makes loadPlaylist accept the saved playlist whatever its timestamp; without
	 * the extra, onHandleIntent would default to one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context,
				Audioplayer_Service_PlaylistManager.class);
		i.putExtra(EXTRA_KEY_FILENAME, filename);
		i.putExtra(EXTRA_KEY_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	public Audioplayer_Service_PlaylistManager() {
		super("Audioplayer_1580879431_f4414ceadb_PlaylistManager");
	}

	/**
	 * Runs on the main thread for every start, so CANCEL takes effect even while onHandleIntent is
	 * busy with an earlier intent. The intent still goes to super, which queues it for
	 * onHandleIntent, where CANCEL does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = LoadState.CANCELLED;
			}
			if (builder != null) {
				builder.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns null when the header read is cancelled or failed, when the file is missing or
	 * unreadable, or when the playlist is too old. Each case except cancel leaves its
	 * own status.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		// Stored in the field so onStartCommand and onDestroy can cancel this particular load.
		loader = new PlaylistLoader();
		if (loader != null) {
			try {
				long checkTime = System.currentTimeMillis();
				loader.load(this, filename);
				// A failed read sets ERROR_LOADING here, and the next test then skips the age
				// check, so null is returned.
				if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (loader.isCancelled() || loader.hasFailed()) {
					// loading was cancelled or failed
				} else {
					long loadAge = checkTime - loader.timestamp;
					// A maxAge of 0 or less accepts any age. Otherwise the timestamp must not lie
					// ahead of checkTime and must be at most maxAge old: with maxAge 86400000 (one
					// day), a playlist saved 90000000 ms before checkTime gives loadAge 90000000
					// and becomes STALE.
					if (maxAge <= 0 || (loadAge >= 0 && loadAge <= maxAge)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist before the LOADED broadcast is sent
						// in onHandleIntent.
						AudioService.onPlaylistLoaded(playlist);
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
		return playlist;
	}

	/**
	 * Returns UNKNOWN when no status was ever stored; valueOf throws IllegalArgumentException if
	 * the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY)) {
			String statusString = prefs.getString(STATUS_KEY,
					PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusString);
		}
		return status;
	}

	public static String getPrefix() {
		return PREFIX;
	}

	/**
	 * Static, so the playlist stays available to EXPAND and SAVE intents handled later in the same
	 * process.
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_Service_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * A null playlist or a null or empty filename reports ERROR_SAVING and broadcasts an error
	 * without a playlist id. Otherwise the playlist is written through a new loader: success
	 * broadcasts SAVED with the filename, and an IOException reports ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Assigned to the field, but onDestroy leaves it running while status is SAVING.
			loader = new PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * commit blocks the worker thread until the status is written, so pollers using readStatus see
	 * it once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(STATUS_KEY, status);
	}

	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_KEY_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The broadcast carries the current status name, so callers set the status before calling
	 * this; filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_KEY_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_KEY_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_KEY_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	private static Playlist currentPlaylist;

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses broadcastManager, so it must be set here before any intent
		// is handled.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Cancels a loader or builder that is still pending or running when the service is destroyed,
	 * but leaves the loader alone while status is SAVING so the write can finish.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isPending() || loader.isRunning())) {
			loader.state = LoadState.CANCELLED;
		}
		if (builder != null && (builder.isPending() || builder.isRunning())) {
			builder.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_KEY_FILENAME);
				// Without this extra, a saved playlist older than one day counts as STALE.
				long maxAge = intent.getLongExtra(EXTRA_KEY_MAX_AGE_MILLISECS,
						TimeUnit.DAYS.toMillis(1));
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after the load because onStartCommand may set these flags while
					// loadPlaylist runs; a cancellation wins even when a playlist was returned.
					if (cancelled
							|| (loader != null && loader.isCancelled())
							|| (builder != null && builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(ACTION_PLAYLIST_LOADED);
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast so receivers can fetch it through
							// getCurrentPlaylist.
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_KEY_FILENAME,
									filename);
							broadcastIntent.putExtra(EXTRA_KEY_PLAYLIST_ID,
									playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries STALE, NOT_FOUND or ERROR_LOADING, also when the header read
						// reported failure.
						broadcastIntent.putExtra(EXTRA_KEY_STATUS,
								status.name());
						broadcastIntent.putExtra(EXTRA_KEY_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND needs a playlist from an earlier LOAD or setCurrentPlaylist; without one
				// it reports ERROR_EXPANDING.
				Playlist origPlaylist = getCurrentPlaylist();
				if (origPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String origId = origPlaylist.id;
					// Each resource id extra must be supplied, since the default 0 makes
					// getStringArray throw Resources.NotFoundException.
					int filesResId = intent.getIntExtra(
							EXTRA_KEY_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(
							EXTRA_KEY_TITLES_RES_ID, 0);
					int descriptionsResId = intent
							.getIntExtra(EXTRA_KEY_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_KEY_TRACK_TYPES_RES_ID, 0);
					String filename = intent
							.getStringExtra(EXTRA_KEY_FILENAME);
					// The flag alone is not enough: an empty filename suppresses the save. A null
					// filename passes this test and then fails in savePlaylist with ERROR_SAVING.
					boolean saveAfter = !"".equals(filename)
							&& intent.getBooleanExtra(
									EXTRA_KEY_SAVE_AFTER_EXPANDING, false);
					Playlist playlist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, origPlaylist.id);
						return;
					} else if (origPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The builder keeps the original id and title and takes over its
							// redirect, load mode, upnp and extras settings, so the expanded
							// playlist replaces the original under the same id.
							builder = new PlaylistBuilder(
									origPlaylist.id,
									origPlaylist.title);
							if (builder != null) {
								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResId);
								builder.resolveRedirects = origPlaylist.resolveRedirects;

								builder.loadMode = origPlaylist.loadMode;
								builder.upnp = origPlaylist.upnp;
								builder.extras = origPlaylist.extras;

								playlist = builder.addTracks(files, titles,
										descriptions, trackTypes).build();
							}
						}
					}
					if (builder != null && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, origId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(ACTION_PLAYLIST_EXPANDED);
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_KEY_PLAYLIST_ID,
									playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// savePlaylist then sets SAVING and SAVED or ERROR_SAVING, replacing
						// EXPANDED as the stored status.
						if (saveAfter) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, origId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds; when it is null, savePlaylist reports
				// ERROR_SAVING.
				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_KEY_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}

		}
	}
}
