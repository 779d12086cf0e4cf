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
 * Load, expand and save playlists on a background thread.
 */
public class Audioplayer_1580877187_36ba9bdb04_PlaylistManager extends IntentService {
	
	/**
	 * Action used to load a playlist onto the device.
	 * 	Required extras: FILENAME, MAX_AGE_MILLISECS
	 */
	private static final String ACTION_LOAD = 
		"com.norridor.djmaimunahditikungjamilah.Audioplayer_1580877187_36ba9bdb04.PlaylistManager.action.LOAD";
	
	/**
	 * Action used to save the current playlist onto the device.
	 * 	Required extras: FILENAME
	 */
	private static final String ACTION_SAVE = 
		"com.norridor.djmaimunahditikungjamilah.Audioplayer_1580877187_36ba9bdb04.PlaylistManager.action.SAVE";
	
	/**
	 * Action used to expand the current Playlist object.
	 * 	Required extras: FILES_RES_ID, TITLES_RES_ID, DESCRIPTIONS_RES_ID, TRACK_TYPES_RES_ID, 
	 * 	SAVE_AFTER_EXPANDING, FILENAME
	 */
	private static final String ACTION_EXPAND = 
		"com.norridor.djmaimunahditikungjamilah.Audioplayer_1580877187_36ba9bdb04.PlaylistManager.action.EXPAND";
	
	/**
	 * Action used to cancel the current save, load or expansion.
	 */
	private static final String ACTION_CANCEL = 
		"com.norridor.djmaimunahditikungjamilah.Audioplayer_1580877187_36ba9bdb04.PlaylistManager.action.CANCEL";
	
	/**
	 * Extra: file name of the playlist to load or save.
	 */
	private static final String EXTRA_FILENAME = 
		"com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME";
	
	/**
	 * Extra: max age, in milliseconds, that a loaded playlist can be before it's 
	 * considered stale. A value of 0 disables the check.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = 
		"com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * Extra: resource ID of the file names that the app will expand.
	 */
	private static final String EXTRA_FILES_RES_ID = 
		"com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.FILES_RES_ID";
	
	/**
	 * Extra: resource ID of track titles.
	 */
	private static final String EXTRA_TITLES_RES_ID = 
		"com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.TITLES_RES_ID";
	
	/**
	 * Extra: resource ID of track descriptions.
	 */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = 
		"com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	/**
	 * Extra: resource ID of track types.
	 */
	private static final String EXTRA_TRACK_TYPES_RES_ID = 
		"com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * Extra: flag indicating whether to save the playlist once it has been expanded.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = 
		"com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Filter indicating a playlist was loaded in response to a "LOAD" and PlaylistManager 
	 * was able to fully construct a Playlist object that represents the fully loaded playlist. 
	 * Extras include FILENAME and PLAYLIST_ID.
	 */
	static final String ACTION_PLAYLIST_LOADED = 
			"com.norridor.djmaimunahditikungjamilah.Audioplayer_1580877187_36ba9bdb04.PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	/**
	 * Filter indicating that a playlist was not loaded in response to a "LOAD" but 
	 * PlaylistManager ran, so there's a Status attached. Extras include STATUS and FILENAME.
	 */
	private static final String ACTION_PLAYLIST_NOT_LOADED = 
			"com.norridor.djmaimunahditikungjamilah.Audioplayer_1580877187_36ba9bdb04.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	/**
	 * Filter indicating a playlist was saved. Extras include FILENAME.
	 */
	private static final String ACTION_PLAYLIST_SAVED = 
			"com.norridor.djmaimunahditikungjamilah.Audioplayer_1580877187_36ba9bdb04.PlaylistManager.broadcast.PLAYLIST_SAVED";
		
