/*
 * Keeps a parent-station copy of the in-monitoring activity log. requestActivityLog loads the
 * whole session by RPC. After that, ActivityLogUpdateMessage events from the MonitorComm event bus
 * apply numbered incremental updates, and a gap in the numbering triggers a refresh instead.
 * Reloads and applied updates are reported to the listener. The instance registers on the event
 * bus in its constructor and stays registered until release().
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.google.j2objc.annotations.Weak;
import com.eldalix.ttm.backend.app.audio.AudioManager;
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.ActivityLogEventModelFactory;
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.ActivityLogInMonitoringSessionModel;
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.GeneralActivityLogEventModel;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcExeption;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class InMonitoringActivityLogFunctionality implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(InMonitoringActivityLogFunctionality.class, Level.INFO);

    static {
        AudioManager.getInstance();
    }

    @Weak
    public CommunicationProvider communicationProvider;
    @Weak
    public ParentStationStateProvider stateProvider;



    public String activityLogKey;
    public ActivityLogInMonitoringSessionModel sessionModel;
    /**
     * Number the next update message must carry. It is reset by each full reload and incremented
     * once per accepted update number.
     */
    public int nextUpdateNumber;


    public boolean sessionLoaded = false;
    public WeakMainThreadListener<Listener> listeners = new WeakMainThreadListener<>();
    /**
     * Target of the wrapper callback that forwards an error only while its own callback is still
     * the registered one.
     */
    public WeakMainThreadListener<ErrorCallback> errorCallbacks = new WeakMainThreadListener<>();

    public InMonitoringActivityLogFunctionality(CommunicationProvider communicationProvider, ParentStationStateProvider stateProviderProdiver) {
        {
            activityLogKey = communicationProvider.getJid().username + "_inMonitoringAl";
            this.communicationProvider = communicationProvider;
            this.stateProvider = stateProviderProdiver;
        }

        // Registration is what lets the @Subscribe method receive update messages; release() must
        // undo it.
        MonitorComm.getEventBus().register(this);
    }

    public final void requestActivityLog(ErrorCallback errorCallback, boolean explicitRequest) {

        AbstractRpcRequest request;
        // An explicit request starts the activity log; otherwise it only refreshes it, which is
        // how a missed update is recovered.
        if (explicitRequest) {
            request = new RpcRequests.StartActivityLogRpcRequest();
        } else {
            request = new RpcRequests.RefreshActivityLogRpcRequest();
        }

        request.setCallback(new IRpcRequestCallback() {
            @Override
            public void onResponse(AbstractRpcResponse resp) {
                // Both request types are expected to answer with an ActivitityLogRpcResponse; any
                // other type would throw ClassCastException here.
                RpcResponses.ActivitityLogRpcResponse response = (RpcResponses.ActivitityLogRpcResponse) resp;
                sessionModel = new ActivityLogInMonitoringSessionModel(response.getSession(), response.getInProgressEvent());

                // Listeners get the events newest first, through getEvents, together with the
                // in-progress event.
                listeners.dispatch((listener -> listener.didReloadEvents(getEvents(), sessionModel.event)), false);

                // A null error reports success to the caller.
                if (errorCallback != null) errorCallback.onError(null);
                // Numbering restarts from the server's value, so any later update carrying a
                // different number triggers another refresh.
                nextUpdateNumber = response.getNextUpdateNumber();
                sessionLoaded = true;
            }

            @Override
            public void onFailure(RpcExeption t) {
                if (errorCallback != null) errorCallback.onError(t);
            }
        });

        communicationProvider.sendRpc(request);
    }

    /**
     * Returns a reversed copy, so [e1, e2, e3] comes back as [e3, e2, e1] and callers can change
     * it without touching the model. Returns null before the first load.
     */
    public ArrayList<GeneralActivityLogEventModel> getEvents() {
        if (sessionModel != null) {
            ArrayList<GeneralActivityLogEventModel> events = new ArrayList<>(sessionModel.events);
            Collections.reverse(events);
            return events;
        } else {
            return null;
        }
    }

    @Subscribe
    public void processActivityLogUpdate(Messages.ActivityLogUpdateMessage message) {
        logger.info("Activity log update!");
        // Updates that arrive before the first load are ignored, because there is no session to
        // apply them to.
        if (sessionModel != null) {
            // Only the exact expected number is accepted. With nextUpdateNumber 7, a message
            // numbered 7 is processed and the counter becomes 8, while 6 or 9 triggers a refresh.
            if (message.getUpdateNumber() == nextUpdateNumber) {
                nextUpdateNumber++;

                GeneralActivityLogEventModel eventToCreate = ActivityLogEventModelFactory.create(message.getEventToCreate());
                GeneralActivityLogEventModel eventToUpdate = ActivityLogEventModelFactory.create(message.getEventToUpdate());

                // Only updates where both events are awake/sleeping types are applied. Other
                // updates still use up their number but change nothing.
                if (eventToCreate.type.isAwakeOrSleeping() && eventToUpdate.type.isAwakeOrSleeping()) {
                    Preconditions.checkState(eventToCreate.type.isAwakeOrSleeping() && eventToUpdate.type.isAwakeOrSleeping());
                    // The updated event must be the one currently in progress
                    Preconditions.checkState(eventToUpdate.id == sessionModel.event.id);
                    // The finished in-progress event moves into the history list, and the newly
                    // created event becomes the in-progress one.
                    sessionModel.events.add(eventToUpdate);
                    sessionModel.event = eventToCreate;
                    listeners.dispatch((listener -> listener.didProcessNewEvent(eventToCreate, eventToUpdate)), false);
                } else {
                    logger.warning("Unsupported/ignored AL event update (toCreate: " + eventToCreate + ", toUpdate: " + eventToUpdate);
                }
            } else {
                logger.warning("Activity log not up to date, refresh! (wants " + nextUpdateNumber + ", got " + message.getUpdateNumber());
                // Refreshes without a callback as a non-explicit request; the reload resets
                // nextUpdateNumber.
                requestActivityLog(null, false);
            }
        }
    }

    @Override
    public void release() {
        MonitorComm.getEventBus().unregister(this);
    }

    public interface Listener {

        @ObjectiveCName("activityLogDidReloadEvents:currentEvent:")
        void didReloadEvents(@Nonnull ArrayList<GeneralActivityLogEventModel> events, @Nonnull GeneralActivityLogEventModel currentEvent);

        @ObjectiveCName("activityLogDidProcessNewEvent:old:")
        void didProcessNewEvent(@Nonnull GeneralActivityLogEventModel newEvent, @Nonnull GeneralActivityLogEventModel oldEvent);
    }

}
