// Stands in for QuickPermissions-Kotlin's options and request (com.livinglifetechway.quickpermissions_kotlin, not served).
package com.livinglifetechway.quickpermissions_kotlin.util

import android.content.Intent
import android.net.Uri
import android.provider.Settings

class QuickPermissionsOptions(
    var handleRationale: Boolean = true,
    var handlePermanentlyDenied: Boolean = true,
    var rationaleMethod: ((QuickPermissionsRequest) -> Unit)? = null,
    var permanentDeniedMethod: ((QuickPermissionsRequest) -> Unit)? = null
)

/** A denied request handed to the options' methods: ask again, give up, or open the app's settings. */
class QuickPermissionsRequest internal constructor(
    private val fragment: PermissionCheckerFragment,
    val permissions: Array<String>
) {
    fun proceed() = fragment.request()

    fun cancel() = fragment.clean()

    fun openAppSettings() {
        val context = fragment.requireContext()
        fragment.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
        fragment.clean()
    }
}
