/*
 * Relays roster loading results: a successful load calls syncRoster(false), which only signals
 * readiness without replaying entries, and a failure is passed to communication.
 */
package com.eldalix.android.babymonitor3g.core.xmpp

import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.roster.RosterLoadedListener

class RegisterRosterListener(
    private val roster: AndroidXmppRoster,
    private val communication: AndroidXmppRoster.AndroidRosterCommunication
) : RosterLoadedListener {
    override fun onRosterLoaded(loadedRoster: Roster) {
        this.roster.syncRoster(false)
    }

    override fun onRosterLoadingFailed(exception: Exception?) {
        communication.onRosterLoadingFailed(exception)
    }
}
