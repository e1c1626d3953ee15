/*
 * Downloads videos with the AsyncHttpClient library from static methods rather than a service.
 * startAction creates the target file and a MyDownloadTask; its execute posts a notification and
 * starts a GET whose FileAsyncHttpResponseHandler writes the body into the file. The handler
 * callbacks update the notification and report progress, and on success they add the video to
 * favourites and, two seconds later, finish the notification, broadcast completion and scan the
 * file. The client, the task map and the start listener are all static and shared. cancelTask and
 * cancelAllRequest cancel request handles, delete files and clear notifications after a second.
 */
package com.dralano.vid.status.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dralano.vid.status.Notification.NotificationClickReceiver;
import com.dralano.vid.status.R;
import com.dralano.vid.status.app.AppController;
import com.dralano.vid.status.listeners.OnProgressDownloadInterface;
import com.dralano.vid.status.models.VideoModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public final class Downloader {
    /**
     * One listener for all downloads; each setOnDownloadingStartListener call replaces it.
     */
    private static OnDownloadingStartListener mOnDownloadingStartListener;
    private static final AsyncHttpClient CLIENT = new AsyncHttpClient();
    /**
     * Keyed by video ID; filled by startDownload and emptied by cancelTask and by the handler's
     * onCancel and onFinish.
     */
    public static final HashMap<String, Downloader.MyDownloadTask> listRunningTask = new HashMap<>();

    /**
     * Unlike cancelTask, this leaves the map entries for the handlers' onCancel and onFinish
     * callbacks to remove. After one second it clears every notification of the app, including
     * finished downloads.
     */
    public static void cancelAllRequest(final Context context) {
        if (!listRunningTask.isEmpty()) {
            Iterator<String> iterator = listRunningTask.keySet().iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();
                Downloader.MyDownloadTask downloadTask = listRunningTask.get(key);
                downloadTask.cancelTask(true);
                if (downloadTask.getFile().exists()) {
                    downloadTask.getFile().delete();
                }
            }

            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                }
            }, 1000L);
        }

    }

    /**
     * Requires a tracked task for videoId. The file is deleted now and again a second later,
     * because the handler may still be writing it; for a numeric ID the parsed value equals
     * notificationId.
     */
    public static void cancelTask(final String videoId) {
        final Downloader.MyDownloadTask myDownloadTask = listRunningTask.remove(videoId);
        myDownloadTask.cancelTask(true);
        if (myDownloadTask.getFile().exists()) {
            myDownloadTask.getFile().delete();
        }

        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                int id;
                try {
                    id = Integer.parseInt(videoId);
                } catch (Exception e) {
                    e.printStackTrace();
                    id = myDownloadTask.notificationId;
                }

                myDownloadTask.getNotificationManager().cancel(id);
                if (myDownloadTask.getFile().exists()) {
                    myDownloadTask.getFile().delete();
                }

            }
        }, 1000L);
    }

    public static Downloader.MyDownloadTask getDownloadingTask(String videoId) {
        return listRunningTask.get(videoId);
    }

    public static HashMap<String, Downloader.MyDownloadTask> getDownloadingTasksMap() {
        return listRunningTask;
    }

    /**
     * Uses the same "default" channel id as DownloadIntentService, so both share one channel;
     * vibration is turned off.
     */
    private static void initChannels(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A low-importance channel makes no sound.
            NotificationChannel channel = new NotificationChannel("default", "Download", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Video Download");
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static boolean isDownloadRunning(String videoId) {
        return listRunningTask.containsKey(videoId);
    }

    public static void setOnDownloadingStartListener(OnDownloadingStartListener onDownloadingStartListener) {
        mOnDownloadingStartListener = onDownloadingStartListener;
    }

    /**
     * The id becomes the task's index and is later passed on to the click receiver and the
     * completion broadcast.
     */
    public static void startAction(Context context, VideoModel.DataBean model, int id) {
        startDownload(context, model, id);
    }

    private static void startDownload(Context context, VideoModel.DataBean model, int action) {
        // Keeps the part of the path after the last slash.
        String name = model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1);
        File file = Utils.createFile(context, name);
        if (file != null) {
            Log.d("myVideo", model.getVideoPath());
            Downloader.MyDownloadTask downloadTask = new Downloader.MyDownloadTask(model, file, action);
            downloadTask.execute();
            // execute has already posted the notification and issued the request when the task is
            // registered here; put replaces any entry with the same ID.
            listRunningTask.put(model.getVideoID(), downloadTask);
            if (mOnDownloadingStartListener != null) {
                mOnDownloadingStartListener.onDownloadStart(model);
            }
        }

    }

    public interface OnDownloadingStartListener {
        void onDownloadStart(VideoModel.DataBean model);
    }

    /**
     * A plain class, not an AsyncTask: execute sets up the notification and starts the request,
     * and all later work happens in the anonymous handler's callbacks.
     */
    public static class MyDownloadTask {
        final String fileName;
        final File file;
        VideoModel.DataBean dataBean;
        int index;
        private NotificationManager mNotifyManager;
        private NotificationCompat.Builder mBuilder;
        private Context context;
        OnProgressDownloadInterface onProgressDownloadInterface;
        /**
         * Set by execute; cancelTask cancels through it.
         */
        RequestHandle requestHandle;
        int notificationId = 0;
        /**
         * Set on the first progress callback when totalSizeModel is not positive; progress is then
         * shown only as an indeterminate bar.
         */
        private boolean isMinusLength = false;
        /**
         * The size from the model is used for percentages instead of the size the server reports.
         */
        private long totalSizeModel = 0L;

        String strDownloadFailed = "download_failed";
        String strDownloadSuccess = "download_success";
        String strDownloadCancel = "download_cancel";

        private MyDownloadTask(VideoModel.DataBean model, File file, int index) {
            this.fileName = model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1);
            this.file = file;
            this.dataBean = model;
            this.index = index;
            // Notifications and broadcasts use the context from AppController.getInstance(), not a
            // caller's context.
            this.context = AppController.getInstance();
            this.totalSizeModel = model.getFile_Size();
        }


        File getFile() {
            return this.file;
        }

        void cancelTask(boolean mayInterruptIfRunning) {
            this.requestHandle.cancel(mayInterruptIfRunning);
        }

        NotificationManager getNotificationManager() {
            return this.mNotifyManager;
        }


        void execute() {
            try {
                this.notificationId = Integer.parseInt(this.dataBean.getVideoID());
            } catch (Exception e) {
                // A non-numeric video ID gets the time truncated to int as its notification ID.
                this.notificationId = (int) System.currentTimeMillis();
            }

            this.mNotifyManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            Downloader.initChannels(this.mNotifyManager);
            this.mBuilder = new NotificationCompat.Builder(this.context, "default");
            this.mBuilder.setContentTitle(this.file.getName()).setContentText("Download in progress").setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_launcher)).setSmallIcon(android.R.drawable.stat_sys_download);
            this.mBuilder.setProgress(100, 0, false);
            // Not ongoing, so the user can dismiss it during the download; a null sound and
            // defaults of 0 keep the repeated updates silent on devices where the builder, not the
            // channel, controls this.
            this.mBuilder.setOngoing(false);
            this.mBuilder.setSound(null);
            this.mBuilder.setDefaults(0);
            this.mNotifyManager.notify(this.notificationId, this.mBuilder.build());
            // Requests the video path as given, without the decoding that DownloadIntentService
            // does; the handler writes the response body into this.file.
            this.requestHandle = Downloader.CLIENT.get(dataBean.getVideoPath(), new FileAsyncHttpResponseHandler(this.file) {
                // Belongs to this request only; starting at 0 means no update is posted until the
                // download passes 1 percent.
                private int lastPercentage = 0;

                public void onCancel() {
                    super.onCancel();
                    // When cancelTask started the cancel the entry is already gone and this remove
                    // does nothing.
                    Downloader.listRunningTask.remove(MyDownloadTask.this.dataBean.getVideoID());
                    MyDownloadTask.this.mNotifyManager.cancel(MyDownloadTask.this.notificationId);
                }

                // Posts the failed state and deletes the partial file; onFinish follows.
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    MyDownloadTask.this.mBuilder.setContentText("Failed Download");
                    MyDownloadTask.this.mBuilder.setProgress(0, 0, false);
                    MyDownloadTask.this.mBuilder.setOngoing(false);
                    MyDownloadTask.this.mBuilder.setSmallIcon(R.drawable.ic_notification);
                    MyDownloadTask.this.mNotifyManager.notify(MyDownloadTask.this.notificationId, MyDownloadTask.this.mBuilder.build());
                    if (file.exists()) {
                        file.delete();
                    }

                    throwable.printStackTrace();
                }

                // Runs after both success and failure, so the entry is removed and the listener's
                // onFinish fires before the delayed completion notification from onSuccess.
                public void onFinish() {
                    super.onFinish();
                    Downloader.listRunningTask.remove(MyDownloadTask.this.dataBean.getVideoID());
                    if (MyDownloadTask.this.onProgressDownloadInterface != null) {
                        MyDownloadTask.this.onProgressDownloadInterface.onFinish();
                    }

                }

                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // With no model size, e.g. 0, the first call sets isMinusLength and posts one
                    // indeterminate bar, and every later call returns here.
                    if (MyDownloadTask.this.totalSizeModel <= 0L) {
                        if (MyDownloadTask.this.isMinusLength) {
                            return;
                        }

                        MyDownloadTask.this.isMinusLength = true;
                    }

                    Log.d("mySize", "" + MyDownloadTask.this.totalSizeModel);
                    if (MyDownloadTask.this.isMinusLength) {
                        MyDownloadTask.this.mBuilder.setProgress(0, 0, true);
                        MyDownloadTask.this.mNotifyManager.notify(MyDownloadTask.this.notificationId, MyDownloadTask.this.mBuilder.build());
                    } else {
                        // With a model size of 12,000,000 bytes, 3,000,000 written gives 25; only
                        // a rise above lastPercentage posts, so at most one update per percent.
                        int progress = (int) (bytesWritten * 100L / MyDownloadTask.this.totalSizeModel);
                        if (this.lastPercentage < progress) {
                            this.lastPercentage = progress;
                            MyDownloadTask.this.mBuilder.setProgress(100, progress, false);
                            MyDownloadTask.this.mNotifyManager.notify(MyDownloadTask.this.notificationId, MyDownloadTask.this.mBuilder.build());
                            if (MyDownloadTask.this.onProgressDownloadInterface != null) {
                                MyDownloadTask.this.onProgressDownloadInterface.onProgress(progress);
                            }
                        }
                    }

                }

                public void onStart() {
                    super.onStart();
                }

                // Builds a PendingIntent for NotificationClickReceiver carrying the action,
                // notification ID, file name and model, then adds the video with addToFav.
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    Intent intent = new Intent(MyDownloadTask.this.context, NotificationClickReceiver.class);
                    intent.putExtra(Keys.EXTRA_ACTION, MyDownloadTask.this.index);
                    intent.putExtra("id", MyDownloadTask.this.notificationId);
                    intent.putExtra(Keys.EXTRA_FILE_NAME, file.getName());
                    intent.putExtra("video_model", MyDownloadTask.this.dataBean);
                    // A time-based request code keeps each PendingIntent distinct, since extras
                    // alone do not make them differ.
                    final PendingIntent pendingIntent = PendingIntent.getBroadcast(MyDownloadTask.this.context, (int) System.currentTimeMillis(), intent, 0);
                    AppController.getWritableDatabase().addToFav(dataBean);
                    Timer timer = new Timer();
                    // Each success makes its own Timer; the final notification, the broadcast and
                    // the scan run on the Timer's thread two seconds later, not on the main
                    // thread.
                    timer.schedule(new TimerTask() {
                        public void run() {
                            MyDownloadTask.this.mBuilder.setContentText("Download complete");
                            MyDownloadTask.this.mBuilder.setProgress(0, 0, false);
                            MyDownloadTask.this.mBuilder.setContentIntent(pendingIntent);
                            MyDownloadTask.this.mBuilder.setSmallIcon(R.drawable.ic_notification);
                            MyDownloadTask.this.mBuilder.setOngoing(false);
                            MyDownloadTask.this.mNotifyManager.notify(MyDownloadTask.this.notificationId, MyDownloadTask.this.mBuilder.build());
                            // A completion broadcast is sent only for a non-zero action.
                            if (MyDownloadTask.this.index != 0) {
                                Intent completeIntent = new Intent(Keys.INTENT_FILTER_DOWNLOAD_COMPLETE);
                                completeIntent.putExtra(Keys.EXTRA_ACTION, MyDownloadTask.this.index);
                                completeIntent.putExtra(Keys.EXTRA_FILE_NAME, file.getName());
                                MyDownloadTask.this.context.sendBroadcast(completeIntent);
                            }
                            // The finished file is handed to Utils.scanMediaFile last.
                            Utils.scanMediaFile(MyDownloadTask.this.context, file);
                        }
                    }, 2000L);
                }
            });
        }

        public void setOnProgressDownloadInterface(OnProgressDownloadInterface onProgressDownloadInterface) {
            this.onProgressDownloadInterface = onProgressDownloadInterface;
        }
    }
}
