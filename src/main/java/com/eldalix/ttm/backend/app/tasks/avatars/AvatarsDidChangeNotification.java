/*
 * Posted on the event bus after an avatar is saved or deleted.
 */
package com.eldalix.ttm.backend.app.tasks.avatars;

import com.eldalix.ttm.backend.app.notifications.AbstractNotification;

public class AvatarsDidChangeNotification extends AbstractNotification {
}
