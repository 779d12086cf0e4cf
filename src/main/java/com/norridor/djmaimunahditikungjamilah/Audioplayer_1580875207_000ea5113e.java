/*
 * Shows the playlist's tracks in a grid and drives playback and the audio cache from it. On create
 * it binds AudioCacheService, starts the playlist manager's load and listens for playlist and
 * cache broadcasts; PLAYLIST_NOT_LOADED makes it expand the bundled arrays into a playlist. A tap
 * resolves the item through AudioLoader, whose synchronous answer reaches handleTrackResult or
 * LoadListener before updateControls redraws. Playback itself runs in AudioService, driven by PLAY
 * and PAUSE intents. Track tags are read on a worker thread whose answer is posted back to the
 * main thread and dropped unless infoReader still names that thread.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player screen: the track grid, the now-playing line and the play control.
 */
public class Audioplayer_1580875207_000ea5113e extends Activity {

    /**
     * expandPlaylist appends the field names to this prefix to build the extras of an EXPAND
     * request.
     */
    private static final String EXTRA_PREFIX = "com.example.audioplayer.PlaylistManager.extra.";
    /**
     * Each STATUS_CHANGE broadcast carries a track URI in EXTRA_FILE and its status text in
     * EXTRA_STATUS.
     */
    private static final String STATUS_CHANGE = "com.exampleapps.musicplayer.AudioCache.broadcast.STATUS_CHANGE";
    private static final String EXTRA_FILE = "com.exampleapps.musicplayer.extra.FILE";
    private static final String EXTRA_STATUS = "com.exampleapps.musicplayer.extra.STATUS";

    /**
     * Consecutive ids from Menu.FIRST, added in onCreateContextMenu and matched in
     * onContextItemSelected.
     */
    private static final int MENU_TRACK_INFO = Menu.FIRST;
    private static final int MENU_DOWNLOAD = Menu.FIRST + 1;
    private static final int MENU_CANCEL_DOWNLOAD = Menu.FIRST + 2;
    private static final int MENU_DELETE_DOWNLOAD = Menu.FIRST + 3;

    /**
     * Set by LoadListener when a track cannot be resolved; while it is non-null it replaces the
     * now-playing text, and playTrack clears it before each load.
     */
    String lastErrorMessage;
    /**
     * These fields are filled by MetadataListener or NoMetadataFallback and formatted into
     * infoText by updateTrackInfo.
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    /**
     * Set to true after either metadata path has filled the info fields.
     */
    boolean trackInfoReady;

    /**
     * Null until the service connects and again after a disconnect; AudioLoader and showTrackInfo
     * both accept null here.
     */
    AudioCacheControl audioCache;
    private String playlistFilename;
    /**
     * Starts empty so the adapter shows no cells until a playlist broadcast arrives.
     */
    private List<AudioItem> tracks = Collections.emptyList();
    /** The last cache status of each track's address, from the STATUS_CHANGE broadcasts. */
    private final Map<String, String> statuses = new HashMap<>();
    private TrackAdapter adapter;
    private TextView nowPlaying;
    private Button playPause;
    private AudioItem playingItem;
    /**
     * The resolved file or address sent to AudioService; it differs from playingItem.path when
     * AudioLoader picked a cached copy.
     */
    private String playingPath;
    /**
     * Records what this screen last asked AudioService to do, not the player's actual state.
     */
    private boolean playing;
    /**
     * The item whose cell opened the context menu, read back when a menu choice is made.
     */
    private AudioItem menuItem;
    /** The running tag read; its answer is dropped once this no longer names it. */
    private Thread infoReader;
    /**
     * Starts empty so that dialog 2 has a message even when it is built before any info is read.
     */
    private String infoText = "";
    /** Dialog 2 once it is made; updateTrackInfo writes the info fields into it. */
    private AlertDialog infoDialog;

