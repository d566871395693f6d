/*
 * Bridge whose Subscribe-annotated method receives AbstractMessage events once an instance is
 * registered on a Guava EventBus.
 */
package com.eldalix.ttm.backend.comm.core.bridges;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.comm.messages.AbstractMessage;

public class MessageBridge {
    public interface IMessageBridge {

    }
    @Subscribe
    public void messageRecieved(AbstractMessage abstractMessage ) {
        throw null;
    }
}
