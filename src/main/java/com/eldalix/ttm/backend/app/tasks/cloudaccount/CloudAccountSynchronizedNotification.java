/*
 * Bus event whose delivery makes CloudAccount notify its local listeners without contacting
 * devices.
 */
package com.eldalix.ttm.backend.app.tasks.cloudaccount;

import com.eldalix.ttm.backend.app.notifications.AbstractNotification;

public class CloudAccountSynchronizedNotification extends AbstractNotification {
}
