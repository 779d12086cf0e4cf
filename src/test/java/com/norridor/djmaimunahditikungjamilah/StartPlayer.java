package com.norridor.djmaimunahditikungjamilah;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The start command: `mvn -B -ntp -q test -Dtest=StartPlayer`. It plays the host's part under
 * Robolectric: builds the launcher activity from the manifest, runs the services the app starts
 * (bound ones Robolectric creates itself), lets the start run and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPlayer {

    static {
        // bindService creates the app's own service and hands its binder over, as the system does
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** The started services, one instance per class, as the system keeps them. */
    final Map<String, Service> services = new HashMap<>();
    ActivityController<? extends Activity> controller;
    private int startId;

    @Test
    public void start() throws Exception {
        Audioplayer_1580875207_000ea5113e screen = launch();
        // the start is done when the grid shows the playlist and its file is saved
        runUntil(() -> cells(screen) > 0 && screen.getFileStreamPath(screen.getString(R.string.playlist_filename)).exists());
        System.out.println(shows(screen));
    }

    Audioplayer_1580875207_000ea5113e launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        main.setClassName(launcher.packageName, launcher.name);
        controller = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), main).setup();
        return (Audioplayer_1580875207_000ea5113e) controller.get();
    }

    /** Ends the app as the system does: the screen, then the services it started or bound. */
    void stop() {
        Service bound = (Service) ((Audioplayer_1580875207_000ea5113e) controller.get()).audioCache;
        controller.pause().stop().destroy();
        if (bound != null) bound.onDestroy();
        for (Service service : services.values()) service.onDestroy();
        services.clear();
    }

    /** Runs the started services and the main thread's queue until done holds (10 s at most). */
    void runUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // Robolectric lists the intents of bindService among the started ones: a bare
                // intent (no action, no extras) is such a bind, not a start
                if (intent.getAction() == null && intent.getExtras() == null) continue;
                String name = intent.getComponent().getClassName();
                Service service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                    services.put(name, service);
                }
                service.onStartCommand(intent, 0, ++startId);
            }
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("the app did not get there in 10 s");
    }

    static RecyclerView grid(Activity screen) {
        return screen.findViewById(R.id.tracks);
    }

    static int cells(Activity screen) {
        return grid(screen).getAdapter().getItemCount();
    }

    static View cell(Activity screen, int position) {
        return grid(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The screen's title, now-playing line, play control and one line per grid cell. */
    static String shows(Activity screen) {
        StringBuilder shown = new StringBuilder(screen.getTitle() + "\n" + text(screen, R.id.now_playing)
                + "  [" + text(screen, R.id.play_pause) + "]\n");
        for (int i = 0; i < cells(screen); i++) {
            View cell = cell(screen, i);
            shown.append(i + 1).append(". ").append(text(cell, R.id.track_title)).append(" | ")
                    .append(text(cell, R.id.track_description)).append(" | ").append(text(cell, R.id.track_status)).append('\n');
        }
        return shown.toString();
    }
}
