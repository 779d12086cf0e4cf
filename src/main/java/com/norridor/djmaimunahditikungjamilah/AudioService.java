/*
 * Holds one MediaPlayer and plays a single path at a time on PLAY and PAUSE intents. A PLAY for
 * the path it already holds resumes; any other path resets the player and prepares the new source
 * asynchronously, and onPrepared starts it only if no PAUSE came in between. Each PLAY that gets
 * past setDataSource refreshes a foreground notification titled with the track and the current
 * playlist's title, read from the static playlist field. The player is released when the service
 * is destroyed.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the tracks of the playlist that the playlist manager hands it.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener {

    /**
     * The player screen sends PLAY with a path and a title, and PAUSE with no extras.
     */
    static final String ACTION_PLAY = "com.norridor.djmaimunahditikungjamilah.AudioService.action.PLAY";
    static final String ACTION_PAUSE = "com.norridor.djmaimunahditikungjamilah.AudioService.action.PAUSE";
    static final String EXTRA_PATH = "com.norridor.djmaimunahditikungjamilah.AudioService.extra.PATH";
    static final String EXTRA_TITLE = "com.norridor.djmaimunahditikungjamilah.AudioService.extra.TITLE";

    /**
     * The notification built in play uses this id, so it must match the channel created in
     * onCreate on API 26 and up.
     */
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;

    /** The playlist last loaded or expanded by the playlist manager. */
    static volatile Playlist playlist;

    /**
     * Created on the first PLAY and reused, reset for each new path, until onDestroy releases it.
     */
    MediaPlayer player;
    /** The file or address the player holds. */
    String path;
    /**
     * Guards start and pause, which are only called once onPrepared has run for the current
     * source.
     */
    private boolean prepared;
    /**
     * Lets a PAUSE that arrives during prepareAsync keep onPrepared from starting playback.
     */
    private boolean playWhenReady;

    public static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    public static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.playback_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            play(intent.getStringExtra(EXTRA_PATH), intent.getStringExtra(EXTRA_TITLE));
        } else if (ACTION_PAUSE.equals(action)) {
            playWhenReady = false;
            if (prepared && player.isPlaying()) player.pause();
        }
        // Not sticky: if the process is killed, the service is not recreated to resume playback.
        return START_NOT_STICKY;
    }

    /** Resumes the track the player holds, or prepares the new one and starts it when ready. */
    private void play(String newPath, String title) {
        playWhenReady = true;
        // For the same path on an unprepared player, onPrepared starts it later because
        // playWhenReady was just set.
        if (player != null && newPath.equals(path)) {
            if (prepared) player.start();
        } else {
            if (player == null) {
                player = new MediaPlayer();
                player.setOnPreparedListener(this);
            } else {
                // reset returns the player to the idle state that setDataSource requires.
                player.reset();
            }
            path = newPath;
            // Cleared before prepareAsync so that nothing calls start or pause until onPrepared
            // has run for this source.
            prepared = false;
            try {
                player.setDataSource(newPath);
                player.prepareAsync();
            } catch (IOException e) {
                Log.e("AudioService", "Cannot play " + newPath, e);
                // Forgetting the path makes a repeat PLAY of it try again instead of matching the
                // held track; the return skips the notification.
                path = null;
                return;
            }
        }
        // Read once into a local because another thread may replace the volatile field at any
        // time.
        Playlist current = playlist;
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setContentText(current != null ? current.title : "")
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        // After a PAUSE during preparation, the prepared player waits for the next PLAY.
        if (playWhenReady) mediaPlayer.start();
    }

    /** Stopping the service stops the playback. */
    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
