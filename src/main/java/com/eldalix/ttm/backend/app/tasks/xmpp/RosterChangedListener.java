/*
 * Notified with the roster after Roster reports a change to its device list.
 */
package com.eldalix.ttm.backend.app.tasks.xmpp;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

public interface RosterChangedListener {
    @ObjectiveCName("rosterDidUpdate:")
    void onRosterChanged(@Nonnull Roster roster);
}
