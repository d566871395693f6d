/*
 * Decodes a packet made of length-prefixed encoded frames into one PCM array, reusing a single
 * scratch buffer the size of one decoder frame across calls.
 */
package com.eldalix.ttm.backend.app.audio;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Decodes multiple encoded frames, using only one shared buffer
 */
public class AudioOutputDecoder implements ManualRelease {
    public interface Decoder {
        @ObjectiveCName("decode:outputBuffer:")
        int decode(byte[] intData, short[] outputFrame);
        int getFrameSize();
    }


    public Decoder decoder;
    public short[] outputBuffer;


    public AudioOutputDecoder(Decoder decoder) {
        this.decoder = decoder;
        this.outputBuffer = new short[decoder.getFrameSize()];
    }

    /**
     * The input is a repeat of a 4-byte big-endian length followed by that many bytes. For
     * example, 00 00 00 03 with three bytes, then 00 00 00 02 with two bytes, gives two frames
     * decoded in order. The method returns the total number of samples written into outputFrame.
     */
    synchronized public int decode(byte[] intData, short[] outputFrame) {
        Preconditions.checkState(this.decoder != null, "Decoded is not set!");

        // extract frames from Intdata
        ByteBuffer appended = ByteBuffer.wrap(intData);
        appended.order(ByteOrder.BIG_ENDIAN);
        // This local wraps the caller's array and hides the field of the same name;
        // this.outputBuffer stays the scratch space for one frame.
        ShortBuffer outputBuffer = ShortBuffer.wrap(outputFrame);
        outputBuffer.clear();

        while (appended.hasRemaining()) {
            // Fewer than four bytes left at this point also throws BufferUnderflowException, from
            // getInt.
            int frameLength = appended.getInt();
            if (frameLength < 0 || frameLength > appended.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] current = new byte[frameLength];
            appended.get(current);

            int decoded = this.decoder.decode(current, this.outputBuffer);
            // outputFrame must hold every decoded sample, or put throws BufferOverflowException.
            outputBuffer.put(this.outputBuffer, 0, decoded);
        }

        return outputBuffer.position();
    }

}
