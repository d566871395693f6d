/*
 * Groups what incoming data passes through: the session roster, read once when the manager is
 * built, an asynchronous event bus, and the multipart processor supplied by the caller.
 */
package com.eldalix.ttm.backend.comm.core;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.testparse.ParseCloudCodeTest;
import com.eldalix.ttm.backend.app.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.comm.core.multipart.MultipartProcessor;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.DefinedThreads;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the roster, an asynchronous event bus and the {@link MultipartProcessor} for incoming data.
 */
public class RecievingManager {
    public static final Logger LOG = TMLog.getLogger(ParseCloudCodeTest.class, Level.INFO);
    public final Roster roster = AppSession.getInstance().getRoster();
    public final MultipartProcessor multipartProcessor;


    /**
     * As an AsyncEventBus it delivers each posted event to subscribers on
     * DefinedThreads.backgroundExecutor rather than on the posting thread.
     */
    public EventBus eventBus = new AsyncEventBus(DefinedThreads.backgroundExecutor);

    public RecievingManager(MultipartProcessor multipartProcessor) {
        this.multipartProcessor = multipartProcessor;
    }
}
