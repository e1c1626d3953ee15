/*
 * Pages through the latest videos from a web service into a scrolling list. onCreateView sets up
 * the adapter and scroll listener and requests the current page as a first load. Scrolling to the
 * end requests the next page, and each response body is decoded from Base64 to JSON and parsed
 * with Gson into VideoModel. The shared fields currentPage, isLoading and isLastPage coordinate
 * this: isLoading blocks overlapping load-more calls, and isLastPage stops paging after a short
 * page or a 400. First loads report through the progress bar and the full-screen layouts, while
 * later pages use the adapter footer.
 */
package com.dralano.vid.status.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dralano.vid.status.R;
import com.dralano.vid.status.VideoDetailsActivity;
import com.dralano.vid.status.adapter.BaseAdapter;
import com.dralano.vid.status.adapter.VideosAdapter;
import com.dralano.vid.status.models.VideoModel;
import com.dralano.vid.status.rfc.CallWebServices;
import com.dralano.vid.status.rfc.RetrofitClient;
import com.dralano.vid.status.utils.Constants;
import com.dralano.vid.status.utils.Utils;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LatestFragment extends Fragment implements BaseAdapter.OnItemClickListener,
        BaseAdapter.OnReloadClickListener {

    private String TAG = LatestFragment.class.getSimpleName();
    LinearLayout layoutError, layoutNoVideos;
    ProgressBar loadingProgressBar;
    /**
     * Page number sent to the server, starting at 1; raised before each load-more and lowered
     * again when a later page fails with a code other than 400.
     */
    int currentPage = 1;
    RecyclerView recyclerView;
    private boolean isLastPage = false;
    private boolean isLoading = false;
    private VideosAdapter adapter;
    private LinearLayoutManager layoutManager;
    View view;
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new PageScrollListener();

    /**
     * Asks again for currentPage as a first load; it does not reset to page 1.
     */
    void reloadData() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        layoutError.setVisibility(View.GONE);
        layoutNoVideos.setVisibility(View.GONE);
        getLatestVideos(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_layout, container, false);
        layoutError = view.findViewById(R.id.layoutError);
        layoutNoVideos = view.findViewById(R.id.layoutNoVideos);
        loadingProgressBar = view.findViewById(R.id.loading_iv);
        recyclerView = view.findViewById(R.id.rv);

        adapter = new VideosAdapter();
        adapter.setOnItemClickListener(this);
        adapter.setOnReloadClickListener(this);

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The scroll listener is what triggers every page after the first.
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);

        getLatestVideos(true);

        // Tapping the empty-state layout retries the load.
        layoutNoVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
        return view;
    }

    class PageScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            // Example: with 20 items loaded, 5 on screen and the first visible at 15, 5 + 15 = 20
            // reaches the total, so the next page loads, provided 20 is at least PAGE_SIZE.
            if (!isLoading && !isLastPage) {
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                        && firstVisibleItemPosition >= 0
                        && totalItemCount >= Constants.PAGE_SIZE) {
                    loadMoreItems();
                }
            }
        }
    }

    private void loadMoreItems() {

        // The footer is shown and isLoading set before the request, so further scroll events do
        // not start a second load.
        adapter.updateFooter(BaseAdapter.FooterType.LOAD_MORE);
        isLoading = true;

        currentPage++;

        getLatestVideos(false);

    }

    private void getLatestVideos(final boolean isFirstTime) {

        // A service proxy is built for each request from the shared Retrofit client.
        CallWebServices callWebServices = RetrofitClient.getClient().create(CallWebServices.class);

        // Sends the action name and the page number.
        Call<String> call = callWebServices.getData("getLatestVideos", currentPage);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Cleared on any HTTP response, whether or not it succeeded.
                isLoading = false;

                // First loads end by hiding the progress bar; later loads remove the LOAD_MORE
                // footer set in loadMoreItems or onReloadClick.
                if (isFirstTime) {
                    loadingProgressBar.setVisibility(View.GONE);
                } else {
                    adapter.removeFooter();
                }

                if (response.isSuccessful()) {
                    // The body arrives Base64-encoded and must be decoded to JSON before Gson can
                    // parse it.
                    String decodedData = Utils.getJsonStringFromBase64(response.body());
                    Gson gson = new Gson();
                    VideoModel videoModel = gson.fromJson(decodedData, VideoModel.class);

                    List<VideoModel.DataBean> list = videoModel.getData();

                    // An empty first page shows the empty state and stops; an empty later page
                    // adds nothing and sets isLastPage, because 0 is below PAGE_SIZE.
                    if (isFirstTime && list.size() == 0) {
                        layoutNoVideos.setVisibility(View.VISIBLE);
                        return;
                    }

                    adapter.addAll(list);

                    // A full page may have more after it, so a footer is added; a shorter page
                    // ends paging.
                    if (list.size() >= Constants.PAGE_SIZE) {
                        adapter.addFooter();
                    } else {
                        isLastPage = true;
                    }

                    Log.e(TAG, "onResponse: size >> " + adapter.getItemCount());

                } else {
                    // Past the first page, a 400 is the normal end of the list, not an error.
                    if (isFirstTime || response.code() != 400) {
                        layoutError.setVisibility(View.VISIBLE);
                    }
                    // A 400 ends paging on any load; other codes are handled below.
                    switch (response.code()) {
                        case 400: // Last Page


                            isLastPage = true;

                            break;
                        default:
                            // The next load-more asks for the failed page again, behind the footer
                            // put back.
                            if (!isFirstTime) {
                                currentPage--;
                                adapter.addFooter();
                            }
                            break;
                    }
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Shown even when a later page fails, alongside the footer switched to its error
                // state.
                layoutError.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.GONE);
                Log.e(TAG, "onFailure: " + t.getMessage());

                // A cancelled call leaves the footer as it is.
                if (!call.isCanceled()) {
                    adapter.updateFooter(BaseAdapter.FooterType.ERROR);
                }
            }
        });

    }

    // Clicked Item
    @Override
    public void onItemClick(int position, View view) {
        Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
        intent.putExtra("video", adapter.getItem(position));
        startActivity(intent);
    }

    // Retry Button Clicked
    @Override
    public void onReloadClick() {
        // currentPage was not lowered on a network failure, so this retries the same page that
        // failed.
        adapter.updateFooter(BaseAdapter.FooterType.LOAD_MORE);
        getLatestVideos(false);
    }
}
