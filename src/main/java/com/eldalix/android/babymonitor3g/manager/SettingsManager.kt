/*
 * Opens the app's private preferences and records launch statistics every time a SettingsManager
 * is constructed; it also stores two subscription strings. Construction runs BasicStatistics. That
 * class stores the first installed version code, the last launch time and a launch counter, and on
 * install or upgrade it updates the last version code and the first-launch time. Every write uses
 * apply, so it is queued asynchronously and not committed before the constructor returns.
 */
package com.eldalix.android.babymonitor3g.manager

import android.content.Context
import android.content.pm.PackageManager
import com.eldalix.android.babymonitor3g.MyApp

class SettingsManager {
    /**
     * The name "<package>_preferences" opened with MODE_PRIVATE is the same file that
     * PreferenceManager uses for default shared preferences, so both see the same values.
     */
    val preferences = MyApp.getAppContext().getSharedPreferences("${MyApp.getAppContext().packageName}_preferences", Context.MODE_PRIVATE)

    init {
        // Each construction of SettingsManager counts as one launch in the statistics below.
        BasicStatistics()
    }

    fun setUnfinishedPurchaseId(purchaseId: String) {
        val editor = preferences.edit()
        editor.putString("subscription_unfinished_purchase_id", purchaseId)
        editor.apply()
    }

    fun setSubscriptionGracePeriod(gracePeriod: String) {
        val editor = preferences.edit()
        editor.putString("subscription_grace_period", gracePeriod)
        editor.apply()
    }

    inner class BasicStatistics {
        var currentVersionCode = 0

        init {
            // Zero means no version is stored yet. If readInstalledVersionCode also returns 0, the
            // key stays unset and is tried again on the next construction.
            if (preferences.getInt("basic_first_version_code", 0) == 0) {
                val editor = preferences.edit()
                editor.putInt("basic_first_version_code", readInstalledVersionCode())
                editor.apply()
            }

            run {
                val editor = preferences.edit()
                editor.putLong("basic_date_last_launch", System.currentTimeMillis())
                editor.apply()
            }


            run {
                // The counter is read, incremented and written back; for example, a stored 4
                // becomes 5.
                val count = preferences.getInt("basic_launch_count", 0) + 1
                val editor = preferences.edit()
                editor.putInt("basic_launch_count", count)
                editor.apply()
            }

            val lastVersionCode = preferences.getInt("basic_last_version_code", 0)
            currentVersionCode = readInstalledVersionCode()
            // Fresh install of version 12: last is 0, so the first-launch time is stored and last
            // becomes 12. Update to 13: only last changes, to 13. An equal or lower version writes
            // nothing here.
            if (currentVersionCode > lastVersionCode) {
                //app was installed or updated
                if (lastVersionCode == 0) {
                    val editor = preferences.edit()
                    editor.putLong("basic_date_first_launch", System.currentTimeMillis())
                    editor.apply()
                }

                val editor = preferences.edit()
                editor.putInt("basic_last_version_code", currentVersionCode)
                editor.apply()
            }
        }

        /**
         * Returns 0 when the package lookup throws NameNotFoundException, and init treats 0 as
         * unknown.
         */
        fun readInstalledVersionCode(): Int {
            var versionCode = 0
            try {
                val pInfo = MyApp.getAppContext().packageManager.getPackageInfo(MyApp.getAppContext().packageName, 0)
                        ?: throw NullPointerException()
                versionCode = pInfo.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
            }

            return versionCode
        }

    }

    companion object
}
