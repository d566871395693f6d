/*
 * Wraps each protobuf RPC response message in a subclass of AbstractRpcResponse, with one nested
 * class per response type. Each wrapper keeps its message in the inherited pbData, either as
 * received or built from plain values through the message's builder. Its getters read from that
 * message, and some wrap nested parts in Messages types. When buildRPCResponse is called, it
 * places pbData into the inherited pbRPCResponseBuilder under the field for its own type, so
 * pbData must already be set; constructors that pass no message to super assign pbData themselves.
 * A few wrappers override allowedOnWebRTC or allowWhenNotConnectedStateWithSecondDevice to return
 * false.
 */
package com.eldalix.ttm.backend.comm.messages;

import com.google.protobuf.GeneratedMessageLite;

import java.net.MalformedURLException;
import java.net.URL;

import pb.PbComm;

/**
 * Holds only nested static classes and has no state of its own.
 */
public class RpcResponses {

    /**
     * Response to a start-monitoring request; apart from latency, every accessor reads straight
     * from the wrapped message.
     */
    public static class StartMonitoringRpcResponse extends AbstractRpcResponse<PbComm.StartMonitoringRPCResponse> {
        public StartMonitoringRpcResponse(PbComm.StartMonitoringRPCResponse pbData) {
            super(pbData);
        }

        @Override
        public boolean allowedOnWebRTC() {
            return false;
        }

        /**
         * Only pbData is copied into the outgoing builder. Fields kept on the wrapper itself,
         * such as latency, are not sent.
         */
        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setStartMonitoringRPCResponse(pbData);
        }

        public String getMonitoringId() {
            return pbData.getMonitoringId();
        }

        public long getMonitoringTime() {
            return pbData.getMonitoringTime();
        }

        public long getRemainingFreeTime() {
            return pbData.getRemainingFreeTime();
        }

        public long getLastNoise() {
            return pbData.getLastNoise();
        }

        public PbComm.DataSenderStationConfiguration getSenderConfiguration() {
            return pbData.getSenderStationConfiguration();
        }

        public PbComm.RemoteError getRemoteError() {
            return pbData.getRemoteError();
        }

        public PbComm.DataRemoteSettings getDataRemoteSettings() {
            return pbData.getDataRemoteSettings();
        }

        /**
         * Lives only on the wrapper and starts at 0, so it reads 0 until setLatency is called or
         * the public field is written directly.
         */
        public long latency = 0;
        public long getLatency() {
            return latency;
        }

        public void setLatency(long latency) {
            this.latency = latency;
        }

