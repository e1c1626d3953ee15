/*
 * Callback pair for reporting a download's progress and its end.
 */
package com.dralano.vid.status.listeners;

public interface OnProgressDownloadInterface {
    void onProgress(int progress);

    void onFinish();
}
