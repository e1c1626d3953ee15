package com.dralano.vid.status;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralano.vid.status.adapter.VideosAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void startShowsFourTabsAndLatestRowsFromServer() throws Exception {
        startServer(CATALOGUE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals("Latest", pager.getAdapter().getPageTitle(0));
        assertEquals("Popular", pager.getAdapter().getPageTitle(1));
        assertEquals("Category", pager.getAdapter().getPageTitle(2));
        assertEquals("Downloads", pager.getAdapter().getPageTitle(3));
        RecyclerView latest = pager.getChildAt(1).findViewById(R.id.rv);
        waitUntil(() -> latest.getAdapter().getItemCount() == 21);
        VideosAdapter adapter = (VideosAdapter) latest.getAdapter();
        assertEquals("25", adapter.getItem(0).getVideoID());
        RecyclerView.ViewHolder first = latest.findViewHolderForAdapterPosition(0);
        assertEquals("Hindi Sad Song", ((TextView) first.itemView.findViewById(R.id.txtVideoTitle)).getText().toString());
        assertEquals("205", ((TextView) first.itemView.findViewById(R.id.txtLikes)).getText().toString());
    }
}
