/*
 * Account listener that refreshes an active broadcast when the cloud account changes, so the
 * advertised family name follows the logged-in account. The security code is kept, because
 * createService reads the current code.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountListener;
import com.eldalix.ttm.backend.comm.discovery.DiscoveryManagerService;

public class AutoPairingBroadcaster$4 implements CloudAccountListener {
  public final AutoPairingBroadcaster broadcaster;

  public AutoPairingBroadcaster$4(AutoPairingBroadcaster broadcaster) {
    this.broadcaster = broadcaster;
  }

  @Override
  public void onAccountChanged() {
    if (broadcaster.broadcasting) {
      DiscoveryManagerService service = broadcaster.createService();
      broadcaster.discoveryManager.updateBroadcasting(service);
    }
  }
}
