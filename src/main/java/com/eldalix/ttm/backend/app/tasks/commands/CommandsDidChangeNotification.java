/*
 * Event-bus message posted after the stored command list changes; players and managers subscribe
 * to it.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.eldalix.ttm.backend.app.notifications.AbstractNotification;

public class CommandsDidChangeNotification extends AbstractNotification {}
