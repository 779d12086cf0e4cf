package com.norridor.djmaimunahditikungjamilah;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Writes the map that AudioCacheService has registered under FILENAME to the app-private file of
 * that name and answers SAVED, CANCELLED (no map is registered under the name any more) or ERROR,
 * each with FILENAME. It is started with startForegroundService, so it goes into the foreground
 * at once.
 */
public class AudioCacheSaver extends IntentService {

    private static final int NOTIFICATION_ID = 2;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, "audio_cache").
                setSmallIcon(android.R.drawable.stat_notify_sync).build());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.exampleapps.musicplayer.extra.FILENAME");
        AudioCacheMap cache = AudioCacheService.getCache(filename);
        String action = "com.exampleapps.musicplayer.AudioCacheSaver.broadcast.SAVED";
        if (cache == null) action = "com.exampleapps.musicplayer.AudioCacheSaver.broadcast.CANCELLED";
        else try {
            cache.save(getFileStreamPath(filename));
        } catch (Exception e) {
            action = "com.exampleapps.musicplayer.AudioCacheSaver.broadcast.ERROR";
        }
        Intent reply = new Intent(action);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.exampleapps.musicplayer.extra.FILENAME", filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
