/*
 * Bridges the platform-neutral direct-channel layer to a native WebRTC peer connection: calls made
 * through WebRtcPlatformInbound build, negotiate and tear down the connection, and results come
 * back through the WebRtcPlatformOutbound given to initialize. Both sides exchange SDP offers and
 * answers and ICE candidates through the outbound callbacks, with candidates that arrive early
 * queued until a remote description exists. Two pre-negotiated data channels carry command and
 * audio bytes, and one video transceiver sends frames that are pushed in from outside. initialize
 * must run before listenForConnection or initiateConnection, and every instance shares one lazily
 * built factory.
 */
package com.eldalix.android.babymonitor3g.communication.webrtc

import android.util.Log
import app.util.Utilities
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcConfiguration
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcConnectionState
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcPlatformInbound
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcPlatformOutbound
import com.eldalix.ttm.backend.comm.messages.ChannelName
import java.nio.ByteBuffer
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.SessionDescription
import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * Keeps one peer connection at a time, and release or closeConnection disposes it. After that,
 * every method that goes through the nullable fields silently does nothing until
 * listenForConnection or initiateConnection builds a new one.
 */
class WebRtcConnection : WebRtcPlatformInbound {

    companion object {
        private const val TAG = "WebRtcConnection"
        /**
         * Held in the companion, so it is built once and reused by every instance and across
         * rebuilt peer connections.
         */
        private var peerConnectionFactory: PeerConnectionFactory? = null

        /**
         * Applies candidates that handleIceCandidate queued while no remote description was set,
         * then empties the queue so a later flush does not add them twice.
         */
        private fun flushPendingIceCandidates(m: WebRtcConnection) {
            if (!m.pendingIceCandidates.isEmpty()) {
                m.pendingIceCandidates.forEach {
                    m.peerConnection?.addIceCandidate(it)
                }
                m.pendingIceCandidates.clear()
            }
        }

        /**
         * Reports a CONNECTED state only when the peer connection and both data channels are
         * ready. For example, a peer connection that is CONNECTED while the audio channel is still
         * CONNECTING yields null, and nothing is reported until the audio channel's own state
         * change calls this again. Any other peer-connection state, including null once the
         * connection is disposed, maps to DISCONNECTED.
         */
        private fun checkConnectionState(m: WebRtcConnection) {
            val msg = "[WebRtc] checking connection state - " +
                    "connectionState = ${m.peerConnection?.connectionState()}, " +
                    "Data channel = ${m.dataChannel?.state()}, " +
                    "Audio channel = ${m.audioDataChannel?.state()}"
            android.util.Log.d("WebRtcConnection", msg)
            val newState = when (m.peerConnection?.connectionState()) {
                PeerConnection.PeerConnectionState.NEW,
                PeerConnection.PeerConnectionState.CONNECTING ->
                    WebRtcConnectionState.CONNECTING
                PeerConnection.PeerConnectionState.CONNECTED -> {
                    if (m.dataChannel?.state() == DataChannel.State.OPEN &&
                            m.audioDataChannel?.state() == DataChannel.State.OPEN) {
                        WebRtcConnectionState.CONNECTED
                    } else {
                        null
                    }
                }
                else ->
                    WebRtcConnectionState.DISCONNECTED
            }
            // null means "connected but channels not yet open", so listeners are not told anything
            // in that case.
            if (newState == null) return
            m.platformOutbound?.onStateChanged(newState)

        }

        /**
         * Copies the received bytes into a new array whose size is the buffer's capacity, so the
         * outbound listener gets its own array tagged with the channel it arrived on.
         */
        private fun forwardDataChannelMessage(m: WebRtcConnection, buf: DataChannel.Buffer, channelName: ChannelName) {
            val data = ByteArray(buf.data.capacity())
            buf.data.get(data)
            m.platformOutbound?.onDataReceived(data, channelName)
        }
    }

