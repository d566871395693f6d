/*
 * Edits parent-station settings: tune reads and writes go straight to a settings manager, and each
 * editor also owns its own Ogg player.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.app.audio.AudioManager;
import com.eldalix.ttm.backend.app.audio.OggPlayer;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class ParentStationSettingsEditor implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(ParentStationSettingsEditor.class, Level.INFO);

    /**
     * Built during field initialisation, so default settings are seeded before the constructor
     * body runs.
     */
    public final ParentStationSettingsManager settingsManager = new ParentStationSettingsManager();
    public final OggPlayer player;

    static {
        AudioManager.getInstance();
    }

    public ParentStationSettingsEditor() {
        player = new OggPlayer();
    }

    @Nonnull
    public AudioNotificationTune getNotificationTune() {
        return settingsManager.getNotificationTune();
    }

    public void setNotificationTune(@Nonnull AudioNotificationTune tune) {
        settingsManager.setNotificationTune(tune);
    }

}
