/*
 * Three notification tunes, each with a string key, whose start and end sound file paths come from
 * a platform-supplied FileNameProvider. Each constant creates its own provider instance when the
 * enum is initialized. The path getters pass the constant itself to that provider.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;

import javax.annotation.Nonnull;

public enum AudioNotificationTune {

    DEFAULT("default"),
    DISCREET("discreet"),
    MELODIC("melodic");

    public String key;
    public FileNameProvider fileNameProvider;

    AudioNotificationTune(String key) {
        this.key = key;
        PlatformClasses platformClasses = PlatformClasses.getInstance();
        try {
            // The provider is created reflectively from the class held by PlatformClasses, and any
            // failure becomes a RuntimeException. PlatformClasses must therefore supply a usable
            // class before this enum is first touched.
            this.fileNameProvider = platformClasses.fileNameProviderClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    /**
     * Any unknown key maps to DEFAULT, so "loud" gives DEFAULT. A null key throws
     * NullPointerException because equals is called on it.
     */
    public static AudioNotificationTune fromKey(String key) {
        if (key.equals(DISCREET.key)) {
            return DISCREET;
        } else if (key.equals(MELODIC.key)) {
            return MELODIC;
        } else {
            return DEFAULT;
        }
    }

    public String getStartFilePath() {
        return fileNameProvider.getStartFilePath(this);
    }

    public String getEndFilePath() {
        return fileNameProvider.getEndFilePath(this);
    }

    public interface FileNameProvider {

        @Nonnull
        @ObjectiveCName("getStartFilePathForTune:")
        String getStartFilePath(@Nonnull AudioNotificationTune audioNotificationTune);

        @Nonnull
        @ObjectiveCName("getEndFilePathForTune:")
        String getEndFilePath(@Nonnull AudioNotificationTune audioNotificationTune);

    }

}
