/*
 * Connects the backend's XMPP platform interfaces to a Smack connection owned by MonitorService.
 * Connecting happens indirectly: connectToServer stores credentials on MonitorService and starts
 * it with an intent, and the service then hands its connection back through registerNewXmpp. That
 * call wires in the backend's outbound sides and a roster listener. Each send method first checks
 * that the service runs and the connection is up, then builds a Smack stanza and sends it: a
 * presence with an optional JSON extension, a chat message carrying a Base64 protobuf envelope, or
 * a custom IQ. Both setOutbound overloads must be called before registerNewXmpp, which reads both
 * values.
 */
package com.eldalix.android.babymonitor3g.core.xmpp

import android.content.Intent
import android.util.Base64
import androidx.core.content.ContextCompat
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.communication.ServerIqPacket
import com.eldalix.android.babymonitor3g.communication.XmppConnection
import com.eldalix.android.babymonitor3g.service.MonitorService
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnection.XmppConnectionError
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnection.XmppConnectionPlatformOutbound
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnectionPlatformInbound
import com.eldalix.ttm.backend.comm.communicationhub.CommunicationPluginInbound
import com.eldalix.ttm.backend.comm.communicationhub.CommunicationPluginOutbound
import com.eldalix.ttm.backend.comm.core.utils.Jid
import com.eldalix.ttm.backend.comm.messages.ChannelName
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.jivesoftware.smack.roster.Roster
import org.jxmpp.jid.impl.JidCreate
import pb.PbComm

class AndroidXmppConnection : XmppConnectionPlatformInbound, CommunicationPluginInbound {

    /**
     * Null until the service registers a connection through registerNewXmpp.
     */
    var xmppConnection: XmppConnection? = null

    /**
     * The communication hub's outbound side. It is passed on to every connection that gets
     * registered.
     */
    private var outbound: CommunicationPluginOutbound? = null

    /**
     * Read by registerNewXmpp, initialize and roster failure handling. Reading it before
     * setOutbound throws UninitializedPropertyAccessException.
     */
    lateinit var xmppOutbound: XmppConnectionPlatformOutbound
    /**
     * One roster object is reused across connections. RegisterNewXmppRosterListener points it at
     * each new Smack roster.
     */
    val roster: AndroidXmppRoster = AndroidXmppRoster()

    override fun setOutbound(outbound: CommunicationPluginOutbound) {
        this.outbound = outbound
    }

    /**
     * False whenever the service has stopped, even if an old connection object is still stored.
     */
    private val isConnected: Boolean
        get() = MonitorService.isRunning && xmppConnection != null && xmppConnection!!.isConnected()

    override fun disconnect() {
        MonitorService.disconnectFromXmpp()
    }

    override fun isAvailable(): Boolean {
        if (!MonitorService.isRunning) {
            return false
        }

        xmppConnection?.let {
            val isConnected = it.isConnected()
            return isConnected
        }

        return false
    }

    /**
     * An overload of setOutbound, chosen by parameter type. This one takes the backend's XMPP
     * outbound rather than the communication hub.
     */
    override fun setOutbound(xmppOutbound: XmppConnectionPlatformOutbound) {
        this.xmppOutbound = xmppOutbound
    }

    override fun connectToServer(server: String, port: Int, username: Jid, password: String) {
        // The credentials are stored on MonitorService before the start intent is sent.
        MonitorService.loginCredential = LoginCredential().apply {
            this.server = server
            this.port = port
            this.username = username
            this.password = password
        }
        val startIntent = Intent("action.XMPP.CONNECT")
        // Limiting the action intent to this app's package makes it resolve only to this app's
        // service.
        startIntent.setPackage(MyApp.appContext.packageName)
        if (MonitorService.foregroundEnabled) {
            // ContextCompat uses startForegroundService on API 26 and later and startService below
            // that.
            ContextCompat.startForegroundService(MyApp.appContext, startIntent)
        } else {
            MyApp.appContext.startService(startIntent)
        }
    }