	/**
	 * Filter indicating a playlist was expanded in response to an "EXPAND" and 
	 * PlaylistManager was able to fully construct a Playlist object that represents 
	 * the expanded playlist.
	 */
	private static final String ACTION_PLAYLIST_EXPANDED = 
		"com.norridor.djmaimunahditikungjamilah.Audioplayer_1580877187_36ba9bdb04.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * Filter indicating a load, save or expansion failed or was cancelled. 
	 * Extras include STATUS and, when known, FILENAME and PLAYLIST_ID.
	 */
	private static final String ACTION_ERROR = 
			"com.norridor.djmaimunahditikungjamilah.Audioplayer_1580877187_36ba9bdb04.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra: status of the manager when the broadcast was sent.
	 */
	private static final String EXTRA_STATUS = 
		"com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.STATUS";
	
	private static final String EXTRA_PLAYLIST_ID = 
		"com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.PLAYLIST_ID";
	
	private static final String PREFS = 
		"com.norridor.djmaimunahditikungjamilah.Audioplayer_1580877187_36ba9bdb04.PlaylistManager";
	
	private static final String STATUS = "STATUS";
	
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	private volatile boolean cancelled;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it outlives the service instance and is shared by every caller in the process.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * CANCEL is acted on here, on the main thread, because a queued intent would only reach
	 * onHandleIntent after the running load, save or expansion had finished.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String intentAction = intent.getAction();
			if (intentAction != null && ACTION_CANCEL.equals(intentAction)) {
				// Nothing shown resets this flag, so once set it stays true for this service
				// instance.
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
		// The CANCEL intent is still queued; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * IntentService runs every queued intent on one worker thread, in arrival order, under this
	 * name.
	 */
	public Audioplayer_1580877187_36ba9bdb04_PlaylistManager() {
		super(Audioplayer_1580877187_36ba9bdb04_PlaylistManager.class.getSimpleName());
		
	}
	
	/**
     * Create an intent to load a playlist.
     */
	static Intent newLoadIntent(Context packageContext, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, packageContext, Audioplayer_1580877187_36ba9bdb04_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 turns the staleness check off; the one-day default in onHandleIntent (86400000 ms = 24
		// * 60 * 60 * 1000) applies only when this extra is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null when the playlist is stale, missing, unreadable or the loader stops early;
	 * every path except a cancelled stop first records a status saying why.
	 */
	private Playlist loadPlaylist(String filename, long timeout) {
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			try {
				// The time is taken before loading, so the age is measured against the moment
				// loading began.
				long time = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.hasFailed()) this.setStatus(PlaylistStatus.ERROR_LOADING);
				if (loader.hasFailed() || loader.isCancelled()) {
					return playlist;
				}
				// Example: with a timeout of 86400000 and timestamp two days before, the age is
				// 172800000 and the playlist counts as stale. A negative age (timestamp later than
				// the start time) is stale as well.
				long age = (time - loader.timestamp);
				if (timeout > 0) {
					// Treat the playlist as stale if it is older than the requested maximum age
					if (!(age >= 0 && age <= timeout)) {
						this.setStatus(PlaylistStatus.STALE);
						return playlist;
					}
				}
				playlist = loader.getPlaylist(this);
				this.setStatus(PlaylistStatus.FRESH);
				// AudioService is told before onHandleIntent assigns currentPlaylist.
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException e) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads the persisted status, so it works without a running service. valueOf throws if the
	 * stored name is not a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = wrapper.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(STATUS)) {
			String name = preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			playlistStatus = PlaylistStatus.valueOf(name);
		}
		return playlistStatus;
	}
	
	public static String getPrefix() {
		return PREFS + ".";
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
			return;
		}
		this.setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			this.setStatus(PlaylistStatus.SAVED);
			this.broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}
	
