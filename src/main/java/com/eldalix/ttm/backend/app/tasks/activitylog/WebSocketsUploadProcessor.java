/*
 * Upload channel that passes each data chunk to an ActivityLogMediaUpload and turns the upload's
 * callbacks into calls on the outbound side. attach must come first: it stores outbound and only
 * then prepares the upload, whose ready, error and completion callbacks all use outbound. process
 * hands each chunk over and releases the reading straight away. finish closes the upload and
 * cancel disconnects its socket.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.app.tasks.activitylog.upload.ActivityLogMediaType;
import com.eldalix.ttm.backend.app.tasks.activitylog.upload.ActivityLogMediaUpload;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Implementation of {@code UploadDataProcessorInbound} which pipes data to the {@code ActivityLogMediaUpload}
 * and then over websockets.
 */
public class WebSocketsUploadProcessor implements AbstractActivityLogFile.UploadDataProcessorInbound, ManualRelease {

    public static final Logger logger = TMLog.getLogger(WebSocketsUploadProcessor.class, Level.INFO);

    public final ActivityLogMediaUpload mediaUpload;
    /**
     * Null until attach is called.
     */
    public AbstractActivityLogFile.UploadDataProcessorOutbound outbound;

    public WebSocketsUploadProcessor(final AbstractActivityLogFile file) {
        mediaUpload = new ActivityLogMediaUpload(
                file.fileFolder,
                ActivityLogMediaType.AUDIO,
                true,
                new ActivityLogMediaUpload.Listener() {
                    @Override
                    public void onSignedUrl(@Nullable String signedUrl) {
                        logger.fine("Sample file did upload " + file.fileFolder);
                        // Runs before onSampleUploaded, so if the upload has already completed,
                        // outbound gets onFinished before the sample URL. signedUrl may be null.
                        notifyIfCompleted();
                        outbound.onSampleUploaded(signedUrl);
                    }

                    @Override
                    public void onCompleted() {
                        logger.fine("File did upload " + file.fileFolder);
                        notifyIfCompleted();
                    }

                    // Checks the upload's completed flag. Both the signed-URL and the completion
                    // callbacks call it, so onFinished is called once for each of those callbacks
                    // that finds the flag set.
                    public final void notifyIfCompleted() {
                        if (WebSocketsUploadProcessor.this.mediaUpload.completed) {
                            logger.fine("Confirm did finish " + file.fileFolder);
                            outbound.onFinished();
                        }
                    }

                    @Override
                    public void onReady() {
                        outbound.onPrepared();
                    }

                    @Override
                    public void onError(Exception exception) {
                        // The failure is passed to outbound before it is logged.
                        outbound.onFailed(exception);
                        logger.fine("Error with upload: " + exception);
                    }
                });
    }

    @Override
    public void attach(AbstractActivityLogFile.UploadDataProcessorOutbound outbound) {
        this.outbound = outbound;
        // outbound is set before prepare so that the onReady callback already has it.
        this.mediaUpload.prepare();
    }

    @Override
    public void finish() {
        mediaUpload.close();
    }

    @Override
    public void cancel() {
        // Drops the socket connection directly instead of closing the upload as finish does.
        mediaUpload.socketClient.getPlatformInbound().disconnect();
    }

    @Override
    public void process(byte[] data) {
        mediaUpload.uploadData(data);
        // Reading is released as soon as the chunk is handed over, without waiting for the
        // network.
        outbound.onReadingReleased();
    }


}
