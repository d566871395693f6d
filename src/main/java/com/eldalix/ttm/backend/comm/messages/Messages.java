/*
 * Wraps PbComm protobuf payloads in typed message classes, so callers can either build an outgoing
 * message from plain values or wrap a payload that was already parsed. Every nested class extends
 * AbstractMessage with its payload type and keeps the payload in the inherited pbData field. Its
 * buildMessage copies that payload into the matching field of the inherited pbMessageBuilder. Most
 * getters read straight from pbData, and a few turn protobuf's empty-string default back into
 * null. The small boolean and channel overrides give each type its own delivery flags, which the
 * code that sends messages reads.
 */
package com.eldalix.ttm.backend.comm.messages;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.google.protobuf.ByteString;
import com.eldalix.ttm.backend.app.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.ICEQueue;
import com.eldalix.ttm.backend.core.system.DefinedThreads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Holds no state of its own and only groups the static nested message types.
 */
public class Messages {

    public static class RequestPairingMessage extends AbstractMessage<PbComm.RequestPairingMessage> {

        /**
         * Protobuf setters throw NullPointerException on null, so both enums, requestId and
         * deviceName must be non-null. authId, otp, securityCode and familyName are optional: when
         * they are null they are skipped and keep the protobuf default.
         */
        public RequestPairingMessage(PbComm.PairingType pairingType, PbComm.PairingSource pairingSource, String requestId, String deviceName, String familyName, String authId, String otp, String securityCode) {
            PbComm.RequestPairingMessage.Builder builder = PbComm.RequestPairingMessage.newBuilder();

            builder.setPairingType(pairingType);
            builder.setPairingSource(pairingSource);
            builder.setRequestId(requestId);
            builder.setDeviceName(deviceName);

            if (authId != null) {
                builder.setAuthId(authId);
            }

            if (otp != null) {
                builder.setOtp(otp);
            }

            if (securityCode != null) {
                builder.setSecurityCode(securityCode);
            }

            if (familyName != null) {
                builder.setFamilyName(familyName);
            }

            // Assigned directly to the inherited field after the implicit no-argument super call,
            // instead of being passed to super as the wrapping constructor does.
            pbData = builder.build();
        }

        /**
         * Wraps a received payload as it is and runs no checks on its fields.
         */
        public RequestPairingMessage(PbComm.RequestPairingMessage pbData) {
            super(pbData);
        }

        public PbComm.PairingType getPairingType() {
            return pbData.getPairingType();
        }

        public PbComm.PairingSource getPairingSource() {
            return pbData.getPairingSource();
        }

        public String getRequestId() {
            return pbData.getRequestId();
        }

        public String getDeviceName() {
            return pbData.getDeviceName();
        }

        /**
         * An unset authId comes back as the empty string, not null. The same holds for getOtp and
         * getSecurityCode.
         */
        public String getAuthId() {
            return pbData.getAuthId();
        }

        public String getOtp() {
            return pbData.getOtp();
        }

        public String getSecurityCode() {
            return pbData.getSecurityCode();
        }

        public String getFamilyName() {
            // Turns the empty default back into null, so a family name that was passed as null
            // reads back as null. A name that was set to "" on purpose also reads back as null.
            String name = pbData.getFamilyName();

            if (name.isEmpty()) {
                return null;
            } else {
                return name;
            }
        }

        @Override
        public void buildMessage() {
            // Puts this payload into the request-pairing field of the shared outer builder.
            pbMessageBuilder.setRequestPairingMessage(pbData);
        }

        @Override
        public boolean allowedForUnpaired() {
            return true;
        }
    }

    public static class RequestPairingResponseMessage extends AbstractMessage<PbComm.RequestPairingResponseMessage> {

        /**
         * Uses the same null rules as the request: pairingType, requestId, result and deviceName
         * are required, while authId, otp and familyName are skipped when null.
         */
        public RequestPairingResponseMessage(PbComm.PairingType pairingType, String requestId,
                                             PbComm.RequestPairingResult result, String authId, String otp, String deviceName, String familyName) {
            PbComm.RequestPairingResponseMessage.Builder builder = PbComm.RequestPairingResponseMessage.newBuilder();

            builder.setPairingType(pairingType);
            builder.setRequestId(requestId);
            builder.setResult(result);
            builder.setDeviceName(deviceName);

            if (authId != null) {
                builder.setAuthId(authId);
            }

            if (otp != null) {
                builder.setOtp(otp);
            }

            if (familyName != null) {
                builder.setFamilyName(familyName);
            }

            pbData = builder.build();
        }

