package com.eldalix.android.babymonitor3g.extensions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.annotation.RawRes
import com.eldalix.android.tappytapsappdialogs.market.GooglePlay
import java.io.File

/** Copies a raw resource to the file at path, making its folder (the alert sounds the backend plays from files). */
fun Context.copyRawResource(@RawRes resId: Int, path: String) {
    val file = File(path)
    file.parentFile?.mkdirs()
    resources.openRawResource(resId).use { input -> file.outputStream().use { input.copyTo(it) } }
}

/** Opens the app's page in the store; a device with no store app does nothing. */
fun openAppStore(context: Context) {
    val intent = Intent(Intent.ACTION_VIEW, GooglePlay().getMarketUri(context)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
    }
}
