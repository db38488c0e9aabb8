/*
 * Gives tests one local backend server and one OSS server per JVM, each started on first use, plus
 * helpers that drive the main looper until background results arrive, find started activities,
 * launch screens from their launcher entries and type into fields.
 */
package com.alvenex.zhangjinggao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The local backend stand-in, and waiting for background work to reach the main thread. */
public class TestSupport {
    private static String backend;

    /** Base URL of the backend stand-in; fixed http and https host names reach it as a proxy. */
    public static synchronized String backend() throws Exception {
        // Started only once; synchronized so two first callers cannot start two servers.
        if (backend == null) {
            backend = BackendServer.startAsProxy(Paths.get("stubs/server/backend/data.txt"));
        }
        return backend;
    }

    /** FileProvider caches its folders across tests, while each test has folders of its own. */
    public static void resetFileProvider() throws ReflectiveOperationException {
        // Reflection on FileProvider's private static sCache; clearing the map makes the next
        // getUriForFile read the paths again.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static java.net.ServerSocket oss;

    /** Endpoint of the OSS stand-in. */
    public static synchronized String oss() throws Exception {
        if (oss == null) {
            // Port 0 lets the system choose a free port; the returned URL uses the port actually
            // bound.
            oss = BackendServer.startOss(0, Paths.get("stubs/server/backend/data.txt"));
        }
        return "http://127.0.0.1:" + oss.getLocalPort();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of idle plus a 20 ms sleep give about 10 seconds; idling first lets results
        // that background threads posted to the main looper run before the check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out; latest toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The next activity started anywhere in the app that is of the class, or null. */
    public static Intent started(Class<?> activity) {
        // Each getNextStartedActivity call removes the intent from the queue, so non-matching
        // intents before the match are dropped and later calls will not see them; an empty queue
        // gives null.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Opens the screen from its MAIN/LAUNCHER entry in the manifest, as a launcher does. */
    public static <T extends Activity> T launch(Class<T> screen) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.alvenex.zhangjinggao");
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (entry.activityInfo.name.equals(screen.getName())) {
                // setup runs create, start and resume; the intent is made explicit so the activity
                // receives the launcher action and category.
                return Robolectric.buildActivity(screen, main.setClassName(entry.activityInfo.packageName, entry.activityInfo.name)).setup().get();
            }
        }
        throw new AssertionError(screen.getName() + " has no launcher entry");
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