        public RequestPairingResponseMessage(PbComm.RequestPairingResponseMessage pbData) {
            super(pbData);
        }

        public PbComm.PairingType getPairingType() {
            return pbData.getPairingType();
        }

        public String getRequestId() {
            return pbData.getRequestId();
        }

        public PbComm.RequestPairingResult getResult() {
            return pbData.getResult();
        }

        public String getDeviceName() {
            return pbData.getDeviceName();
        }

        public String getAuthId() {
            return pbData.getAuthId();
        }

        public String getOtp() {
            return pbData.getOtp();
        }

        /**
         * Unlike the request message's getter, this one returns the empty string when no family
         * name was set; it does no null mapping.
         */
        public String getFamilyName() {
            return pbData.getFamilyName();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setRequestPairingResponseMessage(pbData);
        }

        @Override
        public boolean allowedForUnpaired() {
            return true;
        }
    }

    public static class DeviceUnpairedMessage extends AbstractMessage<PbComm.DeviceUnpairedMessage> {

        public DeviceUnpairedMessage(PbComm.DeviceUnpairedMessage pbData) {
            super(pbData);
        }

        /**
         * Builds an empty payload, so the message carries its meaning only through its type.
         */
        public DeviceUnpairedMessage() {
            pbData = PbComm.DeviceUnpairedMessage.newBuilder().build();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setDeviceUnpairedMessage(pbData);
        }

        @Override
        public boolean allowedForUnpaired() {
            return true;
        }
    }

    public static class AppStateMessage extends AbstractMessage<PbComm.AppStateMessage> {

        public AppStateMessage(PbComm.AppStateMessage.AppState state) {
            PbComm.AppStateMessage.Builder builder = PbComm.AppStateMessage.newBuilder();
            builder.setState(state);

            pbData = builder.build();
        }

        public AppStateMessage(PbComm.AppStateMessage pbData) {
            super(pbData);
        }

        public PbComm.AppStateMessage.AppState getState() {
            return pbData.getState();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setAppStateMessage(pbData);
        }
    }

    public static class BatteryStatusMessage extends AbstractMessage<PbComm.BatteryStatus> {

        /**
         * Has only the wrapping constructor, so the caller must build the BatteryStatus payload
         * itself.
         */
        public BatteryStatusMessage(PbComm.BatteryStatus pbData) {
            super(pbData);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setBatteryStatus(pbData);
        }

        @Override
        public boolean forceToSend() {
            return false;
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }
    }

    public static class DataRemoteSettingsMessage extends AbstractMessage<PbComm.DataRemoteSettings> {

        public DataRemoteSettingsMessage(PbComm.DataRemoteSettings pbData) {
            super(pbData);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setDataRemoteSettings(pbData);
        }

        @Override
        public boolean forceToSend() {
            return false;
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }
    }

    public static class TestMessage extends AbstractMessage<PbComm.TestMessage> {

        /**
         * The j2objc annotation gives this constructor the Objective-C selector
         * initWithText:number: when the code is translated.
         */
        @ObjectiveCName("initWithText:number:")
        public TestMessage(String text, int number) {
            // Builds the payload and hands it to super in a single expression; the constructors
            // that assign pbData afterwards do not do this.
            super(PbComm.TestMessage.newBuilder()
                    .setNumber(number)
                    .setText(text)
                    .build());
        }

        public TestMessage(PbComm.TestMessage pbData) {
            super(pbData);
        }

        public int getNumber() {
            return pbData.getNumber();
        }

        public String getText() {
            return pbData.getText();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setTestMessage(pbData);
        }
    }

    public static class SetVideoFlashlightMessage extends AbstractMessage<PbComm.SetVideoFlashlightMessage> {

        /**
         * Stores intensity as given, with no range check, so the sentinel -1 used by
         * shouldSendResponse passes through unchanged.
         */
        public SetVideoFlashlightMessage(boolean enabled, float intensity) {
            PbComm.SetVideoFlashlightMessage.Builder builder = PbComm.SetVideoFlashlightMessage.newBuilder();

            builder.setEnabled(enabled);
            builder.setIntensity(intensity);

            pbData = builder.build();
        }

