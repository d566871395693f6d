// Stands in for FirebaseRemoteConfig (com.google.firebase.remoteconfig; no Firebase here): a remote config with no
// parameters set, so every fetch succeeds and finds no keys.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Set;

public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(null);
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return new Task<>(null);
    }

    public Task<Boolean> activate() {
        return new Task<>(false);
    }

    public Set<String> getKeysByPrefix(String prefix) {
        return Collections.emptySet();
    }

    /** "" for a key that has no value, as Remote Config answers. */
    public String getString(String key) {
        return "";
    }
}
