/*
 * Runs playlist jobs (load, expand from resource arrays, save) one at a time on the IntentService
 * worker thread and reports each outcome as a local broadcast. Every step records a PlaylistStatus
 * both in a field and in SharedPreferences, so readStatus and the is* helpers can query progress
 * from other components without a service instance. A successful load or expand replaces the
 * static currentPlaylist. Expand and save work from that playlist, so one of those, or
 * setCurrentPlaylist, must come first. Cancel is caught in onStartCommand on the main thread and
 * reaches the running job through volatile fields that the worker reads.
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
public class Audioplayer_1580875207_000ea5113e_PlaylistManager extends IntentService {
	/**
	 * All action strings share this prefix. PREFS_NAME is derived from it by dropping the trailing
	 * dot, so changing it also moves the stored status to a different preferences file.
	 */
	private static final String ACTION_PREFIX = "com.example.audioplayer.Audioplayer_1580875207_000ea5113e.PlaylistManager.";

	private static final String ACTION_LOAD = ACTION_PREFIX+"action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX+"action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX+"action.CANCEL";
	private static final String ACTION_SAVE = ACTION_PREFIX+"action.SAVE";

	private static final String EXTRA_PREFIX = "com.example.audioplayer.PlaylistManager.";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX+"extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX+"extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX+"extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX+"extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX+"extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX+"extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX+"extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS = EXTRA_PREFIX+"extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX+"extra.PLAYLIST_ID";

	private static final String BROADCAST_PREFIX = "com.example.audioplayer.Audioplayer_1580875207_000ea5113e.PlaylistManager.broadcast.";

	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX+"PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX+"PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX+"PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX+"PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX+"ERROR";

	/**
	 * Last value passed to setStatus. It is volatile because onDestroy reads it on the main thread
	 * while the worker writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private static final String PLAYLIST_STATUS = "STATUS"; 
	private static final String PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length()-1);

	/**
	 * These fields hold the loader and builder of the current job so that a cancel on the main
	 * thread can reach them. Each load, save or expand replaces them.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistBuilder playlistExpander;

	/**
	 * Static, so it outlives each service instance. It holds the result of the last successful
	 * load or expand and is the input to both expand and save.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Only the cancel branch of onStartCommand sets this, and no code here resets it. Once set,
	 * later load or expand intents on the same instance report a cancelled status.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	/**
	 * The current status name travels with the error, so receivers can tell which stage failed.
	 * The filename and id extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		//send back status info
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * The field is updated first, then the preferences. commit writes synchronously, so the stored
	 * status is in place before any broadcast that follows.
	 */
	private void setStatus(PlaylistStatus status) {
	   	this.status = status;
	   	saveStatus(PLAYLIST_STATUS, status);
	}

	/**
	 * Returns null when the playlist is stale, missing or unreadable, and sets the matching
	 * status. If the loader reports failed, ERROR_LOADING is set; if cancelled, no status is set
	 * and null is returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		this.playlistStore = new Playlist.PlaylistLoader();
		if (this.playlistStore != null) {
			try {
				// The time is taken before load, so the time spent reading the file does not count
				// toward the playlist's age.
				long now = System.currentTimeMillis();
				this.playlistStore.load(this, filename);
				if (this.playlistStore.hasFailed()) this.setStatus(PlaylistStatus.ERROR_LOADING);
				if (!this.playlistStore.isCancelled() && !this.playlistStore.hasFailed()) {
					// A negative age means timestamp is in the future; it is treated as stale.
					// maxAgeMillis of 0 or less turns the check off. Example: max age 86400000 (24
					// h), file written 25 h ago gives 90000000, so STALE.
					long ageMillis = now - this.playlistStore.timestamp;
					//check age of playlist and mark it stale if it is older than maximum permitted age
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						//maximum age exceeded
						setStatus(PlaylistStatus.STALE);
                       return playlist;
					}
					// FRESH is set only after getPlaylist returns. AudioService is notified here,
					// before onHandleIntent sends the loaded broadcast.
					playlist = this.playlistStore.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}				
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet. The stored string goes through valueOf, so
	 * it must be the name of a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PLAYLIST_STATUS)) {
				retVal = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
		}
		return retVal;
	}

	private void saveStatus(String name, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(name, status.name());
				prefsEditor.commit();			
			}
		}
	}	

	/**
	 * Requires a non-null playlist and a non-empty filename. Otherwise control falls through to
	 * the ERROR_SAVING path and an error broadcast. On success the method returns early after
	 * SAVED and the saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			//change status to SAVING
			setStatus(PlaylistStatus.SAVING);
			//save the playlist so that it can be loaded in future 
			this.playlistStore = new Playlist.PlaylistLoader(playlist);
			if (this.playlistStore == null) {
				return;
			} else {
				try {
					this.playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		//error occurred if control reached here
		//inform listeners of the error
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename,null);
	}

	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		//send file name back to main thread
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * A max age of 0 turns off the staleness check, so a load started from this intent accepts a
	 * file of any age. Without this extra, onHandleIntent would apply its 24 h default.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent retVal = new Intent(ACTION_LOAD, null, context, Audioplayer_1580875207_000ea5113e_PlaylistManager.class);
		retVal.putExtra(EXTRA_FILENAME, filename);
		retVal.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return retVal;
	}

	public Audioplayer_1580875207_000ea5113e_PlaylistManager() {
		super("Audioplayer_1580875207_000ea5113e_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
	        if (ACTION_CANCEL.equals(action)) {
	        	//notify thread to cancel
	        	this.cancelled = true;
	        	if (this.playlistStore != null) {
	        	    this.playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
	        	}
	       	    	       	
	        	if (this.playlistExpander != null) {
					this.playlistExpander.cancel();
	        	}
	        	//stop this service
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
				// LOADING is stored before the filename is checked, so isLoadingOrExpanding
				// reports true for the whole load.
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 86400000 ms is 24 h. It applies only when the intent carries no max-age extra.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked before the result, so a cancel wins even when
					// loadPlaylist returned a playlist.
					if (this.cancelled || (this.playlistStore != null && this.playlistStore.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,null);
					} else if (playlist != null) {
						if (playlist != null) {
	                	    final Intent broadcastIntent = new Intent();
	                		broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
	                		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                		// The static reference is set before the broadcast, so a receiver that
	                		// calls getCurrentPlaylist gets the newly loaded playlist.
	                		currentPlaylist = playlist; //keep reference to working playlist
	                		//send file name and playlist id back to main thread
	                		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	                		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	                		broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
                	    // A null playlist with no cancel lands here. The status extra carries the
                	    // reason set by loadPlaylist, such as STALE, NOT_FOUND or ERROR_LOADING.
                	    final Intent broadcastIntent = new Intent();
                		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                		//send back status info
                		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                		broadcastManager.sendBroadcast(broadcastIntent);
					}
                } else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				// Expand reads currentPlaylist. If nothing was loaded or set, this ends in
				// ERROR_EXPANDING with neither a filename nor an id in the broadcast.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.id;
					// Each of the four ids defaults to 0 when absent, and each must name a
					// string-array resource for getStringArray to succeed.
					int audioResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off. A null filename still allows it, and
					// savePlaylist then takes its error path with ERROR_SAVING.
					boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
	                if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlist.id);
						return;
	                } else if (playlist != null) {
						Resources resources = getResources();
						//expand playlist
						if (resources != null) {
							this.playlistExpander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
							if (this.playlistExpander != null) {
								String[] audioFiles = resources.getStringArray(audioResId);
								String[] audioTitles = resources.getStringArray(titlesResId);
								String[] audioDescriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Play order, shuffle, repeat and autoplay are copied from the
								// source playlist. Id and title were already passed to the
								// builder's constructor, so the expanded playlist keeps all of
								// them.
								this.playlistExpander.playOrder = playlist.playOrder;
								this.playlistExpander.shuffleMode = playlist.shuffleMode;
								this.playlistExpander.repeatMode = playlist.repeatMode;
								this.playlistExpander.autoPlay = playlist.autoPlay;
								expandedPlaylist = this.playlistExpander.addTracks(audioFiles, audioTitles, audioDescriptions, trackTypes).build();
							}
						}
	                }
	                // A cancel from the main thread can reach the builder during addTracks or
	                // build. Checking after build reports that case as CANCELLED_EXPANDING instead
	                // of EXPANDED.
	                if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistId);
						return;
					}
					if (expandedPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                		// AudioService gets the expanded playlist before the broadcast goes out
                		// and before currentPlaylist is replaced.
                		AudioService.onPlaylistExpanded(expandedPlaylist);
                		if (expandedPlaylist != null) {
	                	    final Intent broadcastIntent2 = new Intent();
	                		broadcastIntent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
	                		broadcastIntent2.addCategory(Intent.CATEGORY_DEFAULT);
	                		currentPlaylist = expandedPlaylist; //keep reference to working playlist 	               		
	                		//send back the id of the expanded playlist
	                		broadcastIntent2.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
	                		broadcastManager.sendBroadcast(broadcastIntent2);
                		}
                        // The save runs afterwards on the same worker thread, moving the status
                        // from EXPANDED through SAVING to SAVED or ERROR_SAVING.
                        if (saveAfterExpand) {
        					savePlaylist(expandedPlaylist, filename);
                		}
                	} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,playlistId);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again itself. With a null currentPlaylist or an empty
				// filename, the status ends as ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				//service(thread) destroyed via stopSelf() from onStartCommand()
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the persisted status, not the field. A value written by an earlier run
	 * stays visible until a later setStatus overwrites it.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING; 
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING; 
	}

	/**
	 * Lets callers supply the playlist that a later expand or save will use, without loading a
	 * file.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onDestroy() {
		//cancel unfinished loading or expanding unless saving
		if (this.status != PlaylistStatus.SAVING && this.playlistStore != null && (this.playlistStore.isPending() || this.playlistStore.isRunning())) {
			this.playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
           	
		}
		if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
			this.playlistExpander.cancel();
	    }
		super.onDestroy();
	}

	/**
	 * Exposes the prefix that the action names, and by derivation the preferences file name, are
	 * built on.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
