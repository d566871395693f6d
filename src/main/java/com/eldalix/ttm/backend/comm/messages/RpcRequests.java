/*
 * Wraps each outgoing protobuf request message in a typed class that pairs it with the response
 * class the caller expects back. Each wrapper keeps its message in the inherited pbData field, set
 * once during construction. buildRpcRequest later copies pbData into the inherited
 * pbRPCRequestBuilder through the setter for that request kind, so pbData must be set before it is
 * called; a null pbData makes the generated protobuf setter throw NullPointerException. Some
 * wrappers also override base-class policy hooks (allowWhenNotConnectedStateWithSecondDevice,
 * allowedOnXmpp, getSpecialTimeout). Convenience constructors build the protobuf message from
 * plain values.
 */
package com.eldalix.ttm.backend.comm.messages;

import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogFile;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Holds only static nested request classes and has no state of its own, so each request type is
 * reached as RpcRequests.X.
 */
public class RpcRequests {

    /**
     * The second type argument names the response class paired with this request, here
     * RpcResponses.PingRpcResponse.
     */
    public static class PingRpcRequest extends AbstractRpcRequest<PbComm.PingRequest, RpcResponses.PingRpcResponse> {

        /**
         * Builds a message with every field unset, so a ping carries no payload.
         */
        public PingRpcRequest() {
            this(PbComm.PingRequest.newBuilder().build());
        }

        public PingRpcRequest(PbComm.PingRequest pbData) {
            super(pbData);
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setPingRequest(pbData);
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }
    }

    public static class NumberAdderRpcRequest extends AbstractRpcRequest<PbComm.NumberAdderRPCRequest, RpcResponses.NumberAdderRpcResponse> {
        public NumberAdderRpcRequest(PbComm.NumberAdderRPCRequest pbData) {
            super(pbData);
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setNumberAdderRPCRequest(pbData);
        }

        /**
         * Reads straight from the stored message, so an unset number comes back as the protobuf
         * default of 0.
         */
        public int getNumber() {
            return pbData.getNumber();
        }

        /**
         * Building goes through a static helper because this(...) must be the first statement, so
         * the message has to be produced in a single expression before delegating.
         */
        public NumberAdderRpcRequest(int number, String comment) {
            this(buildNumberAdderRequest(number, comment));
        }

        private static PbComm.NumberAdderRPCRequest buildNumberAdderRequest(int number, String comment) {
            PbComm.NumberAdderRPCRequest.Builder messageBuilder = PbComm.NumberAdderRPCRequest.newBuilder();

            messageBuilder.setNumber(number);
            // Generated protobuf setters reject null, so a null comment throws
            // NullPointerException here while the object is being constructed.
            messageBuilder.setComment(comment);

            return messageBuilder.build();
        }
    }

    public static class StopMonitoringRpcRequest extends AbstractRpcRequest<PbComm.StopMonitoringRPCRequest, RpcResponses.StopMonitoringRpcResponse> {
        public StopMonitoringRpcRequest(PbComm.StopMonitoringRPCRequest pbData) {
            super(pbData);
        }

        /**
         * Calls super directly with an empty message; the result is the same as this(...) with
         * that message.
         */
        public StopMonitoringRpcRequest() {
            super(PbComm.StopMonitoringRPCRequest.newBuilder().build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStopMonitoringRPCRequest(pbData);
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }
    }

    public static class StopMonitoringFromBabyRpcRequest extends AbstractRpcRequest<PbComm.StopMonitoringFromBabyRPCRequest, RpcResponses.EmptyRpcResponse> {
        public StopMonitoringFromBabyRpcRequest(PbComm.StopMonitoringFromBabyRPCRequest pbData) {
            super(pbData);
        }

        /**
         * The reason field stays unset here, so reading it gives the enum's default value rather
         * than a chosen reason code.
         */
        public StopMonitoringFromBabyRpcRequest() {
            super(PbComm.StopMonitoringFromBabyRPCRequest.newBuilder().build());
        }

