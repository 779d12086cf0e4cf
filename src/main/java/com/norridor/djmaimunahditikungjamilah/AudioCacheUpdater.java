package com.norridor.djmaimunahditikungjamilah;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

/**
 * SET_DOWNLOADED records a download that finished after AudioCacheService switched caches: KEY is
 * marked downloaded in the cache named AUDIO_CACHE_FILENAME (the registered map, else the one read
 * from its file) and that cache is saved. Answers SAVED with KEY, PATH and the autoplay extras, or
 * ERROR with KEY. It is started with startForegroundService, so it goes into the foreground at
 * once.
 */
public class AudioCacheUpdater extends IntentService {

    private static final int NOTIFICATION_ID = 3;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, "audio_cache").
                setSmallIcon(android.R.drawable.stat_notify_sync).build());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.exampleapps.musicplayer.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.exampleapps.musicplayer.extra.KEY");
        Intent reply = new Intent("com.exampleapps.musicplayer.AudioCacheUpdater.broadcast.SAVED");
        try {
            File file = getFileStreamPath(filename);
            AudioCacheMap cache = AudioCacheService.getCache(filename);
            if (cache == null) cache = AudioCacheMap.load(file);
            cache.setDownloaded(key, true);
            cache.setStatus(key, CacheItem.Status.DOWNLOADED);
            cache.save(file);
            reply.putExtra("com.exampleapps.musicplayer.extra.PATH",
                    intent.getStringExtra("com.exampleapps.musicplayer.extra.PATH"));
            reply.putExtra("com.exampleapps.musicplayer.extra.AUTOPLAY",
                    intent.getBooleanExtra("com.exampleapps.musicplayer.extra.AUTOPLAY", false));
            PendingIntent autoplayIntent = intent.getParcelableExtra(
                    "com.exampleapps.musicplayer.extra.AUTOPLAY_INTENT");
            if (autoplayIntent != null)
                reply.putExtra("com.exampleapps.musicplayer.extra.AUTOPLAY_INTENT", autoplayIntent);
        } catch (Exception e) {
            reply = new Intent("com.exampleapps.musicplayer.AudioCacheUpdater.broadcast.ERROR");
        }
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.exampleapps.musicplayer.extra.KEY", key);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