        public SetVideoFlashlightMessage(PbComm.SetVideoFlashlightMessage pbData) {
            super(pbData);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setSetVideoFlashlightMessage(pbData);
        }

        public boolean getEnabled() {
            return pbData.getEnabled();
        }

        public float getIntensity() {
            return pbData.getIntensity();
        }

        public boolean shouldSendResponse() {
            // Compares the float exactly with -1. For example, an intensity of -1.0f returns true,
            // while 0.5f or -0.999f return false, so the value acts as a marker rather than a
            // level.
            return getIntensity() == -1;
        }
    }

    public static class VideoFlashlightState extends AbstractMessage<PbComm.VideoFlashlightState> {

        /**
         * The parameter order (available, enabled, adjustable, intensity) differs from the order
         * of the setter calls, but each value still goes to its own field.
         */
        public VideoFlashlightState(boolean available, boolean enabled, boolean adjustable, float intensity) {
            PbComm.VideoFlashlightState.Builder builder = PbComm.VideoFlashlightState.newBuilder();

            builder.setEnabled(enabled);
            builder.setAvailable(available);
            builder.setIntensity(intensity);
            builder.setAdjustable(adjustable);

            pbData = builder.build();
        }

        public VideoFlashlightState(PbComm.VideoFlashlightState pbData) {
            super(pbData);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setVideoFlashlightState(pbData);
        }

        public boolean isEnabled() {
            return pbData.getEnabled();
        }

        public boolean isAvailable() {
            return pbData.getAvailable();
        }

        public float getIntensity() {
            return pbData.getIntensity();
        }

        public boolean isAdjustable() {
            return pbData.getAdjustable();
        }

        @Override
        public boolean forceToSend() {
            return false;
        }
    }

    public static class StopVideoBroadcastingMessage extends AbstractMessage<PbComm.StopVideoBroadcastingMessage> {

        public StopVideoBroadcastingMessage(PbComm.StopVideoBroadcastingMessage pbData) {
            super(pbData);
        }

        public StopVideoBroadcastingMessage() {
            super(PbComm.StopVideoBroadcastingMessage.newBuilder().build());
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setStopVideoBroadcastingMessage(pbData);
        }

        @Override
        public boolean forceToSend() {
            return false;
        }
    }

    public static class CloudAccountSyncMessage extends AbstractMessage<PbComm.CloudAccountSyncMessage> {

        /**
         * The item is required, because the protobuf setter rejects null.
         */
        public CloudAccountSyncMessage(PbComm.CloudAccountSyncMessage.CloudAccountSyncItem item) {
            PbComm.CloudAccountSyncMessage.Builder builder = PbComm.CloudAccountSyncMessage.newBuilder();

            builder.setItem(item);

            pbData = builder.build();
        }

        public CloudAccountSyncMessage(PbComm.CloudAccountSyncMessage cloudAccountSyncMessage) {
            super(cloudAccountSyncMessage);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setCloudAccountSyncMessage(pbData);
        }

        public PbComm.CloudAccountSyncMessage.CloudAccountSyncItem getItem() {
            return pbData.getItem();
        }

        @Override
        public boolean forceToSend() {
            return false;
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }
    }

    public static class BabyStationAudioStateMessage extends AbstractMessage<PbComm.BabyStationAudioStateMessage> {

        public BabyStationAudioStateMessage(PbComm.BabyStationAudioStateMessage.BabyStationAudioState state) {
            super(PbComm.BabyStationAudioStateMessage.newBuilder()
                    .setState(state)
                    .build());
        }

        public BabyStationAudioStateMessage(PbComm.BabyStationAudioStateMessage pbData) {
            super(pbData);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setBabyStationAudioStateMessage(pbData);
        }

        public PbComm.BabyStationAudioStateMessage.BabyStationAudioState getState() {
            return pbData.getState();
        }

        @Override
        public boolean forceToSend() {
            return false;
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }
    }

    public static class WebRTCCreateOfferMessage extends AbstractMessage<PbComm.WebRTCCreateOfferMessage> {

        public WebRTCCreateOfferMessage(String sdp) {
            // This local builder shadows the inherited pbMessageBuilder field, so the outer
            // builder is left untouched here; buildMessage uses that field later.
            PbComm.WebRTCCreateOfferMessage.Builder pbMessageBuilder = PbComm.WebRTCCreateOfferMessage.newBuilder();
            pbMessageBuilder.setSdp(sdp);

            pbData = pbMessageBuilder.build();
        }

