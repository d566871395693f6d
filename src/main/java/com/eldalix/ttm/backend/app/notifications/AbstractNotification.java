/*
 * Empty notification base class with no fields or methods.
 */
package com.eldalix.ttm.backend.app.notifications;

public class AbstractNotification {
}
