/*
 * Adapts Firebase Remote Config to the backend's RemoteConfigProvider interface. The constructor
 * sets a 900-second minimum fetch interval, and fetchConfig stores the callback, fetches with the
 * same 900-second window and activates the fetched values on success. Every key is then delivered
 * with its string value in a HashMap. A failed fetch never calls the callback.
 */
package com.eldalix.android.babymonitor3g.core.purchases

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.eldalix.ttm.backend.app.helpers.GetRemoteConfigCallback
import com.eldalix.ttm.backend.app.helpers.RemoteConfigProvider
import java.util.HashMap

class FireBaseRemoteConfigProvider : RemoteConfigProvider {

    private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    /**
     * Replaced on every fetchConfig call and read only when activation completes, so results
     * always go to the most recently given callback.
     */
    private var callback: GetRemoteConfigCallback? = null

    init {
        val cacheExpiration: Long = 900 // 15 mins in seconds.

        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(cacheExpiration)
                .build()
        // Applied asynchronously; the constructor does not wait for it to finish.
        remoteConfig.setConfigSettingsAsync(configSettings)
    }

    override fun fetchConfig(callback: GetRemoteConfigCallback) {
        this.callback = callback

        val cacheExpiration: Long = 900 // 15 mins in seconds.
        // Values newer than 900 seconds can be served from cache; the callback runs once
        // activation completes, whether or not activation succeeded, and gets each key mapped to
        // remoteConfig.getString for that key.
        remoteConfig
                .fetch(cacheExpiration)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // After config data is successfully fetched, it must be activated before newly fetched
                        // values are returned.
                        remoteConfig.activate().addOnCompleteListener { _ ->
                        this@FireBaseRemoteConfigProvider.callback?.onRemoteConfig(
                            remoteConfig
                                .getKeysByPrefix("")
                                .associateWithTo(HashMap()) { remoteConfig.getString(it) }
                        )
                        }
                    }
                }
    }
}
