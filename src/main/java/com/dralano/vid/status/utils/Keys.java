/*
 * String keys for intent extras and the download-complete broadcast action; EXTRA_FILE_NAME and
 * fileName hold the same value.
 */
package com.dralano.vid.status.utils;

public interface Keys {
    String videoId = "videoId";
    String search = "search";
    String EXTRA_ACTION = "action";
    String INTENT_FILTER_DOWNLOAD_COMPLETE = "com.dralano.vid.status.download.complete";
    String EXTRA_FILE_NAME = "file_name";
    String fileName = "file_name";
    String video = "video";
}