        public WebRTCCreateOfferMessage(PbComm.WebRTCCreateOfferMessage pbData) {
            super(pbData);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setWebRTCCreateOfferMessage(pbData);
        }

        public String getSdp() {
            return pbData.getSdp();
        }

        @Override
        public boolean allowedOnWebRTC() {
            return true;
        }
    }

    public static class WebRTCCreateAnswerMessage extends AbstractMessage<PbComm.WebRTCCreateAnswerMessage> {

        public WebRTCCreateAnswerMessage(String sdp) {
            // As with the offer, the local name shadows the inherited builder, which stays
            // untouched until buildMessage runs.
            PbComm.WebRTCCreateAnswerMessage.Builder pbMessageBuilder = PbComm.WebRTCCreateAnswerMessage.newBuilder();
            pbMessageBuilder.setSdp(sdp);

            pbData = pbMessageBuilder.build();
        }

        public WebRTCCreateAnswerMessage(PbComm.WebRTCCreateAnswerMessage pbData) {
            super(pbData);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setWebRTCCreateAnswerMessage(pbData);
        }

        public String getSdp() {
            return pbData.getSdp();
        }

        @Override
        public boolean allowedOnWebRTC() {
            return true;
        }
    }

    public static class WebRTCCandidateMessage extends AbstractMessage<PbComm.WebRTCCandidateMessage> {

        /**
         * Each candidate becomes one WebRTCCandidateData entry, and the list order is kept. An
         * empty list gives a message with no candidates. A null sdpMid or sdp would throw from the
         * protobuf setter.
         */
        public WebRTCCandidateMessage(List<ICEQueue.ICECandidate> candidates) {
            PbComm.WebRTCCandidateMessage.Builder pbMessageBuilder = PbComm.WebRTCCandidateMessage.newBuilder();

            for (ICEQueue.ICECandidate candidate : candidates) {
                PbComm.WebRTCCandidateData.Builder dataBuilder = PbComm.WebRTCCandidateData.newBuilder();

                dataBuilder.setSdpMLineIndex(candidate.sdpMLineIndex);
                dataBuilder.setSdpMid(candidate.sdpMid);
                dataBuilder.setSdp(candidate.sdp);

                PbComm.WebRTCCandidateData d = dataBuilder.build();

                pbMessageBuilder.addCandidates(d);
            }

            pbData = pbMessageBuilder.build();
        }

        public WebRTCCandidateMessage(PbComm.WebRTCCandidateMessage pbData) {
            super(pbData);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setWebRTCCandidateMessage(pbData);
        }

        public List<ICEQueue.ICECandidate> getCandidates() {
            // Builds a new list on every call and wraps it as unmodifiable, so add or remove calls
            // on the result throw UnsupportedOperationException. The constructor arguments run
            // sdp, index, mid, which is not the field order used when building.
            List<ICEQueue.ICECandidate> candidates = new ArrayList<>();
            for (PbComm.WebRTCCandidateData data : pbData.getCandidatesList()) {
                candidates.add(new ICEQueue.ICECandidate(data.getSdp(), data.getSdpMLineIndex(), data.getSdpMid()));
            }

            return Collections.unmodifiableList(candidates);
        }

        @Override
        public boolean allowedOnWebRTC() {
            return false;
        }
    }

    public static class AudioPacket extends AbstractMessage<PbComm.AudioPacket> {

        public AudioPacket(byte[] data, boolean flush) {
            // The listening flag defaults to false for callers that only pass the data and the
            // flush flag.
            this(data, flush, false);
        }

        /**
         * Received packets set runOnMainThread to false and switch to the audio executor, so their
         * handling runs off the main thread. The constructors that build from bytes leave these
         * inherited fields as AbstractMessage sets them.
         */
        public AudioPacket(PbComm.AudioPacket pbData) {
            super(pbData);
            this.runOnMainThread = false;
            this.threadExecutor = DefinedThreads.audioExecutor;
        }

