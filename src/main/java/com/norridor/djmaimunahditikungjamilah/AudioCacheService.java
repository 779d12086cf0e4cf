/*
 * Keeps one in-memory AudioCacheMap as the current cache, named by currentName, and drives
 * separate loader, saver, downloader and updater services by starting them with intents and
 * listening for their local broadcasts. Requests arrive as onStartCommand actions or as direct
 * calls on the bound instance. Every status change on the current map stamps lastChangeTime and is
 * re-broadcast. A SAVED broadcast from the saver stamps lastSaveTime, and a save is owed whenever
 * the change time is later. Each requested download raises foregroundCount behind a shared
 * notification; finishing, cancelling or failing lowers it, and at zero the service saves if
 * needed and leaves the foreground.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheControl {

    /**
     * Static, so it is shared by every instance and outlives onDestroy. It maps cache file names
     * to maps, is created lazily by registerCache, and stays null until the first non-empty name
     * is registered.
     */
    private static Map<String,AudioCacheMap> cacheRegistry;

    /**
     * Name of the cache file whose load is in flight, or empty when there is none. startLoader
     * uses it to drop a repeated start, and the loader receiver uses it to ignore results for
     * other names.
     */
    private String loadingFilename;
    /**
     * Name of the cache file whose save is in flight, or empty. startSaver skips a second save of
     * the same name, and the saver receiver ignores broadcasts whose name differs from it.
     */
    private String savingFilename;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    LocalBroadcastManager broadcastManager;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Set by cacheStatusListener, by a merge load and by a normal load. It is compared against
     * lastSaveTime in hasUnsavedChanges.
     */
    private long lastChangeTime;
    private long lastSaveTime;
    /**
     * Number of downloads that have called startForeground and not yet finished. Each end path
     * decrements it and clamps it back to 0, so extra end broadcasts cannot push it negative.
     */
    private int foregroundCount;
    private StatusListener statusListener;
    /**
     * URIs with a download in flight, either requested here or reported as DOWNLOADING. The set is
     * created lazily and reset to null whenever it empties, so every reader checks for null first.
     */
    private Set<String> pendingDownloads;

    /**
     * Name of the cache file that cacheMap belongs to. It is empty until setCurrentFile picks one,
     * and while it is empty saveIfChanged has no name to save under.
     */
    private String currentName = "";
    private String queuedLoadName = "";

    /**
     * Receives deletion results from the maps this service owns. Success is announced as DELETED;
     * failure becomes an ERROR broadcast carrying the key and a localized message with the path.
     */
    private AudioCacheMap.DeleteListener deleteCallback = new AudioCacheMap.DeleteListener() {
        @Override
        public final void onFileDeleted(String key, String path, boolean success) {
            if (success) broadcastDeleted(key, path);
            else broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
        }
    };

    /**
     * Built when the instance is constructed, so a map exists before onCreate. onCreate replaces
     * it only when it is null or AudioCacheMap.EMPTY.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(defaultCacheSize(), deleteCallback);

    /**
     * Stamping lastChangeTime before forwarding is what makes hasUnsavedChanges true after any
     * item changes. The optional outer statusListener is called last.
     */
    private StatusListener cacheStatusListener = new StatusListener() {
        @Override
        public final void onStatusChanged(String filename, CacheItem.Status newStatus) {
            lastChangeTime = System.currentTimeMillis();
            broadcastStatusChange(filename, newStatus);
            if (statusListener != null) statusListener.onStatusChanged(filename, newStatus);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh ServiceBinder wrapping this instance.
        return new ServiceBinder<>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. The id "audio_cache" must match the
        // one getNotificationBuilder passes, or notifications posted on newer systems would have
        // no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        // Reattaching cacheStatusListener here is what links map status changes to broadcasts and
        // change tracking. Without it the first map would change silently.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) cacheMap = new AudioCacheMap(defaultCacheSize(),
                deleteCallback);
        cacheMap.statusListener = cacheStatusListener;
        // Each receiver is registered only while its field is null. onDestroy unregisters it and
        // nulls the field, so the two stay paired.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.exampleapps.musicplayer.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.exampleapps.musicplayer.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.exampleapps.musicplayer.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.exampleapps.musicplayer.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.exampleapps.musicplayer.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            broadcastManager.registerReceiver(downloaderReceiver, filter);
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.exampleapps.musicplayer.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.exampleapps.musicplayer.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.exampleapps.musicplayer.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            broadcastManager.registerReceiver(saverReceiver, filter);
            // No save can be in flight for a freshly registered saver receiver, so the guard name
            // starts empty.
            savingFilename = "";
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.exampleapps.musicplayer.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.exampleapps.musicplayer.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.exampleapps.musicplayer.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.exampleapps.musicplayer.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            broadcastManager.registerReceiver(loaderReceiver, filter);
            loadingFilename = "";
        }
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.exampleapps.musicplayer.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.exampleapps.musicplayer.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.exampleapps.musicplayer.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            broadcastManager.registerReceiver(updaterReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // Receivers are already unregistered at this point, so a save started here runs, but its
        // SAVED broadcast no longer reaches this instance. savingFilename was just cleared, so a
        // save already in flight for the same name does not block this one.
        saveIfChanged();
        if (cacheMap != null) {
            // The map may stay in the static registry after this instance is gone. Clearing its
            // listeners stops it from calling back into a destroyed service.
            cacheMap.statusListener = null;
            cacheMap.deleteListener = null;
        }
        cacheMap = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the action string. START and SET_ITEM are accepted but do nothing here.
        String act = intent.getAction();
        if (act.equals("com.exampleapps.musicplayer.AudioCache.action.START")) {

        }
        else if (act.equals("com.exampleapps.musicplayer.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.exampleapps.musicplayer.extra.FILENAME");
            // A missing or empty FILENAME falls back to currentName. If both are empty, startSaver
            // returns without saving.
            if ((filename == null || filename.length() == 0) && currentName != null &&
                    currentName.length() > 0) filename = currentName;
            boolean chkChanged = intent.getBooleanExtra(
                    "com.exampleapps.musicplayer.extra.ONLY_IF_CHANGED", false);
            // With ONLY_IF_CHANGED set, the save runs only if a change is newer than the last
            // confirmed save. Otherwise it always runs.
            if (!chkChanged || hasUnsavedChanges())
                saveCache(filename);
        }
        else if (act.equals("com.exampleapps.musicplayer.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.exampleapps.musicplayer.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && currentName != null &&
                    currentName.length() > 0) filename = currentName;
            // Uses the same filename fallback as SAVE_CACHE. startLoader ignores an empty name or
            // the name already loading.
            startLoader(filename);
        }
        else if (act.equals("com.exampleapps.musicplayer.AudioCache.action.SET_ITEM")) {

        }
        else if (act.equals("com.exampleapps.musicplayer.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.exampleapps.musicplayer.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.exampleapps.musicplayer.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.exampleapps.musicplayer.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.exampleapps.musicplayer.extra.AUTOPLAY_INTENT");
            // The PendingIntent is passed through unchanged and is fired only when the download
            // finishes with AUTOPLAY set.
            requestDownload(fromUri, overwrite, autoplay, autoplayIntent);
        }
        else if (act.equals("com.exampleapps.musicplayer.AudioCache.action.DELETE")) {
            String uri = intent.getStringExtra("com.exampleapps.musicplayer.extra.FROM_URI");
            deleteItem(uri);
        }

        // START_NOT_STICKY means the system does not restart the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind for later binds instead of onBind.
        return true;
    }

    /**
     * The capacity passed to every AudioCacheMap this service creates.
     */
    static int defaultCacheSize() {
        return 1024;
    }

    /**
     * Every call raises foregroundCount once. Later calls reuse the same notification id, so the
     * shown notification is replaced rather than duplicated.
     */
    private void showForegroundNotification(Notification notification) {
        foregroundCount++;
        startForeground(R.id.audio_download_notification,
                notification);
    }

    /**
     * An empty name is ignored, and a null cache removes the entry. ConcurrentHashMap rejects null
     * values, so the removal branch is required.
     */
    public static void registerCache(String filename, AudioCacheMap cache) {
        if (filename == null || filename.length() <= 0) return;
        if (cacheRegistry == null) cacheRegistry = new ConcurrentHashMap<>();
        if (cache != null) cacheRegistry.put(filename, cache);
        else cacheRegistry.remove(filename);
    }

    /**
     * Returns null for an empty name, for a missing registry, or for an unregistered name.
     */
    public static AudioCacheMap getCache(String filename) {
        AudioCacheMap cache = null;
        if (filename != null && filename.length() > 0 && cacheRegistry != null) {
            cache = cacheRegistry.get(filename);
        }
        return cache;
    }

    /**
     * Writes "notfound_<name>" to the private preferences. loadIfNotFound reads that flag and
     * skips any later merge load of the same file. apply() writes asynchronously.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename == null || filename.length() <= 0) return;
        SharedPreferences preferences = context.getSharedPreferences("AudioCacheService",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("notfound_" + filename, true);
                editor.apply();
            }
        }
    }

    /**
     * Only one save per name runs at a time. Starting a save under another name replaces
     * savingFilename, so the saver receiver then ignores the earlier save's broadcasts.
     */
    private void startSaver(String filename, AudioCacheMap cacheMap) {
        if (filename == null || filename.length() <= 0 || cacheMap == null ||
                filename.equals(savingFilename)) return;
        Intent intent = new Intent(this, AudioCacheSaver.class);
        // The saver intent carries only the file name, so the map is published in the registry
        // first, where getCache can find it by that name.
        registerCache(filename, cacheMap);
        intent.putExtra("com.exampleapps.musicplayer.extra.FILENAME", filename);
        savingFilename = filename;
        // The saver is started as a foreground service. ContextCompat falls back to a plain start
        // below Android O.
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Makes the map registered under filename current, or a new empty one when none is registered.
     * In the new-map case the previous map is dropped without merging, whatever merge says, and a
     * load is started. In the registered case, listeners are reattached, and with merge the
     * previous map is passed to mergeFrom on the registered map.
     */
    private void setCurrentCache(String filename, boolean merge) {
        AudioCacheMap cache = getCache(filename);
        if (cache == null) {
            cacheMap = new AudioCacheMap(defaultCacheSize(), deleteCallback);
            cacheMap.statusListener = cacheStatusListener;
            registerCache(filename, cacheMap);
            // During a normal LOADED for this name, loadingFilename still equals filename at this
            // point. startLoader therefore does nothing here, which prevents a load loop.
            startLoader(filename);
        }
        else {
            cache.deleteListener = deleteCallback;
            cache.statusListener = cacheStatusListener;
            if (merge && cacheMap != null && cache != cacheMap) cache.mergeFrom(cacheMap);
            cacheMap = cache;
        }
        currentName = filename;
    }

    /**
     * Saves under currentName. Nothing happens when currentName is empty or a save of that name is
     * already running.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            startSaver(currentName, cacheMap);
        }
    }

    private void broadcastStatusChange(String fileName, CacheItem.Status status) {
        Intent intent = new Intent();
        intent.setAction("com.exampleapps.musicplayer.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as its enum constant name, so receivers must parse it with
        // CacheItem.Status.valueOf.
        intent.putExtra("com.exampleapps.musicplayer.extra.STATUS", status.name());
        intent.putExtra("com.exampleapps.musicplayer.extra.FILE", fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.exampleapps.musicplayer.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.exampleapps.musicplayer.extra.FROM_URI", fromUri);
        intent.putExtra("com.exampleapps.musicplayer.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(final String fromUri, final String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.exampleapps.musicplayer.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.exampleapps.musicplayer.extra.FROM_URI", fromUri);
        intent.putExtra("com.exampleapps.musicplayer.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloaded(final String fromUri, final String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.exampleapps.musicplayer.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.exampleapps.musicplayer.extra.FROM_URI", fromUri);
        intent.putExtra("com.exampleapps.musicplayer.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Generic error with an empty FILE extra and no message, used when no detail is available.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.exampleapps.musicplayer.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.exampleapps.musicplayer.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String fromUri, String message) {
        Intent intent = new Intent();
        intent.setAction("com.exampleapps.musicplayer.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.exampleapps.musicplayer.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.exampleapps.musicplayer.extra.FILE", fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.exampleapps.musicplayer.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.exampleapps.musicplayer.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.exampleapps.musicplayer.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.exampleapps.musicplayer.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Both values come from System.currentTimeMillis. For example, a change at 1000 with a save at
     * 900 gives true. lastSaveTime is stamped when SAVED arrives rather than when the save starts,
     * so a change made while the save runs counts as saved.
     */
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Built once and reused. setContentText and setProgress change this shared builder, so values
     * set by one caller, such as progress, carry into the next build() unless overwritten.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) notificationBuilder = new NotificationCompat.
                Builder(getApplicationContext(), "audio_cache").
                setContentTitle(getString(R.string.status_downloading)).
                setCategory(NotificationCompat.CATEGORY_SERVICE).
                setSmallIcon(android.R.drawable.stat_sys_download).
                setTicker("").
                setOnlyAlertOnce(true).
                setOngoing(true).
                setShowWhen(false);
        return notificationBuilder;
    }

    private void saveCache(String filename) {
        startSaver(filename, cacheMap);
    }

    /**
     * Uses an ArraySet, so adding a URI twice keeps a single entry.
     */
    private void trackPending(String uri) {
        if (pendingDownloads == null) pendingDownloads = new ArraySet<>();
        pendingDownloads.add(uri);
    }

    /**
     * loadingFilename is set before the loader starts, so a repeat request for the same name is
     * dropped until a result clears it. Starting a queued name also clears the queue.
     */
    final void startLoader(String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFilename)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.exampleapps.musicplayer.extra.FILENAME", filename);
            loadingFilename = filename;
            startService(intent);
            if (filename.equals(queuedLoadName)) queuedLoadName = "";
        }
    }

    /**
     * Null-safe for both the set and the key. requestDownload relies on this, because it checks
     * before validating fromUri.
     */
    final boolean isPending(String key) {
        return pendingDownloads != null && key != null && pendingDownloads.contains(key);
    }

    /**
     * Switching from a named file registers the outgoing map under its old name and saves it, then
     * installs the new file without merging. With a map but no name yet, the new file is installed
     * with merge. For example, current "a" and name "b" register and save "a", then make "b"
     * current, loading it if unregistered. Repeating the current name does nothing.
     */
    public final void setCurrentFile(String name) {
        if (name.length() <= 0) return;
        if (cacheMap != null) {
            if (name.equals(currentName)) return;
            final String oldKey = currentName;
            if (oldKey != null && oldKey.length() > 0) {
                registerCache(oldKey, cacheMap);
                saveCache(oldKey);
            }
            else {
                setCurrentCache(name, true);
                return;
            }
        }
        setCurrentCache(name, false);
    }

    /**
     * The item setters below forward to the current map and are ignored when the service holds no
     * map.
     */
    public final void setItemProgress(String key, int value) {
        if (cacheMap != null) cacheMap.setProgress(key, value);
    }

    public final void setItemStatusAt(String key, int index, CacheItem.Status status) {
        if (cacheMap != null) cacheMap.setStatusAt(key, index, status);
    }

    public final void setItemStatus(String key, CacheItem.Status status) {
        if (cacheMap != null) cacheMap.setStatus(key, status);
    }

    public final void setItemFlag(String key, boolean downloaded) {
        if (cacheMap != null) cacheMap.setDownloaded(key, downloaded);
    }

    public final boolean requestDownloadDefault(String fromUri) {
        return requestDownload(fromUri, false, false, null);
    }

    /**
     * Returns true when the file is already pending, already present, or the download was started.
     * It returns false for an empty URI, for a missing map, or when DownloadPolicy refuses.
     */
    public final boolean requestDownload(String fromUri, boolean overwrite, boolean autoplay,
                                         PendingIntent autoplayIntent) {

        if (isPending(fromUri)) return true;

        if (cacheMap == null || fromUri == null || fromUri.length() <= 0) return false;

        // A cached entry counts only if its file still exists on disk. When the file is missing,
        // the code falls through and downloads it again.
        if (!overwrite && cacheMap.isCached(fromUri)) {
            String to = cacheMap.getFilePath(fromUri);
            File file = new File(to);
            if (file.exists()) {
                cacheMap.setStatus(fromUri, CacheItem.Status.READY);
                broadcastAlreadyInCache(fromUri, to);
                return true;
            }
        }

        if (!DownloadPolicy.isAllowed()) return false;

        // Status becomes QUEUED before the downloader starts. The cache directory is created so
        // the downloader can write into it.
        cacheMap.setStatus(fromUri, CacheItem.Status.QUEUED);
        new File(cacheMap.getDirectory()).mkdirs();
        // Reads the map's MIME type for the key and stores it back on the entry before the
        // download begins.
        String mime = cacheMap.getMimeType(fromUri);
        cacheMap.setMimeType(fromUri, mime);
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.exampleapps.musicplayer.extra.FROM_URI", fromUri);
        intent.putExtra("com.exampleapps.musicplayer.extra.TO_PATH", cacheMap.getFilePath(fromUri));
        intent.putExtra("com.exampleapps.musicplayer.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.exampleapps.musicplayer.extra.AUTOPLAY", autoplay);
        // The cache file name lets the downloader's broadcasts be matched back to this cache, or
        // routed to the updater if the current file has changed by then.
        intent.putExtra("com.exampleapps.musicplayer.extra.AUDIO_CACHE_FILENAME", currentName);
        intent.putExtra("com.exampleapps.musicplayer.extra.TIMESTAMP", System.currentTimeMillis());
        if (autoplayIntent != null)
            intent.putExtra("com.exampleapps.musicplayer.extra.AUTOPLAY_INTENT", autoplayIntent);
        intent.putExtra("com.exampleapps.musicplayer.extra.OVERWRITE", overwrite);
        ArrayList<String> blockedTypes = new ArrayList<>();
        blockedTypes.add("text/html");
        intent.putStringArrayListExtra("com.exampleapps.musicplayer.extra.UNACCEPTABLE_MIME_TYPES",
                blockedTypes);
        // Raises foregroundCount and enters the foreground before starting the downloader. Every
        // end broadcast for this URI must then lower the count.
        showForegroundNotification(getNotificationBuilder().
                setContentText("").build());
        startService(intent);
        trackPending(fromUri);
        return true;
    }

    /**
     * Sends a cancel only for QUEUED or DOWNLOADING items. The item's status changes later,
     * through the downloader's CANCELLED broadcast.
     */
    public final void cancelDownload(String fromUri) {
        if (cacheMap == null || fromUri == null || fromUri.length() <= 0) return;
        CacheItem.Status oldStatus = cacheMap.getStatus(fromUri);
        if (oldStatus == CacheItem.Status.QUEUED || oldStatus == CacheItem.Status.DOWNLOADING) {
            Intent intent = new Intent("com.exampleapps.musicplayer.FileDownloader.action.CANCEL", null,
                    getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.exampleapps.musicplayer.extra.FROM_URI", fromUri);
            intent.putExtra("com.exampleapps.musicplayer.extra.TIMESTAMP", System.currentTimeMillis());
            intent.putExtra("com.exampleapps.musicplayer.extra.AUDIO_CACHE_FILENAME", currentName);
            startService(intent);
        }
    }

    /**
     * Returns true whenever the key is cached, even if the path is empty or the deletion is still
     * running. When the file is already gone, the entry is reset to not-downloaded and READY right
     * away.
     */
    public final boolean deleteItem(final String fromUri) {
        if (cacheMap == null || fromUri == null || fromUri.length() <= 0 || !DownloadPolicy.isAllowed())
            return false;
        if (cacheMap.isCached(fromUri)) {
            final String path = cacheMap.getFilePath(fromUri);
            if (path != null && path.length() > 0) {
                if (new File(path).exists()) {
                    // The callback holds the map that was current at request time, so a later file
                    // switch still updates the right map when the asynchronous delete completes.
                    final AudioCacheMap map = cacheMap;
                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        @Override
                        public final void onDeleted(boolean success) {
                            if (success) {
                                map.setDownloaded(fromUri, false);
                                map.setStatus(fromUri, CacheItem.Status.READY);
                                broadcastDeleted(fromUri, path);
                            }
                            else broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file,
                                    path));
                        }
                    });
                    task.execute(path);
                }
                else {
                    cacheMap.setDownloaded(fromUri, false);
                    cacheMap.setStatus(fromUri, CacheItem.Status.READY);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * With no map, returns CacheItem.empty() rather than null.
     */
    public final CacheItem getItem(String key) {
        if (cacheMap != null) return cacheMap.getItem(key);
        return CacheItem.empty();
    }

    /**
     * Answers with cacheMap.isCached, exactly as isCached below does.
     */
    public final boolean isDownloaded(String key) {
        if (cacheMap != null) return cacheMap.isCached(key);
        return false;
    }

    public final boolean isCached(String key) {
        if (cacheMap != null) return cacheMap.isCached(key);
        return false;
    }

    public final String getFilePath(String key) {
        if (cacheMap != null) return cacheMap.getFilePath(key);
        return "";
    }

    public final String getStoragePath(String key) {
        if (cacheMap != null) return cacheMap.getStoragePath(key);
        return "";
    }

    public final String getCacheDirectory() {
        if (cacheMap != null) return cacheMap.getDirectory();
        return "";
    }

    /**
     * Starts a loader that merges the named file into the current cache and then deletes the file.
     * It is skipped for the current file and for names already flagged by markNotFound.
     */
    public final void loadIfNotFound(String filename) {
        if (filename.length() <= 0) return;

        boolean markedNotFound = false;
        if (filename != null && filename.length() > 0) {
            SharedPreferences preferences = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (preferences != null) markedNotFound = preferences.getBoolean("notfound_" +
                    filename, false);
        }
        if (markedNotFound || filename.equals(currentName)) return;
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.exampleapps.musicplayer.extra.FILENAME", filename);
        intent.putExtra("com.exampleapps.musicplayer.extra.MERGE_AND_DELETE", true);
        startService(intent);
    }

    /**
     * Handles downloader broadcasts. A broadcast counts when its cache file name equals
     * currentName, or when the current map already holds the URI. Each action is tested
     * separately, so exactly one block runs for a given broadcast.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            String audioCacheFilename = intent.getStringExtra(
                    "com.exampleapps.musicplayer.extra.AUDIO_CACHE_FILENAME");
            boolean isCurrentFile = audioCacheFilename != null && audioCacheFilename.
                    equals(currentName);
            if ("com.exampleapps.musicplayer.FileDownloader.broadcast.DOWNLOADING".equals(act)) {
                String fromUri = intent.getStringExtra(
                        "com.exampleapps.musicplayer.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        (isCurrentFile || cacheMap.containsKey(fromUri))) {
                    String toPath = intent.getStringExtra(
                            "com.exampleapps.musicplayer.extra.TO_PATH");
                    // Also records the URI as pending, so downloads this service did not request
                    // are counted. foregroundCount is not raised for them, which is why the end
                    // paths clamp it at zero.
                    cacheMap.setStatus(fromUri, CacheItem.Status.DOWNLOADING);
                    trackPending(fromUri);
                    Intent downloadingIntent = new Intent();
                    downloadingIntent.setAction("com.exampleapps.musicplayer.AudioCache.broadcast.DOWNLOADING");
                    downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    downloadingIntent.putExtra("com.exampleapps.musicplayer.extra.FROM_URI", fromUri);
                    downloadingIntent.putExtra("com.exampleapps.musicplayer.extra.TO_PATH", toPath);
                    broadcastManager.sendBroadcast(downloadingIntent);
                }
            }
            if ("com.exampleapps.musicplayer.FileDownloader.broadcast.DOWNLOADED".equals(act)) {
                final String fromUri = intent.getStringExtra(
                        "com.exampleapps.musicplayer.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrentFile || cacheMap.containsKey(fromUri)) {
                        final String toPath = intent.getStringExtra(
                                "com.exampleapps.musicplayer.extra.TO_PATH");
                        cacheMap.setDownloaded(fromUri, true);
                        cacheMap.setStatus(fromUri, CacheItem.Status.DOWNLOADED);
                        // Autoplay fires only on success. A PendingIntent its owner has cancelled
                        // is ignored.
                        if (intent.getBooleanExtra("com.exampleapps.musicplayer.extra.AUTOPLAY",
                                false)) {
                            PendingIntent pendingIntent = intent.getParcelableExtra(
                                    "com.exampleapps.musicplayer.extra.AUTOPLAY_INTENT");
                            if (pendingIntent != null) {
                                try {
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException e) {

                                }
                            }
                        }
                        // Computed before the URI is removed from the pending set, because
                        // isPending would return false afterwards.
                        boolean isPending = isCurrentFile || isPending(fromUri);
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        broadcastDownloaded(fromUri, toPath);
                        // Only downloads this service is tracking lower the count. When the last
                        // one ends, the cache is saved if changed and stopForeground(true) removes
                        // the notification.
                        if (isPending) {
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // When the download was requested for another cache file, the updater service
                    // is asked to record it in that file. This block can run even after the block
                    // above, when the current map also holds the URI.
                    if (!isCurrentFile) {
                        // record the download in the cache file it was requested for
                        String toPath = intent.getStringExtra("com.exampleapps.musicplayer.extra.TO_PATH");
                        if (audioCacheFilename != null && !audioCacheFilename.isEmpty() &&
                                fromUri != null && !fromUri.isEmpty() && toPath != null &&
                                !toPath.isEmpty()) {
                            Intent actionIntent = new Intent(
                                    "com.exampleapps.musicplayer.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null, getApplicationContext(), AudioCacheUpdater.class);
                            // Copies all downloader extras, so AUTOPLAY and AUTOPLAY_INTENT travel
                            // along with the explicit KEY and PATH.
                            if (intent != null) actionIntent.putExtras(intent.getExtras());
                            actionIntent.putExtra("com.exampleapps.musicplayer.extra.AUDIO_CACHE_FILENAME",
                                    audioCacheFilename);
                            actionIntent.putExtra("com.exampleapps.musicplayer.extra.KEY", fromUri);
                            actionIntent.putExtra("com.exampleapps.musicplayer.extra.PATH", toPath);
                            ContextCompat.startForegroundService(
                                    AudioCacheService.this, actionIntent);
                        }
                    }
                }
            }
            if ("com.exampleapps.musicplayer.FileDownloader.broadcast.PROGRESS".equals(act)) {
                String fromUri = intent.getStringExtra(
                        "com.exampleapps.musicplayer.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        (isCurrentFile || cacheMap.containsKey(fromUri))) {
                    long progressBytes = intent.getLongExtra(
                            "com.exampleapps.musicplayer.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra(
                            "com.exampleapps.musicplayer.extra.TOTAL_BYTES", 0);
                    String path = intent.getStringExtra(
                            "com.exampleapps.musicplayer.extra.TO_PATH");
                    // Shows only the last path segment. For example, "/files/cache/song.mp3" is
                    // shown as "song.mp3", and a backslash is used as the separator when there is
                    // no slash.
                    if (path == null) path = "";
                    else {
                        int i = path.lastIndexOf('/');
                        if (i < 0) i = path.lastIndexOf('\\');
                        if (i >= 0) path = path.substring(i + 1);
                    }
                    // Byte counts are cast to int for setProgress. Reposting under the foreground
                    // notification id updates the same notification in place.
                    Notification notification = getNotificationBuilder().setContentText(path).
                            setProgress((int)totalBytes, (int)progressBytes, false).build();
                    notificationManager.notify(R.id.audio_download_notification,
                            notification);
                }
            }
            if ("com.exampleapps.musicplayer.FileDownloader.broadcast.CANCELLED".equals(act)) {
                String fromUri = intent.getStringExtra(
                        "com.exampleapps.musicplayer.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        (isCurrentFile || cacheMap.containsKey(fromUri))) {
                    cacheMap.setStatus(fromUri, CacheItem.Status.CANCELLED);
                    // The pending entry is dropped and the count lowered only for downloads this
                    // service tracks or that belong to the current file.
                    if (isCurrentFile || isPending(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            if ("com.exampleapps.musicplayer.FileDownloader.broadcast.ERROR".equals(act)) {
                String fromUri = intent.getStringExtra(
                        "com.exampleapps.musicplayer.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        (isCurrentFile || cacheMap.containsKey(fromUri))) {
                    cacheMap.setStatus(fromUri, CacheItem.Status.ERROR);
                    String err = intent.getStringExtra("com.exampleapps.musicplayer.extra.ERROR_MESSAGE");
                    // A downloader message is forwarded with the URI. Without one, the generic
                    // error goes out with an empty FILE extra.
                    if (err != null && err.length() > 0) {
                        Intent errorIntent = new Intent();
                        errorIntent.setAction("com.exampleapps.musicplayer.AudioCache.broadcast.ERROR");
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra("com.exampleapps.musicplayer.extra.ERROR_MESSAGE", err);
                        errorIntent.putExtra("com.exampleapps.musicplayer.extra.FILE", fromUri);
                        broadcastManager.sendBroadcast(errorIntent);
                    }
                    else broadcastError();
                    if (isCurrentFile || isPending(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles saver results. Each action applies only when its FILENAME equals savingFilename, so
     * results of replaced or unrelated saves are ignored. Every accepted result clears
     * savingFilename and then starts a load waiting in queuedLoadName.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            if ("com.exampleapps.musicplayer.AudioCacheSaver.broadcast.SAVED".equals(act)) {
                String filename = intent.getStringExtra("com.exampleapps.musicplayer.extra.FILENAME");
                if (filename == null || !filename.equals(savingFilename)) return;
                // Only a confirmed save advances lastSaveTime. Cancelled or failed saves leave the
                // changes counted as unsaved.
                lastSaveTime = System.currentTimeMillis();
                Intent savedIntent = new Intent();
                savedIntent.setAction("com.exampleapps.musicplayer.AudioCache.broadcast.SAVED");
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra("com.exampleapps.musicplayer.extra.FILENAME", filename);
                broadcastManager.sendBroadcast(savedIntent);
                savingFilename = "";
                if (queuedLoadName != null && queuedLoadName.length() > 0) {
                    startLoader(queuedLoadName);
                    queuedLoadName = "";
                }
            }
            if ("com.exampleapps.musicplayer.AudioCacheSaver.broadcast.CANCELLED".equals(act)) {
                String filename = intent.getStringExtra("com.exampleapps.musicplayer.extra.FILENAME");
                if (filename == null || !filename.equals(savingFilename)) return;
                broadcastCancelled(filename);
                savingFilename = "";
                if (queuedLoadName != null && queuedLoadName.length() > 0) {
                    startLoader(queuedLoadName);
                    queuedLoadName = "";
                }
            }
            if ("com.exampleapps.musicplayer.AudioCacheSaver.broadcast.ERROR".equals(act)) {
                String filename = intent.getStringExtra("com.exampleapps.musicplayer.extra.FILENAME");
                if (filename == null || !filename.equals(savingFilename)) return;
                broadcastError();
                savingFilename = "";
                if (queuedLoadName != null && queuedLoadName.length() > 0) {
                    startLoader(queuedLoadName);
                    queuedLoadName = "";
                }
            }
        }
    }

    /**
     * Handles loader results. A merge-and-delete result folds another file into the current cache.
     * A normal result is used only when it is for currentName.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            if ("com.exampleapps.musicplayer.AudioCacheLoader.broadcast.LOADED".equals(act)) {
                String filename = intent.getStringExtra("com.exampleapps.musicplayer.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra(
                            "com.exampleapps.musicplayer.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        // merge the loaded cache into the current one, then delete its file
                        if (filename != null && filename.length() > 0 &&
                                !filename.equals(currentName)) {
                            // The loaded map is looked up in the registry by its own name. When it
                            // is not registered there, nothing happens and no LOADED is broadcast.
                            AudioCacheMap cache = getCache(filename);
                            if (cache != null) {
                                if (cache != null) {
                                    cache.deleteListener = deleteCallback;
                                    cache.statusListener = cacheStatusListener;
                                    // The loaded map absorbs the previous current map through
                                    // mergeFrom, becomes current, and is registered under
                                    // currentName.
                                    if (cache != cacheMap && cacheMap != null)
                                        cache.mergeFrom(cacheMap);
                                    cacheMap = cache;
                                    registerCache(currentName, cacheMap);
                                }

                                // getFileStreamPath resolves the name inside the app's private
                                // files directory. The deletion result is ignored.
                                File file = getFileStreamPath(filename);
                                final String path = file.getAbsolutePath();
                                if (file.exists()) {
                                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.
                                            DeleteCallback() {
                                        @Override
                                        public void onDeleted(boolean success) {

                                        }
                                    });
                                    task.execute(path);
                                }
                                // Flags the merged file and drops its registry entry, so
                                // loadIfNotFound will not merge it again. The change stamp makes
                                // the merged cache count as unsaved.
                                markNotFound(AudioCacheService.this, filename);
                                if (filename != null && filename.length() > 0 &&
                                        cacheRegistry != null)
                                    cacheRegistry.remove(filename);
                                lastChangeTime = System.currentTimeMillis();
                                broadcastLoaded(filename);
                            }
                        }
                    }
                    else {
                        // A normal load for any name other than currentName is ignored, and
                        // loadingFilename is left unchanged in that case.
                        if (filename.equals(currentName)) {
                            setCurrentCache(filename, true);
                            if (filename.equals(queuedLoadName)) queuedLoadName = "";
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                            // Cleared only after setCurrentCache, so the startLoader it may call
                            // sees the same name and does not start a second load.
                            loadingFilename = "";
                        }
                    }
                }
            }
            if ("com.exampleapps.musicplayer.AudioCacheLoader.broadcast.CANCELLED".equals(act)) {
                String filename = intent.getStringExtra("com.exampleapps.musicplayer.extra.FILENAME");
                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            }
            if ("com.exampleapps.musicplayer.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(act)) {
                String filename = intent.getStringExtra("com.exampleapps.musicplayer.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.exampleapps.musicplayer.extra.MERGE_AND_DELETE",
                        false);
                // For a merge load, a missing file is recorded so it is not tried again. For a
                // normal load, the error applies only to the file currently loading.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                }
                else {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            }
            if ("com.exampleapps.musicplayer.AudioCacheLoader.broadcast.ERROR".equals(act)) {
                String filename = intent.getStringExtra("com.exampleapps.musicplayer.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra(
                        "com.exampleapps.musicplayer.extra.MERGE_AND_DELETE", false);
                // Errors from merge loads are dropped without any broadcast.
                if (!mergeAndDelete && filename != null && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }
        }
    }

    /**
     * Handles results from the updater, which records downloads in cache files other than the
     * current one. Only keys still pending here lower foregroundCount.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            if ("com.exampleapps.musicplayer.AudioCacheUpdater.broadcast.SAVED".equals(act)) {
                String key = intent.getStringExtra("com.exampleapps.musicplayer.extra.KEY");
                if (key == null || key.length() <= 0) return;
                String path = intent.getStringExtra("com.exampleapps.musicplayer.extra.PATH");
                boolean autoplay = intent.getBooleanExtra("com.exampleapps.musicplayer.extra.AUTOPLAY",
                        false);
                // Autoplay is fired from here for downloads that belong to another cache file,
                // because the downloader receiver fires it only for the current map.
                if (autoplay) {
                    PendingIntent pendingIntent = intent.getParcelableExtra(
                            "com.exampleapps.musicplayer.extra.AUTOPLAY_INTENT");
                    if (pendingIntent != null) {
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                        }
                    }
                }
                // DOWNLOADED is broadcast whether or not the key is pending. Only a pending key is
                // removed and lowers the foreground count.
                if (isPending(key)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) pendingDownloads = null;
                    }
                    broadcastDownloaded(key, path);
                    foregroundCount--;
                    if (foregroundCount <= 0) {
                        foregroundCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
                else {
                    broadcastDownloaded(key, path);
                }
            }
            if ("com.exampleapps.musicplayer.AudioCacheUpdater.broadcast.CANCELLED".equals(act)) {
                String key = intent.getStringExtra("com.exampleapps.musicplayer.extra.KEY");
                // Cancel and error results for keys not tracked here are ignored, leaving the
                // count untouched.
                if (key == null || key.length() <= 0 || !isPending(key)) return;
                if (pendingDownloads != null) {
                    pendingDownloads.remove(key);
                    if (pendingDownloads.isEmpty()) pendingDownloads = null;
                }
                foregroundCount--;
                if (foregroundCount <= 0) {
                    foregroundCount = 0;
                    saveIfChanged();
                    stopForeground(true);
                }
            }
            if ("com.exampleapps.musicplayer.AudioCacheUpdater.broadcast.ERROR".equals(act)) {
                String key = intent.getStringExtra("com.exampleapps.musicplayer.extra.KEY");
                if (key == null || key.length() <= 0 || !isPending(key)) return;
                if (pendingDownloads != null) {
                    pendingDownloads.remove(key);
                    if (pendingDownloads.isEmpty()) pendingDownloads = null;
                }
                foregroundCount--;
                if (foregroundCount <= 0) {
                    foregroundCount = 0;
                    saveIfChanged();
                    stopForeground(true);
                }
            }
        }
    }
}
