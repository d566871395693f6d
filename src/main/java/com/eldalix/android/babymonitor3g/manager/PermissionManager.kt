/*
 * Requests camera and microphone permissions from a fragment through QuickPermissions-Kotlin, and
 * checks whether camera, microphone and notification-policy access are already granted. Each
 * request passes onGranted as the library callback. The rationale and permanently-denied cases go
 * to onDenied, whose Boolean is true only on the permanently-denied path. Where a dialog is
 * wanted, PermissionDialog is shown on the fragment's activity. Its positive action continues the
 * request or opens app settings, and its negative action cancels the request and reports the
 * denial. The check functions only read current state and never prompt.
 */
package com.eldalix.android.babymonitor3g.manager

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions
import com.eldalix.android.babymonitor3g.ui.dialogs.PermissionDialog

//Handling Permissions with QuickPermissions-Kotlin
object PermissionManager {

    /**
     * The rationale case always cancels quietly and reports onDenied(false). showsDialog affects
     * only the permanently-denied case. Because requireActivity is called inside the lambdas, the
     * fragment must still be attached when the library invokes them.
     */
    fun askForCameraPermission(
            fragment: Fragment,
            onGranted: () -> Unit,
            onDenied: (Boolean) -> Unit,
            showsDialog: Boolean
    ) {
        // Both handle flags are true, so the lambdas below decide what happens in the rationale
        // and permanently-denied cases.
        fragment.runWithPermissions(Manifest.permission.CAMERA,
                options = QuickPermissionsOptions(
                        handleRationale = true,
                        rationaleMethod = { request ->
                            request.cancel().also { onDenied(false) }
                        },
                        handlePermanentlyDenied = true,
                        permanentDeniedMethod = { request ->
                            fun cancel() = request.cancel().also { onDenied(true) }
                            if (showsDialog) {
                                // The local cancel function serves as the dialog's negative action
                                // and as the else branch. Either way the request is cancelled and
                                // onDenied(true) is reported exactly once.
                                PermissionDialog.showPermissionDialog(
                                        activity = fragment.requireActivity(),
                                        type = PermissionDialog.PermissionDialogType.CAMERA_DENIED,
                                        onPositive = { request.openAppSettings() },
                                        onNegative = ::cancel
                                )
                            } else {
                                cancel()
                            }
                        }
                ),
                callback = onGranted
        )
    }

    /**
     * Unlike the camera request, the permanently-denied case here always shows a dialog.
     * isForBabyStation picks that dialog's type and decides whether the rationale case shows a
     * dialog at all.
     */
    fun askForMicrophonePermission(
            fragment: Fragment,
            onGranted: () -> Unit,
            onDenied: (Boolean) -> Unit,
            isForBabyStation: Boolean
    ) {
        fragment.runWithPermissions(Manifest.permission.RECORD_AUDIO,
                options = QuickPermissionsOptions(
                        handleRationale = true,
                        rationaleMethod = { request ->
                            fun cancel() = request.cancel().also { onDenied(false) }
                            if (isForBabyStation) {
                                // The positive action calls proceed, so the request goes on to the
                                // system prompt again. The negative action cancels it and reports
                                // onDenied(false).
                                PermissionDialog.showPermissionDialog(
                                        fragment.requireActivity(),
                                        PermissionDialog.PermissionDialogType.MICROPHONE_RATIONALE_BS,
                                        { request.proceed() },
                                        ::cancel
                                )
                            } else {
                                // Callers that are not the baby station get no explanation; the
                                // request ends at once with onDenied(false).
                                cancel()
                            }
                        },
                        handlePermanentlyDenied = true,
                        permanentDeniedMethod = { request ->
                            val argContext = fragment.requireActivity()
                            val argType =
                                    if (isForBabyStation) PermissionDialog.PermissionDialogType.MICROPHONE_DENIED_BS
                                    else PermissionDialog.PermissionDialogType.MICROPHONE_DENIED
                            PermissionDialog.showPermissionDialog(
                                    argContext,
                                    argType,
                                    { request.openAppSettings() },
                                    { request.cancel().also { onDenied(true) } }
                            )
                        }
                ),
                callback = onGranted
        )
    }

    /**
     * This only reads the current grant state, so it is safe to call before deciding whether to
     * start a request.
     */
    fun hasMicrophonePermission(ctx: Context) =
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    fun hasCameraPermission(ctx: Context) =
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /**
     * isNotificationPolicyAccessGranted exists only from API 23 (M), so older devices always
     * report false without querying NotificationManager.
     */
    fun hasNotificationPolicyAccess(ctx: Context) =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).isNotificationPolicyAccessGranted
            } else false
}
