/*
 * Robolectric tests of downloading against the catalogue server. Videos are saved either from the
 * details screen or by driving DownloadIntentService directly. Results are checked through the
 * Downloads tab, through notifications read with VideoDetailsTest's helpers, and through the files
 * in the video folder. Two extra servers built by halfThenRest each hold a latch that the test
 * counts down later, which covers a stalled download and a service destroyed mid-transfer.
 */
package com.dralano.vid.status;

import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralano.vid.status.adapter.VideosAdapter;
import com.dralano.vid.status.app.AppController;
import com.dralano.vid.status.fragments.DownloadsFragment;
import com.dralano.vid.status.models.VideoModel;
import com.dralano.vid.status.services.DownloadIntentService;
import com.dralano.vid.status.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import static com.dralano.vid.status.VideoDetailsTest.notification;
import static com.dralano.vid.status.VideoDetailsTest.notificationText;
import static com.dralano.vid.status.VideoDetailsTest.open;
import static com.dralano.vid.status.VideoDetailsTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadsTest extends ServerTestBase {

    /**
     * Taps Download on the details screen and waits until the notification numbered by the video
     * id reads Download complete, so the id has to parse as an int.
     */
    private static void download(VideoModel.DataBean video) {
        open(video).findViewById(R.id.btnDownload).performClick();
        waitUntil(() -> "Download complete".equals(notificationText(Integer.parseInt(video.getVideoID()))));
    }

    /**
     * Long-presses the row at that position, checks the delete prompt's text, presses the given
     * dialog button and waits for the dialog to close.
     */
    private static void answerDelete(RecyclerView rows, int position, int button) {
        waitUntil(() -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete this video?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(button).performClick();
        waitUntil(() -> !dialog.isShowing());
    }

    @Test
    public void downloadsTabListsSavedVideosNewestFirstAndDeletesOnYes() throws Exception {
        startServer(CATALOGUE);
        // Video 4 is saved before video 6, so the newest-first order can be checked below.
        download(video("4", "video04.mp4"));
        // A video without thumbnail is listed too.
        VideoModel.DataBean noThumbnail = video("6", "video06.mp4");
        noThumbnail.setThumbImage(null);
        download(noThumbnail);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(3);
        View page = page(activity, DownloadsFragment.class);
        RecyclerView rows = page.findViewById(R.id.rv);
        VideosAdapter adapter = (VideosAdapter) rows.getAdapter();
        // Newest first: video 6, saved last, is at position 0.
        assertEquals(2, adapter.getItemCount());
        assertEquals("6", adapter.getItem(0).getVideoID());
        assertEquals("4", adapter.getItem(1).getVideoID());

        // Answering no keeps the file on disk and both database entries.
        answerDelete(rows, 0, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Utils.createFile(activity, "video06.mp4").exists());
        assertEquals(2, AppController.getWritableDatabase().getAllFav().size());

        // Answering yes removes the file, the database entry and the row; the adapter is then
        // fetched again from the list.
        answerDelete(rows, 0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(Utils.createFile(activity, "video06.mp4").exists());
        assertFalse(AppController.getWritableDatabase().checkIsFav("6"));
        VideosAdapter after = (VideosAdapter) rows.getAdapter();
        assertEquals(1, after.getItemCount());
        assertEquals("4", after.getItem(0).getVideoID());

        answerDelete(rows, 0, DialogInterface.BUTTON_POSITIVE);
        // Deleting the last saved video switches the page to the no-videos view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutNoVideos).getVisibility());
    }

    @Test
    public void tappingTheCompleteNotificationDismissesIt() throws Exception {
        startServer(CATALOGUE);
        download(video("5", "video05.mp4"));
        // Sending the content intent of notification 5 has to make that same notification go away.
        notification(5).contentIntent.send();
        waitUntil(() -> notification(5) == null);
    }

    @Test
    public void serviceDownloadsIntoTheVideoFolder() throws Exception {
        startServer(CATALOGUE);
        // Under Robolectric, startAction only records the started intent. The test takes it back
        // and runs the service's create and start command itself.
        DownloadIntentService.startAction(RuntimeEnvironment.getApplication(), video("8", "video08.mp4"), 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        DownloadIntentService service = Robolectric.buildService(DownloadIntentService.class, started).create().startCommand(0, 1).get();
        waitUntil(() -> "Download complete".equals(notificationText(8)));
        File saved = Utils.createFile(RuntimeEnvironment.getApplication(), "video08.mp4");
        // The saved file must be exactly as long as the served file under stubs/catalogue.
        assertEquals(new File("stubs/catalogue/video08.mp4").length(), saved.length());
        // A sticky restart hands in no intent.
        service.onStartCommand(null, 0, 2);
    }

    /**
     * Points the video's path at the given server, starts the service with it, and returns once
     * the notification shows progress above zero, meaning bytes have started to arrive.
     */
    private static ServiceController<DownloadIntentService> serviceDownload(String id, HttpServer from) {
        // The file name follows the video0<id>.mp4 pattern, so the ids used here are single
        // digits.
        VideoModel.DataBean video = video(id, "video0" + id + ".mp4");
        video.setVideoPath("http://127.0.0.1:" + from.getAddress().getPort() + "/video0" + id + ".mp4");
        DownloadIntentService.startAction(RuntimeEnvironment.getApplication(), video, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<DownloadIntentService> service = Robolectric.buildService(DownloadIntentService.class, started).create().startCommand(0, 1);
        int notification = Integer.parseInt(id);
        waitUntil(() -> notification(notification) != null && notification(notification).extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        return service;
    }

    @Test
    public void serviceGivesUpAStalledDownloadAndStopsOnDestroy() throws Exception {
        startServer(CATALOGUE);
        CountDownLatch stalled = new CountDownLatch(1);
        HttpServer stalling = halfThenRest(stalled);
        serviceDownload("2", stalling);
        // The read times out 20 seconds after the last byte came.
        runFor(10000);
        waitUntil(() -> "Failed Download".equals(notificationText(2)));
        // The latch is released and the server stopped only after the failure notification has
        // appeared.
        stalled.countDown();
        stalling.stop(0);

        CountDownLatch rest = new CountDownLatch(1);
        HttpServer slow = halfThenRest(rest);
        // The service is destroyed while the transfer is under way. The rest of the file is
        // released 1500 ms later, and the checks run after another 1000 ms.
        serviceDownload("3", slow).destroy();
        runFor(1500);
        rest.countDown();
        runFor(1000);
        slow.stop(0);
        // The rest of the file was not read on: no progress brought the notification back.
        assertNull(notification(3));
        // No file for the destroyed download is left in the video folder.
        assertFalse(Utils.createFile(RuntimeEnvironment.getApplication(), "video03.mp4").exists());
    }
}
