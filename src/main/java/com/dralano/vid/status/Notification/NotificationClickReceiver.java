/*
 * Handles the broadcast sent when a notification is clicked. It closes open system dialogs, then
 * reads a file name, a notification id and a serialized video bean from the intent extras. It
 * cancels that notification only when Utils.createFile returns a non-null result for the file
 * name.
 */
package com.dralano.vid.status.Notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralano.vid.status.models.VideoModel;
import com.dralano.vid.status.utils.Keys;
import com.dralano.vid.status.utils.Utils;

public class NotificationClickReceiver extends BroadcastReceiver {

    VideoModel.DataBean dataBean;

    @Override
    public void onReceive(Context context, Intent intent) {

        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        String filename = intent.getStringExtra(Keys.EXTRA_FILE_NAME);
        // A missing id extra falls back to 0, so notification 0 is the one cancelled.
        int id = intent.getIntExtra("id", 0);

        dataBean = (VideoModel.DataBean) intent.getSerializableExtra("video_model");

        if (Utils.createFile(context, filename) != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(id);
        }

    }
}
