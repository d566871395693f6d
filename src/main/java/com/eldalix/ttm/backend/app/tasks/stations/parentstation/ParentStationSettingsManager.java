/*
 * Stores parent-station notification settings as strings in the app's user defaults, under two
 * keys.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.common.base.MoreObjects;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.core.UserDefaults;
import com.eldalix.ttm.backend.database.model.DbUserDefaults;

public class ParentStationSettingsManager {

    private static final String USER_DEFAULTS_ENABLED_KEY = "audioNotificationEnabled";
    private static final String USER_DEFAULTS_TUNE_KEY = "audioNotificationTune";

    public final UserDefaults defaults;

    public ParentStationSettingsManager() {
        defaults = TTMonitorApp.getInstance().userDefaults;

        // Seeds a default only when the key is absent, so a stored choice survives every later
        // construction.
        if (!defaults.contains(USER_DEFAULTS_ENABLED_KEY)) {
            defaults.putValue(USER_DEFAULTS_ENABLED_KEY, Boolean.TRUE.toString(), false);
        }

        if (!defaults.contains(USER_DEFAULTS_TUNE_KEY)) {
            defaults.putValue(USER_DEFAULTS_TUNE_KEY, AudioNotificationTune.DEFAULT.key, false);
        }
    }

    public AudioNotificationTune getNotificationTune() {
        // Reads the stored string and lets AudioNotificationTune.fromKey turn it back into a tune.
        return AudioNotificationTune.fromKey(defaults.getOrCreate(USER_DEFAULTS_TUNE_KEY).get(DbUserDefaults.stringValue));
    }

    public void setNotificationTune(AudioNotificationTune tune) {
        defaults.putValue(USER_DEFAULTS_TUNE_KEY, tune.key, false);
    }

    public boolean isNotificationEnabled() {
        // A missing value falls back to "false". parseBoolean then accepts only "true" in any
        // case, so "TRUE" enables notifications while "yes" or "1" disables them.
        return Boolean.parseBoolean(MoreObjects.firstNonNull(defaults.getOrCreate(USER_DEFAULTS_ENABLED_KEY).get(DbUserDefaults.stringValue), "false"));
    }

}
