/*
 * Polls a PeerConnection's stats and reschedules itself 5 seconds after each report set arrives.
 * handler and peerConnection must be set before the first run, since both are used without null
 * checks. Setting stopped[0] to true under the stopped lock ends the cycle at the next run, and
 * because the check and the stats request share that lock, a stop cannot slip in between them.
 */
package com.eldalix.android.babymonitor3g.communication.webrtc;

import android.os.Handler;

import org.webrtc.PeerConnection;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

public class WebRtcStats {
    public Handler handler;
    public final Runnable statsPoller;

    /**
     * A one-element array lets the anonymous runnable read a mutable flag, and the array also
     * serves as the lock.
     */
    final public Boolean[] stopped = {false};

    public PeerConnection peerConnection;


    {
        statsPoller = new Runnable() {
            @Override
            public void run() {
                synchronized (stopped) {
                    if (stopped[0]) return;
                    if (!peerConnection.getStats(
                            new StatsObserver() {
                                @Override
                                public void onComplete(StatsReport[] reports) {
                                    for (StatsReport report : reports) {
                                        // Reset for each report, so only values that come after
                                        // googActiveConnection=true in the same report count as
                                        // active.
                                        boolean activeConnection = false;
                                        for (StatsReport.Value val : report.values) {
                                            if (val.name.equals("googActiveConnection") && val.value.equals("true")) {
                                                activeConnection = true;
                                            }
                                            // values of the active connection are checked but not used
                                            if (activeConnection) {
                                                if (val.name.equals("googRtt")) {
                                                } else if (val.name.equals("bytesReceived")) {
                                                } else if (val.name.equals("bytesSent")) {
                                                } else if (val.name.equals("googleLocalCandidateType")) {
                                                } else if (val.name.equals("googleLocalCandidateType")) {
                                                }
                                            }
                                        }
                                    }

                                    // Reposting happens only from the completion callback, so a
                                    // request whose stats never complete ends the polling.
                                    handler.postDelayed(statsPoller, 5000);
                                }
                            },
                            null)) {
                        // A false return throws out of run, so no repost is scheduled.
                        throw new RuntimeException("getStats() return false!");
                    }
                }
            }
        };
    }

}