    /**
     * Platform outbound - connection events are passing through this interface
     */
    private var platformOutbound: WebRtcPlatformOutbound? = null
    /**
     * Set only by initialize. Calling listenForConnection or initiateConnection first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webRtcConfiguration: WebRtcConfiguration

    private var peerConnection: PeerConnection? = null
    private var dataChannel: DataChannel? = null
    private var audioDataChannel: DataChannel? = null
    private var videoSource: VideoSource? = null
    private var remoteVideoTrack: VideoTrack? = null
    private var rtpTransceiver: RtpTransceiver? = null

    /**
     * Candidates received before a remote description was set, because the peer connection cannot
     * apply them until then.
     */
    private val pendingIceCandidates = ArrayList<IceCandidate>()

    init {
        WebRtcStats()
    }

    private var mediaConstraints: MediaConstraints? = null

    /**
     * Calling getOrCreateFactory here forces the shared factory to exist as soon as any instance
     * is constructed.
     */
    init {
        getOrCreateFactory().stopAecDump()
    }

    override fun initialize(configuration: WebRtcConfiguration, platformOutbound: WebRtcPlatformOutbound) {
        this.platformOutbound = platformOutbound
        this.webRtcConfiguration = configuration
    }

    /**
     * On first use, it initializes the WebRTC library globally with the application context and
     * then builds the factory. Codecs are wired to the app-wide EGL context so video can be
     * encoded and decoded on the GPU. Later calls return the cached instance.
     */
    private fun getOrCreateFactory(): PeerConnectionFactory {

        if (peerConnectionFactory == null) {

            val eglBaseContext = MyApp.eglBase.eglBaseContext

            val encoderFactory = DefaultVideoEncoderFactory(eglBaseContext, /* enableIntelVp8Encoder= */ false, /* enableH264HighProfile= */ false)
            val decoderFactory = DefaultVideoDecoderFactory(MyApp.eglBase.eglBaseContext)


            // Global initialization has to happen before PeerConnectionFactory.builder is used,
            // which is why it comes first.
            PeerConnectionFactory.initialize(
                    PeerConnectionFactory.InitializationOptions.builder(MyApp.appContext)
                            .createInitializationOptions()
            )

            peerConnectionFactory = PeerConnectionFactory.builder()
                    .apply {
                        setVideoEncoderFactory(encoderFactory)
                        setVideoDecoderFactory(decoderFactory)
                    }.createPeerConnectionFactory()

        }
        return peerConnectionFactory as PeerConnectionFactory
    }

    override fun closeConnection() {
        disposePeerConnection()
    }

    /**
     * Stops sending video without closing the connection. It marks the transceiver inactive, then
     * renegotiates with a fresh offer so the peer learns of the change.
     */
    override fun disconnect() {
        rtpTransceiver?.direction = RtpTransceiver.RtpTransceiverDirection.INACTIVE
        createOffer(false)
    }

    /**
     * Turning video on and off is only a change of transceiver direction plus renegotiation, done
     * by reset and disconnect.
     */
    override fun enableVideoBroadcasting() = reset()

    override fun disableVideoBroadcasting() = disconnect()

    /**
     * Answering side: it builds the connection and channels, then waits for handleOffer.
     */
    override fun listenForConnection() {
        setupPeerConnection(webRtcConfiguration)
    }

    /**
     * Calling side: it builds the same connection, then sends the first offer through
     * onOfferCreated.
     */
    override fun initiateConnection() {
        setupPeerConnection(webRtcConfiguration)
        createOffer(false)
    }

    /**
     * Renegotiates with the IceRestart constraint so new ICE credentials and candidates are
     * gathered on the existing connection.
     */
    override fun restartConnection() {
        createOffer(true)
    }

    /**
     * Unlike closeConnection, it also drops the outbound listener, so no further events are
     * delivered.
     */
    override fun release() {

        disposePeerConnection()

        platformOutbound = null
    }

