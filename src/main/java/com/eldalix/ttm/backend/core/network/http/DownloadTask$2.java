/*
 * An UpdateListener that reacts to every download event only by writing a FINE-level line through
 * the shared DownloadTask.LOGGER; it keeps no state and changes nothing on the task.
 */
package com.eldalix.ttm.backend.core.network.http;

public final class DownloadTask$2 implements DownloadTask.UpdateListener {
    @Override
    public void onProgress(long bytesDownloaded, long total) {
        // Both counts are logged exactly as DownloadTask received them from the platform.
        DownloadTask.LOGGER.fine("Download progress: " + bytesDownloaded + ", total: " + total);
    }

    @Override
    public void onComplete() {
        DownloadTask.LOGGER.fine("Download completed");
    }

    @Override
    public void onError(DownloadTaskException error) {
        DownloadTask.LOGGER.fine("Download error " + error);
    }

    @Override
    public void onGettingFileInfo() {
        DownloadTask.LOGGER.fine("Getting file info...");
    }
}
