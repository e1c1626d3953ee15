/*
 * Robolectric tests that open the Category tab against the server started with CATALOGUE, tap a
 * category cell and check the SearchResultActivity returned by follow. One category yields seven
 * videos and leads on to a details screen; another has none and shows the empty view.
 */
package com.dralano.vid.status;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralano.vid.status.adapter.VideosAdapter;
import com.dralano.vid.status.fragments.CategoryFragment;
import com.dralano.vid.status.models.VideoModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class CategorySearchTest extends ServerTestBase {

    /** Opens the Category tab and taps the cell at that position. */
    private SearchResultActivity tapCategory(int position) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        RecyclerView grid = page(activity, CategoryFragment.class).findViewById(R.id.recyclerViewCategories);
        // The grid holds 25 adapter items. Position 8 takes one span and position 9 takes three,
        // so 9 is laid out wider than an ordinary cell.
        assertEquals(25, grid.getAdapter().getItemCount());
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        assertEquals(1, spans.getSpanSize(8));
        assertEquals(3, spans.getSpanSize(9));
        grid.scrollToPosition(position);
        // Scrolling only requests a layout; the test waits until the holder at that position is
        // bound before tapping its click view.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.viewClickCategory).performClick();
        return follow(activity, SearchResultActivity.class);
    }

    @Test
    public void categoryTapOpensSearchResultsOfTheServer() throws Exception {
        startServer(CATALOGUE);
        SearchResultActivity search = tapCategory(16);
        // The search screen's title is its search extra, which shows that cell 16 passed the Dance
        // category.
        assertEquals("Dance", search.getTitle().toString());
        RecyclerView rows = search.findViewById(R.id.rv);
        waitUntil(() -> rows.getAdapter().getItemCount() == 7);
        VideosAdapter adapter = (VideosAdapter) rows.getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItem(i).getVideoID());
        }
        // The ids of the Dance videos in the order the server returned them.
        assertEquals(Arrays.asList("1", "2", "11", "16", "17", "18", "20"), ids);

        waitUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        // Tapping row 0 hands that video to VideoDetailsActivity, whose title view then shows its
        // title.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoDetailsActivity details = follow(search, VideoDetailsActivity.class);
        assertEquals("Dance Floor Beats", ((TextView) details.findViewById(R.id.txtVideoTitle)).getText().toString());
    }

    @Test
    public void categoryWithoutVideosShowsTheEmptyView() throws Exception {
        startServer(CATALOGUE);
        SearchResultActivity search = tapCategory(7);
        assertEquals("Kannada", search.getTitle().toString());
        // An empty first page leaves the adapter empty and makes the no-videos view visible.
        waitUntil(() -> search.findViewById(R.id.layoutNoVideos).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.rv)).getAdapter().getItemCount());
    }
}
