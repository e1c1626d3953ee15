/*
 * Shows an endless, paged list of the videos matching the search text from the launching intent,
 * and uses that text as the screen title. Each page comes from CallWebServices.getSearchResults as
 * a Base64 string, which is decoded and then parsed with Gson. The scroll listener asks for the
 * next page once the last item is on screen. The response handler then updates the footer, the
 * empty and error views, and the isLoading, isLastPage and currentPage fields that the listener
 * reads. Tapping a row opens VideoDetailsActivity for that video.
 */
package com.dralano.vid.status;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dralano.vid.status.adapter.BaseAdapter;
import com.dralano.vid.status.adapter.VideosAdapter;
import com.dralano.vid.status.models.VideoModel;
import com.dralano.vid.status.rfc.CallWebServices;
import com.dralano.vid.status.rfc.RetrofitClient;
import com.dralano.vid.status.utils.Constants;
import com.dralano.vid.status.utils.Keys;
import com.dralano.vid.status.utils.Utils;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pages through the videos that match the search extra, as LatestFragment pages the latest ones.
 */
public class SearchResultActivity extends AppCompatActivity implements BaseAdapter.OnItemClickListener,
        BaseAdapter.OnReloadClickListener {

    private String TAG = SearchResultActivity.class.getSimpleName();
    LinearLayout layoutError, layoutNoVideos;
    ProgressBar loadingProgressBar;
    RecyclerView recyclerView;
    String search;
    /**
     * One-based page number sent to the server. It is incremented before a load-more request and
     * stepped back when that request gets an HTTP error other than 400.
     */
    int currentPage = 1;
    /**
     * Once true, paging stops. It is set by a page shorter than PAGE_SIZE or by a 400 answer.
     */
    private boolean isLastPage = false;
    /**
     * Set before a load-more request and cleared when a response arrives, so scroll events in
     * between do not start a second request.
     */
    private boolean isLoading = false;
    private VideosAdapter adapter;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_layout);
        search = getIntent().getStringExtra(Keys.search);
        setTitle(search);

        layoutError = findViewById(R.id.layoutError);
        layoutNoVideos = findViewById(R.id.layoutNoVideos);
        loadingProgressBar = findViewById(R.id.loading_iv);
        recyclerView = findViewById(R.id.rv);

        adapter = new VideosAdapter();
        adapter.setOnItemClickListener(this);
        adapter.setOnReloadClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new PageScrollListener());

        // The no-videos view doubles as a retry: it brings back the full-screen spinner and hides
        // both messages, then asks again for page 1.
        layoutNoVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingProgressBar.setVisibility(View.VISIBLE);
                layoutError.setVisibility(View.GONE);
                layoutNoVideos.setVisibility(View.GONE);
                getSearchResults(true);
            }
        });
        getSearchResults(true);
    }

    class PageScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            // Fires when the last item is on screen: with 21 items, 5 visible from position 16
            // give 21 >= 21. findFirstVisibleItemPosition is -1 when nothing is laid out. Fewer
            // than PAGE_SIZE items means the first page was already short.
            if (!isLoading && !isLastPage && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0 && totalItemCount >= Constants.PAGE_SIZE) {
                // The footer switches to loading and the flags change before the request goes out.
                adapter.updateFooter(BaseAdapter.FooterType.LOAD_MORE);
                isLoading = true;
                currentPage++;
                getSearchResults(false);
            }
        }
    }

    private void getSearchResults(final boolean isFirstTime) {
        CallWebServices callWebServices = RetrofitClient.getClient().create(CallWebServices.class);
        callWebServices.getSearchResults(search, currentPage).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                isLoading = false;
                // The first load hides the full-screen spinner; a later page instead removes the
                // footer row that was showing loading.
                if (isFirstTime) {
                    loadingProgressBar.setVisibility(View.GONE);
                } else {
                    adapter.removeFooter();
                }
                if (response.isSuccessful()) {
                    String decodedData = Utils.getJsonStringFromBase64(response.body());
                    List<VideoModel.DataBean> list = new Gson().fromJson(decodedData, VideoModel.class).getData();
                    // An empty first page shows the no-videos view and stops here. An empty later
                    // page falls through, adds nothing and ends paging, since 0 is below
                    // PAGE_SIZE.
                    if (isFirstTime && list.size() == 0) {
                        layoutNoVideos.setVisibility(View.VISIBLE);
                        return;
                    }
                    adapter.addAll(list);
                    // A full page may have a successor, so the footer comes back as the load-more
                    // row. A shorter page is the last one.
                    if (list.size() >= Constants.PAGE_SIZE) {
                        adapter.addFooter();
                    } else {
                        isLastPage = true;
                    }
                } else {
                    // Any failed first load shows the error view. A 400 on a later page does not;
                    // it only ends the list.
                    if (isFirstTime || response.code() != 400) {
                        layoutError.setVisibility(View.VISIBLE);
                    }
                    // HTTP 400 is past the last page; after another error the footer is put back and
                    // the next load-more asks for the failed page again.
                    if (response.code() == 400) {
                        isLastPage = true;
                    } else if (!isFirstTime) {
                        currentPage--;
                        adapter.addFooter();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure shows the error view and hides the spinner whatever page was
                // asked for. The footer takes its error form unless the call was cancelled.
                layoutError.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.GONE);
                Log.e(TAG, "onFailure: " + t.getMessage());
                if (!call.isCanceled()) {
                    adapter.updateFooter(BaseAdapter.FooterType.ERROR);
                }
            }
        });
    }

    @Override
    public void onItemClick(int position, View view) {
        Intent intent = new Intent(this, VideoDetailsActivity.class);
        // The item at the tapped adapter position travels as the video extra, which
        // VideoDetailsActivity reads back as a Serializable.
        intent.putExtra(Keys.video, adapter.getItem(position));
        startActivity(intent);
    }

    @Override
    public void onReloadClick() {
        // currentPage is left as it is, so the same page number is requested again.
        adapter.updateFooter(BaseAdapter.FooterType.LOAD_MORE);
        getSearchResults(false);
    }
}
