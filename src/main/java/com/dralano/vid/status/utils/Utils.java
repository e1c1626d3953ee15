package com.dralano.vid.status.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.TypedValue;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Helpers shared by the lists, the details screen and the downloaders.
 */
public class Utils {

    /**
     * The file of that name in the app's video folder on external storage, the folder made if
     * missing; null when there is no such folder.
     */
    public static File createFile(Context context, String name) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // Null when external storage has no files folder, or when the folder cannot be made.
        if (folder == null || (!folder.isDirectory() && !folder.mkdirs())) {
            return null;
        }
        return new File(folder, name);
    }

    /**
     * Deletes the downloaded file of a video, named after the last segment of its path.
     */
    public static boolean deleteFile(Context context, String videoPath) {
        // The name is the text after the last '/': "a/b/video04.mp4" gives "video04.mp4". A path
        // without '/' is used whole, since -1 + 1 is 0.
        File file = createFile(context, videoPath.substring(videoPath.lastIndexOf('/') + 1));
        // False when there is no folder or nothing was deleted.
        return file != null && file.delete();
    }

    /**
     * Asks the media scanner to register a finished file.
     */
    public static void scanMediaFile(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static float convertDpToPixel(float dp, Context context) {
        // At a density of 2.0, 16 dp gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The theme's selectable item background, for views that react to a tap.
     */
    public static int getClickableBG(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        return outValue.resourceId;
    }

    /**
     * The server sends its JSON Base64-encoded.
     */
    public static String getJsonStringFromBase64(String base64) {
        // Base64.DEFAULT accepts line breaks in the input, and the bytes are read as UTF-8.
        // Malformed Base64 throws IllegalArgumentException.
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