        public PbComm.BatteryStatus getBatteryStatus() {
            return pbData.getBatteryStatus();
        }
    }

    public static class StopMonitoringRpcResponse extends AbstractRpcResponse<PbComm.StopMonitoringRPCResponse> {

        public StopMonitoringRpcResponse(PbComm.StopMonitoringRPCResponse pbData) {
            super(pbData);
        }
        /**
         * Builds a message with only allowsNewConnection set; for example, passing true makes
         * allowsNewConnection() return true.
         */
        public StopMonitoringRpcResponse(boolean allowsNewConnection) {
            this(PbComm.StopMonitoringRPCResponse.newBuilder().setAllowsNewConnection(allowsNewConnection).build());
        }

        /**
         * Leaves allowsNewConnection unset, so allowsNewConnection() returns the field's default
         * value.
         */
        public StopMonitoringRpcResponse() {
            this(PbComm.StopMonitoringRPCResponse.newBuilder().build());
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setStopMonitoringRPCResponse(pbData);
        }

        public boolean allowsNewConnection() {
            return pbData.getAllowsNewConnection();
        }
    }

    public static class PingRpcResponse extends AbstractRpcResponse<PbComm.PingResponse> {

        public PingRpcResponse(PbComm.PingResponse pbData) {
            super(pbData);
        }

        /**
         * Sends a ping message with no fields set.
         */
        public PingRpcResponse() {
            this(PbComm.PingResponse.newBuilder().build());
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setPingRPCResponse(pbData);
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }
    }

    public static class StartVideoReceivingRpcResponse extends AbstractRpcResponse<PbComm.StartVideoReceivingRPCResponse> {
        public StartVideoReceivingRpcResponse(PbComm.StartVideoReceivingRPCResponse pbData) {
            super(pbData);
        }

        /**
         * Relies on the base class's no-argument constructor. pbData is assigned at the end of
         * this constructor, not passed to super.
         */
        public StartVideoReceivingRpcResponse(PbComm.StartVideoReceivingRPCResponse.Result result, Float previewAspectRatio) {
            PbComm.StartVideoReceivingRPCResponse.Builder pbResponseBuilder = PbComm.StartVideoReceivingRPCResponse.newBuilder();
            pbResponseBuilder.setResult(result);
            // A null ratio leaves the field unset, so getPreviewAspectRatio returns the field's
            // default rather than null; result must be non-null because generated setters reject
            // null.
            if (previewAspectRatio != null) {
                pbResponseBuilder.setPreviewAspectRatio(previewAspectRatio);
            }
            pbData = pbResponseBuilder.build();
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setStartVideoReceivingRPCResponse(pbData);
        }

        public PbComm.StartVideoReceivingRPCResponse.Result getResult() {
            return pbData.getResult();
        }

        /**
         * Returns a primitive float, so a ratio that was never set cannot be told apart from the
         * default here.
         */
        public float getPreviewAspectRatio() {
            return pbData.getPreviewAspectRatio();
        }
    }

    public static class ActivitityLogRpcResponse extends AbstractRpcResponse<PbComm.ActivityLogRpcResponse> {

        public ActivitityLogRpcResponse(PbComm.ActivityLogRpcResponse response) {
            super(response);
        }

        /**
         * session and inProgressEvent must be non-null, since the generated message setters throw
         * NullPointerException on null; nextUpdateNumber is stored as given.
         */
        public ActivitityLogRpcResponse(PbComm.ActivityLogSession session,
                                        PbComm.ActivityLogEvent inProgressEvent,
                                        int nextUpdateNumber) {
            this(buildActivityLogResponse(session, inProgressEvent, nextUpdateNumber));
        }

        /**
         * Static so it can run inside the this(...) call, before the instance exists.
         */
        private static PbComm.ActivityLogRpcResponse buildActivityLogResponse(PbComm.ActivityLogSession session,
                                                                                            PbComm.ActivityLogEvent inProgressEvent,
                                                                                            int nextUpdateNumber) {
            PbComm.ActivityLogRpcResponse.Builder builder = PbComm.ActivityLogRpcResponse.newBuilder();
            builder.setSession(session);
            builder.setInProgressEvent(inProgressEvent);
            builder.setNextUpdateNumber(nextUpdateNumber);

            return builder.build();
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setActivityLogRpcResponse(pbData);
        }

        public PbComm.ActivityLogSession getSession() {
            return pbData.getSession();
        }

        public PbComm.ActivityLogEvent getInProgressEvent() {
            return pbData.getInProgressEvent();
        }

        public int getNextUpdateNumber() {
            return pbData.getNextUpdateNumber();
        }
    }

    public static class NumberAdderRpcResponse extends AbstractRpcResponse<PbComm.NumberAdderRPCResponse> {
        public String comment;
        public int result;

        public NumberAdderRpcResponse(PbComm.NumberAdderRPCResponse pbData) {
            super(pbData);
        }

        /**
         * comment must be non-null, since the generated string setter throws NullPointerException
         * on null. The public result and comment fields are not filled from here; the getters read
         * pbData.
         */
        public NumberAdderRpcResponse(int result, String comment) {
            // Example: new NumberAdderRpcResponse(5, "ok") makes getResult() return 5 and
            // getComment() return "ok", while the public field result stays 0 and comment stays
            // null.
            this(buildNumberAdderResponse(result, comment));
        }

        /**
         * Static for the same reason as the activity-log builder, since it runs inside this(...).
         */
        private static PbComm.NumberAdderRPCResponse buildNumberAdderResponse(int result, String comment) {
            PbComm.NumberAdderRPCResponse.Builder builder = PbComm.NumberAdderRPCResponse.newBuilder();
            builder.setResult(result);
            builder.setComment(comment);

            return builder.build();
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setNumberAdderRPCResponse(pbData);
        }

        public String getComment() {
            return pbData.getComment();
        }

        public int getResult() {
            return pbData.getResult();
        }
    }

    public static class PlayCommandRpcResponse extends AbstractRpcResponse<PbComm.PlayCommandRpcResponse> {

        public PlayCommandRpcResponse(PbComm.PlayCommandRpcResponse response) {
            super(response);
        }

        /**
         * playerState must be non-null; its protobuf form from getPb() becomes the only field of
         * the message.
         */
        public PlayCommandRpcResponse(Messages.CommandPlayerState playerState) {
            PbComm.PlayCommandRpcResponse.Builder builder = PbComm.PlayCommandRpcResponse.newBuilder();
            builder.setPlayerState(playerState.getPb());

            pbData = builder.build();
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setPlayCommandRpcResponse(pbData);
        }

        public Messages.CommandPlayerState getPlayerState() {
            // Wraps a new CommandPlayerState on each call, so repeated calls return distinct
            // objects over the same message data.
            return new Messages.CommandPlayerState(pbData.getPlayerState());
        }
    }

    public static class EmptyRpcResponse extends AbstractRpcResponse<PbComm.EmptyRPCResponse> {

        public EmptyRpcResponse(PbComm.EmptyRPCResponse response) {
            super(response);
        }
        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setEmptyRPCResponse(pbData);
        }


        public EmptyRpcResponse() {
            // Builds the empty message itself, so callers need not create a protobuf object.
            super(PbComm.EmptyRPCResponse.newBuilder().build());
        }
    }

    public static class GetSignedUrlRpcResponse extends AbstractRpcResponse<PbComm.GetSignedUrlRpcResponse> {

        public GetSignedUrlRpcResponse(PbComm.GetSignedUrlRpcResponse response) {
            super(response);
        }

        /**
         * url must be non-null; it is stored in its string form and parsed again by getSignedUrl.
         */
        public GetSignedUrlRpcResponse(URL url) {
            PbComm.GetSignedUrlRpcResponse.Builder builder = PbComm.GetSignedUrlRpcResponse.newBuilder();
            builder.setSignedUrl(url.toString());
            pbData = builder.build();
        }

        public URL getSignedUrl() {
            // An unset field reads as an empty string, which new URL rejects, so that case reaches
            // the catch and also returns null.
            if (pbData.getSignedUrl() == null) return null;
            try {
                return new URL(pbData.getSignedUrl());
            } catch (MalformedURLException e) {
                return null;
            }
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setGetSignedUrlRpcResponse(pbData);
        }
    }

    public static class StartVideoBroadcastingRpcResponse extends AbstractRpcResponse<PbComm.StartVideoBroadcastingRPCResponse> {
        public StartVideoBroadcastingRpcResponse(PbComm.StartVideoBroadcastingRPCResponse pbData) {
            super(pbData);
        }

        /**
         * Both arguments must be non-null: result goes to a generated setter and flashlightState
         * is dereferenced for getPb().
         */
        public StartVideoBroadcastingRpcResponse(PbComm.StartVideoBroadcastingRPCResponse.Result result, Messages.VideoFlashlightState flashlightState) {
            PbComm.StartVideoBroadcastingRPCResponse.Builder pbResponseBuilder = PbComm.StartVideoBroadcastingRPCResponse.newBuilder();
            pbResponseBuilder.setResult(result);
            pbResponseBuilder.setFlashlightState(flashlightState.getPb());

            pbData = pbResponseBuilder.build();
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setStartVideoBroadcastingRPCResponse(pbData);
        }

        public PbComm.StartVideoBroadcastingRPCResponse.Result getResult() {
            return pbData.getResult();
        }

        public Messages.VideoFlashlightState getFlashlightState() {
            // Like getPlayerState, this builds a new wrapper on each call.
            return new Messages.VideoFlashlightState(pbData.getFlashlightState());
        }
    }

    public static class ChangeCameraRpcResponse extends AbstractRpcResponse<PbComm.ChangeCameraRpcResponse> {
        public ChangeCameraRpcResponse(PbComm.ChangeCameraRpcResponse pbData) {
            super(pbData);
        }

        /**
         * flashlightState must be non-null; it is the only field set on the message.
         */
        public ChangeCameraRpcResponse(Messages.VideoFlashlightState flashlightState) {
            PbComm.ChangeCameraRpcResponse.Builder pbResponseBuilder = PbComm.ChangeCameraRpcResponse.newBuilder();
            pbResponseBuilder.setFlashlightState(flashlightState.getPb());

            pbData = pbResponseBuilder.build();
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setChangeCameraRpcResponse(pbData);
        }

        public Messages.VideoFlashlightState getFlashlightState() {
            return new Messages.VideoFlashlightState(pbData.getFlashlightState());
        }
    }
}
