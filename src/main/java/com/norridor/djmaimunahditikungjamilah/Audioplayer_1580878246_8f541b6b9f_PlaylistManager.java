/*
 * An Android IntentService that loads, expands and saves playlists on its worker thread and
 * reports each outcome as a local broadcast. onHandleIntent picks the work by intent action. LOAD
 * reads a file through Playlist.PlaylistLoader and checks its age. EXPAND builds a new Playlist
 * from the current one plus four string-array resources. SAVE writes the current playlist to a
 * file. Progress is kept in the volatile status field and copied to SharedPreferences, so the
 * static readStatus helpers can query it from other components, while the loaded or expanded
 * playlist lives in a static field. CANCEL is handled in onStartCommand, which sets flags the
 * worker checks between steps.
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

public class Audioplayer_1580878246_8f541b6b9f_PlaylistManager extends android.app.IntentService {

	/**
	 * SharedPreferences file that holds the STATUS key written by setStatus and read by
	 * readStatus; getPreferencesName returns this name with a dot appended.
	 */
	private static final String PREF_FILENAME = "com.norridor.djmaimunahditikungjamilah.Audioplayer_1580878246_8f541b6b9f.PlaylistManager";

	/**
	 * Broadcast actions sent through LocalBroadcastManager, each with CATEGORY_DEFAULT; depending
	 * on the action they carry EXTRA_STATUS, EXTRA_FILENAME and/or EXTRA_PLAYLIST_ID.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.norridor.djmaimunahditikungjamilah.Audioplayer_1580878246_8f541b6b9f.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.norridor.djmaimunahditikungjamilah.Audioplayer_1580878246_8f541b6b9f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = "com.norridor.djmaimunahditikungjamilah.Audioplayer_1580878246_8f541b6b9f.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.norridor.djmaimunahditikungjamilah.Audioplayer_1580878246_8f541b6b9f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.norridor.djmaimunahditikungjamilah.Audioplayer_1580878246_8f541b6b9f.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Extra keys shared by request intents and broadcasts; the four *_RES_ID extras name
	 * string-array resources and are read only by EXPAND.
	 */
	public static final String EXTRA_FILENAME = "com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_FILES_RES_ID = "com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_STATUS = "com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * A value of 0 or below turns the age check off in loadPlaylist; if the extra is absent,
	 * DEFAULT_MAX_AGE_MILLISECS applies.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String PREF_STATUS_NAME = "STATUS";//PlaylistStatus
	/**
	 * One day: 1000 * 60 * 60 * 24 = 86,400,000 ms.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60 * 60 * 24;
	private static final String ACTION_LOAD = "com.norridor.djmaimunahditikungjamilah.Audioplayer_1580878246_8f541b6b9f.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.norridor.djmaimunahditikungjamilah.Audioplayer_1580878246_8f541b6b9f.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.norridor.djmaimunahditikungjamilah.Audioplayer_1580878246_8f541b6b9f.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.norridor.djmaimunahditikungjamilah.Audioplayer_1580878246_8f541b6b9f.PlaylistManager.action.CANCEL";
	private static final String BROADCAST_CATEGORY = Intent.CATEGORY_DEFAULT;

	/**
	 * Static, so the playlist outlives this service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist across the process.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread writes it while onDestroy and onStartCommand read it on
	 * the main thread; each new instance starts at UNKNOWN until the first setStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Replaced for each load and each save, so a cancel or onDestroy reaches whichever loader was
	 * created last.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Set only by a CANCEL intent and never cleared, so once set, every later LOAD or EXPAND
	 * handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audioplayer_1580878246_8f541b6b9f_PlaylistManager(){super("Audioplayer_1580878246_8f541b6b9f_PlaylistManager");}
	/**
	 * Builds an explicit LOAD intent for this service; the max age of 0 makes loadPlaylist skip
	 * the age check.
	 */
	static Intent createLoadIntent(Context context, 
			String filename){
    	
		Intent intent = new Intent(Audioplayer_1580878246_8f541b6b9f_PlaylistManager.ACTION_LOAD, null, 
				context, Audioplayer_1580878246_8f541b6b9f_PlaylistManager.class);
		intent.putExtra(Audioplayer_1580878246_8f541b6b9f_PlaylistManager.EXTRA_FILENAME, 
				filename);
		
		//Load regardless of the file's age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
    }
	public static String getPreferencesName(){
		return PREF_FILENAME + ".";
	}
	/**
	 * Returns UNKNOWN when no STATUS key is stored; the value is stored as an enum name(), so
	 * valueOf maps it back to the same constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context){
		
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(Audioplayer_1580878246_8f541b6b9f_PlaylistManager.PREF_FILENAME,
				Context.MODE_PRIVATE);
		if(sp != null && sp.contains(PREF_STATUS_NAME)){
			
			status = PlaylistStatus.valueOf(sp.getString(PREF_STATUS_NAME, 
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
    }
    static boolean isExpanding(ContextWrapper context){
    	
    	return Audioplayer_1580878246_8f541b6b9f_PlaylistManager.readStatus(
    			context) == PlaylistStatus.EXPANDING;
    }
    /**
     * EXPANDING counts in both this check and isSavingOrExpanding, because an expand can end in a
     * save.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context){
    	
    	PlaylistStatus status = Audioplayer_1580878246_8f541b6b9f_PlaylistManager.readStatus(context);
    	return status == PlaylistStatus.LOADING || 
    			status == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper context){
    	
    	PlaylistStatus status = Audioplayer_1580878246_8f541b6b9f_PlaylistManager.readStatus(context);
    	return status == PlaylistStatus.SAVING || 
    			status == PlaylistStatus.EXPANDING;
    }
    /**
     * Keeps the in-memory field and the preference in step; commit() writes synchronously, so
     * readStatus in another component sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status){
    	
    	this.status = status;
    	this.saveStatusPref(Audioplayer_1580878246_8f541b6b9f_PlaylistManager.PREF_STATUS_NAME, this.status);
    }
    private void saveStatusPref(String name, PlaylistStatus status){
		
    	SharedPreferences sp = this.getSharedPreferences(Audioplayer_1580878246_8f541b6b9f_PlaylistManager.PREF_FILENAME,
				Context.MODE_PRIVATE);
		if(sp != null){
			SharedPreferences.Editor editor = sp.edit();
			if(editor != null){
				editor.putString(name, status.name());
				editor.commit();
			}
		}
    }
    static Playlist getCurrentPlaylist(){return Audioplayer_1580878246_8f541b6b9f_PlaylistManager.currentPlaylist;}
    static void setCurrentPlaylist(Playlist playlist){
    	
    	Audioplayer_1580878246_8f541b6b9f_PlaylistManager.currentPlaylist = playlist;
    }
	@Override
	public void onCreate() {
		super.onCreate();
		// Must exist before onHandleIntent runs, since every outcome is sent through it.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	/**
	 * Cancels a pending or running loader unless the service is SAVING, since savePlaylist also
	 * uses the loader field for writing. A pending or running expander is cancelled in every case.
	 */
	@Override
	public void onDestroy(){
		
		if(this.status != PlaylistStatus.SAVING){
			
			if(this.loader != null){
				if(this.loader.isPending() || this.loader.isRunning()){
					
					this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
			}
		}
		if(this.expander != null){
			if(this.expander.isPending() || this.expander.isRunning()){
				
				this.expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Runs on the IntentService worker thread, one intent at a time in arrival order.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		Playlist playlist = null;
		if(intent != null){
			
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action)){
				
				// LOADING is set before the extras are read, so isLoadingOrExpanding reports true
				// for the whole load.
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				//Maximum age (in milliseconds) of a saved playlist file.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
						DEFAULT_MAX_AGE_MILLISECS);
				
				// A null or empty filename is reported as ERROR_LOADING with an error broadcast.
				if(filename != null && !"".equals(filename)){
					playlist = this.loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation is checked only after the load returns. If the cancelled flag,
					// the loader or the expander is cancelled, the result is CANCELLED_LOADING
					// even when a playlist was read. By then loadPlaylist may already have passed
					// it to AudioService.
					if(!this.cancelled && ((this.loader == null || !this.loader.isCancelled())) &&
							(this.expander == null || !this.expander.isCancelled())){
						
						if(playlist != null){
							
							this.setCurrentPlaylist(playlist);
							Intent broadIntent = new Intent();
							broadIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadIntent.addCategory(BROADCAST_CATEGORY);
							broadIntent.putExtra(EXTRA_FILENAME, filename);
							broadIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							this.broadcastManager.sendBroadcast(broadIntent);
						}else{
							
							Intent broadIntent = new Intent();
							broadIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadIntent.addCategory(BROADCAST_CATEGORY);
							broadIntent.putExtra(EXTRA_STATUS, this.status.name());
							broadIntent.putExtra(EXTRA_FILENAME, filename);
							this.broadcastManager.sendBroadcast(broadIntent);
						}
					}else{
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					}
				}else{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
				
			}else if(ACTION_EXPAND.equals(action)){
				
				// EXPAND needs a current playlist; without one it ends as ERROR_EXPANDING with an
				// error broadcast that has no filename or playlist ID.
				this.setStatus(PlaylistStatus.EXPANDING);
				final Playlist oldPlaylist = Audioplayer_1580878246_8f541b6b9f_PlaylistManager.getCurrentPlaylist();
				if(oldPlaylist != null){
					
					final String playlistId = oldPlaylist.id;
					// All four resource IDs must be supplied; the default 0 is not a valid
					// resource ID, so getStringArray would throw Resources.NotFoundException.
					final int fileArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titleArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typeArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					//Don't save after expanding if there is no filename.
					final boolean save = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel that arrives before building starts ends the expand here, with
					// nothing built.
					if(this.cancelled){
						
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, oldPlaylist.id);
						return;
						
					}else if(oldPlaylist != null){
						
						final Resources resources = this.getResources();
						if(resources != null){
							
							this.expander = new Playlist.PlaylistBuilder(oldPlaylist.id, oldPlaylist.title);
							if(this.expander != null){
								final String[] fileArray = resources.getStringArray(fileArrayResId);
								final String[] titleArray = resources.getStringArray(titleArrayResId);
								final String[] descriptionArray = resources.getStringArray(descriptionArrayResId);
								final String[] typeArray = resources.getStringArray(typeArrayResId);
								
								//Copy these fields from the current playlist.
								this.expander.description = oldPlaylist.description;
								this.expander.author = oldPlaylist.author;
								this.expander.artwork = oldPlaylist.artwork; 
								this.expander.copyright = oldPlaylist.copyright;
								playlist = this.expander.addTracks(fileArray, titleArray, descriptionArray, typeArray).build();
							}
						}
					}
					// A cancel during the build takes precedence over any playlist the build
					// returned.
					if(this.expander != null && this.expander.isCancelled()){
						
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
						
					}else if(playlist != null){
						// On success the order is: set EXPANDED, notify AudioService, replace the
						// current playlist and broadcast its ID, then optionally save. The save
						// moves status on to SAVING, then SAVED or ERROR_SAVING.
						this.setStatus(PlaylistStatus.EXPANDED);
						
						// AudioService gets the expanded playlist, before the current one is replaced
						// below.
						AudioService.onPlaylistExpanded(playlist);
						if(playlist != null){
							
							//Set only the current playlist and broadcast the ID.
							Intent broadIntent = new Intent();
							broadIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadIntent.addCategory(BROADCAST_CATEGORY);
							this.setCurrentPlaylist(playlist);
							broadIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							this.broadcastManager.sendBroadcast(broadIntent);
						}
						if(save){
							
							this.savePlaylist(playlist, filename);
						}
					}else{
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlistId);
						
					}
				}else{
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			}else if(ACTION_SAVE.equals(action)){
				
				// SAVE writes the static current playlist; a null playlist or a null or empty
				// filename ends as ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				Playlist currentPlaylist = Audioplayer_1580878246_8f541b6b9f_PlaylistManager.getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				this.savePlaylist(currentPlaylist, filename);
				
			}else if(ACTION_CANCEL.equals(action)){
				
				//Cancelling is handled in onStartCommand.
			}
		}
	}
	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while a long
	 * load or expand is still running on the worker.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(intent != null){
			
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)){
				
				this.cancelled = true;
				if(this.loader != null){
					
					this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if(this.expander != null){
						
					this.expander.cancel();
				}
				// stopSelf() ends the service, and onDestroy then repeats the cancel on any
				// pending or running loader and expander, skipping the loader while SAVING.
				this.stopSelf();
			}
		}
		// The superclass queues every intent, CANCEL included, for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Returns null when the load is cancelled, fails, is stale or throws. Status is set to FRESH,
	 * STALE, NOT_FOUND or ERROR_LOADING, or stays LOADING on a cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs){
		
		Playlist playlist = null;
		// Holds only a status raised by an exception; it is applied after the try block so it
		// overrides what the try had set.
		PlaylistStatus status = null;
		this.loader = new Playlist.PlaylistLoader();
		if(this.loader != null){
			
			try{
				
				// The time is read before the load, so age is measured from when the request
				// started.
				final long currentTimeMilliSecs = System.currentTimeMillis();
				this.loader.load(this, filename);
				// A failed load sets ERROR_LOADING, and the condition below then skips the
				// timestamp and the playlist.
				if(this.loader.hasFailed()) this.setStatus(PlaylistStatus.ERROR_LOADING);
				if(!this.loader.isCancelled() &&
						!this.loader.hasFailed()){
					
					final long updateDate = this.loader.timestamp;
					// A max age of 0 or below, as createLoadIntent sends, accepts the file
					// whatever its timestamp.
					if(maxAgeMilliSecs <=0){
					
						playlist = this.loader.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the playlist here, before onHandleIntent
						// checks for cancellation or stores it as current.
						AudioService.onPlaylistLoaded(playlist);
						
					}else{
						
						final long ageMilliSecs = currentTimeMilliSecs - updateDate;
						
						// Negative age means timestamp is in the future and is treated as stale.
						// Example: max 86,400,000, saved 25 h ago gives age 90,000,000, so STALE
						// and null is returned.
						if(ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs){
							
							this.setStatus(PlaylistStatus.STALE);
						}else{
							// Example: with max 86,400,000, a file saved one hour ago gives age
							// 3,600,000, so it is FRESH and returned.
							playlist = this.loader.getPlaylist(this);
							this.setStatus(PlaylistStatus.FRESH);
							AudioService.onPlaylistLoaded(playlist);
						}
					}
				}
			}catch (FileNotFoundException e) {
				status = PlaylistStatus.NOT_FOUND;
			}catch (IOException e) {
				e.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
			}
			if(status != null){
				
				this.setStatus(status);
			}
		}
		return playlist;
	}
	/**
	 * Wraps the playlist in a new loader and writes it. SAVED leads to a saved broadcast, while
	 * invalid input or an IOException leads to ERROR_SAVING and an error broadcast with the
	 * filename.
	 */
	private void savePlaylist(Playlist playlist, 
			String filename){
		
		boolean error = false;
		if(playlist != null &&
				filename != null && !"".equals(filename)){
			
			this.setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so a later CANCEL sets this save loader's state, while
			// onDestroy leaves it alone because the status is SAVING.
			this.loader = new Playlist.PlaylistLoader(playlist);
			if(this.loader != null){
				
				try{
					this.loader.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					this.broadcastPlaylistSaved(filename);
				}catch (IOException e) {
					e.printStackTrace();
					error = true;
				}
			}
		}else{
			error = true;
		}
		if(error){
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}
    private void broadcastPlaylistSaved(String filename){
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(BROADCAST_CATEGORY);
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(intent);
	}
	/**
	 * Sends the current status name, so callers set the failure status before calling this; the
	 * filename and playlist ID are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId){
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(BROADCAST_CATEGORY);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		
		if(filename != null){
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null){
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.broadcastManager.sendBroadcast(intent);
	}
}
