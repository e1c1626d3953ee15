/*
 * Shows a paged list of popular videos in a RecyclerView. Each page is fetched through Retrofit as
 * a Base64 body, decoded, and parsed with Gson into VideoModel. The first page is requested once,
 * when the fragment's menu first becomes visible; later pages are requested by the scroll listener
 * once the last item is on screen. currentPage, isLoading and isLastPage are shared by the scroll
 * listener and the response callback, so only one load-more runs at a time and paging stops after
 * a short page or a 400 reply. The adapter footer shows loading, retry or error state at the end
 * of the list.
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

public class PopularFragment extends Fragment implements BaseAdapter.OnItemClickListener, BaseAdapter.OnReloadClickListener {

    private VideosAdapter adapter;

    private LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    LinearLayout layoutError, layoutNoVideos;
    ProgressBar loadingProgressBar;
    private String TAG = LatestFragment.class.getSimpleName();
    /**
     * One-based page number sent in the request path. It is raised before each load-more and
     * lowered again when that page fails with a code other than 400.
     */
    int currentPage = 1;
    /**
     * Set once a page comes back smaller than PAGE_SIZE_POPULAR or a 400 arrives; from then on the
     * scroll listener never asks for more.
     */
    private boolean isLastPage = false;
    /**
     * True from loadMoreItems until the response arrives, so fast scrolling cannot request the
     * same page twice.
     */
    private boolean isLoading = false;
    /**
     * Lets setMenuVisibility fetch the first page once per fragment instance rather than each time
     * the menu becomes visible.
     */
    boolean mUserVisibleHint = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUserVisibleHint(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout, container, false);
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
        // The listener reads positions from layoutManager, so it must be the same manager set on
        // this RecyclerView.
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        // Tapping the empty-state view retries the first-page request.
        layoutNoVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
        return view;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The flag is cleared before the request, so later visibility changes do not fetch page
        // one again.
        if (menuVisible && mUserVisibleHint) {
            mUserVisibleHint = false;
            getPopularVideos(true);
        }
    }

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerViewScrollListener();

    class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScrolled(RecyclerView view, int deltaX, int deltaY) {
            super.onScrolled(view, deltaX, deltaY);
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            // load more
            if (!isLoading && !isLastPage) {
                // Fires when the last adapter item is on screen: with 5 children visible from
                // position 15 and 20 items in total, 5 + 15 = 20 ≥ 20. The position is -1 when
                // nothing is laid out, and a list shorter than one full page has no further pages.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                        && firstVisibleItemPosition >= 0
                        && totalItemCount >= Constants.PAGE_SIZE_POPULAR) {
                    loadMoreItems();
                }
            }
        }
    }

    private void loadMoreItems() {
        // The footer switches to its loading state before the page number moves, so the user sees
        // progress while the request runs.
        adapter.updateFooter(BaseAdapter.FooterType.LOAD_MORE);
        isLoading = true;
        currentPage++;
        getPopularVideos(false);
    }

    private void getPopularVideos(final boolean firstTime) {
        // Builds the service on every call; the request posts to getPopularVideos/{currentPage}.
        CallWebServices apiService = RetrofitClient.getClient().create(CallWebServices.class);
        Call<String> call = apiService.getData("getPopularVideos", currentPage);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A first load hides its full-screen spinner; a load-more drops the footer
                // instead, which is added back below only if more pages may follow.
                if (firstTime)
                    loadingProgressBar.setVisibility(View.GONE);
                else
                    adapter.removeFooter();

                // Cleared before parsing so the scroll listener can ask again once this page is
                // handled.
                isLoading = false;
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    // The body is Base64 text and is decoded to JSON before Gson maps it onto
                    // VideoModel.
                    String json = Utils.getJsonStringFromBase64(response.body());
                    VideoModel data = gson.fromJson(json, VideoModel.class);
                    // Only an empty first page shows the no-videos view; an empty later page falls
                    // through, adds nothing and marks the list finished.
                    if (firstTime && data.getData().size() == 0) {
                        layoutNoVideos.setVisibility(View.VISIBLE);
                    } else {
                        adapter.addAll(data.getData());
                        // A full page means more may exist, so the footer returns. If the page
                        // size were 20, a page of 20 items keeps paging and a page of 13 sets
                        // isLastPage.
                        if (data.getData().size() >= Constants.PAGE_SIZE_POPULAR) {
                            adapter.addFooter();
                        } else {
                            isLastPage = true;
                        }
                    }
                } else {
                    // Past the first page, a 400 is the normal end of the list, not an error.
                    if (firstTime || response.code() != 400) {
                        layoutError.setVisibility(View.VISIBLE);
                    }
                    switch (response.code()) {
                        // A 400 status ends paging; after other error codes the next load-more
                        // asks for the failed page again, behind the footer put back.
                        case 400:
                            isLastPage = true;
                            break;
                        default:
                            if (!firstTime) {
                                currentPage--;
                                adapter.addFooter();
                            }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                layoutError.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.GONE);
                Log.e(TAG, "onFailure: " + t.getMessage());
                // A cancelled call leaves the footer as it is; any other failure turns it into the
                // error footer, whose reload action calls onReloadClick.
                if (!call.isCanceled()) {
                    adapter.updateFooter(BaseAdapter.FooterType.ERROR);
                }
            }
        });
    }

    /**
     * Shows the spinner and hides the error and empty views, then requests currentPage again as a
     * first load.
     */
    void reloadData() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        layoutError.setVisibility(View.GONE);
        layoutNoVideos.setVisibility(View.GONE);
        getPopularVideos(true);
    }

    @Override
    public void onItemClick(int position, View view) {
        Intent detailsIntent = new Intent(getActivity(), VideoDetailsActivity.class);
        // Passes the tapped item to the details screen under the "video" key.
        detailsIntent.putExtra("video", adapter.getItem(position));
        startActivity(detailsIntent);
    }

    @Override
    public void onReloadClick() {
        // Retries currentPage without raising it, since loadMoreItems already advanced it before
        // the failed request.
        adapter.updateFooter(BaseAdapter.FooterType.LOAD_MORE);
        getPopularVideos(false);
    }
}
