/*
 * Manages a single Smack XMPP TCP connection for the app. A call to setState(STATE_CONNECTED)
 * builds a connection from loginCredential, connects and logs in on the calling thread, and then
 * registers the listeners and hands the roster to rosterReadyListener. A call to
 * setState(STATE_DISCONNECTED), or a close reported by the server, runs cleanupConnection to tear
 * the connection down. Incoming messages with subject "pb" go to communicationPlugin: chat bodies
 * are decoded into PbComm.Envelope, and service_unavailable errors mark the sender as
 * undeliverable. Progress and failures are reported through platformOutbound, and the state field
 * decides whether cleanupConnection does anything.
 */
package com.eldalix.android.babymonitor3g.communication

import android.content.Context
import android.util.Base64
import com.google.common.base.Preconditions
import com.google.protobuf.InvalidProtocolBufferException
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.core.xmpp.AndroidXmppConnection
import com.eldalix.android.babymonitor3g.utils.NetworkUtils
import com.eldalix.ttm.backend.app.TTMonitorApp
import com.eldalix.ttm.backend.app.configuration.DogMonitorDockerConfiguration
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnection.InternalXmppConnectionState
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnection.XmppConnectionError
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnection.XmppConnectionPlatformOutbound
import com.eldalix.ttm.backend.comm.communicationhub.CommunicationPluginOutbound
import com.eldalix.ttm.backend.comm.core.utils.Jid
import java.net.InetAddress
import java.net.UnknownHostException
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.SmackConfiguration
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.UnparseableStanza
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.parsing.ParsingExceptionCallback
import org.jivesoftware.smack.sasl.SASLErrorException
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import pb.PbComm

/**
 * The nullable context is used only for the network-availability check made before connecting.
 */
class XmppConnection(val context : Context?) {

    /**
     * Receives the CONNECTING, CONNECTED_BEFORE_ROSTER_LOAD and DISCONNECTED transitions and every
     * error; it must be non-null before connecting.
     */
    var platformOutbound : XmppConnectionPlatformOutbound? = null
    /**
     * Gets the roster once the connection is usable, and gets it again from cleanupConnection just
     * before the listeners are removed.
     */
    var rosterReadyListener : AndroidXmppConnection.RosterReadyListener? = null
    var communicationPlugin: CommunicationPluginOutbound? = null
    /**
     * Holds one of the companion constants. cleanupConnection acts only on STATE_CONNECTED, so
     * setState's failure paths set STATE_DISCONNECTED directly.
     */
    private var state = STATE_DISCONNECTED
    /**
     * Must be assigned before setState(STATE_CONNECTED). If it is not, createNewConnection throws,
     * and setState reports INIT_ERROR.
     */
    lateinit var loginCredential : AndroidXmppConnection.LoginCredential
    /**
     * Published only after a successful login. It stays null otherwise, so isConnected returns
     * false.
     */
    var connection : AbstractXMPPConnection? = null
        private set
    /**
     * Kept so that cleanupConnection can remove the same listener instance it registered.
     */
    private var connectionListener : ConnectionListener? = null

    /**
     * Registered for CHAT messages. Stanzas that are not messages, or whose subject is not "pb",
     * produce no action.
     */
    private val chatListener = object : StanzaListener {
        override fun processStanza(stanza : Stanza?) {
            if (stanza !is Message) {
                return // nothing to do
            }

            if (stanza.subject == "pb") {
                val from = Jid.fromString(stanza.from.toString())

                val error = stanza.error
                if(error == null) {
                    // The decode runs before the try, so only protobuf parse failures are caught
                    // and dropped below.
                    val bytes = Base64.decode(stanza.body, Base64.DEFAULT)
                    try {
                        val envelope = PbComm.Envelope.parseFrom(bytes)
                        // The !! throws NullPointerException if Jid.fromString gave null for the
                        // sender address.
                        communicationPlugin?.receivedFrom(from!!, envelope, null)
                    } catch(e: InvalidProtocolBufferException) {
                    }
                } else {
                    // Among error messages, only the service_unavailable condition is forwarded,
                    // as an undeliverable device; any other condition produces no call.
                    if(stanza.error?.condition?.name == "service_unavailable") {
                        communicationPlugin?.undeliverableDevice(from!!)
                        "[XMPP] Received error ${stanza.error?.conditionText ?: null} for packet $stanza"
                    } else {
                        "[XMPP] Received error ${stanza.error?.conditionText ?: null} for packet $stanza"
                    }
                }
            } else {
                "[XMPP] Unknown packet $stanza"
            }
        }
    }

