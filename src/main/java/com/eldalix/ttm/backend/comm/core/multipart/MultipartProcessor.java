/*
 * Reassembles split messages. A MultipartPuzzle is opened by part 0 of a message and records that
 * message's uuid and declared total. It appends each later part's bytes to an in-memory buffer
 * only when the part arrives in sequence.
 */
package com.eldalix.ttm.backend.comm.core.multipart;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.tasks.testparse.ParseCloudCodeTest;
import com.eldalix.ttm.backend.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import pb.PbComm;

/**
 * Assembles split up messages. Used by {@link RecievingManager}
 *
 */
public class MultipartProcessor {
    public static final Logger LOG = TMLog.getLogger(ParseCloudCodeTest.class, Level.INFO);

    public HashMap<String , MultipartPuzzle> puzzles = new HashMap<>();

    public static class MultipartPuzzle {
        public String uuid;
        public int totalParts;
        public int nextPart = 0;
        public ByteArrayOutputStream data;

        /**
         * Throws IllegalArgumentException unless the first part has index 0; that part's bytes
         * then become the start of the buffer.
         */
        public MultipartPuzzle (PbComm.MultiPart part) {
            this.data = new ByteArrayOutputStream();
            Preconditions.checkArgument(part.getPart() == 0, "Has to start with first part");
            this.uuid = part.getUuid();
            this.totalParts = part.getTotal();
            addPart(part);
        }

        public void addPart(PbComm.MultiPart part) {
            // Parts with another uuid, or with any index other than nextPart, are dropped without
            // error. After part 0, nextPart is 1, so a repeated part 0 or an early part 2 is
            // ignored, while part 1 is appended and moves nextPart to 2.
            if (part.getUuid().equals(uuid) && part.getPart() == nextPart) {
                try {
                    // The catch is needed because OutputStream.write(byte[]) declares IOException.
                    data.write(part.getData().toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                nextPart++;
            }
        }
    }

    public interface IMultipartSplitProcessor {
        void process(AbstractItem abstractItem);
    }

    public MultipartProcessor() {

    }
}
