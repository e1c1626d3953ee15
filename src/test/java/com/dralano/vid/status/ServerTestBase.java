package com.dralano.vid.status;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dralano.vid.status.database.DatabaseHandler;
import com.dralano.vid.status.utils.Downloader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.VideoServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the stand-in server of stubs/, started on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    static final Path CATALOGUE = Paths.get("stubs/catalogue/catalogue.tsv");
    HttpServer server;

    void startServer(Path catalogue) throws IOException {
        // Port 0 lets the system pick a free port, so the real one is read back. video() in the
        // tests swaps "Api/" in this URL for "files/…", so the URL must keep ending in /Api/.
        server = VideoServer.start(catalogue, 0);
        System.setProperty("video.status.base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/Api/");
    }

    /** A server of the test's own: it sends half of a 20,000-byte file, then waits for rest. */
    static HttpServer halfThenRest(CountDownLatch rest) throws IOException {
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            // The full 20,000 bytes are declared up front, so the client sees a fixed length and
            // can show progress while the second half is held back.
            exchange.sendResponseHeaders(200, 20000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[10000]);
                out.flush();
                // await gives up after 60 seconds even without countDown, and the rest is then
                // sent anyway.
                rest.await(60, TimeUnit.SECONDS);
                out.write(new byte[10000]);
            } catch (InterruptedException | IOException e) {
                // A client that has closed its connection makes the write throw, and the exchange
                // is closed here.
                exchange.close();
            }
        });
        slow.start();
        return slow;
    }

    @Before
    public void forgetStaticState() throws Exception {
        // The app keeps its database and running downloads in statics, which outlive a test.
        Field db = DatabaseHandler.class.getDeclaredField("db");
        // setAccessible lets reflection write the field whatever its access. A null target is
        // ignored for a static field.
        db.setAccessible(true);
        db.set(null, null);
        // Otherwise isDownloadRunning in one test could see ids started by an earlier one.
        Downloader.listRunningTask.clear();
    }

    @After
    public void stopServer() {
        if (server != null) {
            // server stays null when a test never called startServer. stop(0) does not wait for
            // open exchanges.
            server.stop(0);
        }
        // Cleared so that a later test cannot reach a stopped server through a stale URL.
        System.clearProperty("video.status.base_url");
    }

    static void waitUntil(BooleanSupplier condition) {
        LaunchApp.runUntil(condition);
    }

    /** Runs the app for that long, so that whatever it would still fetch has come. */
    static void runFor(long millis) {
        long until = System.currentTimeMillis() + millis;
        // The check is strictly greater than, so it holds only once the full time has passed.
        waitUntil(() -> System.currentTimeMillis() > until);
    }

    /** The view of the pager's fragment of that class. */
    static View page(MainActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // The first fragment of the class wins. Its view may still be null if it has not
                // been created.
                return fragment.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** Runs the started activity's intent into the activity that it names. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Robolectric takes the intent off its queue, so each follow consumes the next started
        // activity. If none was started, this gives null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checked before building, so a wrong target fails naming both classes.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
