/*
 * Downloads videos in a started and bound Service, streaming each one over a URLConnection on its
 * own AsyncTask and showing a progress notification for it. startAction sends an intent that
 * onStartCommand unpacks for startDownload, which creates the target file, runs a MyDownloadTask
 * and records it in a static map keyed by video ID. The task posts its notification in
 * onPreExecute, copies bytes into the file in doInBackground, and in onPostExecute marks the
 * notification complete or failed, drops its map entry and may broadcast completion. cancelTask
 * and onDestroy cancel tasks, delete partial files and clear their notifications a second later.
 */
package com.dralano.vid.status.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dralano.vid.status.Notification.NotificationClickReceiver;
import com.dralano.vid.status.R;
import com.dralano.vid.status.listeners.OnProgressDownloadInterface;
import com.dralano.vid.status.models.VideoModel;
import com.dralano.vid.status.utils.Keys;
import com.dralano.vid.status.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;

public class DownloadIntentService extends Service {
    /**
     * EXTRA_ACTION has the same value as Keys.EXTRA_ACTION, so receivers can read the action with
     * either constant.
     */
    public static final String EXTRA_PROGRESS = "extra_progress";
    public static final String EXTRA_VIDEO_MODEL = "video_model";
    public static final String EXTRA_ACTION = "action";
    /**
     * Returned to every bound client; its service field gives the client this instance, for calls
     * such as cancelTask or setOnDownloadingStartListener.
     */
    private final IBinder mBinder = new MyBinder(this);
    /**
     * Static, so the same map is seen by every instance of the service while the process lives;
     * entries are added in startDownload and removed by onPostExecute, cancelTask and onDestroy.
     */
    private static final HashMap<String, MyDownloadTask> listRunningTask = new HashMap<>();
    /**
     * Holds a single listener; each call to the setter replaces the previous one.
     */
    private OnDownloadingStartListener onDownloadingStartListener;
    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    /**
     * The model travels as a Serializable extra and is read back with getSerializableExtra; each
     * call starts a new download, even for a video that is already downloading.
     */
    public static void startAction(Context context, VideoModel.DataBean model, int id) {
        Intent intent = new Intent(context, DownloadIntentService.class);
        intent.putExtra(EXTRA_VIDEO_MODEL, model);
        intent.putExtra(EXTRA_ACTION, id);
        context.startService(intent);
    }

