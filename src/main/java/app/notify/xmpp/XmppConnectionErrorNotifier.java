/*
 * Reports an XMPP connection error, fixed at construction, to a connection state listener through
 * onConnectionError, written as a MulticastListener callback.
 */
package app.notify.xmpp;

import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnection;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnectionStateListener;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

public final class XmppConnectionErrorNotifier implements MulticastListener.MulticastListenerCallback {
    private final XmppConnection.XmppConnectionError error;

    public XmppConnectionErrorNotifier(XmppConnection.XmppConnectionError xmppConnectionError) {
        this.error = xmppConnectionError;
    }

    @Override
    public final void invoke(Object object) {
        // The stored error goes unchanged to whatever listener object invoke receives; a listener
        // that is not an XmppConnectionStateListener makes the cast throw ClassCastException.
        XmppConnection.XmppConnectionError xmppConnectionError = this.error;
        ((XmppConnectionStateListener)object).onConnectionError(xmppConnectionError);
    }
}