        public AudioPacket(byte[] data, boolean flush, boolean listening) {
            // The codec is always set to OPUS. ByteString.copyFrom copies the array, so changing
            // data afterwards does not change the packet.
            super(PbComm.AudioPacket.newBuilder()
                    .setCodec(PbComm.AudioPacket.CodecType.OPUS)
                    .setData(ByteString.copyFrom(data))
                    .setFlush(flush)
                    .setListening(listening)
                    .build());
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setAudioPacket(pbData);
        }

        public byte[] getData() {
            // toByteArray returns a fresh copy on every call: a caller may change it freely, but
            // each call allocates a new array.
            return pbData.getData().toByteArray();
        }

        public boolean getFlush() {
            return pbData.getFlush();
        }

        @Override
        public ChannelName getWebRTCChannel() {
            return ChannelName.AUDIO;
        }

        public boolean isListening() {
            return pbData.getListening();
        }

        @Override
        public boolean forceToSend() {
            return false;
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }
    }

    public static class ActivityLogUpdateMessage extends AbstractMessage<PbComm.ActivityLogUpdateMessage> {

        /**
         * A single shared DAO is created when the class loads. It is public and static, and
         * nothing in this class uses it.
         */
        public static final ActivityLogEventDao dao = new ActivityLogEventDao();

        public ActivityLogUpdateMessage(PbComm.ActivityLogEvent eventToCreate, PbComm.ActivityLogEvent eventToUpdate, int updateNumber) {
            // At least one of the two events must be given; if both are null, this throws
            // IllegalStateException. Both may be set together.
            Preconditions.checkState(eventToCreate != null || eventToUpdate != null);

            PbComm.ActivityLogUpdateMessage.Builder builder = PbComm.ActivityLogUpdateMessage.newBuilder();
            if (eventToCreate != null) {
                builder.setEventToCreate(eventToCreate);
            }

            if (eventToUpdate != null) {
                builder.setEventToUpdate(eventToUpdate);
            }

            // updateNumber is always written, even when it is 0.
            builder.setUpdateNumber(updateNumber);

            pbData = builder.build();
        }

        public ActivityLogUpdateMessage(PbComm.ActivityLogUpdateMessage pbData) {
            super(pbData);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setActivityLogUpdateMessage(pbData);
        }

        public PbComm.ActivityLogEvent getEventToCreate() {
            // When only the update event was sent, this returns the protobuf default instance
            // rather than null, and getEventToUpdate behaves the same way.
            return pbData.getEventToCreate();
        }

        public PbComm.ActivityLogEvent getEventToUpdate() {
            return pbData.getEventToUpdate();
        }

        public long getUpdateNumber() {
            return pbData.getUpdateNumber();
        }

        @Override
        public boolean forceToSend() {
            return false;
        }
    }

    public static class CommandPlayerState extends AbstractMessage<PbComm.CommandPlayerState> {

        /**
         * commandId is optional: when it is null it is skipped, while playing and currentTime are
         * always written.
         */
        public CommandPlayerState(boolean playing, long currentTime, @Nullable String commandId) {
            PbComm.CommandPlayerState.Builder builder = PbComm.CommandPlayerState.newBuilder();
            builder.setPlaying(playing);
            builder.setCurrentTime(currentTime);

            if (commandId != null) {
                builder.setCommandId(commandId);
            }

            pbData = builder.build();
        }

        public CommandPlayerState(PbComm.CommandPlayerState pbData) {
            super(pbData);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setCommandPlayerState(pbData);
        }

        public boolean isPlaying() {
            return pbData.getPlaying();
        }

        public long getCurrentTime() {
            return pbData.getCurrentTime();
        }

        @Nullable
        public String getCommandId() {
            // Mirrors the constructor. A message built with a null commandId carries the empty
            // default, and this getter turns that back into null.
            String actualValue = pbData.getCommandId();
            return actualValue.isEmpty() ? null : actualValue;
        }

        @Override
        public boolean forceToSend() {
            return false;
        }
    }

    public static class StopCommandMessage extends AbstractMessage<PbComm.StopCommandMessage> {

        public StopCommandMessage(PbComm.StopCommandMessage pbData) {
            super(pbData);
        }

        public StopCommandMessage() {
            // Builds an empty payload, so the stop request carries its meaning only through its
            // type.
            super(PbComm.StopCommandMessage.newBuilder().build());
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setStopCommandMessage(pbData);
        }

        @Override
        public boolean forceToSend() {
            return false;
        }
    }
}
