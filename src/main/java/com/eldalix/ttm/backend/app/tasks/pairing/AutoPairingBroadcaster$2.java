/*
 * Presence listener for an AutoPairingBroadcaster: a disconnected presence starts broadcasting,
 * and any other presence stops it. Unlike the connection listener, it does not check the
 * connection state before starting.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppClient;
import com.eldalix.ttm.backend.app.tasks.xmpp.Presence;

public class AutoPairingBroadcaster$2 implements XmppClient.PresenceChangeListener {
  public final AutoPairingBroadcaster broadcaster;

  public AutoPairingBroadcaster$2(AutoPairingBroadcaster broadcaster) {
    this.broadcaster = broadcaster;
  }

  @Override
  public void onPresenceChanged(Presence presence) {
    AutoPairingBroadcaster.logger.fine("Presence changed " + presence);
    if (presence.isDisconnected()) {
      AutoPairingBroadcaster.startBroadcasting(broadcaster);
    } else {
      AutoPairingBroadcaster.stopBroadcasting(broadcaster);
    }
  }
}
