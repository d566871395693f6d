package com.eldalix.ttm.backend.app.tasks.pushnotifications;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppClient;
import com.eldalix.ttm.backend.core.utils.UUIDUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbPushNotifications;

/**
 * This class sends push notification identifier to server via XmppClient.
 */
public class XmppPushNotifications {

    // region Injections (Parent)
    @Nonnull public XmppClient xmppClient;
    // endregion

    // region Fields
    @Nullable public String deviceIdentifier;
    /**
     * Stays true until an IQ is actually sent, so each successful connection retries a pending
     * registration.
     */
    public boolean needsRegistration = false;
    // endregion

    // region Initialization
    public XmppPushNotifications(@Nonnull XmppClient xmppClient) {
        this.xmppClient = xmppClient;
        // Resends after every successful connect, which covers registrations made while offline.
        this.xmppClient.connection.successListeners.addListener(this::resendPushRegistration);
    }
    // endregion

    // region Instance methods
    /**
     * This method accepts platform device id that should be passed to push notification server.
     *
     * @param deviceIdentifier string device identifier or null.
     */
    public void registerDeviceIdentifier(@Nullable String deviceIdentifier) {
        // A null identifier leaves the flag set but sends nothing until a non-null identifier
        // arrives.
        this.deviceIdentifier = deviceIdentifier;
        this.needsRegistration = true;
        resendPushRegistration();
    }
    // endregion

    // region Helper methods
    public final void resendPushRegistration() {
        if (this.deviceIdentifier != null && this.needsRegistration) {
            Preconditions.checkState(this.deviceIdentifier != null);
            // Registration stays pending until the connection is up
            if (this.xmppClient.connection.isConnected()) {
                PbPushNotifications.RegisterPushNotificationId.Builder builder = PbPushNotifications.RegisterPushNotificationId.newBuilder();
                if (this.deviceIdentifier != null) {
                    builder.setType(PbPushNotifications.RegisterPushNotificationId.SystemType.ANDROID);
                    builder.setDeviceIdentifier(this.deviceIdentifier);
                }

                // The binary protobuf is base64-encoded because the IQ body is passed as a string.
                String body = BaseEncoding.base64().encode(builder.build().toByteArray());
                // Each send uses a fresh random IQ id.
                this.xmppClient.platformInbound.sendServerIq(UUIDUtils.randomUuid(), "set", "eldalix:iq:setpushid", body);
                // Cleared only after sending, so calls made while disconnected stay pending.
                this.needsRegistration = false;
            }
        }
    }
    // endregion
}