        /**
         * A null reason throws NullPointerException inside the helper, because the protobuf enum
         * setter rejects null.
         */
        public StopMonitoringFromBabyRpcRequest(PbComm.StopFromBSRpcReasonCode reason) {
            this(buildStopMonitoringFromBabyRequest(reason));
        }

        private static PbComm.StopMonitoringFromBabyRPCRequest buildStopMonitoringFromBabyRequest(PbComm.StopFromBSRpcReasonCode reason) {
            PbComm.StopMonitoringFromBabyRPCRequest.Builder messageBuilder = PbComm.StopMonitoringFromBabyRPCRequest.newBuilder();

            messageBuilder.setReason(reason);

            return messageBuilder.build();
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStopMonitoringFromBabyRPCRequest(pbData);
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }
    }


    /**
     * Does not override allowWhenNotConnectedStateWithSecondDevice, so it keeps the base-class
     * behaviour, unlike the stop-monitoring requests.
     */
    public static class StopListeningRpcRequest extends AbstractRpcRequest<PbComm.StopListeningRPCRequest, RpcResponses.EmptyRpcResponse> {

        public StopListeningRpcRequest(PbComm.StopListeningRPCRequest pbData) {
            super(pbData);
        }

        public StopListeningRpcRequest() {
            super(PbComm.StopListeningRPCRequest.newBuilder().build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStopListeningRPCRequest(pbData);
        }
    }

    public static class StartListeningRpcRequest extends AbstractRpcRequest<PbComm.StartListeningRPCRequest, RpcResponses.EmptyRpcResponse> {

        public StartListeningRpcRequest(PbComm.StartListeningRPCRequest pbData) {
            super(pbData);
        }

        public StartListeningRpcRequest() {
            super(PbComm.StartListeningRPCRequest.newBuilder().build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStartListeningRPCRequest(pbData);
        }
    }

    /**
     * Has no no-argument constructor; callers pass either a finished message or a builder that
     * gets the API version stamped in.
     */
    public static class StartMonitoringRpcRequest extends AbstractRpcRequest<PbComm.StartMonitoringRPCRequest, RpcResponses.StartMonitoringRpcResponse> {

        /**
         * Uses the given message unchanged, so any API version comes from what the caller already
         * set, unlike the builder constructor below.
         */
        public StartMonitoringRpcRequest(PbComm.StartMonitoringRPCRequest pbData) {
            super(pbData);
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStartMonitoringRPCRequest(pbData);
        }


        /**
         * Runs the superclass no-argument constructor implicitly, then fills pbData itself. It
         * writes the API version into the caller's builder, so that builder keeps the version
         * after this returns.
         */
        public StartMonitoringRpcRequest(PbComm.StartMonitoringRPCRequest.Builder requestBuilder) {

            PbComm.ApiVersion.Builder apiVersionBuilder = PbComm.ApiVersion.newBuilder();
            // Only the major number is set; any other version fields stay at their protobuf
            // defaults.
            apiVersionBuilder.setMajor(1);
            PbComm.ApiVersion apiVersion = apiVersionBuilder.build();

            requestBuilder.setApiVersion(apiVersion);

            // Assigned after the builder has been changed; passing it to super would need a static
            // helper, as the other classes use.
            pbData = requestBuilder.build();
        }
    }

    /**
     * Pairs with EmptyRpcResponse, so the caller expects no payload back, unlike
     * StartVideoReceivingRpcRequest, which has its own response type.
     */
    public static class StopVideoReceivingRpcRequest extends AbstractRpcRequest<PbComm.StopVideoReceivingRPCRequest, RpcResponses.EmptyRpcResponse> {

        public StopVideoReceivingRpcRequest(PbComm.StopVideoReceivingRPCRequest pbData) {
            super(pbData);
        }

