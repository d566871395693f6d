// Stands in for QuickPermissions-Kotlin's runWithPermissions (com.livinglifetechway.quickpermissions_kotlin, not served).
package com.livinglifetechway.quickpermissions_kotlin

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.livinglifetechway.quickpermissions_kotlin.util.PermissionCheckerFragment
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions

/** Runs [callback] at once if every permission is granted; otherwise asks for them and runs it once they are. */
fun Fragment.runWithPermissions(
    vararg permissions: String,
    options: QuickPermissionsOptions = QuickPermissionsOptions(),
    callback: () -> Unit
) {
    val context = requireContext()
    if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
        callback()
        return
    }
    val checker = childFragmentManager.findFragmentByTag(PermissionCheckerFragment.TAG) as? PermissionCheckerFragment
        ?: PermissionCheckerFragment().also { childFragmentManager.beginTransaction().add(it, PermissionCheckerFragment.TAG).commitNow() }
    checker.permissions = arrayOf(*permissions)
    checker.options = options
    checker.onGranted = callback
    checker.request()
}
