/*
 * Robolectric tests of the main screen against the catalogue server. They cover the tab titles,
 * the Latest list's first page, footer and next page, and Popular loading when shown, including a
 * failed page that is retried. They also cover the error, empty and end-of-list states. Some cases
 * change the server mid-test, either by restarting it with another catalogue file or by pointing
 * video.status.base_url at a server that fails once. RetrofitClient rebuilds its client whenever
 * that property changes.
 */
package com.dralano.vid.status;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralano.vid.status.adapter.VideosAdapter;
import com.dralano.vid.status.fragments.LatestFragment;
import com.dralano.vid.status.fragments.PopularFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends ServerTestBase {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void startShowsFourTabsAndLatestRowsFromServer() throws Exception {
        startServer(CATALOGUE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The titles come from TabsAdapter's string array, in pager order.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Latest", pager.getAdapter().getPageTitle(0));
        assertEquals("Popular", pager.getAdapter().getPageTitle(1));
        assertEquals("Category", pager.getAdapter().getPageTitle(2));
        assertEquals("Downloads", pager.getAdapter().getPageTitle(3));

        RecyclerView latest = page(activity, LatestFragment.class).findViewById(R.id.rv);
        // 20 newest videos and the loading footer.
        waitUntil(() -> latest.getAdapter().getItemCount() == 21);
        // The count can be right before layout has bound row 0, so the test waits for its holder.
        waitUntil(() -> latest.findViewHolderForAdapterPosition(0) != null);
        View first = latest.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Hindi Sad Song", ((TextView) first.findViewById(R.id.txtVideoTitle)).getText().toString());
        assertEquals("205", ((TextView) first.findViewById(R.id.txtLikes)).getText().toString());
        assertEquals("hindi,sad", ((TextView) first.findViewById(R.id.txtTags)).getText().toString());

        // Scrolling to the end loads the last five behind the footer.
        latest.scrollToPosition(20);
        waitUntil(() -> latest.getAdapter().getItemCount() == 25);
        assertEquals("1", ((VideosAdapter) latest.getAdapter()).getItem(24).getVideoID());
    }

    @Test
    public void popularLoadsWhenShownAndAppendsTheNextPage() throws Exception {
        startServer(CATALOGUE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View popularPage = page(activity, PopularFragment.class);
        RecyclerView popular = popularPage.findViewById(R.id.rv);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Selecting the tab makes Popular's first page of ten rows and a footer appear.
        pager.setCurrentItem(1);
        waitUntil(() -> popular.getAdapter().getItemCount() == 11);
        VideosAdapter adapter = (VideosAdapter) popular.getAdapter();
        assertEquals("1210", adapter.getItem(0).getLikes());

        // The second page first fails with a server error; scrolled to again, it loads.
        String working = System.getProperty("video.status.base_url");
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The failing server answers 500 and at the same time points the property back to the
        // working server, so the next client RetrofitClient builds talks to the real one.
        failing.createContext("/", exchange -> {
            System.setProperty("video.status.base_url", working);
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        System.setProperty("video.status.base_url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/Api/");
        popular.scrollToPosition(10);
        // Seeing the error view confirms that the 500 reached the Popular page.
        waitUntil(() -> popularPage.findViewById(R.id.layoutError).getVisibility() == View.VISIBLE);
        // Scrolling away and back produces a fresh scroll event at the end of the list, which asks
        // for the second page again.
        popular.scrollToPosition(0);
        runFor(100);
        popular.scrollToPosition(10);
        waitUntil(() -> adapter.getItemCount() == 21 && adapter.getItem(10).getLikes() != null);
        failing.stop(0);
        // The footer gave way to the second page, ten likes-ordered videos after the first ten.
        assertEquals("610", adapter.getItem(10).getLikes());

        // Leaving the tab and showing it again fetches nothing more.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        runFor(1000);
        // Still 21: ten rows, ten rows and the footer.
        assertEquals(21, adapter.getItemCount());
    }

    @Test
    public void failedCallShowsErrorAndEmptyFirstPageShowsNoVideosUntilReloaded() throws Exception {
        startServer(CATALOGUE);
        // With the server stopped, the first call fails at the transport level.
        server.stop(0);
        MainActivity down = Robolectric.buildActivity(MainActivity.class).setup().get();
        View downPage = page(down, LatestFragment.class);
        waitUntil(() -> downPage.findViewById(R.id.layoutError).getVisibility() == View.VISIBLE);
        // The failure also hides the spinner.
        assertEquals(View.GONE, downPage.findViewById(R.id.loading_iv).getVisibility());

        Path empty = temp.newFile("catalogue.tsv").toPath();
        // A zero-byte catalogue gives the server no videos.
        Files.write(empty, new byte[0]);
        startServer(empty);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View latest = page(activity, LatestFragment.class);
        View noVideos = latest.findViewById(R.id.layoutNoVideos);
        waitUntil(() -> noVideos.getVisibility() == View.VISIBLE);
        // An empty answer is not an error: only the no-videos view shows.
        assertEquals(View.GONE, latest.findViewById(R.id.layoutError).getVisibility());

        // Tapping the message loads again; the server has videos by now.
        startServer(CATALOGUE);
        noVideos.performClick();
        RecyclerView rows = latest.findViewById(R.id.rv);
        waitUntil(() -> rows.getAdapter().getItemCount() == 21);
        // The reload hides the no-videos view again.
        assertEquals(View.GONE, noVideos.getVisibility());

        // With twenty videos, the page after the first is answered 400: the list simply ends.
        Path twenty = temp.newFile("twenty.tsv").toPath();
        // Keeps the first 21 lines of the catalogue file, which hold the twenty videos.
        Files.write(twenty, Files.readAllLines(CATALOGUE).subList(0, 21));
        startServer(twenty);
        View full = page(Robolectric.buildActivity(MainActivity.class).setup().get(), LatestFragment.class);
        RecyclerView fullRows = full.findViewById(R.id.rv);
        waitUntil(() -> fullRows.getAdapter().getItemCount() == 21);
        fullRows.scrollToPosition(20);
        // After the 400, the count drops from 21 to 20 because the footer is removed, and no error
        // view appears.
        waitUntil(() -> fullRows.getAdapter().getItemCount() == 20);
        assertEquals(View.GONE, full.findViewById(R.id.layoutError).getVisibility());
    }
}
