/*
 * Enumerates the cloud-account items that can be synchronized. Each item is tied to three things:
 * the string sent to the cloud functions, its protobuf value for peer sync messages, and the
 * notification posted once its sync is confirmed.
 */
package com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization;

import com.eldalix.ttm.backend.app.notifications.AbstractNotification;
import com.eldalix.ttm.backend.app.tasks.avatars.AvatarsDidChangeNotification;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountSynchronizedNotification;
import com.eldalix.ttm.backend.app.tasks.commands.CommandsDidChangeNotification;

import pb.PbComm;

public enum CloudAccountSyncItem {

    CLOUD_ACCOUNT(   "cloudAccount",    PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.CLOUD_ACCOUNT,      new CloudAccountSynchronizedNotification()),
    AVATARS(         "avatars",         PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.AVATARS,            new AvatarsDidChangeNotification()),
    COMMANDS(        "commands",        PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.COMMANDS,           new CommandsDidChangeNotification());

    /**
     * Sent as the item parameter of the confirmItemSync cloud function.
     */
    public String serverValue;
    /**
     * Matched against inbound sync messages to find the item; the protobuf ALL value has no
     * constant here.
     */
    public PbComm.CloudAccountSyncMessage.CloudAccountSyncItem pbValue;
    /**
     * Created once per constant, so every confirmed sync of an item posts this same object.
     */
    public AbstractNotification updateNotification;

    CloudAccountSyncItem(String serverValue, PbComm.CloudAccountSyncMessage.CloudAccountSyncItem pbValue, AbstractNotification updateNotification) {
        this.serverValue = serverValue;
        this.pbValue = pbValue;
        this.updateNotification = updateNotification;
    }
}
