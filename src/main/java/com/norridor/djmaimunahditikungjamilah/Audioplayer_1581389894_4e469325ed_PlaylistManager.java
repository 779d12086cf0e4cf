/*
 * Loads, expands and saves one playlist at a time on an IntentService worker thread, and reports
 * each outcome as a local broadcast. The LOAD, EXPAND and SAVE branches of onHandleIntent hand
 * their results to each other through the static currentPlaylist. A successful load or expand
 * replaces it, and expand and save read it, so expanding or saving needs an earlier load or a call
 * to setCurrentPlaylist. Each phase is kept in status and also written to SharedPreferences, where
 * the static readers check it from any ContextWrapper. CANCEL is acted on in onStartCommand,
 * before the queue reaches it.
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

/** A Service that manages {@link Playlist}s: loads, expands and saves.
 *  IPC is accomplished using Intents and the LocalBroadcastManager.
 */
public class Audioplayer_1581389894_4e469325ed_PlaylistManager extends IntentService {
	private LocalBroadcastManager broadcastManager;
	/**
	 * Mirrors the last value given to setStatus; every error and not-loaded broadcast copies its
	 * name into the STATUS extra.
	 */
	private volatile PlaylistStatus status=PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never cleared, so once set, every later LOAD in this
	 * instance ends as CANCELLED_LOADING and every EXPAND as CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;
	/**
	 * These hold the loader or builder of the job in progress, so onStartCommand and onDestroy on
	 * the main thread can cancel it; volatile makes the worker's writes visible there.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Shared by every caller in the process: a successful load or expand replaces it, and EXPAND
	 * and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	
	public Audioplayer_1581389894_4e469325ed_PlaylistManager() {
		super("Audioplayer_1581389894_4e469325ed_PlaylistManager");
	}

	/**
	 * These helpers read the persisted status rather than the field, so any component can ask;
	 * they see UNKNOWN until a status has been stored.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper c) {
		final PlaylistStatus s=readStatus(c);
		return s==PlaylistStatus.LOADING || s==PlaylistStatus.EXPANDING; 
	}
	
	static boolean isExpanding(ContextWrapper c) {
		return readStatus(c)==PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper c) {
		final PlaylistStatus s=readStatus(c);
		return s==PlaylistStatus.SAVING || s==PlaylistStatus.EXPANDING; 
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist=playlist;
	}

	/** Builds an Intent that makes the PlaylistManager load the playlist with the given filename.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent("com.exampleapps.djmaimunahditikungjamilah.Audioplayer_1581389894_4e469325ed.PlaylistManager.action.LOAD",
				null, context, Audioplayer_1581389894_4e469325ed_PlaylistManager.class);
		intent.putExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME", filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a playlist loaded
		// through this intent is accepted however old it is.
		intent.putExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	public static String getPreferencesPrefix() {
		return "com.exampleapps.djmaimunahditikungjamilah.Audioplayer_1581389894_4e469325ed.PlaylistManager.";
	}
	
	@Override public void onCreate() {
		super.onCreate();
		// Must be set before any intent is handled, because every broadcast path uses it.
		broadcastManager=LocalBroadcastManager.getInstance(this);
	}
	
	@Override protected void onHandleIntent(Intent intent) {
		if (intent==null) return;
		final String action=intent.getAction();
		if ("com.exampleapps.djmaimunahditikungjamilah.Audioplayer_1581389894_4e469325ed.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename=intent.getStringExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME");
			// Without the extra the max age falls back to 86400000 ms, one day; createLoadIntent
			// always sends 0 instead.
			final long maxAgeMillisecs=intent.getLongExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.MAX_AGE_MILLISECS",
					86400000L);
			// A missing or empty filename stops before any loader is created; when the name is
			// null, the ERROR broadcast carries no FILENAME extra.
			if (filename==null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename,  null);
				return;
			}
			final Playlist playlist=loadPlaylist(filename, maxAgeMillisecs);
			// Cancellation is checked after loading returns and before the null test, so a
			// cancelled load never sends PLAYLIST_NOT_LOADED, even if it produced a playlist.
			if (cancelled || loader!=null && loader.isCancelled() || expander!=null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename,  null);
				return;
			}	
			// The status sent here is the one loadPlaylist set, such as NOT_FOUND, STALE or
			// ERROR_LOADING, so receivers can tell why nothing was loaded.
			if (playlist==null) {
				final Intent newIntent=new Intent();
				newIntent.setAction("com.exampleapps.djmaimunahditikungjamilah.Audioplayer_1581389894_4e469325ed.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				newIntent.addCategory(Intent.CATEGORY_DEFAULT);
				newIntent.putExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.STATUS", status.name());
				newIntent.putExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME", filename);
				broadcastManager.sendBroadcast(newIntent);
				return;
			}
			if (playlist!=null) {
				final Intent newIntent=new Intent();
				newIntent.setAction("com.exampleapps.djmaimunahditikungjamilah.Audioplayer_1581389894_4e469325ed.PlaylistManager.broadcast.PLAYLIST_LOADED");
				newIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Published before the broadcast, so receivers calling getCurrentPlaylist see the
				// new playlist; the status stays FRESH.
				currentPlaylist=playlist;
				newIntent.putExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME", filename);
				newIntent.putExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
				broadcastManager.sendBroadcast(newIntent);
			}
		} else if ("com.exampleapps.djmaimunahditikungjamilah.Audioplayer_1581389894_4e469325ed.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// This local shadows the static field; its id is kept in playlistId for the
			// cancellation and error broadcasts below.
			final Playlist currentPlaylist=getCurrentPlaylist();
			if (currentPlaylist==null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String playlistId=currentPlaylist.id;
			// Each id defaults to 0 and must name a string-array resource, because
			// Resources.getStringArray throws NotFoundException for an id that names none.
			final int filesResId=intent.getIntExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.FILES_RES_ID", 0);
			final int titlesResId=intent.getIntExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.TITLES_RES_ID", 0);
			final int descriptionsResId=intent.getIntExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			final int trackTypesResId=intent.getIntExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			final String filename=intent.getStringExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME");
			// A null filename still passes the emptiness test, so the flag follows the extra, and
			// the later save then ends in ERROR_SAVING.
			final boolean saveAfterExpanding=(!"".equals(filename) &&
					intent.getBooleanExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
			final Playlist expandedPlaylist;
			// This check sees only a CANCEL that came before building; one that arrives during
			// addTracks is caught through expander.isCancelled below.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, currentPlaylist.id);
				expandedPlaylist=null;
				return;
			} else if (currentPlaylist!=null) {
				final Resources resources=getResources();
				if (resources==null) {
					expandedPlaylist=null;
				} else {
					// The builder keeps the id and title and copies author, description, info and
					// artwork, so only the tracks come from the four parallel resource arrays.
					expander=new Playlist.PlaylistBuilder(currentPlaylist.id,currentPlaylist.title);
					if (expander==null) {
						expandedPlaylist=null;
					} else {
						final String [] files=resources.getStringArray(filesResId);
						final String [] titles=resources.getStringArray(titlesResId);
						final String [] descriptions=resources.getStringArray(descriptionsResId);
						final String [] trackTypes=resources.getStringArray(trackTypesResId);
						expander.author=currentPlaylist.author;
						expander.description=currentPlaylist.description;
						expander.info=currentPlaylist.info;
						expander.artwork=currentPlaylist.artwork;
						expandedPlaylist=expander.addTracks(files, titles, descriptions, trackTypes).build();
					}
				}
			} else {
				expandedPlaylist=null;
			}
			// Checked after build, so a cancel during building discards even a finished result.
			if (expander!=null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			if (expandedPlaylist!=null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService is notified before the broadcast is sent and before currentPlaylist
				// is replaced.
				AudioService.onPlaylistExpanded(expandedPlaylist);
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			if (expandedPlaylist!=null) {
				final Intent newIntent=new Intent();
				newIntent.setAction("com.exampleapps.djmaimunahditikungjamilah.Audioplayer_1581389894_4e469325ed.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				newIntent.addCategory(Intent.CATEGORY_DEFAULT);
				Audioplayer_1581389894_4e469325ed_PlaylistManager.currentPlaylist=expandedPlaylist;
				newIntent.putExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
				broadcastManager.sendBroadcast(newIntent);
			}
			// Saving starts only after PLAYLIST_EXPANDED is sent, and moves the status from
			// EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
			if (saveAfterExpanding) savePlaylist(expandedPlaylist, filename);			
		} else if ("com.exampleapps.djmaimunahditikungjamilah.Audioplayer_1581389894_4e469325ed.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final String filename=intent.getStringExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME");
			// Saves whatever currentPlaylist holds; a null playlist or filename ends in
			// ERROR_SAVING.
			savePlaylist(getCurrentPlaylist(), filename);			
		} else if ("com.exampleapps.djmaimunahditikungjamilah.Audioplayer_1581389894_4e469325ed.PlaylistManager.action.CANCEL".equals(action)) {
			// cancellation is handled in onStartCommand
		}
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread as each intent arrives, while onHandleIntent
		// handles queued intents one by one, so acting here reaches the running job. super still
		// queues the CANCEL intent, and onHandleIntent does nothing with it.
		if (intent!=null && "com.exampleapps.djmaimunahditikungjamilah.Audioplayer_1581389894_4e469325ed.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled=true;
			if (loader!=null) loader.state=Playlist.PlaylistLoader.LoadState.CANCELLED;
			if (expander!=null) expander.cancel();
			stopSelf();
		}	
		return super.onStartCommand(intent, flags, startId);
	}

	@Override public void onDestroy() {
		// A loader is left alone while the status is SAVING, so destroying the service does not
		// mark a save as cancelled; only pending or running work is cancelled.
		if (status!=PlaylistStatus.SAVING 
			&& loader!=null && (loader.isPending() || loader.isRunning())) {
			loader.state=Playlist.PlaylistLoader.LoadState.CANCELLED;
		}	
		if (expander!=null && (expander.isPending() || expander.isRunning())) expander.cancel();
		super.onDestroy();
	}

	/**
	 * STATUS is always sent; FILENAME and PLAYLIST_ID are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent newIntent=new Intent();
		newIntent.setAction("com.exampleapps.djmaimunahditikungjamilah.Audioplayer_1581389894_4e469325ed.PlaylistManager.broadcast.ERROR");
		newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		newIntent.putExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.STATUS", status.name());
		if (filename!=null) newIntent.putExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME", filename);
		if (playlistId!=null) newIntent.putExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcastManager.sendBroadcast(newIntent);
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist==null || filename==null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;			
		}
		setStatus(PlaylistStatus.SAVING);
		// The save loader replaces any earlier one in the field, which makes it the one that
		// CANCEL and onDestroy reach.
		loader=new Playlist.PlaylistLoader(playlist);
		if (loader==null) return;
		try {
			// Only an IOException is turned into ERROR_SAVING; any other exception leaves the
			// status at SAVING.
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,null);
			return;			
		}
	}

	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		loader=new Playlist.PlaylistLoader();
		if (loader==null) return null;
		try {
			// now is taken before loading, so load time does not add to the age. Example: with a
			// max age of 86400000 and a timestamp 90000000 ms before now, the age exceeds the max
			// and the result is STALE. A timestamp after now gives a negative age, which is also
			// STALE, and a max age of 0 skips the test.
			final long now=System.currentTimeMillis();
			loader.load(this, filename);
			// A cancelled load returns null without changing the status; the caller then reports
			// CANCELLED_LOADING.
			if (loader.isCancelled()) return null;
			if (loader.hasFailed()) { setStatus(PlaylistStatus.ERROR_LOADING); return null; }
			final long age=now-loader.timestamp;
			if (maxAgeMillisecs>0 && (age<0 || age>maxAgeMillisecs)) { 
				setStatus(PlaylistStatus.STALE); 
				return null;
			} else { //the document is fresh
				final Playlist playlist=loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// The status is already FRESH when AudioService is told, and this happens before
				// onHandleIntent publishes the playlist and broadcasts.
				AudioService.onPlaylistLoaded(playlist);
				return playlist;
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
			return null;
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent newIntent=new Intent();
		newIntent.setAction("com.exampleapps.djmaimunahditikungjamilah.Audioplayer_1581389894_4e469325ed.PlaylistManager.broadcast.PLAYLIST_SAVED");
		newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		newIntent.putExtra("com.exampleapps.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(newIntent);
	}

	//---------------- STATUS HANDLING ----------------------//

	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus val=PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs=c.getSharedPreferences(
				"com.exampleapps.djmaimunahditikungjamilah.Audioplayer_1581389894_4e469325ed.PlaylistManager",
				Context.MODE_PRIVATE);
		if (sharedPrefs!=null && sharedPrefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException unless the stored text is a constant name;
			// only saveStatus writes this key, and it stores enum names.
			val=PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return val;
	}

	private void setStatus(PlaylistStatus val) {
		// The field and the persisted copy are updated together; broadcastError reads the field,
		// so setStatus must come before it.
		status=val;
		saveStatus("STATUS", val);		
	}

	private void saveStatus(String key, PlaylistStatus val) {
		SharedPreferences sharedPrefs=getSharedPreferences(
				"com.exampleapps.djmaimunahditikungjamilah.Audioplayer_1581389894_4e469325ed.PlaylistManager",
				Context.MODE_PRIVATE);
		if (sharedPrefs!=null) {
			SharedPreferences.Editor prefsEditor=sharedPrefs.edit();
			if (prefsEditor!=null) {
				prefsEditor.putString(key, val.name());
				// commit writes synchronously, so readStatus sees the new phase as soon as
				// setStatus returns.
				prefsEditor.commit();
			}
		}
	}
}