    /**
     * The filter admits only STATUS_CHANGE and the three playlist actions, so the last branch
     * handles PLAYLIST_LOADED and PLAYLIST_EXPANDED, which both reload the title and tracks from
     * the playlist manager.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String broadcast = Audioplayer_1580875207_000ea5113e_PlaylistManager.getActionPrefix() + "broadcast.";
            if (STATUS_CHANGE.equals(action)) {
                // Keyed by URI; onBindViewHolder looks each item up by its path, and a track with
                // no broadcast yet shows an empty status.
                statuses.put(intent.getStringExtra(EXTRA_FILE), intent.getStringExtra(EXTRA_STATUS));
                adapter.notifyDataSetChanged();
            } else if ((broadcast + "PLAYLIST_NOT_LOADED").equals(action)) {
                // No saved playlist could be loaded, so one is built from the bundled resources.
                expandPlaylist();
            } else {
                Playlist playlist = Audioplayer_1580875207_000ea5113e_PlaylistManager.getCurrentPlaylist();
                setTitle(playlist.title);
                tracks = playlist.tracks;
                adapter.notifyDataSetChanged();
            }
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCache = ((ServiceBinder<AudioCacheService>) service).getService();
            // playlistFilename is already set because onCreate assigns it before binding, and
            // connection callbacks come later on the main thread.
            audioCache.setCurrentFile(playlistFilename + ".cache");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, playback falls back to the plain address and track info to the
            // title-and-path fallback until the service reconnects.
            audioCache = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        nowPlaying = findViewById(R.id.now_playing);
        playPause = findViewById(R.id.play_pause);
        playPause.setOnClickListener(v -> togglePlayback());
        RecyclerView grid = findViewById(R.id.tracks);
        grid.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        adapter = new TrackAdapter();
        grid.setAdapter(adapter);
        // Nothing is playing yet, so this shows the idle text and disables the play button.
        updateControls(this);

        String broadcast = Audioplayer_1580875207_000ea5113e_PlaylistManager.getActionPrefix() + "broadcast.";
        IntentFilter filter = new IntentFilter(STATUS_CHANGE);
        filter.addAction(broadcast + "PLAYLIST_LOADED");
        filter.addAction(broadcast + "PLAYLIST_NOT_LOADED");
        filter.addAction(broadcast + "PLAYLIST_EXPANDED");
        // An intent that carries a category matches only a filter listing it, and the cache
        // services' replies add CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before the load is started at the end of onCreate, so its reply cannot arrive
        // before the receiver exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // Assigned before bindService and the load intent, since both depend on it.
        playlistFilename = getString(R.string.playlist_filename);
        bindService(new Intent(this, AudioCacheService.class), connection, BIND_AUTO_CREATE);
        startService(Audioplayer_1580875207_000ea5113e_PlaylistManager.createLoadIntent(this, playlistFilename));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unbindService(connection);
        // isFinishing is false when the activity is only being recreated, so playback survives a
        // rotation and stops only when the screen is really closed.
        if (isFinishing()) stopService(new Intent(this, AudioService.class));
        super.onDestroy();
    }

    /** First run: the bundled arrays become the playlist, saved to the playlist file. */
    private void expandPlaylist() {
        // The current playlist is first set from only the bundled id and title; the EXPAND request
        // then has the manager fill it from the four string arrays and save it under
        // playlistFilename.
        Audioplayer_1580875207_000ea5113e_PlaylistManager.setCurrentPlaylist(new Playlist.PlaylistBuilder(
                getString(R.string.playlist_id), getString(R.string.playlist_title)).build());
        Intent intent = new Intent(Audioplayer_1580875207_000ea5113e_PlaylistManager.getActionPrefix() + "action.EXPAND",
                null, this, Audioplayer_1580875207_000ea5113e_PlaylistManager.class);
        intent.putExtra(EXTRA_PREFIX + "FILES_RES_ID", R.array.playlist_files);
        intent.putExtra(EXTRA_PREFIX + "TITLES_RES_ID", R.array.playlist_titles);
        intent.putExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions);
        intent.putExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", R.array.playlist_track_types);
        intent.putExtra(EXTRA_PREFIX + "FILENAME", playlistFilename);
        intent.putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true);
        startService(intent);
    }

    private void playTrack(AudioItem item) {
        // Cleared first because AudioLoader answers synchronously: an error sets it again inside
        // load, and the updateControls call below shows either that error or the new track.
        lastErrorMessage = null;
        new AudioLoader(this, audioCache).load(item, new LoadListener(this, item));
        updateControls(this);
    }

    private void startPlayback() {
        // AudioService keeps its prepared player when the path equals the one it holds, so
        // resending the same path resumes rather than restarts.
        startService(new Intent(this, AudioService.class).setAction(AudioService.ACTION_PLAY)
                .putExtra(AudioService.EXTRA_PATH, playingPath)
                .putExtra(AudioService.EXTRA_TITLE, playingItem.title));
        playing = true;
    }

    private void togglePlayback() {
        if (playing) {
            // PAUSE carries no path; AudioService keeps its player and path, so the next PLAY with
            // playingPath resumes.
            startService(new Intent(this, AudioService.class).setAction(AudioService.ACTION_PAUSE));
            playing = false;
        } else {
            startPlayback();
        }
        updateControls(this);
    }

    /** Dialog 3 stays up while the tags of an item with a cached file are read off the main thread. */
    private void showTrackInfo(AudioItem item) {
        // The progress dialog is shown before the cache check, so the fallback path must remove it
        // again, which NoMetadataFallback does.
        showDialog(3);
        // Tags are read only from a cached local file; an item that is not cached, or whose file
        // is gone, gets the title-and-path fallback.
        String file = audioCache != null && audioCache.isCached(item.path) ? audioCache.getFilePath(item.path) : null;
        if (file == null || !new File(file).exists()) {
            new NoMetadataFallback(this, item).run();
            return;
        }
        // Both possible answers are built on the main thread, and the worker only picks one of
        // them.
        MetadataCallback callback = new MetadataListener(this, item);
        Runnable failure = new InfoFailure(this);
        infoReader = new Thread(() -> {
            // The thread keeps its own reference to compare later, since infoReader may be cleared
            // or replaced in the meantime.
            Thread self = Thread.currentThread();
            Runnable answer;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file);
                TrackMetadata tags = new TrackMetadata();
                tags.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                tags.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                tags.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                tags.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                // With none of the four tags present, the answer is null, which MetadataListener
                // shows as blank fields.
                TrackMetadata metadata = tags.title == null && tags.artist == null && tags.album == null
                        && tags.genre == null ? null : tags;
                answer = () -> callback.onMetadata(metadata);
            } catch (RuntimeException e) {
                answer = failure;
            }
            try {
                // The retriever is released after either outcome, and a failed release is ignored
                // so that the answer is still posted.
                retriever.release();
            } catch (IOException e) {
            }
            Runnable result = answer;
            runOnUiThread(() -> {
                // The answer is dropped when cancelTrackInfoTask cleared infoReader, or a newer
                // read replaced it, before this runs.
                if (infoReader == self) result.run();
            });
        });
        infoReader.start();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // onCreateDialog runs only when an id is first shown or was removed; infoDialog is kept so
        // that later text changes can reach the existing dialog through updateTrackInfo.
        if (id == 2) {
            infoDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info).setMessage(infoText)
                    .setPositiveButton(android.R.string.ok, null).create();
            return infoDialog;
        }
        if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.reading_track_info));
            // Backing out of the progress dialog clears infoReader, so the running read's answer
            // is dropped.
            progress.setOnCancelListener(dialog -> cancelTrackInfoTask(this));
            return progress;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The tag is set in onBindViewHolder, so the menu acts on the item the cell currently
        // shows.
        menuItem = (AudioItem) view.getTag();
        menu.setHeaderTitle(menuItem.title);
        menu.add(Menu.NONE, MENU_TRACK_INFO, Menu.NONE, R.string.track_info);
        menu.add(Menu.NONE, MENU_DOWNLOAD, Menu.NONE, R.string.download);
        menu.add(Menu.NONE, MENU_CANCEL_DOWNLOAD, Menu.NONE, R.string.cancel_download);
        menu.add(Menu.NONE, MENU_DELETE_DOWNLOAD, Menu.NONE, R.string.delete_download);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_TRACK_INFO:
                showTrackInfo(menuItem);
                return true;
            case MENU_DOWNLOAD:
                audioCache.requestDownloadDefault(menuItem.path);
                return true;
            case MENU_CANCEL_DOWNLOAD:
                audioCache.cancelDownload(menuItem.path);
                return true;
            case MENU_DELETE_DOWNLOAD:
                audioCache.deleteItem(menuItem.path);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /** Plays a track that AudioLoader has resolved. */
    static void handleTrackResult(Audioplayer_1580875207_000ea5113e activity, AudioItem item, TrackResult result) {
        // Stores the resolved path rather than the item's own path, so resumes use the cached file
        // when there was one.
        activity.playingItem = item;
        activity.playingPath = result.path;
        activity.startPlayback();
        updateControls(activity);
    }

    /** Stops the pending tag read and its progress. */
    static void cancelTrackInfoTask(Audioplayer_1580875207_000ea5113e activity) {
        // Clearing the field is what cancels the read: the worker keeps running, but its posted
        // answer fails the identity check.
        activity.infoReader = null;
        activity.removeDialog(3);
    }

    /** Puts the info fields into the info dialog's text. */
    static void updateTrackInfo(Audioplayer_1580875207_000ea5113e activity) {
        // infoText is kept so that dialog 2 gets the latest text even when it is built after this
        // call.
        activity.infoText = activity.getString(R.string.track_info_text, activity.infoTitle, activity.infoArtist,
                activity.infoAlbum, activity.infoGenre, activity.infoComment, activity.infoPath);
        if (activity.infoDialog != null) activity.infoDialog.setMessage(activity.infoText);
    }

    /** Refreshes the player controls. */
    static void updateControls(Audioplayer_1580875207_000ea5113e activity) {
        // An error message takes precedence over the playing title and stays until playTrack
        // clears it.
        if (activity.lastErrorMessage != null) activity.nowPlaying.setText(activity.lastErrorMessage);
        else if (activity.playingItem != null)
            activity.nowPlaying.setText(activity.getString(R.string.now_playing, activity.playingItem.title));
        else activity.nowPlaying.setText(R.string.nothing_playing);
        activity.playPause.setText(activity.playing ? R.string.pause : R.string.play);
        // Play stays disabled until a track has been resolved once, since a PLAY needs both
        // playingItem and playingPath.
        activity.playPause.setEnabled(activity.playingItem != null);
    }

    /**
     * Track loader callback tied to one item and its player.
     */
    static final class LoadListener implements AudioLoader.AudioLoadListener {
        final Audioplayer_1580875207_000ea5113e audioplayer;
        final AudioItem item;

        LoadListener(Audioplayer_1580875207_000ea5113e audioplayer, AudioItem item) {
            super();
            this.audioplayer = audioplayer;
            this.item = item;
        }

        @Override
        public final void onLoaded(TrackResult result) {
            Audioplayer_1580875207_000ea5113e.handleTrackResult(this.audioplayer, this.item, result);
        }

        @Override
        public final void onError(String message, int playError) {
            // Only error codes -3 and -1 store the message for later; every other code is dropped
            // here.
            if (playError == -3 || playError == -1) {
                // Nothing is redrawn here; playTrack runs updateControls right after the
                // synchronous load returns.
                this.audioplayer.lastErrorMessage = message;
            }

        }
    }

    /**
     * Fills the track-info fields from the metadata and shows dialog 2.
     */
    static final class MetadataListener implements MetadataCallback {
        final Audioplayer_1580875207_000ea5113e audioplayer;
        final AudioItem item;

        MetadataListener(Audioplayer_1580875207_000ea5113e audioplayer, AudioItem item) {
            super();
            this.audioplayer = audioplayer;
            this.item = item;
        }

        @Override
        public final void onMetadata(TrackMetadata metadata) {
            // Dialog 3 is removed rather than hidden, so it is rebuilt the next time it is shown.
            this.audioplayer.removeDialog(3);
            // Besides removing dialog 3, this clears infoReader.
            Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(this.audioplayer);
            // The title comes from the playlist item, not from the title tag that was read.
            this.audioplayer.infoTitle = this.item.title;
            // Null metadata leaves artist, album and genre empty rather than null. The comment is
            // always cleared.
            if(metadata != null) {
               this.audioplayer.infoArtist = metadata.artist;
               this.audioplayer.infoAlbum = metadata.album;
               this.audioplayer.infoGenre = metadata.genre;
            } else {
               this.audioplayer.infoArtist = "";
               this.audioplayer.infoAlbum = "";
               this.audioplayer.infoGenre = "";
            }

            this.audioplayer.infoComment = "";
            // infoPath is the item's address, not the cached file the tags came from.
            this.audioplayer.infoPath = this.item.path;
            Audioplayer_1580875207_000ea5113e.updateTrackInfo(this.audioplayer);
            this.audioplayer.trackInfoReady = true;
            Audioplayer_1580875207_000ea5113e.updateControls(this.audioplayer);
            // On first use this builds dialog 2; later the existing dialog, already updated by
            // updateTrackInfo, is shown again.
            this.audioplayer.showDialog(2);
         }
    }

    /**
     * Fallback for when no metadata is available: only the item's title and path are filled in, and
     * the other fields are blanked so values from an earlier track do not show.
     */
    static final class NoMetadataFallback implements Runnable {
        final Audioplayer_1580875207_000ea5113e audioplayer;
        final AudioItem item;

        NoMetadataFallback(Audioplayer_1580875207_000ea5113e audioplayer, AudioItem item) {
            super();
            this.audioplayer = audioplayer;
            this.item = item;
        }

         @Override
         public final void run() {
            this.audioplayer.removeDialog(3);
            Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(this.audioplayer);
            // updateControls does not read the info fields, so calling it before they are set
            // changes nothing it shows.
            Audioplayer_1580875207_000ea5113e.updateControls(this.audioplayer);
            this.audioplayer.infoTitle = this.item.title;
            this.audioplayer.infoArtist = "";
            this.audioplayer.infoAlbum = "";
            this.audioplayer.infoGenre = "";
            this.audioplayer.infoComment = "";
            this.audioplayer.infoPath = this.item.path;
            Audioplayer_1580875207_000ea5113e.updateTrackInfo(this.audioplayer);
            this.audioplayer.trackInfoReady = true;
            this.audioplayer.showDialog(2);
         }
    }

    /**
     * Used when track info cannot be fetched: it removes dialog 3 and shows a long toast.
     */
    static final class InfoFailure implements Runnable {
        final Audioplayer_1580875207_000ea5113e audioplayer;

        InfoFailure(Audioplayer_1580875207_000ea5113e audioplayer) {
            super();
            this.audioplayer = audioplayer;
        }

        @Override
        public final void run() {
            // The info fields keep their earlier values, and dialog 2 is not shown.
            this.audioplayer.removeDialog(3);
            Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }

    static final class TrackHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final TextView status;

        TrackHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.track_title);
            description = itemView.findViewById(R.id.track_description);
            status = itemView.findViewById(R.id.track_status);
        }
    }

    /** One cell per track: its title, description and cache status; tap plays, long press opens the menu. */
    final class TrackAdapter extends RecyclerView.Adapter<TrackHolder> {
        @Override
        public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cell = getLayoutInflater().inflate(R.layout.track_cell, parent, false);
            // The tag is read at click time, so a recycled cell plays the item it was last bound
            // to.
            cell.setOnClickListener(v -> playTrack((AudioItem) v.getTag()));
            // Each cell is registered on its own, so onCreateContextMenu receives the cell as its
            // view and can read its tag.
            registerForContextMenu(cell);
            return new TrackHolder(cell);
        }

        @Override
        public void onBindViewHolder(TrackHolder holder, int position) {
            AudioItem item = tracks.get(position);
            holder.itemView.setTag(item);
            holder.title.setText(item.title);
            holder.description.setText(item.description);
            // A track with no entry gets null, which leaves the status text empty.
            holder.status.setText(statuses.get(item.path));
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }
}
