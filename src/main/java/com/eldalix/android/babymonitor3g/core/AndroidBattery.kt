/*
 * Turns Android battery intents into backend battery status events. Each ACTION_BATTERY_CHANGED
 * intent, whether read once in setPlatformOutbound or delivered to onReceive, is reduced to a
 * whole percentage and a charging state. The outbound hears about it only when either value
 * differs from the last report. When level or scale is missing, the sticky intent is read again
 * two seconds later through the companion's refresh.
 */
package com.eldalix.android.babymonitor3g.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Handler
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryPlatformInbound
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryPlatformOutbound
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryStatus
import pb.PbComm

class AndroidBattery: BroadcastReceiver(), BatteryPlatformInbound {

    private var outbound: BatteryPlatformOutbound? = null
    /**
     * The last status sent; it stays null until the first report, so the first complete intent
     * always reaches the outbound.
     */
    private var lastStatus: BatteryStatus? = null

    override fun onReceive(context: Context, intent: Intent) {
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        var status: PbComm.BatteryStatus.BatteryState = PbComm.BatteryStatus.BatteryState.DISCHARGING
        // -1 marks a missing extra, which falls through to UNKNOWN along with any unlisted status.
        val batteryStatus: Int = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        when (batteryStatus) {
            BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_STATUS_FULL -> status = PbComm.BatteryStatus.BatteryState.DISCHARGING
            BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_STATUS_NOT_CHARGING -> status = PbComm.BatteryStatus.BatteryState.CHARGING
            else -> status = PbComm.BatteryStatus.BatteryState.UNKNOWN
        }

        val level: Int = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale: Int = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // A missing level or scale sends no report; the intent is re-read after 2000 ms, and this
        // repeats for as long as the values stay missing.
        if (level == -1 || scale == -1) {
            // Handler() binds to the calling thread's looper, so this path needs a thread that has
            // one.
            Handler().postDelayed({ refresh(this) }, 2000)
            return
        }
        // Example: level 45 and scale 50 give 4500 / 50 = 90. The result is truncated toward zero,
        // so level 199 and scale 200 give 99.5, which becomes 99.
        val realBatteryLevel: Int = ((level * 100).toFloat() / scale.toFloat()).toInt()
        // Repeats are suppressed: a report goes out only when the level or the state has changed.
        if (lastStatus == null || realBatteryLevel != lastStatus!!.level || status != lastStatus!!.state) {
            lastStatus = BatteryStatus(realBatteryLevel, status)
            outbound?.onBatteryStatusChanged(lastStatus!!)
        }
    }

    override fun setPlatformOutbound(outbound: BatteryPlatformOutbound) {
        this.outbound = outbound

        // register for battery updates
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering a null receiver only returns the current sticky intent; it sets up no
        // ongoing registration.
        val batteryStatus: Intent? = MyApp.getAppContext().registerReceiver(null, filter)
        batteryStatus?.let { handleIntent(batteryStatus) }
    }

    companion object {
        /**
         * Re-reads the current sticky intent for the given monitor and passes it through the same
         * handling as a broadcast.
         */
        protected fun refresh(batteryMonitor: AndroidBattery) {
            val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            val batteryStatus: Intent? = MyApp.getAppContext().registerReceiver(null, filter)
            batteryStatus?.let { batteryMonitor.handleIntent(batteryStatus) }
        }
    }

}
