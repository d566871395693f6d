/*
 * When a connection's Smack roster is ready, this listener points the shared AndroidXmppRoster at
 * it and gives it vCard loading and failure reporting bound to that connection. It then syncs
 * right away if the roster has loaded, or waits for the load to finish. On release it detaches the
 * roster listener and clears the reference.
 */
package com.eldalix.android.babymonitor3g.core.xmpp

import com.eldalix.android.babymonitor3g.communication.XmppConnection
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnection.XmppConnectionError
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smackx.vcardtemp.VCardManager
import org.jivesoftware.smackx.vcardtemp.packet.VCard
import org.jxmpp.jid.EntityBareJid

class RegisterNewXmppRosterListener(private val connection: AndroidXmppConnection, private val xmppConnection: XmppConnection) : AndroidXmppConnection.RosterReadyListener {

    override fun onRosterInitialized(roster: Roster) {
        val connectionRoster = connection.roster
        connectionRoster.communication = object : AndroidXmppRoster.AndroidRosterCommunication {
            override fun getVCard(jid: EntityBareJid): VCard? {
                if (xmppConnection.isConnected()) {
                    // Returns null if the connection is down or loading the vCard throws.
                    val vCardManager = VCardManager.getInstanceFor(xmppConnection.connection)
                    try {
                        return vCardManager.loadVCard(jid)
                    }
                    catch (ex: Exception) {
                        val message = "Error during loading vCard, ex = $ex"
                    }
                }

                return null
            }

            override fun onRosterLoadingFailed(exception: Exception?) {
                // A failed roster load is reported to the backend as a TIMEOUT internal error.
                connection.xmppOutbound.onInternalError(XmppConnectionError.TIMEOUT)
            }
        }
        connectionRoster.roster = roster
        // onCleared is sent before the listener is attached and before any sync, so entries reach
        // the outbound only after the clear.
        connectionRoster.outbound.onCleared()

        roster.addRosterListener(connectionRoster)

        if (roster.isLoaded) {
            connectionRoster.syncRoster(true)
        }
        else {
            // The non-null assertion holds because communication was assigned a few lines above.
            roster.addRosterLoadedListener(RegisterRosterListener(connectionRoster, connectionRoster.communication!!))
            // The roster may have finished loading between the check above and this registration.
            if (roster.isLoaded) connectionRoster.syncRoster(false)
        }
    }

    override fun onRosterReleased(roster: Roster) {
        val connectionRoster = connection.roster
        roster.removeRosterListener(connectionRoster)
        // Once released, the shared roster keeps no reference to the old Smack roster.
        connectionRoster.roster = null
    }
}