        public StopVideoReceivingRpcRequest() {
            super(PbComm.StopVideoReceivingRPCRequest.newBuilder().build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStopVideoReceivingRPCRequest(pbData);
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }
    }

    public static class StartVideoReceivingRpcRequest extends AbstractRpcRequest<PbComm.StartVideoReceivingRPCRequest, RpcResponses.StartVideoReceivingRpcResponse> {

        public StartVideoReceivingRpcRequest(PbComm.StartVideoReceivingRPCRequest pbData) {
            super(pbData);
        }

        public StartVideoReceivingRpcRequest() {
            super(PbComm.StartVideoReceivingRPCRequest.newBuilder().build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStartVideoReceivingRPCRequest(pbData);
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }
    }

    public static class StopVideoBroadcastingRpcRequest extends AbstractRpcRequest<PbComm.StopVideoBroadcastingRPCRequest, RpcResponses.EmptyRpcResponse> {

        public StopVideoBroadcastingRpcRequest(PbComm.StopVideoBroadcastingRPCRequest pbData) {
            super(pbData);
        }

        public StopVideoBroadcastingRpcRequest() {
            super(PbComm.StopVideoBroadcastingRPCRequest.newBuilder().build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStopVideoBroadcastingRPCRequest(pbData);
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }
    }

    public static class StartVideoBroadcastingRpcRequest extends AbstractRpcRequest<PbComm.StartVideoBroadcastingRPCRequest, RpcResponses.StartVideoBroadcastingRpcResponse> {

        public StartVideoBroadcastingRpcRequest(PbComm.StartVideoBroadcastingRPCRequest pbData) {
            super(pbData);
        }

