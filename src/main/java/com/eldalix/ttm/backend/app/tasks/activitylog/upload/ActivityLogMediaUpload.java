package com.eldalix.ttm.backend.app.tasks.activitylog.upload;

import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.websockets.WebSocketExeption;
import com.eldalix.ttm.backend.core.network.websockets.WebSocketsClient;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import pb.PbUpload;

/**
 * Model used for uploading media files to the activity log backend over a web socket.
 */
public class ActivityLogMediaUpload implements ManualRelease {

    public final static Logger logger = TMLog.getLogger(ActivityLogMediaUpload.class, Level.INFO);

    public WebSocketsClient socketClient;

    /**
     * true if the server has reported it is ready to receive data
     */
    public boolean ready = false;
    /**
     * true if the upload is completed
     */
    public boolean completed = false;

    /**
     * name of the uploaded file
     */
    public String fileName;

    public MainThreadListener<Listener> m_listener = new MainThreadListener<>();

    public interface Listener {
        /**
         * Called after the server notifies it is ready for data.
         */
        void onReady();

        void onCompleted();

        void onError(Exception e);

        /**
         * called with the signed URL once the sample file is uploaded
         */
        void onSignedUrl(@Nullable String signedUrl);
    }

    /**
     * @param listener      set initial listener, equivalent to calling setListener right away.
     */
    public ActivityLogMediaUpload(String fileName, ActivityLogMediaType mediaType, boolean prepareSample, Listener listener) {
        this.fileName = fileName;
        m_listener.setListener(listener);

        // The socket is created here, but nothing is sent until onOpen fires. Then the server
        // answers with READY_TO_UPLOAD, and later FILE_DID_UPLOAD.
        socketClient = new WebSocketsClient(TTMonitorApp.getInstance().monitorConfiguration.uploadServerUrl);
        socketClient.setListener(new WebSocketsClient.Listener() {

            final ActivityLogMediaUpload functionality = ActivityLogMediaUpload.this;

            // Text frames are ignored. Only binary protobuf messages are handled.
            @Override
            public void onTextMessage(String text) {

            }

            @Override
            public void onBinaryMessage(byte[] bytes) {
                try {
                    PbUpload.Message message = PbUpload.Message.parseFrom(bytes);
                    switch (message.getMessageCase()) {
                        case READY_TO_UPLOAD_MESSAGE:
                            // server is ready to receive the data
                            functionality.ready = true;
                            functionality.m_listener.invoke(Listener::onReady, false);
                            break;
                        // completed is set before listeners run and before disconnecting, so any
                        // socket error after the disconnect is not reported.
                        case FILE_DID_UPLOAD_MESSAGE:
                            functionality.completed = true;
                            functionality.m_listener.invoke(Listener::onCompleted, false);

                            // close connection
                            socketClient.getPlatformInbound().disconnect();
                            break;
                        // Reports the signed URL without changing ready or completed.
                        case SAMPLE_FILE_DID_UPLOAD_MESSAGE:

                            m_listener.invoke(listener1 -> listener1.onSignedUrl(message.getSampleFileDidUploadMessage().getSignedUrl()), false);
                            break;
                        default:
                            logger.warning("Unknown message type: " + message.getMessageCase());
                            break;
                    }
                }
                catch (Exception e) {
                    // Messages that fail to parse are printed and otherwise ignored. No listener
                    // is told.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(WebSocketExeption exception) {
                // Any socket error clears ready, even after completion.
                functionality.ready = false;

                // if completed is true, do not indicate any error, even if socket connection fails
                // afterwards
                if (!functionality.completed) {
                    functionality.m_listener.invoke(listener1 -> listener1.onError(exception), false);
                }
            }

            /**
             * as soon as connection is open, send off init message
             */
            @Override
            public void onOpen() {
                PbUpload.Message.Builder msgb = PbUpload.Message.newBuilder();
                PbUpload.PrepareUploadMessage.Builder prepb = PbUpload.PrepareUploadMessage.newBuilder();

                // basics - prepare for that type of a file

                prepb.setFileName(fileName);

                // AUDIO is the only constant, so for a non-null mediaType this is always set.
                PbUpload.MediaType pbMediaType = null;

                switch (mediaType) {
                    case AUDIO:
                        pbMediaType = PbUpload.MediaType.AUDIO;
                        break;
                    default:

                }

                prepb.setMediaType(pbMediaType);
                prepb.setPrepareSample(prepareSample);

                msgb.setPrepareUploadMessage(prepb);

                // This is the first message sent on the socket. The server must answer it before
                // any data is expected.
                socketClient.getPlatformInbound().write(msgb.build().toByteArray());
            }
        });
    }

    /**
     * Opens the socket; the prepare message goes out as soon as it is open.
     */
    public void prepare() {
        socketClient.getPlatformInbound().connect();
    }

    /**
     * Sends the next piece of the file as one binary frame.
     */
    public void uploadData(byte[] data) {
        socketClient.getPlatformInbound().write(data);
    }

    /**
     * Ends the data with an empty binary frame; the server answers FILE_DID_UPLOAD once it has stored the file.
     */
    public void close() {
        socketClient.getPlatformInbound().write(new byte[0]);
    }
}
