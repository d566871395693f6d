/*
 * Called by XmppConnection.setState each time the state becomes CONNECTED.
 */
package com.eldalix.ttm.backend.app.tasks.applifestyle;

public interface XmppConnectionSuccessListener {

    void onSuccess();
}
