/*
 * Forwards named analytics events, each with a parameter map, to a logger supplied by the
 * platform. The shared instance creates the class configured in PlatformClasses through its
 * no-argument constructor, and each log method builds its map and passes it to that object.
 */
package com.eldalix.ttm.backend.core.analytics;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AnalyticsEventLogger {

    public static class Event {
        public static final String PREMIUM_BANNER_CLICKED = "banner_clicked";
    }


    public static class Parameter {
        public static final String PREMIUM_BANNER = "premium_banner";
    }

    public static class ParamValues {
    }

    public interface PlatformInbound {
        @ObjectiveCName("logEventWithName:params:")
        void logEvent(@Nonnull String name, @Nullable HashMap<String, Object> params);
    }

    public volatile static AnalyticsEventLogger instance;


    public PlatformInbound inbound;

    /**
     * Double-checked locking: the volatile field lets other threads see only a fully constructed
     * instance, and the lock keeps two first callers from each creating one.
     */
    public static AnalyticsEventLogger getInstance() {
        if (instance == null) {
            synchronized (AnalyticsEventLogger.class) {
                if (instance == null) {
                    instance = new AnalyticsEventLogger();
                }
            }
        }
        return instance;
    }

    public AnalyticsEventLogger() {
        PlatformClasses platform = PlatformClasses.getInstance();
        try {
            // Any failure to instantiate, including a null configured class, surfaces as a
            // RuntimeException, so getInstance throws and leaves instance null.
            this.inbound = platform.analyticsLoggerPlatformClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    @ObjectiveCName("logPremiumBannerClickedWithBanner:")
    public void logPremiumBannerClicked(@Nonnull String banner) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(Parameter.PREMIUM_BANNER, banner);
        this.inbound.logEvent(Event.PREMIUM_BANNER_CLICKED, params);
    }

    /**
     * Sends "command_created" with the number of commands there are now.
     */
    public void reportCommandCreated(int commandsCount) {
        HashMap<String, Object> params = new HashMap<>();
        // The int is boxed, so for example 3 goes out as commands_count = 3 under command_created.
        params.put("commands_count", commandsCount);
        this.inbound.logEvent("command_created", params);
    }
}
