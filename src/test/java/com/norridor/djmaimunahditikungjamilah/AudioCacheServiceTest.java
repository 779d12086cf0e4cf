/*
 * Drives AudioCacheService under Robolectric, both through the control object its binder returns
 * and through start intents, against a loopback HTTP server that serves a 40000-byte track, an
 * HTML page, slow trickling answers and 404s. A receiver collects the local broadcasts into a
 * list. runStartedServices does what Android would for each service the code under test starts: it
 * creates the service once, passes on each start, and destroys it once it stops itself with its
 * latest start id. await repeats that and idles the main looper until a condition holds, so each
 * test can follow a request through its statuses, the file on disk, the server's request log and
 * the release of the foreground.
 */
package com.norridor.djmaimunahditikungjamilah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * Prefixes that tests append action and extra names to.
     */
    private static final String ACTION = "com.exampleapps.musicplayer.AudioCache.action.";
    private static final String EXTRA = "com.exampleapps.musicplayer.extra.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled from a fixed seed in setUp, so every run serves the same bytes and downloads can be
     * compared byte for byte.
     */
    private final byte[] track = new byte[40000];
    /** "path Accept-header" of each request the server got. */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** Lets the server finish the /slow answers, which otherwise trickle for up to 10 s. */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Added to only when the main looper is idled, since LocalBroadcastManager delivers on the
     * main thread.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    /**
     * played() looks for a broadcast with this action to tell whether the cache sent the autoplay
     * intent.
     */
    private final PendingIntent play = PendingIntent.getBroadcast(app, 0, new Intent("test.PLAY"),
            PendingIntent.FLAG_IMMUTABLE);
    private HttpServer server;
    private String base;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheControl cache;

    @Before
    public void setUp() throws IOException {
        new Random(4).nextBytes(track);
        // Port 0 lets the system pick a free port, which base then reads back; binding to loopback
        // keeps the server local.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A pool of threads lets a /slow answer keep trickling without holding up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // With storage mounted, DownloadPolicy allows downloads until a test unmounts it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // PROGRESS comes from FileDownloader, and the rest from the cache service.
        IntentFilter filter = new IntentFilter("com.exampleapps.musicplayer.FileDownloader.broadcast.PROGRESS");
        for (String action : new String[]{"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR", "SAVED",
                "LOADED", "STATUS_CHANGE"})
            filter.addAction("com.exampleapps.musicplayer.AudioCache.broadcast." + action);
        // FileDownloader's replies carry CATEGORY_DEFAULT, and an intent matches only a filter
        // that lists each of its categories.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        startCacheService();
    }

    @After
    public void tearDown() {
        // Releases the /slow handlers first so their loops end instead of trickling on after the
        // test.
        release.countDown();
        controller.destroy();
        // Services created by runStartedServices are not owned by the controller, so each is
        // destroyed here.
        for (Service service : services.values()) service.onDestroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Records the path and Accept header, which is null when the client sent none.
        requests.add(path + " " + exchange.getRequestHeaders().getFirst("Accept"));
        try (OutputStream out = exchange.getResponseBody()) {
            if (path.startsWith("/track")) {
                exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
                // Sends the length up front, so the downloader sees TOTAL_BYTES 40000.
                exchange.sendResponseHeaders(200, track.length);
                out.write(track);
            }
            else if (path.startsWith("/page")) {
                // The charset parameter exercises the downloader's stripping of parameters before
                // it compares the type.
                exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
                // 13 is the byte length of the body below.
                exchange.sendResponseHeaders(200, 13);
                out.write("<html></html>".getBytes());
            }
            else if (path.startsWith("/slow")) {
                // Length 0 makes the server answer chunked, so the client has no content length.
                exchange.sendResponseHeaders(200, 0);
                // Sends 1000 bytes every 20 ms until released, at most 500 times, which is about
                // 10 s and 500000 bytes; each chunk is the first 1000 bytes of the track.
                for (int i = 0; i < 500 && !release.await(20, TimeUnit.MILLISECONDS); i++) {
                    out.write(track, 0, 1000);
                    out.flush();
                }
            }
            else exchange.sendResponseHeaders(404, -1);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that shutdownNow sets while await is blocked.
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    private void startCacheService() {
        // create() runs onCreate only; the service is neither started nor bound yet.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        // The binder is expected to be a ServiceBinder wrapping the control object, hence the
        // unchecked cast.
        cache = ((ServiceBinder<AudioCacheControl>) controller.get().onBind(
                new Intent(app, AudioCacheService.class))).getService();
    }

    private void start(Intent intent) {
        // Every direct start uses id 1.
        controller.get().onStartCommand(intent, 0, 1);
    }

    // Android runs a started service in one instance per class until it stops itself with its
    // last start id; Robolectric only records the start, so this does the rest.
    private final Map<String, Service> services = new HashMap<>();
    /**
     * The id of each class's most recent start, compared with the id it stops itself with.
     */
    private final Map<String, Integer> lastStartIds = new HashMap<>();
    /**
     * Start ids count up across all classes, like Android's ids per service would.
     */
    private int startIds;

    private void runStartedServices() throws Exception {
        // Drains the starts Robolectric recorded and delivers each to one instance per class,
        // creating it on first use.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) services.put(name, Robolectric.buildService(
                    Class.forName(name).asSubclass(Service.class)).create().get());
            lastStartIds.put(name, ++startIds);
            services.get(name).onStartCommand(intent, 0, startIds);
        }
        for (Iterator<Map.Entry<String, Service>> it = services.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Service> entry = it.next();
            ShadowService shadow = shadowOf(entry.getValue());
            // A stop with an older id is ignored: a service started with ids 3 and 4 that calls
            // stopSelf(3) stays alive.
            if (shadow.isStoppedBySelf() && shadow.getStopSelfId() == lastStartIds.get(entry.getKey())) {
                entry.getValue().onDestroy();
                it.remove();
            }
        }
    }

    /** Runs started services and delivers broadcasts until done holds, for at most about 10 s. */
    private void await(BooleanSupplier done) throws Exception {
        // At most 1000 rounds with 10 ms sleeps gives the limit of about 10 s, plus the time spent
        // working.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            runStartedServices();
            ShadowLooper.idleMainLooper();
            if (!done.getAsBoolean()) Thread.sleep(10);
        }
        // Fails the test if the condition never held.
        assertTrue(done.getAsBoolean());
    }

    /** The first broadcast ".broadcast.ACTION" whose extra has the value, or null. */
    private Intent received(String action, String extra, String value) {
        // Matching only the action's suffix lets one lookup find both FileDownloader and
        // AudioCache broadcasts.
        for (Intent intent : broadcasts)
            if (intent.getAction().endsWith(".broadcast." + action) &&
                    value.equals(intent.getStringExtra(EXTRA + extra))) return intent;
        return null;
    }

    /**
     * Statuses of one URI in the order they were broadcast, for checking the sequence of changes.
     */
    private List<String> statuses(String uri) {
        List<String> statuses = new ArrayList<>();
        for (Intent intent : broadcasts)
            if (intent.getAction().endsWith("STATUS_CHANGE") && uri.equals(intent.getStringExtra(EXTRA + "FILE")))
                statuses.add(intent.getStringExtra(EXTRA + "STATUS"));
        return statuses;
    }

    private CacheItem.Status status(String uri) {
        return cache.getItem(uri).status;
    }

    /**
     * Fails if the request is refused; otherwise waits for DOWNLOADED and returns the path where
     * the file was stored.
     */
    private String download(String uri) throws Exception {
        assertTrue(cache.requestDownloadDefault(uri));
        await(() -> received("DOWNLOADED", "FROM_URI", uri) != null);
        return received("DOWNLOADED", "FROM_URI", uri).getStringExtra(EXTRA + "TO_PATH");
    }

    private boolean played() {
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if ("test.PLAY".equals(intent.getAction())) return true;
        return false;
    }

    private boolean foregroundReleased() {
        // True once the service has stopped being a foreground service.
        return shadowOf(controller.get()).isForegroundStopped();
    }

    @Test
    public void downloadIntentFetchesTheTrackIntoTheCache() throws Exception {
        String uri = base + "track.mp3";
        start(new Intent(ACTION + "DOWNLOAD").putExtra(EXTRA + "FROM_URI", uri)
                .putExtra(EXTRA + "AUTOPLAY", true).putExtra(EXTRA + "AUTOPLAY_INTENT", play));
        await(() -> received("DOWNLOADED", "FROM_URI", uri) != null);

        String path = received("DOWNLOADED", "FROM_URI", uri).getStringExtra(EXTRA + "TO_PATH");
        assertArrayEquals(track, Files.readAllBytes(new File(path).toPath()));
        assertEquals(List.of("/track.mp3 audio/*"), requests);
        // Matches the length /track sends, since its answer is not chunked.
        assertEquals(track.length, received("PROGRESS", "FROM_URI", uri).getLongExtra(EXTRA + "TOTAL_BYTES", 0));
        // No READY or PROGRESS appears among the statuses, only these three in order.
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses(uri));
        assertTrue(cache.isCached(uri) && cache.isDownloaded(uri));
        assertEquals(CacheItem.Status.DOWNLOADED, status(uri));
        assertEquals(path, cache.getFilePath(uri));
        assertEquals(path, cache.getStoragePath(uri));
        // The stored file lives directly in the cache directory.
        assertEquals(cache.getCacheDirectory(), new File(path).getParent());
        assertTrue(played());
        assertTrue(foregroundReleased());
    }

    @Test
    public void requestsAnsweredWithoutDownloadingTakeNoForeground() throws Exception {
        String cached = base + "track.mp3";
        String path = download(cached);
        assertTrue(foregroundReleased());

        // already in cache: answered with its path, not fetched again
        assertTrue(cache.requestDownloadDefault(cached));
        // Only the looper is idled, since an answer from the cache starts no service.
        ShadowLooper.idleMainLooper();
        assertEquals(path, received("ALREADY_IN_CACHE", "FROM_URI", cached).getStringExtra(EXTRA + "TO_PATH"));
        assertEquals(CacheItem.Status.READY, status(cached));
        // Still the single request from the first download.
        assertEquals(1, requests.size());
        assertTrue(foregroundReleased());

        // refused by the policy: external storage not mounted, nothing queued
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        String other = base + "track2.mp3";
        assertFalse(cache.requestDownloadDefault(other));
        assertFalse(cache.isDownloaded(other));
        // A refused request starts no service at all.
        assertNull(shadowOf(app).peekNextStartedService());

        assertTrue(foregroundReleased());
    }

    @Test
    public void htmlAnswerAndHttpErrorEndInErrorWithoutAFile() throws Exception {
        // The page is refused for its content type and the missing file by its 404, and each
        // should leave no file behind.
        for (String uri : new String[]{base + "page.mp3", base + "missing.mp3"}) {
            assertTrue(cache.requestDownloadDefault(uri));
            await(() -> status(uri) == CacheItem.Status.ERROR);
            assertFalse(cache.isCached(uri));
            // getFilePath still gives a path for an uncached URI, and no file may exist there.
            assertFalse(new File(cache.getFilePath(uri)).exists());
        }
        List<String> errors = new ArrayList<>();
        for (Intent intent : broadcasts)
            if (intent.getAction().endsWith("ERROR")) errors.add(intent.getStringExtra(EXTRA + "ERROR_MESSAGE"));
        assertEquals(2, errors.size());
        // The errors arrive in the order of the loop: the page first, then the 404.
        assertTrue(errors.get(0), errors.get(0).contains("text/html"));
        assertTrue(errors.get(1), errors.get(1).contains("404"));
        assertTrue(foregroundReleased());
    }

    @Test
    public void cancelStopsAQueuedDownloadAtOnceAndARunningOneWithoutKeepingItsFile() throws Exception {
        String running = base + "slow-a.mp3";
        String queued = base + "slow-b.mp3";
        assertTrue(cache.requestDownloadDefault(running));
        assertTrue(cache.requestDownloadDefault(queued));
        File partial = new File(cache.getFilePath(running));
        // Waits for bytes on disk so the cancel below hits a download that is partway through.
        await(() -> status(running) == CacheItem.Status.DOWNLOADING && partial.length() > 0);
        assertEquals(CacheItem.Status.QUEUED, status(queued));

        // not held back behind the running download, which goes on trickling
        cache.cancelDownload(queued);
        // The queued cancel takes effect while the running download continues.
        await(() -> status(queued) == CacheItem.Status.CANCELLED);
        assertEquals(CacheItem.Status.DOWNLOADING, status(running));

        cache.cancelDownload(running);
        await(() -> status(running) == CacheItem.Status.CANCELLED);
        assertFalse(partial.exists());
        assertFalse(cache.isCached(running));
        // The queued download never reached the server.
        assertEquals(List.of("/slow-a.mp3 audio/*"), requests);
        assertTrue(foregroundReleased());
    }

    @Test
    public void deleteIntentRemovesTheCachedFile() throws Exception {
        String uri = base + "track.mp3";
        String path = download(uri);

        start(new Intent(ACTION + "DELETE").putExtra(EXTRA + "FROM_URI", uri));
        await(() -> received("DELETED", "FROM_URI", uri) != null);
        assertEquals(path, received("DELETED", "FROM_URI", uri).getStringExtra(EXTRA + "TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(cache.isCached(uri));
    }

    @Test
    public void aDeleteEndingAfterTheServiceIsDestroyedStillMarksTheCache() throws Exception {
        cache.setCurrentFile("delete-late");
        String uri = base + "track.mp3";
        String path = download(uri);

        // The service is destroyed while the delete may still be running, and the deletion must
        // still be recorded in the cache named delete-late.
        assertTrue(cache.deleteItem(uri));
        controller.destroy();
        await(() -> received("DELETED", "FROM_URI", uri) != null);
        assertFalse(new File(path).exists());
        // getCache finds the cache by file name with no service running.
        assertFalse(AudioCacheService.getCache("delete-late").isCached(uri));
    }

    @Test
    public void switchingSavesTheOldCacheLoadsTheNewAndALateDownloadGoesToItsOwn() throws Exception {
        cache.setCurrentFile("switch-a");
        String early = base + "track.mp3";
        download(early);
        String late = base + "slow-late.mp3";
        // Started with the play PendingIntent, which the test later expects to be sent.
        assertTrue(cache.requestDownload(late, false, true, play));
        await(() -> status(late) == CacheItem.Status.DOWNLOADING);

        // Cleared so that only broadcasts sent after the switch are examined.
        broadcasts.clear();
        cache.setCurrentFile("switch-b");
        await(() -> received("SAVED", "FILENAME", "switch-a") != null);
        assertFalse(cache.isCached(early));
        // Lets the slow download finish only after the switch.
        release.countDown();
        await(() -> received("DOWNLOADED", "FROM_URI", late) != null);
        // The late download is recorded in switch-a, not in the current cache switch-b.
        assertFalse(cache.isCached(late));
        assertTrue(played());
        assertTrue(foregroundReleased());

        // a new process: nothing registered, so switching to the old name reads its file
        controller.destroy();
        // Removing the in-memory registration makes the next switch read switch-a from its file.
        AudioCacheService.registerCache("switch-a", null);
        startCacheService();
        cache.setCurrentFile("switch-a");
        await(() -> received("LOADED", "FILENAME", "switch-a") != null);
        assertTrue(cache.isCached(early));
        assertTrue(cache.isCached(late));
    }

    @Test
    public void loadIfNotFoundMergesAnOldCacheFileIntoTheCurrentOneAndDeletesIt() throws Exception {
        cache.setCurrentFile("merge-current");
        String uri = base + "track.mp3";
        download(uri);
        // SAVE_CACHE with a name writes the current cache to that name's file
        start(new Intent(ACTION + "SAVE_CACHE").putExtra(EXTRA + "FILENAME", "merge-old"));
        await(() -> received("SAVED", "FILENAME", "merge-old") != null);
        // getFileStreamPath is the app-private file that SAVE_CACHE wrote.
        File old = app.getFileStreamPath("merge-old");
        assertTrue(old.exists());

        // a new process, whose current cache does not have the track
        controller.destroy();
        AudioCacheService.registerCache("merge-old", null);
        startCacheService();
        cache.setCurrentFile("merge-new");
        // The new current cache starts without the track.
        assertFalse(cache.isCached(uri));
        cache.loadIfNotFound("merge-old");
        // Waits both for the merge and for the old file's deletion.
        await(() -> received("LOADED", "FILENAME", "merge-old") != null && !old.exists());
        assertTrue(cache.isCached(uri));

        // the merged file is marked not found and never loaded again
        cache.loadIfNotFound("merge-old");
        // A second call starts no service to load it again.
        assertNull(shadowOf(app).peekNextStartedService());
    }
}
