package com.dralano.vid.status;

import android.app.Dialog;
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
import com.dralano.vid.status.services.DownloadIntentService;
import com.dralano.vid.status.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.dralano.vid.status.VideoDetailsTest.notification;
import static com.dralano.vid.status.VideoDetailsTest.notificationText;
import static com.dralano.vid.status.VideoDetailsTest.open;
import static com.dralano.vid.status.VideoDetailsTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadsTest extends ServerTestBase {

    private static void download(String id, String file) {
        open(video(id, file)).findViewById(R.id.btnDownload).performClick();
        waitUntil(() -> "Download complete".equals(notificationText(Integer.parseInt(id))));
    }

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
        download("4", "video04.mp4");
        download("6", "video06.mp4");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(3);
        View page = page(activity, DownloadsFragment.class);
        RecyclerView rows = page.findViewById(R.id.rv);
        VideosAdapter adapter = (VideosAdapter) rows.getAdapter();
        assertEquals(2, adapter.getItemCount());
        assertEquals("6", adapter.getItem(0).getVideoID());
        assertEquals("4", adapter.getItem(1).getVideoID());

        answerDelete(rows, 0, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Utils.createFile(activity, "video06.mp4").exists());
        assertEquals(2, AppController.getWritableDatabase().getAllFav().size());

        answerDelete(rows, 0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(Utils.createFile(activity, "video06.mp4").exists());
        assertFalse(AppController.getWritableDatabase().checkIsFav("6"));
        VideosAdapter after = (VideosAdapter) rows.getAdapter();
        assertEquals(1, after.getItemCount());
        assertEquals("4", after.getItem(0).getVideoID());

        answerDelete(rows, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutNoVideos).getVisibility());
    }

    @Test
    public void tappingTheCompleteNotificationDismissesIt() throws Exception {
        startServer(CATALOGUE);
        download("5", "video05.mp4");
        notification(5).contentIntent.send();
        waitUntil(() -> notification(5) == null);
    }

    @Test
    public void serviceDownloadsIntoTheVideoFolder() throws Exception {
        startServer(CATALOGUE);
        DownloadIntentService.startAction(RuntimeEnvironment.getApplication(), video("8", "video08.mp4"), 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadIntentService.class, started).create().startCommand(0, 1);
        waitUntil(() -> "Download complete".equals(notificationText(8)));
        File saved = Utils.createFile(RuntimeEnvironment.getApplication(), "video08.mp4");
        assertEquals(new File("stubs/catalogue/video08.mp4").length(), saved.length());
    }
}