    /** Hands the service's new connection the backend's outbound sides and this roster (MonitorService unhooks them on disconnect). */
    fun registerNewXmpp(connection: XmppConnection) {
        xmppConnection = connection
        connection.communicationPlugin = outbound
        connection.platformOutbound = xmppOutbound
        // The listener captures this connection, so roster events and vCard loading are tied to
        // the connection that produced them.
        connection.rosterReadyListener = RegisterNewXmppRosterListener(this, connection)
    }

    override fun initialize() {
        // Drops any current connection and reports TIMEOUT to the backend as an internal error.
        MonitorService.disconnectFromXmpp()
        xmppOutbound.onInternalError(XmppConnectionError.TIMEOUT)
    }

    override fun setStringPresenceStatus(presenceStatus: String, payloadJson: String?, priority: Int) {
        if (!isConnected) {
            return
        }

        xmppConnection?.let {
            // For example, status "online" with payload JSON becomes an available presence
            // carrying a payload element in the ttmonitor namespace, with the JSON as its text.
            val presence = Presence(Presence.Type.available)
            presence.priority = priority
            presence.status = presenceStatus

            if (payloadJson != null) {
                val payload = StandardExtensionElement.builder("payload", "ttmonitor").setText(payloadJson).build()
                presence.addExtension(payload)
            }

            // Send failures are only printed and never reach the backend.
            try {
                it.connection?.sendStanza(presence)
            } catch (e: SmackException.NotConnectedException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    override fun sendTo(to: Jid, envelope: PbComm.Envelope, channelName: ChannelName) {
        if (!isConnected) {
            return
        }

        xmppConnection?.let {
            if (it.isConnected()) {
                val message = Message()
                message.type = Message.Type.chat
                message.to = JidCreate.from(to.toFullJid())

                // Base64.DEFAULT inserts line breaks into long output, so the body can span
                // several lines. The subject "pb" marks the body as an encoded protobuf envelope.
                val base64data = Base64.encodeToString(envelope.toByteArray(), Base64.DEFAULT)
                message.subject = "pb"
                message.body = base64data
                try {
                    it.connection?.sendStanza(message)
                } catch (e: Exception) {}
            }
        }
    }

    override fun sendXmppMessageTo(to: Jid, type: String, subject: String, body: String) {
        if (!isConnected) {
            return
        }

        xmppConnection?.let {
            if (it.isConnected()) {
                val message = Message()
                // The type comes in as a string and is turned into a Smack Message.Type, for
                // example "chat" or "normal".
                message.type = Message.Type.fromString(type)
                message.to = JidCreate.from(to.toFullJid())
                message.subject = subject
                message.body = body
                try {
                    it.connection?.sendStanza(message)
                } catch (e: Exception) {}
            }
        }
    }

    override fun sendServerIq(idPacket: String, type: String, xmlns: String, data: String) {
        if (!isConnected) {
            return
        }

        xmppConnection?.let {
            if (it.isConnected()) {
                val iqPacket = ServerIqPacket(data, xmlns, "data", xmlns)
                // The caller's id goes into the stanza, so an XMPP reply, which carries the same
                // id, can be matched to this request.
                iqPacket.stanzaId = idPacket
                iqPacket.type = IQ.Type.fromString(type)
                try {
                    it.connection?.sendStanza(iqPacket)
                } catch (e: Exception) {}
            }
        }
    }

    /**
     * Filled in by connectToServer. Every lateinit field must be set before it is read.
     */
    class LoginCredential {
        lateinit var server: String
        var port: Int = 0
        lateinit var username: Jid
        lateinit var password: String
    }

    /**
     * Implemented by RegisterNewXmppRosterListener and installed on each connection in
     * registerNewXmpp.
     */
    interface RosterReadyListener {
        fun onRosterInitialized(roster: Roster)
        fun onRosterReleased(roster: Roster)
    }

    companion object {
    }
}
