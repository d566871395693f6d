/*
 * Connection-state listener for an AutoPairingBroadcaster. Broadcasting runs only while the XMPP
 * connection is up and the client's presence reports disconnected; any other transition, or a
 * connection error, stops it.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnection;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnectionStateListener;

import javax.annotation.Nonnull;

public class AutoPairingBroadcaster$1 implements XmppConnectionStateListener {
  public final AutoPairingBroadcaster broadcaster;

  public AutoPairingBroadcaster$1(AutoPairingBroadcaster broadcaster) {
    this.broadcaster = broadcaster;
  }

  @Override
  public void onStateChanged(
      @Nonnull XmppConnection.XmppConnectionState oldState,
      @Nonnull XmppConnection.XmppConnectionState newState) {
    AutoPairingBroadcaster.logger.fine("Connection state changed " + newState);
    // Every other case falls to stop, including CONNECTED with a presence that is not
    // disconnected. Start and stop both return early when already in that state, so repeated
    // events change nothing.
    if (newState == XmppConnection.XmppConnectionState.CONNECTED
        && broadcaster.appSession.xmppClient.getPresence().isDisconnected()) {
      AutoPairingBroadcaster.startBroadcasting(broadcaster);
    } else {
      AutoPairingBroadcaster.stopBroadcasting(broadcaster);
    }
  }

  @Override
  public void onConnectionError(XmppConnection.XmppConnectionError error) {
    AutoPairingBroadcaster.stopBroadcasting(broadcaster);
  }
}