    /**
     * Registered for ERROR messages. It applies the same subject check, and it notifies the plugin
     * only for service_unavailable.
     */
    private val errorListener = object : StanzaListener {
        override fun processStanza(stanza: Stanza) {
            if (stanza !is Message) {
                return // nothing to do
            }

            if (stanza.subject == "pb") {
                val from = Jid.fromString(stanza.from.toString())
                if (stanza.error?.condition?.name == "service_unavailable") {
                    communicationPlugin?.undeliverableDevice(from!!)
                    "[XMPP] Received error ${stanza.error?.conditionText ?: null} for packet $stanza"
                } else {
                    "[XMPP] Received error ${stanza.error?.conditionText ?: null} for packet $stanza"
                }
            } else {
                "[XMPP] Unknown packet $stanza"
            }
        }
    }

    /**
     * SmackConfiguration and Roster defaults are static, so each new instance sets them again for
     * all connections in the process.
     */
    init {
        // Unparsable stanzas reach this callback, which takes no action on them.
        SmackConfiguration.setDefaultParsingExceptionCallback(object : ParsingExceptionCallback {
            override fun handleUnparsableStanza(stanzaData: UnparseableStanza) {
                val e = stanzaData.getParsingException()
            }
        })

        SmackConfiguration.setDefaultReplyTimeout(10000) //wait for reply for 10 seconds

        // Incoming subscription requests are neither accepted nor rejected automatically.
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual)

