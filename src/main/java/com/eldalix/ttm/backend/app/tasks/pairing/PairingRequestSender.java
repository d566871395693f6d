/*
 * Runs the sending side of device pairing. requestPairing calls the "requestDevicePairing" cloud
 * function, which returns a request id and a result string that chooses the path: send a
 * RequestPairingMessage at once, send one after generating a one-time password, or first ask
 * listeners to confirm or create a family. The id is kept in requestId, and the Guava-subscribed
 * handler acts only on a RequestPairingResponseMessage carrying that id. Send steps report success
 * as callback.onError(null), while the pairing outcome reaches listeners later through the
 * handler.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.IRequestDevicePairingCallback;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.OtpLoginDataCallback;
import com.eldalix.ttm.backend.app.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import java.util.HashMap;

import javax.annotation.Nonnull;

import pb.PbComm;

public class PairingRequestSender implements ManualRelease {

    /**
     * Null means no request is pending. It is set when the cloud call answers and cleared once a
     * matching reply has been handled.
     */
    public String requestId = null;
    public WeakMainThreadListener<PairingRequestSenderListener> listeners = new WeakMainThreadListener<>();

    /**
     * Guava EventBus calls this for each RequestPairingResponseMessage posted on a bus where this
     * instance is registered.
     */
    @Subscribe
    public void handleRequestPairingResponseMessage(Messages.RequestPairingResponseMessage message) {
        // Replies for another request, or arriving when none is pending, are dropped silently.
        if (requestId == null || !message.getRequestId().equals(this.requestId)) {
            return;
        }
        // Read once up front because the FAILED and REJECTED branches report the replying device's
        // type.
        DeviceType senderDeviceType = message.getFrom().getDeviceType();

        switch (message.getResult()) {
            case ACCEPTED:
                DeviceType deviceType = message.getFrom().getDeviceType();
                // Built from the name and family the receiver put in its reply.
                PairingDevice device = new PairingDevice(message.getDeviceName(), message.getFamilyName(), deviceType);

                switch (message.getPairingType()) {
                    case THEIR_PARENTS_CREATE:
                    case THEIR_FAMILY_CREATE:
                        // these pairing types log in with the received one-time password first
                        CloudAccount.logInWithOtp(message.getAuthId(), message.getOtp(), error -> {
                            if (error != null) {
                                listeners.notifyListeners(listener -> listener.didFailPairing(this, deviceType), false);
                            } else {
                                listeners.notifyListeners(listener -> listener.didFinishPairing(this, message.getPairingType(), device), false);
                            }

                        }, () -> {
                            listeners.notifyListeners(listener -> listener.didStartSynchronizing(this), false);
                        });

                        break;
                    // Every other accepted pairing type finishes at once, with no login step.
                    default:
                        listeners.notifyListeners(listener -> listener.didFinishPairing(this, message.getPairingType(), device), false);
                        break;
                }

                break;
            case FAILED:
                listeners.notifyListeners(listener -> listener.didFailPairing(this, senderDeviceType), false);
                break;
            case REJECTED:
            // A receiver already busy pairing is reported to listeners the same way as an explicit
            // rejection.
            case PAIRING_IN_PROGRESS:
                listeners.notifyListeners(listener -> listener.didRejectPairing(this, senderDeviceType), false);
                break;
        }
        // Cleared for every matching reply, including results without a case, so a
        // repeated reply is ignored. For THEIR_PARENTS_CREATE and THEIR_FAMILY_CREATE this happens
        // before login completes.
        requestId = null;
    }

    public PairingRequestSender() {
    }

    /**
     * pairingCode reaches listeners only on the DEVICES path, as the second argument of
     * shouldPairDevicesOnly. The callback receives null once a request message has been sent, or
     * the error from the cloud call, OTP generation or family creation.
     */
    public final void requestPairing(PbComm.PairingSource source, Jid receiverFullJid, String pairingCode, String receiverHashedPassword, ErrorCallback callback) {
        Jid senderFullJid = XmppLoginManager.getInstance().getFullJid();
        // Runs after DevicePairingCloudCode.handlePairingResponse has parsed the cloud reply into
        // an id, a result string or an exception.
        IRequestDevicePairingCallback requestCallback = (requestId, result, e) -> {
            if (e != null) {
                callback.onError(e);
                return;
            }
            // Stored before branching so a later reply can be matched. A result string outside the
            // cases below runs no branch, so nothing is sent and callback is not called.
            PairingRequestSender.this.requestId = requestId;
            switch (result) {

                case "DEVICES":


                    // The hardware device id serves as the device name. Both values are read
                    // before the listener confirms.
                    String deviceName = TTMonitorApp.getInstance().getHardwareDevice().getDeviceId();
                    String familyName = CloudAccount.getLoggedInAccount().getFamilyName();
                    // onAccept sends DEVICES_INFO with no authId or OTP and then reports success.
                    // onReject reports didCancelPairing and leaves callback uncalled.
                    listeners.notifyListeners(listener -> listener.shouldPairDevicesOnly(this, pairingCode, receiverFullJid.getDeviceType(), () -> {


                        Messages.RequestPairingMessage message = new Messages.RequestPairingMessage(
                                PbComm.PairingType.DEVICES_INFO, source, requestId,
                                deviceName, familyName, null, null, receiverHashedPassword
                        );
                        MonitorComm.getMessageProcessor().sendMessage(receiverFullJid, message);

                        callback.onError(null);
                    }, () -> {

                        listeners.notifyListeners(listener1 -> listener1.didCancelPairing(this), false);
                    }), false);
                    break;
                // INITIAL and OUR_FAMILY both send a one-time password, as INITIAL and
                // OUR_FAMILY_JOIN messages respectively.
                case "INITIAL":
                    sendPairingRequestWithOtpLogin(source, PbComm.PairingType.INITIAL, receiverFullJid, requestId, receiverHashedPassword, callback);

                    break;
                case "OUR_FAMILY":
                    sendPairingRequestWithOtpLogin(source, PbComm.PairingType.OUR_FAMILY_JOIN, receiverFullJid, requestId, receiverHashedPassword, callback);
                    break;
                case "OUR_FAMILY_CREATE":
                    // The listener supplies a name and password. The family is created first, and
                    // only on success is the OUR_FAMILY_CREATE request sent with a one-time
                    // password.
                    listeners.notifyListeners(listener -> listener.shouldCreateFamily(this, (createdFamilyName, createdFamilyPassword) -> {
                        CloudAccount.getLoggedInAccount().createFamily(createdFamilyName, createdFamilyPassword, error -> {
                            if (error != null) {
                                callback.onError(error);
                                return;
                            }
                            sendPairingRequestWithOtpLogin(source, PbComm.PairingType.OUR_FAMILY_CREATE, receiverFullJid, requestId, receiverHashedPassword, callback);
                        });
                    }, () -> {

                        // Back to pairing from family create
                        requestPairing(source, receiverFullJid, pairingCode, receiverHashedPassword, callback);
                    }, () -> {

                        // Cancel pairing

                        listeners.notifyListeners(listener1 -> listener1.didCancelPairing(this), false);

                    }), false);
                    break;
                case "THEIR_FAMILY": {
                    // THEIR_FAMILY is sent as THEIR_PARENTS_CREATE. Both their-family types go out
                    // without a password, and the reply brings the OTP that the handler logs in
                    // with.
                    sendPairingRequestDirectly(source, receiverFullJid, requestId, receiverHashedPassword, PbComm.PairingType.THEIR_PARENTS_CREATE, callback);

                    break;
                }
                case "THEIR_FAMILY_CREATE": {


                    sendPairingRequestDirectly(source, receiverFullJid, requestId, receiverHashedPassword, PbComm.PairingType.THEIR_FAMILY_CREATE, callback);


                    break;
                }
            }
        };

        HashMap<String, Object> params = new HashMap<>();
        // The sender is identified by its bare username, the receiver by its full JID.
        params.put("myJID", senderFullJid.username);
        params.put("requestedJID", receiverFullJid.toFullJid());
        // Asynchronous; requestCallback runs only once the cloud function answers.
        ParseCloud.callFunction("requestDevicePairing", params, (object, e) ->
                DevicePairingCloudCode.handlePairingResponse(requestCallback, object, e));
    }

    /**
     * Generates a one-time login first and puts its authId and otp in the message so the receiver
     * can log in.
     */
    public final void sendPairingRequestWithOtpLogin(PbComm.PairingSource source, PbComm.PairingType pairingTypeToSend, Jid receiverFullJid, String requestId, String receiverHashedPassword, ErrorCallback callback) {
        String deviceName = TTMonitorApp.getInstance().getHardwareDevice().getDeviceId();
        String familyName = CloudAccount.getLoggedInAccount().getFamilyName();

        CloudAccount.generateOtp(new OtpLoginDataCallback() {
            @Override
            public void onOtpGenerated(@Nonnull String authId, @Nonnull String otp) {

                Messages.RequestPairingMessage message = new Messages.RequestPairingMessage(
                        pairingTypeToSend, source, requestId,
                        deviceName, familyName, authId, otp, receiverHashedPassword
                );
                MonitorComm.getMessageProcessor().sendMessage(receiverFullJid, message);

                // Null here means only that the message was handed to sendMessage. Acceptance
                // arrives later through the handler.
                callback.onError(null);


            }

            @Override
            public void onError(@Nonnull Exception e) {

                // The error is logged here and then still passed on, so callers see every OTP
                // failure.
                e.printStackTrace();



                callback.onError(e);
            }
        });
    }

    /**
     * Builds the same message without authId or otp, sends it synchronously and reports success
     * right away.
     */
    public final void sendPairingRequestDirectly(PbComm.PairingSource source, Jid receiverFullJid, String requestId, String receiverHashedPassword, PbComm.PairingType pairingTypeToSend, ErrorCallback callback) {
        String deviceName = TTMonitorApp.getInstance().getHardwareDevice().getDeviceId();
        String familyName = CloudAccount.getLoggedInAccount().getFamilyName();

        Messages.RequestPairingMessage message = new Messages.RequestPairingMessage(
                pairingTypeToSend, source, requestId
                , deviceName, familyName, null, null, receiverHashedPassword
        );
        MonitorComm.getMessageProcessor().sendMessage(receiverFullJid, message);

        callback.onError(null);


    }
}