    /**
     * Answer path: set the remote offer, apply queued candidates, create an answer and set it
     * locally, and only then hand the answer text to onAnswerCreated. A failure at any of the
     * three steps is logged and reported as DISCONNECTED.
     */
    override fun handleOffer(sdp: String) {

        peerConnection?.setRemoteDescription(object : SdpSetObserver {

            override fun onSetSuccess() {
                flushPendingIceCandidates(this@WebRtcConnection)
                peerConnection?.createAnswer(object : SdpCreateObserver {
                    override fun onCreateSuccess(sessionDescription: SessionDescription) {
                        peerConnection?.setLocalDescription(object : SdpSetObserver {
                            override fun onSetSuccess() {
                                platformOutbound?.onAnswerCreated(sessionDescription.description)
                            }

                            override fun onSetFailure(p0: String?) {
                                Log.e(TAG, "setLocalDescription failed: $p0")
                                platformOutbound?.onStateChanged(WebRtcConnectionState.DISCONNECTED)
                            }


                        }, sessionDescription)
                    }

                    override fun onCreateFailure(p0: String?) {
                        Log.e(TAG, "createAnswer failed: $p0")
                        platformOutbound?.onStateChanged(WebRtcConnectionState.DISCONNECTED)
                    }
                }, mediaConstraints)
            }

            override fun onSetFailure(p0: String?) {
                Log.e(TAG, "setRemoteDescription failed: $p0")
                platformOutbound?.onStateChanged(WebRtcConnectionState.DISCONNECTED)
            }

        }, SessionDescription(SessionDescription.Type.OFFER, sdp))
    }

    /**
     * The remote description type is used only to tell whether a remote description exists yet.
     * Without one, the candidate is queued for flushPendingIceCandidates.
     */
    override fun handleIceCandidate(sdp: String, sdpMLineIndex: Int, sdpMid: String) {
        val remoteDescriptionType = peerConnection?.remoteDescription?.type
        if (remoteDescriptionType != null) {
            peerConnection?.addIceCandidate(IceCandidate(sdpMid, sdpMLineIndex, sdp))
        } else {
            pendingIceCandidates.add(IceCandidate(sdpMid, sdpMLineIndex, sdp))
        }
    }

    /**
     * Pushes an externally captured frame into the video source feeding the transceiver's track.
     * The frame must be an org.webrtc.VideoFrame, or the cast throws ClassCastException, and the
     * rotation argument is not used.
     */
    override fun sendVideoFrame(frame: Any, rotation: Any) {
        videoSource?.capturerObserver?.onFrameCaptured(frame as VideoFrame)
    }

    /**
     * Caller side of the exchange. Once the answer is applied, queued candidates can finally be
     * added.
     */
    override fun handleAnswer(sdp: String) {
        peerConnection?.setRemoteDescription(object : SdpSetObserver {
            override fun onSetSuccess() {
                flushPendingIceCandidates(this@WebRtcConnection)
            }

            override fun onSetFailure(p0: String?) {
                Log.e(TAG, "setRemoteDescription failed: $p0")
                platformOutbound?.onStateChanged(WebRtcConnectionState.DISCONNECTED)
            }

        }, SessionDescription(SessionDescription.Type.ANSWER, sdp))
    }

    /**
     * Switches the video transceiver to send-only, then renegotiates so the peer starts receiving
     * video.
     */
    override fun reset() {
        rtpTransceiver?.direction = RtpTransceiver.RtpTransceiverDirection.SEND_ONLY
        createOffer(false)
    }

    override fun sendData(data: ByteArray, channel: ChannelName) {

        if (peerConnection?.connectionState() == PeerConnection.PeerConnectionState.CONNECTED) {
        }
        // rewind moves the position back to 0 after put, so the channel sends the bytes from the
        // start. The true flag marks the message as binary.
        val buf = ByteBuffer.allocate(data.size)
        buf.put(data)
        buf.rewind()
        val dcb = DataChannel.Buffer(buf, true)
        // Data for any other channel name is dropped without error.
        when( channel ) {
            ChannelName.COMM -> dataChannel?.send(dcb)
            ChannelName.AUDIO -> audioDataChannel?.send(dcb)
            else -> {}
        }
    }

    /** PRIVATE **/

    // region private helpers
    private fun disposePeerConnection() {
        // Observers are unregistered before disposal so no late callbacks reach this object. Each
        // field is nulled so the safe calls elsewhere become no-ops.
        dataChannel?.unregisterObserver()
        dataChannel?.dispose()
        dataChannel = null
        audioDataChannel?.unregisterObserver()
        audioDataChannel?.dispose()
        audioDataChannel = null
        peerConnection?.dispose()
        peerConnection = null
        videoSource?.dispose()
        videoSource = null
    }

