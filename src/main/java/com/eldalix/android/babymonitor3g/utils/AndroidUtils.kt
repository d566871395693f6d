package com.eldalix.android.babymonitor3g.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import android.view.Window

/** Screen and package facts the views and the feedback mail ask for. */
object AndroidUtils {
    @JvmStatic
    fun dpToPx(dp: Float): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)

    @JvmStatic
    @JvmOverloads
    fun isTablet(resources: Resources = Resources.getSystem()): Boolean =
        resources.configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    @JvmOverloads
    fun isLandscape(resources: Resources = Resources.getSystem()): Boolean =
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    @JvmStatic
    fun isRtl(resources: Resources): Boolean = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    @JvmStatic
    fun hasNavigationBar(resources: Resources): Boolean {
        val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        return id > 0 && resources.getBoolean(id)
    }

    /** Phones show a pressed background on list rows; tablets show the selection instead. */
    @JvmStatic
    fun shouldShowSelectableBackground(): Boolean = !isTablet()

    @JvmStatic
    fun setScreenBrightness(window: Window?, brightness: Float) {
        window ?: return
        val params = window.attributes
        params.screenBrightness = brightness
        window.attributes = params
    }

    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    @JvmStatic
    fun getAppVersionName(context: Context): String = getVersionName(context)
}

fun Float.toDps(): Float = this * Resources.getSystem().displayMetrics.density

fun hideKeyboard(activity: android.app.Activity, view: View?) {
    (view ?: View(activity)).let {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        imm.hideSoftInputFromWindow(it.windowToken, 0)
    }
}
