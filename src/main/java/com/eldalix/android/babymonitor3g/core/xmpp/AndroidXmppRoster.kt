/*
 * Forwards Smack roster events to the backend as XmppDevice values: entry additions, updates and
 * deletions and presence changes each become one outbound call per address. Every conversion reads
 * the bare address's presence and entry from roster, so roster and outbound must both be set
 * before any event arrives. The entry callbacks and syncRoster lock on this object, so their
 * batches do not interleave; presenceChanged does not lock. fetchVCard asks communication for a
 * card and reports only its nickname, as the full name.
 */
package com.eldalix.android.babymonitor3g.core.xmpp

import com.eldalix.ttm.backend.app.tasks.xmpp.RosterPlatformInbound
import com.eldalix.ttm.backend.app.tasks.xmpp.RosterPlatformOutbound
import com.eldalix.ttm.backend.app.tasks.xmpp.SimpleVCard
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice
import com.eldalix.ttm.backend.app.tasks.xmpp.Presence as DevicePresence
import com.eldalix.ttm.backend.comm.core.utils.Jid as BackendJid
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.roster.RosterListener
import org.jivesoftware.smackx.vcardtemp.packet.VCard
import org.jxmpp.jid.EntityBareJid
import org.jxmpp.jid.Jid
import org.jxmpp.jid.impl.JidCreate

class AndroidXmppRoster : RosterPlatformInbound, RosterListener {
    lateinit var outbound: RosterPlatformOutbound
        private set
    var roster: Roster? = null
    var communication: AndroidRosterCommunication? = null

    override fun setOutbound(outbound: RosterPlatformOutbound) {
        this.outbound = outbound
    }

    override fun entriesUpdated(addresses: Collection<Jid>?) {
        synchronized(this) {
            // A null collection throws here instead of being treated as empty.
            addresses!!.forEach { address ->
                outbound.onDeviceUpdated(address.toXmppDevice())
            }
        }
    }

    override fun entriesAdded(addresses: Collection<Jid>?) {
        synchronized(this) {
            addresses!!.forEach { address ->
                outbound.onDeviceAdded(address.toXmppDevice())
            }
        }
    }

    override fun entriesDeleted(addresses: Collection<Jid>?) {
        synchronized(this) {
            addresses!!.forEach { address ->
                outbound.onDeviceRemoved(address.toXmppDevice())
            }
        }
    }

    override fun presenceChanged(presence: Presence?) {
        presence?.let {
            outbound.onDeviceUpdated(presence.from.toXmppDevice())
        }
    }

    override fun fetchVCard(jid: BackendJid) {
        // The backend address is cut to its bare form first; nothing is reported when
        // communication is unset or returns no card.
        communication?.getVCard(JidCreate.entityBareFrom(jid.toBareJid()))?.let {
            val simpleVCard = SimpleVCard()
            simpleVCard.fullName = it.nickName
            outbound.onVCardFetched(jid, simpleVCard)
        }
    }

    /**
     * Lookups use the bare address, but the device keeps the full string: "a@b/phone" reads the
     * presence of "a@b" and is stored as "a@b/phone". With no roster entry, the name is empty and
     * there are no groups; the text of a "payload" element in the "ttmonitor" namespace becomes
     * the presence payload, or null without one.
     */
    fun org.jxmpp.jid.Jid.toXmppDevice(): XmppDevice {
        val shortJid = this.asBareJid()
        val presence = roster!!.getPresence(shortJid)
        val rosterEntry = roster!!.getEntry(shortJid)
        val name = rosterEntry?.name ?: ""
        val groups = rosterEntry?.groups?.map { it.name } ?: ArrayList<String>()
        val customPayloadExtention = presence.getExtension<StandardExtensionElement?>("payload", "ttmonitor")
        val device = XmppDevice(
            name,
            BackendJid.fromString(this.toString()),
            ArrayList(groups),
            DevicePresence(
                presence.status,
                customPayloadExtention?.text
            ),
            presence.isAvailable
        )

        return device
    }

    /**
     * When result is true, every current entry is announced as added; onReady is sent in all
     * cases, even when roster is null.
     */
    fun syncRoster(result: Boolean) {
        synchronized(this) {
            if (result) {
                roster?.entries?.forEach { rosterEntry ->
                    outbound.onDeviceAdded(rosterEntry.jid.toXmppDevice())
                }
            }
            outbound.onReady()
        }
    }

    interface AndroidRosterCommunication {
        fun onRosterLoadingFailed(exception: Exception?)
        fun getVCard(jid: EntityBareJid): VCard?
    }
}
