package com.norridor.djmaimunahditikungjamilah;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Resolves a playlist item to something AudioService can play.
 */
final class AudioLoader {

    interface AudioLoadListener {
        void onLoaded(TrackResult result);

        void onError(String message, int code);
    }

    private final Context context;
    private final AudioCacheControl audioCache;

    AudioLoader(Context context, AudioCacheControl audioCache) {
        this.context = context;
        this.audioCache = audioCache;
    }

    /**
     * Answers at once: the item's cached file when the cache has one, else its address. Code -1
     * means the track cannot be found (no address, missing file), -3 that it cannot be played (an
     * address that is neither http(s) nor a file).
     */
    void load(AudioItem item, AudioLoadListener listener) {
        String path = item.path;
        if (path == null || path.length() == 0) {
            listener.onError(context.getString(R.string.track_not_found, item.title), -1);
            return;
        }
        if (audioCache != null && audioCache.isCached(path)) {
            String cached = audioCache.getFilePath(path);
            if (cached != null && new File(cached).exists()) {
                listener.onLoaded(new TrackResult(cached));
                return;
            }
        }
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            listener.onLoaded(new TrackResult(path));
        } else if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            File file = new File(scheme == null ? path : uri.getPath());
            if (file.exists()) listener.onLoaded(new TrackResult(file.getPath()));
            else listener.onError(context.getString(R.string.track_not_found, path), -1);
        } else {
            listener.onError(context.getString(R.string.track_not_playable, path), -3);
        }
    }
}
