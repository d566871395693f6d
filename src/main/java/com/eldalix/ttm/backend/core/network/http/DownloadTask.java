/*
 * Drives one file download through a platform-supplied DownloadTaskPlatformInbound and relays its
 * events to an UpdateListener. The constructor fetches the platform object and leaves url null, so
 * the caller must set url before startDownload. When the network monitor reports no connection,
 * startDownload reports NO_CONNECTION_ERROR to the listener without touching the platform.
 * Otherwise it registers an outbound callback with the platform, marks the task downloading and
 * starts it. The callback copies progress counts into the task's fields and clears isDownloading
 * on completion or error, and cancel reaches the platform only while that flag is set.
 */
package com.eldalix.ttm.backend.core.network.http;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.io.File;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class DownloadTask implements ManualRelease {
    public static final Logger LOGGER = TMLog.getLogger(DownloadTask.class, Level.INFO);

    public DownloadTaskPlatformInbound platformInbound;
    public UpdateListener updateListener;

    /**
     * Set just before the platform starts and cleared by cancel or by the completion and error
     * callbacks; it decides whether cancel reaches the platform.
     */
    public boolean isDownloading = false;

    /**
     * Stays null after construction; startDownload fails its null check until a caller assigns it.
     */
    public URL url;
    public File destinationFile;

    /**
     * Last values from the platform's progress callback; both stay at zero until the first
     * progress event arrives.
     */
    public long bytesDownloaded;
    public long totalBytes;

    public DownloadTask(final File destinationFile, @Nonnull UpdateListener updateListener) {
        this.platformInbound = PlatformClasses.getInstance().getDownloadTaskInstance();
        this.url = null;
        this.destinationFile = destinationFile;
        this.updateListener = updateListener;
    }

    /**
     * Receives the task's events; the ObjectiveCName annotations fix the selector names seen from
     * Objective-C.
     */
    public interface UpdateListener {
        @ObjectiveCName("downloadProgress:total:")
        void onProgress(long bytesDownloaded, long total);

        void onComplete();

        @ObjectiveCName("downloadIncomplete:")
        void onError(final DownloadTaskException error);

        void onGettingFileInfo();
    }

    public void startDownload() {
        // Throws NullPointerException when url was never set, before any listener is called.
        Preconditions.checkNotNull(url);
        if (!AppSession.getInstance().networkMonitor.status.isAvailable()) {
            // The listener hears this error synchronously and isDownloading stays false, so a
            // later cancel does nothing.
            updateListener.onError(new DownloadTaskException(DownloadTaskException.Errors.NO_CONNECTION_ERROR));
        } else {
            // Named reference to this task so the anonymous callback can write the progress
            // fields, which its own parameters shadow.
            final DownloadTask tempDownloadTaks = this;

            this.platformInbound.initialize(this.url, destinationFile, new DownloadTaskPlatformOutbound() {
                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                    tempDownloadTaks.bytesDownloaded = bytesDownloaded;
                    tempDownloadTaks.totalBytes = totalBytes;
                    // The listener field is re-read on each event, so one set to null after start
                    // silences later callbacks instead of throwing.
                    if (getUpdateListener() != null) {
                        updateListener.onProgress(bytesDownloaded, totalBytes);
                    }
                }

                @Override
                public void onComplete() {
                    if (getUpdateListener() != null) {
                        updateListener.onComplete();
                    }
                    // The flag is cleared only after the listener runs, so a listener that calls
                    // cancel from onComplete still reaches the platform.
                    isDownloading = false;
                }

                @Override
                public void onError(DownloadTaskException error) {
                    if (getUpdateListener() != null) {
                        updateListener.onError(error);
                    }
                    isDownloading = false;
                }
            });
            // Set before start, so a completion or error delivered synchronously inside start
            // clears it rather than being overwritten afterwards.
            isDownloading = true;
            platformInbound.start();
        }
    }

    /**
     * Stops a running download at the platform; a task not downloading is left alone.
     */
    public void cancel() {
        if (isDownloading) {
            platformInbound.cancel();
            // Cleared at once, so a second cancel does not reach the platform again.
            isDownloading = false;
        }
    }

    public UpdateListener getUpdateListener() {
        return updateListener;
    }
}
