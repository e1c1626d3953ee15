/*
 * Lists the videos saved in the local database and lets a long press delete one. Each time
 * setMenuVisibility(true) runs, the list is rebuilt: a new adapter is attached, getAllFav is read,
 * the rows are copied into a fresh list for the adapter, and the empty-state layout is toggled. A
 * tap opens VideoDetailsActivity with the tapped item. A long press asks for confirmation, then
 * deletes the file, the database rows and the adapter item before reloading. setMenuVisibility
 * uses views found in onCreateView, so it relies on onCreateView having run first.
 */
package com.dralano.vid.status.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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
import com.dralano.vid.status.app.AppController;
import com.dralano.vid.status.models.VideoModel;
import com.dralano.vid.status.utils.Utils;

import java.util.ArrayList;

public class DownloadsFragment extends Fragment implements BaseAdapter.OnItemClickListener, BaseAdapter.OnItemLongClickListener {

    private String TAG = DownloadsFragment.class.getSimpleName();
    LinearLayout layoutError, layoutNoVideos;
    ProgressBar loadingProgressBar;
    RecyclerView recyclerView;
    private VideosAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced on each reload by the list getAllFav returns.
     */
    private ArrayList<VideoModel.DataBean> arrayList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Only becoming visible reloads; a false call does nothing beyond super.
        if (menuVisible) {

            // A new adapter on each reload, so both listeners are set again on every new instance.
            adapter = new VideosAdapter();
            adapter.setOnItemClickListener(this);
            adapter.setOnLongClickListener(this);
            // Reading is local and synchronous here, so the progress bar is hidden at once.
            loadingProgressBar.setVisibility(View.GONE);
            layoutManager = new LinearLayoutManager(getActivity());

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // Load saved videos from the database
            arrayList.clear();
            arrayList = AppController.getWritableDatabase().getAllFav();

            // The adapter gets this separate copy rather than the arrayList object itself.
            ArrayList<VideoModel.DataBean> mArrayList = new ArrayList<>();
            Log.e(TAG, "arrayList.size() : " + arrayList.size());
            for (int i = 0; i < arrayList.size(); i++) {
                mArrayList.add(arrayList.get(i));
            }
            Log.e(TAG, "mArrayList.size() : " + mArrayList.size());

            adapter.addAll(mArrayList);
            adapter.notifyDataSetChanged();

            Log.e(TAG, "setMenuVisibility: size >> " + arrayList.size());
            // The count is taken after getAllFav has dropped rows with an empty thumbnail, so such
            // rows alone still show the empty state.
            if (arrayList.size() == 0) {
                layoutNoVideos.setVisibility(View.VISIBLE);
            } else {
                layoutNoVideos.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout, container, false);
        layoutError = view.findViewById(R.id.layoutError);
        layoutNoVideos = view.findViewById(R.id.layoutNoVideos);

        loadingProgressBar = view.findViewById(R.id.loading_iv);
        recyclerView = view.findViewById(R.id.rv);

        return view;
    }

    // Clicked Item
    @Override
    public void onItemClick(int position, View view) {
        Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
        // The item object itself is sent as the "video" extra.
        intent.putExtra("video", adapter.getItem(position));
        startActivity(intent);
    }

    // Long Clicked Item
    @Override
    public void onItemLongClick(final int position, View view) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(adapter.getItem(position).getTitle());
        alertDialog.setMessage("Do you want to delete this video?");
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The file is removed by its stored path, then the database rows by video id; both
                // read getItem(position) before removeItem takes the item out.
                Utils.deleteFile(getActivity(), adapter.getItem(position).getVideoPath());
                AppController.getWritableDatabase().deleteFav(adapter.getItem(position).getVideoID());
                adapter.removeItem(position);
                // Reloads from the database, so the shown list matches the rows that remain.
                setMenuVisibility(true);
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("NO", new NegativeClickListener());
        alertDialog.show();
    }

    /**
     * Answering NO only closes the dialog; nothing is deleted.
     */
    class NegativeClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
