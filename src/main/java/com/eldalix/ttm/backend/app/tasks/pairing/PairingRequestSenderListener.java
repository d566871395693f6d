/*
 * Events a PairingRequestSender raises. Two of them ask for a decision and carry continuation
 * callbacks; the rest report how a request ended. ObjectiveCName fixes the selector names for
 * j2objc.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;

import javax.annotation.Nonnull;

import pb.PbComm;

public interface PairingRequestSenderListener {




    /**
     * The sender raises this only while logging in with the OTP from a THEIR_PARENTS_CREATE or
     * THEIR_FAMILY_CREATE reply.
     */
    @ObjectiveCName("pairingRequestSenderDidStartSynchronizingWithSender:")
    void didStartSynchronizing(@Nonnull PairingRequestSender sender);

    /**
     * Calling onLogIn makes the sender restart the whole request, and onCancel leads to
     * didCancelPairing.
     */
    @ObjectiveCName("pairingRequestSenderShouldCreateFamilyWithSender:onNewFamily:onLogIn:onCancel:")
    void shouldCreateFamily(@Nonnull PairingRequestSender sender, @Nonnull NewFamilyCallback onNewFamily,
                            @Nonnull SimpleCallback onLogIn, @Nonnull SimpleCallback onCancel);


    @ObjectiveCName("pairingRequestSenderDidFailPairingWithSender:deviceType:")
    void didFailPairing(@Nonnull PairingRequestSender sender, @Nonnull DeviceType deviceType);

    /**
     * The sender passes its pairingCode in the deviceName argument.
     */
    @ObjectiveCName("pairingRequestSenderShouldPairDevicesOnlyWithSender:deviceName:deviceType:onAccept:onReject:")
    void shouldPairDevicesOnly(@Nonnull PairingRequestSender sender, @Nonnull String deviceName,
                               @Nonnull DeviceType deviceType, @Nonnull SimpleCallback onAccept,
                               @Nonnull SimpleCallback onReject);


    @ObjectiveCName("pairingRequestSenderDidFinishPairingWithSender:pairingType:pairingDevice:")
    void didFinishPairing(@Nonnull PairingRequestSender sender, @Nonnull PbComm.PairingType pairingType,
                          @Nonnull PairingDevice pairingDevice);

    @ObjectiveCName("pairingRequestSenderDidCancelPairingWithSender:")
    void didCancelPairing(@Nonnull PairingRequestSender sender);

    /**
     * Also raised when the receiver answers that pairing is already in progress.
     */
    @ObjectiveCName("pairingRequestSenderDidRejectPairingWithSender:deviceType:")
    void didRejectPairing(@Nonnull PairingRequestSender sender, @Nonnull DeviceType deviceType);
}
