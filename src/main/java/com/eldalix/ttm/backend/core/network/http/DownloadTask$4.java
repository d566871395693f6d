/*
 * An UpdateListener that, like the other logging listener, only writes each download event at FINE
 * level to DownloadTask.LOGGER, with most messages prefixed so its output can be told apart; it
 * keeps no state.
 */
package com.eldalix.ttm.backend.core.network.http;

public final class DownloadTask$4 implements DownloadTask.UpdateListener {
    @Override
    public void onProgress(long bytesDownloaded, long total) {
        DownloadTask.LOGGER.fine("Should complete Download progress: " + bytesDownloaded + ", total: " + total);
    }

    @Override
    public void onComplete() {
        DownloadTask.LOGGER.fine("Should complete Download completed");
    }

    @Override
    public void onError(DownloadTaskException error) {
        DownloadTask.LOGGER.fine("Should complete Error!" + error);
    }

    @Override
    public void onGettingFileInfo() {
        // This message has no prefix, so it reads the same as the other listener's.
        DownloadTask.LOGGER.fine("Getting file info...");
    }
}