        public StartVideoBroadcastingRpcRequest() {
            super(PbComm.StartVideoBroadcastingRPCRequest.newBuilder().build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStartVideoBroadcastingRPCRequest(pbData);
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

        /**
         * The only allowedOnXmpp override in this file, returning false for every video-broadcast
         * start; the other requests keep the base-class answer.
         */
        @Override
        public boolean allowedOnXmpp() {
            return false;
        }
    }

    /**
     * Keeps both base-class policy hooks, so it follows the default connection and transport
     * rules.
     */
    public static class ChangeCameraRpcRequest extends AbstractRpcRequest<PbComm.ChangeCameraRpcRequest, RpcResponses.ChangeCameraRpcResponse> {

        public ChangeCameraRpcRequest(PbComm.ChangeCameraRpcRequest pbData) {
            super(pbData);
        }

        public ChangeCameraRpcRequest() {
            super(PbComm.ChangeCameraRpcRequest.newBuilder().build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setChangeCameraRpcRequest(pbData);
        }
    }

    public static class PlayCommandRpcRequest extends AbstractRpcRequest<PbComm.PlayCommandRpcRequest, RpcResponses.PlayCommandRpcResponse> {
        /**
         * javax.annotation.Nonnull is not checked at runtime; a null commandId still reaches
         * setCommandId and throws NullPointerException there.
         */
        public PlayCommandRpcRequest(@Nonnull String commandId) {
            PbComm.PlayCommandRpcRequest.Builder messageBuilder = PbComm.PlayCommandRpcRequest.newBuilder();
            messageBuilder.setCommandId(commandId);
            pbData = messageBuilder.build();
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setPlayCommandRpcRequest(pbData);
        }

        /**
         * Protobuf string getters return an empty string for an unset field, so this never yields
         * null, even for a message passed to the other constructor.
         */
        @Nonnull
        public String getCommandId() {
            return pbData.getCommandId();
        }


        /**
         * Takes a prebuilt message as-is; a message without a command id makes getCommandId return
         * an empty string.
         */
        public PlayCommandRpcRequest(PbComm.PlayCommandRpcRequest pbData) {
            super(pbData);
        }
    }

    public static class StopActivityLogRpcRequest extends AbstractRpcRequest<PbComm.StopActivityLogRpcRequest, RpcResponses.EmptyRpcResponse> {

        public StopActivityLogRpcRequest(PbComm.StopActivityLogRpcRequest pbData) {
            super(pbData);
        }

        public StopActivityLogRpcRequest() {
            super(PbComm.StopActivityLogRpcRequest.newBuilder().build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStopActivityLogRpcRequest(pbData);
        }
    }

    /**
     * The only request here with its own timeout override; all others use whatever the base class
     * returns.
     */
    public static class GetSignedUrlRpcRequest extends AbstractRpcRequest<PbComm.GetSignedUrlRpcRequest, RpcResponses.GetSignedUrlRpcResponse> {

        /**
         * Public so other code can refer to the same value; its unit is defined by whatever reads
         * getSpecialTimeout.
         */
        public static final double SIGNED_URL_SPECIAL_TIMEOUT = 10.0;
        public GetSignedUrlRpcRequest(PbComm.GetSignedUrlRpcRequest pbData) {
            super(pbData);
        }

        /**
         * The file name is derived from the activity log file, not passed in, so callers never
         * build the name themselves.
         */
        public GetSignedUrlRpcRequest(ActivityLogFile activityLogFile) {
            this(buildGetSignedUrlRequest(activityLogFile));
        }

        /**
         * A null activityLogFile throws NullPointerException at buildFileName, and a null name
         * from it throws at setFileName.
         */
        private static PbComm.GetSignedUrlRpcRequest buildGetSignedUrlRequest(ActivityLogFile activityLogFile) {
            PbComm.GetSignedUrlRpcRequest.Builder messageBuilder = PbComm.GetSignedUrlRpcRequest.newBuilder();

            messageBuilder.setFileName(activityLogFile.buildFileName());

            return messageBuilder.build();
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setGetSignedUrlRpcRequest(pbData);
        }

        /**
         * Returns the name computed at construction, or an empty string when the message came in
         * prebuilt without one.
         */
        public String getFileName() {
            return pbData.getFileName();
        }

        @Override
        public double getSpecialTimeout() {
            return SIGNED_URL_SPECIAL_TIMEOUT;
        }
    }

    /**
     * Shares the ActivitityLogRpcResponse response type with StartActivityLogRpcRequest, so both
     * expect the same kind of reply.
     */
    public static class RefreshActivityLogRpcRequest extends AbstractRpcRequest<PbComm.RefreshActivityLogRpcRequest, RpcResponses.ActivitityLogRpcResponse> {

        public RefreshActivityLogRpcRequest(PbComm.RefreshActivityLogRpcRequest pbData) {
            super(pbData);
        }

        public RefreshActivityLogRpcRequest() {
            super(PbComm.RefreshActivityLogRpcRequest.newBuilder().build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setRefreshActivityLogRpcRequest(pbData);
        }
    }

    public static class StartActivityLogRpcRequest extends AbstractRpcRequest<PbComm.StartActivityLogRpcRequest, RpcResponses.ActivitityLogRpcResponse> {

        public StartActivityLogRpcRequest(PbComm.StartActivityLogRpcRequest pbData) {
            super(pbData);
        }

        public StartActivityLogRpcRequest() {
            super(PbComm.StartActivityLogRpcRequest.newBuilder().build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStartActivityLogRpcRequest(pbData);
        }
    }

    /**
     * The wrapper name uses "Rpc" while the protobuf type and setter use "RPC"; both are kept as
     * generated.
     */
    public static class StartOfflineModeRpcRequest extends AbstractRpcRequest<PbComm.StartOfflineModeRPCRequest, RpcResponses.EmptyRpcResponse> {

        public StartOfflineModeRpcRequest(PbComm.StartOfflineModeRPCRequest pbData) {
            super(pbData);
        }

        public StartOfflineModeRpcRequest() {
            super(PbComm.StartOfflineModeRPCRequest.newBuilder().build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStartOfflineModeRPCRequest(pbData);
        }
    }
}
