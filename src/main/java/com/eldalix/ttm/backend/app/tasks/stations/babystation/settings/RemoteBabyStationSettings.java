/*
 * Mirrors another device's baby station settings. It is seeded from a received DataRemoteSettings
 * message and updated later through the one-argument applySettings, which reuses the stored
 * device. Avatar changes made here are logged as an analytics event after the base class has
 * stored and sent them.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation.settings;

import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.database.model.DbAvatar;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

public class RemoteBabyStationSettings extends AbstractBabyStationSettings {

    public XmppDevice device;

    public RemoteBabyStationSettings(@Nonnull final PbComm.DataRemoteSettings remoteSettings, @Nonnull XmppDevice device)
    {
        // The device is assigned first, so the stored field is what the initial apply and every
        // later one-argument apply use.
        this.device = device;
        applySettings(remoteSettings, this.device);
    }

    public void applySettings(@Nonnull PbComm.DataRemoteSettings remoteSettings)
    {
        super.applySettings(remoteSettings, this.device);
    }

    @Override
    public void setAvatar(@Nullable DbAvatar avatar)
    {
        super.setAvatar(avatar);

        AnalyticsEventLogger.getInstance().inbound.logEvent("parent_change_avatar", null);
    }
}
