/*
 * Base for plain messages: subclasses fill pbMessageBuilder in buildMessage, and asEnvelope wraps
 * the result in the item's envelope builder.
 */
package com.eldalix.ttm.backend.comm.messages;

import com.google.common.base.Preconditions;
import com.google.protobuf.MessageLite;

import pb.PbComm;

public abstract class AbstractMessage<T extends MessageLite> extends AbstractItem<T> {

    public PbComm.Message.Builder pbMessageBuilder = PbComm.Message.newBuilder();
    /**
     * asEnvelope does not write this field; it is set only through setPbMessage.
     */
    public PbComm.Message pbMessage;

    public AbstractMessage(T pbData) {
        super(pbData);
    }

    public AbstractMessage() {
    }


    /**
     * Must set one of the message cases on pbMessageBuilder, otherwise asEnvelope fails its state
     * check with IllegalStateException.
     */
    public abstract void buildMessage();

    /**
     * Converter to Envelope from current object
     * @return Envelope object
     */
    @Override
    public PbComm.Envelope asEnvelope() {

        //Build Message!
        this.buildMessage();

        //Check if is set pbMessageBuilder!
        Preconditions.checkState(this.pbMessageBuilder.build().getMessageCase() != PbComm.Message.MessageCase.MESSAGE_NOT_SET, "Message content is not set in Messages class!");

        // The check above built a separate copy only to read its case; the builder itself is what
        // goes into the envelope.
        pbEnvelopeBuilder.setMessage(pbMessageBuilder);

        return pbEnvelopeBuilder.build();
    }

    public PbComm.Message getPbMessage() {
        return pbMessage;
    }

    public void setPbMessage(PbComm.Message pbMessage) {
        this.pbMessage = pbMessage;
    }
}
