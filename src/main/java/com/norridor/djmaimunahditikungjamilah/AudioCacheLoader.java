/*
 * Handles each load request on the IntentService worker thread, one at a time: AudioCacheMap.load
 * parses the file, and the map is registered with AudioCacheService before the reply is broadcast
 * locally.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;

/**
 * Reads the cache file FILENAME from app-private storage, registers the map with
 * AudioCacheService under that name and answers LOADED, FILE_NOT_FOUND or ERROR, each with
 * FILENAME and the request's MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.exampleapps.musicplayer.extra.FILENAME");
        String action = "com.exampleapps.musicplayer.AudioCacheLoader.broadcast.LOADED";
        try {
            // registerCache runs only when load returns, so nothing is registered after any
            // failure.
            AudioCacheService.registerCache(filename, AudioCacheMap.load(getFileStreamPath(filename)));
        } catch (FileNotFoundException e) {
            // This catch comes before the general one because a FileNotFoundException is also an
            // Exception; it tells a missing file apart from other failures.
            action = "com.exampleapps.musicplayer.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
        } catch (Exception e) {
            action = "com.exampleapps.musicplayer.AudioCacheLoader.broadcast.ERROR";
        }
        Intent reply = new Intent(action);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.exampleapps.musicplayer.extra.FILENAME", filename);
        // The flag is passed through unchanged, false when the request lacks it.
        reply.putExtra("com.exampleapps.musicplayer.extra.MERGE_AND_DELETE", intent.getBooleanExtra(
                "com.exampleapps.musicplayer.extra.MERGE_AND_DELETE", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
