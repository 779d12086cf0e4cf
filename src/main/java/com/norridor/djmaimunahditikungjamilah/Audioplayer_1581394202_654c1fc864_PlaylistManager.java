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
 * A service that gets instructions (as intents) on how to load, save, and expand a playlist. Does its work on a separate
 * thread (inside {@link #onHandleIntent(Intent)}), so that it doesn't interfere with the UI thread. */
public class Audioplayer_1581394202_654c1fc864_PlaylistManager extends IntentService {
	/** The name of the shared preferences file to read and write. Add ".xml" to get the name of the actual file on the device. */
	private static final String PREFS_NAME = "com.example.audioplayer.Audioplayer_1581394202_654c1fc864.PlaylistManager";

	/** The prefix of the actions of {@code PlaylistManager} intents and broadcasts. */
	public static String getPrefsPrefix() 		{return "com.example.audioplayer.Audioplayer_1581394202_654c1fc864.PlaylistManager.";}

	// INTENT ACTIONS/CATEGORIES/TYPES /////////////////////////////////////////////
	/** The "action" for intents that instruct this {@code PlaylistManager} to load a playlist. */
	private static  final String INTENT_ACTION_LOAD 					= getPrefsPrefix()+ "action.LOAD";
	/** The "action" for intents that instruct this {@code PlaylistManager} to expand a playlist. */
	private static final String INTENT_ACTION_EXPAND 					= getPrefsPrefix()+ "action.EXPAND";
	/** The "action" for intents that instruct this {@code PlaylistManager} to save a playlist. */
	private static final String INTENT_ACTION_SAVE 					= getPrefsPrefix()+ "action.SAVE";
	/** The "action" for intents that instruct this {@code PlaylistManager} to cancel a playlist that is either loading via {@code INTENT_ACTION_LOAD}
	 * or expanding via {@code INTENT_ACTION_EXPAND}. */
	private static final String INTENT_ACTION_CANCEL 					= getPrefsPrefix()+ "action.CANCEL";

	// BROADCAST

	/** The "action" for broadcasts sent by this {@code PlaylistManager} when a playlist has been loaded.  */
	private static final String BROADCAST_ACTION_PLAYLIST_LOADED 				= getPrefsPrefix()+ "broadcast.PLAYLIST_LOADED";

	/** The "action" for broadcasts sent by this {@code PlaylistManager} when a playlist could not be loaded.  */
	private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED 			= getPrefsPrefix()+ "broadcast.PLAYLIST_NOT_LOADED";

	/** The "action" for broadcasts sent by this {@code PlaylistManager} when its playlist has been saved.  */
	private static final String BROADCAST_ACTION_PLAYLIST_SAVED 				= getPrefsPrefix()+ "broadcast.PLAYLIST_SAVED";

	/** The "action" for broadcasts sent by this {@code PlaylistManager} when its playlist has been expanded.  */
	private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED 			= getPrefsPrefix()+ "broadcast.PLAYLIST_EXPANDED";

	/** The "action" for broadcasts sent by this {@code PlaylistManager} when an error (such as saving with no playlist
	 * or with no filename, or a failed or cancelled operation) has occurred.  */
	private static final String BROADCAST_ACTION_ERROR 						= getPrefsPrefix()+ "broadcast.ERROR";

	// EXTRAS ///////////////////////////
	/** The prefix of the names of all extras. */
	private static final String EXTRA_PREFIX = "com.example.audioplayer.PlaylistManager.extra.";

	/** The names of extras expected to be attached to the intents that instruct this {@code PlaylistManager} to load or save a
	 * playlist. */
	private static final String EXTRA_FILENAME 					= EXTRA_PREFIX+ "FILENAME";

	/** The name of the extra that should be used to pass the maximum age (in milliseconds) to use to determine whether
	 * a saved playlist should be considered "stale". A value of 0 will accept any age; the default value is 24 hours. */
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	/** The default maximum age of a saved playlist: 24 hours. */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 60 * 60 * 1000;

	/** Names of the extras holding the resource IDs of the string arrays used to expand a playlist. */
	private static final String EXTRA_FILES_RES_ID 				= EXTRA_PREFIX+ "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID 				= EXTRA_PREFIX+ "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID 			= EXTRA_PREFIX+ "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID 			= EXTRA_PREFIX+ "TRACK_TYPES_RES_ID";

	/** The name of the extra telling whether an expanded playlist should be saved to the file given in {@link #EXTRA_FILENAME}. */
	private static final String EXTRA_SAVE_AFTER_EXPANDING 		= EXTRA_PREFIX+ "SAVE_AFTER_EXPANDING";

	// EXTRAS THAT ARE ATTACHED TO INTENT BROADCASTS

	/** The name of the extra used to pass the {@link #status} value of this {@code PlaylistManager}. */
	private static final String EXTRA_STATUS 					= EXTRA_PREFIX+ "STATUS";

	/** The name of the extra holding the ID of the affected playlist. */
	private static final String EXTRA_PLAYLIST_ID 				= EXTRA_PREFIX+ "PLAYLIST_ID";

	/** Preference name that stores this {@code PlaylistManager}'s status in the shared preferences. */
	private static final String PREFS_STATUS = "STATUS";


	
	/** Used to broadcast local intents. */
	private LocalBroadcastManager localBroadcastManager;


	/** The status of this {@code PlaylistManager}. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** The most recently loaded playlist. */
	private static Playlist currentPlaylist;

	/** Responsible for loading the playlist in {@link #loadPlaylist(String, long)} and saving it in {@link #savePlaylist(Playlist, String)}. */
	private volatile Playlist.PlaylistLoader loader;

	/** Responsible for expanding the current playlist when an {@link #INTENT_ACTION_EXPAND} intent is handled. */
	private volatile Playlist.PlaylistBuilder expander;

	/** Has this service been cancelled? */
	private volatile boolean cancelled;

	/** Creates a new {@code PlaylistManager} object. */
	public Audioplayer_1581394202_654c1fc864_PlaylistManager() 		{super("Audioplayer_1581394202_654c1fc864_PlaylistManager");}

	/** Creates an intent that can be sent to a {@code PlaylistManager} to load a playlist. */
	static Intent createLoadIntent(final Context context, final String fileName) {
		// The explicit component means only this service receives the intent, whatever other
		// receivers declare the same action.
		final Intent intent = new Intent(INTENT_ACTION_LOAD, null, context, Audioplayer_1581394202_654c1fc864_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, fileName);

		// When loading a playlist via this intent, set its "max age" to 0 (which has the meaning "load for any age, however old").
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	Tries to load the playlist file with the specified filename. Returns the loaded playlist, or {@code null} if
	it could not be loaded or is older than {@code maxAgeMillis}.
	**/
	private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
		// Replacing the field lets a CANCEL in onStartCommand or onDestroy reach the loader that
		// is currently working.
		this.loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}

		Playlist playlist = null;
		try {
			// Store the time when the loading started so that if the playlist file was loaded, this can
			// be used to check whether it's stale.
			long startTimeMillis = System.currentTimeMillis();

			loader.load(this, fileName);  
			// A failed load sets ERROR_LOADING. A cancelled one sets no status here, so the
			// LOADING status set by onHandleIntent stays and null is returned.
			if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
			if (!loader.isCancelled() && !loader.hasFailed()) {
				// The age is measured from when loading started, so time spent reading the file
				// does not count against the limit.
				long ageMillis = startTimeMillis - loader.timestamp;
				// A maxAgeMillis of 0 or less accepts any age. With a limit, a save time in the
				// future (negative age) also counts as stale. Example: limit 86,400,000 (24 h),
				// saved 90,000,000 ms earlier, gives STALE and null.
				if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
					// Too old
					setStatus(PlaylistStatus.STALE);		
				} else {
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told before onHandleIntent makes this the current playlist
					// and broadcasts PLAYLIST_LOADED.
					AudioService.onPlaylistLoaded(playlist);			
				}
			}
		} catch (final FileNotFoundException e) {
			// This catch must stay before the IOException one, because FileNotFoundException is a
			// subclass and would otherwise be reported as ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (final IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}
	
	/**
	Reads the last status stored in the shared preferences. Note that this is not necessarily the status of <em>this</em> {@code PlaylistManager}. */
	static PlaylistStatus readStatus(final ContextWrapper servicesPlaylistManager) {
		// If no status has ever been stored, the result is UNKNOWN.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = servicesPlaylistManager.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(PREFS_STATUS)) {
			final String statusName = prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
			// The stored name must match a PlaylistStatus constant, or valueOf throws
			// IllegalArgumentException.
			result = PlaylistStatus.valueOf(statusName);
		}

		return result;
	}

	/**
	Sets the playlist that is being operated on by this {@code PlaylistManager}. This is the playlist that would be saved to a
	file on an {@link #INTENT_ACTION_SAVE} intent, that would be expanded on an {@link #INTENT_ACTION_EXPAND} intent, and which
	would be returned by {@link #getCurrentPlaylist()}.
	**/

	static void setCurrentPlaylist(final Playlist playlist) 		{currentPlaylist = playlist;}


	/**
	Saves the specified playlist to the specified filename. */
	private void savePlaylist(final Playlist playlist, final String fileName) 			{
		// Nothing is written when the playlist is null or the name is null or empty. The error
		// broadcast carries ERROR_SAVING.
		if ((playlist == null) || (fileName == null) || ("".equals(fileName))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);			
			return;
		} else {
			setStatus(PlaylistStatus.SAVING);
		}

		// Stored in the field so onDestroy can see it. onDestroy leaves the loader alone while the
		// status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);							
			}
		}
	}




	/**
	Updates the status of this {@code PlaylistManager}.
	**/
	private void setStatus(final PlaylistStatus newStatus) {
		// Both the field and the preferences are updated, so readStatus in other components sees
		// the same value as this instance.
		this.status = newStatus;
		storeStatus(PREFS_STATUS, newStatus);
	}

	/**
	Broadcasts via {@link #localBroadcastManager} that the playlist has been saved to the file with the specified name. */
	private void broadcastPlaylistSaved(final String fileName) {

		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, fileName);
		localBroadcastManager.sendBroadcast(broadcast);	
	}

	/**
	Saves the status for this {@code PlaylistManager} to shared preferences. */
	private void storeStatus(final String name, final PlaylistStatus status) {

		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// Store the new status value
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(name, status.name());
				// commit() writes synchronously on this worker thread, so the status is stored
				// before any broadcast that follows it.
				editor.commit();
			}
		}
	}

	/**
	Broadcasts via {@link #localBroadcastManager} that an error occurred while performing one of this {@code PlaylistManager}'s operations.
	The broadcast includes the filename and the playlist ID of the affected playlist, if available.
	 */
	private void broadcastError(final String filename, final String playlistID) {

		// Broadcast the error
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ACTION_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status goes into the broadcast, so callers must call setStatus before
		// broadcastError.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);			
		}
		if (playlistID != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);			
		}
		localBroadcastManager.sendBroadcast(broadcast);	
	}

	/**
	Returns the current playlist that is being operated on by this {@code PlaylistManager}. Normally, this should be the playlist
	loaded on an {@link #INTENT_ACTION_LOAD} intent or provided via {@link #setCurrentPlaylist(Playlist)}, though if the playlist
	is expanded, the current playlist is replaced by the expanded playlist.
	**/
	static Playlist getCurrentPlaylist() 		{return currentPlaylist;}

	
	/** 
	checks whether the service is currently expanding a playlist.  */
	static boolean isExpanding(final ContextWrapper servicesPlaylistManager) { 
		return readStatus(servicesPlaylistManager) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(final ContextWrapper servicesPlaylistManager) {
		final PlaylistStatus status = readStatus(servicesPlaylistManager);
		// EXPANDING counts as loading as well.
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper servicesPlaylistManager) {
		final PlaylistStatus status = readStatus(servicesPlaylistManager);
		// EXPANDING also counts here, so it is reported by both isLoading and isSavingOrExpanding.
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	// SERVICE CALL BACKS //////////////////////////////////////////////////
	@Override
	public void onCreate() {
		super.onCreate();

		// Create the local broadcast manager so that the playlist manager service can easily communicate its status to other components within the app
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
	
	}

	@Override
	public void onDestroy() {

		// A save in progress is left to finish. Only a load is cancelled on destroy.
		if (status != PlaylistStatus.SAVING) {
			// Cancel the loader if it's busy (this is ok because we aren't saving the playlist)
			if ((loader != null) && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}

		// Cancel the expander if it's busy
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	Does the hard work that occurs in a separate thread (this method will be called by this {@code PlaylistManager}, which extends {@code IntentService}). 	**/
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();

			if (INTENT_ACTION_LOAD.equals(action)) {
				// Set first so readStatus and isLoading report LOADING for the whole load,
				// including the early-exit path.
				setStatus(PlaylistStatus.LOADING);

				// Get the filename from the intent
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);			
				// If the extra is absent, the 24-hour default applies. createLoadIntent always
				// passes 0.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if ((fileName == null) || ("".equals(fileName))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);			
					return;
				} 

				// Do the actual work
				final Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);			



				// Don't broadcast the result if the service, the loader or the expander was cancelled
				if (!cancelled && ((loader == null) || (!loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled()))) {
					// A null result covers STALE, NOT_FOUND, ERROR_LOADING and a failed load
					// alike. The EXTRA_STATUS in the NOT_LOADED broadcast tells them apart. Only a
					// successful, uncancelled load replaces the current playlist.
					if (loadedPlaylist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(loadedPlaylist);
						broadcast.putExtra(EXTRA_FILENAME, fileName);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
						localBroadcastManager.sendBroadcast(broadcast);	
					} else {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, fileName);							
						localBroadcastManager.sendBroadcast(broadcast);	
					}
				} else {
					// This overwrites any status loadPlaylist set, such as FRESH, so receivers see
					// only the cancellation.
					setStatus(PlaylistStatus.CANCELLED_LOADING);				
					broadcastError(fileName, null);								
				}
				
			} else if (INTENT_ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expanding needs a current playlist from an earlier load or from
				// setCurrentPlaylist.
				final Playlist oldPlaylist = getCurrentPlaylist();
				if (oldPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// The ID is kept separately so the error broadcasts below can name the old
				// playlist even when no expander was created.
				final String oldPlaylistID = oldPlaylist.id;

				// Get the extras
				final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String saveFileName = intent.getStringExtra(EXTRA_FILENAME);
				// A null file name passes this test, and savePlaylist then reports ERROR_SAVING
				// for it.
				final boolean saveAfterExpanding =  (!"".equals(saveFileName)) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				Playlist expandedPlaylist = null;

				// The flag is set by onStartCommand on the main thread and stays true for this
				// instance, so any later expand is refused here.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);				
					broadcastError(null, oldPlaylist.id);
					return;

				} else if (oldPlaylist != null) {
					final Resources res = getResources(); 
					if (res != null) {

						// Do the actual work here
						this.expander = new Playlist.PlaylistBuilder(oldPlaylist.id, oldPlaylist.title);							
						if (expander != null) {
							// Get the files, titles, descriptions, and track types and pass them to the expander
							final String[] files = res.getStringArray(filesResID);
							final String[] titles = res.getStringArray(titlesResID);
							final String[] descriptions = res.getStringArray(descResID);
							final String[] trackTypes = res.getStringArray(trackTypesResID);

							// The old playlist's mode, flags, options and state are carried over
							// to the expander before expand() runs.
							expander.mode = oldPlaylist.mode;
							expander.flags = oldPlaylist.flags;
							expander.options = oldPlaylist.options;
							expander.state = oldPlaylist.state;

							// The expansion runs synchronously on this worker thread. A CANCEL
							// arriving meanwhile calls expander.cancel() from the main thread.
							expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}	
				}
				
				// The expander was cancelled while it was working
				if ((expander != null) && (expander.isCancelled())) {
					// Cancellation is checked first, so a result produced by a cancelled expander
					// is discarded even when it is not null.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);				
					broadcastError(null, oldPlaylistID);	

				} else if (expandedPlaylist != null) { 
					setStatus(PlaylistStatus.EXPANDED);			

					// AudioService receives the expanded playlist, before setCurrentPlaylist
					// makes it current.
					AudioService.onPlaylistExpanded(expandedPlaylist);

					// Broadcast the expanded playlist
					if (expandedPlaylist != null) {
						final Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(expandedPlaylist);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						localBroadcastManager.sendBroadcast(broadcast);	
					}

					// Save expanded playlist
					if (saveAfterExpanding) {
						// The save runs after the EXPANDED broadcast, so the status then moves on
						// to SAVING and then SAVED or ERROR_SAVING.
						savePlaylist(expandedPlaylist, saveFileName);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);				
					broadcastError(null, oldPlaylistID);								
				}

			} else if (INTENT_ACTION_SAVE.equals(action)) {
				// savePlaylist checks its arguments and sets the status again. A missing playlist
				// or file name ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));

			} else if (INTENT_ACTION_CANCEL.equals(action)) {
				// Cancellation handled in onStartCommand()
			}
		}
	}

	/**
	Called each time this {@code PlaylistManager} is started with {@code Context.startService()} (which is how
	{@code IntentService} objects such as {@code PlaylistManager} are started). Performs cancellation checks before
	the actual work starts. */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startID) {

		// This runs on the main thread when the intent arrives, not when it is dequeued, so a
		// CANCEL can interrupt the intent already being handled. The CANCEL intent is still
		// queued, and onHandleIntent ignores it.
		if ((intent != null) && (INTENT_ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;

			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}

			// Stopping the service leads to onDestroy, which cancels any loader or expander still
			// running.
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startID);
	}
}