        state = STATE_DISCONNECTED
    }

    /**
     * Takes a requested state, not a value to store. STATE_CONNECTED runs the whole blocking
     * connect sequence, STATE_DISCONNECTED tears down, and any other value is ignored.
     */
    fun setState(newState : Int) {

        if (newState == STATE_CONNECTED) {
            // An already-live connection returns here without any callback.
            if (isConnected()){
                return // already connected
            }
            // This releases a connection object that dropped while state stayed STATE_CONNECTED.
            // In any other state it does nothing.
            cleanupConnection();

            // Stays INIT_ERROR unless login succeeds or the connection was already authenticated.
            // For example, if connect() throws, login is skipped and onInternalError(INIT_ERROR)
            // follows.
            var error: XmppConnectionError? = XmppConnectionError.INIT_ERROR
            if (!isConnected()) {
                // These throw IllegalStateException to the caller before any callback or state
                // change.
                Preconditions.checkState(platformOutbound != null)
                Preconditions.checkState(communicationPlugin != null)

                state = STATE_CONNECTING
                assert(Thread.currentThread().name != "BabyMonitor3G.Service")
                platformOutbound?.onInternalStateChanged(InternalXmppConnectionState.CONNECTING)

                val localConnection : AbstractXMPPConnection

                try {
                    // Covers an unresolvable host, an unset credential or a null server; each is
                    // reported as INIT_ERROR.
                    localConnection = createNewConnection()
                } catch (e: Exception) {
                    platformOutbound?.onInternalError(error!!)
                    state = STATE_DISCONNECTED
                    return
                }

                // Set when connect() throws for any reason; login is then skipped.
                var networkConnectivityFlapping = false
                // availability is checked, but the connection is attempted either way
                NetworkUtils.isNetworkAvailable(context)

                try {
                    localConnection.connect()
                } catch (e : Exception) {
                    networkConnectivityFlapping = true
                }

                if (!networkConnectivityFlapping) {
                    // A connection that is already authenticated skips login and counts as
                    // success.
                    if (!localConnection.isAuthenticated()) {
                        try {
                            localConnection.login()
                            error = null
                        } catch (e : Exception) {
                            if (localConnection.isConnected()) {
                                // Closes the socket without a stream-close exchange before
                                // deciding which error to report.
                                localConnection.instantShutdown()
                            }
                            // Only a SASL not-authorized failure (any mechanism: DIGEST-MD5,
                            // SCRAM) maps to AUTH_ERROR. Any other login exception leaves INIT_ERROR.
                            if (e is SASLErrorException && e.saslFailure.saslErrorString == "not-authorized") {
                                synchronized(this) {
                                    cleanupConnection()
                                }
                                // Only this case replaces INIT_ERROR, so the platform can tell bad
                                // credentials from other failures.
                                error = XmppConnectionError.AUTH_ERROR
                            }
                        }

                    } else {
                        error = null
                    }
                }

                // On failure the state is reset here directly, because cleanupConnection would not
                // act on STATE_CONNECTING.
                if (null != error) {
                    platformOutbound?.onInternalError(error)
                    state = STATE_DISCONNECTED
                } else {
                    this.connection = localConnection
                    // Both kinds of close report DISCONNECT_BY_SERVER and then clean up. Closes
                    // started by cleanupConnection do not reach this listener, because it is
                    // removed first.
                    this.connectionListener = object : ConnectionListener {
                        override fun connected(xmppConnection: XMPPConnection?) {
                        }

                        override fun authenticated(connection: XMPPConnection?, resumed: Boolean) {
                        }

                        override fun connectionClosed() {
                            platformOutbound?.onInternalError(XmppConnectionError.DISCONNECT_BY_SERVER)
                            cleanupConnection()
                        }

                        override fun connectionClosedOnError(e: Exception?) {
                            platformOutbound?.onInternalError(XmppConnectionError.DISCONNECT_BY_SERVER)
                            cleanupConnection()
                        }
                    }
                    localConnection.addConnectionListener(this.connectionListener)

                    // Async listeners run on Smack's executor threads, not on the thread that
                    // called setState.
                    localConnection.addAsyncStanzaListener(chatListener, MessageTypeFilter.CHAT);

                    localConnection.addAsyncStanzaListener(errorListener, MessageTypeFilter.ERROR);

                    // The state remains STATE_CONNECTING through these callbacks, so a
                    // cleanupConnection call made during them does nothing.
                    platformOutbound?.onInternalStateChanged(InternalXmppConnectionState.CONNECTED_BEFORE_ROSTER_LOAD)

                    val roster = Roster.getInstanceFor(localConnection)
                    rosterReadyListener?.onRosterInitialized(roster)

                    // From here on, cleanupConnection and the connection listener act on this
                    // connection.
                    state = STATE_CONNECTED

                    localConnection.isConnected()
                    localConnection.isAuthenticated()
                    localConnection.isSecureConnection()
                    localConnection.isUsingCompression()
                }
            }

        } else if (newState == STATE_DISCONNECTED) {
            synchronized(this) {
                this.cleanupConnection()
            }
        }
    }

    /**
     * Builds a configured connection but does not open it. The stream-management flags are static
     * defaults for XMPPTCPConnection and are turned off before every build.
     */
    private fun createNewConnection() : AbstractXMPPConnection {
        XMPPTCPConnection.setUseStreamManagementDefault(false);
        XMPPTCPConnection.setUseStreamManagementResumptionDefault(false);

        val builder = XMPPTCPConnectionConfiguration.builder()
        builder.setConnectTimeout(10000);

        Preconditions.checkState(this::loginCredential.isInitialized)

        val d = loginCredential
        val user = d.username.username
        val password = d.password
        // The !! throws on a null server; the trimmed name is used only to resolve the socket
        // address.
        val server = d.server!!.trim()
        val port = d.port
        val resource = d.username.resource

        val defaultXmppHost = TTMonitorApp.getInstance().monitorConfiguration.xmppHost

        val ia : InetAddress;
        try {
            // This is a blocking DNS lookup. Its failure is rethrown, and setState turns it into
            // INIT_ERROR.
            ia = InetAddress.getByName(server)
        } catch (e1: UnknownHostException) {
            e1.printStackTrace()
            throw e1
        }

        builder.setHostAddress(ia)
        builder.setPort(port)
        // The XMPP domain comes from the app configuration, independent of the server name the
        // credential resolves.
        builder.setXmppDomain(defaultXmppHost)
        builder.enableDefaultDebugger()
        builder.setUsernameAndPassword(user, password)
        builder.setResource(resource)

        // Compression is only requested; it applies if the server offers it.
        builder.setCompressionEnabled(true)

        // TLS is disabled only for DogMonitorDockerConfiguration. Any other configuration requires
        // it, so a server without TLS fails during connect().
        if (TTMonitorApp.getInstance().monitorConfiguration is DogMonitorDockerConfiguration) {
            builder.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
        } else {
            builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required)
        }

        return XMPPTCPConnection(builder.build())
    }

    /**
     * Reflects the socket state of the published connection, not whether it is authenticated.
     */
    fun isConnected(): Boolean {
        return connection?.isConnected() ?: false
    }

    /**
     * Synchronized on this, the same monitor that setState's blocks use (reentrant). Setting
     * STATE_CLEANING_UP makes nested or repeated calls return early, so teardown runs once per
     * connection.
     */
    public fun cleanupConnection() {
        synchronized(this) {

            if (this.state != STATE_CONNECTED) {
                return
            }
            val localConnection = connection;
            val isConnected = connection?.isConnected()
            state = STATE_CLEANING_UP

            localConnection?.let {

                localConnection.removeAsyncStanzaListener(chatListener)

                localConnection.removeAsyncStanzaListener(errorListener)

                // The roster is released while the connection and its listeners are still
                // attached.
                rosterReadyListener?.onRosterReleased(Roster.getInstanceFor(localConnection))

                // Removed before disconnecting, so a locally started close does not report
                // DISCONNECT_BY_SERVER.
                localConnection.removeConnectionListener(this.connectionListener)

                if (localConnection.isConnected()) {
                    // Disconnecting runs on a daemon thread that is awaited for up to 11000 ms,
                    // one second beyond the 10-second connect and reply timeouts. If it is still
                    // running, cleanup continues without it. The monitor stays held while waiting.
                    val disconnector = Thread(Runnable {
                        try {
                            // A graceful disconnect is attempted only with a network; otherwise
                            // instantShutdown avoids waiting on a dead link.
                            if (NetworkUtils.isNetworkAvailable(MyApp.getAppContext())) {
                                localConnection.disconnect()
                            } else {
                                localConnection.instantShutdown()
                            }
                        } catch (e: Exception) {
                        }
                    }, "xmpp-disconnector")
                    disconnector.setDaemon(true)
                    disconnector.start()
                    try {
                        disconnector.join(11000)
                    } catch (e: InterruptedException) {
                    }

                } else {
                    // Even a connection that is no longer connected is shut down to release its
                    // resources.
                    localConnection.instantShutdown()
                }

                this.connectionListener = null
                this.connection = null
                state = STATE_DISCONNECTED
                // DISCONNECTED is reported even if the disconnector thread is still running.
                platformOutbound?.onInternalStateChanged(InternalXmppConnectionState.DISCONNECTED)

            }


        }
    }

    /**
     * Only STATE_CONNECTED and STATE_DISCONNECTED are acted on as requests by setState;
     * STATE_CONNECTING and STATE_CLEANING_UP are set internally.
     */
    public companion object {
        /**
         * Constants for connection statesType.
         */
        const val STATE_CONNECTING : Int = 1
        const val STATE_CONNECTED : Int = 2
        const val STATE_CLEANING_UP : Int = 3
        const val STATE_DISCONNECTED : Int = 4
    }


}
