/*
 * onStartCommand runs on the main thread and keys each request by its FROM_URI in the downloads
 * map. A new request becomes a Download on the single worker thread, and a CANCEL reaches the
 * matching entry. Download.run fetches on the worker while Download.cancel runs on the main
 * thread, and the started flag decides which of the two sends the final reply. Each final reply
 * goes through finish, which drops the entry and posts stopIfIdle back to the main thread.
 */
package com.norridor.djmaimunahditikungjamilah;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads FROM_URI over HTTP to TO_PATH, one request at a time on a background thread, and
 * answers with FileDownloader.broadcast.* local broadcasts: DOWNLOADING and PROGRESS while it
 * runs, then exactly one of DOWNLOADED, CANCELLED or ERROR. CANCEL is handled as soon as it
 * arrives: a queued download is dropped at once, a running one stops at its next read.
 */
public class FileDownloader extends Service {

    /**
     * With one worker, downloads run one after another in arrival order, so a second request waits
     * behind a running one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds queued and running downloads. The worker removes entries in finish while the main
     * thread reads and adds them, hence the concurrent map.
     */
    private final Map<String, Download> downloads = new ConcurrentHashMap<>();
    private LocalBroadcastManager broadcastManager;
    private Handler handler;
    /**
     * Read and written only on the main thread, by onStartCommand and the posted stopIfIdle.
     */
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        // shutdown refuses new tasks but still runs those already submitted.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        String fromUri = intent.getStringExtra("com.exampleapps.musicplayer.extra.FROM_URI");
        if (fromUri != null) {
            Download download = downloads.get(fromUri);
            // A CANCEL for a URI with no entry is ignored and gets no reply.
            if ("com.exampleapps.musicplayer.FileDownloader.action.CANCEL".equals(intent.getAction())) {
                if (download != null) download.cancel();
            }
            // A URI already queued or running is not queued twice: its one final reply answers
            // both requests.
            else if (download == null) {
                download = new Download(intent);
                downloads.put(fromUri, download);
                executor.execute(download);
            }
        }
        // Checked after every command, so an intent without FROM_URI, or a CANCEL that dropped the
        // last queued download, lets the service stop at once.
        stopIfIdle();
        return START_NOT_STICKY;
    }

    private void stopIfIdle() {
        // Android stops the service only if this id is the latest start, so a request that arrived
        // in the meantime keeps it running.
        if (downloads.isEmpty()) stopSelf(lastStartId);
    }

    /** A reply naming the request's URI, cache file name and target path. */
    private static Intent reply(String action, Intent request) {
        Intent intent = new Intent(action);
        // An intent matches a filter only if the filter lists every one of its categories, so
        // receivers must list CATEGORY_DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.exampleapps.musicplayer.extra.FROM_URI",
                request.getStringExtra("com.exampleapps.musicplayer.extra.FROM_URI"));
        intent.putExtra("com.exampleapps.musicplayer.extra.AUDIO_CACHE_FILENAME",
                request.getStringExtra("com.exampleapps.musicplayer.extra.AUDIO_CACHE_FILENAME"));
        intent.putExtra("com.exampleapps.musicplayer.extra.TO_PATH",
                request.getStringExtra("com.exampleapps.musicplayer.extra.TO_PATH"));
        return intent;
    }

    private class Download implements Runnable {
        final Intent request;
        final String fromUri;
        /** Set by whichever comes first, the worker starting it or a cancel. */
        final AtomicBoolean started = new AtomicBoolean();
        /**
         * Written by cancel on the main thread and read by the worker before each read of the
         * body.
         */
        volatile boolean cancelled;

        Download(Intent request) {
            this.request = request;
            fromUri = request.getStringExtra("com.exampleapps.musicplayer.extra.FROM_URI");
        }

        /** Runs on the main thread. A download that never started is answered here. */
        void cancel() {
            // Set before the race below, so a worker that has already started sees it at its next
            // read.
            cancelled = true;
            // Winning means the worker has not begun: its run returns at once when it reaches the
            // task, so this is the only final reply.
            if (started.compareAndSet(false, true))
                finish(reply("com.exampleapps.musicplayer.FileDownloader.broadcast.CANCELLED", request));
        }

        void finish(Intent finalReply) {
            // The entry is removed before the reply, so any later request for the URI starts a new
            // Download instead of joining this one.
            downloads.remove(fromUri);
            broadcastManager.sendBroadcast(finalReply);
            // finish may run on the worker, so the idle check is posted to the main thread, where
            // lastStartId lives.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopIfIdle();
                }
            });
        }

        @Override
        public void run() {
            // A cancel got here first and has already replied.
            if (!started.compareAndSet(false, true)) return;
            File file = new File(request.getStringExtra("com.exampleapps.musicplayer.extra.TO_PATH"));
            boolean written = false;
            String error = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(fromUri).openConnection();
                // Allows 15 s to connect and 30 s of silence between reads; either timeout throws
                // an IOException that ends in ERROR.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                String accept = request.getStringExtra("com.exampleapps.musicplayer.extra.ACCEPT_HEADER");
                if (accept != null) connection.setRequestProperty("Accept", accept);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
                String type = connection.getContentType();
                ArrayList<String> refused = request.getStringArrayListExtra(
                        "com.exampleapps.musicplayer.extra.UNACCEPTABLE_MIME_TYPES");
                // Parameters and case are dropped first, so text/html; charset=utf-8 is checked as
                // text/html and the list must hold bare lowercase types. Both checks run before
                // the file is opened, so a refused answer leaves no file.
                if (type != null && refused != null &&
                        refused.contains(type.split(";")[0].trim().toLowerCase(Locale.ROOT)))
                    throw new IOException("Unacceptable content type " + type);
                // getContentLength gives -1 when the length is unknown, as for a chunked answer,
                // so a TOTAL_BYTES of 0 means unknown.
                long total = Math.max(connection.getContentLength(), 0);
                broadcastManager.sendBroadcast(reply(
                        "com.exampleapps.musicplayer.FileDownloader.broadcast.DOWNLOADING", request));
                // From here on the file may exist, so a failure or a cancel has to delete it.
                written = true;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    long lastProgress = 0;
                    int count;
                    // The flag is checked only between reads, so a cancel during a blocking read
                    // takes effect once that read returns or times out.
                    while (!cancelled && (count = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, count);
                        done += count;
                        // at most two PROGRESS replies a second, as each one redraws the notification
                        long now = System.currentTimeMillis();
                        // lastProgress starts at 0, so the first chunk always sends a PROGRESS.
                        // With chunks at 0, 200 and 600 ms after that, only the first and third
                        // send one.
                        if (now - lastProgress >= 500) {
                            lastProgress = now;
                            Intent progress = reply(
                                    "com.exampleapps.musicplayer.FileDownloader.broadcast.PROGRESS", request);
                            progress.putExtra("com.exampleapps.musicplayer.extra.PROGRESS_BYTES", done);
                            progress.putExtra("com.exampleapps.musicplayer.extra.TOTAL_BYTES", total);
                            broadcastManager.sendBroadcast(progress);
                        }
                    }
                }
            } catch (IOException e) {
                // When the exception has no message, toString still gives its class name.
                error = e.getMessage() != null ? e.getMessage() : e.toString();
            } finally {
                if (connection != null) connection.disconnect();
            }
            // a partial file is not kept
            if ((cancelled || error != null) && written) file.delete();
            // A cancel outranks an error, and also a cancel that lands after the last read: the
            // complete file is then deleted and CANCELLED is sent.
            if (cancelled) {
                finish(reply("com.exampleapps.musicplayer.FileDownloader.broadcast.CANCELLED", request));
            }
            else if (error != null) {
                Intent intent = reply("com.exampleapps.musicplayer.FileDownloader.broadcast.ERROR", request);
                intent.putExtra("com.exampleapps.musicplayer.extra.ERROR_MESSAGE", error);
                finish(intent);
            }
            else {
                Intent intent = reply("com.exampleapps.musicplayer.FileDownloader.broadcast.DOWNLOADED", request);
                intent.putExtra("com.exampleapps.musicplayer.extra.AUTOPLAY",
                        request.getBooleanExtra("com.exampleapps.musicplayer.extra.AUTOPLAY", false));
                PendingIntent autoplayIntent = request.getParcelableExtra(
                        "com.exampleapps.musicplayer.extra.AUTOPLAY_INTENT");
                // Copied only when the request carried one.
                if (autoplayIntent != null)
                    intent.putExtra("com.exampleapps.musicplayer.extra.AUTOPLAY_INTENT", autoplayIntent);
                finish(intent);
            }
        }
    }
}
