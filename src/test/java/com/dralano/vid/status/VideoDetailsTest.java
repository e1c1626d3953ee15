/*
 * Tests the video details screen in Robolectric against the catalogue server: opening it from the
 * main list and from its related list, a complete download, and a failed and a cancelled download.
 * Each test starts the server first, because the helpers derive every video URL from the base_url
 * property that startServer sets. Notifications are looked up by an id equal to the video's ID,
 * and the button's text is read to follow the download's state. ServerTestBase clears the app's
 * static database and running downloads before each test and stops the server after it.
 */
package com.dralano.vid.status;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.dralano.vid.status.app.AppController;
import com.dralano.vid.status.fragments.LatestFragment;
import com.dralano.vid.status.models.VideoModel;
import com.dralano.vid.status.utils.Downloader;
import com.dralano.vid.status.utils.Keys;
import com.dralano.vid.status.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoDetailsTest extends ServerTestBase {

    static VideoModel.DataBean video(String id, String file) {
        VideoModel.DataBean video = new VideoModel.DataBean();
        video.setVideoID(id);
        video.setTitle("Video " + id);
        video.setThumbImage(System.getProperty("video.status.base_url").replace("Api/", "files/thumb01.png"));
        video.setVideoPath(System.getProperty("video.status.base_url").replace("Api/", "files/" + file));
        video.setFile_Size((int) new File("stubs/catalogue/" + file).length());
        return video;
    }

    static VideoDetailsActivity open(VideoModel.DataBean video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class);
        intent.putExtra(Keys.video, video);
        return Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
    }

    /**
     * Robolectric's shadow of the NotificationManager returns the notification last posted under
     * that id, or null if none was posted.
     */
    static Notification notification(int id) {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(id);
    }

    /**
     * Gives null when there is no notification. A notification that has no text gives the string
     * "null" from String.valueOf, which matches none of the expected texts.
     */
    static String notificationText(int id) {
        Notification notification = notification(id);
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void rowTapOpensDetailsWithRelatedVideosOfTheServer() throws Exception {
        startServer(CATALOGUE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView latest = page(main, LatestFragment.class).findViewById(R.id.rv);
        // The list fills from the server in the background, so the test waits for row 0 to be
        // bound before it taps.
        waitUntil(() -> latest.findViewHolderForAdapterPosition(0) != null);
        latest.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoDetailsActivity details = follow(main, VideoDetailsActivity.class);
        assertEquals("Hindi Sad Song", ((TextView) details.findViewById(R.id.txtVideoTitle)).getText().toString());

        // Video 25 is tagged hindi and sad: eight others share a tag with it.
        RecyclerView related = details.findViewById(R.id.rvRelated);
        // The adapter can report all 8 items before the RecyclerView has laid out a holder, so the
        // test waits for both conditions in turn.
        waitUntil(() -> related.getAdapter().getItemCount() == 8);
        waitUntil(() -> related.findViewHolderForAdapterPosition(0) != null);
        TextView firstTitle = related.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtVideoTitleReleased);
        // The server keeps catalogue order when it filters related videos, so the earliest
        // catalogue line that shares a tag comes first.
        assertEquals("Diwali Lights", firstTitle.getText().toString());

        related.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoDetailsActivity next = follow(details, VideoDetailsActivity.class);
        // Likes, tags and path are checked as well as the ID, which shows that the whole row
        // reaches the next screen through the Keys.video extra.
        VideoModel.DataBean copied = (VideoModel.DataBean) next.getIntent().getSerializableExtra(Keys.video);
        assertEquals("3", copied.getVideoID());
        assertEquals("455", copied.getLikes());
        assertEquals("diwali,festival,hindi", copied.getTags());
        assertTrue(copied.getVideoPath().endsWith("/files/video03.mp4"));
    }

    @Test
    public void downloadSavesTheFileTheRowAndNotifiesCompletion() throws Exception {
        startServer(CATALOGUE);
        VideoDetailsActivity details = open(video("1", "video01.mp4"));
        Button download = details.findViewById(R.id.btnDownload);
        assertEquals("Download", download.getText().toString());
        download.performClick();
        // The download is already registered as running when performClick returns, before any byte
        // has arrived.
        assertTrue(Downloader.isDownloadRunning("1"));

        waitUntil(() -> "Download complete".equals(notificationText(1)));
        File saved = Utils.createFile(details, "video01.mp4");
        // The saved file must equal the catalogue file byte for byte, which rules out a partial
        // write.
        assertArrayEquals(Files.readAllBytes(new File("stubs/catalogue/video01.mp4").toPath()), Files.readAllBytes(saved.toPath()));
        assertTrue(AppController.getWritableDatabase().checkIsFav("1"));
        assertEquals("Downloaded", download.getText().toString());
        assertNotNull(notification(1).contentIntent);
        // The media-scanner broadcast must name exactly the path of the saved file.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && i.getData().getPath().equals(saved.getPath())));

        // Reopened, the video shows as downloaded, and a tap downloads nothing again.
        Button again = open(video("1", "video01.mp4")).findViewById(R.id.btnDownload);
        // The new activity for the same video must show Downloaded from stored state alone, and
        // the check after the tap shows that no second download was started.
        assertEquals("Downloaded", again.getText().toString());
        again.performClick();
        assertFalse(Downloader.isDownloadRunning("1"));
    }

    @Test
    public void failedOrCancelledDownloadLeavesNoFileAndNoRow() throws Exception {
        startServer(CATALOGUE);
        // missing.mp4 is not in the catalogue folder, so the file server answers 404 and the
        // download fails.
        VideoDetailsActivity details = open(video("7", "missing.mp4"));
        Button download = details.findViewById(R.id.btnDownload);
        download.performClick();
        waitUntil(() -> "Failed Download".equals(notificationText(7)));
        assertFalse(Utils.createFile(details, "missing.mp4").exists());
        assertFalse(AppController.getWritableDatabase().checkIsFav("7"));
        // The button returns to Download only some time after the failure, so the test waits
        // instead of asserting at once.
        waitUntil(() -> "Download".equals(download.getText().toString()));

        // The download is cancelled mid-way.
        CountDownLatch rest = new CountDownLatch(1);
        HttpServer slow = halfThenRest(rest);
        VideoModel.DataBean video = video("2", "video02.mp4");
        video.setVideoPath("http://127.0.0.1:" + slow.getAddress().getPort() + "/video02.mp4");
        // This size matches the 20,000-byte Content-Length that halfThenRest announces. Until the
        // latch is released, only the first 10,000 bytes arrive, so the download cannot finish
        // before the cancel.
        video.setFile_Size(20000);
        Button cancel = open(video).findViewById(R.id.btnDownload);
        cancel.performClick();
        // The pattern needs a digit from 1 to 9 right after "Downloading ", so progress must be
        // shown as started before the second tap, which lands mid-download.
        waitUntil(() -> cancel.getText().toString().matches("Downloading [1-9].*"));
        cancel.performClick();
        assertFalse(Downloader.isDownloadRunning("2"));
        assertEquals("Download", cancel.getText().toString());
        // Releasing the latch lets the server send the rest after the cancel, and the 1.5-second
        // run gives any download still going time to write a file, a row or a notification, so the
        // checks below would catch these late effects.
        rest.countDown();
        runFor(1500);
        slow.stop(0);
        assertEquals(null, notificationText(2));
        assertFalse(Utils.createFile(details, "video02.mp4").exists());
        assertFalse(AppController.getWritableDatabase().checkIsFav("2"));
    }
}
