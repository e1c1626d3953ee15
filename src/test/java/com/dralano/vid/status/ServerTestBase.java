package com.dralano.vid.status;

import android.os.Looper;

import com.dralano.vid.status.database.DatabaseHandler;
import com.dralano.vid.status.utils.Downloader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.VideoServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the stand-in server of stubs/, started on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    static final Path CATALOGUE = Paths.get("stubs/catalogue/catalogue.tsv");
    HttpServer server;

    void startServer(Path catalogue) throws IOException {
        server = VideoServer.start(catalogue, 0);
        System.setProperty("video.status.base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/Api/");
    }

    @Before
    public void forgetStaticState() throws Exception {
        // The app keeps its database and running downloads in statics, which outlive a test.
        Field db = DatabaseHandler.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
        Downloader.listRunningTask.clear();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("video.status.base_url");
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }
}
