/*
 * Holds a baby station's avatar id and microphone sensitivity, tells registered listeners about
 * each change, and converts the pair to and from the protobuf DataRemoteSettings message. The int
 * and id setters only store the value and notify listeners. The enum setter and setAvatar also
 * build a new message and pass it to sendProvider when one is set. The public mutators all route
 * through the two overridable setters, so a subclass that overrides them, for example to persist
 * values, covers every path. Each instance registers on the MonitorComm event bus, so avatar
 * notifications reach listeners as onSettingsChanged.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation.settings;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.app.dao.AvatarsDao;
import com.eldalix.ttm.backend.app.tasks.avatars.AvatarsDidChangeNotification;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.app.types.MicSensitivityLevel;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.database.model.DbAvatar;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

public abstract class AbstractBabyStationSettings implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(AbstractBabyStationSettings.class, Level.INFO);

    /**
     * Listeners added here receive both callbacks; addListener primes each one with the current
     * state.
     */
    public MulticastListener<BabyStationSettingsListener> listeners = new MulticastListener<>();
    public AvatarsDao avatarsDao = new AvatarsDao();

    public String avatarId;
    public int micSensitivity;
    /**
     * Left null, changes stay local and no message is built for sending.
     */
    public BabyStationSettingsSendProvider sendProvider;

    public AbstractBabyStationSettings()
    {
        // Registering in the base constructor means every subclass instance receives bus events
        // from the moment it is constructed.
        MonitorComm.getEventBus().register(this);
    }

    /**
     * Watch for avatars changes and notify all listeners
     */
    @Subscribe
    private void handleAvatarsDidChangeNotification(AvatarsDidChangeNotification n)
    {
        // The stored avatarId is not touched; listeners are expected to re-read getAvatar, which
        // may now resolve to a different record.
        listeners.forEachListener(BabyStationSettingsListener::onSettingsChanged);
    }

    public void setMicSensitivity(@Nonnull MicSensitivityLevel microphoneSensitivityLevel)
    {
        final int input = microphoneSensitivityLevel.value;
        // Goes through the overridable int setter so that subclass persistence and listener
        // notification both happen before sending.
        setMicSensitivity(input);

        if (sendProvider != null) {
            // Built after the store so the outgoing message already carries the new sensitivity.
            sendProvider.sendSettings(buildRemoteSettings());
        }

        AnalyticsEventLogger.getInstance().inbound.logEvent("parent_mic_sensitivity", null);
    }

    public PbComm.DataRemoteSettings buildRemoteSettings()
    {
        final PbComm.DataRemoteSettings.Builder remoteSettingsBuilder = PbComm.DataRemoteSettings.newBuilder();
        // The stored int must be a number defined in PbComm.MicSensitivity, because forNumber
        // yields null for unknown numbers.
        final PbComm.MicSensitivity micSensitivity = PbComm.MicSensitivity.forNumber(this.micSensitivity);
        remoteSettingsBuilder.setMicSensitivity(micSensitivity);

        // With no avatar id the message simply has no avatar field set.
        if (avatarId != null) {
            final PbComm.Avatar.Builder avatarBuilder = PbComm.Avatar.newBuilder();
            avatarBuilder.setObjectId(avatarId);
            final PbComm.Avatar avatar = avatarBuilder.build();
            remoteSettingsBuilder.setAvatar(avatar);
        }

        return remoteSettingsBuilder.build();
    }

    @Nullable
    public DbAvatar getAvatar()
    {
        if (avatarId != null) {
            DbAvatar avatar = avatarsDao.findByObjectId(avatarId);

            // Fall back to the first stored avatar when this one is missing or deleted
            if (avatar == null || avatar.get(DbAvatar.deleted)) {
                // findFirst can itself return null when no avatars are stored, so callers must
                // handle a null result either way.
                avatar = avatarsDao.findFirst();
            }
            return avatar;
        }

        return null;
    }
    @Nonnull
    public MicSensitivityLevel getMicSensitivity()
    {
        return MicSensitivityLevel.fromValue(micSensitivity);
    }

    public void applySettings(@Nonnull final PbComm.DataRemoteSettings remoteSettings, @Nonnull final XmppDevice device)
    {
        // Only a device reported as the current user's own adopts the avatar; the sensitivity is
        // applied from every device.
        if (device.isMyDevice()) {
            setAvatarId(remoteSettings.getAvatar().getObjectId());
        }
        setMicSensitivity(remoteSettings.getMicSensitivity().getNumber());
    }

    public void setAvatarId(@Nullable String avatarId)
    {
        this.avatarId = avatarId;
        listeners.forEachListener(BabyStationSettingsListener::onSettingsChanged);
    }

    public void setMicSensitivity(int micSensitivity)
    {
        this.micSensitivity = micSensitivity;
        // Each listener receives the enum level mapped back from the stored int by
        // notifyMicSensitivity.
        listeners.forEachListener(this::notifyMicSensitivity);
    }

    public void removeListener(@Nonnull BabyStationSettingsListener listener)
    {
        logger.info("Remove listener: " + listener);
        listeners.removeListener(listener);
    }

    public void setAvatar(@Nullable DbAvatar avatar)
    {
        // The server id is what gets stored, sent as the avatar object id, and later looked up by
        // getAvatar.
        setAvatarId(avatar != null ? avatar.getServerId() : null);

        if (sendProvider != null) {
            sendProvider.sendSettings(buildRemoteSettings());
        }
    }

    public void notifyMicSensitivity(BabyStationSettingsListener listener)
    {
        listener.onMicSensitivityChanged(getMicSensitivity());
    }

    public void addListener(@Nonnull BabyStationSettingsListener listener)
    {
        logger.info("Add listener: " + listener);
        listeners.addListener(listener);

        // The new listener is called straight away, so it needs no separate initial read of the
        // settings.
        listener.onSettingsChanged();
        listener.onMicSensitivityChanged(getMicSensitivity());
    }
}
