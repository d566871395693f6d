// Stands in for QuickPermissions-Kotlin's headless fragment (com.livinglifetechway.quickpermissions_kotlin, not served):
// asks through the Android permission API and routes the answer to the callback or the options' methods.
package com.livinglifetechway.quickpermissions_kotlin.util

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

class PermissionCheckerFragment : Fragment() {
    internal var permissions: Array<String> = emptyArray()
    internal var options = QuickPermissionsOptions()
    internal var onGranted: (() -> Unit)? = null

    internal fun request() {
        @Suppress("DEPRECATION")
        requestPermissions(permissions, REQUEST_CODE)
    }

    internal fun clean() {
        onGranted = null
        if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE || permissions.isEmpty()) return
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        val request = QuickPermissionsRequest(this, permissions)
        when {
            denied.isEmpty() -> onGranted?.invoke().also { clean() }
            denied.any { shouldShowRequestPermissionRationale(it) } ->
                options.rationaleMethod?.takeIf { options.handleRationale }?.invoke(request) ?: clean()
            else -> options.permanentDeniedMethod?.takeIf { options.handlePermanentlyDenied }?.invoke(request) ?: clean()
        }
    }

    companion object {
        internal const val TAG = "QuickPermissionsKotlin"
        private const val REQUEST_CODE = 199
    }
}
