/*
 * Callback interface through which a PairingRequestReceiver hands decisions about an incoming
 * pairing request to its listener and reports how pairing ended. Each decision method passes
 * continuation callbacks, such as onAccept and onReject, and the listener resumes the flow by
 * calling exactly one of them. The ObjectiveCName annotations fix the Objective-C selector names
 * that j2objc gives each method when translating.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

public interface PairingRequestReceiverListener {

    @ObjectiveCName("pairingRequestReceiverDidCancelPairingWithReceiver:")
    void pairingRequestDidCancel(@Nonnull PairingRequestReceiver receiver);


    /**
     * Offers three ways forward: onNewFamily supplies a new family, onLogIn takes the log-in path
     * instead, and onCancel abandons the request.
     */
    @ObjectiveCName("pairingRequestReceiverShouldCreateNewFamilyWithReceiver:onNewFamily:onLogIn:onCancel:")
    void shouldCreateNewFamily(@Nonnull PairingRequestReceiver receiver, @Nonnull NewFamilyCallback onNewFamily,
                               @Nonnull SimpleCallback onLogIn, @Nonnull SimpleCallback onCancel);


    /**
     * Manual requests carry no device details, only the accept and reject continuations.
     */
    @ObjectiveCName("pairingRequestReceiverShouldReceiveManualPairingRequestWithReceiver:onAccept:onReject:")
    void shouldReceiveManualPairingRequest(@Nonnull PairingRequestReceiver receiver, @Nonnull SimpleCallback onAccept,
                                           @Nonnull SimpleCallback onReject);


    @ObjectiveCName("pairingRequestReceiverShouldAcceptInitialPairingRequestWithReceiver:deviceName:deviceType:onAccept:onReject:")
    void shouldAcceptInitialPairingRequest(@Nonnull PairingRequestReceiver receiver, @Nonnull String deviceName,
                                           @Nonnull DeviceType deviceType, @Nonnull SimpleCallback onAccept,
                                           @Nonnull SimpleCallback onReject);

    /**
     * willCreateFamily tells the listener whether accepting will also create a family, so the
     * prompt can say so.
     */
    @ObjectiveCName("pairingRequestReceiverShouldAcceptTheirFamilyPairingRequestWithReceiver:deviceName:deviceType:willCreateFamily:onAccept:onReject:")
    void shouldAcceptTheirFamilyPairingRequest(@Nonnull PairingRequestReceiver receiver, @Nonnull String deviceName,
                                               @Nonnull DeviceType deviceType, boolean willCreateFamily,
                                               @Nonnull SimpleCallback onAccept, @Nonnull SimpleCallback onReject);


    /**
     * Unlike the their-family variant, this one carries the family name and has no create flag.
     */
    @ObjectiveCName("pairingRequestReceiverShouldAcceptOurFamilyPairingRequestWithReceiver:deviceName:familyName:deviceType:onAccept:onReject:")
    void shouldAcceptOurFamilyPairingRequest(@Nonnull PairingRequestReceiver receiver, @Nonnull String deviceName,
                                             @Nonnull String familyName, @Nonnull DeviceType deviceType,
                                             @Nonnull SimpleCallback onAccept, @Nonnull SimpleCallback onReject);

    /**
     * pairingDevice describes the peer, and pairingType tells which pairing flow completed.
     */
    @ObjectiveCName("pairingRequestReceiverDidFinishPairingWithReceiver:pairingType:pairingDevice:")
    void pairingDidFinish(@Nonnull PairingRequestReceiver receiver, @Nonnull PbComm.PairingType pairingType,
                          @Nonnull PairingDevice pairingDevice);

    /**
     * A failure can be retried through onRetry instead of only being dismissed.
     */
    @ObjectiveCName("pairingRequestReceiverDidFailPairingWithReceiver:onRetry:onCancel:")
    void pairingDidFail(@Nonnull PairingRequestReceiver receiver, @Nonnull SimpleCallback onRetry,
                        @Nonnull SimpleCallback onCancel);

    /**
     * familyName is nullable here, unlike in shouldAcceptOurFamilyPairingRequest, so
     * implementations must handle a device that reports no family.
     */
    @ObjectiveCName("pairingRequestReceiverShouldAcceptDevicesPairingRequestWithReceiver:deviceName:familyName:deviceType:onAccept:onReject:")
    void shouldAcceptDevicesPairingRequest(@Nonnull PairingRequestReceiver receiver, @Nonnull String deviceName,
                                           @Nullable String familyName, @Nonnull DeviceType deviceType,
                                           @Nonnull SimpleCallback onAccept, @Nonnull SimpleCallback onReject);

}
