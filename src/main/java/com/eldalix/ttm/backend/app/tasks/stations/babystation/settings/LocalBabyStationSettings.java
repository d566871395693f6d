/*
 * Persists the baby station's own settings in UserDefaults under two keys and reloads them on
 * construction. Both overridden setters write the store before calling super, so listeners fire
 * only after the value is saved. When the sensitivity key is missing, VERY_HIGH is used and
 * stored. When the avatar key is missing, the first stored avatar is used; with none, the id stays
 * null.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation.settings;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.types.MicSensitivityLevel;
import com.eldalix.ttm.backend.core.UserDefaults;
import com.eldalix.ttm.backend.database.model.DbAvatar;
import com.eldalix.ttm.backend.database.model.DbUserDefaults;

import javax.annotation.Nullable;

public class LocalBabyStationSettings extends AbstractBabyStationSettings {

    public UserDefaults userDefaults;

    public LocalBabyStationSettings()
    {
        // Must be assigned before any setter below, because the overridden setters write through
        // it.
        userDefaults = TTMonitorApp.getInstance().userDefaults;

        if (!userDefaults.contains("bs_mic_sensitivity")) {
            setMicSensitivity(MicSensitivityLevel.VERY_HIGH.value);
        }
        else {
            // The value is stored as decimal text by setMicSensitivity and parsed back here.
            int micSensitivity = Ints.tryParse(Strings.nullToEmpty(userDefaults.getOrCreate("bs_mic_sensitivity").get(DbUserDefaults.stringValue)));
            setMicSensitivity(micSensitivity);
        }

        if (userDefaults.contains("bs_avatar_id")) {
            setAvatarId(userDefaults.getOrCreate("bs_avatar_id").get(DbUserDefaults.stringValue));
        }
        else {
            final DbAvatar avatar = avatarsDao.findFirst();
            if (avatar != null) {
                setAvatarId(avatar.getServerId());
            }
        }
    }

    @Override
    public void setMicSensitivity(int micSensitivity)
    {
        userDefaults.putValue("bs_mic_sensitivity", Integer.toString(micSensitivity), false);
        super.setMicSensitivity(micSensitivity);
    }

    @Override
    public void setAvatarId(@Nullable String avatarId)
    {
        if (avatarId != null) {
            userDefaults.putValue("bs_avatar_id", avatarId, true);
        }
        else {
            // Clearing the key makes the next construction fall back to the first stored avatar.
            userDefaults.remove("bs_avatar_id");
        }
        super.setAvatarId(avatarId);
    }
}
