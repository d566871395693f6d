/*
 * Focus listener for an AutoPairingBroadcaster. Going to the background stops broadcasting, and
 * returning to the foreground restarts it only if the XMPP connection is up and presence is
 * disconnected.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus;

public class AutoPairingBroadcaster$3 implements AppFocus.FocusStateListener {
  public final AutoPairingBroadcaster broadcaster;

  public AutoPairingBroadcaster$3(AutoPairingBroadcaster broadcaster) {
    this.broadcaster = broadcaster;
  }

  @Override
  public void onFocusChanged(AppFocus.State focusState) {
    // Any other focus state leaves broadcasting unchanged.
    if (focusState == AppFocus.State.BACKGROUND) {
      AutoPairingBroadcaster.stopBroadcasting(broadcaster);
    } else if (focusState == AppFocus.State.FOREGROUND) {
      if (broadcaster.appSession.xmppClient.connection.isConnected()
          && broadcaster.appSession.xmppClient.getPresence().isDisconnected()) {
        AutoPairingBroadcaster.startBroadcasting(broadcaster);
      }
    }
  }
}
