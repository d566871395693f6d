/*
 * The XMPP plugin is marked multicast and has no remote JID. It is labelled defaultXmpp and takes
 * its inbound object from PlatformClasses.
 */
package com.eldalix.ttm.backend.comm.communicationhub;

import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.TransportMethod;

import javax.annotation.Nonnull;

public class XmppCommunicationPlugin extends CommunicationPlugin {
    public XmppCommunicationPlugin() {
        super(TransportMethod.XMPP, true, null, "defaultXmpp", PlatformClasses.getInstance().communicationPluginInbound);
        AppSession.getInstance().getRoster();
    }

    /**
     * Returns true for every JID, so this plugin accepts any address.
     */
    @Override
    public boolean accepts(@Nonnull Jid jid) {
        return true;
    }
}
