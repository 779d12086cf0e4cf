package com.norridor.djmaimunahditikungjamilah;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A playlist: its id, title, tracks and the metadata that the playlist managers carry over when
 * they expand it. Made by {@link PlaylistBuilder}, saved and read back by {@link PlaylistLoader}.
 */
public class Playlist implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String id;
    public final String title;
    /** Written and read one track at a time by the loader, so that a load can stop between tracks. */
    public transient List<AudioItem> tracks;

    public String description;
    public String author;
    public String artwork;
    public String category;
    public String mode;
    public String options;
    public String extras;
    public String playOrder;
    public String shuffleMode;
    public String repeatMode;
    public boolean autoPlay;
    public String folder;
    public String trackType;
    public String sortOrder;
    public String copyright;
    public String source;
    public String version;
    public String tags;
    public String info;
    public String flags;
    public String state;
    public long lastUpdated;
    public boolean resolveRedirects;
    public String loadMode;
    public boolean upnp;

    private Playlist(String id, String title, List<AudioItem> tracks) {
        this.id = id;
        this.title = title;
        this.tracks = tracks;
    }

    /**
     * Saves a playlist to an app-private file with the time it was saved, or loads one back.
     * Setting {@link #state} to CANCELLED from another thread stops a running load.
     */
    public static class PlaylistLoader {
        public enum LoadState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        private static final AtomicReferenceFieldUpdater<PlaylistLoader, LoadState> STATE =
                AtomicReferenceFieldUpdater.newUpdater(PlaylistLoader.class, LoadState.class, "state");

        public volatile LoadState state = LoadState.PENDING;
        /** When the playlist was saved, in milliseconds since the epoch. */
        public long timestamp;
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the file and the time it was saved. A missing file throws FileNotFoundException,
         * an unreadable one IOException; a cancelled load returns with {@link #isCancelled()} true.
         */
        public void load(Context context, String filename) throws IOException {
            if (!STATE.compareAndSet(this, LoadState.PENDING, LoadState.RUNNING)) {
                return;
            }
            try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(context.openFileInput(filename)))) {
                timestamp = in.readLong();
                Playlist read = (Playlist) in.readObject();
                int count = in.readInt();
                read.tracks = new ArrayList<>();
                for (int i = 0; i < count && state == LoadState.RUNNING; i++) {
                    read.tracks.add(new AudioItem((String) in.readObject(), (String) in.readObject(),
                            (String) in.readObject(), (String) in.readObject()));
                }
                if (STATE.compareAndSet(this, LoadState.RUNNING, LoadState.DONE)) {
                    playlist = read;
                }
            } catch (IOException e) {
                STATE.compareAndSet(this, LoadState.RUNNING, LoadState.FAILED);
                throw e;
            } catch (ClassNotFoundException | ClassCastException e) {
                STATE.compareAndSet(this, LoadState.RUNNING, LoadState.FAILED);
                throw new IOException("Not a playlist file: " + filename, e);
            }
        }

        /** The playlist that was loaded, or the one given to be saved. */
        public Playlist getPlaylist(Context context) throws IOException {
            return playlist;
        }

        /** Writes the playlist and the time now to the app-private file named filename. */
        public void save(Context context, String filename) throws IOException {
            state = LoadState.RUNNING;
            try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(
                    context.openFileOutput(filename, Context.MODE_PRIVATE)))) {
                timestamp = System.currentTimeMillis();
                out.writeLong(timestamp);
                out.writeObject(playlist);
                out.writeInt(playlist.tracks.size());
                for (AudioItem track : playlist.tracks) {
                    out.writeObject(track.path);
                    out.writeObject(track.title);
                    out.writeObject(track.description);
                    out.writeObject(track.trackType);
                }
            } catch (IOException e) {
                STATE.compareAndSet(this, LoadState.RUNNING, LoadState.FAILED);
                throw e;
            }
            STATE.compareAndSet(this, LoadState.RUNNING, LoadState.DONE);
        }

        public boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoadState.FAILED;
        }

        public boolean isPending() {
            return state == LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == LoadState.RUNNING;
        }
    }

    /**
     * Makes a playlist from arrays of track data, carrying over the metadata set on it.
     * {@link #cancel()} from another thread stops a running build, which then returns null.
     */
    public static class PlaylistBuilder {
        public String description;
        public String author;
        public String artwork;
        public String category;
        public String mode;
        public String options;
        public String extras;
        public String playOrder;
        public String shuffleMode;
        public String repeatMode;
        public boolean autoPlay;
        public String folder;
        public String trackType;
        public String sortOrder;
        public String copyright;
        public String source;
        public String version;
        public String tags;
        public String info;
        public String flags;
        public String state;
        public long lastUpdated;
        public boolean resolveRedirects;
        public String loadMode;
        public boolean upnp;

        private final String id;
        private final String title;
        private final List<AudioItem> tracks = new ArrayList<>();
        private final AtomicReference<PlaylistLoader.LoadState> progress = new AtomicReference<>(PlaylistLoader.LoadState.PENDING);

        public PlaylistBuilder(String id, String title) {
            this.id = id;
            this.title = title;
        }

        /** Adds one track per entry of files, in order. */
        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            progress.compareAndSet(PlaylistLoader.LoadState.PENDING, PlaylistLoader.LoadState.RUNNING);
            for (int i = 0; i < files.length && progress.get() == PlaylistLoader.LoadState.RUNNING; i++) {
                tracks.add(new AudioItem(files[i], titles[i], descriptions[i], trackTypes[i]));
            }
            return this;
        }

        /** The playlist with the tracks added so far, or null when the build was cancelled. */
        public Playlist build() {
            if (!progress.compareAndSet(PlaylistLoader.LoadState.PENDING, PlaylistLoader.LoadState.DONE)
                    && !progress.compareAndSet(PlaylistLoader.LoadState.RUNNING, PlaylistLoader.LoadState.DONE)) {
                return null;
            }
            Playlist playlist = new Playlist(id, title, tracks);
            playlist.description = description;
            playlist.author = author;
            playlist.artwork = artwork;
            playlist.category = category;
            playlist.mode = mode;
            playlist.options = options;
            playlist.extras = extras;
            playlist.playOrder = playOrder;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            playlist.autoPlay = autoPlay;
            playlist.folder = folder;
            playlist.trackType = trackType;
            playlist.sortOrder = sortOrder;
            playlist.copyright = copyright;
            playlist.source = source;
            playlist.version = version;
            playlist.tags = tags;
            playlist.info = info;
            playlist.flags = flags;
            playlist.state = state;
            playlist.lastUpdated = lastUpdated;
            playlist.resolveRedirects = resolveRedirects;
            playlist.loadMode = loadMode;
            playlist.upnp = upnp;
            return playlist;
        }

        public void cancel() {
            progress.set(PlaylistLoader.LoadState.CANCELLED);
        }

        public boolean isCancelled() {
            return progress.get() == PlaylistLoader.LoadState.CANCELLED;
        }

        public boolean isPending() {
            return progress.get() == PlaylistLoader.LoadState.PENDING;
        }

        public boolean isRunning() {
            return progress.get() == PlaylistLoader.LoadState.RUNNING;
        }
    }
}
