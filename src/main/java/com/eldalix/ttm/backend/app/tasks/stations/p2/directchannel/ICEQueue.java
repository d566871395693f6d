/*
 * Batches ICE candidates before sending them. WebRtcDirectChannel fills the candidates list under
 * the list's lock and schedules debounceTask with a delay of 200 for each candidate. The task then
 * copies everything queued, clears the list and hands the copy to sendAction outside the lock.
 */
package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

import com.eldalix.ttm.backend.app.utils.PosponedTask;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ICEQueue implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(ICEQueue.class, Level.INFO);

    public static class ICECandidate {
        public final String sdp;
        public final int sdpMLineIndex;
        public final String sdpMid;

        public ICECandidate(String sdp, int sdpMLineIndex, String sdpMid) {
            this.sdp = sdp;
            this.sdpMLineIndex = sdpMLineIndex;
            this.sdpMid = sdpMid;
        }
    }

    public interface SendCandidatesAction {
        void sendCandidates(List<ICECandidate> candidates);
    }

    /**
     * Shared with the channel. Every access in the code here holds this list's monitor.
     */
    public final ArrayList<ICECandidate> candidates = new ArrayList<>();
    public PosponedTask debounceTask;
    public SendCandidatesAction sendAction;

    public ICEQueue(SendCandidatesAction sendAction) {
        // Created with no task; the task is assigned just below.
        this.debounceTask = new PosponedTask(null, 200);
        this.sendAction = sendAction;
        this.debounceTask.task = () -> {
            List<ICECandidate> frozenList;

            synchronized(candidates) {
                logger.fine("Unsend candidates: " + this.candidates.size());
                // The sent batch is a copy, so clearing the queue and later additions leave it
                // untouched. New candidates go into the next batch.
                frozenList = Collections.unmodifiableList((ArrayList<ICECandidate>)this.candidates.clone());
                logger.fine("Frozen list 1: " + frozenList.size());
                this.candidates.clear();
            }

            // The queue is already cleared at this point, so with no sendAction the batch is
            // dropped.
            if(this.sendAction != null) {
                // Fire callback.
                logger.fine("Frozen list 2: " + frozenList.size());
                this.sendAction.sendCandidates(frozenList);
            }
        };
    }

}
