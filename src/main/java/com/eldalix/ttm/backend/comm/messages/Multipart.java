/*
 * Wraps an already built MultiPart protobuf as a sendable item. Unlike the other item types it has
 * no build step, and asEnvelope puts pbData directly into the envelope.
 */
package com.eldalix.ttm.backend.comm.messages;

import pb.PbComm;

public class Multipart {

    public static class MultiPartMessage extends AbstractItem<PbComm.MultiPart> {

        public MultiPartMessage(PbComm.MultiPart pbData) {
            super(pbData);
        }

        @Override
        public PbComm.Envelope asEnvelope() {
            pbEnvelopeBuilder.setMultiPart(pbData);
            return pbEnvelopeBuilder.build();
        }
    }
}