    /**
     * Every call rebuilds the media constraints, ICE servers, peer connection, both data channels
     * and the video transceiver from scratch.
     */
    private fun setupPeerConnection(configuration: WebRtcConfiguration) {

        // Offers ask to receive video but not audio, because audio travels over its own data
        // channel.
        mediaConstraints = MediaConstraints()
        mediaConstraints?.let {
            it.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"))
            it.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
        }

        val iceServers = ArrayList<PeerConnection.IceServer>()

        // Each configured entry becomes one ICE server with its URLs and credentials.
        configuration.getStunConfigurations().forEach {
            val iceServerBuilder = PeerConnection.IceServer.builder(it.urls)
            iceServerBuilder.setUsername(it.username)
            iceServerBuilder.setPassword(it.password)
            iceServers.add(iceServerBuilder.createIceServer())
        }

        val rtcConfig = PeerConnection.RTCConfiguration(iceServers)
        // Unified Plan is the SDP mode that supports addTransceiver, used at the end of this
        // method.
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN

        peerConnection = getOrCreateFactory().createPeerConnection(rtcConfig, pcObserver)

        // negotiated = true means the channel is not announced in-band, so the peer must create a
        // channel with the same id (1 here, 2 for audio) for the two to pair up.
        val dataChannelInit = DataChannel.Init().apply {
            id = 1

            // Ordered and partially reliable: a lost message is retried at most 5 times before
            // being dropped.
            maxRetransmits = 5
            ordered = true
            negotiated = true
        }

        dataChannel = peerConnection?.createDataChannel("DataChannel", dataChannelInit)
        dataChannel?.let {
            it.registerObserver(object : DataChannelObserver {
                override fun onBufferedAmountChange(p0: Long) {
                }

                override fun onStateChange() {
                    val label = dataChannel?.label()
                    val state = dataChannel?.state()
                    android.util.Log.d("WebRtcConnection", "[DataChannel] onStateChange: " + label + ": " + (state?.name ?: "null"))
                    checkConnectionState(this@WebRtcConnection)
                }

                override fun onMessage(buffer: DataChannel.Buffer) {
                    forwardDataChannelMessage(this@WebRtcConnection, buffer, ChannelName.COMM)
                }
            })
        }

        // create audio data channel
        val audioDataChannelInit = DataChannel.Init().apply {
            id = 2
            // Fewer retries than the command channel, so stale audio is dropped sooner rather than
            // delaying newer packets.
            maxRetransmits = 2
            ordered = true
            negotiated = true
        }

        audioDataChannel = peerConnection?.createDataChannel("AudioDataChannel", audioDataChannelInit)
        audioDataChannel?.let { ch ->
            ch.registerObserver(object : DataChannelObserver {
                override fun onBufferedAmountChange(p0: Long) {
                }

                override fun onStateChange() {
                    val label = audioDataChannel?.label()
                    val state = audioDataChannel?.state()
                    android.util.Log.d("WebRtcConnection", "[AudioDataChannel] onStateChange: $label: ${state?.name ?: "null"}")
                    checkConnectionState(this@WebRtcConnection)
                }

                override fun onMessage(buffer: DataChannel.Buffer) {
                    forwardDataChannelMessage(this@WebRtcConnection, buffer, ChannelName.AUDIO)
                }
            })
        }

        // Frames reach this source only through sendVideoFrame, not through a camera capturer.
        videoSource = getOrCreateFactory().createVideoSource(false)
        val videoTrack = getOrCreateFactory().createVideoTrack("video0", videoSource)
        // The transceiver starts inactive, so no video flows until reset makes it send-only and
        // renegotiates.
        val transceiverInit = RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.INACTIVE, listOf("stream0"))
        rtpTransceiver = peerConnection?.addTransceiver(videoTrack, transceiverInit)
    }
    // endregion

    // region private
    private fun createOffer(isIceRestart: Boolean) {
        // A restart clears every optional constraint before adding IceRestart. A normal offer
        // removes only that key, so one restart does not carry over into later offers.
        if (isIceRestart) {
            mediaConstraints?.optional?.clear()
            mediaConstraints?.optional?.add(MediaConstraints.KeyValuePair("IceRestart", "true"))
        } else {
            mediaConstraints?.optional?.removeAll { it.key == "IceRestart" }
        }
        // Offer path: create the offer, set it as the local description, then report its text
        // through onOfferCreated. Either failure is logged and reported as DISCONNECTED.
        peerConnection?.createOffer(object : SdpCreateObserver {
            override fun onCreateSuccess(sessionDescription: SessionDescription) {
                peerConnection?.setLocalDescription(object : SdpSetObserver {
                    override fun onSetSuccess() {
                        platformOutbound?.onOfferCreated(sessionDescription.description)
                    }

                    override fun onSetFailure(p0: String?) {
                        Log.e(TAG, "setLocalDescription failed: $p0")
                        platformOutbound?.onStateChanged(WebRtcConnectionState.DISCONNECTED)
                    }
                }, sessionDescription)

            }

            override fun onCreateFailure(p0: String?) {
                Log.e(TAG, "createOffer failed: $p0")
                platformOutbound?.onStateChanged(WebRtcConnectionState.DISCONNECTED)
            }
        }, mediaConstraints)
    }

    /**
     * Kotlin initializes this field in declaration order, after the init blocks, but it is read
     * only when setupPeerConnection runs, so it is ready by then.
     */
    private val pcObserver = PCObserver()

    inner class PCObserver: PeerConnectionObserver {
        override fun onIceCandidate(iceCandidate: IceCandidate) {
            Log.d(TAG, "onIceCandidate() called with $iceCandidate")
            // Trickle ICE: each local candidate is passed out as it is found so the peer can call
            // handleIceCandidate.
            platformOutbound?.onCandidate(iceCandidate.sdp, iceCandidate.sdpMLineIndex, iceCandidate.sdpMid)
        }

        override fun onConnectionChange(newState: PeerConnection.PeerConnectionState?) {
            super.onConnectionChange(newState)
            // Connection changes and signaling changes both re-evaluate the combined state,
            // because CONNECTED also depends on the data channels.
            checkConnectionState(this@WebRtcConnection)
        }

        override fun onSignalingChange(signalingState: PeerConnection.SignalingState) {
            Log.d(TAG, "onSignalingChange() called with $signalingState")
            checkConnectionState(this@WebRtcConnection)
        }

        override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {
            Log.d(TAG, "onIceConnectionChange() called with $iceConnectionState")
        }

        override fun onIceCandidatesRemoved(iceCandidates: Array<out IceCandidate>) {
            Log.d(TAG, "onIceCandidatesRemoved called with $iceCandidates")
        }

        override fun onIceConnectionReceivingChange(p0: Boolean) {
            Log.d(TAG, "onIceConnectionReceivingChange() called with: p0 = [$p0]")
        }

        override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState) {
            Log.d(TAG, "onIceGatheringChange() called with $iceGatheringState")
            // Only the COMPLETE state is reported, so listeners learn once per gathering round
            // that no more local candidates will follow.
            if (iceGatheringState == PeerConnection.IceGatheringState.COMPLETE){
                platformOutbound?.onIceGatheringFinished()
            }

        }

        override fun onAddStream(mediaStream: MediaStream) {

            // Accepts only streams with no audio tracks and at most one video track. Anything else
            // is logged and ignored.
            if (mediaStream.audioTracks.size > 0 || mediaStream.videoTracks.size > 1) {
                Log.d(TAG, "Unknown stream: $mediaStream")
            } else {
                // Attaches a sink that forwards each decoded remote frame to the outbound
                // listener.
                remoteVideoTrack = mediaStream.videoTracks.last()
                remoteVideoTrack?.addSink(object : VideoSink {
                    override fun onFrame(frame: VideoFrame) {
                        platformOutbound?.onVideoFrame(frame)
                    }
                })
            }

        }

        override fun onAddTrack(
                rtpReceiver: RtpReceiver?,
                mediaStreams: Array<MediaStream?>?
        ) {
            Log.d(TAG, "onAddTrack() called with args rtpReceiver:$rtpReceiver, mediaStreams: $mediaStreams")
        }

        override fun onDataChannel(dataChannel: DataChannel) {
            Log.d(TAG, "onDataChannel() called with  $dataChannel")
        }

        override fun onRemoveStream(mediaStream: MediaStream) {
            Log.d(TAG, "onRemoveStream() called with $mediaStream")
        }

        override fun onRenegotiationNeeded() {
        }
    }
// endregion
}
