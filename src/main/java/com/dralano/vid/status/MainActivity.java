/*
 * Hosts the app's four tab pages in a ViewPager and passes itself to Downloader.cancelAllRequest
 * when the activity is destroyed. TabsAdapter supplies both the fragment and the title for each
 * page position. The length of its title array fixes how many pages there are.
 */
package com.dralano.vid.status;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.dralano.vid.status.fragments.CategoryFragment;
import com.dralano.vid.status.fragments.DownloadsFragment;
import com.dralano.vid.status.fragments.LatestFragment;
import com.dralano.vid.status.fragments.PopularFragment;
import com.dralano.vid.status.utils.Downloader;

/**
 * The launcher: four tabs, Latest, Popular, Category and Downloads.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.viewPager);
        // All four pages stay alive: DownloadsFragment.setMenuVisibility reads its views.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
    }

    @Override
    protected void onDestroy() {
        Downloader.cancelAllRequest(this);
        super.onDestroy();
    }

    class TabsAdapter extends FragmentPagerAdapter {
        /**
         * The order must match the switch in getItem: positions 0 to 3 give Latest, Popular,
         * Category and Downloads. The array length, 4, is also the page count.
         */
        private final int[] titles = {R.string.tab_latest, R.string.tab_popular, R.string.tab_category, R.string.tab_downloads};

        TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0, 1 or 2 falls to DownloadsFragment. The pager only asks
            // for 0 to getCount() - 1, so in practice that is position 3.
            switch (position) {
                case 0:
                    return new LatestFragment();
                case 1:
                    return new PopularFragment();
                case 2:
                    return new CategoryFragment();
                default:
                    return new DownloadsFragment();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Resolves the title resource for the position; for example, position 2 gives the text
            // of R.string.tab_category.
            return getString(titles[position]);
        }
    }
}
