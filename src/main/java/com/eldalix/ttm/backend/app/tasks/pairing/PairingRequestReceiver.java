/*
 * Handles incoming pairing requests from the MonitorComm event bus, asks registered listeners to
 * accept or reject them, confirms accepted requests with the cloud, and replies to the requester
 * with a RequestPairingResponseMessage. The pairingInProgress flag serializes requests:
 * startPairing sets it, a request arriving meanwhile is answered PAIRING_IN_PROGRESS, and the
 * branches that end a pairing clear it before replying. Listeners drive the flow through the
 * callbacks handed to them: accept or reject, and retry or abort after a failure. Once
 * confirmDevicePairing succeeds, the pairing type picks the next step: family creation and OTP for
 * their-family types, OTP login for initial and our-family types, and immediate acceptance for
 * devices-info.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import app.notify.pairing.PairingErrorForwarder;
import app.notify.pairing.PairingRequestAlternateNotifier;
import app.notify.pairing.PairingRequestNotifier;
import app.notify.pairing.PairingRequestRelay;
import app.notify.pairing.PairingRequestSecondaryNotifier;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.OtpLoginDataCallback;
import com.eldalix.ttm.backend.app.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.system.PlatformThreading;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;

import java.util.HashMap;

import javax.annotation.Nonnull;

import pb.PbComm;

public class PairingRequestReceiver {

    /**
     * Set by startPairing and cleared when a pairing is accepted, rejected or aborted; while set,
     * new requests get a busy reply.
     */
    public boolean pairingInProgress = false;
    public MainThreadListener<PairingRequestReceiverListener> listeners;

    public PairingRequestReceiver() {
        listeners = new MainThreadListener<>();
        // Registering with the Guava EventBus lets the @Subscribe method below receive posted
        // RequestPairingMessage events.
        MonitorComm.getEventBus().register(this);
    }

    @Subscribe
    public void handlePairingRequestMessage(Messages.RequestPairingMessage requestPairingMessage) {
        // The busy reply leaves the flag untouched, so the running pairing continues undisturbed.
        if (pairingInProgress) {
            sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.PAIRING_IN_PROGRESS, null, null);
            return;
        }
        switch (requestPairingMessage.getPairingSource()) {
            // For manual pairing a listener first decides whether to go on at all; a reject here
            // sends REJECTED before startPairing has set the flag.
            case MANUAL_PAIRING:
                listeners.notifyListeners(pairingRequestReceiverListener -> pairingRequestReceiverListener.shouldReceiveManualPairingRequest(
                    this,
                    () -> {
                        startPairing(requestPairingMessage);
                    },
                    () -> {
                        sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.REJECTED, null, null);
                    }

                ), false);
                break;

            case AUTO_PAIRING:
                // Auto pairing proceeds only if the sender's security code equals the code held by
                // the app's auto-pairing broadcaster.
                String senderCode = requestPairingMessage.getSecurityCode();
                final TTMonitorApp monitorApp = TTMonitorApp.getInstance();

                AutoPairingBroadcaster autoPairingBroadcaster = null;
                // The broadcaster reference is read while holding the app instance's monitor.
                synchronized (monitorApp) {
                    autoPairingBroadcaster = monitorApp.autoPairingBroadcaster;
                }

                // equals is called on the sender's code, so a differing code such as "1234"
                // against "1243" ends with FAILED.
                if (!senderCode.equals(autoPairingBroadcaster.code)) {
                    pairingInProgress = false;
                    sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.FAILED, null, null);
                    return;
                }
                startPairing(requestPairingMessage);
                break;
        }
    }

    /**
     * Repeats only the OTP login step, not confirmDevicePairing; the retry action in
     * notifyListenerPairingFailed uses it.
     */
    public void retryCloudConfirmation(Messages.RequestPairingMessage requestPairingMessage) {
        CloudAccount.logInWithOtp(requestPairingMessage.getAuthId(), requestPairingMessage.getOtp(), e -> {
            handleCloudConfirmation(PairingRequestReceiver.this, requestPairingMessage, e);
            return;
        }, null);
        return;
    }

    public final void startPairing(Messages.RequestPairingMessage requestPairingMessage) {
        // Set first, so requests that arrive while listeners are deciding get the busy reply.
        pairingInProgress = true;
        // The requester's device type is derived from the username in its JID and passed to the
        // listeners.
        final DeviceType deviceType = DeviceType.fromDeviceId(requestPairingMessage.getFrom().username);

        switch (requestPairingMessage.getPairingType()) {

            case INITIAL: {
                listeners.notifyListeners(pairingRequestReceiverListener -> {
                    pairingRequestReceiverListener.shouldAcceptInitialPairingRequest(
                        this,
                        requestPairingMessage.getDeviceName(),
                        deviceType,
                        () -> { confirmPairing(requestPairingMessage); },
                        () -> {
                            pairingInProgress = false;
                            sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.REJECTED, null, null);
                        }
                    );
                }, false);
            } break;

            case OUR_FAMILY_CREATE:
            case OUR_FAMILY_JOIN: {
                listeners.notifyListeners(pairingRequestReceiverListener -> {

                    pairingRequestReceiverListener.shouldAcceptOurFamilyPairingRequest(this,
                        requestPairingMessage.getDeviceName(),
                        requestPairingMessage.getFamilyName(),
                        deviceType,
                        () -> { confirmPairing(requestPairingMessage); },
                        () -> {
                            pairingInProgress = false;
                            sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.REJECTED, null, null);
                        }
                    );
                }, false);
            } break;
            // The boolean tells listeners whether a new family will be offered; it is true only
            // for THEIR_FAMILY_CREATE, which is also the only type for which startFamilyPairing
            // asks to create one.
            case THEIR_PARENTS_CREATE:
            case THEIR_FAMILY_CREATE: {
                listeners.notifyListeners(pairingRequestReceiverListener -> {
                    pairingRequestReceiverListener.shouldAcceptTheirFamilyPairingRequest(this,
                        requestPairingMessage.getDeviceName(),
                        deviceType,
                        requestPairingMessage.getPairingType() == PbComm.PairingType.THEIR_FAMILY_CREATE,
                        () -> { confirmPairing(requestPairingMessage); },
                        () -> {
                            pairingInProgress = false;
                            sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.REJECTED, null, null);
                        }
                    );
                }, false);
            } break;

            case DEVICES_INFO: {
                listeners.notifyListeners(pairingRequestReceiverListener -> {
                    pairingRequestReceiverListener.shouldAcceptDevicesPairingRequest(this,
                        requestPairingMessage.getDeviceName(),
                        requestPairingMessage.getFamilyName(),
                        deviceType,
                        () -> { confirmPairing(requestPairingMessage); },
                        () -> {
                            pairingInProgress = false;
                            sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.REJECTED, null, null);
                        }
                    );
                }, false);
            } break;

            // Other pairing types clear the flag and send no reply.
            default: {
                pairingInProgress = false;
            } break;
        }
    }

    /**
     * Offers one listener retry or abort after a failed cloud login: retry redoes the OTP login,
     * abort notifies listeners through PairingRequestSecondaryNotifier, clears the flag and
     * replies FAILED.
     */
    public void notifyListenerPairingFailed(PairingRequestReceiver pairingRequestReceiver, Messages.RequestPairingMessage requestPairingMessage, PairingRequestReceiverListener pairingRequestReceiverListener) {
        pairingRequestReceiverListener.pairingDidFail(pairingRequestReceiver,
            () -> {
                retryCloudConfirmation(requestPairingMessage);
            },
            () -> {
                listeners.notifyListeners(new PairingRequestSecondaryNotifier(pairingRequestReceiver), false);
                pairingInProgress = false;
                sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.FAILED, null, null);
            }
        );
    }

    /**
     * Calls the confirmDevicePairing cloud function with the request id, this device's XMPP
     * username and the pairing type name; the callback chooses the next step or offers a retry.
     */
    public final void confirmPairing(Messages.RequestPairingMessage requestPairingMessage) {
        final String pairingRequestId = requestPairingMessage.getRequestId();
        final String confirmingDeviceJid = XmppLoginManager.getInstance().getUsername();

        final String confirmingPairingType = requestPairingMessage.getPairingType().toString();
        final PairingRequestReceiver pairingRequestReceiver = this;
        
        ErrorCallback result = e -> {
            if (e != null) {

                // Failures are passed to listeners on the main thread; retry reruns the whole
                // confirmation, and the flag stays set until abort clears it and replies FAILED.
                PlatformThreading.runOnMainThread(() -> {
                    // retry logic and call listener with callbacks
                    listeners.notifyListeners(pairingRequestReceiverListener -> {
                        pairingRequestReceiverListener.pairingDidFail(pairingRequestReceiver,
                            () -> {
                                confirmPairing(requestPairingMessage);
                            },
                            () -> {
                                listeners.notifyListeners(new PairingRequestNotifier(pairingRequestReceiver), false);
                                pairingInProgress = false;
                                sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.FAILED, null, null);

                            });
                    }, false);
                });

                e.printStackTrace();
                return;
            }

            switch (requestPairingMessage.getPairingType()) {

                case THEIR_PARENTS_CREATE:
                case THEIR_FAMILY_CREATE:
                    startFamilyPairing(requestPairingMessage);
                    break;

                case OUR_FAMILY_CREATE:
                case OUR_FAMILY_JOIN:
                case INITIAL:
                    // Logs in with the auth id and OTP carried by the request;
                    // handleCloudConfirmation finishes or offers a retry.
                    CloudAccount.logInWithOtp(requestPairingMessage.getAuthId(), requestPairingMessage.getOtp(), e1 -> {
                        handleCloudConfirmation(PairingRequestReceiver.this, requestPairingMessage, e1);
                        return;
                    }, null);
                    break;

                // Devices-info needs no further cloud step, so it is accepted and finished right
                // away.
                case DEVICES_INFO:
                    pairingInProgress = false;
                    sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.ACCEPTED, null, null);
                    listeners.notifyListeners(pairingRequestReceiverListener -> {
                        pairingRequestReceiverListener.pairingDidFinish(this, requestPairingMessage.getPairingType(), new PairingDevice(requestPairingMessage));
                    }, false);
                    AnalyticsEventLogger.getInstance().inbound.logEvent("paired_with_friend", null);
                    break;
            }

            // Runs after every successful confirmation, before the asynchronous steps above
            // finish; the count is roster size plus the local device, so two roster devices log 3.
            Integer deviceCount = AppSession.getInstance().getRoster().devices.size() + 1; // + me
            HashMap<String, Object> eventParams = new HashMap<>();
            eventParams.put("devices_count", deviceCount);
            AnalyticsEventLogger.getInstance().inbound.logEvent("device_paired", eventParams);
        };

        HashMap<String, Object> args = new HashMap<>();
        args.put("pairingRequestId", pairingRequestId);
        args.put("confirmingDeviceJID", confirmingDeviceJid);
        args.put("confirmingPairingType", confirmingPairingType);
        ParseCloud.callFunction("confirmDevicePairing", args, new PairingErrorForwarder(result));
    }

    /**
     * Hands each listener the retry and abort choices through notifyListenerPairingFailed.
     */
    public void dispatchPairingFailed(PairingRequestReceiver pairingRequestReceiver, Messages.RequestPairingMessage requestPairingMessage) {
        listeners.notifyListeners(pairingRequestReceiverListener -> {
            notifyListenerPairingFailed(pairingRequestReceiver, requestPairingMessage, pairingRequestReceiverListener);
        }, false);
    }

    public final void startFamilyPairing(Messages.RequestPairingMessage requestPairingMessage) {
        // For THEIR_FAMILY_CREATE a listener chooses between creating a family from a name and
        // code, going on without one, or aborting; the other types go straight to OTP generation.
        if (requestPairingMessage.getPairingType() == PbComm.PairingType.THEIR_FAMILY_CREATE) {
            PairingRequestReceiver pairingRequestReceiver = this;
            this.listeners.notifyListeners(pairingRequestReceiverListener -> {
                pairingRequestReceiverListener.shouldCreateNewFamily(pairingRequestReceiver,
                    (familyName, familyCode) -> {
                        // The family is created under the logged-in account; the error branch
                        // below keeps the flag set while the listener decides.
                        CloudAccount.getLoggedInAccount().createFamily(familyName, familyCode, (ErrorCallback) (error) -> {
                            if (error != null) {
                                // The requester keeps waiting while the listener is offered a
                                // retry; only abort sends FAILED and clears the flag.
                                listeners.notifyListeners(pairingRequestReceiverListener1 -> {
                                    pairingRequestReceiverListener1.pairingDidFail(pairingRequestReceiver,
                                        () -> {
                                            // retry
                                            startFamilyPairing(requestPairingMessage);
                                        },
                                        () -> {
                                            // abort
                                            listeners.notifyListeners(new PairingRequestRelay(pairingRequestReceiver), false);
                                            pairingInProgress = false;
                                            sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.FAILED, null, null);
                                        }
                                    );
                                }, false);
                            } else {
                                // Once the family exists, a fresh OTP and auth id are sent to the
                                // requester in the ACCEPTED reply.
                                CloudAccount.generateOtp(new OtpLoginDataCallback() {
                                    @Override
                                    public void onOtpGenerated(@Nonnull String authId, @Nonnull String otp) {
                                        pairingInProgress = false;
                                        sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.ACCEPTED, authId, otp);
                                        listeners.notifyListeners(pairingRequestReceiverListener1 -> {
                                            pairingRequestReceiverListener1.pairingDidFinish(pairingRequestReceiver, requestPairingMessage.getPairingType(), new PairingDevice(requestPairingMessage));
                                        }, false);

                                    }

                                    @Override
                                    public void onError(@Nonnull Exception e) {
                                        pairingInProgress = false;
                                        sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.FAILED, null, null);
                                    }
                                });
                            }
                        });
                    },
                    () -> {
                        // Going on without creating a family still issues an OTP and accepts the
                        // request.
                        CloudAccount.generateOtp(new OtpLoginDataCallback() {
                            @Override
                            public void onOtpGenerated(@Nonnull String authId, @Nonnull String otp) {
                                pairingInProgress = false;
                                sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.ACCEPTED, authId, otp);
                                listeners.notifyListeners(pairingRequestReceiverListener1 -> {
                                    pairingRequestReceiverListener1.pairingDidFinish(pairingRequestReceiver, requestPairingMessage.getPairingType(), new PairingDevice(requestPairingMessage));
                                }, false);

                            }

                            @Override
                            public void onError(@Nonnull Exception e) {
                                pairingInProgress = false;
                                sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.FAILED, null, null);
                            }
                        });
                    },
                    () -> { // abort
                        // A user abort replies REJECTED, while the abort after a creation error
                        // replies FAILED.
                        pairingInProgress = false;
                        sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.REJECTED, null, null);
                        listeners.notifyListeners(new PairingRequestAlternateNotifier(pairingRequestReceiver), false);
                    }
                );
            }, false);
        } else {
            PairingRequestReceiver pairingRequestReceiver = this;
            // THEIR_PARENTS_CREATE takes this path: no family prompt, just an OTP in the ACCEPTED
            // reply.
            CloudAccount.generateOtp(new OtpLoginDataCallback() {
                @Override
                public void onOtpGenerated(@Nonnull String authId, @Nonnull String otp) {
                    pairingInProgress = false;
                    sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.ACCEPTED, authId, otp);
                    listeners.notifyListeners(pairingRequestReceiverListener -> {
                        pairingRequestReceiverListener.pairingDidFinish(pairingRequestReceiver, requestPairingMessage.getPairingType(), new PairingDevice(requestPairingMessage));
                    }, false);
                }

                @Override
                public void onError(@Nonnull Exception e) {
                    pairingInProgress = false;
                    sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.FAILED, null, null);
                }
            });
        }
    }

    /**
     * On failure the retry or abort choice is offered on the main thread and the flag stays set;
     * on success the flag is cleared, ACCEPTED is sent without OTP data and listeners hear
     * pairingDidFinish.
     */
    public void handleCloudConfirmation(PairingRequestReceiver pairingRequestReceiver, Messages.RequestPairingMessage requestPairingMessage, Exception e) {
        if (e != null) {
            PlatformThreading.runOnMainThread(() -> {
                dispatchPairingFailed(pairingRequestReceiver, requestPairingMessage);
            });

            return;
        }
        pairingInProgress = false;

        // success completion
        sendPairingResponse(requestPairingMessage, PbComm.RequestPairingResult.ACCEPTED, null, null);
        listeners.notifyListeners(pairingRequestReceiverListener -> {
            pairingRequestReceiverListener.pairingDidFinish(this, requestPairingMessage.getPairingType(), new PairingDevice(requestPairingMessage));
        }, false);

    }

    /**
     * The reply echoes the request's pairing type and id, adds this device's hardware id and the
     * logged-in account's family name, and goes back to the request's sender; authToken and otp
     * are null except for OTP-issuing acceptances.
     */
    public final void sendPairingResponse(Messages.RequestPairingMessage requestPairingMessage, PbComm.RequestPairingResult result, String authToken, String otp) {
        String deviceName = TTMonitorApp.getInstance().getHardwareDevice().getDeviceId();
        String familyName = CloudAccount.getLoggedInAccount().getFamilyName();

        Messages.RequestPairingResponseMessage responseMessage = new Messages.RequestPairingResponseMessage(requestPairingMessage.getPairingType(),
                requestPairingMessage.getRequestId(),
                result,
                authToken,
                otp,
                deviceName,
                familyName);
        MonitorComm.getMessageProcessor().sendMessage(requestPairingMessage.getFrom(), responseMessage);

    }
}
