package com.norridor.djmaimunahditikungjamilah;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One audio cache: an LRU map from a track's URI to its CacheItem with at most maxSize entries.
 * Evicting an entry deletes its file and reports that to deleteListener. The files live in one
 * directory on external storage. The methods are synchronized because the saver and the updater
 * use a map from their own threads.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onFileDeleted(String key, String path, boolean success);
    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public volatile StatusListener statusListener;
    public volatile DeleteListener deleteListener;

    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap(final int maxSize, DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                if (size() <= maxSize) return false;
                deleteFile(eldest.getKey());
                return true;
            }
        };
    }

    private void deleteFile(final String key) {
        final String path = getFilePath(key);
        if (!new File(path).exists()) return;
        new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
            @Override
            public void onDeleted(boolean success) {
                DeleteListener listener = deleteListener;
                if (listener != null) listener.onFileDeleted(key, path, success);
            }
        }).execute(path);
    }

    /** The item for key, added when missing. */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    public synchronized boolean containsKey(String key) {
        return items.containsKey(key);
    }

    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized CacheItem.Status getStatus(String key) {
        return getItem(key).status;
    }

    public void setStatus(String key, CacheItem.Status status) {
        synchronized (this) {
            CacheItem item = item(key);
            if (item.status == status) return;
            item.status = status;
        }
        StatusListener listener = statusListener;
        if (listener != null) listener.onStatusChanged(key, status);
    }

    public void setStatusAt(String key, int index, CacheItem.Status status) {
        synchronized (this) {
            item(key).index = index;
        }
        setStatus(key, status);
    }

    public synchronized void setProgress(String key, int value) {
        item(key).progress = value;
    }

    /** The downloaded flag; a downloaded item stores the path of its file. */
    public synchronized boolean isCached(String key) {
        return getItem(key).downloaded;
    }

    public synchronized void setDownloaded(String key, boolean downloaded) {
        CacheItem item = item(key);
        item.downloaded = downloaded;
        item.path = downloaded ? getFilePath(key) : null;
    }

    /** The stored mime type, else the one the URI's file name suggests (may be null). */
    public synchronized String getMimeType(String key) {
        CacheItem item = items.get(key);
        if (item != null && item.mimeType != null) return item.mimeType;
        return URLConnection.guessContentTypeFromName(key);
    }

    public synchronized void setMimeType(String key, String mimeType) {
        item(key).mimeType = mimeType;
    }

    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" +
                AudioCacheMap.class.getPackage().getName() + "/files/AudioCache").getPath();
    }

    /** Where the key's file is (or would be) downloaded: the same path for the same key. */
    public String getFilePath(String key) {
        return getDirectory() + File.separator +
                UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }

    /** The path the item's downloaded file is stored at, "" when it has none. */
    public synchronized String getStoragePath(String key) {
        String path = getItem(key).path;
        return path != null ? path : "";
    }

    /** Takes the other map's entries over this map's own. */
    public void mergeFrom(AudioCacheMap other) {
        Map<String, CacheItem> entries;
        synchronized (other) {
            entries = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            items.putAll(entries);
        }
    }

    /** Writes the entries, least recently used first, so that load restores their order. */
    synchronized void save(File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new FileOutputStream(file)))) {
            out.writeInt(items.size());
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();
                out.writeUTF(entry.getKey());
                out.writeUTF(item.status.name());
                out.writeInt(item.progress);
                out.writeInt(item.index);
                out.writeBoolean(item.downloaded);
                out.writeUTF(item.mimeType != null ? item.mimeType : "");
                out.writeUTF(item.path != null ? item.path : "");
            }
        }
    }

    /** Reads a map written by save; FileNotFoundException when the file is missing. */
    static AudioCacheMap load(File file) throws IOException {
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new FileInputStream(file)))) {
            for (int count = in.readInt(); count > 0; count--) {
                String key = in.readUTF();
                CacheItem item = new CacheItem();
                item.status = CacheItem.Status.valueOf(in.readUTF());
                item.progress = in.readInt();
                item.index = in.readInt();
                item.downloaded = in.readBoolean();
                item.mimeType = in.readUTF();
                item.path = in.readUTF();
                if (item.mimeType.length() == 0) item.mimeType = null;
                if (item.path.length() == 0) item.path = null;
                map.items.put(key, item);
            }
        }
        return map;
    }
}