	/**
	 * commit writes synchronously, so once this returns, readStatus in any component sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS, status);
	}
	
	private void broadcastSaved(String filename) {
		Intent intentFilter = new Intent();
		intentFilter.setAction(ACTION_PLAYLIST_SAVED);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		intentFilter.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intentFilter);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (preferences == null) {
			return;
		}
		SharedPreferences.Editor editor = preferences.edit();
		if (editor == null) {
			return;
		}
		editor.putString(key, status.name());
		editor.commit();
	}
	
	/**
	 * EXTRA_STATUS is taken from the current status, so setStatus must be called before this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intentFilter = new Intent();
		intentFilter.setAction(ACTION_ERROR);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		intentFilter.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intentFilter.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intentFilter.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intentFilter);
	}
	
	static boolean isExpanding(ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus playlistStatus = readStatus(wrapper);
		return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus playlistStatus = readStatus(wrapper);
		return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader is never cancelled while the status is SAVING, so a save in progress is left to
		// finish.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing filename is checked before loading; it ends with ERROR_LOADING rather
				// than NOT_FOUND.
				final long millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				if (filename == null || "".equals(filename)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
					return;
				}
				
				Playlist loaded = loadPlaylist(filename, millisecs);
				// Cancellation takes precedence over NOT_LOADED.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
					this.broadcastError(filename, null);
					return;
				}
				if (loaded == null) {
					// status still holds the reason set by loadPlaylist.
					Intent intentFilter = new Intent();
					intentFilter.setAction(ACTION_PLAYLIST_NOT_LOADED);
					intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
					intentFilter.putExtra(EXTRA_STATUS, status.name());
					intentFilter.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(intentFilter);
					return;
				}
	            if (loaded != null) {
	            	Intent intentFilter = new Intent();
					intentFilter.setAction(ACTION_PLAYLIST_LOADED);
					intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	            	currentPlaylist = loaded;
	            	intentFilter.putExtra(EXTRA_FILENAME, filename);
	            	intentFilter.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
					broadcastManager.sendBroadcast(intentFilter);
	            }
			} else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				if (currentPlaylist == null) {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
					return;
				}
				// The ID is kept so that error broadcasts after expansion still carry it.
				String id = currentPlaylist.id;
				Playlist expanded = null;
				// All four IDs are required; 0 is not a valid resource ID, and getStringArray
				// throws on it.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off. A null filename keeps the flag, and
				// savePlaylist then reports ERROR_SAVING.
				final boolean save = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				if (cancelled) {
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, currentPlaylist.id);
					return;
				} else if (currentPlaylist != null) {
					Resources resources = this.getResources();
					if (resources != null) {
						expander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);
						if (expander != null) {
							String files[] = resources.getStringArray(filesResId);
							String titles[] = resources.getStringArray(titlesResId);
							String descriptions[] = resources.getStringArray(descriptionsResId);
							String trackTypes[] = resources.getStringArray(trackTypesResId);
							
							// The expanded playlist takes these settings from the current one, not
							// from resources.
							expander.folder = currentPlaylist.folder;
							expander.trackType = currentPlaylist.trackType;
							expander.description = currentPlaylist.description;
							expander.sortOrder = currentPlaylist.sortOrder;
							expanded = expander.addTracks(files, titles, descriptions, trackTypes)
									.build();
						}
					}
				}
				
				if (expander != null && expander.isCancelled()) {
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, id);
					return;
				}
				if (expanded == null) {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, id);
					return;
				}
				setStatus(PlaylistStatus.EXPANDED);
	            // This receives the expanded playlist; currentPlaylist is
	            // replaced only below.
	            AudioService.onPlaylistExpanded(expanded);
	            if (expanded != null) {
	            	Intent intentFilter = new Intent();
	            	intentFilter.setAction(ACTION_PLAYLIST_EXPANDED);
	            	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	            	currentPlaylist = expanded;
	            	intentFilter.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
					broadcastManager.sendBroadcast(intentFilter);
	            }
				// Saving happens only after the EXPANDED broadcast has gone out, so a save failure
				// follows a successful expansion.
				if (save) {
					this.savePlaylist(expanded, filename);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again, or ERROR_SAVING when the playlist or filename is
				// missing.
				this.setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

}
