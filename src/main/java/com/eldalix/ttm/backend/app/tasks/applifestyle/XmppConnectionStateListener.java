/*
 * Receives XmppConnection state transitions with the previous and new state, plus connection
 * errors; platform errors are followed by a change to DISCONNECTED.
 */
package com.eldalix.ttm.backend.app.tasks.applifestyle;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

public interface XmppConnectionStateListener {

    @ObjectiveCName("connectionStateChangeFrom:to:")
    void onStateChanged(@Nonnull XmppConnection.XmppConnectionState oldState, @Nonnull XmppConnection.XmppConnectionState newState);

    @ObjectiveCName("connectionError:")
    void onConnectionError(XmppConnection.XmppConnectionError error);
}
