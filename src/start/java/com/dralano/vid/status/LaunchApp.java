package com.dralano.vid.status;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dralano.vid.status.fragments.LatestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine, where Robolectric is the Android host: builds and shows
 * MainActivity, lets the Latest tab load from the server that video.status.base_url names, and
 * prints the tab titles and the rows on screen. start.sh runs it; the test command does not.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("Tab: " + pager.getAdapter().getPageTitle(i));
        }
        // Takes the first fragment the manager added as Latest, which is page 0.
        LatestFragment latest = (LatestFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView rows = latest.getView().findViewById(R.id.rv);
        // Waits for at least one adapter item. Only rows laid out on screen are printed below.
        runUntil(() -> rows.getAdapter().getItemCount() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.txtVideoTitle);
            TextView likes = rows.getChildAt(i).findViewById(R.id.txtLikes);
            // Rows without a title view, such as the footer, are skipped.
            if (title != null) {
                System.out.println("Row: " + title.getText() + " (" + likes.getText() + " likes)");
            }
        }
    }

    /**
     * Runs the main looper, where the app's callbacks arrive, until the condition holds; its
     * clock keeps pace with the real one, as a phone's does.
     */
    static void runUntil(BooleanSupplier condition) {
        long start = System.currentTimeMillis();
        long last = start;
        while (!condition.getAsBoolean()) {
            // Gives up after 15 seconds of real time; the condition is checked once more after
            // each looper run.
            if (last - start > 15000) {
                throw new AssertionError("the app did not get there in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            long now = System.currentTimeMillis();
            // Advances the looper clock by the real time that passed, about 20 ms a turn, so
            // delayed posts and timeouts fire as they would on a phone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }
}
