/*
 * Loads, expands and saves a playlist as an IntentService, handling one queued request at a time
 * on its worker thread and reporting each outcome through local broadcasts. onHandleIntent
 * dispatches on the intent action. Load reads a named file through a Playlist.PlaylistLoader and
 * rejects it when it is older than a maximum age. Expand builds a new playlist from the current
 * one plus four string-array resources, and save writes the current playlist to a file. Every step
 * records a PlaylistStatus both in a volatile field and in private SharedPreferences, so other
 * components can poll progress with readStatus, while the last loaded or expanded playlist sits in
 * a static field that the expand and save actions read.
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

public class Audioplayer_1581405897_23bf8ef9ce_PlaylistManager
    extends IntentService
{
  /**
   * Every action and broadcast name below is built from this prefix, so receivers must match the
   * full strings through these constants.
   */
  public static String getActionPrefix() { return "com.norridor.djmaimunahditikungjamilah.Audioplayer_1581405897_23bf8ef9ce.PlaylistManager."; }
  public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
  public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
  public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
  public static final String ACTION_LOAD = getActionPrefix()  + "action.LOAD";
  public static final String ACTION_EXPAND = getActionPrefix()  + "action.EXPAND";
  public static final String ACTION_SAVE = getActionPrefix()  + "action.SAVE";
  public static final String ACTION_CANCEL = getActionPrefix()  + "action.CANCEL";
  /**
   * Extra keys use a shorter prefix than the action names, so they cannot be rebuilt from
   * getActionPrefix.
   */
  public static final String EXTRA_STATUS = "com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.STATUS";
  public static final String EXTRA_MAX_AGE_MILLISECS = "com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.MAX_AGE_MILLISECS";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  public static final String EXTRA_FILES_RES_ID = "com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = "com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = "com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  public static final String EXTRA_FILENAME = "com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.FILENAME";
  public static final String EXTRA_PLAYLIST_ID = "com.norridor.djmaimunahditikungjamilah.PlaylistManager.extra.PLAYLIST_ID";
  /**
   * Name of the private SharedPreferences file that holds the status; putStatus and readStatus
   * must both use it to see the same value.
   */
  public static final String EXTRAS_PREF = "com.norridor.djmaimunahditikungjamilah.Audioplayer_1581405897_23bf8ef9ce.PlaylistManager";
  public static final String STATUS_PREF = "STATUS";

  /**
   * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms, used when a load intent carries no max-age
   * extra.
   */
  public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, so a load started with this
   * intent accepts a file however old its timestamp is.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581405897_23bf8ef9ce_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * These fields are volatile because onStartCommand and onDestroy run on the main thread while
   * onHandleIntent runs on the worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile Playlist.PlaylistBuilder playlistExpander;
  /**
   * Set only in onStartCommand and never cleared here, so once a cancel arrives every later
   * request handled by this instance reports a cancelled status.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;

  public Audioplayer_1581405897_23bf8ef9ce_PlaylistManager() {
    super(Audioplayer_1581405897_23bf8ef9ce_PlaylistManager.class.getSimpleName());

  }

  /**
   * Carries the current status name so receivers can tell which step failed; a null filename or id
   * is left out of the intent rather than sent as null.
   */
  private void broadcastError(String playlistFilename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if(playlistFilename != null) intent.putExtra(EXTRA_FILENAME, playlistFilename);
    if(playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistSaved(String playlistFilename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, playlistFilename);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Returns the playlist, or null with the reason already stored in status (ERROR_LOADING, STALE
   * or NOT_FOUND). On cancellation it returns null without changing the status and leaves
   * reporting to onHandleIntent. The loader is kept in a field so onStartCommand can cancel it
   * mid-load.
   */
  private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs)
  {
    playlistLoader = new Playlist.PlaylistLoader();

    if(null == playlistLoader) return null;

    try
    {
      // The clock is read before loading, so the age does not include the time the load itself
      // takes.
      long nowMillisecs = System.currentTimeMillis();
      playlistLoader.load(this, playlistFilename); // will always load the playlist whether or not stale or not.

      // give up if the loader was cancelled or failed
      if(playlistLoader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
      if(playlistLoader.isCancelled() || playlistLoader.hasFailed()) return null;

      long ageMillisecs = nowMillisecs - playlistLoader.timestamp;

      // A max age of 0 or less skips the check. For example, with a max of 86,400,000 and a
      // timestamp 90,000,000 ms before now, the age exceeds the max and the result is STALE. A
      // negative age means the timestamp is in the future, and that is treated as stale too.
      if(maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs))
      {
        setStatus(PlaylistStatus.STALE);
        return null;
      }

      // FRESH is recorded before the playlist is handed to the audio service and returned.
      Playlist playlist = playlistLoader.getPlaylist(this);
      setStatus(PlaylistStatus.FRESH);

      // pass the loaded playlist to the audio service
      AudioService.onPlaylistLoaded(playlist);

      return playlist;
    }
    catch (FileNotFoundException e)
    {
      // FileNotFoundException is a subclass of IOException, so this catch must come first for a
      // missing file to be reported as NOT_FOUND rather than ERROR_LOADING.
      setStatus(PlaylistStatus.NOT_FOUND);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return null;
  }

  /**
   * The field feeds the status extra of broadcasts in this process, and the preference copy is
   * what readStatus returns to other callers.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    putStatus(STATUS_PREF, status);
  }

  /**
   * Returns UNKNOWN when no entry exists yet. A stored name that is not a PlaylistStatus constant
   * makes Enum.valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN; // If no preference entry then playlist manager has never run yet.

    SharedPreferences prefs = contextWrapper.getSharedPreferences(EXTRAS_PREF, Context.MODE_PRIVATE);
    if(null != prefs && prefs.contains(STATUS_PREF))
    {
      String statusName = prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name());
      status = PlaylistStatus.valueOf(statusName);
    }

    return status;
  }

  /**
   * The value set by the loaded and expanded broadcasts; the expand and save actions read it as
   * their input.
   */
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist currentPlist) {
    currentPlaylist = currentPlist;
  }

  /**
   * These helpers read the stored preference, not the instance field, so callers outside the
   * service see the last status written.
   */
  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  private void putStatus(String key, PlaylistStatus value)
  {
    // commit writes synchronously, so the stored status is in place before the broadcast that
    // follows it is sent.
    SharedPreferences prefs = getSharedPreferences(EXTRAS_PREF, Context.MODE_PRIVATE);
    if(null == prefs) return;
    SharedPreferences.Editor editor = prefs.edit();
    if(null == editor) return;
    editor.putString(key, value.name());
    editor.commit();
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Sends go through LocalBroadcastManager, so they reach only receivers registered in this
    // app's process.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        // LOADING is recorded before the filename is checked, so a bad request briefly reads as
        // loading before it becomes ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);
        final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
        // A missing extra falls back to one day, while createLoadIntent sends 0 to disable the age
        // check.
        final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
        if(null == playlistFilename || "".equals(playlistFilename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(playlistFilename, null);
          return;
        }

        // loadPlaylist may already have passed the playlist to the audio service even if a cancel
        // check below then discards it.
        Playlist playlist = loadPlaylist(playlistFilename, maxAgeMilliseconds);

        // if cancelled, report that instead of the results
        if(cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
        {
          // A cancel seen through the flag, the loader or the expander overrides the load result.
          // Even a successfully loaded playlist is reported as an error with CANCELLED_LOADING.
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(playlistFilename, null);
          return;
        }

        // A non-null playlist becomes current through the loaded broadcast; otherwise the
        // not-loaded broadcast carries the status that loadPlaylist set.
        if(null != playlist)
        {
          broadcastPlaylistLoaded(playlistFilename, playlist);
        }
        else
        {
          broadcastPlaylistNotLoaded(playlistFilename);
        }
      }
      else if (ACTION_EXPAND.equals(action)) {

        setStatus(PlaylistStatus.EXPANDING);

        Playlist playlist = null;
        // Expansion needs a current playlist from an earlier load or expansion; without one it
        // reports ERROR_EXPANDING with no id.
        Playlist currentPlaylist = getCurrentPlaylist();
        if(null == currentPlaylist) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        // The id is kept in a local so the later error broadcasts can name the playlist.
        String currentPlaylistId = currentPlaylist.id;

        // Each id defaults to 0 when absent, and all four arrays are read together and handed to
        // addTracks, so callers supply every id.
        final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // An empty filename turns saving off. A missing filename is null, which passes this test,
        // so a save that is asked for then fails in savePlaylist with ERROR_SAVING.
        final boolean saveAfterExpanding =  !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

        // This check runs before any resources are read, so a cancel that arrived earlier skips
        // building entirely.
        if(cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, currentPlaylist.id);
          return;
        }
        else if(null != currentPlaylist) {// an existing playlist returned so ...
          Resources resources = getResources();

          if(null != resources) {
            // The builder starts from the current id and title, and the lines below copy the rest
            // of the metadata before the resource arrays are added.
            playlistExpander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);

            if(null != playlistExpander)
            {
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);

              // copy the playlist's details to the expander
              playlistExpander.lastUpdated = currentPlaylist.lastUpdated;
              playlistExpander.description = currentPlaylist.description;
              playlistExpander.author = currentPlaylist.author;
              playlistExpander.artwork = currentPlaylist.artwork;

              playlist = playlistExpander
                      .addTracks(files, titles, descriptions, trackTypes).build();
            }
          }
        }

        // onStartCommand can cancel the builder while build runs; its result is then discarded and
        // CANCELLED_EXPANDING is reported.
        if(playlistExpander != null && playlistExpander.isCancelled()) // cancelled status set
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, currentPlaylistId);
          return;
        }

        if(null != playlist) { // expanded playlist returned ...
          // Order on success: status EXPANDED, audio service notified, broadcast that also makes
          // the result current, then the optional save of this same playlist.
          setStatus(PlaylistStatus.EXPANDED);

          // let the audio service know the playlist was expanded
          AudioService.onPlaylistExpanded(playlist);

          broadcastPlaylistExpanded(playlist);

          // save the expanded playlist to a file if indicated
          if(saveAfterExpanding) savePlaylist(playlist, filename);

        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, currentPlaylistId);
        }
      }
      else if (ACTION_SAVE.equals(action)) {
        // Saves whatever playlist is current; if none is, savePlaylist reports ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
      }
      else if (ACTION_CANCEL.equals(action)) {
        // handled in onStartCommand
      }
    }
  }

  /**
   * The current playlist is replaced before sending, so receivers that call getCurrentPlaylist
   * already get the expanded one.
   */
  private void broadcastPlaylistExpanded(Playlist playlist) {
    if(null != playlist) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      setCurrentPlaylist(playlist);
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      broadcastManager.sendBroadcast(intent);
    }
  }

  /**
   * The status extra says why: STALE, NOT_FOUND or ERROR_LOADING.
   */
  private void broadcastPlaylistNotLoaded(String playlistFilename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    intent.putExtra(EXTRA_FILENAME, playlistFilename);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Returns without sending for a null playlist; otherwise it makes the playlist current before
   * broadcasting, like the expanded case.
   */
  private void broadcastPlaylistLoaded(String playlistFilename, Playlist playlist) {
    if(null == playlist) return;
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    setCurrentPlaylist(playlist);
    intent.putExtra(EXTRA_FILENAME, playlistFilename);
    intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    broadcastManager.sendBroadcast(intent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if(null != intent && ACTION_CANCEL.equals(intent.getAction()))
    {
      cancelled = true;
      if(playlistLoader != null) playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      if(playlistExpander != null) playlistExpander.cancel();
      stopSelf();
    }

    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Replaces the loader field with one that wraps the playlist, so a later cancel or onDestroy
   * acts on this save rather than on an earlier load.
   */
  private void savePlaylist(Playlist playlist, String playlistFilename)
  {
    if(null == playlist || null == playlistFilename || "".equals(playlistFilename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(playlistFilename, null);
      return;
    }

    setStatus(PlaylistStatus.SAVING);

    playlistLoader = new Playlist.PlaylistLoader(playlist);
    if(null == playlistLoader) return;
    try
    {
      // Success records SAVED and broadcasts the filename; an IOException falls through to
      // ERROR_SAVING and an error broadcast.
      playlistLoader.save(this, playlistFilename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(playlistFilename);
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(playlistFilename, null);
  }

  @Override
  public void onDestroy()
  {
    // A running or pending loader is cancelled unless the status is SAVING, so a save in progress
    // is left alone. The expander below is cancelled in any status.
    if(status != PlaylistStatus.SAVING && null != playlistLoader && (playlistLoader.isRunning() || playlistLoader.isPending()))
    {
      playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    }

    if(null != playlistExpander && (playlistExpander.isRunning() || playlistExpander.isPending()))
    {
      playlistExpander.cancel();
    }

    super.onDestroy();
  }

  /**
   * Static, so the current playlist is shared by every instance and caller in the process and
   * outlives a single request.
   */
  private static Playlist currentPlaylist;
}
