/*
 * Downloads the audio recording of one activity log event and plays it with an OggPlayer. When the
 * event's cached file is already on disk, the constructor loads it straight away. Otherwise it
 * only builds a download task, and the caller starts that task with startDownload.
 * ActivityLogPlayerDownloadListener passes download progress on to updateListeners and loads the
 * audio once the file has arrived. On an error it schedules an ActivityLogPlayerRetryTask, and the
 * player keeps that task in retryTask. retryCount and retryTask are shared between this class, the
 * listener and the retry task.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.google.j2objc.annotations.Weak;
import com.eldalix.ttm.backend.app.audio.OggPlayer;
import com.eldalix.ttm.backend.app.audio.PlayerInterface;
import com.eldalix.ttm.backend.app.audio.files.OggParseException;
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.AwakeActivityLogEventModel;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;

import java.io.IOException;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to download and play OGG file of activity log event.
 */
public class ActivityLogPlayer implements PlayerInterface, ManualRelease {

    public static final Logger logger = TMLog.getLogger(ActivityLogPlayer.class, Level.INFO);
    /**
     * Counts download attempts. Each startDownload adds one, and nothing in this class resets it.
     * The listener retries while the count is at most 2, so the first error (count 1) and the
     * second (count 2) are retried, and the third error (count 3) is reported.
     */
    public int retryCount;


    /**
     * Joins playback and download callbacks into one type and adds no methods of its own.
     */
    public interface Listener extends OggPlayer.AudioFilePlayerListener, DownloadTask.UpdateListener {

    }

    /**
     * Passed on to the download task, which is the only place it is used.
     */
    @Weak
    public CommunicationProvider communicationProvider;

    public AwakeActivityLogEventModel event;
    public ActivityLogDownloadTask downloadTask;
    public OggPlayer oggPlayer;
    /**
     * Set by the download listener when it schedules a retry, and cancelled by cancelDownload.
     */
    public TimerTask retryTask;
    /**
     * Receives the progress, completion and error events that ActivityLogPlayerDownloadListener
     * passes on from the download task.
     */
    public MainThreadListener<DownloadTask.UpdateListener> updateListeners = new MainThreadListener<>();

    @ObjectiveCName("initWithEvent:namedChannelId:comm:")
    public ActivityLogPlayer(AwakeActivityLogEventModel event, CommunicationProvider communicationProvider) {
        this.communicationProvider = communicationProvider;
        oggPlayer = new OggPlayer();
        this.event = event;
        event.getCachedFile();
        // With no cached file, the task is only built here and nothing downloads until
        // startDownload is called. With a cached file, downloadTask stays null and the audio is
        // loaded at once.
        if (!hasLocalFile()) {

            downloadTask = new ActivityLogDownloadTask(this.event.fileName, this.event.getCachedFile(), new ActivityLogPlayerDownloadListener(this), this.communicationProvider);

        } else {
            loadAudio();
        }
    }

    /**
     * Static entry point that the download listener calls on completion, before it tells
     * updateListeners.
     */
    public static void loadDownloadedAudio(ActivityLogPlayer player) {
        player.loadAudio();
    }

    /**
     * Stops a pending retry and a running download. Either may be null, so each is checked first.
     */
    public final void cancelDownload() {
        if (retryTask != null) {
            retryTask.cancel();
        }
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    public void stop() {
        cancelDownload();
        oggPlayer.stop();
    }

    public boolean hasLocalFile() {
        return event.getCachedFile().exists();
    }

    /**
     * checkState throws IllegalStateException if the cached file is missing. IO and parse failures
     * are only logged, so the caller gets no signal and the player keeps no file.
     */
    public final void loadAudio() {
        Preconditions.checkState(hasLocalFile());
        try {
            oggPlayer.setFile(event.getCachedFile());
        } catch (IOException e) {
            logger.severe("Cannot load OGG!");
            e.printStackTrace();
        } catch (OggParseException e) {
            logger.severe("Cannot parse OGG!");
            e.printStackTrace();
        }
    }

    /**
     * A scheduled retry is cancelled first so it cannot start a second download. Call this only
     * when the constructor built a download task.
     */
    public final void startDownload() {
        cancelDownload();
        retryCount++;
        downloadTask.startDownload();
    }
}
