/*
 * Supplies a fixed list of three ICE server entries for the WebRTC platform layer: a TURN server
 * reached over TCP and over UDP, both with username and password, then a STUN server.
 */
package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class DefaultWebRtcConfiguration implements WebRtcConfiguration {

    @Override
    public List<StunConfiguration> getStunConfigurations() {
        // A new immutable list is built on each call, and the entries keep this order.
        return ImmutableList.<StunConfiguration>builder()
                .add(new StunConfiguration(ImmutableList.of("turn:turn.example?transport=tcp"), "TURN_USERNAME", "TURN_PASSWORD"))
                .add(new StunConfiguration(ImmutableList.of("turn:turn.example?transport=udp"), "TURN_USERNAME", "TURN_PASSWORD"))
                .add(new StunConfiguration(ImmutableList.of("stun:stun.l.google.com:19302"), "", ""))
                .build();
    }
}
