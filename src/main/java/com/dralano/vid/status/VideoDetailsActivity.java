/*
 * Shows the video passed in the intent: it plays the video's path in a VideoView and fills in the
 * title, likes and tags at once. It then asks the server for details that can replace those texts
 * and fill a horizontal list of related videos. The download button either starts or cancels a
 * Downloader task, and its label reflects one of three states read from the database and the
 * Downloader. The activity registers itself as the running task's progress listener, so onProgress
 * and onFinish update the button. Tapping a related video opens another instance of this activity
 * for it.
 */
package com.dralano.vid.status;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.dralano.vid.status.adapter.AdapterRelated;
import com.dralano.vid.status.app.AppController;
import com.dralano.vid.status.listeners.OnProgressDownloadInterface;
import com.dralano.vid.status.models.VideoDetailModel;
import com.dralano.vid.status.models.VideoModel;
import com.dralano.vid.status.rfc.CallWebServices;
import com.dralano.vid.status.rfc.RetrofitClient;
import com.dralano.vid.status.utils.Downloader;
import com.dralano.vid.status.utils.Keys;
import com.dralano.vid.status.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Plays one video, lists its related videos and downloads it.
 */
public class VideoDetailsActivity extends AppCompatActivity implements OnProgressDownloadInterface {

    /**
     * The server action that answers a video's details and its related videos.
     */
    public static final String ACTION_VIDEO_DETAILS = "getVideoDetails";

    private String TAG = VideoDetailsActivity.class.getSimpleName();
    VideoModel.DataBean video;
    TextView txtVideoTitle, txtLikes, txtTags;
    Button btnDownload;
    /**
     * The same list object is handed to AdapterRelated and refilled in place, so positions from
     * the click listener index straight into it.
     */
    private final ArrayList<VideoDetailModel.RelatedBean> relatedList = new ArrayList<>();
    private AdapterRelated adapterRelated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        // Expects the extra set by the list screens or by openRelated; every later step reads this
        // object.
        video = (VideoModel.DataBean) getIntent().getSerializableExtra(Keys.video);

        txtVideoTitle = findViewById(R.id.txtVideoTitle);
        txtLikes = findViewById(R.id.txtLikes);
        txtTags = findViewById(R.id.txtTags);
        btnDownload = findViewById(R.id.btnDownload);
        // The intent's own values show at once; loadDetails may overwrite them with the server's
        // copy.
        showVideo(video.getTitle(), video.getLikes(), video.getTags());

        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(video.getVideoPath()));
        videoView.start();

        RecyclerView rvRelated = findViewById(R.id.rvRelated);
        rvRelated.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapterRelated = new AdapterRelated(this, relatedList);
        adapterRelated.setOnClickListenerItem(new AdapterRelated.OnClickListenerItem() {
            @Override
            public void onClickedItem(int position) {
                // A negative position is ignored rather than used as a list index.
                if (position >= 0) {
                    openRelated(relatedList.get(position));
                }
            }
        });
        rvRelated.setAdapter(adapterRelated);

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String videoId = video.getVideoID();
                // A tap on a running download cancels it. Otherwise a download starts only when
                // checkIsFav reports the video as not yet saved; if it is saved, the tap only
                // refreshes the label.
                if (Downloader.isDownloadRunning(videoId)) {
                    Downloader.cancelTask(videoId);
                } else if (!AppController.getWritableDatabase().checkIsFav(videoId)) {
                    Downloader.startAction(VideoDetailsActivity.this, video, 0);
                }
                // Refreshes the label after either branch, which also registers the progress
                // listener on a newly started task.
                showDownloadState();
            }
        });
        showDownloadState();
        loadDetails();
    }

    private void showVideo(String title, String likes, String tags) {
        setTitle(title);
        txtVideoTitle.setText(title);
        txtLikes.setText(likes);
        txtTags.setText(tags);
    }

    private void showDownloadState() {
        String videoId = video.getVideoID();
        // A video found by checkIsFav reads as downloaded before any running task is checked. A
        // running task shows 0 percent until its first progress callback.
        if (AppController.getWritableDatabase().checkIsFav(videoId)) {
            btnDownload.setText(R.string.downloaded);
        } else if (Downloader.isDownloadRunning(videoId)) {
            btnDownload.setText(getString(R.string.downloading, 0));
            // Re-registering on every refresh means a screen opened while a download is already
            // running also receives that task's progress and finish events.
            Downloader.getDownloadingTask(videoId).setOnProgressDownloadInterface(this);
        } else {
            btnDownload.setText(R.string.download);
        }
    }

    @Override
    public void onProgress(int progress) {
        // The downloading string takes the percent as its format argument, just as
        // showDownloadState passes 0.
        btnDownload.setText(getString(R.string.downloading, progress));
    }

    @Override
    public void onFinish() {
        // When the task ends, the database and Downloader are read again, so the label becomes
        // downloaded or download.
        showDownloadState();
    }

    private void loadDetails() {
        CallWebServices callWebServices = RetrofitClient.getClient().create(CallWebServices.class);
        // Posts the details action with the video id. The body arrives as Base64 text and is
        // decoded before Gson parses it.
        callWebServices.postData(ACTION_VIDEO_DETAILS, video.getVideoID()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A failed status leaves the intent's values and the current related list as they
                // are.
                if (!response.isSuccessful()) {
                    return;
                }
                VideoDetailModel details = new Gson().fromJson(Utils.getJsonStringFromBase64(response.body()), VideoDetailModel.class);
                List<VideoDetailModel.MainVideoBean> mainVideo = details.getMain_video();
                // Only the first main_video entry is used, and only when the list is present and
                // non-empty.
                if (mainVideo != null && !mainVideo.isEmpty()) {
                    showVideo(mainVideo.get(0).getTitle(), mainVideo.get(0).getLikes(), mainVideo.get(0).getTags());
                }
                // A present related list replaces the old contents completely; a missing one keeps
                // them.
                if (details.getRelated() != null) {
                    relatedList.clear();
                    relatedList.addAll(details.getRelated());
                    adapterRelated.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    private void openRelated(VideoDetailModel.RelatedBean related) {
        // Copies every field the details screen reads from the related entry into a new DataBean,
        // because this screen takes that type as its extra.
        VideoModel.DataBean dataBean = new VideoModel.DataBean();
        dataBean.setVideoID(related.getVideoID());
        dataBean.setTitle(related.getTitle());
        dataBean.setThumbImage(related.getThumbImage());
        dataBean.setVideoPath(related.getVideoPath());
        dataBean.setFile_Size(related.getFile_Size());
        dataBean.setTags(related.getTags());
        dataBean.setLikes(related.getLikes());
        Intent intent = new Intent(this, VideoDetailsActivity.class);
        intent.putExtra(Keys.video, dataBean);
        startActivity(intent);
    }
}
