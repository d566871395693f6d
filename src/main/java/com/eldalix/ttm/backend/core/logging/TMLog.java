/*
 * Builds loggers keyed by class name that write both to a formatted output handler and to a
 * crash-report handler. The output handler comes from handlerClass when it is set and can be
 * instantiated, and falls back to a ConsoleHandler otherwise.
 */
package com.eldalix.ttm.backend.core.logging;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TMLog {
    public static Class<? extends Handler> handlerClass;

    public static Logger getLogger(final Class clazz, final Level level) {

        final Logger logger = Logger.getLogger(clazz.getName());
        // Logger.getLogger returns one logger per name, so handlers are attached only on the first
        // request; later calls just reset the level.
        if (logger.getHandlers().length == 0) {
            Handler handler = null;
            if (handlerClass != null) {
                try {
                    handler = handlerClass.newInstance();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }

            if (handler == null) {
                handler = new ConsoleHandler();
            }

            final Handler crashlyticsHandler = new CrashlyticsHandler();
            crashlyticsHandler.setLevel(Level.ALL);

            // Both handlers accept every level, so the logger's own level alone decides what is
            // published.
            handler.setLevel(Level.ALL);

            handler.setFormatter(new NiceLogFormatter());

            logger.addHandler(handler);
            logger.addHandler(crashlyticsHandler);
        }

        logger.setLevel(level);
        // This keeps records from also reaching the parent loggers' handlers.
        logger.setUseParentHandlers(false);
        return logger;
    }
}
