/*
 * Names the WebRTC data channels an item can use; toString returns the channel label rather than
 * the constant name.
 */
package com.eldalix.ttm.backend.comm.messages;

public enum ChannelName {
    COMM("CommChannel"),
    AUDIO("AudioDataChannel"),
    VIDEO("VideoDataChannel");

    public final String strChannelType;

    ChannelName(String strChannelType) {
        this.strChannelType = strChannelType;
    }

    @Override
    public String toString() {
        return strChannelType;
    }
}