    private void startDownload(VideoModel.DataBean model, int action) {
        String name = model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1);
        File file = Utils.createFile(this, name);
        if (file != null) {
            Log.d("myVideo", model.getVideoPath());
            MyDownloadTask downloadTask = new MyDownloadTask(this, model, file, action);
            // AsyncTask.execute runs onPreExecute on this thread before returning, so the
            // notification and notificationId exist before the task enters the map.
            downloadTask.execute();
            // put overwrites any entry already held for the same video ID.
            listRunningTask.put(model.getVideoID(), downloadTask);
            if (onDownloadingStartListener != null) {
                onDownloadingStartListener.onDownloadStart(model);
            }
        }
    }

    /**
     * Requires a running task for videoId. Removing the entry first makes isDownloadRunning false
     * at once; cancel(true) interrupts the worker and sets isCancelled, which doInBackground
     * checks between reads.
     */
    public void cancelTask(String videoId) {
        MyDownloadTask myDownloadTask = listRunningTask.remove(videoId);
        myDownloadTask.cancel(true);
        // The file is deleted now and again after the delay, because the worker can still write a
        // chunk before it sees the cancel.
        if (myDownloadTask.getFile().exists()) {
            myDownloadTask.getFile().delete();
        }

        // Runs on the calling thread's looper one second later, so a progress notify the worker
        // posts before it stops is removed along with the notification.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int id;
                try {
                    // A non-numeric ID falls back to the notification ID that onPreExecute chose.
                    id = Integer.parseInt(videoId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    id = myDownloadTask.notificationId;
                }
                // For a numeric ID, e.g. "42", this is the same value onPreExecute stored in
                // notificationId, so both branches target the same notification.
                myDownloadTask.getNotificationManager().cancel(id);
                if (myDownloadTask.getFile().exists()) {
                    myDownloadTask.getFile().delete();
                }
            }
        }, 1000L);
    }

    public MyDownloadTask getDownloadingTask(String videoId) {
        return listRunningTask.get(videoId);
    }

    /**
     * Returns the live static map, not a copy, so changes made by a caller change what the service
     * tracks.
     */
    public HashMap<String, MyDownloadTask> getDownloadingTasksMap() {
        return listRunningTask;
    }

    /**
     * Called before each notification is built; the "default" channel is needed from API 26 on,
     * and below that channels do not exist.
     */
    public void initChannels(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel("default", "Download", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Video Download");
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * True from startDownload until the task finishes, is cancelled through cancelTask, or the
     * service is destroyed.
     */
    public boolean isDownloadRunning(String videoId) {
        return listRunningTask.containsKey(videoId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("service", "onBind");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.d("myService", "onDestroyed");
        // Every running task is cancelled and its partial file removed; the static map is emptied.
        if (!listRunningTask.isEmpty()) {
            for (String key : listRunningTask.keySet()) {
                MyDownloadTask downloadTask = listRunningTask.get(key);
                downloadTask.cancel(true);
                if (downloadTask.getFile().exists()) {
                    downloadTask.getFile().delete();
                }
            }
            listRunningTask.clear();

            // cancelAll removes every notification this app shows, including those of downloads
            // that already completed.
            new Handler().postDelayed(new CancelNotificationsRunnable(this), 1000L);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process died brings a null intent and nothing to download.
        if (intent != null) {
            VideoModel.DataBean model = (VideoModel.DataBean) intent.getSerializableExtra(EXTRA_VIDEO_MODEL);
            // Defaults to 0 when absent; with 0 onPostExecute posts the completion notification
            // but sends no completion broadcast.
            int action = intent.getIntExtra(EXTRA_ACTION, 0);
            startDownload(model, action);
        }

        return super.onStartCommand(intent, flags, startId);

    }

    public void setOnDownloadingStartListener(OnDownloadingStartListener onDownloadingStartListener) {
        this.onDownloadingStartListener = onDownloadingStartListener;
    }

    public class MyBinder extends Binder {
        final DownloadIntentService service;

        public MyBinder(DownloadIntentService service) {
            this.service = service;
        }
    }

    /**
     * Called on the main thread from startDownload, right after the task has been started and
     * registered.
     */
    public interface OnDownloadingStartListener {
        void onDownloadStart(VideoModel.DataBean model);
    }

    /**
     * Clears all of this app's notifications; onDestroy posts it with a one-second delay.
     */
    class CancelNotificationsRunnable implements Runnable {
        final DownloadIntentService downloadIntentService;

        CancelNotificationsRunnable(DownloadIntentService downloadIntentService) {
            this.downloadIntentService = downloadIntentService;
        }

        @Override
        public void run() {
            ((NotificationManager) downloadIntentService.getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    /**
     * AsyncTask whose result is the Exception that stopped the download, or null on success.
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker; the
     * notification manager and builder set up in onPreExecute are shared by all three.
     */
    public class MyDownloadTask extends AsyncTask<Void, Void, Exception> {
        final DownloadIntentService downloadIntentService;
        private NotificationManager mNotifyManager;
        private NotificationCompat.Builder mBuilder;

        int progress;
        /**
         * Stays 0 until onPreExecute assigns it.
         */
        int notificationId;
        final String fileName;
        final File file;
        VideoModel.DataBean dataBean;
        /**
         * The action passed to startAction; forwarded to the notification click receiver and, when
         * non-zero, in the completion broadcast.
         */
        int index;
        /**
         * onProgress is called from the worker thread inside doInBackground, while onFinish is
         * called on the main thread.
         */
        OnProgressDownloadInterface onProgressDownloadInterface;
        /**
         * Set by onCancelled, which runs only once doInBackground has ended; doInBackground polls
         * isCancelled(), so cancellation takes effect between reads rather than at once.
         */
        boolean cancelled;

        private MyDownloadTask(DownloadIntentService downloadIntentService, VideoModel.DataBean model, File file, int index) {
            this.downloadIntentService = downloadIntentService;
            progress = 0;
            notificationId = 0;
            cancelled = false;
            // Same last segment as in startDownload, still URL-encoded; doInBackground decodes it.
            fileName = model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1);
            this.file = file;
            this.dataBean = model;
            this.index = index;
        }

        File getFile() {
            return file;
        }

        NotificationManager getNotificationManager() {
            return mNotifyManager;
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute once cancel has been requested, so a
            // cancelled task shows neither the complete nor the failed text and onFinish is not
            // called.
            this.cancelled = true;
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            listRunningTask.remove(dataBean.getVideoID());
            if (e == null) {
                Log.d("myReceiver", "OnpostExecute");

                Intent intent = new Intent(downloadIntentService, NotificationClickReceiver.class);
                intent.putExtra(EXTRA_ACTION, index);
                intent.putExtra("id", notificationId);
                intent.putExtra(Keys.EXTRA_FILE_NAME, file.getName());

                // A request code taken from the current time keeps each completion's PendingIntent
                // distinct, since extras alone do not make PendingIntents differ.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(downloadIntentService,
                        (int) System.currentTimeMillis(), intent, 0);


                mBuilder.setContentText("Download complete");
                mBuilder.setProgress(0, 0, false);
                mBuilder.setContentIntent(pendingIntent);
                // Clearing ongoing lets the user dismiss the notification that onPreExecute made
                // ongoing.
                mBuilder.setOngoing(false);
                mNotifyManager.notify(notificationId, mBuilder.build());
                if (index != 0) {
                    Intent intent2 = new Intent(Keys.INTENT_FILTER_DOWNLOAD_COMPLETE);
                    intent2.putExtra(EXTRA_ACTION, index);
                    intent2.putExtra(Keys.EXTRA_FILE_NAME, file.getName());
                    downloadIntentService.sendBroadcast(intent2);
                }
            } else {
                // Reached for any exception from doInBackground, such as a timeout or an I/O
                // error; the partial file is deleted.
                mBuilder.setContentText("Failed Download");
                mBuilder.setProgress(0, 0, false);
                mBuilder.setOngoing(false);
                mNotifyManager.notify(notificationId, mBuilder.build());
                if (file.exists()) {
                    file.delete();
                }
            }
            // Called after both success and failure.
            if (onProgressDownloadInterface != null) {
                onProgressDownloadInterface.onFinish();
            }
        }

        protected Exception doInBackground(Void... videoRecords) {
            InputStream input = null;
            OutputStream output = null;
            URL videoURL;
            try {
                String url = dataBean.getVideoPath().substring(0, dataBean.getVideoPath().lastIndexOf("/"));
                url = url + "/" + URLDecoder.decode(fileName, "UTF-8");
                Log.d("myUrlMain", url);
                videoURL = new URL(url);
                URLConnection conn = videoURL.openConnection();
                // A connection or read stalled for 20 seconds throws a SocketTimeoutException,
                // which is returned as the failure.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.connect();
                // getContentLength returns -1 when the length is unknown; progress is then not
                // reported.
                int totalSize = conn.getContentLength();
                // Checked before the input and output streams are opened, so a cancel during
                // connect leaves the file untouched.
                if (isCancelled()) {
                    Log.d("myCancel", "beforeInputStream");
                    return new Exception("Task cancel while downloading file");
                }
                // Reads 1 KB at a time from an 8 KB buffered stream.
                input = new BufferedInputStream(conn.getInputStream(), 8192);
                output = new FileOutputStream(file);
                byte data[] = new byte[1024];
                long downloadedSize = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        Log.d("myCancel", "afterInputStream");
                        return new Exception("Task cancel while downloading file");
                    }
                    downloadedSize += count;
                    output.write(data, 0, count);
                    // downloadedSize is a long, so the product cannot overflow; e.g. 1,000,000 of
                    // 5,000,000 bytes gives 20, which triggers an update.
                    int progress = totalSize > 0 ? (int) ((downloadedSize * 100) / totalSize) : -1;
                    // Updates fire only on multiples of ten percent, and repeat for every chunk
                    // read while the percentage stays on such a value; -1, an unknown size, never.
                    if (progress % 10 == 0) {
                        mBuilder.setProgress(100, progress, false);
                        mNotifyManager.notify(notificationId, mBuilder.build());
                        if (onProgressDownloadInterface != null) {
                            onProgressDownloadInterface.onProgress(progress);
                        }
                    }
                }
                // Closing again in finally has no effect on streams already closed here; the
                // finally block also closes them on the error and cancel paths.
                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                // Every exception becomes the task result, so onPostExecute takes the failure
                // branch.
                e.printStackTrace();
                return e;
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A numeric video ID is reused as the notification ID, which lets cancelTask find
                // it by parsing the same ID; otherwise the current time is truncated to int.
                notificationId = Integer.parseInt(dataBean.getVideoID());
            } catch (Exception e) {
                notificationId = (int) System.currentTimeMillis();
            }
            mNotifyManager = (NotificationManager) downloadIntentService.getSystemService(NOTIFICATION_SERVICE);
            downloadIntentService.initChannels(mNotifyManager);
            mBuilder = new NotificationCompat.Builder(DownloadIntentService.this.getApplicationContext(), "default");
            mBuilder.setContentTitle(file.getName())
                    .setContentText("Download in progress")
                    .setLargeIcon(BitmapFactory.decodeResource(downloadIntentService.getResources(), R.drawable.ic_launcher))
                    .setSmallIcon(R.drawable.ic_notification);
            mBuilder.setProgress(100, 0, false);
            // Ongoing keeps the notification from being swiped away until onPostExecute clears the
            // flag.
            mBuilder.setOngoing(true);
            mNotifyManager.notify(notificationId, mBuilder.build());
        }

        public void setOnProgressDownloadInterface(OnProgressDownloadInterface onProgressDownloadInterface) {
            this.onProgressDownloadInterface = onProgressDownloadInterface;
        }
    }

}
